/*
 * Unlike a real WebView, which runs the script in the page, this only prints it and hands it to
 * Robolectric's shadow.
 */
package com.brivavan.mobile.android.nautilus.stubs;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the remote web pages' side of the bridge: Robolectric has no web engine, so each script the shell
 * evaluates in a page (the messages it delivers to the client or the bifocal page) is printed.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        String name = NautilusApp.instance != null && page == NautilusApp.instance.mainWebView ? "client" : "bifocal";
        System.out.println("to " + name + ": " + script);
        super.evaluateJavascript(script, callback);
    }
}
