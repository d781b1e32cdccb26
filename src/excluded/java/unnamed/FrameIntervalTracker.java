/*
 * Watches frame timestamps and judges whether frame pacing is steady. The first frame records the
 * start time and the second sets the reference interval. Each later interval is compared with that
 * reference: if it is within 1 ms, it is added to the sum and count. Otherwise it is flagged in a
 * 15-slot ring indexed by frame count. isSteady needs more than 15 frames and no flagged slot.
 */
package unnamed;

import java.util.Arrays;

public final class FrameIntervalTracker {

    private static final int RELEVANCE_WINDOW = 15;
    private static final long REFRESH_RATE_TRUST_THRESHOLD_NS = 1000000L;
    /**
     * One flag per ring slot; outlierCount always equals the number of true flags.
     */
    public final boolean[] frameOutliers = new boolean[RELEVANCE_WINDOW];
    public long intervalSum;
    public long frameCount;
    public long intervalCount;
    public long firstInterval;
    public int outlierCount;
    public long lastTime;
    public long startTime;

    public FrameIntervalTracker() {
    }

    public final boolean isSteady() {
        // Needs at least 16 frames and every ring slot holding an in-tolerance interval.
        return this.frameCount > 15L && this.outlierCount == 0;
    }

    public final void addFrame(long nanoSinceBoot) {
        if (this.frameCount == 0L) {
            this.startTime = nanoSinceBoot;
        } else if (this.frameCount == 1L) {
            // For example, a start at 0 and this frame at 16,666,667 ns make both firstInterval
            // and intervalSum 16,666,667.
            this.intervalSum = this.firstInterval = nanoSinceBoot - this.startTime;
            this.intervalCount = 1L;
        } else {
            long interval = nanoSinceBoot - this.lastTime;
            // Frames 2 to 14 use slots 2 to 14, then frame 15 reuses slot 0, overwriting the
            // result from 15 frames earlier.
            int index = (int) (this.frameCount % 15L);
            long deviation = Math.abs(interval - this.firstInterval);
            // For example, with a reference of 16,666,667 ns and an interval of 17,500,000 ns, the
            // deviation is 833,333, which is at most 1,000,000, so it counts.
            if (deviation <= REFRESH_RATE_TRUST_THRESHOLD_NS) {
                this.intervalCount++;
                this.intervalSum += interval;
                // A good interval clears an old flag in its slot, so outliers age out after one
                // pass of the ring.
                if (this.frameOutliers[index]) {
                    this.frameOutliers[index] = false;
                    --this.outlierCount;
                }
            } else if (!this.frameOutliers[index]) {
                this.frameOutliers[index] = true;
                ++this.outlierCount;
            }
        }

        ++this.frameCount;
        this.lastTime = nanoSinceBoot;
    }

    public final void reset() {
        // lastTime, startTime and firstInterval are left as they are; the next two frames
        // overwrite them.
        this.frameCount = 0L;
        this.intervalCount = 0L;
        this.intervalSum = 0L;
        this.outlierCount = 0;
        Arrays.fill(this.frameOutliers, false);
    }
}
