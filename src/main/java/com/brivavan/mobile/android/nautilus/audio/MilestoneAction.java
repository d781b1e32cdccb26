/*
 * Describes what to do when a milestone is reached: whether to pause, whether to restart, a list
 * of strings to clear, and an optional notification. Only the notification can be replaced after
 * construction.
 */
package com.brivavan.mobile.android.nautilus.audio;

import java.util.List;

import unnamed.NotificationSpec;

public final class MilestoneAction {

	private final boolean pause;
	private final boolean restart;
	private final List<String> clear;
	private  NotificationSpec notification;

	public MilestoneAction(boolean pause, boolean restart, List<String> clear, NotificationSpec notification) {
		this.pause = pause;
		this.restart = restart;
		this.clear = clear;
		this.notification = notification;
	}

	public final List<String> getClear() {
		return clear;
	}

	public final NotificationSpec getNotification() {
		return notification;
	}

	public final boolean getPause() {
		return pause;
	}

	public final boolean getRestart() {
		return restart;
	}

	/**
	 * This is the only mutable field.
	 */
	public final void setNotification(NotificationSpec notificationSpec) {
		notification = notificationSpec;
	}
}
