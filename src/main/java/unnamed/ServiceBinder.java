/*
 * Holds a reference to the media service, so a caller in the same process that receives this
 * binder can reach the service directly.
 */
package unnamed;

import android.os.Binder;

import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

/** The local binder of the media service: the app's own bind gets the service object through it. */
public final class ServiceBinder extends Binder {
    public final NautilusMediaLibraryService service;

    public ServiceBinder(NautilusMediaLibraryService service) {
        this.service = service;
    }
}
