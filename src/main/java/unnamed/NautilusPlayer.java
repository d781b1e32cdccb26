/*
 * Wraps an ExoPlayer as a ForwardingPlayer and keeps its own PlaybackState on top of the player's.
 * Positions and duration are reported across the whole open book: the current spine item's start
 * offset is added to the player's position within that part. play, pause, stop and seekTo only
 * post actions to the app's taskRunner. The static helpers stopPlayer, seekToPosition and
 * pausePlayer hold the state-dependent steps and reach the base player through the private super*
 * methods. State is shared with the NautilusApp singleton through currentOpenbook, currentTitle
 * and autoPlay. Failures in media-item changes are routed to handleError.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.BaseBundle;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.Milestone;
import com.brivavan.mobile.android.nautilus.audio.MilestoneAction;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public final class NautilusPlayer extends ForwardingPlayer {
    /** The wrapped ExoPlayer. */
    public final Player player;
    /**
     * Receives state and position reports, sleep-timer milestones, and the request to rebuild the
     * player after a stop.
     */
    public final NautilusMediaLibraryService service;
    public Timer playbackTimer;
    public String mediaTag;
    /**
     * Loaded once in the constructor. The "rateReadalong" key is read when an open book exists and
     * is not an audiobook; otherwise "rate" is read. The default is 1.0.
     */
    public float speed;
    /**
     * Starts as STATE_IDLE. The switches in the static helpers branch on its ordinal.
     */
    public PlaybackState state;

    /**
     * Set to true when seekToPosition issues a base seek, and to false when the target equals the
     * current position.
     */
    public boolean seeking;
    /**
     * Holds the last seek target or the part position captured at a pause. savedPosition returns
     * it while paused.
     */
    public long seekPosition;
    /**
     * Together with lastReportedState, holds the values from the previous getCurrentPosition call,
     * which that method compares against to limit its logging.
     */
    public long lastPosition;
    public PlaybackState lastReportedState;
    public boolean interrupted;
    /** Set when a part ended and the next part is being loaded. */
    public boolean loadingNextPart;

    /**
     * AppPreferences.init runs before prefs is read, because the speed lookup depends on it. The
     * listener is attached to the wrapped ExoPlayer, not to this wrapper.
     */
    public NautilusPlayer(ExoPlayer outer, NautilusMediaLibraryService svc) {
        super(outer);
        player = outer;
        service = svc;
        AppPreferences.init(NautilusApp.instance);
        SharedPreferences pref = AppPreferences.prefs;
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        speed = pref.getFloat(book != null && !book.isAudiobook() ? "rateReadalong" : "rate", 1.0f);
        state = PlaybackState.STATE_IDLE;
        outer.addListener(new NautilusPlayerListener(this));
    }

    /**
     * Logs and posts a SpeedAction of kind 1 with the start flag. Nothing is changed on the player
     * in this call.
     */
    public final void applySpeed(boolean start) {
        Logger.log(0, null, "NautilusPlayer setSpeed " + speed);
        NautilusApp.instance.taskRunner.post(new SpeedAction(1, this, start));
    }

    /**
     * Finds the cached title whose id equals the current title's id and stamps its accessDate with
     * now. With no current title, the id compared is null, so a cached title with a null id would
     * match. A null cache is skipped, and every exception is swallowed.
     */
    public static void updateLastAccessed() {
        try {
            List<TitleMetadata> cachedTitles = NautilusApp.instance.titleCache.getValue();
            if (cachedTitles != null) {
                TitleMetadata title = cachedTitles.stream()
                        .filter(tm -> Objects.equals(tm.id, NautilusApp.instance.currentTitle != null ? NautilusApp.instance.currentTitle.id : null))
                        .findFirst()
                        .orElse(null);
                if (title != null) {
                    title.accessDate = new Date();
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public final synchronized void stop() {
        NautilusApp.instance.taskRunner.post(new PlayerAction(this, 3));
    }

    /**
     * Cancels the playback timer and, for audiobooks, reports the pre-stop position before the
     * state is changed.
     */
    public static void stopPlayer(NautilusPlayer nautilusPlayer) {
        Logger.log(0, null, "NautilusPlayer stop " + nautilusPlayer.state.name());
        nautilusPlayer.cancelPlaybackTimer();
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        if (book != null && book.isAudiobook()) {
            nautilusPlayer.service.reportPrestopPosition();
        }
        try {
            // cases are ordinals of PlaybackState
            switch (nautilusPlayer.state.ordinal()) {
                // Ordinals 2 and 6 leave the player untouched. Ordinals 3, 4, 5, 7 and 8 stop,
                // release and rebuild. Any other ordinal goes to handleError.
                case 2:
                case 6:
                    break;
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    nautilusPlayer.state = PlaybackState.STATE_STOPPED;
                    nautilusPlayer.superStop();
                    nautilusPlayer.release();
                    // A released player cannot play again: the service builds a new one.
                    nautilusPlayer.service.rebuildPlayer();
                    // Cleared so the next prepare passes false to setPlayWhenReady.
                    NautilusApp.instance.autoPlay = false;
                    break;
                default:
                    nautilusPlayer.handleError();
            }
        } catch (Throwable t) {
            // Exceptions are logged under code 1231, and the widget is still updated afterwards.
            Logger.error(1231, t);
        }
        NautilusApp.instance.updateWidget();
    }

    @Override
    public final void seekTo(long mSec) {
        // Posts a SeekAction instead of seeking here; seekToPosition does the work.
        NautilusApp.instance.taskRunner.post(new SeekAction(mSec, this));
    }

    /**
     * Ordinal 0 skips the switch and seeks like ordinals 2, 3, 4, 5 and 7. Ordinal 6 returns
     * without seeking, and any other ordinal goes to handleError.
     */
    public static void seekToPosition(long position, NautilusPlayer nautilusPlayer) {
        Player comp = nautilusPlayer.player;
        Logger.log(0, null, String.format("NautilusPlayer seekTo: %s, currentState: %s, componentPosition: %s", position, nautilusPlayer.state, comp.getCurrentPosition()));
        // cases are ordinals of PlaybackState
        int ordinal = nautilusPlayer.state.ordinal();
        if (ordinal != 0) {
            switch (ordinal) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    break;
                case 6:
                    Logger.log(0, null, "NautilusPlayer seek ignored while preparing.");
                    return;
                default:
                    Logger.log(0, null, "NautilusPlayer seek error. playerState: " + nautilusPlayer.state.name());
                    nautilusPlayer.handleError();
                    return;
            }
        }
        // A negative target is clamped, so -500 becomes 0.
        if (position < 0) {
            position = 0;
        }
        // Recorded even when no base seek follows, so savedPosition returns this target while
        // paused.
        nautilusPlayer.seekPosition = position;
        // The base seek runs only when the target differs from the component's position. Seeking
        // to where it already is instead restarts playback if autoPlay is set and the player is
        // paused or prepared.
        if (position != comp.getCurrentPosition()) {
            nautilusPlayer.seeking = true;
            Logger.log(0, null, "seekTo: " + nautilusPlayer.seekPosition);
            // Reported after seeking is set to true and before the base seek starts.
            nautilusPlayer.service.reportPlaybackState();
            nautilusPlayer.superSeekTo(nautilusPlayer.seekPosition);
        } else {
            nautilusPlayer.seeking = false;
            if (NautilusApp.instance.autoPlay) {
                PlaybackState state = nautilusPlayer.state;
                if (state == PlaybackState.STATE_PAUSED || state == PlaybackState.STATE_PREPARED) {
                    nautilusPlayer.startPlayback();
                }
            }
        }
    }

    @Override
    public final synchronized void pause() {
        // Posts PlayerAction kind 1 and returns at once.
        NautilusApp.instance.taskRunner.post(new PlayerAction(this, 1));
    }

    /**
     * autoPlay is cleared before the switch, so even a pause in a state that is only logged
     * leaves it false.
     */
    public static void pausePlayer(NautilusPlayer nautilusPlayer) {
        Player comp = nautilusPlayer.player;
        try {
            NautilusApp.instance.autoPlay = false;
            // cases are ordinals of PlaybackState
            switch (nautilusPlayer.state.ordinal()) {
                // Ordinal 3 does nothing, ordinal 7 pauses, and any other ordinal is only logged.
                case 3:
                    break;

                case 7:
                    // The diagnostic queries sit in their own try, so a failing query cannot stop
                    // the pause.
                    try {
                        Logger.log(0, null,
                                "NautilusPlayer pause cumulativePosition: " + nautilusPlayer.getCurrentPosition() +
                                        "; componentPosition: " + comp.getCurrentPosition() +
                                        "; requestedSpeed: " + nautilusPlayer.speed + "; playerSpeed: " + comp.getPlaybackParameters().speed);
                    } catch (Throwable t) {
                    }
                    // The state changes before the base pause. The part position is read after it,
                    // so seekPosition holds where playback stopped.
                    nautilusPlayer.state = PlaybackState.STATE_PAUSED;
                    nautilusPlayer.superPause();
                    nautilusPlayer.seekPosition = comp.getCurrentPosition();
                    nautilusPlayer.cancelPlaybackTimer();
                    NautilusApp.instance.updateWidget();
                    nautilusPlayer.service.reportPlaybackState();
                    break;
                default:
                    Logger.log(0, null, "NautilusPlayer pause: " + nautilusPlayer.state.name());
            }
        } catch (Exception ex) {
            // Logged under code 1234; nothing is rethrown.
            Logger.error(1234, ex);
        }
    }

    @Override
    public final synchronized void play() {
        // Delegates so both entry points share the open-book checks.
        startPlayback();
    }

    /**
     * With no open book, or an expired one, stop is posted instead; otherwise PlayerAction kind 0
     * is posted.
     */
    public final synchronized void startPlayback() {
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        if (book == null || book.isExpired()) {
            // The book is read again only for the log line.
            book = NautilusApp.instance.currentOpenbook;
            Logger.log(0, null, "NautilusPlayer start canceled; openbook null: " + (book == null) + "; expired: " + (book != null && book.isExpired()) + "; currentState: " + state);
            stop();
            return;
        }
        NautilusApp.instance.taskRunner.post(new PlayerAction(this, 0));
    }

    public final void setSleepTimerPosition(long position) {
        // A positive position adds a "sleep-timer" milestone with that single position and a zero
        // duration, so 600000 makes a milestone at 600000. Zero or a negative value cancels the
        // sleep timer.
        if (position > 0) {
            Logger.log(0, null, "NautilusPlayer set sleep timer position: " + position);
            this.service.addMilestone(new Milestone("sleep-timer",
                    Collections.emptyList(),
                    Collections.singletonList(position),
                    0L,
                    new MilestoneAction(true, false, Collections.emptyList(), null)));
        } else {
            this.service.cancelSleepTimer();
        }
    }

    public final void setSleepTimerDuration(long duration) {
        // A positive duration adds a "sleep-timer" milestone with no positions and that duration.
        // Zero or a negative value cancels the sleep timer.
        if (duration > 0) {
            Logger.log(0, null, "NautilusPlayer set sleep timer milliseconds: " + duration);
            this.service.addMilestone(new Milestone("sleep-timer",
                    Collections.emptyList(),
                    Collections.emptyList(),
                    duration,
                    new MilestoneAction(true, false, Collections.emptyList(), null)));
        } else {
            this.service.cancelSleepTimer();
        }
    }

    /**
     * The field is left set after cancel and purge, so a later call cancels the same Timer again,
     * which Timer ignores.
     */
    public final void cancelPlaybackTimer() {
        if (playbackTimer != null) {
            Logger.log(0, null, "NautilusPlayer stop playback timer");
            playbackTimer.cancel();
            playbackTimer.purge();
        }
    }

    @Override
    public final synchronized void prepare() {
        Logger.log(0, null, "NautilusPlayer prepare " + state);

        Player comp = player;
        MediaItem item1 = comp.getCurrentMediaItem();
        BaseBundle extras = null;

        if (item1 != null) {
            MediaItem item2 = comp.getCurrentMediaItem();
            // Extras come from mediaMetadata when present, and otherwise from requestMetadata.
            if (item2 != null && item2.mediaMetadata.extras != null) {
                extras = item2.mediaMetadata.extras;
            } else {
                MediaItem item3 = comp.getCurrentMediaItem();
                if (item3 != null) {
                    extras = item3.requestMetadata.extras;
                }
            }
            TitleMetadata title = NautilusApp.instance.findTitle(extras != null ? extras.getString("titleId") : null);
            // The current title changes, and navigation is flushed, only when the "titleId" lookup
            // finds a title different from the current one.
            if (title != null && (NautilusApp.instance.currentTitle == null || !Objects.equals(title.id, NautilusApp.instance.currentTitle.id))) {
                NautilusApp.instance.setCurrentTitle(title);
                if (NautilusApp.instance.platformBridge != null) {
                    NautilusApp.instance.platformBridge.flushNavigation();
                }
            }
            // The player starts once ready only if autoPlay is set.
            comp.setPlayWhenReady(NautilusApp.instance.autoPlay);
            state = PlaybackState.STATE_PREPARING;
            String msg = "NautilusPlayer prepare " +
                    (NautilusApp.instance.currentTitle != null ? NautilusApp.instance.currentTitle.format : null) +
                    " playWhenReady: " +
                    comp.getPlayWhenReady() +
                    ", type: " +
                    (extras != null ? extras.getString("itemType", "") : null);
            Logger.log(0, null, msg);
            super.prepare();
        }
    }

    @Override
    public final long getCurrentPosition() {
        Player comp = player;
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        long position = 0;

        if (book != null) {
            long partPosition = comp.getCurrentPosition();
            List<PlaylistPart> parts = book.spineItems;
            if (parts != null) {
                if (parts.size() > book.currentSpineIndex) {
                    position = parts.get(book.currentSpineIndex).startOffset + partPosition;
                }
            }
        }
        try {
            // Logs only when the position moved more than 1000 ms since the last call or the state
            // changed, then stores both values for the next comparison.
            if (Math.abs(position - this.lastPosition) > 1000 || this.lastReportedState != this.state) {
                Logger.log(0, null, "NautilusPlayer getCurrentPosition cumulativePos: " + position + " partPos: " + comp.getCurrentPosition() + " playerState: " + state.name());
            }
            this.lastPosition = position;
            this.lastReportedState = this.state;
        } catch (Throwable t) {
            Logger.warn("", t);
        }
        return position;
    }

    @Override
    public final Player.Commands getAvailableCommands() {
        Player.Commands commands = player.getAvailableCommands();
        commands.getClass();
        Player.Commands.Builder builder = commands.buildUpon();

        builder.add(Player.COMMAND_GET_TIMELINE);
        builder.add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM);
        builder.add(Player.COMMAND_SEEK_TO_PREVIOUS);
        builder.add(Player.COMMAND_SEEK_TO_NEXT);
        builder.add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM);
        builder.add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM);
        builder.add(Player.COMMAND_SEEK_BACK);
        builder.add(Player.COMMAND_SEEK_FORWARD);
        builder.add(Player.COMMAND_SET_REPEAT_MODE);
        builder.add(Player.COMMAND_SET_SHUFFLE_MODE);
        builder.add(Player.COMMAND_PLAY_PAUSE);
        builder.add(Player.COMMAND_GET_CURRENT_MEDIA_ITEM);
        builder.add(Player.COMMAND_CHANGE_MEDIA_ITEMS);
        builder.add(Player.COMMAND_SET_MEDIA_ITEM);
        return builder.build();
    }

    @Override
    public final void setMediaItem(MediaItem item) {
        item.getClass();
        try {
            super.setMediaItem(item);
            logState("setMediaItem", null);
        } catch (Throwable t) {
            handleError();
            Logger.log(0, null, "NautilusPlayer setMediaItem error " + t.getMessage());
        }
    }

    @Override
    public final void setMediaItems(List list) {
        list.getClass();
        try {
            super.setMediaItems(list);
        } catch (Throwable t) {
            handleError();
            Logger.log(0, null, "NautilusPlayer setMediaItems error " + t.getMessage());
        }
    }

    @Override
    public final void setMediaItems(List list, int itemIndex, long startPosition) {
        list.getClass();
        try {
            super.setMediaItems(list, itemIndex, startPosition);
        } catch (Throwable t) {
            handleError();
            Logger.log(0, null, "NautilusPlayer setMediaItems error " + t.getMessage());
        }
    }

    @Override
    public final void addMediaItems(List list) {
        // No try here, so exceptions from the base call propagate to the caller.
        list.getClass();
        super.addMediaItems(list);
        logState("addMediaItems", null);
    }

    @Override
    public final void addMediaItems(int index, List list) {
        list.getClass();
        super.addMediaItems(index, list);
        logState("addMediaItemsIndex", null);
    }

    @Override
    public final void replaceMediaItem(int index, MediaItem item) {
        item.getClass();
        try {
            super.replaceMediaItem(index, item);
        } catch (Throwable t) {
            handleError();
            Logger.log(0, null, "NautilusPlayer replaceMediaItem error " + t.getMessage());
        }
    }

    /**
     * Logs under code 8888, and logs again as a warning with a new Exception named after the
     * source so a stack trace is captured. Any failure is logged and swallowed.
     */
    public final void logState(String source, Integer param) {
        Player comp = player;
        try {
            // Nothing is logged for a single item with repeat mode off.
            if (comp.getMediaItemCount() <= 1 && comp.getRepeatMode() == Player.REPEAT_MODE_OFF) {
                return;
            }
            String msg = "source: " + source + ", currentItemIndex: " + comp.getCurrentMediaItemIndex() + ", itemCount: " + comp.getMediaItemCount() + ", repeatMode: " + comp.getRepeatMode() + (param != null ? ", reason: " + param : "");
            Logger.log(8888, null, "NautilusMediaPlayer ".concat(msg));
            Logger.warn(msg, new Exception(source));
        } catch (Throwable t) {
            Logger.warn("", t);
        }
    }

    /**
     * The saved position inside the current part: while paused, the position kept at the pause
     * (or a seek target set since); otherwise where the player is. Items are prepared at their
     * stored position already (MessageTask kind 13).
     */
    public final long savedPosition() {
        return state == PlaybackState.STATE_PAUSED ? seekPosition : player.getCurrentPosition();
    }

    /**
     * Seeks to the saved position when the player is elsewhere; with start, playback begins once
     * the item is ready.
     */
    public final void startFromSavedPosition(boolean start) {
        long position = savedPosition();
        if (position != player.getCurrentPosition()) {
            seekPosition = position;
            superSeekTo(position);
        }
        if (start) {
            NautilusApp.instance.autoPlay = true;
        }
    }

    /** Prepares the current book again (AppStartupTask mode 1) on the bridge's message executor. */
    public final void reload() {
        NautilusApp app = NautilusApp.instance;
        app.platformBridge.messageExecutor.execute(new AppStartupTask(app, 1));
    }

    public final boolean isReadyState() {
        // True only for STATE_PREPARED, STATE_PAUSED or STATE_STARTED.
        return state == PlaybackState.STATE_PREPARED || state == PlaybackState.STATE_PAUSED || state == PlaybackState.STATE_STARTED;
    }

    /**
     * For audiobooks, steps 2000 ms back from the part position, not the cumulative one, and
     * clamps at zero. For example, 1500 gives -500, which becomes 0. Other books get the unchanged
     * position.
     */
    public final long getInterruptionAdjustedPosition() {
        Player comp = player;
        long position = comp.getCurrentPosition();
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        int offset = book != null && book.isAudiobook() ? 2000 : 0;
        if (offset > 0) {
            position -= offset;
        }
        if (position < 0) {
            position = 0;
        }
        Logger.log(0, null, "NautilusPlayer interruption adjustment " + offset + ", curPos: " + comp.getCurrentPosition() + ", newPos:" + position);
        return position;
    }

    /**
     * pause posts kind 1 before kind 2 is posted, so the task runner receives them in that order.
     * Exceptions here are swallowed.
     */
    public final void handleError() {
        try {
            Logger.log(0, null, "NautilusPlayer onError curState: " + state.name());
            pause();
            NautilusApp.instance.taskRunner.post(new PlayerAction(this, 2));
        } catch (Throwable t) {
        }
    }

    @Override
    public final long getDuration() {
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        return book != null ? book.totalDuration : 0;
    }

    // Give the static helpers access to the base player's implementations.
    private void superStop() {
        super.stop();
    }

    private void superSeekTo(long position) {
        super.seekTo(position);
    }

    private void superPause() {
        super.pause();
    }
}
