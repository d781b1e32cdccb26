/*
 * Platform back-gesture callback that forwards to Activity_Main.handleBack only when kind is 1;
 * other kinds ignore the owner.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

/**
 * The platform back callback Activity_Main registers from API 33 on (used by the platform when the
 * manifest sets enableOnBackInvokedCallback; ListenerGroup kind 1 serves the onBackPressed path):
 * kind 1 runs the activity's back step (Activity_Main.handleBack).
 */
public final class BackCallback implements OnBackInvokedCallback {
    public final int kind;
    public final Object owner;

    public BackCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onBackInvoked() {
        // For kind 1 the owner must be an Activity_Main, or the cast throws ClassCastException.
        if (this.kind == 1) {
            ((Activity_Main) this.owner).handleBack();
        }
    }
}
