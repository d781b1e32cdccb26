/*
 * Forwards every default-network event (available, lost or capabilities changed) to the app's
 * network-state report with the same false argument, so all three take one path.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.brivavan.mobile.android.nautilus.NautilusApp;

/**
 * Default-network callback (API 28+): every change of the default network is reported through
 * NautilusApp.reportNetworkState, which sends network:info only when the state differs.
 */
public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    public final int kind;
    public final NautilusApp app;

    public NetworkCallbackImpl(int kind, NautilusApp app) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public void onAvailable(Network network) {
        this.app.reportNetworkState(false);
    }

    @Override
    public void onLost(Network network) {
        this.app.reportNetworkState(false);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        this.app.reportNetworkState(false);
    }
}
