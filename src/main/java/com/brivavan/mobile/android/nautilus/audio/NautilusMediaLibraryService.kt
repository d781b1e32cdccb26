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

import unnamed.AudioProxyEvent
import unnamed.BifocalEvent
import unnamed.Logger
import unnamed.MediaItemType
import unnamed.MediaSourceFactory
import unnamed.MilestoneTracker
import unnamed.NautilusPlayer
import unnamed.NotificationHelper
import unnamed.OpenBook
import unnamed.PlaybackAnalyticsListener
import unnamed.PlayerListener
import unnamed.PlayerState
import unnamed.PossessionPosition
import unnamed.PossessionRecord
import unnamed.ServiceBinder
import unnamed.SessionCallback
import unnamed.TocEntry
import unnamed.a80
import unnamed.ah0
import unnamed.bd1
import unnamed.dd1
import unnamed.ed1
import unnamed.et
import unnamed.f
import unnamed.fd
import unnamed.fd1
import unnamed.g31
import unnamed.g82
import unnamed.gc1
import unnamed.il
import unnamed.im1
import unnamed.j02
import unnamed.jb
import unnamed.jm1
import unnamed.k91
import unnamed.ke1
import unnamed.o30
import unnamed.ps1
import unnamed.qc1
import unnamed.rd1
import unnamed.re2
import unnamed.s9
import unnamed.sc1
import unnamed.se1
import unnamed.sf0
import unnamed.tc1
import unnamed.td1
import unnamed.tl1
import unnamed.tx2
import unnamed.uc1
import unnamed.ud1
import unnamed.vc1
import unnamed.vh0
import unnamed.wc1
import unnamed.x62
import unnamed.xc1
import unnamed.yb
import unnamed.yc
import unnamed.yc1
import unnamed.ye0
import unnamed.z30

class NautilusMediaLibraryService : fd1() {
    lateinit var audioPlayer: NautilusPlayer
    var session: ed1? = null
    var notificationHelper: NotificationHelper? = null
    lateinit var app: NautilusApp
    var milestones: MilestoneTracker? = null
    var retryCount = 0
    var ignoreDownloadState = false
    var pendingReset = false
    val customActions = ArrayList<Any>()
    val executor = Executors.newFixedThreadPool(1)
    val scope = CoroutineScope(Dispatchers.IO)
    val handler = Handler(Looper.getMainLooper())
    val timeoutMillis = 15 * 1000

    val rootId = "ROOT"
    val shelfId = "SHELF"
    val resumeId = "RESUME"

    val isPlaying: Boolean get() = audioPlayer.b.J()

    companion object {
        const val NONE = 0

        @JvmStatic
        fun sendAudioProxyMessage(name: String) {
            try {
                // Errors are logged and never thrown to the caller.
                if (sf0.b().c(BifocalEvent::class.java)) {
                    val o = JSONObject()
                    o.accumulate("dest", "bifocal")
                    o.accumulate("name", "audioproxy:$name")
                    sf0.b()
                        .g(BifocalEvent(o))
                }
            } catch (e: Throwable) {
                Logger.error(9011, e)
            }
        }
    }

    val listener = fd(29, this)

    val playerListener = PlayerListener(this)

    val sessionCallback = SessionCallback(this)

    val binder = ServiceBinder(this)

    override fun onBind(intent: Intent?): IBinder? {
        val action = intent?.action
        // Media browser clients get the library binder from the superclass; every other bind gets
        // the local ServiceBinder.
        return if ("android.media.browse.MediaBrowserService" == action) {
            Logger.log(0, null, "MediaService onBind")
            super.onBind(intent)
        } else binder
    }

    override fun onCreate() {
        Logger.log(0, null, "MediaService onCreate")
        super.onCreate()
        initSession()
        sf0.b().k(this)
    }

