/*
 * Checks the dialog shown for an SSL error in the client web view. showError feeds an
 * expired-certificate error straight to the main web view's client and idles the looper, so the
 * dialog is up. Each test then answers or cancels the dialog and reads the Robolectric
 * SslErrorHandler shadow to see whether the load went on or was cancelled. Each handler is a new
 * shadow instance, so its proceed and cancel flags start false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSslErrorHandler;

/** An SSL error of the client's load, fed to WebViewClientImpl as the WebView would: the dialog and its three outcomes. */
@RunWith(RobolectricTestRunner.class)
public class SslErrorTest {
    private ActivityController<Activity_Main> controller;
    private NautilusApp app;

    @Before
    public void setUp() throws Exception {
        // Clears subscribers left on the bus by earlier tests before the activity registers its
        // own.
        ShellPageShadow.resetBus();
        controller = Robolectric.buildActivity(Activity_Main.class).setup();
        app = NautilusApp.instance;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // resetBus keeps the app instance, so it is unregistered here.
        EventBus.getDefault().unregister(app);
    }

    /** Feeds an expired-certificate error for the handler and returns the dialog it shows. */
    private AlertDialog showError(SslErrorHandler handler) {
        // Valid from the epoch until one second after it, so the certificate is long expired. It
        // is issued to CN client.example.org, which the issuedto field must end with.
        SslCertificate cert = new SslCertificate("CN=client.example.org", "O=Example CA, CN=Example Root",
                new Date(0), new Date(1000));
        app.mainWebView.client.onReceivedSslError(app.mainWebView, handler,
                new SslError(SslError.SSL_EXPIRED, cert, "https://client.example.org/"));
        // The dialog is shown from a main-looper post, so the looper must run before it can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ShadowSslErrorHandler shadow(SslErrorHandler handler) {
        return Shadow.extract(handler);
    }

    @Test
    public void continueProceedsAfterTheDialogShowsTheCertificate() {
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        AlertDialog dialog = showError(handler);
        assertTrue(dialog.isShowing());
        // SSL_EXPIRED must select the dialog_ssl_error_expired text.
        assertEquals(app.getString(R.string.dialog_ssl_error_expired),
                ((TextView) dialog.findViewById(R.id.errortype)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.issuedto)).getText().toString().endsWith("client.example.org"));
        // The positive button must call proceed and nothing else; the idle runs whatever the click
        // posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow(handler).wasProceedCalled());
        assertFalse(shadow(handler).wasCancelCalled());
    }

    @Test
    public void backAndCancellingTheDialogCancelTheLoad() {
        SslErrorHandler back = Shadow.newInstanceOf(SslErrorHandler.class);
        // The negative button must cancel the load without proceeding.
        showError(back).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow(back).wasCancelCalled());
        assertFalse(shadow(back).wasProceedCalled());

        SslErrorHandler cancelled = Shadow.newInstanceOf(SslErrorHandler.class);
        // Cancelling the dialog itself, as the back key does, must also cancel the load rather
        // than leave the handler unanswered.
        showError(cancelled).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow(cancelled).wasCancelCalled());
        assertFalse(shadow(cancelled).wasProceedCalled());
    }
}
