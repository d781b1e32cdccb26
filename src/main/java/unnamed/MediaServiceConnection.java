/*
 * Keeps app state in step with the service binding. A connect publishes the service on the app,
 * forwards any waiting media key and schedules startup work. A disconnect clears the service
 * reference, so callers see the service as unbound until the next connect.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.KeyEvent;

import com.brivavan.mobile.android.nautilus.NautilusApp;

/**
 * The app's binding to NautilusMediaLibraryService: on connect it sets app.mediaService, replays a
 * media key that arrived while unbound (lastKeyEvent) and prepares the current audiobook
 * (AppStartupTask mode 1); on disconnect it clears the reference.
 */
public final class MediaServiceConnection implements ServiceConnection {
    public final int kind;
    public final NautilusApp app;

    public MediaServiceConnection(int kind, NautilusApp app) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Only the service's own binder carries it (a null binder means the service refused).
        if (!(binder instanceof ServiceBinder)) return;
        try {
            this.app.mediaService = ((ServiceBinder) binder).service;
            Logger.log(0, null, "MediaService connected");
            // The key is cleared before it is handled, so it is replayed only once, even if
            // handleMediaKey throws.
            KeyEvent pending = this.app.lastKeyEvent;
            if (pending != null) {
                this.app.lastKeyEvent = null;
                this.app.mediaService.handleMediaKey(pending);
            }
            // Mode 1 startup is queued on the bridge's message executor rather than run inside
            // this binding callback.
            this.app.platformBridge.messageExecutor.execute(new AppStartupTask(this.app, 1));
        } catch (Throwable e) {
            Logger.error(7013, e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.log(0, null, "MediaService disconnected");
        // Only the reference is cleared; nothing is unbound here, so a later onServiceConnected
        // sets the reference again.
        this.app.mediaService = null;
    }
}
