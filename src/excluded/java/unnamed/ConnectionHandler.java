/*
 * Relays connection outcomes for a ConnectionTask to client2.n.a. isReady sends ConnectionResult.j
 * there and always returns true, while onConnectionFailed forwards the given failure result
 * unchanged.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionHandler extends ConnectionTask {
    public final com.google.android.gms.common.internal.a client2;

    public ConnectionHandler(com.google.android.gms.common.internal.a client, int id, Bundle extras) {
        super(client, id, extras);
        this.client2 = client;
    }

    @Override
    public final boolean isReady() {
        this.client2.n.a(ConnectionResult.j);
        return true;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        this.client2.n.a(result);
        System.currentTimeMillis();
    }
}
