package unnamed;

import android.content.SharedPreferences;
import android.os.BaseBundle;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.Milestone;
import com.brivavan.mobile.android.nautilus.audio.MilestoneAction;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;

import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Wraps the base player so that play, pause, stop and seek are posted to the app's task runner. It
 * also tracks its own PlaybackState beside the underlying component.
 */
public final class NautilusPlayer extends DelegatingPlayer {
    public final NautilusMediaLibraryService service;
    public Timer playbackTimer;
    public String mediaTag;
    public float speed;
    public PlaybackState state;

    public boolean seeking;
    public long seekPosition;
    public long lastPosition;
    public PlaybackState lastReportedState;
    public boolean interrupted;

    public NautilusPlayer(PlayerHost outer, NautilusMediaLibraryService svc) {
        super(outer);
        service = svc;
        AppPreferences.init(NautilusApp.instance);
        SharedPreferences pref = AppPreferences.preferences;
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        // Read-along books use the "rateReadalong" preference. Audiobooks, or no open book at all,
        // use "rate". Both default to 1.0.
        speed = pref.getFloat(book != null && !book.isAudiobook() ? "rateReadalong" : "rate", 1.0f);
        state = PlaybackState.STATE_IDLE;
        outer.listeners.add(new NautilusPlayerListener(this));
    }

    public final void applySpeed(boolean start) {
        Log2.log(0, null, "NautilusPlayer setSpeed " + speed);
        // The speed is applied later on the task runner, not during this call.
        NautilusApp.instance.taskRunner.post(new SpeedAction(1, this, start));
    }

    /**
     * Stamps the current access time on the cached entry whose id matches the current title. Any
     * failure is ignored.
     */
    public static void updateLastAccessed() {
        try {
            List<TitleMetadata> cachedTitles = (List<TitleMetadata>) NautilusApp.instance.titleCache.getValue();
            if (cachedTitles != null) {
                TitleMetadata title = cachedTitles.stream()
                        .filter(tm -> ComponentBase.equal(tm.id, NautilusApp.instance.currentTitle != null ? NautilusApp.instance.currentTitle.id : null))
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
        // Only queues the request. State does not change until the queued action runs.
        NautilusApp.instance.taskRunner.post(new PlayerAction(this, 3));
    }

    /**
     * Leaves ordinals 2 and 6 as they are. Ordinals 3-5, 7 and 8 stop and release the player, and
     * any other state goes to handleError. The widget is refreshed in every case, even after an
     * exception.
     */
    public static void stopPlayer(NautilusPlayer nautilusPlayer) {
        Log2.log(0, null, "NautilusPlayer stop " + nautilusPlayer.state.name());
        nautilusPlayer.cancelPlaybackTimer();
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        if (book != null && book.isAudiobook()) {
            // The audiobook position is reported before the player is stopped and released.
            nautilusPlayer.service.reportPrestopPosition();
        }
        try {
            // cases are ordinals of PlaybackState
            switch (nautilusPlayer.state.ordinal()) {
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
                    NautilusApp.instance.initialized = false;
                    break;
                default:
                    nautilusPlayer.handleError();
            }
        } catch (Throwable t) {
            Log2.error(1231, t);
        }
        NautilusApp.instance.updateWidget();
    }

    @Override
    public final void seekTo(long mSec) {
        NautilusApp.instance.taskRunner.post(new SeekAction(mSec, this));
    }

    /**
     * Ordinal 0 seeks like ordinals 2-5 and 7, and ordinal 6 is ignored. Any other state is
     * treated as an error and no seek happens.
     */
    public static void seekToPosition(long position, NautilusPlayer nautilusPlayer) {
        PlayerComponent comp = (PlayerComponent) nautilusPlayer.player;
        Log2.log(0, null, String.format("NautilusPlayer seekTo: %s, currentState: %s, componentPosition: %s", position, nautilusPlayer.state, comp.getPosition()));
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
                    Log2.log(0, null, "NautilusPlayer seek ignored while preparing.");
                    return;
                default:
                    Log2.log(0, null, "NautilusPlayer seek error. playerState: " + nautilusPlayer.state.name());
                    nautilusPlayer.handleError();
                    return;
            }
        }
        // A negative target is clamped to 0, e.g. -500 seeks to 0.
        if (position < 0) {
            position = 0;
        }
        nautilusPlayer.seekPosition = position;
        // The base seek runs only when the target differs from the component's position. Seeking
        // to where it already is instead restarts playback if the app is initialized and the
        // player is paused or prepared.
        if (position != comp.getPosition()) {
            nautilusPlayer.seeking = true;
            Log2.log(0, null, "seekTo: " + nautilusPlayer.seekPosition);
            // seeking is set first so the reported state already shows the seek in progress.
            nautilusPlayer.service.reportPlaybackState();
            nautilusPlayer.superSeekTo(nautilusPlayer.seekPosition);
        } else {
            nautilusPlayer.seeking = false;
            if (NautilusApp.instance.initialized) {
                PlaybackState state = nautilusPlayer.state;
                if (state == PlaybackState.STATE_PAUSED || state == PlaybackState.STATE_PREPARED) {
                    nautilusPlayer.startPlayback();
                }
            }
        }
    }

