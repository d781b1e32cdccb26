/*
 * Tracks the playback milestones with a self-rescheduling check on the main-looper handler.
 * refresh and pause start and stop that check. scheduleCheck decides after each run whether
 * another check is due, and trackMilestone logs and reacts to each change of a milestone's
 * achieved time. The upcoming and reached lists are shared with the check itself, and
 * persistMilestones writes their identifiers to the preferences. The tracked map remembers the
 * last achieved time per identifier, so a milestone is reported once per change, not once per
 * second.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.Milestone;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the playback milestones (the sleep timer and others) against the player's position about
 * once a second on the main looper; TargetRunnable case 25 is the check.
 */
public final class MilestoneTracker {
    public static final long CHECK_INTERVAL_MS = 1000L;

    public final NautilusPlayer player;
    public final ArrayList<Milestone> upcoming = new ArrayList<>();
    public final ArrayList<Milestone> reached = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same runnable instance is posted and removed every time, so removeCallbacks can find and
     * cancel it.
     */
    public final TargetRunnable check = new TargetRunnable(25, this);
    /** The achieved time last seen for each milestone identifier. */
    public final HashMap<String, Long> tracked = new HashMap<>();

    public MilestoneTracker(NautilusPlayer player) {
        this.player = player;
    }

    /** Checks the milestones now (on the main looper), then keeps checking. */
    public final void refresh() {
        // Removing before posting keeps a single check chain; two posts in a row would otherwise
        // run two interleaved one-second loops.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    /** Stops the checks; refresh or a new milestone starts them again. */
    public final void pause() {
        handler.removeCallbacks(check);
    }

    /**
     * Schedules the next check while a milestone is upcoming and either the player plays or a
     * milestone counts even while playback is stopped.
     */
    public final void scheduleCheck() {
        // Any pending check is dropped first, so an empty upcoming list or a stopped player with
        // only playing-bound milestones leaves nothing scheduled.
        handler.removeCallbacks(check);
        boolean due = false;
        for (Milestone milestone : upcoming) {
            // The player-state test does not depend on the milestone, so while STATE_STARTED any
            // non-empty upcoming list is enough.
            if (milestone.shouldEvaluateWhenNotPlaying() || player.state == PlaybackState.STATE_STARTED) {
                due = true;
                break;
            }
        }
        if (due) {
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }

    /**
     * Logs a milestone once each time its achieved time changes (reached, or reset). A sleep timer
     * that was reached and left the upcoming list is cleared on the bifocal page too.
     */
    public final void trackMilestone(Milestone milestone) {
        // put returns the previous value: null on the first sighting of an identifier, otherwise
        // the achieved time stored last time.
        Long last = tracked.put(milestone.getIdentifier(), milestone.getAchievedTime());
        // A repeat call with an unchanged time logs nothing; for example, a stored value of 0
        // followed by 0 again stays silent, while 0 followed by 5000 logs "reached at 5000".
        if (last == null || last != milestone.getAchievedTime()) {
            Logger.log(0, null, "Milestone " + milestone.getIdentifier() + (milestone.getAchievedTime() > 0 ? " reached at " + milestone.getAchievedTime() : " tracked"));
            // The upcoming check leaves a sleep timer that is reached but still listed alone; only
            // once it has left the list is the page told.
            if (milestone.getAchievedTime() > 0 && "sleep-timer".equals(milestone.getIdentifier()) && !upcoming.contains(milestone)) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.accumulate("name", "audioproxy:configure");
                    payload.accumulate("dest", "bifocal");
                    payload.accumulate("sleepAtPosition", JSONObject.NULL);
                    payload.accumulate("sleepMilliseconds", JSONObject.NULL);
                    EventBus.getDefault().post(new BifocalEvent(payload));
                } catch (Throwable t) {
                    Logger.error(3006, t);
                }
            }
        }
    }

    /** Stores the identifiers of the upcoming and reached milestones in the preferences. */
    public final void persistMilestones() {
        try {
            JSONArray pending = new JSONArray();
            for (Milestone milestone : upcoming) {
                pending.put(milestone.getIdentifier());
            }
            JSONArray done = new JSONArray();
            for (Milestone milestone : reached) {
                done.put(milestone.getIdentifier());
            }
            // init runs before prefs is read, so the static prefs are set up even if nothing else
            // has initialised them.
            AppPreferences.init(NautilusApp.instance);
            // Both lists are written in one editor; apply commits them together in the background.
            AppPreferences.prefs.edit().putString("milestonesUpcoming", pending.toString()).putString("milestonesReached", done.toString()).apply();
        } catch (Throwable t) {
            Logger.error(9014, t);
        }
    }
}
