/*
 * Reads the safe insets of the display cutout on each insets pass and stores them as four ints on
 * the NautilusApp singleton. Only a change posts TargetRunnable(1) with the activity to the view's
 * queue, so it runs after the current layout pass. Unchanged insets cause no extra work.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

/**
 * Window-insets listener of Activity_Main's root view (API 28+): keeps the display cutout's safe
 * insets in NautilusApp (the bounds of the immersive area in platform:traits) and, when they
 * change, sends the screen areas again after the next layout.
 */
public final class ScreenInsetsListener implements View.OnApplyWindowInsetsListener {
    public final Activity_Main activity;

    public ScreenInsetsListener(Activity_Main activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        DisplayCutout cutout = insets.getDisplayCutout();
        // Without a cutout all four insets are 0, so going from a cutout to none still resets the
        // stored values.
        int left = cutout != null ? cutout.getSafeInsetLeft() : 0;
        int top = cutout != null ? cutout.getSafeInsetTop() : 0;
        int right = cutout != null ? cutout.getSafeInsetRight() : 0;
        int bottom = cutout != null ? cutout.getSafeInsetBottom() : 0;
        NautilusApp app = NautilusApp.instance;
        // Comparing first avoids posting again on every insets pass that brings the same values.
        if (app.insetLeft != left || app.insetTop != top || app.insetRight != right || app.insetBottom != bottom) {
            app.insetLeft = left;
            app.insetTop = top;
            app.insetRight = right;
            app.insetBottom = bottom;
            // The runnable is posted rather than run here, so it sees the view after layout.
            view.post(new TargetRunnable(1, this.activity));
        }
        // The default handling still runs, so the children (the safe-area view) get the insets.
        return view.onApplyWindowInsets(insets);
    }
}
