/*
 * Click listener for the SSL error dialog's continue button: any click lets the held
 * SslErrorHandler go on with the load that raised the error.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * "Continue" of the SSL error dialog (kind 4): the load proceeds despite the error.
 */
public final class ButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SslErrorHandler handler;

    public ButtonListener(int kind, SslErrorHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.handler.proceed();
    }
}