    @Override
    public final synchronized void pause() {
        NautilusApp.instance.taskRunner.post(new PlayerAction(this, 1));
    }

    /**
     * initialized is cleared before the switch, so even a pause in a state that is only logged
     * leaves it false.
     */
    public static void pausePlayer(NautilusPlayer nautilusPlayer) {
        PlayerComponent comp = (PlayerComponent) nautilusPlayer.player;
        try {
            NautilusApp.instance.initialized = false;
            // cases are ordinals of PlaybackState
            switch (nautilusPlayer.state.ordinal()) {
                case 3:
                    break;

                case 7:
                    // A failure while collecting diagnostics must not stop the pause itself.
                    try {
                        Log2.log(0, null,
                                "NautilusPlayer pause cumulativePosition: " + nautilusPlayer.getCurrentPosition() +
                                        "; componentPosition: " + comp.getPosition() +
                                        "; requestedSpeed: " + nautilusPlayer.speed + "; playerSpeed: " + comp.getPlaybackParameters().speed);
                    } catch (Throwable t) {
                    }
                    nautilusPlayer.state = PlaybackState.STATE_PAUSED;
                    nautilusPlayer.superPause();
                    // The component position at the moment of pausing is kept in seekPosition.
                    nautilusPlayer.seekPosition = comp.getPosition();
                    nautilusPlayer.cancelPlaybackTimer();
                    NautilusApp.instance.updateWidget();
                    nautilusPlayer.service.reportPlaybackState();
                    break;
                default:
                    Log2.log(0, null, "NautilusPlayer pause: " + nautilusPlayer.state.name());
            }
        } catch (Exception ex) {
            Log2.error(1234, ex);
        }
    }

    @Override
    public final synchronized void resume() {
        startPlayback();
    }

    /**
     * With no open book, or an expired one, playback is stopped instead of started.
     */
    public final synchronized void startPlayback() {
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        if (book == null || book.isExpired()) {
            book = NautilusApp.instance.currentOpenbook;
            Log2.log(0, null, "NautilusPlayer start canceled; openbook null: " + (book == null) + "; expired: " + (book != null && book.isExpired()) + "; currentState: " + state);
            stop();
            return;
        }
        NautilusApp.instance.taskRunner.post(new PlayerAction(this, 0));
    }

    /**
     * A positive position sets a sleep-timer milestone at that position. Zero or a negative
     * position cancels the sleep timer.
     */
    public final void stopPlaybackTimer(long position) {
        if (position > 0) {
            Log2.log(0, null, "NautilusPlayer set sleep timer position: " + position);
            this.service.addMilestone(new Milestone("sleep-timer",
                    MilestoneType.SLEEP_TIMER,
                    MilestoneUtils.milestonesAt(position),
                    0L,
                    new MilestoneAction(true, false, MilestoneType.SLEEP_TIMER, null)));
        } else {
            this.service.cancelSleepTimer();
        }
    }

