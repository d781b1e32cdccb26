/*
 * Adapts one HostContext to the result, view-model, saved-state and lifecycle owner roles by
 * forwarding each call to it; activity, hostActivity and activityOwner all hold that same object.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.Window;

public final class ActivityHostDelegate extends ComponentBase implements ResultProvider, ViewModelOwner, SavedStateOwner, LifecycleHost {
    public final HostContext activity;
    public final ComponentStore store;
    public final HostContext hostActivity;
    public final HostContext activityOwner;
    public final Handler handler;

    public ActivityHostDelegate(HostContext context) {
        this.activity = context;
        // A no-argument Handler binds to the calling thread's Looper, so this constructor needs a
        // thread that has one.
        Handler handler = new Handler();
        this.store = new ComponentStore();
        this.hostActivity = this.activity;
        this.activityOwner = this.activity;
        this.handler = handler;

    }

    @Override
    public final View findViewById(int i) {
        return this.activity.findViewById(i);
    }

    @Override
    public final boolean hasDecorView() {
        Window window = this.activity.getWindow();
        // peekDecorView does not create the decor view, so this reports false until the window has
        // built it, and also when there is no window.
        return (window == null || window.peekDecorView() == null) ? false : true;
    }

    @Override
    public final StoreHelper getDelegate() {
        return (StoreHelper) this.activity.stateHolder.value;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final ResultObject getResult() {
        return this.activity.getResult();
    }

    @Override
    public final LifecycleTracker getLifecycle() {
        return this.activity.lifecycle;
    }
}
