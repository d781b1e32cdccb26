/*
 * Tracks one load cycle per web view. onPageStarted clears failed and shows the progress view, and
 * main-frame errors set failed and hand the URL to the app's recovery. onPageFinished hides the
 * view and resets the retry counter only for an http load that did not fail. Every request first
 * goes to the offline cache, and a null answer lets the web view fetch normally. app must be set
 * before any callback.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivavan.mobile.android.nautilus.NautilusApp;

/**
 * The web view client of both app web views: shows the progress bar (view) while a page loads,
 * serves requests from the offline store (httpCache), turns main-frame load failures into the
 * retry page (recoverWebViewFailure) and SSL errors into the SSL dialog.
 */
public final class WebViewClientImpl extends WebViewClient {
    public Activity activity;
    /** The progress bar of the fragment that shows this web view; null while headless. */
    public View view;
    public NautilusApp app;
    /** True for the bifocal web view, false for the main (client) one. */
    public boolean bifocal;
    /** Host of the last http(s) URL loaded through NautilusWebView.loadUrl. */
    public String host;
    /** Set by a main-frame error of the current load, so its end does not count as a success. */
    private boolean failed;

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Reset for each load, so an earlier page's failure does not block this load from counting
        // as a success.
        this.failed = false;
        if (this.view != null) this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (this.view != null) this.view.setVisibility(View.GONE);
        // A page that loads from the network ends the retries of an earlier failure.
        if (!this.failed && url != null && url.startsWith("http")) this.app.retryCount = 0;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        try {
            // A throwable from the cache is logged, and the request falls through to the normal
            // fetch.
            WebResourceResponse response = this.app.httpCache.interceptRequest(request.getUrl().toString());
            if (response != null) return response;
        } catch (Throwable e) {
            Logger.error(4015, e);
        }
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images or scripts are ignored; only the page itself
        // triggers recovery.
        if (!request.isForMainFrame()) return;
        // Network-level errors carry status 0, which sets them apart from HTTP failures, whose
        // real status code is passed in onReceivedHttpError.
        LoadError loadError = new LoadError(0, String.valueOf(error.getDescription()), null);
        loadError.exception = "WebViewClient error " + error.getErrorCode();
        this.recover(webView, request.getUrl(), loadError);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
        if (!request.isForMainFrame()) return;
        // Any error status on the main frame, such as 404 or 500, leads to the retry page.
        LoadError loadError = new LoadError(response.getStatusCode(), response.getReasonPhrase(), null);
        this.recover(webView, request.getUrl(), loadError);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // The dialog needs an activity; a headless view cannot ask, so the load is cancelled.
        if (this.activity == null) {
            handler.cancel();
            return;
        }
        this.app.showSslErrorDialog(this.activity, webView, handler, error);
    }

    /** Shows the retry page for the failed URL; the domain is its scheme and host. */
    private void recover(WebView webView, Uri url, LoadError loadError) {
        this.failed = true;
        String linkUrl = url.toString();
        String domain = url.getScheme() + "://" + url.getHost();
        this.app.recoverWebViewFailure(linkUrl, webView, loadError, domain);
    }
}
