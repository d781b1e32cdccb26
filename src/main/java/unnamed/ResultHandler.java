/*
 * Listens for a successful Play services task and then moves on to the notification-permission
 * step on the activity.
 */
package unnamed;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Kind 0: Play services were made available (notifier:permission:*), so the notification
 * permission is checked or requested next.
 */
public final class ResultHandler implements OnSuccessListener<Void> {
    public final int kind;
    public final Activity_Main activity;
    public final boolean shouldWarn;

    public ResultHandler(int kind, Activity_Main activity, boolean shouldWarn) {
        this.kind = kind;
        this.activity = activity;
        this.shouldWarn = shouldWarn;
    }

    @Override
    public final void onSuccess(Void result) {
        // shouldWarn is passed unchanged to the permission request.
        this.activity.requestNotificationPermission(this.shouldWarn);
    }
}
