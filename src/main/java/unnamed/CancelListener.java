/*
 * Cancel listener for the SSL error dialog: when the dialog is dismissed without a button, it
 * cancels the pending load through the held SslErrorHandler, as the back button does but without
 * going back.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * A cancelled SSL error dialog (back key, touch outside) cancels the load.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final SslErrorHandler handler;

    public CancelListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.handler.cancel();
    }
}
