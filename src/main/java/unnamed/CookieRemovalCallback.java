/*
 * Receives the Boolean result of a cookie removal and only writes it to the log, so nothing else
 * depends on the result.
 */
package unnamed;

import android.webkit.ValueCallback;

/**
 * Result of removing the session cookies at start: the outcome is only logged.
 */
public final class CookieRemovalCallback implements ValueCallback<Boolean> {
    @Override
    public void onReceiveValue(Boolean removed) {
        Logger.log(0, null, "session cookies removed: " + removed);
    }
}
