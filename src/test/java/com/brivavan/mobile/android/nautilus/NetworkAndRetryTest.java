/*
 * Drives NautilusApp as the system and the WebView would: default-network changes, a power-save
 * broadcast, a font-scale settings change, and main-frame HTTP errors. The app is started through
 * ShellPageShadow.startApp, and the test reads back what each page was sent through
 * ShellPageShadow.messages and last. network() changes the shadow ConnectivityManager, calls every
 * registered callback and then idles the main looper. failLoad feeds a 503 to the main WebView's
 * client. tearDown unregisters the app from EventBus.
 */
package com.brivavan.mobile.android.nautilus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.brivavan.mobile.android.sora.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.ShellPageShadow;

/** NautilusApp's network state and the retry page of a failing load, fed as the system and the WebView would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellPageShadow.class)
public class NetworkAndRetryTest {
    private NautilusApp app;

    @Before
    public void setUp() throws Exception {
        app = ShellPageShadow.startApp();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(app);
    }

    /** Switches the default network as the system does and tells the registered callbacks. */
    private void network(boolean on) {
        ConnectivityManager cm = app.connectivityManager;
        // The current network is taken before the change, so that onLost in the offline case is
        // passed the network that went away.
        Network network = cm.getActiveNetwork();
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Read again after setting the new info, so the capabilities and the onAvailable calls
            // refer to the new network.
            network = cm.getActiveNetwork();
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Wi-Fi transport with the INTERNET capability is what makes the later "connection"
            // value the Wi-Fi string.
            shadowOf(cm).setNetworkCapabilities(network, caps);
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // Calls every registered callback directly, as the system would.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (on) callback.onAvailable(network); else callback.onLost(network);
        }
        // The callbacks may post work to the main thread; idling runs it before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkInfoGoesToTheClientOnChangeOnly() throws Exception {
        // The first call brings the network up; after clearing, an identical second call must send
        // no network:info, which shows that messages go out only on a change.
        network(true);
        ShellPageShadow.clear();
        network(true);
        assertTrue(ShellPageShadow.messages(app.mainWebView, "network:info").isEmpty());

        // lastRunAt is zeroed so that the checks below can see whether the task runner ran: not on
        // going offline, but on coming back.
        app.taskRunner.lastRunAt = 0;
        network(false);
        assertEquals(0, app.taskRunner.lastRunAt);
        network(true);
        List<JSONObject> infos = ShellPageShadow.messages(app.mainWebView, "network:info");
        // Exactly two messages: the offline one with reachable false and no connection key, then
        // the online one with reachable true and the Wi-Fi connection name.
        assertEquals(2, infos.size());
        assertFalse(infos.get(0).getBoolean("reachable"));
        assertFalse(infos.get(0).has("connection"));
        assertTrue(infos.get(1).getBoolean("reachable"));
        assertEquals(app.getString(R.string.connection_type_wifi), infos.get(1).getString("connection"));
        assertTrue(app.taskRunner.lastRunAt > 0);
    }

    @Test
    public void powerSaveAndSettingsChangesResendThePlatformTraits() throws Exception {
        // One power-save broadcast sends platform:traits once to each of mainWebView and
        // blankWebView. The font-scale change through the settings observer then gives the main
        // page a second one.
        app.sendBroadcast(new Intent("android.os.action.POWER_SAVE_MODE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShellPageShadow.messages(app.mainWebView, "platform:traits").size());
        assertEquals(1, ShellPageShadow.messages(app.blankWebView, "platform:traits").size());
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.FONT_SCALE), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShellPageShadow.messages(app.mainWebView, "platform:traits").size());
    }

    private void failLoad(String url) {
        // A minimal main-frame GET with no redirect, gesture or headers; only the URL varies.
        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // The 503 response has no body stream; the client only needs the status.
        app.mainWebView.client.onReceivedHttpError(app.mainWebView, request,
                new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", Map.of(), null));
    }

    @Test
    public void aFailingLoadShowsTheRetryPageRetriesLaterEachTimeThenReports() throws Exception {
        String url = app.getString(R.string.root_url);
        // The page arrives through loadData as Base64 and is decoded with flags 0
        // (Base64.DEFAULT). Its text names 3 attempts, so this test expects maxRetries to be 3.
        for (int retry = 0; retry < app.maxRetries; retry++) {
            failLoad(url);
            String page = new String(Base64.decode(shadowOf(app.mainWebView).getLastLoadData().data, 0));
            assertTrue(page.contains("Attempt " + retry + " of 3"));
            // The retry waits 500 ms for each retry already made.
            if (retry > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500L * retry - 1));
            assertEquals(retry, app.retryCount);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(retry + 1, app.retryCount);
            assertEquals(url, shadowOf(app.mainWebView).getLastLoadedUrl());
        }
        // One failure beyond maxRetries stops the retrying. 1500 ms covers the longest 3 × 500 ms
        // wait, and settle lets the report reach the page. client:view:failure then carries status
        // 503 and the URL, and retryCount is back to 0.
        failLoad(url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ShellPageShadow.settle();
        JSONObject error = ShellPageShadow.last(app.mainWebView, "client:view:failure").getJSONObject("error");
        assertEquals(503, error.getInt("httpStatusCode"));
        assertEquals(url, error.getString("url"));
        assertEquals(0, app.retryCount);
    }
}
