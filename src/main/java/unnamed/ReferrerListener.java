/*
 * Handles the install-referrer connection callback for one platform:referrer request. When setup
 * succeeds it reads the referrer and then always sends an answer together with the session
 * referrer. It then ends the connection, so each client serves a single request.
 */
package unnamed;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

/**
 * platform:referrer with "install": reads the Play install referrer once the connection is set up
 * and answers with it and the session referrer (null when either is not known), then ends the
 * connection.
 */
public final class ReferrerListener implements InstallReferrerStateListener {
    public final Activity_Main activity;
    public final InstallReferrerClient client;
    public final String sessionReferrer;

    public ReferrerListener(Activity_Main activity, InstallReferrerClient client, String sessionReferrer) {
        this.activity = activity;
        this.client = client;
        this.sessionReferrer = sessionReferrer;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Stays null when the response code is not OK or reading the referrer throws.
        String installReferrer = null;
        try {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                installReferrer = this.client.getInstallReferrer().getInstallReferrer();
            }
        } catch (Throwable e) {
            Logger.error(5016, e);
        }
        // Sent outside the try so a failed read still answers the request, with null as the
        // install referrer.
        Activity_Main.sendReferrer(installReferrer, this.sessionReferrer);
        try {
            // Errors from ending the connection are ignored; the answer has already gone out.
            this.client.endConnection();
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // The service only disconnects after setup has finished, and the answer has been sent
        // then, so there is nothing left to do.
    }
}
