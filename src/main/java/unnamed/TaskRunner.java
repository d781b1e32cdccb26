/*
 * Position updates arrive as messages, are merged per scope in pending, and are flushed by drain
 * onto the executor. There they are reported to the media service, or put back when it is absent.
 * app, executor, pending and both delay bounds must be set before the first message. handleMessage
 * and drain share pending under the runner's own lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Main-thread handler that keeps the reading position. OpenBookLoader sends each position as a
 * Message (obj = ReadingPosition, arg1 1 = save now: not playing, as after a pause or before a stop;
 * 0 = a periodic update while playing); the newest one per
 * scope waits in pending and is saved through the media service on the executor: at once, or
 * for periodic updates after a delay that starts at initialDelayMs and doubles up to maxDelayMs.
 * The app also drains it when the network comes back. It runs the player's posted actions too.
 */
public final class TaskRunner extends Handler {
    public NautilusApp app;
    public ExecutorService executor;
    public long createdAt;
    public long lastRunAt;
    public long initialDelayMs;
    public long maxDelayMs;
    public HashMap pending;
    /**
     * Current throttle interval; it stays zero until the first message sets it to initialDelayMs.
     */
    private long delayMs;

    public TaskRunner(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof ReadingPosition)) return;
        ReadingPosition position = (ReadingPosition) msg.obj;
        synchronized (this) {
            // A newer position for the same scope replaces the older one, so only the latest per
            // scope is saved.
            this.pending.put(position.scope, position);
        }
        long now = System.currentTimeMillis();
        if (this.delayMs == 0) this.delayMs = this.initialDelayMs;
        // A save-now message also resets the interval, so periodic saves start again from the
        // shortest gap.
        if (msg.arg1 == 1) {
            this.delayMs = this.initialDelayMs;
            this.drain(null, null);
        } else if (now - this.lastRunAt >= this.delayMs) {
            // With 5000 initial and 60000 max, the first periodic save runs at once and the
            // required gaps then grow to 10000, 20000, 40000 and 60000. Updates that arrive sooner
            // wait in pending.
            this.delayMs = Math.min(this.delayMs * 2, this.maxDelayMs);
            this.drain(null, null);
        }
    }

    /**
     * Saves the pending positions (of one scope, or all when scope is null) on the executor, then
     * runs done (may be null). Positions stay pending while the media service is not bound.
     */
    public void drain(Object scope, Object done) {
        final ArrayList<ReadingPosition> positions = new ArrayList<>();
        synchronized (this) {
            if (this.pending == null) return;
            if (scope != null) {
                Object position = this.pending.remove(scope);
                if (position != null) positions.add((ReadingPosition) position);
            } else {
                for (Object position : this.pending.values()) positions.add((ReadingPosition) position);
                this.pending.clear();
            }
        }
        // lastRunAt is stamped when the batch is queued, not when the executor finishes it.
        this.lastRunAt = System.currentTimeMillis();
        final Runnable callback = (Runnable) done;
        this.executor.execute(() -> {
            for (ReadingPosition position : positions) {
                if (this.app.mediaService != null) {
                    this.app.mediaService.reportPossessionPosition(position);
                } else {
                    synchronized (this) {
                        // A position is not put back if a newer one for its scope arrived
                        // meanwhile, so a stale value never overwrites it.
                        if (!this.pending.containsKey(position.scope)) this.pending.put(position.scope, position);
                    }
                }
            }
            if (callback != null) callback.run();
        });
    }
}
