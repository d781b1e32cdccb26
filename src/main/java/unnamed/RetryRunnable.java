/*
 * Retries a failed web view load, counting attempts on the app. While retries remain it increments
 * the app's shared retryCount and loads the URL again. Once they run out it resets the count and
 * reports the failure with a prefix chosen by which view failed.
 */
package unnamed;

import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;

/**
 * A retry after a failed load (posted by recoverWebViewFailure after 500 ms x retryCount): the
 * failed URL is loaded again until maxRetries retries are used up; then the failure is reported
 * as "<client|bifocal>:view:failure" and the count starts over.
 */
public final class RetryRunnable implements Runnable {
    public final NautilusApp app;
    public final String linkUrl;
    public final String domain;
    public final WebView webView;
    public final LoadError error;

    public RetryRunnable(NautilusApp app, String linkUrl, String domain, WebView webView, LoadError error) {
        this.app = app;
        this.linkUrl = linkUrl;
        this.domain = domain;
        this.webView = webView;
        this.error = error;
    }

    @Override
    public void run() {
        // The count lives on the app, so all retries share it; with maxRetries 3, runs one to
        // three reload and the fourth reports.
        if (this.app.retryCount < this.app.maxRetries) {
            this.app.retryCount++;
            Logger.log(4016, null, "Retry " + this.app.retryCount + " of " + this.app.maxRetries + ": " + this.linkUrl);
            this.webView.loadUrl(this.linkUrl);
        } else {
            // The count is reset before reporting, so a later failure starts again from zero.
            this.app.retryCount = 0;
            // Identity comparison: only the app's blankWebView reports as "bifocal"; every other
            // view reports as "client".
            String prefix = this.webView == this.app.blankWebView ? "bifocal" : "client";
            NautilusApp.reportViewFailure(prefix, this.error, this.linkUrl);
        }
    }
}
