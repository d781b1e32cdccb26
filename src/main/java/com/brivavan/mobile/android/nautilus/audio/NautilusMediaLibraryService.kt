/*
 * Runs the app's Media3 library service, which owns the ExoPlayer-based player and the
 * MediaLibrarySession that browsers, the notification and media keys talk to. Messages from the
 * bifocal page arrive as EventBus AudioProxyEvents and are moved onto app.taskRunner.
 * handleAudioProxy then turns them into pause, resume, seek, speed, sleep and milestone changes.
 * Player positions flow back the other way: reportPlaybackState and sendPositionEvent post them as
 * BifocalEvents and also pass them to the open book. Browsers get the cached title list as
 * MediaItems, and a chosen part goes through loadPart, setPart and buildPartItem onto the player.
 * initSession must finish first, because app and audioPlayer are lateinit and most methods read
 * them; rebuildPlayer swaps a fresh player into the same session.
 */
package com.brivavan.mobile.android.nautilus.audio

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.KeyEvent

import com.brivavan.mobile.android.nautilus.NautilusApp
import com.brivavan.mobile.android.nautilus.data.TitleMetadata
import com.brivavan.mobile.android.nautilus.ui.Activity_Main
import com.brivavan.mobile.android.sora.R

import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executors

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

import org.json.JSONObject

import androidx.lifecycle.Observer
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaConstants
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand

import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.SettableFuture

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.AppPreferences
import unnamed.AppStartupTask
import unnamed.AudioProxyEvent
import unnamed.BifocalEvent
import unnamed.Logger
import unnamed.MilestoneTracker
import unnamed.NautilusPlayer
import unnamed.NotificationSpec
import unnamed.OpenBookLoader
import unnamed.PlaybackState
import unnamed.PlayerListener
import unnamed.PlaylistPart
import unnamed.PrepareType
import unnamed.ProxyInterferenceDetector
import unnamed.ReadingPosition
import unnamed.ServiceBinder
import unnamed.SessionCallback
import unnamed.SettingsGroup
import unnamed.TaskRunnable
import unnamed.TocEntry

class NautilusMediaLibraryService : MediaLibraryService() {
    /**
     * Set by configurePlayer and replaced by rebuildPlayer; reading it before initSession has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var audioPlayer: NautilusPlayer
    /**
     * Null until initSession builds it, and null again once onDestroy has released it.
     */
    @JvmField var session: MediaLibrarySession? = null
    var notificationHelper: DefaultMediaNotificationProvider? = null
    /**
     * Assigned in initSession only after NautilusApp.instance is non-null; onDestroy and nearly
     * every handler read it.
     */
    lateinit var app: NautilusApp
    /**
     * Created lazily by addMilestone on the current player and dropped by rebuildPlayer, so each
     * tracker belongs to one player.
     */
    @JvmField var milestones: MilestoneTracker? = null
    /**
     * Counts the 100 ms retries initSession makes while NautilusApp.instance is null; it is only
     * logged.
     */
    var retryCount = 0
    /**
     * When true, reportPlaybackState also reports while paused with the app visible.
     */
    var ignoreDownloadState = false
    /**
     * Set by onLoadFailed after the session error is shown; the next prepareBook clears the error
     * and resets this flag.
     */
    var pendingReset = false
    /**
     * Rebuilt by buildCustomActions, which clears it first, so repeated builds never stack
     * duplicate buttons.
     */
    @JvmField val customActions = ArrayList<CommandButton>()
    /**
     * A single worker thread, so the TaskRunnable prepares submitted by prepareBook run one at a
     * time, in the order they were queued.
     */
    @JvmField val executor = Executors.newFixedThreadPool(1)
    val scope = CoroutineScope(Dispatchers.IO)
    val handler = Handler(Looper.getMainLooper())
    /**
     * 15 * 1000 = 15000; configurePlayer uses it as the seek back and seek forward increment in
     * ms.
     */
    val timeoutMillis = 15 * 1000

    /** The result a browser's chosen item waits for; PrepareCallback completes it with the part. */
    @JvmField var pendingResult: SettableFuture<MediaSession.MediaItemsWithStartPosition>? = null

    /**
     * Ids of the browse nodes; the title observer notifies all three, and toMediaItem prefixes
     * item ids with resumeId, e.g. "RESUME|42".
     */
    val rootId = "ROOT"
    val shelfId = "SHELF"
    val resumeId = "RESUME"

    val isPlaying: Boolean get() = audioPlayer.player.isPlaying

    companion object {
        const val NONE = 0

        /**
         * Posts {"dest":"bifocal","name":"audioproxy:<name>"} only when some subscriber listens
         * for BifocalEvent; e.g. name "ended" yields "audioproxy:ended". Failures are logged,
         * never thrown to the caller.
         */
        @JvmStatic
        fun sendAudioProxyMessage(name: String) {
            try {
                if (EventBus.getDefault().hasSubscriberForEvent(BifocalEvent::class.java)) {
                    val payload = JSONObject()
                    payload.accumulate("dest", "bifocal")
                    payload.accumulate("name", "audioproxy:$name")
                    EventBus.getDefault()
                        .post(BifocalEvent(payload))
                }
            } catch (e: Throwable) {
                Logger.error(9011, e)
            }
        }
    }

