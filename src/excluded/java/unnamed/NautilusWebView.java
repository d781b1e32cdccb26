/*
 * Applies up to three dark-rendering settings to this view's WebSettings, each behind its own
 * feature flag and a check that the WebView supports it. All three steps share one try block, so a
 * step that throws skips every step after it.
 */
package unnamed;

import android.webkit.WebSettings;

// The androidx.webkit (compat) steps of NautilusWebView.applyDarkMode: androidx.webkit is not
// available to the build, so only the framework WebSettings calls stay in (out of the build).
public final class NautilusWebView extends WebView {
    public final void applyDarkMode() {
        // Any Throwable from the steps below, including the UnsupportedOperationException thrown
        // here, is caught and dropped, so this method never throws to its caller.
        try {
            if (FeatureFlags.isEnabled("FORCE_DARK")) {
                final WebSettings ws = this.getSettings();
                // The framework API is tried first, then the WebView APK through the compat
                // wrapper.
                if (WebViewFeatures.FORCE_DARK.isSupportedByFramework()) {
                    ws.setForceDark(mode);
                } else if (WebViewFeatures.FORCE_DARK.isSupportedByWebView()) {
                    ft2.a(ws).setForceDark(mode);
                } else {
                    // Neither the framework nor the WebView APK has force dark, so this throw
                    // skips the strategy and darkening steps as well.
                    throw new UnsupportedOperationException(
                            "This method is not supported by the current version of the framework and the current WebView APK");
                }
            }

            if (FeatureFlags.isEnabled("FORCE_DARK_STRATEGY")) {
                final WebSettings ws = this.getSettings();

                // The strategy step has no framework branch; only the WebView APK is checked.
                if (WebViewFeatures.FORCE_DARK_STRATEGY.isSupportedByWebView()) {
                    ft2.a(ws).setDefaultForceDarkStrategy();
                } else {
                    throw new UnsupportedOperationException(
                            "This method is not supported by the current version of the framework and the current WebView APK");
                }
            }

            if (FeatureFlags.isEnabled("ALGORITHMIC_DARKENING")) {
                final WebSettings ws = this.getSettings();

                if (WebViewFeatures.ALGORITHMIC_DARKENING.isSupportedByWebView()) {
                    // Algorithmic darkening follows the system night flag.
                    ft2.a(ws).setAlgorithmicDarkening(isDark);
                } else {
                    throw new UnsupportedOperationException(
                            "This method is not supported by the current version of the framework and the current WebView APK");
                }
            }
        } catch (final Throwable t) {
        }
    }
}
