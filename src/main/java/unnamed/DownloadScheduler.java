/*
 * Limits how many offline-cache downloads run at once for each role. Each role string gets its own
 * work queue and a PausableExecutor over it, both created on demand, and a sparse map marks entry
 * ids while their download is queued or running. Every method synchronizes on the scheduler, and
 * the maps must be set before the first call.
 */
package unnamed;

import android.util.SparseArray;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The download scheduler of the offline cache (StoreHelper kind 22, second): one pausable
 * executor and one work queue per roster role, and the ids of the entries queued or downloading.
 * StoreHelper locks on this object while it changes the maps.
 */
public final class DownloadScheduler {
    public final NautilusApp app;
    /** Threads per role; NautilusApp sets it and the maps below. */
    public int threadCount;
    public HashMap<String, PausableExecutor> executors;
    public HashMap<String, LinkedBlockingQueue<Runnable>> queues;
    public SparseArray<Integer> activeEntries;

    public DownloadScheduler(NautilusApp app) {
        this.app = app;
    }

    /** Creates the role's executor (over the role's queue) when there is none. */
    public synchronized void ensureExecutor(String role) {
        // An existing queue is reused, so tasks queued before the executor existed are picked up
        // by it.
        if (executors.get(role) == null) {
            LinkedBlockingQueue<Runnable> queue = queues.get(role);
            if (queue == null) {
                queue = new LinkedBlockingQueue<>();
                queues.put(role, queue);
            }
            executors.put(role, new PausableExecutor(threadCount, queue));
        }
    }

    /** Holds the role's queued downloads; an executor is made so that later ones wait too. */
    public synchronized void pause(String role) {
        ensureExecutor(role);
        executors.get(role).pause();
    }

    public synchronized void resume(String role) {
        // Resuming a role that has no executor does nothing; no executor is created here.
        PausableExecutor executor = executors.get(role);
        if (executor != null) {
            executor.resume();
        }
    }

    /** True while the entry is queued or downloading. */
    public synchronized boolean isActive(int entryId) {
        // Only presence counts: any stored value marks the id active, and an unknown id gives
        // false.
        return activeEntries.get(entryId) != null;
    }

    /** Called by a DownloadTask when it ends, whatever the outcome. */
    public synchronized void finished(int entryId) {
        // SparseArray.remove ignores an absent key, so releasing an id twice does no harm.
        activeEntries.remove(entryId);
    }
}
