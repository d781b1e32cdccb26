/*
 * Tracks one playback milestone, reached either when the playback position passes a target
 * position or when wall-clock time passes a deadline. The first isAchieved call only sets the
 * targets from the current position and returns false. Later calls compare against those targets,
 * and once reached the result stays true. reset clears the targets, so the next isAchieved call
 * starts a new run from the position it is given.
 */
package com.brivavan.mobile.android.nautilus.audio;

import java.util.Iterator;
import java.util.List;

import unnamed.Logger;

public final class Milestone {

	private final String identifier;
	private final List<String> restartDurationOn;
	private final List<Long> atPositionAfterDuration;
	private final long durationMS;
	private final MilestoneAction onMilestone;

	/**
	 * Both targets are 0 until initMilestone runs. Long.MAX_VALUE means that target can't trigger.
	 */
	private long milestonePosition;
	private long milestoneTime;
	private long startPosition;
	private long startTime;
	private long achievedTime;

	public Milestone(String identifier, List<String> restartDurationOn, List<Long> atPositionAfterDuration, long durationMS, MilestoneAction onMilestone) {
		this.identifier = identifier;
		this.restartDurationOn = restartDurationOn;
		this.atPositionAfterDuration = atPositionAfterDuration;
		this.durationMS = durationMS;
		this.onMilestone = onMilestone;
	}

	/**
	 * Example: start position 10000, durationMS 30000 and positions [20000, 45000, 90000] give a
	 * target position of 45000, the first one past 40000. With a non-empty list, milestoneTime
	 * stays Long.MAX_VALUE, so only position counts.
	 */
	private final void initMilestone(long position) {
		try {
			this.achievedTime = 0L;
			this.startPosition = position;
			this.startTime = System.currentTimeMillis();
			List<Long> positions = this.atPositionAfterDuration;
			long time = Long.MAX_VALUE;
			long targetPosition;
			if (positions != null) {
				Iterator<Long> iterator = positions.iterator();
				Long found;

				// first position past the minimum duration
				while(true) {
					if (!iterator.hasNext()) {
						found = null;
						break;
					}

					Long candidate = iterator.next();
					// The comparison is strict, so a listed position exactly at start plus
					// duration is skipped.
					if ((long)candidate > this.startPosition + this.durationMS) {
						found = candidate;
						break;
					}
				}

				Long target = found;
				if (target != null)
					targetPosition = (long)target;
				else
					targetPosition = Long.MAX_VALUE;
			} else {
				targetPosition = Long.MAX_VALUE;
			}
			this.milestonePosition = targetPosition;

			// A time deadline is set only when no positions are listed. With neither positions nor
			// a match, the deadline is start time plus durationMS.
			positions = this.atPositionAfterDuration;
			if (positions == null || positions.isEmpty()) {
				time = this.durationMS + this.startTime;
			}

			this.milestoneTime = time;
		} catch (Throwable e) {
			Logger.error(9014, e);
		}
	}

	public final long getAchievedTime() {
		return achievedTime;
	}

	public final List<Long> getAtPositionAfterDuration() {
		return atPositionAfterDuration;
	}

	public final long getDurationMS() {
		return durationMS;
	}

	public final String getIdentifier() {
		return identifier;
	}

	public final MilestoneAction getOnMilestone() {
		return onMilestone;
	}

	public final List<String> getRestartDurationOn() {
		return restartDurationOn;
	}

	/**
	 * achievedTime is latched on the first success and cleared only by initMilestone, so later
	 * calls return true without checking again.
	 */
	public final boolean isAchieved(long position) {
		boolean isInitialized = this.isInitialized();
		if (!isInitialized) {
			this.initMilestone(position);
			return false;
		} else {
			if (this.achievedTime == 0L) {
				if (position > this.milestonePosition || System.currentTimeMillis() > this.milestoneTime) {
					isInitialized = true;
				} else {
					isInitialized = false;
				}

				if (isInitialized) {
					this.achievedTime = System.currentTimeMillis();
				}

				return isInitialized;
			} else {
				return true;
			}
		}
	}

	public final boolean isInitialized() {
		return this.milestonePosition > 0L && this.milestoneTime > 0L;
	}

	/**
	 * achievedTime is not cleared here. initMilestone clears it on the next isAchieved call,
	 * because that call sees the milestone as uninitialized.
	 */
	public final void reset() {
		this.milestoneTime = 0L;
		this.milestonePosition = 0L;
	}

	/**
	 * Returns true when restartDurationOn is null or empty.
	 */
	public final boolean shouldEvaluateWhenNotPlaying() {
		List<String> restartOn = this.restartDurationOn;
		boolean evaluate;
		if (restartOn != null) {
			evaluate = restartOn.isEmpty();
		} else {
			evaluate = true;
		}
		return evaluate;
	}
}
