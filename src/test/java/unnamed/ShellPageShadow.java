/*
 * A WebView shadow and the static helpers the shell tests share. Every script evaluated in any web
 * view is recorded in a static list with its page. Each script is parsed as a call whose single
 * argument is a JSON string, so tests can look up messages by page and name. send hands a message
 * to the bridge, and settle drains the bridge's two executors and the main looper, so replies are
 * recorded before a test looks. The list outlives each test, so setUp must clear it.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test shadow of the pages: records each message the shell delivers to a web view
 * (shellToClientAsJSON("...")), and lets the bridge's executors and the main looper run.
 */
@Implements(WebView.class)
public class ShellPageShadow extends ShadowWebView {
    /**
     * Pairs of [web view, script] in delivery order; every access synchronizes on the list.
     */
    private static final List<Object[]> seen = new ArrayList<>();
    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (seen) {
            seen.add(new Object[]{page, script});
        }
        super.evaluateJavascript(script, callback);
    }

    /** The messages named so that reached the page so far (all names when name is null). */
    public static List<JSONObject> messages(WebView page, String name) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        synchronized (seen) {
            for (Object[] s : seen) {
                String script = (String) s[1];
                // Takes the text between the first '(' and the last ')'. For example,
                // shellToClientAsJSON("{\"name\":\"x\"}") yields a quoted JSON string, which
                // JSONTokener unquotes and JSONObject then parses. A script of any other shape
                // throws here.
                String arg = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
                JSONObject json = new JSONObject((String) new JSONTokener(arg).nextValue());
                // Pages are compared by identity, so messages to the client and bifocal views stay
                // apart.
                if (s[0] == page && (name == null || name.equals(json.optString("name")))) out.add(json);
            }
        }
        return out;
    }

    /** The last message named so that reached the page, or null. */
    public static JSONObject last(WebView page, String name) throws Exception {
        List<JSONObject> all = messages(page, name);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Unregisters from the default bus what earlier tests left there (their apps and activities),
     * so that only this test's app and activity receive the shell's events.
     */
    public static void resetBus() throws Exception {
        // Reads EventBus's private subscriber map by reflection, since the library has no public
        // way to list subscribers.
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        Map<?, ?> subscribers = (Map<?, ?>) field.get(EventBus.getDefault());
        // The keys are copied first because unregister removes entries from the map being walked.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber != NautilusApp.instance) EventBus.getDefault().unregister(subscriber);
        }
    }

    /** This test's app with its web views attached, alone on the bus, with no message recorded yet. */
    public static NautilusApp startApp() throws Exception {
        // The same preparation as the tests' setUp, without building an activity; the app attaches
        // its web views itself.
        resetBus();
        NautilusApp app = NautilusApp.instance;
        app.ensureWebViewsAttached();
        settle();
        clear();
        return app;
    }

    public static void clear() {
        synchronized (seen) {
            seen.clear();
        }
    }

    /** Feeds one message to the bridge as the page would, then lets it run. */
    public static void send(String json) throws Exception {
        NautilusApp.instance.platformBridge.clientToShellAsJSON(json);
        settle();
    }

    /** Waits (bounded) for the bridge's executors and runs what they posted to the main thread. */
    public static void settle() throws Exception {
        PlatformBridge bridge = NautilusApp.instance.platformBridge;
        // Three rounds drain work that one executor or the looper hands on to another. Each get on
        // an empty task blocks for at most 10 seconds and throws TimeoutException after that.
        for (int i = 0; i < 3; i++) {
            bridge.messageExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            bridge.rosterExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
