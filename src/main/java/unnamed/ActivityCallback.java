/*
 * Routes the results of the Play services location and availability tasks back into Activity_Main.
 * One instance serves as both success listener and failure listener, and kind only decides what a
 * failure means. A found location, a null location and a location failure all end in
 * Activity_Main.sendLocation, the last two with an error text. An availability failure (kind 1)
 * only logs and asks the notifier to send its permission state again.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.NonNull;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Task listeners of Activity_Main: kind 2 receives the last known location, kind 0 a failure to get
 * it (both answer geolocation:coordinates), kind 1 a failure to make Play services available (the
 * notifier is refreshed with what it can do without them).
 */
public final class ActivityCallback implements OnSuccessListener<Location>, OnFailureListener {
    public final Activity_Main activity;
    public final int kind;

    public ActivityCallback(Activity_Main activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Location location) {
        // The fused provider gives null when no location is known yet.
        if (location != null) {
            this.activity.sendLocation(location, false, null);
        } else {
            this.activity.sendLocation(null, false, "error retrieving location");
        }
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        // Kind 1 sends no location answer, and its log code differs from the one on the location
        // failure path.
        if (this.kind == 1) {
            Logger.error(5010, e);
            this.activity.nautilusApp.notifier.refresh();
        } else {
            this.activity.sendLocation(null, false, "error retrieving location");
            Logger.error(5001, e);
        }
    }
}
