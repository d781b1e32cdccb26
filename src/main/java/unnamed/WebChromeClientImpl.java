/*
 * Forwards only error-level page console messages, with source and line, to the log.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the app web views: page console errors go to the diagnostics log.
 */
public final class WebChromeClientImpl extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Logger.log(7010, null, "console: " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
        }
        // Returning the default result leaves the message to the platform's own console handling.
        return super.onConsoleMessage(message);
    }
}
