/*
 * Runs on the app's main handler and acts only for kind 0, pointing the main web view back at the
 * root_url string resource; any other kind, or a null web view, makes run do nothing.
 */
package unnamed;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

/**
 * Posted on the app's main handler. Kind 0 (after the diagnostics screen wiped the client
 * rosters): loads the web client again from its root URL, now from the network.
 */
public final class AppRunnable implements Runnable {
    public final NautilusApp app;
    public final int kind;

    public AppRunnable(NautilusApp app, int kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0 && app.mainWebView != null) {
            app.mainWebView.loadUrl(app.getString(R.string.root_url));
        }
    }
}