    override fun onDestroy() {
        Logger.log(0, null, "MediaService onDestroy")
        sf0.b().m(this)
        app.titleCache.j(listener)

        session?.let { s: ed1 ->
            s.a().a()
            // drop the session from the shared registry, then release it
            try {
                synchronized(ed1.b) {
                    ed1.c.remove(s.a.i)
                }
                s.a.E()
            } catch (e: Exception) {
                // failures while releasing are ignored
            }
            session = null
        }

        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = audioPlayer
        // The service stops itself when the task is removed only if b.z() is false; handleResume
        // logs that value as playWhenReady.
        if (!player.b.z()) stopSelf()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger.log(0, null, "MediaService onUnbind")
        return super.onUnbind(intent)
    }

    override fun startForegroundService(service: Intent?): ComponentName? {
        val info = (service?.action) ?: "null"
        Logger.log(0, null, "MediaService startForeground $info")
        return super.startForegroundService(service)
    }


    @re2
    fun onEvent(event: AudioProxyEvent?) {
        val message = event ?: return
        val jsonEvent = message.payload as JSONObject?
        Logger.log(0, null, "MediaService audioproxy: received message: ${jsonEvent?.optString("name") ?: ""}")
        // The event is handed to the task runner, so it is processed off the posting thread.
        app.taskRunner.post(gc1(18, message, this))
    }

    fun handlePause() {
        try {
            // Nothing happens when not playing, so milestones are paused only alongside a real
            // pause.
            if (!audioPlayer.b.J()) return
            Logger.log(0, null, "handlePause")
            audioPlayer.h0()
            milestones?.pause()
        } catch (e: Throwable) {
            Logger.error(9009, e)
        }
    }

    fun handleResume() {
        Logger.log(
            0, null,
            "MediaService handleResume playWhenReady: ${audioPlayer.b.z()} " +
                    "isPlaying: ${audioPlayer.b.J()}"
        )
        if (audioPlayer.b.J()) return
        if (audioPlayer.isBookLoaded()) {
            val openBook = app.currentOpenbook
            // A loaded player with no open book, or a closed one, is stopped rather than resumed.
            if (openBook == null || openBook.isClosed()) {
                handleStop()
                return
            }
            // check for change in position
            val position = audioPlayer.savedPosition()
            if (position != audioPlayer.b.J0()) {
                app.initialized = true
                audioPlayer.x0(position)
                audioPlayer.l(true)
                return
            }
            audioPlayer.startPlayback()
        } else audioPlayer.reload()
    }

    fun handleSeek(mediaId: String, offset: Long, state: MediaItemType) {
        val app1 = NautilusApp.instance
        Logger.log(
            0, null,
            "MediaService " +
                    "handleSeek connected controllers:  ${session!!.a.g().i}"
        )
        // session must already be set; a null session throws here.
        app1.taskRunner.post(jm1(mediaId, app1, this, offset, state))
    }

    fun handleStop() {
        Logger.log(0, null, "handleStop")
        try {
            // Stopping is posted to the main thread rather than run on the caller's.
            handler.post(im1(this, 1))
        } catch (e: Throwable) {
            Logger.error(9010, e)
        }
    }

    fun handleMediaKey(event: KeyEvent?) {
        try {
            if (event != null) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val keyCode = event.keyCode
                    Logger.log(0, null, "keycode $keyCode")
                    // Play/pause and the headset hook toggle: pause if playing, resume if a book
                    // is loaded, otherwise ask the audio proxy executor to load one.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                        if (audioPlayer.b.J()) {
                            handlePause()
                        } else if (audioPlayer.isBookLoaded()) {
                            handleResume()
                        } else {
                            app.initialized = true
                            app.audioProxy.executor.execute(tl1(app, 1))
                        }
                        return
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        // Next and previous act only while playing; otherwise the key is consumed
                        // with no effect.
                        if (audioPlayer.b.J()) {
                            audioPlayer.C0()
                        }
                        return
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                        if (audioPlayer.b.J()) {
                            audioPlayer.D0()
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
                        if (audioPlayer.isBookLoaded()) {
                            handleResume()
                        } else {
                            app.initialized = true
                            app.audioProxy.executor.execute(tl1(app, 1))
                        }
                        return
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(9013, e)
        }
    }

