/*
 * Routes diagnostics messages to the screen on the main thread without keeping the screen alive.
 * The handler holds the activity only weakly, so a destroyed screen can be collected, and messages
 * meant for it are then dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of the diagnostics screen: the adapters post their row actions here, and
 * each message goes to the screen's handleMessage while the screen is still alive.
 */
public final class DiagnosticsHandler extends Handler {
    public final int kind;
    public WeakReference<Activity_Diagnostics> activityRef;

    public DiagnosticsHandler(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message message) {
        // activityRef stays null until the screen sets it. Messages that arrive before that, or
        // after the screen is collected or is finishing, are discarded.
        Activity_Diagnostics activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.handleMessage(message);
        }
    }
}