    /**
     * A positive duration sets a sleep-timer milestone that many milliseconds away. Zero or a
     * negative duration cancels the sleep timer.
     */
    public final void setSleepTimerDuration(long duration) {
        if (duration > 0) {
            Log2.log(0, null, "NautilusPlayer set sleep timer milliseconds: " + duration);
            this.service.addMilestone(new Milestone("sleep-timer",
                    MilestoneType.SLEEP_TIMER,
                    MilestoneType.SLEEP_TIMER,
                    duration,
                    new MilestoneAction(true, false, MilestoneType.SLEEP_TIMER, null)));
        } else {
            this.service.cancelSleepTimer();
        }
    }

    /**
     * The field still holds the Timer after cancel. A cancelled java.util.Timer rejects new tasks,
     * so any new schedule needs a new instance.
     */
    public final void cancelPlaybackTimer() {
        if (playbackTimer != null) {
            Log2.log(0, null, "NautilusPlayer stop playback timer");
            playbackTimer.cancel();
            playbackTimer.purge();
        }
    }

    /**
     * Does nothing when the component has no current item, and the state is then left unchanged.
     */
    @Override
    public final synchronized void prepare() {
        Log2.log(0, null, "NautilusPlayer prepare " + state);

        PlayerComponent comp = (PlayerComponent) player;
        MediaItem item1 = comp.getCurrentItem();
        BaseBundle extras = null;

        if (item1 != null) {
            MediaItem item2 = comp.getCurrentItem();
            if (item2 != null && item2.properties != null && item2.properties.extras != null) {
                // Extras come from the item's properties when present, otherwise from its
                // metadata.
                extras = item2.properties.extras;
            } else {
                MediaItem item3 = comp.getCurrentItem();
                if (item3 != null && item3.metadata != null) {
                    extras = item3.metadata.extras;
                }
            }
            TitleMetadata title = NautilusApp.instance.findTitle(extras != null ? extras.getString("titleId") : null);
            // A "titleId" that names a different title switches the current title and flushes
            // roster navigation.
            if (title != null && !ComponentBase.equal(title.id, NautilusApp.instance.currentTitle.id)) {
                NautilusApp.instance.setCurrentTitle(title);
                if (NautilusApp.instance.rosterHelper != null) {
                    NautilusApp.instance.rosterHelper.flushNavigation();
                }
            }
            applyInitialized(NautilusApp.instance.initialized);
            // The state becomes PREPARING before the base prepare runs.
            state = PlaybackState.STATE_PREPARING;
            String msg = "NautilusPlayer prepare " +
                    NautilusApp.instance.currentTitle.format +
                    " playWhenReady: " +
                    comp.getPlayWhenReady() +
                    ", type: " +
                    (extras != null ? extras.getString("itemType", "") : null);
            Log2.log(0, null, msg);
            super.prepare();
        }
    }

    /**
     * The position across the whole book is the current part's offset plus the position within
     * that part. For example, offset 3600000 plus 125000 gives 3725000. The result is 0 with no
     * book, no parts, or an index past the end of the list.
     */
    @Override
    public final long getCurrentPosition() {
        PlayerComponent comp = (PlayerComponent) player;
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        long position = 0;

        if (book != null) {
            long partPosition = comp.getPosition();
            List<PlaylistPart> parts = book.spineItems;
            if (parts != null) {
                if (parts.size() > book.currentSpineIndex) {
                    position = parts.get(book.currentSpineIndex).offset + partPosition;
                }
            }
        }
        try {
            // Logs only on a jump of more than 1000 since the last call or on a state change,
            // which keeps repeated polling out of the log.
            if (Math.abs(position - this.lastPosition) > 1000 || this.lastReportedState != this.state) {
                Log2.log(0, null, "NautilusPlayer getCurrentPosition cumulativePos: " + position + " partPos: " + comp.getPosition() + " playerState: " + state.name());
            }
            this.lastPosition = position;
            this.lastReportedState = this.state;
        } catch (Throwable t) {
            Log2.warn("", t);
        }
        return position;
    }

    @Override
    public final Commands getAvailableCommands() {
        Commands commands = ((PlayerComponent) player).getAvailableCommands();
        // getClass() throws NullPointerException when the component returns null.
        commands.getClass();
        CommandsBuilder builder = new CommandsBuilder(commands);

        builder.add(17);
        builder.add(5);
        builder.add(7);
        builder.add(9);
        builder.add(6);
        builder.add(8);
        builder.add(11);
        builder.add(12);
        builder.add(15);
        builder.add(14);
        FlagSetBuilder flags = (FlagSetBuilder) builder.flagsBuilder;
        flags.addFlag(1);
        flags.addFlag(16);
        flags.addFlag(20);
        flags.addFlag(31);
        return builder.build();
    }

