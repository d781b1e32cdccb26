/*
 * Checks how the bridge routes messages from the page, using ShellPageShadow to start the app,
 * send JSON as the page would and read what each web view received. Messages go by dest: client
 * goes to the main web view and bifocal to the blank one. An unknown destination or a name without
 * a colon is dropped without a log line. A shell name with no handler is logged, and unparseable
 * JSON is reported while the bridge stays not ready.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ShellPageShadow.messages;
import static unnamed.ShellPageShadow.send;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bridge's routing of the page's messages (PlatformBridge.clientToShellAsJSON, dispatchMessage, MessageTask). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellPageShadow.class)
public class BridgeRoutingTest {
    private NautilusApp app;

    @Before
    public void setUp() throws Exception {
        app = ShellPageShadow.startApp();
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide, so the app is unregistered to keep it from
        // receiving a later test's events.
        EventBus.getDefault().unregister(app);
    }

    @Test
    public void pagesReachTheBridgeAndEachOther() throws Exception {
        // Both web views expose the same bridge object under the name BRIDGE.
        assertSame(app.platformBridge, shadowOf(app.mainWebView).getJavascriptInterface("BRIDGE"));
        assertSame(app.platformBridge, shadowOf(app.blankWebView).getJavascriptInterface("BRIDGE"));
        JSONObject caps = new JSONObject(app.platformBridge.capabilities());
        assertEquals(4, caps.getJSONArray("diagnostics:platform-settings").length());
        assertTrue(caps.has("ui:passkey"));
        assertEquals(app.getString(R.string.environment), app.platformBridge.environment());

        send("{'dest':'client','name':'test:to-client','n':1}");
        send("{'dest':'bifocal','name':'test:to-bifocal','n':2}");
        assertEquals(1, messages(app.mainWebView, "test:to-client").get(0).getInt("n"));
        assertEquals(2, messages(app.blankWebView, "test:to-bifocal").get(0).getInt("n"));
        // A client message reaches only the main web view, not the blank one as well.
        assertTrue(messages(app.blankWebView, "test:to-client").isEmpty());
    }

    @Test
    public void unknownDestAndNamesWithoutColonAreDroppedAndBadJsonIsReported() throws Exception {
        String before = Logger.contents();
        send("{'dest':'elsewhere','name':'test:nowhere'}");
        send("{'dest':'shell','name':'nocolon'}");
        assertTrue(messages(app.mainWebView, null).isEmpty());
        assertTrue(messages(app.blankWebView, null).isEmpty());
        // The log is unchanged, so the dropped messages leave no trace in it.
        assertEquals(before, Logger.contents());

        send("{'dest':'shell','name':'unknown:thing'}");
        assertTrue(Logger.contents().endsWith("No handler for shell message unknown:thing"));

        send("{not json");
        assertTrue(Logger.contents().contains("[report] {not json"));
        // Bad JSON does not mark the bridge as ready.
        assertFalse(app.platformBridge.ready);
    }
}
