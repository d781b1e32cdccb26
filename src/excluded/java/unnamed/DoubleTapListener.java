/*
 * Handles each touch release for the shared TapTarget, then returns false so other listeners still
 * receive the event.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class DoubleTapListener implements View.OnTouchListener {
	public final TapTarget owner;




	public DoubleTapListener(final TapTarget owner) {
		this.owner = owner;
	}




	@Override
	public final boolean onTouch(final View view, final MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			final long uptimeMillis = SystemClock.uptimeMillis();
			final TapTarget owner = this.owner;
			// A negative gap, for example after the stored time was set ahead, also clears the
			// flag, the same as a gap over 300 ms.
			final long sinceLastTap = uptimeMillis - owner.lastTapTime;
			// taps more than 300 ms apart reset the double-tap state
			if (sinceLastTap < 0L || sinceLastTap > 300L) {
				owner.withinDoubleTap = false;
			}
			owner.onTap();
			owner.withinDoubleTap = true;
			// The time is read again after onTap, so time spent inside onTap does not count toward
			// the next gap.
			owner.lastTapTime = SystemClock.uptimeMillis();
		}
		return false;
	}
}
