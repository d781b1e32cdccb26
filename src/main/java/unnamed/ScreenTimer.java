/*
 * A single-shot countdown: the interval equals the total length, so onTick does nothing. onFinish
 * calls Activity_Main.releaseScreenOn once the ten minutes run out.
 */
package unnamed;

import android.os.CountDownTimer;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

/**
 * Keeps the screen on for a while after the last touch or key while the bifocal view is showing;
 * when it runs out the activity lets the screen turn off again (Activity_Main.releaseScreenOn).
 */
public final class ScreenTimer extends CountDownTimer {
    /** How long the screen stays on after the last interaction. */
    public static final long KEEP_ON_MS = 10 * 60 * 1000L;

    public final Activity_Main activity;

    public ScreenTimer(Activity_Main activity) {
        // 600000 ms as both the total and the tick interval.
        super(KEEP_ON_MS, KEEP_ON_MS);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Only the end of the period matters.
    }

    @Override
    public final void onFinish() {
        // Runs on the thread that started the timer.
        this.activity.releaseScreenOn();
    }
}
