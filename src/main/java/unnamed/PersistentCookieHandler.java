/*
 * Bridges java.net's cookie handling onto the WebView's cookie manager once manager is set. put
 * copies every Set-Cookie value into it, and get reads back the cookie string for the URL. Until
 * then both calls fall through to the in-memory store given to the constructor.
 */
package unnamed;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JVM-wide cookie handler: java.net connections read and write the WebView's cookie jar
 * (manager), so the app's own requests and the pages share one session. Without a manager it
 * behaves as a plain in-memory CookieManager.
 */
public final class PersistentCookieHandler extends java.net.CookieManager {
    /**
     * Assigned after construction; while it is null, put and get use the superclass store.
     */
    public android.webkit.CookieManager manager;

    public PersistentCookieHandler(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (this.manager == null) {
            super.put(uri, responseHeaders);
            return;
        }
        // Null arguments are ignored here rather than passed to the WebView manager.
        if (uri == null || responseHeaders == null) return;
        String url = uri.toString();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String key = header.getKey();
            // HttpURLConnection's header map holds the status line under a null key, so keys and
            // values are null-checked before use.
            if (key == null || header.getValue() == null) continue;
            // Header names are compared without case, so "set-cookie" and "Set-Cookie" both count.
            if (key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2")) {
                for (String cookie : header.getValue()) {
                    // Each header value is handed over whole; the WebView manager parses its
                    // attributes such as path and expiry.
                    this.manager.setCookie(url, cookie);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        if (this.manager == null) {
            return super.get(uri, requestHeaders);
        }
        // A fresh map each call; leaving it empty means the connection sends no Cookie header.
        Map<String, List<String>> cookies = new HashMap<>();
        // getCookie yields all cookies for the URL as one "a=1; b=2" string, or null when there
        // are none.
        String cookie = uri != null ? this.manager.getCookie(uri.toString()) : null;
        if (cookie != null && !cookie.isEmpty()) {
            cookies.put("Cookie", Collections.singletonList(cookie));
        }
        return cookies;
    }
}
