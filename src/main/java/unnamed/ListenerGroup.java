/*
 * Forwards the system back press to the activity that created the callback, choosing that
 * activity's handler by kind.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;

/**
 * The androidx back-press callback of the activities: kind 1 is Activity_Main's back step, kind 0
 * Activity_Diagnostics' (one level up the lists, then close). The OnBackPressedCallback library
 * code once merged into this class is kept out of the build in
 * src/excluded/java/unnamed/ListenerGroup.java.
 */
public final class ListenerGroup extends OnBackPressedCallback {

    public int kind;
    public Object owner;

    public ListenerGroup(ComponentActivity host, int kind) {
        // Passing true enables the callback from the start, so it intercepts back presses as soon
        // as it is added to a dispatcher.
        super(true);
        this.kind = kind;
        this.owner = host;
    }

    @Override
    public final void handleOnBackPressed() {
        // owner must be the activity type that matches kind, or the cast throws
        // ClassCastException; any other kind ignores the press.
        switch (this.kind) {
            case 0:
                ((Activity_Diagnostics) this.owner).stepBack();
                break;
            case 1:
                ((Activity_Main) this.owner).handleBack();
                break;
        }
    }
}
