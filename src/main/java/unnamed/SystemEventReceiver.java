/*
 * One receiver class registered for two broadcast groups. The kind chosen at construction decides
 * which branch onReceive runs, and the intent's action is never inspected.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivavan.mobile.android.nautilus.NautilusApp;

/**
 * The app's broadcast receivers. Kind 0: connectivity and device-idle changes (below API 28) →
 * reportNetworkState. Kind 1: power-save mode changes → the platform traits (whose profile holds
 * powerMode) are sent again to both pages.
 */
public final class SystemEventReceiver extends BroadcastReceiver {
    public final NautilusApp app;
    public final int kind;

    public SystemEventReceiver(NautilusApp app, int kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Every kind other than 0 takes the traits branch.
            if (this.kind == 0) {
                this.app.reportNetworkState(false);
            } else {
                this.app.platformBridge.sendPlatformTraits(null, "client", null);
                this.app.platformBridge.sendPlatformTraits(null, "bifocal", null);
            }
        } catch (Throwable e) {
            // Failures are logged, so a missing app reference or a throwing bridge cannot crash
            // broadcast delivery.
            Logger.error(4001, e);
        }
    }
}