    fun initSession() {
        val app1 = NautilusApp.instance
        // Until NautilusApp.instance exists, setup is retried every 100 ms on the main looper with
        // no upper limit; retryCount only feeds the log line.
        if (app1 == null) {
            retryCount += 1
            Handler(Looper.getMainLooper()).postDelayed(im1(this, 0), 100)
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

        // The open book is restored when it is missing or not playable, before the player and
        // session are built.
        if (app.currentOpenbook == null || app.currentOpenbook?.isPlayable() != true) {
            app.restoreOpenbook()
        }

        app.titleCache.f(listener)

        notificationHelper = NotificationHelper(this)
        buildCustomActions()
        configurePlayer(true)
        // These standard session extras keep the previous and next slots reserved, so custom
        // actions do not move into them.
        val sessionExtras = Bundle().apply {
            putBoolean(
                "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS",
                true
            )
            putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true)
        }
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code; the
        // intent is flagged as coming from the notification.
        val sessionActivity = PendingIntent.getActivity(
            app,
            5645640,
            Intent(app, Activity_Main::class.java).also {
                it.action = Intent.ACTION_VIEW
                it.putExtra("notification", true)
            },
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val forwardingPlayer = audioPlayer
        yb.g(forwardingPlayer.b.R0())
        val sessionExtrasInit = Bundle()
        val emptyButtons = j02.j
        val title = app.getString(R.string.app_name)
        // PendingIntent.isActivity exists only on API 31 and up, hence the version guard around
        // this check.
        val protectExisting = Build.VERSION.SDK_INT >= 31
        if (protectExisting) {
            yb.g(sessionActivity.isActivity)
        }
        val sessionExtrasForNotification = Bundle(sessionExtras)
        val artworkSizeAuto = rd1.J.get()
        // Below API 27 the artwork size is raised to at least 320 dp in pixels; at density 2.0
        // that is 640 px.
        val artworkSizeAutoClamp = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            max(
                artworkSizeAuto,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    320.0f, resources.displayMetrics
                ).toInt()
            )
        } else artworkSizeAuto

        val notificationProvider = f(this)
        notificationProvider.a = artworkSizeAutoClamp
        notificationProvider.b = true
        val notificationProviderConfigured = z30(notificationProvider)

        val notificationHeart = se1(
            14,
            notificationProviderConfigured
        )

        session = ed1(
            this,
            title,
            forwardingPlayer,
            sessionActivity,
            emptyButtons,
            emptyButtons,
            emptyButtons,
            sessionCallback,
            sessionExtrasForNotification,
            sessionExtrasInit,
            notificationHeart
        )

