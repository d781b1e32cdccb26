/*
 * Extends a fixed-size thread pool with a pause flag guarded by a lock and condition. pause sets
 * the flag. beforeExecute runs on the worker just before each task and blocks while the flag is
 * set, and resume clears it and wakes every waiting worker.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread pool of one download role that can be paused: while paused, a worker waits before it
 * starts its next task (the pattern of ThreadPoolExecutor's documentation). Running tasks finish.
 */
public final class PausableExecutor extends ThreadPoolExecutor {
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();
    private boolean paused;

    public PausableExecutor(int threads, LinkedBlockingQueue<Runnable> queue) {
        // Core and maximum size are equal, so the pool stays at threads workers and extra tasks
        // wait in the queue.
        super(threads, threads, 0L, TimeUnit.MILLISECONDS, queue);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable task) {
        super.beforeExecute(thread, task);
        pauseLock.lock();
        try {
            // A loop, not an if, so a spurious wakeup or a pause set again before the worker runs
            // sends it back to waiting.
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the task see the interruption; the task still runs
            // afterwards.
            thread.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            paused = false;
            // signalAll, not signal, because several workers may be parked at once.
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
