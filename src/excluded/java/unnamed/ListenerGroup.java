/*
 * Keeps an enabled flag and a list of entries, where each entry is active only if it was requested
 * and the group is enabled. setEnabled recomputes every entry from the new flag and notifies an
 * entry's owner only when that entry's active state flips, so repeating the same value notifies
 * nobody.
 */
package unnamed;

// The parts of ListenerGroup that stay out of the build: androidx.activity OnBackPressedCallback
// internals (its enabled state and cancellables) and FragmentManager's own back callback (kind 2).
// The live class extends the real OnBackPressedCallback: src/main/java/unnamed/ListenerGroup.java.

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerGroup {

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
        // For example, a requested entry is inactive while the group is disabled; setEnabled(true)
        // makes it active and fires onStateChanged once.
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) entries.get(i);
            boolean active = false;
            if (entry.requested && enabled) {
                active = true;
            }
            if (entry.active != active) {
                entry.active = active;
                CallbackHolder holder = entry.owner;
                // With no holder or no callback, the entry's active flag still changes but nothing
                // is notified.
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
    }

    public ListenerGroup(androidx.fragment.app.d fragmentManager) {
        this(false);
        this.kind = 2;
        this.owner = fragmentManager;
    }
}
