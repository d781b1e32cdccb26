/*
 * Forwards each newly created activity to ReportInjector.inject when its created event fires.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreatedCallback extends LifecycleCallbacksAdapter {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A null activity throws NullPointerException here, before injection runs.
        activity.getClass();
        int mode = LifecycleReporter.mode;
        ReportInjector.inject(activity);
    }
}