    @Override
    public final void setMediaItem(MediaItem item) {
        // getClass() rejects a null item before anything else runs.
        item.getClass();
        try {
            // A failure is handled by handleError and logged, not thrown to the caller. The add
            // methods below let exceptions propagate.
            super.setMediaItem(item);
            logState("setMediaItem", null);
        } catch (Throwable t) {
            handleError();
            Log2.log(0, null, "NautilusPlayer setMediaItem error " + t.getMessage());
        }
    }

    @Override
    public final void setMediaItems(List list) {
        list.getClass();
        try {
            super.setMediaItems(list);
        } catch (Throwable t) {
            handleError();
            Log2.log(0, null, "NautilusPlayer setMediaItems error " + t.getMessage());
        }
    }

    @Override
    public final void setMediaItems(List list, int itemIndex, long startPosition) {
        list.getClass();
        try {
            super.setMediaItems(list, itemIndex, startPosition);
        } catch (Throwable t) {
            handleError();
            Log2.log(0, null, "NautilusPlayer setMediaItems error " + t.getMessage());
        }
    }

    @Override
    public final void addMediaItems(List list) {
        list.getClass();
        super.addMediaItems(list);
        logState("addMediaItems", null);
    }

    @Override
    public final void addMediaItemsAt(int index, List list) {
        list.getClass();
        super.addMediaItemsAt(index, list);
        logState("addMediaItemsIndex", null);
    }

    @Override
    public final void replaceMediaItem(int index, MediaItem item) {
        item.getClass();
        try {
            super.replaceMediaItem(index, item);
        } catch (Throwable t) {
            handleError();
            Log2.log(0, null, "NautilusPlayer replaceMediaItem error " + t.getMessage());
        }
    }

    public final void logState(String source, Integer param) {
        PlayerComponent comp = (PlayerComponent) player;
        try {
            // Nothing is logged for a single item with repeat mode 0.
            if (comp.getItemCount() <= 1 && comp.getRepeatMode() == 0) {
                return;
            }
            String msg = "source: " + source + ", currentItemIndex: " + comp.getCurrentItemIndex() + ", itemCount: " + comp.getItemCount() + ", repeatMode: " + comp.getRepeatMode() + (param != null ? ", reason: " + param : "");
            Log2.log(8888, null, "NautilusMediaPlayer ".concat(msg));
            // The new Exception records the caller's stack trace in the warning.
            Log2.warn(msg, new Exception(source));
        } catch (Throwable t) {
            Log2.warn("", t);
        }
    }

    /**
     * Ready means prepared, paused or started.
     */
    public final boolean isReadyState() {
        return state == PlaybackState.STATE_PREPARED || state == PlaybackState.STATE_PAUSED || state == PlaybackState.STATE_STARTED;
    }

    /**
     * For audiobooks this steps back 2000 from the component position and floors the result at 0.
     * For example, 10000 gives 8000 and 1500 gives 0.
     */
    public final long getInterruptionAdjustedPosition() {
        PlayerComponent comp = (PlayerComponent) player;
        long position = comp.getPosition();
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        int offset = book != null && book.isAudiobook() ? 2000 : 0;
        if (offset > 0) {
            position -= offset;
        }
        if (position < 0) {
            position = 0;
        }
        Log2.log(0, null, "NautilusPlayer interruption adjustment " + offset + ", curPos: " + comp.getPosition() + ", newPos:" + position);
        return position;
    }

    /**
     * Queues a pause, then queues the error action. Any exception here is swallowed.
     */
    public final void handleError() {
        try {
            Log2.log(0, null, "NautilusPlayer onError curState: " + state.name());
            pause();
            NautilusApp.instance.taskRunner.post(new PlayerAction(this, 2));
        } catch (Throwable t) {
        }
    }

    @Override
    public final long getDuration() {
        OpenBookLoader book = NautilusApp.instance.currentOpenbook;
        // The open book's total duration, or 0 when no book is open.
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
