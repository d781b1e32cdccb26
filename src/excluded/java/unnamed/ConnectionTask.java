/*
 * Abstract base holding a request id, an extras bundle and a client. client and clientCopy point
 * to the same object, isFirstCall starts true and finished starts false, and subclasses supply
 * isReady and onConnectionFailed.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class ConnectionTask {
    public Boolean isFirstCall;
    public boolean finished;
    public final int requestId;
    public final Bundle extras;
    public final com.google.android.gms.common.internal.a client;
    public final com.google.android.gms.common.internal.a clientCopy;

    public ConnectionTask(com.google.android.gms.common.internal.a client, int requestId, Bundle extras) {
        this.client = client;
        this.isFirstCall = true;
        this.clientCopy = client;
        this.finished = false;
        this.requestId = requestId;
        this.extras = extras;
    }

    public abstract void onConnectionFailed(ConnectionResult connectionResult);

    public abstract boolean isReady();
}
