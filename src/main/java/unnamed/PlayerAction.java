/*
 * Carries one numbered player request to the main looper. run switches on kind: start, pause and
 * stop delegate to the player or to the private start method, while error and end-of-title only
 * update state and tell the page and widget. Kind 4 and any other value fall to the default branch
 * and are only logged. Exceptions are logged, never thrown.
 */
package unnamed;

import androidx.media3.common.Player;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One player request, run on the app's task runner (main looper): 0 start, 1 pause, 2 error,
 * 3 stop, 5 end of title.
 */
public final class PlayerAction implements Runnable {
    /** How often the position is reported while playing. */
    public static final long POSITION_INTERVAL_MS = 1000L;

    public final NautilusPlayer player;
    public final int kind;

    public PlayerAction(NautilusPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NautilusApp app = NautilusApp.instance;
        NautilusMediaLibraryService service = player.service;
        try {
            switch (kind) {
                case 0:
                    start(app, service);
                    return;
                case 1:
                    NautilusPlayer.pausePlayer(player);
                    return;
                case 2:
                    // The pause is already queued; the page learns of the error. A play prepares
                    // the book again.
                    Logger.log(0, null, "NautilusPlayer error state: " + player.state.name());
                    // Marking ERROR sends a later start down the reload path, and cancelling the
                    // timer stops the position reports.
                    player.state = PlaybackState.STATE_ERROR;
                    player.cancelPlaybackTimer();
                    NautilusMediaLibraryService.sendAudioProxyMessage("error");
                    app.updateWidget();
                    return;
                case 3:
                    NautilusPlayer.stopPlayer(player);
                    return;
                case 5:
                    // The last part ended; the stop is already queued.
                    Logger.log(0, null, "NautilusPlayer end of title");
                    // Clearing autoPlay means that after the end of a title nothing starts playing
                    // again without a new start request.
                    app.autoPlay = false;
                    NautilusMediaLibraryService.sendAudioProxyMessage("ended");
                    app.updateWidget();
                    return;
                default:
                    Logger.log(0, null, "NautilusPlayer unknown action " + kind);
            }
        } catch (Throwable t) {
            Logger.error(1233, t);
        }
    }

    /**
     * Plays from PREPARED or PAUSED (STARTED only refreshes the timers). While preparing, playback
     * starts once ready; with nothing loaded the current book is prepared again.
     */
    private void start(NautilusApp app, NautilusMediaLibraryService service) {
        PlaybackState state = player.state;
        // autoPlay is set before the checks, so a deferred start or a reload still plays once the
        // book is ready.
        app.autoPlay = true;
        if (state == PlaybackState.STATE_PREPARING) {
            Logger.log(0, null, "NautilusPlayer start deferred until prepared");
            return;
        }
        // IDLE, ERROR, STOPPED, INITIALIZED and COMPLETED all lead here; for example, a start
        // after an error reloads the book rather than calling play.
        if (state != PlaybackState.STATE_PREPARED && state != PlaybackState.STATE_PAUSED && state != PlaybackState.STATE_STARTED) {
            Logger.log(0, null, "NautilusPlayer start from " + state.name() + ": preparing the book again");
            service.audioPlayer.reload();
            return;
        }
        Player wrapped = player.player;
        // The app's speed is reapplied only when the player's differs, for instance after a reload
        // reset it.
        if (wrapped.getPlaybackParameters().speed != player.speed) {
            wrapped.setPlaybackSpeed(player.speed);
        }
        player.state = PlaybackState.STATE_STARTED;
        player.seeking = false;
        wrapped.play();
        // The old timer is cancelled before a new one is made, so at most one position reporter
        // runs even when start repeats from STARTED.
        player.cancelPlaybackTimer();
        // A daemon timer thread does not keep the process alive.
        player.playbackTimer = new Timer("playback-position", true);
        player.playbackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts; reportPlaybackState itself runs on the task
                // runner's looper.
                NautilusApp.instance.taskRunner.post(service::reportPlaybackState);
            }
        }, POSITION_INTERVAL_MS, POSITION_INTERVAL_MS);
        NautilusPlayer.updateLastAccessed();
        app.updateWidget();
        // Reporting now, too, because the timer's first report comes only after one interval.
        service.reportPlaybackState();
        // Milestones may not exist yet; when they do, starting playback resumes their checks.
        if (service.milestones != null) {
            service.milestones.refresh();
        }
    }
}
