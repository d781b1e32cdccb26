/*
 * Dispatcher runnable: type selects the action, and target is cast to the class that action needs,
 * so a mismatched pair fails with ClassCastException. The milestone pass reads the player position
 * once and, for each achieved milestone, applies its pause, restart, clear and notification
 * actions and records it in the tracker. It then saves and schedules the next pass. Types other
 * than 1, 25 and 27 do nothing, and any throwable escapes unchanged to the thread running it.
 */
package unnamed;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.Milestone;
import com.brivavan.mobile.android.nautilus.audio.MilestoneAction;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions chosen by type; target holds the object the action works
 * on: 1 reports the activity's screen areas, 25 checks the audio milestones, 27 loads an open book.
 */
public final class TargetRunnable implements Runnable {
  public final int type;
  public final Object target;

  public TargetRunnable(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override public final void run() {
  try {
  switch (this.type) {
  case 1: {
    ((Activity_Main)this.target).reportScreenAreas();
    return;
  }
  case 25: {
    MilestoneTracker tracker = (MilestoneTracker)this.target;
    NautilusPlayer nautilusPlayer = tracker.player;
    // The position is read once for the whole pass, so every milestone is judged against the same
    // instant.
    long position = nautilusPlayer.getCurrentPosition();
    ArrayList<Milestone> milestones = tracker.upcoming;
    // Iterates a copy because milestones are removed from the list during the loop. The contains
    // check skips any milestone a clear list already removed in this pass.
    for (Milestone milestone : new ArrayList<>(milestones)) {
      if (!milestones.contains(milestone)) {
        continue;
      }
      if (milestone.isAchieved(position)) {
        MilestoneAction milestoneAction = milestone.getOnMilestone();
        if (milestoneAction != null && milestoneAction.getPause()) {
          nautilusPlayer.player.setPlayWhenReady(false);
          nautilusPlayer.pause();
        }
        milestoneAction = milestone.getOnMilestone();
        // A restarting milestone is reset and stays in the list; any other is removed.
        if (milestoneAction != null && milestoneAction.getRestart()) {
          milestone.reset();
        } else {
          milestones.remove(milestone);
        }
        milestoneAction = milestone.getOnMilestone();
        if (milestoneAction != null) {
          Collection clear = milestoneAction.getClear();
          if (clear != null && !clear.isEmpty()) {
            // Removes every pending milestone matching each identifier in the clear list.
            for (String identifier : milestone.getOnMilestone().getClear()) {
              // A clear list may name the achieved milestone's own identifier; in that case a
              // restarting milestone is removed as well, despite its reset.
              milestones.removeIf(m -> identifier.equals(m.getIdentifier()));
            }
          }
        }
        milestoneAction = milestone.getOnMilestone();
        if ((milestoneAction != null ? milestoneAction.getNotification() : null) != null) {
          // The notification is turned into text and parsed back as a JSONObject. If that text is
          // not valid JSON, the JSONException ends the pass before persisting and rescheduling.
          NautilusApp.instance.notifier.show(new JSONObject(String.valueOf(milestone.getOnMilestone().getNotification())));
        }
        tracker.trackMilestone(milestone);
        // Achieved milestones are recorded in reached even when restart keeps them in the pending
        // list.
        tracker.reached.add(milestone);
        continue;
      }
      // Milestones not yet achieved are tracked too, but stay pending.
      tracker.trackMilestone(milestone);
    }
    // Persisted and rescheduled after every pass, whether or not any milestone was achieved.
    tracker.persistMilestones();
    tracker.scheduleCheck();
    return;
  }
  case 27: {
    ((OpenBookLoader)this.target).loadOpenBook();
    return;
  }
  }
  } catch (Throwable throwable) {
    // rethrowUnchecked never returns; it rethrows the original throwable unchanged, checked or
    // not.
    throw rethrowUnchecked(throwable);
  }
  }

  // Rethrows checked exceptions from run() without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
