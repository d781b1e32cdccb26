package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerGroup {

    public int kind;
    public Object owner;
    public final ArrayList entries = new ArrayList();
    public boolean enabled;
    public final CopyOnWriteArrayList listeners;

    public ListenerGroup(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ArrayList entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) entries.get(i);
            boolean active = false;
            if (entry.requested && enabled) {
                active = true;
            }
            if (entry.active != active) {
                entry.active = active;
                CallbackHolder holder = entry.owner;
                if (holder != null) {
                    StateListener callback = (StateListener) holder.callback;
                    if (callback != null) {
                        callback.onStateChanged();
                    }
                }
            }
        }
    }

    public ListenerGroup(ListenerHost host, int kind) {
        this(true);
        this.kind = kind;
        this.owner = host;
    }

    public ListenerGroup(androidx.fragment.app.d dpad) {
        this(false);
        this.kind = 2;
        this.owner = dpad;
    }
}