        a(session!!)
    }

    fun configurePlayer(refresh: Boolean) {
        val tag = if (refresh) 2 else 1
        val exoAttributes = jb(1, 0, 1, tag, 0, false, true)
        val configurator = ah0(app)
        val mediaSourceFactory = MediaSourceFactory()
        // Each setter is preceded by a check that A is still false; A is set last, so the
        // configurator is used for exactly one build and any later setter call trips the check.
        yb.q(!configurator.A)
        configurator.d = a80(1, mediaSourceFactory)
        yb.q(!configurator.A)
        configurator.i = exoAttributes
        configurator.j = true
        // 15 * 1000 = 15000 ms goes into both p and q; both must be positive.
        val increment = timeoutMillis.toLong()
        yb.g(increment > 0L)
        yb.q(!configurator.A)
        configurator.p = increment
        yb.g(increment > 0L)
        yb.q(!configurator.A)
        configurator.q = increment
        yb.q(!configurator.A)
        configurator.k = true
        yb.q(!configurator.A)
        configurator.A = true

        val exoBuilt = vh0(configurator)

        exoBuilt.t.f.a(PlaybackAnalyticsListener(this))

        audioPlayer = NautilusPlayer(exoBuilt, this)
        audioPlayer.a0(0)
        audioPlayer.H(playerListener)
    }

    suspend fun awaitTitles(timeout: Long): g31<*> {
        val deadline = System.currentTimeMillis() + timeout
        // Polls every 100 ms until the title cache is filled or the deadline passes; a timeout of
        // 15000 ms allows about 150 polls. If the cache is still null, an empty list is returned.
        while (app.titleCache.d() == null && System.currentTimeMillis() < deadline) {
            delay(100)
        }
        return processPlayableTitles(app.titleCache.d())
    }

    fun processPlayableTitles(list: List<TitleMetadata>?): g31<*> {
        val items = ArrayList<bd1>()
        try {
            Logger.log(0, null, "MediaService processPlayableTitles: " + (list?.size ?: 0))
            if (list != null) {
                for (title in list.sortedWith(tx2(5))) {
                    items.add(toMediaItem(title))
                }
            }
        } catch (e: Throwable) {
            Logger.error(7007, e)
        }
        return g31.c(items, buildBrowseHints())
    }

    fun toMediaItem(title: TitleMetadata): bd1 {
        val titleId = title.titleId
        val openBook = title.openBook
        // An open book that reports downloaded wins; otherwise the title's own flag is used.
        val shouldDownload = if (openBook != null && openBook.isDownloaded) true else title.downloaded
        val id = title.title
        // Media ids are the resume prefix and the title id joined by "|", e.g. "RESUME|42".
        val mediaId = "$resumeId|$titleId"
        val extras = buildItemExtras(MediaItemType.RESUME, titleId, shouldDownload)
        var subtitle = title.author
        val targetDateTime = title.dueDate

        if (targetDateTime != null) {
            // This is a count of days (86,400,000 ms each), rounded: a due time 10.4 days away
            // gives 10. Above 6 the "in days" string is used; otherwise a relative span at minute
            // resolution.
            val weeksDue = Math.round((targetDateTime.time - System.currentTimeMillis()) / 86400000.0f)
            val due = if (weeksDue > 6) {
                String.format(
                    NautilusApp.instance.getString(R.string.auto_in_days),
                    weeksDue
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

        // Requires a non-null author unless a due date replaced the subtitle; otherwise this
        // throws.
        val description = subtitle!!

        val artUri = o30.m(title.coverUrl)!!

        return buildMediaItem(mediaId, id, description, artUri, extras)
    }

    fun updateMediaMetadata(isSpeed: Boolean) {
        val openBook = app.currentOpenbook
        if (openBook != null && openBook.isAudiobook()) {
            val currentItem = audioPlayer.b.L0() ?: return
            val currentTitle = app.currentTitle
            val title = currentTitle!!.title
            val artistAuthor = currentTitle.author
            var chapter = ""

            if (isSpeed) {
                // Adding 0.005 before truncating to hundredths rounds the speed to two decimals:
                // 1.247 becomes 1.252, then 125, then "1.25x".
                chapter = app.getString(R.string.auto_audio_speed) + " " +
                        (((audioPlayer.speed + .005f) * 100f).toInt()) / 100f + "x"
            } else runCatching {
                // the author stands in when no chapter is found
                chapter = artistAuthor!!
                val book = app.currentOpenbook
                if (book != null && book.isAudiobook()) {
                    val spineIndex = book.spineIndex
                    val index = book.chapterIndexAt(spineIndex, audioPlayer.b.J0())
                    // A negative index means no chapter was found, so the author is kept.
                    val tocEntry = if (index < 0) null else (book.chapters[index] as TocEntry)
                    Logger.log(0, null, "MediaService getChapter spineIndex:${app.currentOpenbook!!.spineIndex} position: ${audioPlayer.J0()} chapter: ${tocEntry?.title}")
                    if (tocEntry != null) chapter = tocEntry.title!!
                }
            }.onFailure {
                Logger.error(9017, it)
            }

            val metadataBuilder = currentItem.d.a()
            metadataBuilder.e = title
            metadataBuilder.a = title
            metadataBuilder.f = chapter
            // In speed mode the speed text replaces the author in b.
            metadataBuilder.b = if (!isSpeed) artistAuthor else chapter
            metadataBuilder.c = title
            metadataBuilder.d = artistAuthor
            val itemBuilder = currentItem.a()
            itemBuilder.k = ud1(metadataBuilder)
            val metadata = itemBuilder.a()
            audioPlayer.q0(0, metadata)
        }
    }

    fun reportPlaybackState() {
        // nothing is reported in these player states
        when (audioPlayer.state.ordinal) {
            0, 1, 2, 4, 8 -> return
        }

        var posi = audioPlayer.b.J0()

        if (!ignoreDownloadState) {
            // Unless ignoreDownloadState is set, nothing is reported while paused once titles are
            // loaded.
            if (app.titlesLoaded && !isPlaying) return
        }

        val preparingStates = listOf(PlayerState.STATE_PREPARING, PlayerState.STATE_PREPARED)
        // Preparing or prepared counts as playing only after app.initialized is set.
        val stat = audioPlayer.b.J() ||
                (preparingStates.contains(audioPlayer.state) && app.initialized)
        // STATE_PREPARING is reported as seeking, so the seek target is sent rather than the
        // current position.
        val isSeek = audioPlayer.isSeeking || audioPlayer.state == PlayerState.STATE_PREPARING

        // while seeking, report the seek target
        if (isSeek) posi = audioPlayer.seekPosition

        val book = audioPlayer.currentPath ?: ""

        sendPositionEvent(stat, isSeek, posi, book)
    }

    fun sendPositionEvent(stat: Boolean, isSeek: Boolean, posi: Long, book: String) {
        try {
            // For http paths only the last segment is sent: a path ending in "/b/part1.mp3" is
            // sent as "part1.mp3".
            val bookName = if (book.startsWith("http")) book.substring(book.lastIndexOf("/") + 1) else book
            // The position event is sent only once titles are loaded or when not playing; the open
            // book is still updated below.
            if (app.titlesLoaded || !stat) {
                if (sf0.b().c(BifocalEvent::class.java)) {
                    val payload = JSONObject()
                    payload.accumulate("dest", "bifocal")
                    payload.accumulate("name", "audioproxy:position")
                    payload.accumulate("playing", stat)
                    payload.accumulate("seeking", isSeek)
                    payload.accumulate("ms", posi)
                    payload.accumulate("path", bookName)
                    sf0.b().g(BifocalEvent(payload))
                }
            }

            val openBook = app.currentOpenbook
            if (openBook == null || !openBook.isAudiobook()) return
            if (audioPlayer.isBookLoaded()) {
                app.currentOpenbook!!.updatePosition(posi, stat, isSeek)
            }
        } catch (e: Throwable) {
            Logger.error(9019, e)
        }
    }

    fun reportPrestopPosition() {
        val spineIndex = app.currentOpenbook?.spineIndex
        val position = audioPlayer.b.J0()
        Logger.log(
            0, null,
            "notify prestop position; spineIndex $spineIndex, position $position"
        )
        val position0 = audioPlayer.b.J0()
        // A zero position is not reported; a nonzero one is sent as not playing and not seeking.
        if (position0 > 0L) {
            val path = audioPlayer.currentPath ?: ""
            sendPositionEvent(false, false, position0, path)
        }
    }

    fun prepareBook(book: OpenBook?, exec: MediaItemType) {
        // A pending reset is applied once, before the next prepare.
        if (pendingReset) {
            session?.a?.I(null)
            pendingReset = false
        }

        Logger.log(
            0, null,
            "prepare: openbook is null: ${book == null}, isPlayable: ${book != null && book.isPlayable()}"
        )

        // Null or unplayable books are ignored. The executor has one thread, so prepares run one
        // at a time in order.
        if (book != null && book.isPlayable()) {
            executor.execute(
                yc(
                    exec,
                    this,
                    book,
                    16
                )
            )
        }
    }

    fun reportPossessionPosition(tx: PossessionPosition) {
        try {
            val innerBuilder = HashMap<String, Any>()
            // The position is stored as a JSON string under a single key of the record.
            innerBuilder["possession:position"] = tx.toJson(true).toString()
            val possessionRecord = PossessionRecord()
            possessionRecord.id = tx.id
            possessionRecord.properties = innerBuilder
            app.database.save(possessionRecord)
        } catch (e: Throwable) {
            Logger.error(2016, e)
        }
    }

    fun buildCustomActions() {
        // Cleared first so repeated calls do not duplicate actions; all four are enabled only for
        // an audiobook.
        customActions.clear()
        val openBook = app.currentOpenbook
        val enable = openBook != null && openBook.isAudiobook()
        val back = et(0)
        back.f = NautilusApp.instance.getString(R.string.audio_player_skip_back)
        back.h = enable
        back.d(x62("nautilus.skip.back", Bundle.EMPTY))
        back.d = R.drawable.ic_auto_skip_back
        back.f(2)
        customActions.add(back.a())
        val forward = et(0)
        forward.f = NautilusApp.instance.getString(R.string.audio_player_skip_forward)
        forward.h = enable
        forward.d(x62("nautilus.skip.fwd", Bundle.EMPTY))
        forward.d = R.drawable.ic_auto_skip_forward
        forward.f(3)
        customActions.add(forward.a())
        val speedDn = et(0)
        speedDn.h = enable
        speedDn.f = NautilusApp.instance.getString(R.string.audio_player_speed_down)
        speedDn.d(x62("nautilus.speed.down", Bundle.EMPTY))
        speedDn.d = R.drawable.ic_auto_speed_decrease
        speedDn.f(6)
        customActions.add(speedDn.a())
        val speedUp = et(0)
        speedUp.h = enable
        speedUp.f = NautilusApp.instance.getString(R.string.audio_player_speed_up)
        speedUp.d(x62("nautilus.speed.up", Bundle.EMPTY))
        speedUp.d = R.drawable.ic_auto_speed_increase
        speedUp.f(6)
        customActions.add(speedUp.a())
    }

    fun buildPlaybackActions(): ps1 {
        val builder = k91(1)
        val flags = builder.g as il
        flags.d(k91.h)
        builder.t(17)
        builder.t(5)
        builder.t(7)
        builder.t(9)
        builder.t(6)
        builder.t(8)
        builder.t(11)
        builder.t(12)
        builder.t(15)
        builder.t(14)
        flags.b(1)
        flags.b(16)
        flags.b(20)
        (builder.g as il).b(31)
        return builder.i()
    }

    fun buildItemExtras(
        type: MediaItemType,
        id: String,
        hasDownloaded: Boolean
    ): Bundle {
        val meta = Bundle()
        meta.putString("itemType", type.name)
        meta.putString("titleId", id)
        // Download status 2 marks the item as downloaded; the browsable hint 1 asks for a list.
        if (hasDownloaded) meta.putLong("android.media.extra.DOWNLOAD_STATUS", 2L)
        meta.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1)

        return meta
    }

    fun buildBrowseHints(): dd1 {
        val browseHints = Bundle()
        // Hint value 2 asks for a grid for both browsable and playable children.
        browseHints.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
        browseHints.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2)
        return dd1(browseHints, false, false, false)
    }

    fun buildMediaItem(
        mediaId: String,
        title: String,
        description: String,
        artUri: Uri,
        metadata: Bundle
    ): bd1 {
        val builder = td1()
        builder.a = title
        builder.f = description
        builder.g = title
        builder.H = metadata
        builder.q = false
        builder.r = true
        builder.m = artUri
        builder.G = 2
        val cachedSearch = ud1(builder)
        val requestBuilder = s9(27, false)
        requestBuilder.i = metadata
        requestBuilder.g = artUri
        val trackUri = yc1(requestBuilder)
        val qc = qc1()
        val tc = tc1()
        val streamKeys = Collections.EMPTY_LIST
        val subtitleConfigurations = j02.j
        val vc = vc1()
        yb.q(
            tc.e == null || tc.d != null
        )
        val xc = xc1(
            artUri, null, if (tc.d != null) uc1(tc) else null, null, streamKeys,
            null, subtitleConfigurations, -9223372036854775807L,
        )
        return bd1(mediaId, sc1(qc), xc, wc1(vc), cachedSearch, trackUri)
    }

    fun searchTitles(query: String?, extras: dd1?): ArrayList<TitleMetadata> {
        val output = ArrayList<TitleMetadata>()
        try {
            var searchQuery = query

            // An artist focus searches authors with the artist extra; an album focus searches
            // titles with the album extra; otherwise titles are matched against the query.
            val mediaFocus = extras?.a?.getString(MediaStore.EXTRA_MEDIA_FOCUS)

            if (TextUtils.equals(mediaFocus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE))
                searchQuery = extras?.a?.getString(MediaStore.EXTRA_MEDIA_ARTIST)
            else if (TextUtils.equals(mediaFocus, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE))
                searchQuery = extras?.a?.getString(MediaStore.EXTRA_MEDIA_ALBUM)

            // Matching is case-insensitive under Locale.ROOT. A null cache or null query throws
            // and is swallowed, returning the matches collected so far, possibly none.
            val list = app.titleCache.d()!!

            for (item in list) {
                if (TextUtils.equals(mediaFocus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)) {
                    val author = item.author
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

    fun loadOpenBook(title: TitleMetadata) {
        try {
            val path = title.openbookPath
            if (path != null) {
                title.openBook = OpenBook(null, path)
            }
        } catch (e: Throwable) {
            Logger.error(2032, e)
        }
        // wait up to two seconds for the book to load
        val deadline = System.currentTimeMillis() + 2000L
        while (true) {
            // Blocks the calling thread, polling every 20 ms, until a manifest appears or 2 s
            // pass; it returns either way, even when no book was created.
            if (title.openBook?.manifest != null || System.currentTimeMillis() >= deadline) return
            Thread.sleep(20L)
        }
    }

    /**
     * A null path gives "". "Book-Part02.mp3" gives "part02"; if "part" or ".mp3" is missing, or
     * ".mp3" comes first, the whole lowercased path is returned.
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

    fun onLoadFailed(
        result: g82<ke1>,
        error: String
    ) {
        try {
            Logger.log(0, null, error)
            Handler(Looper.getMainLooper()).post(im1(this, 2))
            // The result is completed even on failure, after the main-thread post.
            result.k(ke1(ye0.f, 0, 0L))
        } catch (e: Throwable) {
            Logger.error(0, e)
        }
    }

    /**
     * The tracker is created on first use. A milestone with the same identifier is removed from
     * both lists, so the new one can be reached again.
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

    fun cancelSleepTimer() {
        milestones?.let {
            val sleepTimerId = "sleep-timer"
            val toDelete = it.upcoming.firstOrNull { item: Milestone ->
                item.getIdentifier() == sleepTimerId
            }
            // Removal and the proxy reset happen only while a sleep timer is still upcoming; one
            // already reached leaves everything unchanged.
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
                    sf0.b().g(BifocalEvent(payload))
                } catch (e: Throwable) {
                    Logger.error(3006, e)
                }
            }
        }
    }
}
