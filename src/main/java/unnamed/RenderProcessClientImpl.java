/*
 * Logs each change in a web view renderer's responsiveness, with the view's current URL, under the
 * same code.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

/**
 * Logs when a web view's renderer stops and starts responding (API 29+).
 */
public final class RenderProcessClientImpl extends WebViewRenderProcessClient {
    @Override
    public void onRenderProcessUnresponsive(WebView view, WebViewRenderProcess renderer) {
        // A null URL is printed as "null" by the string concatenation.
        Logger.warn(7011, null, "renderer unresponsive: " + view.getUrl());
    }

    @Override
    public void onRenderProcessResponsive(WebView view, WebViewRenderProcess renderer) {
        Logger.log(7011, null, "renderer responsive: " + view.getUrl());
    }
}
