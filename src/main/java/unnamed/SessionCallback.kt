/*
 * Answers media controllers for the library service. It filters connections, exposes the custom
 * skip and speed commands, serves the browse and search lists, and turns a chosen item into a
 * prepared book. Lookups wait for the title list through awaitTitles inside service.scope and
 * return Guava futures. A playback request returns a SettableFuture, which the service gets as
 * pendingResult and which is completed later by preparation or by onLoadFailed. Changes of the
 * current title run on app.taskRunner.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionError
import androidx.media3.session.SessionResult

import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService
import com.brivavan.mobile.android.nautilus.data.TitleMetadata

import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture

import kotlinx.coroutines.guava.future
import kotlinx.coroutines.launch

/**
 * The media library session's callback: who may connect, the browse tree (ROOT, SHELF and RESUME
 * all list the playable titles), search, the custom commands and the choice of an item to play.
 */
class SessionCallback(val service: NautilusMediaLibraryService) : MediaLibrarySession.Callback {

    /** Allowed browsers from R.xml.allowed_media_browser_callers, read once on first connect. */
    val allowedCallers: CompatWrapper by lazy { CompatWrapper(service) }

    override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
        // A rejected caller gets no session at all; its package name is logged.
        if (!allowedCallers.isKnownCaller(service, controller.packageName, controller.uid)) {
            Logger.log(0, null, "MediaService connection refused: ${controller.packageName}")
            return MediaSession.ConnectionResult.reject()
        }
        // Starts from Media3's default session and library commands and adds each custom button's
        // command, so controllers may send the actions that onCustomCommand handles.
        val sessionCommands = MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon()
        for (button in service.customActions) {
            button.sessionCommand?.let { sessionCommands.add(it) }
        }
        return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
            .setAvailableSessionCommands(sessionCommands.build())
            .setAvailablePlayerCommands(service.buildPlaybackActions())
            .build()
    }

    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle
    ): ListenableFuture<SessionResult> {
        val player = service.audioPlayer
        when (customCommand.customAction) {
            "nautilus.skip.back" -> player.seekBack()
            "nautilus.skip.fwd" -> player.seekForward()
            "nautilus.speed.down", "nautilus.speed.up" -> {
                // Up adds 0.1 and down subtracts it. From 1.0, up gives round(11.0) / 10 = 1.1.
                // From 0.5, down gives 0.4, which coerceIn lifts back to 0.5.
                val step = if (customCommand.customAction == "nautilus.speed.up") SPEED_STEP else -SPEED_STEP
                // rounded to tenths, kept within the speeds offered
                val speed = (Math.round((player.speed + step) * 10f) / 10f).coerceIn(MIN_SPEED, MAX_SPEED)
                player.speed = speed
                // The rate is saved as a preference before being applied to the player.
                AppPreferences.saveRate(service.app, speed)
                player.applySpeed(false)
                // the page shows the new rate too
                service.app.platformBridge.sendAudioConfig()
            }
            else -> return Futures.immediateFuture(SessionResult(SessionError.ERROR_NOT_SUPPORTED))
        }
        return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
    }

    /** Media buttons get the app's own handling (next and previous skip 15 s while playing). */
    override fun onMediaButtonEvent(session: MediaSession, controllerInfo: MediaSession.ControllerInfo, intent: Intent): Boolean {
        // An intent without a key event returns false, leaving the event to Media3's default
        // handling.
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return false
        service.handleMediaKey(event)
        return true
    }

    override fun onGetLibraryRoot(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<MediaItem>> {
        // The root is browsable but not playable. Its id is service.rootId, one of the three
        // parents that onGetChildren accepts.
        val root = MediaItem.Builder()
            .setMediaId(service.rootId)
            .setMediaMetadata(MediaMetadata.Builder().setIsBrowsable(true).setIsPlayable(false).build())
            .build()
        return Futures.immediateFuture(LibraryResult.ofItem(root, service.buildBrowseHints()))
    }

    override fun onGetChildren(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        // Any other parent, including a title id, is answered with ERROR_BAD_VALUE.
        if (parentId != service.rootId && parentId != service.shelfId && parentId != service.resumeId) {
            return Futures.immediateFuture(LibraryResult.ofError(SessionError.ERROR_BAD_VALUE))
        }
        // Waits up to timeoutMillis for the titles, then pages the .value of the result, so the
        // root, shelf and resume parents all get the same list.
        return service.scope.future { page(service.awaitTitles(service.timeoutMillis.toLong()).value, page, pageSize) }
    }

    override fun onSearch(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        query: String,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<Void>> {
        return service.scope.future {
            // Awaited only so that searchTitles sees loaded titles. The match count is reported
            // through notifySearchResultChanged before the future completes.
            service.awaitTitles(service.timeoutMillis.toLong())
            session.notifySearchResultChanged(browser, query, service.searchTitles(query, params).size, params)
            LibraryResult.ofVoid()
        }
    }

    override fun onGetSearchResult(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        query: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        return service.scope.future {
            service.awaitTitles(service.timeoutMillis.toLong())
            // Runs the search again for each page request, converting the matches with toMediaItem
            // before paging.
            page(service.searchTitles(query, params).map { service.toMediaItem(it) }, page, pageSize)
        }
    }

    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<MutableList<MediaItem>> {
        // Reuses onSetMediaItems with start index 0 and no start position, then keeps only the
        // resolved items and drops the position.
        return Futures.transform(
            onSetMediaItems(mediaSession, controller, mediaItems, 0, C.TIME_UNSET),
            { result -> result.mediaItems.toMutableList() },
            MoreExecutors.directExecutor()
        )
    }

    /**
     * The chosen item (RESUME|titleId, or a search query) names a title: its open book is loaded,
     * made current and prepared; the result is the part to play from the saved position. The
     * browse item's uri is its cover, so it is never played itself.
     */
    override fun onSetMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val result = SettableFuture.create<MediaSession.MediaItemsWithStartPosition>()
        // An unset index means the first item, and an index out of range also falls back to the
        // first. An empty list yields null.
        val item = mediaItems.getOrNull(if (startIndex == C.INDEX_UNSET) 0 else startIndex) ?: mediaItems.firstOrNull()
        if (item == null) {
            service.onLoadFailed(result, "MediaService no item to play")
            return result
        }
        // The lookup and book loading run in service.scope, off the calling thread. The future is
        // returned at once and completed later.
        service.scope.launch {
            try {
                val title = findTitle(item)
                if (title == null) {
                    service.onLoadFailed(result, "MediaService no title for ${item.mediaId}")
                    return@launch
                }
                service.loadOpenBook(title)
                val book = title.openbook
                // A missing book, a fetch error or a book that is not ready each end the request
                // through onLoadFailed.
                if (book == null || book.fetchError != null || !book.isReady()) {
                    service.onLoadFailed(result, "MediaService openbook not ready for ${title.id}")
                    return@launch
                }
                playTitle(title, result)
            } catch (e: Throwable) {
                // An exception from loading completes the future with a failure instead of leaving
                // it pending.
                Logger.error(7008, e)
                service.onLoadFailed(result, "MediaService load failed: $e")
            }
        }
        return result
    }

    /** Resumes the current book where it was left. */
    override fun onPlaybackResumption(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val result = SettableFuture.create<MediaSession.MediaItemsWithStartPosition>()
        val title = service.app.currentTitle
        val book = service.app.currentOpenbook
        if (title == null || book == null || !book.isReady()) {
            service.onLoadFailed(result, "MediaService nothing to resume")
            return result
        }
        // The open book is attached to the title, so playTitle prepares the same book that was
        // current.
        title.openbook = book
        playTitle(title, result)
        return result
    }

    /** Makes the title current, then prepares its book; PrepareCallback completes result. */
    fun playTitle(title: TitleMetadata, result: SettableFuture<MediaSession.MediaItemsWithStartPosition>) {
        // Runs on the task runner, so the title switch and the preparation happen in order with
        // other player work.
        service.app.taskRunner.post {
            try {
                service.app.setCurrentTitle(title)
                // Stored before prepareBook, so the preparation finds the future it must complete.
                service.pendingResult = result
                service.prepareBook(title.openbook, PrepareType.RESUME)
            } catch (e: Throwable) {
                Logger.error(7009, e)
                service.onLoadFailed(result, "MediaService prepare failed: $e")
            }
        }
    }

    /** RESUME|titleId names the title; an item with a search query plays the first match. */
    suspend fun findTitle(item: MediaItem): TitleMetadata? {
        // A search query takes precedence over the media id.
        val query = item.requestMetadata.searchQuery
        if (query != null) {
            service.awaitTitles(service.timeoutMillis.toLong())
            val extras = item.requestMetadata.extras
            // Request extras are wrapped in LibraryParams, so the search filters the same way as
            // onSearch.
            val params = if (extras == null) null else MediaLibraryService.LibraryParams.Builder().setExtras(extras).build()
            return service.searchTitles(query, params).firstOrNull()
        }
        val mediaId = item.mediaId
        // With resumeId R, the id "R|42" gives title id "42"; the substring starts after the first
        // bar.
        if (!mediaId.startsWith(service.resumeId + "|")) return null
        val titleId = mediaId.substring(mediaId.indexOf('|') + 1)
        // Only the cached titles are searched; an empty or unset cache gives null.
        return service.app.titleCache.value?.firstOrNull { it.id == titleId }
    }

    /** The page of a list; a page past the end is empty. */
    fun page(items: List<MediaItem>?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        val all = items ?: emptyList()
        // A page size of 0 or less, or Int.MAX_VALUE, means the whole list. Otherwise the long
        // products keep page * pageSize from overflowing. For 25 items with size 10, page 2 covers
        // 20 to 25, and page 3 covers 25 to 25, which is empty.
        val from = if (pageSize <= 0 || pageSize == Int.MAX_VALUE) 0 else minOf(all.size.toLong(), page.toLong() * pageSize).toInt()
        val to = if (pageSize <= 0 || pageSize == Int.MAX_VALUE) all.size else minOf(all.size.toLong(), from.toLong() + pageSize).toInt()
        return LibraryResult.ofItemList(all.subList(from, to), service.buildBrowseHints())
    }

    companion object {
        /**
         * The step and the bounds used by the speed commands; the result is rounded to tenths.
         */
        const val SPEED_STEP = 0.1f
        const val MIN_SPEED = 0.5f
        const val MAX_SPEED = 3.0f
    }
}
