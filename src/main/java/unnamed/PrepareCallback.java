/*
 * Takes the loader's answer and chooses between two paths. If a media browser is waiting on the
 * service's pendingResult future, the chosen part completes that future. Otherwise the part is set
 * directly on the player. Both paths run on the task runner, and the future is always cleared
 * before use so it completes at most once.
 */
package unnamed;

import androidx.media3.session.MediaSession;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Collections;

/**
 * Receives the outcome of preparing a book (MessageTask kind 13). The chosen part goes to the
 * browser that asked for it (the service's pendingResult), or else straight onto the player on
 * the task runner.
 */
public final class PrepareCallback {
    public final NautilusMediaLibraryService service;
    public final OpenBookLoader book;
    public final PrepareType type;

    public PrepareCallback(NautilusMediaLibraryService service, OpenBookLoader book, PrepareType type) {
        this.service = service;
        this.book = book;
        this.type = type;
    }

    /** Part index of the book's spine, and the position inside that part in milliseconds. */
    public final void onPrepared(int index, long position) {
        Logger.log(0, null, "MediaService prepared " + type.name() + ": part " + index + " at " + position);
        // Reading the field into a local and clearing it first means a later callback finds null
        // and takes the direct path.
        SettableFuture<MediaSession.MediaItemsWithStartPosition> result = service.pendingResult;
        if (result != null) {
            service.pendingResult = null;
            NautilusApp.instance.taskRunner.post(() -> {
                // The spine index is updated on the task runner, in the same step that builds the
                // item from it.
                book.currentSpineIndex = index;
                // One item at index 0, starting at position inside that part; for example, part 3
                // at 42000 gives a one-item list starting at 42000 ms.
                result.set(new MediaSession.MediaItemsWithStartPosition(Collections.singletonList(service.buildPartItem(book, index, type)), 0, position));
            });
            return;
        }
        NautilusApp.instance.taskRunner.post(() -> service.setPart(book, index, position, type));
    }

    /**
     * On failure a waiting browser gets the error through onLoadFailed; otherwise the error is
     * logged and the page is sent "error".
     */
    public final void onFailed(String error) {
        SettableFuture<MediaSession.MediaItemsWithStartPosition> result = service.pendingResult;
        if (result != null) {
            service.pendingResult = null;
            service.onLoadFailed(result, error);
            return;
        }
        Logger.log(0, null, "MediaService prepare failed: " + error);
        NautilusMediaLibraryService.sendAudioProxyMessage("error");
    }
}
