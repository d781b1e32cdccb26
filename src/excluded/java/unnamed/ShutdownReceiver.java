/*
 * A broadcast receiver that, on any intent, holds ReceiverRegistry.LOCK while calling unregister
 * on every registry in REGISTRY. It then unregisters itself from the context given at
 * construction.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class ShutdownReceiver extends BroadcastReceiver {

    public final Context context;

    public static final AtomicReference pending =
            new AtomicReference<>();

    public ShutdownReceiver(Context context) {
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (ReceiverRegistry.LOCK) {
            Iterable<ReceiverRegistry> values =
                    (Iterable<ReceiverRegistry>) (MapWrapper) ReceiverRegistry.REGISTRY.values();

            Iterator<ReceiverRegistry> iterator = values.iterator();

            while (iterator.hasNext()) {
                ReceiverRegistry registry = iterator.next();

                registry.unregister();
            }
        }

        // Uses the stored context, not the one passed to onReceive, so this receiver must have
        // been registered with that context, or Android throws IllegalArgumentException.
        this.context.unregisterReceiver(this);
    }
}
