/*
 * Hands text from the shell to a web view on the main thread, either as a message for the page's
 * JavaScript or as a URL to load.
 */
package unnamed;

import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import org.json.JSONObject;

/**
 * Runs on the main thread. Kinds 1 (main web view) and 0 (bifocal web view) deliver a shell
 * message to the page by calling its shellToClientAsJSON(text) with the JSON text as a JS string
 * literal. Kind 2 loads a URL into the bifocal web view (after a good bifocal:view:open).
 */
public final class DispatchMessageRunnable implements Runnable {
    public final NautilusApp app;
    public final String text;
    public final int kind;

    public DispatchMessageRunnable(NautilusApp app, String text, int kind) {
        this.app = app;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // Kind 2 never evaluates JavaScript; a missing bifocal view or a null or empty URL
            // makes it a no-op.
            if (this.kind == 2) {
                if (this.app.blankWebView != null && this.text != null && !this.text.isEmpty()) {
                    this.app.blankWebView.loadUrl(this.text);
                }
                return;
            }
            WebView webView = this.kind == 1 ? this.app.mainWebView : this.app.blankWebView;
            if (webView != null) {
                // JSONObject.quote escapes quotes, backslashes and control characters, so the text
                // reaches the page as one string argument and never as code.
                webView.evaluateJavascript("shellToClientAsJSON(" + JSONObject.quote(this.text) + ")", null);
            }
        } catch (Throwable e) {
            // Any failure is only logged, so a bad message does not escape the runnable.
            Logger.error(7007, e);
        }
    }
}