    /** Browsers subscribed to a node that lists the titles learn that the title list changed. */
    val listener = Observer<List<TitleMetadata>?> { titles ->
        session?.let { s ->
            for (parentId in listOf(rootId, shelfId, resumeId)) {
                // The child count is the list size, or 0 when the list is null, and all three
                // nodes get the same count.
                s.notifyChildrenChanged(parentId, titles?.size ?: 0, null)
            }
        }
    }

    /**
     * Built once with this service and attached to every player that configurePlayer creates.
     */
    val playerListener = PlayerListener(this)

    val sessionCallback = SessionCallback(this)

    /**
     * Returned by onBind for binds that are not media browser or session binds.
     */
    val binder = ServiceBinder(this)

    /**
     * Every controller gets the same session; before initSession has built it, or after onDestroy,
     * this returns null, and Media3 then rejects the connection.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? = session

    override fun onBind(intent: Intent?): IBinder? {
        // A null intent gives a null action, which falls through to the local binder.
        val action = intent?.action
        // Media browser and Media3 controller clients get the library binder from the superclass;
        // every other bind gets the local ServiceBinder.
        return if ("android.media.browse.MediaBrowserService" == action || SERVICE_INTERFACE == action || MediaSessionService.SERVICE_INTERFACE == action) {
            Logger.log(0, null, "MediaService onBind")
            super.onBind(intent)
        } else binder
    }

    /**
     * super.onCreate comes first; initSession may defer itself in 100 ms steps, but EventBus
     * registration happens on this call either way.
     */
    override fun onCreate() {
        Logger.log(0, null, "MediaService onCreate")
        super.onCreate()
        initSession()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering first stops new audioproxy messages; the player is released before its
     * session, and clearing session makes onGetSession return null.
     */
    override fun onDestroy() {
        Logger.log(0, null, "MediaService onDestroy")
        EventBus.getDefault().unregister(this)
        app.titleCache.removeObserver(listener)

        session?.let { s: MediaLibrarySession ->
            s.player.release()
            // release the session, which also drops it from the shared registry
            try {
                s.release()
            } catch (e: Exception) {
                // failures while releasing are ignored
            }
            session = null
        }

        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // The service stops itself when the task is removed only if playWhenReady is false.
        if (!audioPlayer.player.playWhenReady) stopSelf()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger.log(0, null, "MediaService onUnbind")
        return super.onUnbind(intent)
    }

    /**
     * Logs the action, or "null" when the intent or its action is missing, then starts the service
     * as usual.
     */
    override fun startForegroundService(service: Intent?): ComponentName? {
        val info = (service?.action) ?: "null"
        Logger.log(0, null, "MediaService startForeground $info")
        return super.startForegroundService(service)
    }


    /**
     * EventBus calls this on the posting thread; the real work is posted to app.taskRunner. A null
     * event or null json is ignored, and a json that is not a JSONObject fails the cast.
     */
    @Subscribe
    fun onEvent(event: AudioProxyEvent?) {
        val message = event ?: return
        val jsonEvent = message.json as JSONObject?
        Logger.log(0, null, "MediaService audioproxy: received message: ${jsonEvent?.optString("name") ?: ""}")
        if (jsonEvent != null) app.taskRunner.post { handleAudioProxy(jsonEvent) }
    }

    /**
     * One audioproxy message from the bifocal page: audioproxy:play, pause, stop, seek {ms, path},
     * configure {playbackRate, sleepAtPosition, sleepMilliseconds} and milestone {identifier,
     * restartDurationOn, atPositionAfterDuration, durationMS, onMilestone {pause, restart, clear,
     * notification}}.
     */
    fun handleAudioProxy(json: JSONObject) {
        // Any Throwable from a message is logged here, so one bad message never escapes to the
        // task runner.
        try {
            when (json.optString("name")) {
                "audioproxy:play" -> {
                    app.autoPlay = true
                    // a part being prepared starts once ready; with nothing loaded the book is prepared again
                    if (audioPlayer.isReadyState()) handleResume()
                    else if (audioPlayer.state != PlaybackState.STATE_PREPARING) audioPlayer.reload()
                }
                "audioproxy:pause" -> handlePause()
                "audioproxy:stop" -> handleStop()
                "audioproxy:seek" -> {
                    // Both keys are optional: ms defaults to 0, path to empty. With mediaTag
                    // ".../part02.mp3", path "part02.mp3" seeks inside the current part, while
                    // "part03.mp3" goes to handleSeek and loads that part.
                    val ms = json.optLong("ms", 0L)
                    val path = json.optString("path", "")
                    val current = audioPlayer.mediaTag ?: ""
                    // A path naming another part loads that part; otherwise the seek stays in the part.
                    if (path.isNotEmpty() && !current.endsWith(path)) handleSeek(path, ms, PrepareType.BIFOCAL)
                    else audioPlayer.seekTo(ms)
                }
                "audioproxy:configure" -> {
                    // An absent or JSON-null playbackRate leaves the speed alone; otherwise the
                    // rate is stored, saved to preferences, then applied with the current playing
                    // state.
                    if (json.has("playbackRate") && !json.isNull("playbackRate")) {
                        audioPlayer.speed = json.optDouble("playbackRate", 1.0).toFloat()
                        AppPreferences.saveRate(app, audioPlayer.speed)
                        audioPlayer.applySpeed(isPlaying)
                    }
                    // a positive key sets the timer; sleep keys that are none of them positive cancel it
                    val sleepAt = json.optLong("sleepAtPosition", 0L)
                    val sleepFor = json.optLong("sleepMilliseconds", 0L)
                    // && binds before ||. {sleepAtPosition:5000} sets a position timer of 5000;
                    // {sleepMilliseconds:60000} sets a 60000 ms duration; both keys JSON-null read
                    // as 0 and call setSleepTimerPosition(0); when both keys are positive, the
                    // position wins.
                    if (sleepAt > 0 || sleepFor <= 0 && json.has("sleepAtPosition")) audioPlayer.setSleepTimerPosition(sleepAt)
                    else if (sleepFor > 0 || json.has("sleepMilliseconds")) audioPlayer.setSleepTimerDuration(sleepFor)
                }
                "audioproxy:milestone" -> addMilestone(parseMilestone(json))
                else -> Logger.log(0, null, "MediaService audioproxy: unknown message ${json.optString("name")}")
            }
        } catch (e: Throwable) {
            Logger.error(9012, e)
        }
    }

    /**
     * identifier is required: getString throws JSONException when it is missing, and
     * handleAudioProxy logs it. Missing arrays become empty lists, durationMS defaults to 0, and a
     * missing onMilestone gives a null action.
     */
    fun parseMilestone(json: JSONObject): Milestone {
        // For a null array the range is 0 until 0, so the !! is never reached.
        fun strings(a: org.json.JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.getString(it) }
        fun longs(a: org.json.JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.getLong(it) }
        val action = json.optJSONObject("onMilestone")
        val onMilestone = if (action == null) null else MilestoneAction(
            action.optBoolean("pause", false),
            action.optBoolean("restart", false),
            strings(action.optJSONArray("clear")),
            action.optJSONObject("notification")?.let { NotificationSpec(it) }
        )
        return Milestone(
            json.getString("identifier"),
            strings(json.optJSONArray("restartDurationOn")),
            longs(json.optJSONArray("atPositionAfterDuration")),
            json.optLong("durationMS", 0L),
            onMilestone
        )
    }

    /**
     * Returns early when not playing, so milestones are paused only when playback was actually
     * running.
     */
    fun handlePause() {
        try {
            if (!audioPlayer.player.isPlaying) return
            Logger.log(0, null, "handlePause")
            audioPlayer.pause()
            milestones?.pause()
        } catch (e: Throwable) {
            Logger.error(9009, e)
        }
    }

    /**
     * Resumes only a loaded player; with nothing loaded it reloads the book instead.
     */
    fun handleResume() {
        Logger.log(
            0, null,
            "MediaService handleResume playWhenReady: ${audioPlayer.player.playWhenReady} " +
                    "isPlaying: ${audioPlayer.player.isPlaying}"
        )
        if (audioPlayer.player.isPlaying) return
        if (audioPlayer.isReadyState()) {
            val openBook = app.currentOpenbook
            // A loaded player with no open book, or an expired one, is stopped rather than resumed.
            if (openBook == null || openBook.isExpired()) {
                handleStop()
                return
            }
            // check for change in position
            val position = audioPlayer.savedPosition()
            if (position != audioPlayer.player.currentPosition) {
                app.autoPlay = true
                audioPlayer.seekTo(position)
                audioPlayer.playWhenReady = true
                return
            }
            audioPlayer.startPlayback()
        } else audioPlayer.reload()
    }

    /**
     * Only posts the work: the part is loaded later on app.taskRunner, not before this returns.
     */
    fun handleSeek(path: String, offset: Long, type: PrepareType) {
        Logger.log(
            0, null,
            "MediaService " +
                    "handleSeek connected controllers:  ${session!!.connectedControllers}"
        )
        NautilusApp.instance.taskRunner.post { loadPart(path, offset, type) }
    }

    /** Loads the part of the current book whose path is [path], at [offset] ms inside it. */
    fun loadPart(path: String, offset: Long, type: PrepareType) {
        // Without an open book there is nothing to search, so the request is dropped.
        val book = app.currentOpenbook ?: return
        // The first part wins whose path equals the request or ends the request; e.g. request
        // ".../part03.mp3" matches part path "part03.mp3". A spine item that is not a PlaylistPart
        // fails the cast.
        val index = book.spineItems.indexOfFirst { (it as PlaylistPart).path == path || path.endsWith((it as PlaylistPart).path) }
        if (index < 0) {
            Logger.log(0, null, "MediaService loadPart: no part $path")
            return
        }
        setPart(book, index, offset, type)
    }

    /** Puts part [index] of [book] on the player at [offset] and prepares it (main thread). */
    fun setPart(book: OpenBookLoader, index: Int, offset: Long, type: PrepareType) {
        // currentSpineIndex is updated first, so it already names the new part when the item is
        // set and prepared.
        book.currentSpineIndex = index
        // The player holds this one part only, starting at list index 0 and at offset ms inside
        // it.
        audioPlayer.setMediaItems(listOf(buildPartItem(book, index, type)), 0, offset)
        audioPlayer.prepare()
    }

    /**
     * The playable item of one part: its uri is the book's base URL plus the part's path; the
     * extras carry the item type, the title id and the part path.
     */
    fun buildPartItem(book: OpenBookLoader, index: Int, type: PrepareType): MediaItem {
        // Without a current title, the title id is empty and the display title falls back to the
        // book's title, then to an empty string.
        val part = book.spineItems[index] as PlaylistPart
        val titleId = app.currentTitle?.id ?: ""
        val extras = buildItemExtras(type, titleId, book.downloaded)
        extras.putString("path", part.path)
        val title = app.currentTitle?.title ?: book.title ?: ""
        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setDisplayTitle(title)
            .setAlbumTitle(title)
            .setArtist(app.currentTitle?.creator)
            .setAlbumArtist(app.currentTitle?.creator)
            .setArtworkUri(app.currentTitle?.coverUrl?.let { Uri.parse(it) })
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .setMediaType(MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER)
            .setExtras(extras)
            .build()
        // The uri is plain string concatenation of baseUrl and path, so baseUrl must end with
        // whatever separator the path needs; the same extras go into both the metadata and the
        // request metadata.
        return MediaItem.Builder()
            .setMediaId(part.path)
            .setUri(book.baseUrl + part.path)
            .setMediaMetadata(metadata)
            .setRequestMetadata(MediaItem.RequestMetadata.Builder().setExtras(extras).build())
            .build()
    }

    /**
     * The stop runs later on the main thread; the try only covers posting it.
     */
    fun handleStop() {
        Logger.log(0, null, "handleStop")
        try {
            handler.post { audioPlayer.stop() }
        } catch (e: Throwable) {
            Logger.error(9010, e)
        }
    }

    /**
     * Only ACTION_DOWN is handled, so a press acts once and its key-up is ignored; keys not listed
     * below do nothing.
     */
    fun handleMediaKey(event: KeyEvent?) {
        try {
            if (event != null) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val keyCode = event.keyCode
                    Logger.log(0, null, "keycode $keyCode")
                    // Play/pause and the headset hook toggle: pause if playing, resume if a book
                    // is loaded, otherwise ask the message executor to load one.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                        if (audioPlayer.player.isPlaying) {
                            handlePause()
                        } else if (audioPlayer.isReadyState()) {
                            handleResume()
                        } else {
                            app.autoPlay = true
                            app.platformBridge.messageExecutor.execute(AppStartupTask(app, 1))
                        }
                        return
                    }
                    // Next and previous seek by the player's 15000 ms increment, and only while
                    // playing; they never change part.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        if (audioPlayer.player.isPlaying) {
                            audioPlayer.seekForward()
                        }
                        return
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                        if (audioPlayer.player.isPlaying) {
                            audioPlayer.seekBack()
                        }
                        return
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_EJECT) {
                        handleStop()
                        return
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        handlePause()
                        return
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        if (audioPlayer.isReadyState()) {
                            handleResume()
                        } else {
                            app.autoPlay = true
                            app.platformBridge.messageExecutor.execute(AppStartupTask(app, 1))
                        }
                        return
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(9013, e)
        }
    }

    /**
     * While NautilusApp.instance is null this retries every 100 ms on the main looper with no
     * limit, and everything below waits until it succeeds.
     */
    fun initSession() {
        val app1 = NautilusApp.instance
        if (app1 == null) {
            retryCount += 1
            Handler(Looper.getMainLooper()).postDelayed({ initSession() }, 100)
            return
        }

        Logger.log(
            0, null,
            "MediaLibraryService created. Retries: %s. %s".format(
                retryCount,
                Thread.currentThread().name
            )
        )

        app = app1

        // A missing book, or one that is not ready, asks the app for a refresh.
        if (app.currentOpenbook == null || app.currentOpenbook?.isReady() != true) {
            app.scheduleRefresh()
        }

        // observeForever is never removed automatically; onDestroy removes this observer.
        app.titleCache.observeForever(listener)

        notificationHelper = DefaultMediaNotificationProvider(this)
        // Needs app to be set already, since it reads app.currentOpenbook; the player must exist
        // before the session builder receives it.
        buildCustomActions()
        configurePlayer(true)
        // These extras ask controllers to keep the skip previous and skip next slots even when
        // those commands are unavailable.
        val sessionExtras = Bundle().apply {
            putBoolean(
                "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS",
                true
            )
            putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true)
        }
        // Tapping the session opens Activity_Main with the extra notification=true;
        // FLAG_CANCEL_CURRENT replaces an earlier intent with the same request code, and
        // FLAG_IMMUTABLE keeps it unchangeable.
        val sessionActivity = PendingIntent.getActivity(
            app,
            5645640,
            Intent(app, Activity_Main::class.java).also {
                it.action = Intent.ACTION_VIEW
                it.putExtra("notification", true)
            },
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val title = app.getString(R.string.app_name)
        // build() also sets up the artwork bitmap loader, limited to the session's bitmap size.
        session = MediaLibrarySession.Builder(this, audioPlayer, sessionCallback)
            .setId(title)
            .setSessionActivity(sessionActivity)
            .setExtras(sessionExtras)
            .build()

        // Registering the session with the service lets Media3 manage its notification and
        // foreground state.
        addSession(session!!)
    }

    /**
     * true limits audio capture to the system, false allows capture by all apps; both calls in
     * this file pass true. Each call builds a new ExoPlayer and does not release the old one.
     */
    fun configurePlayer(systemCaptureOnly: Boolean) {
        val capturePolicy = if (systemCaptureOnly) C.ALLOW_CAPTURE_BY_SYSTEM else C.ALLOW_CAPTURE_BY_ALL
        val exoAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .setUsage(C.USAGE_MEDIA)
            .setAllowedCapturePolicy(capturePolicy)
            .build()
        val mediaSourceFactory = DefaultMediaSourceFactory(app)
        // 15 * 1000 = 15000 ms for both the back and forward seek increments.
        val increment = timeoutMillis.toLong()
        // Passing true with the attributes lets ExoPlayer handle audio focus; noisy handling
        // pauses playback when the audio output becomes noisy, for example when headphones are
        // unplugged.
        val exoBuilt = ExoPlayer.Builder(app)
            .setMediaSourceFactory(mediaSourceFactory)
            .setAudioAttributes(exoAttributes, true)
            .setSeekBackIncrementMs(increment)
            .setSeekForwardIncrementMs(increment)
            .setHandleAudioBecomingNoisy(true)
            .build()

        exoBuilt.addAnalyticsListener(ProxyInterferenceDetector(this))

        audioPlayer = NautilusPlayer(exoBuilt, this)
        audioPlayer.repeatMode = Player.REPEAT_MODE_OFF
        // Each new player gets the same playerListener, so the listener keeps working across
        // rebuilds.
        audioPlayer.addListener(playerListener)
    }

    /**
     * A stop released the player: a new one is built and handed to the session, so later playback
     * works. Milestones of the old player end with it.
     */
    fun rebuildPlayer() {
        // The tracker is bound to the old player, so it is paused and dropped; the next
        // addMilestone makes a new one on the new player.
        milestones?.pause()
        milestones = null
        configurePlayer(true)
        // Assigning the player on the session points all connected controllers at the new player.
        session?.player = audioPlayer
    }

    /**
     * Polls every 100 ms until the title cache has a value or timeout ms pass; on timeout the null
     * value yields an empty item list, not an error.
     */
    suspend fun awaitTitles(timeout: Long): LibraryResult<ImmutableList<MediaItem>> {
        val deadline = System.currentTimeMillis() + timeout
        while (app.titleCache.value == null && System.currentTimeMillis() < deadline) {
            delay(100)
        }
        return processPlayableTitles(app.titleCache.value)
    }

    /**
     * A failure while mapping is logged, and items built before it are still returned.
     */
    fun processPlayableTitles(list: List<TitleMetadata>?): LibraryResult<ImmutableList<MediaItem>> {
        val items = ArrayList<MediaItem>()
        try {
            Logger.log(0, null, "MediaService processPlayableTitles: " + (list?.size ?: 0))
            if (list != null) {
                // most recently opened first; titles never opened last
                for (title in list.sortedWith(compareByDescending<TitleMetadata> { it.accessDate?.time ?: 0L })) {
                    items.add(toMediaItem(title))
                }
            }
        } catch (e: Throwable) {
            Logger.error(7007, e)
        }
        return LibraryResult.ofItemList(items, buildBrowseHints())
    }

    fun toMediaItem(title: TitleMetadata): MediaItem {
        val titleId = title.id
        val openBook = title.openbook
        // An open book that is downloaded counts as downloaded; otherwise the title's available
        // flag decides.
        val downloaded = if (openBook != null && openBook.downloaded) true else title.available
        val name = title.title
        val mediaId = "$resumeId|$titleId"
        val extras = buildItemExtras(PrepareType.RESUME, titleId, downloaded)
        var subtitle = title.creator
        val targetDateTime = title.expireDate

        if (targetDateTime != null) {
            // Days are rounded to the nearest whole day: 3.6 days ahead gives 4, which falls to
            // the relative time span; 10.2 gives 10, which uses the auto_in_days text. A past date
            // gives a negative count and also uses the relative span.
            val daysDue = Math.round((targetDateTime.time - System.currentTimeMillis()) / 86400000.0f)
            val due = if (daysDue > 6) {
                String.format(
                    NautilusApp.instance.getString(R.string.auto_in_days),
                    daysDue
                )
            } else DateUtils.getRelativeTimeSpanString(
                targetDateTime.time,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
            ).toString()
            subtitle = String.format(
                NautilusApp.instance.getString(R.string.auto_due),
                due.lowercase(Locale.getDefault())
            )
        }

        // Without an author or a due date the subtitle is empty.
        val description = subtitle ?: ""

        // A missing cover gives Uri.parse(""), an empty uri, rather than null.
        val artUri = Uri.parse(title.coverUrl ?: "")

        return buildMediaItem(mediaId, name, description, artUri, extras)
    }

    /**
     * isSpeed true shows the speed as the subtitle and artist; false shows the current chapter, or
     * the author when no chapter is found. It only acts on an audiobook with a current item.
     */
    fun updateMediaMetadata(isSpeed: Boolean) {
        val openBook = app.currentOpenbook
        if (openBook != null && openBook.isAudiobook()) {
            val currentItem = audioPlayer.player.currentMediaItem ?: return
            // without a current title (a book opened from the page alone) the item keeps its metadata
            val currentTitle = app.currentTitle ?: return
            val title = currentTitle.title
            val artistAuthor = currentTitle.creator
            var chapter = ""

            if (isSpeed) {
                // Adding .005 before truncating to hundredths rounds: 1.15f is really 1.1499999,
                // which truncates to 1.14 but with the offset gives 1.15, shown as "1.15x".
                chapter = app.getString(R.string.auto_audio_speed) + " " +
                        (((audioPlayer.speed + .005f) * 100f).toInt()) / 100f + "x"
            } else runCatching {
                // the author stands in when no chapter is found
                chapter = artistAuthor!!
                val book = app.currentOpenbook
                if (book != null && book.isAudiobook()) {
                    val spineIndex = book.currentSpineIndex
                    val index = book.findTocIndex(spineIndex, audioPlayer.player.currentPosition)
                    val tocEntry = if (index < 0) null else (book.tocEntries[index] as TocEntry)
                    Logger.log(0, null, "MediaService getChapter spineIndex:${app.currentOpenbook!!.currentSpineIndex} position: ${audioPlayer.currentPosition} chapter: ${tocEntry?.title}")
                    if (tocEntry != null) chapter = tocEntry.title!!
                }
            }.onFailure {
                Logger.error(9017, it)
            }

            val metadataBuilder = currentItem.mediaMetadata.buildUpon()
            metadataBuilder.setDisplayTitle(title)
            metadataBuilder.setTitle(title)
            metadataBuilder.setSubtitle(chapter)
            // In speed mode the speed text replaces the author as the artist.
            metadataBuilder.setArtist(if (!isSpeed) artistAuthor else chapter)
            metadataBuilder.setAlbumTitle(title)
            metadataBuilder.setAlbumArtist(artistAuthor)
            val itemBuilder = currentItem.buildUpon()
            itemBuilder.setMediaMetadata(metadataBuilder.build())
            val item = itemBuilder.build()
            // The rebuilt item replaces the one at index 0 in place, so playback is not restarted.
            audioPlayer.replaceMediaItem(0, item)
        }
    }

    /**
     * Reports only in active states, and sends the seek target instead of the playing position
     * while seeking or preparing.
     */
    fun reportPlaybackState() {
        // nothing is reported in these player states
        when (audioPlayer.state) {
            PlaybackState.STATE_IDLE, PlaybackState.STATE_ERROR, PlaybackState.STATE_STOPPED,
            PlaybackState.STATE_INITIALIZED, PlaybackState.STATE_COMPLETED -> return
            else -> {}
        }

        var position = audioPlayer.player.currentPosition

        if (!ignoreDownloadState) {
            // Unless ignoreDownloadState is set, nothing is reported while paused and the app is
            // visible.
            if (app.appVisible && !isPlaying) return
        }

        val preparingStates = listOf(PlaybackState.STATE_PREPARING, PlaybackState.STATE_PREPARED)
        // Preparing or prepared counts as playing only after app.autoPlay is set.
        val playing = audioPlayer.player.isPlaying ||
                (preparingStates.contains(audioPlayer.state) && app.autoPlay)
        // For example, in STATE_PREPARING with autoPlay set, playing and isSeek are both true and
        // the reported position is seekPosition.
        val isSeek = audioPlayer.seeking || audioPlayer.state == PlaybackState.STATE_PREPARING

        // while seeking, report the seek target
        if (isSeek) position = audioPlayer.seekPosition

        val book = audioPlayer.mediaTag ?: ""

        sendPositionEvent(playing, isSeek, position, book)
    }

    /**
     * The path is reduced to its last segment for http urls, e.g. ".../part02.mp3" becomes
     * "part02.mp3"; other tags pass through unchanged.
     */
    fun sendPositionEvent(playing: Boolean, isSeek: Boolean, position: Long, book: String) {
        try {
            val bookName = if (book.startsWith("http")) book.substring(book.lastIndexOf("/") + 1) else book
            // The position event is sent only while the app is visible or when not playing; the
            // open book is still updated below.
            if (app.appVisible || !playing) {
                if (EventBus.getDefault().hasSubscriberForEvent(BifocalEvent::class.java)) {
                    val payload = JSONObject()
                    payload.accumulate("dest", "bifocal")
                    payload.accumulate("name", "audioproxy:position")
                    payload.accumulate("playing", playing)
                    payload.accumulate("seeking", isSeek)
                    payload.accumulate("ms", position)
                    payload.accumulate("path", bookName)
                    EventBus.getDefault().post(BifocalEvent(payload))
                }
            }

            val openBook = app.currentOpenbook
            if (openBook == null || !openBook.isAudiobook()) return
            // The open book only gets positions while the player is ready.
            if (audioPlayer.isReadyState()) {
                app.currentOpenbook!!.dispatchPosition(position, playing, isSeek)
            }
        } catch (e: Throwable) {
            Logger.error(9019, e)
        }
    }

    /**
     * Sends one not-playing, not-seeking position before a stop; at position 0 nothing is sent.
     */
    fun reportPrestopPosition() {
        val spineIndex = app.currentOpenbook?.currentSpineIndex
        val position = audioPlayer.player.currentPosition
        Logger.log(
            0, null,
            "notify prestop position; spineIndex $spineIndex, position $position"
        )
        val position0 = audioPlayer.player.currentPosition
        if (position0 > 0L) {
            val path = audioPlayer.mediaTag ?: ""
            sendPositionEvent(false, false, position0, path)
        }
    }

    fun prepareBook(book: OpenBookLoader?, type: PrepareType) {
        // The error shown after a failed load is cleared here, so a new prepare starts without it.
        if (pendingReset) {
            session?.setPlaybackException(null)
            pendingReset = false
        }

        Logger.log(
            0, null,
            "prepare: openbook is null: ${book == null}, isPlayable: ${book != null && book.isReady()}"
        )

        // Only a ready book is queued; the single-thread executor runs the prepare tasks one after
        // another.
        if (book != null && book.isReady()) {
            executor.execute(
                TaskRunnable(
                    type,
                    this,
                    book,
                    16
                )
            )
        }
    }

    /**
     * Stores the position as a JSON string under "possession:position" in a settings group named
     * by position.scope; failures are logged.
     */
    fun reportPossessionPosition(position: ReadingPosition) {
        try {
            val values = HashMap<String, Any>()
            values["possession:position"] = position.toJson(true).toString()
            val possessionRecord = SettingsGroup()
            possessionRecord.name = position.scope
            possessionRecord.values = values
            app.database.saveSettings(possessionRecord)
        } catch (e: Throwable) {
            Logger.error(2016, e)
        }
    }

    /**
     * Four buttons: skip back and forward in the back and forward slots, speed down and up in the
     * overflow; all are enabled only when the open book is an audiobook. Pressing one sends its
     * SessionCommand action, e.g. "nautilus.skip.fwd", to the session callback.
     */
    fun buildCustomActions() {
        customActions.clear()
        val openBook = app.currentOpenbook
        val enable = openBook != null && openBook.isAudiobook()
        fun add(name: Int, action: String, icon: Int, slot: Int) {
            customActions.add(
                CommandButton.Builder(CommandButton.ICON_UNDEFINED)
                    .setDisplayName(NautilusApp.instance.getString(name))
                    .setEnabled(enable)
                    .setSessionCommand(SessionCommand(action, Bundle.EMPTY))
                    .setCustomIconResId(icon)
                    .setSlots(slot)
                    .build()
            )
        }
        add(R.string.audio_player_skip_back, "nautilus.skip.back", R.drawable.ic_auto_skip_back, CommandButton.SLOT_BACK)
        add(R.string.audio_player_skip_forward, "nautilus.skip.fwd", R.drawable.ic_auto_skip_forward, CommandButton.SLOT_FORWARD)
        add(R.string.audio_player_speed_down, "nautilus.speed.down", R.drawable.ic_auto_speed_decrease, CommandButton.SLOT_OVERFLOW)
        add(R.string.audio_player_speed_up, "nautilus.speed.up", R.drawable.ic_auto_speed_increase, CommandButton.SLOT_OVERFLOW)
    }

    /**
     * Because addAllCommands comes first, the result holds every player command, including those
     * listed after it.
     */
    fun buildPlaybackActions(): Player.Commands {
        val builder = Player.Commands.Builder()
        builder.addAllCommands()
        builder.add(Player.COMMAND_GET_TIMELINE)
        builder.add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
        builder.add(Player.COMMAND_SEEK_TO_PREVIOUS)
        builder.add(Player.COMMAND_SEEK_TO_NEXT)
        builder.add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
        builder.add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
        builder.add(Player.COMMAND_SEEK_BACK)
        builder.add(Player.COMMAND_SEEK_FORWARD)
        builder.add(Player.COMMAND_SET_REPEAT_MODE)
        builder.add(Player.COMMAND_SET_SHUFFLE_MODE)
        builder.add(Player.COMMAND_PLAY_PAUSE)
        builder.add(Player.COMMAND_GET_CURRENT_MEDIA_ITEM)
        builder.add(Player.COMMAND_CHANGE_MEDIA_ITEMS)
        builder.add(Player.COMMAND_SET_MEDIA_ITEM)
        return builder.build()
    }

    /**
     * itemType carries the enum name, e.g. "RESUME"; the download status key is added only for
     * downloaded titles, and the list-style hint is always added.
     */
    fun buildItemExtras(
        type: PrepareType,
        id: String,
        hasDownloaded: Boolean
    ): Bundle {
        val meta = Bundle()
        meta.putString("itemType", type.name)
        meta.putString("titleId", id)
        // The download status marks the item as downloaded; the browsable hint asks for a list.
        if (hasDownloaded) meta.putLong("android.media.extra.DOWNLOAD_STATUS", MediaConstants.EXTRAS_VALUE_STATUS_DOWNLOADED)
        meta.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM)

        return meta
    }

    fun buildBrowseHints(): MediaLibraryService.LibraryParams {
        val browseHints = Bundle()
        // The hints ask for a grid for both browsable and playable children.
        browseHints.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_GRID_ITEM)
        browseHints.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_GRID_ITEM)
        return MediaLibraryService.LibraryParams.Builder().setExtras(browseHints).build()
    }

    /**
     * description becomes the subtitle, while the title also fills the description field; the
     * request metadata carries the same extras and the art uri.
     */
    fun buildMediaItem(
        mediaId: String,
        title: String,
        description: String,
        artUri: Uri,
        metadata: Bundle
    ): MediaItem {
        val builder = MediaMetadata.Builder()
        builder.setTitle(title)
        builder.setSubtitle(description)
        builder.setDescription(title)
        builder.setExtras(metadata)
        builder.setIsBrowsable(false)
        builder.setIsPlayable(true)
        builder.setArtworkUri(artUri)
        builder.setMediaType(MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER)
        val itemMetadata = builder.build()
        val requestBuilder = MediaItem.RequestMetadata.Builder()
        requestBuilder.setExtras(metadata)
        requestBuilder.setMediaUri(artUri)
        val requestMetadata = requestBuilder.build()
        // The item's uri is the cover art: choosing it resolves it by media id (SessionCallback).
        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setUri(artUri)
            .setMediaMetadata(itemMetadata)
            .setRequestMetadata(requestMetadata)
            .build()
    }

    /**
     * An artist focus matches creators against EXTRA_MEDIA_ARTIST; an album focus matches titles
     * against EXTRA_MEDIA_ALBUM; otherwise titles are matched against the query. Matching is
     * case-insensitive substring, e.g. "sea" matches "The Sea Wolf". Any failure, such as an empty
     * cache or a null query, returns the matches found so far.
     */
    fun searchTitles(query: String?, extras: MediaLibraryService.LibraryParams?): ArrayList<TitleMetadata> {
        val output = ArrayList<TitleMetadata>()
        try {
            var searchQuery = query

            val mediaFocus = extras?.extras?.getString(MediaStore.EXTRA_MEDIA_FOCUS)

            if (TextUtils.equals(mediaFocus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE))
                searchQuery = extras?.extras?.getString(MediaStore.EXTRA_MEDIA_ARTIST)
            else if (TextUtils.equals(mediaFocus, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE))
                searchQuery = extras?.extras?.getString(MediaStore.EXTRA_MEDIA_ALBUM)

            val list = app.titleCache.value!!

            for (item in list) {
                if (TextUtils.equals(mediaFocus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)) {
                    val author = item.creator
                    if (author != null &&
                        author.lowercase(Locale.ROOT).contains(searchQuery!!.lowercase(Locale.ROOT))
                    )
                        output.add(item)
                    continue
                }
                val name = item.title
                if (name != null &&
                    name.lowercase(Locale.ROOT).contains(searchQuery!!.lowercase(Locale.ROOT))
                )
                    output.add(item)
            }
        } catch (ignored: Throwable) {
        }
        return output
    }

    /**
     * Blocks the calling thread for up to 2000 ms, so a main-thread caller would stall for that
     * long.
     */
    fun loadOpenBook(title: TitleMetadata) {
        try {
            val path = title.openbookUri
            if (path != null) {
                // An OpenBookLoader is made only when the title has an openbook uri; a title
                // without one keeps its current openbook.
                title.openbook = OpenBookLoader(null, path)
            }
        } catch (e: Throwable) {
            Logger.error(2032, e)
        }
        // wait up to two seconds for the book to load
        val deadline = System.currentTimeMillis() + 2000L
        while (true) {
            // Blocks the calling thread, polling every 20 ms, until the book's format is read or
            // 2 s pass; it returns either way, even when no book was created.
            if (title.openbook?.format != null || System.currentTimeMillis() >= deadline) return
            Thread.sleep(20L)
        }
    }

    /**
     * "Book/Part03.MP3" becomes "part03"; without "part" or ".mp3" the substring throws and the
     * whole lowercased path is returned; a null path gives "".
     */
    fun extractPartName(path: String?): String {
        val lower = try {
            path!!.lowercase(Locale.ROOT)
        } catch (e: Throwable) {
            return ""
        }
        return try {
            lower.substring(lower.indexOf("part"), lower.indexOf(".mp3"))
        } catch (e: Throwable) {
            lower
        }
    }

    /**
     * The future completes at once with no items, start index 0 and position 0, while the session
     * error is set later on the main thread.
     */
    fun onLoadFailed(
        result: SettableFuture<MediaSession.MediaItemsWithStartPosition>,
        error: String
    ) {
        try {
            Logger.log(0, null, error)
            // The browsers are shown the error; the next prepare clears it.
            Handler(Looper.getMainLooper()).post {
                session?.setPlaybackException(PlaybackException(error, null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
                pendingReset = true
            }
            result.set(MediaSession.MediaItemsWithStartPosition(emptyList(), 0, 0L))
        } catch (e: Throwable) {
            Logger.error(0, e)
        }
    }

    /**
     * Removing any milestone with the same identifier from both lists first means re-adding an
     * identifier replaces it and arms it again, even one already reached.
     */
    fun addMilestone(milestone: Milestone) {
        if (milestones == null) milestones = MilestoneTracker(audioPlayer)
        milestones?.let {
            val identifier = milestone.getIdentifier()
            it.upcoming.removeIf { item: Milestone ->
                item.getIdentifier().equals(identifier)
            }

            it.reached.removeIf { item: Milestone ->
                item.getIdentifier().equals(identifier)
            }

            it.upcoming.add(milestone)
            it.refresh()
        }
    }

    /**
     * Only acts when an upcoming milestone is named "sleep-timer": it removes it, refreshes the
     * tracker, then tells the page to clear both sleep keys by sending them as JSON null.
     */
    fun cancelSleepTimer() {
        milestones?.let {
            val sleepTimerId = "sleep-timer"
            val toDelete = it.upcoming.firstOrNull { item: Milestone ->
                item.getIdentifier() == sleepTimerId
            }
            if (toDelete != null) {
                milestones?.let { tracker ->
                    val sleepTimer = tracker.upcoming.firstOrNull { item: Milestone ->
                        item.getIdentifier() == sleepTimerId
                    }
                    if (sleepTimer != null) tracker.upcoming.remove(sleepTimer)
                    tracker.refresh()
                }
                // clear the sleep settings of the audio proxy
                try {
                    val payload = JSONObject()
                    payload.accumulate("name", "audioproxy:configure")
                    payload.accumulate("dest", "bifocal")
                    val none = JSONObject.NULL
                    payload.accumulate("sleepAtPosition", none)
                    payload.accumulate("sleepMilliseconds", none)
                    EventBus.getDefault().post(BifocalEvent(payload))
                } catch (e: Throwable) {
                    Logger.error(3006, e)
                }
            }
        }
    }
}
