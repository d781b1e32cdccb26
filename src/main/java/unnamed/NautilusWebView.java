package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.ViewManager;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import java.util.Map;

/**
 * WebView with JavaScript, DOM storage, third-party cookies, a page bridge named BRIDGE and an
 * app-specific user agent suffix.
 */
public final class NautilusWebView extends WebView {

    public String userAgent = "";
    public final WebViewClientImpl client;

    public NautilusWebView(final NautilusApp app, final boolean bifocal) {
        // The context is wrapped with AppTheme so this view resolves resources against the app
        // theme.
        super(new ContextThemeWrapper(app, R.style.AppTheme));

        // --- basic config ---
        final WebChromeClientImpl chromeClient = new WebChromeClientImpl();

        // The client, user agent suffix and bridge use NautilusApp.instance, not the app argument.
        final NautilusApp instance = NautilusApp.instance;
        final WebViewClientImpl viewClient = new WebViewClientImpl();
        viewClient.activity = null;
        viewClient.app = instance;

        this.client = viewClient;
        this.client.bifocal = bifocal;

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(this, true);

        this.setWebViewClient(this.client);
        this.setWebChromeClient(chromeClient);

        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Fixed at 100%, so page text is not scaled by the zoom setting.
        settings.setTextZoom(100);

        // --- dark mode ---
        this.applyDarkMode();

        // --- user agent ---
        // The final value is the WebView default, a space, and then the app suffix. userAgent
        // keeps that combined string.
        this.userAgent = settings.getUserAgentString();

        final String finalUA = FormattingUtil.join(this.userAgent,
                " ",
                instance.getUserAgentSuffix());

        settings.setUserAgentString(finalUA);
        this.userAgent = finalUA;

        // --- renderer / misc ---
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.setWebViewRenderProcessClient(
                    new RenderProcessClientImpl());
        }

        // Contents debugging is always off.
        WebView.setWebContentsDebuggingEnabled(false);

        // Exposes platformBridge to page JavaScript as the global object BRIDGE.
        this.addJavascriptInterface(instance.platformBridge, "BRIDGE");

        // --- user agent logging for the main view ---
        // The user agent is logged at level 2 only for the main (client) view.
        if (!bifocal) {
            Logger.log(2, null, this.getSettings().getUserAgentString());
        }
    }

    /**
     * androidx.webkit is not available, so the framework WebSettings calls are used: force dark on
     * API 29-32 and algorithmic darkening from API 33. A failure is swallowed.
     */
    public final void applyDarkMode() {
        try {
            final Resources res = this.getResources();
            final Configuration config = res.getConfiguration();

            final int nightFlag =
                    config.uiMode & Configuration.UI_MODE_NIGHT_MASK;

            final boolean isDark =
                    nightFlag == Configuration.UI_MODE_NIGHT_YES;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                final WebSettings ws = this.getSettings();
                // Force dark off or on, chosen from the system night flag.
                int mode = WebSettings.FORCE_DARK_OFF;
                if (isDark) {
                    mode = WebSettings.FORCE_DARK_ON;
                }

                ws.setForceDark(mode);
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                final WebSettings ws = this.getSettings();
                // Algorithmic darkening follows the system night flag.
                ws.setAlgorithmicDarkeningAllowed(isDark);
            }

        } catch (final Throwable t) {
            // dark mode support is optional; failures are ignored
        }
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public final void detachFromParent() {
        try {
            final ViewParent parent = this.getParent();

            // Only a ViewManager parent can remove this view. The client's view and activity are
            // cleared only after removal succeeds.
            if (parent != null && parent instanceof ViewManager) {
                ((ViewManager) parent).removeView(this);
                this.client.view = null;
                this.client.activity = null;
            }
        } catch (final Throwable t) {
            // Failures are logged with code 7008 and not rethrown.
            Logger.logException(7008, t);
        }
    }

    @Override
    public final void loadUrl(String url, Map additionalHttpHeaders) {
        // Both loadUrl overloads clear the cache, including disk files, before every load.
        this.clearCache(true);
        try {
            // Only URLs starting with "http" update client.host, and that covers https too. Other
            // schemes keep the previous host. A null url's exception is swallowed here.
            if (url.startsWith("http")) {
                this.client.host = Uri.parse(url).getHost();
            }
        } catch (Throwable t) {
            // intentionally ignored
        }

        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public final void loadUrl(String url) {
        // Same steps as the two-argument overload: clear the cache, then record the host for
        // http(s) URLs.
        this.clearCache(true);
        try {
            if (url.startsWith("http")) {
                this.client.host = Uri.parse(url).getHost();
            }
        } catch (Throwable t) {
            // intentionally ignored
        }

        super.loadUrl(url);
    }
}
