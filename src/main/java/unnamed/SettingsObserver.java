/*
 * Reacts to any settings change by sending the platform traits again to the client and bifocal
 * pages. The app field must be assigned before the first change arrives.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.brivavan.mobile.android.nautilus.NautilusApp;

/**
 * Watches the System and Secure settings (font scale, accessibility, animation scale, ...): a
 * change sends the platform traits again to both pages. No display areas are known here, so the
 * bridge marks them missing and the activity re-sends them on its next resume.
 */
public final class SettingsObserver extends ContentObserver {
    public NautilusApp app;

    public SettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Any failure is logged rather than thrown, so a change callback never propagates an error
        // to the handler's looper; this includes a null app or a bridge that throws.
        try {
            this.app.platformBridge.sendPlatformTraits(null, "client", null);
            this.app.platformBridge.sendPlatformTraits(null, "bifocal", null);
        } catch (Throwable e) {
            Logger.error(3002, e);
        }
    }
}
