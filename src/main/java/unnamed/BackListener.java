/*
 * Click listener for the SSL error dialog's back button: it cancels the pending load through the
 * SslErrorHandler, then moves the web view one step back in its history.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * "Back" of the SSL error dialog: the load is cancelled and the view goes back when it can.
 */
public final class BackListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;
    public final WebView view;

    public BackListener(SslErrorHandler handler, WebView view) {
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.handler.cancel();
        // A null view or an empty history leaves the view on the page whose load was cancelled.
        if (this.view != null && this.view.canGoBack()) {
            this.view.goBack();
        }
    }
}
