/*
 * Runs one of three NautilusApp jobs, chosen by mode. Mode 0 reopens the book whose URL was saved
 * under "bookUrl". Mode 1 restores the current title and schedules a refresh when the open book is
 * missing or not ready. For an audiobook with a running media service, it then prepares playback
 * or sends an "error" message. Any other mode sends an eject media key when the player is ready.
 */
package unnamed;

import android.view.KeyEvent;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

import kotlin.jvm.internal.Intrinsics;

public final class AppStartupTask implements Runnable {
    public final int mode;
    public final NautilusApp app;

    public AppStartupTask(NautilusApp app, int mode) {
        super();
        this.mode = mode;
        this.app = app;
    }

    @Override
    public final void run() {
        NautilusApp app = this.app;
        switch (this.mode) {
            case 0: {
                // Preferences must be initialized before prefs is read.
                AppPreferences.init(NautilusApp.instance);
                String bookUrl = AppPreferences.prefs.getString("bookUrl", null);
                if (bookUrl != null) {
                    app.setCurrentOpenbook(new OpenBookLoader(null, bookUrl));
                }
                break;
            }
            case 1: {
                NautilusApp current;
                boolean ready;
                try {
                    current = NautilusApp.instance;
                    if (app.currentTitle == null) {
                        current.currentTitle = AppPreferences.loadCurrentTitle(current);
                    }
                    if (current.currentTitle != null) {
                        OpenBookLoader loaded = app.currentOpenbook;
                        // A missing or not-yet-ready book triggers a refresh.
                        if (loaded == null || !loaded.isReady()) {
                            app.scheduleRefresh();
                        }
                    }
                    OpenBookLoader openbook = current.currentOpenbook;
                    // Stops unless an audiobook is open and the media service is running.
                    if (openbook == null || !openbook.isAudiobook() || current.mediaService == null) {
                        return;
                    }
                    // Readiness is captured inside the first try, so any failure up to this point
                    // is logged as 7013 and ends the task.
                    ready = current.currentOpenbook.isReady();
                }
                catch (Throwable e) {
                    Logger.error(7013, e);
                    return;
                }
                NautilusMediaLibraryService service = app.mediaService;
                try {
                    // A ready book is prepared with PrepareType.SHELL; otherwise the audio proxy
                    // is sent "error".
                    if (ready) {
                        service.prepareBook(current.currentOpenbook, PrepareType.SHELL);
                        return;
                    }

                    NautilusMediaLibraryService.sendAudioProxyMessage("error");
                }
                catch (Throwable e) {
                    Logger.error(7013, e);
                }
                break;
            }
            default: {
                NautilusMediaLibraryService service = app.mediaService;
                if (service != null) {
                    NautilusPlayer player = service.audioPlayer;
                    if (player == null) {
                        // Kotlin's uninitialized lateinit check throws here, so throw null is
                        // never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("audioPlayer");
                        throw null;
                    }
                    if (player.isReadyState()) {
                        // Only a key-down eject event is sent, and only while the player reports
                        // ready.
                        app.mediaService.handleMediaKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_EJECT));
                    }
                }

                break;
            }
        }
    }
}
