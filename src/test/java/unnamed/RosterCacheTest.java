/*
 * Runs the roster cache end to end against a local HTTP server. The page's roster:* messages enter
 * through PlatformBridge.clientToShellAsJSON, the shell's replies are caught as ClientEvent on the
 * default EventBus, and WebViewClientImpl.shouldInterceptRequest shows what the cache would serve.
 * The server answers every path with "body of <path>" as text/css, an ETag built from the path,
 * and 410 for paths ending in gone. hits counts its requests. Replies and downloads arrive on
 * other threads, so tests poll with await, which idles the main looper between sleeps.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Rosters: the roster:* messages, downloads, offline serving and the encrypted files. */
@RunWith(RobolectricTestRunner.class)
public class RosterCacheTest {
    private HttpServer server;
    /**
     * Counts every request the server gets; tests compare it to tell a network fetch from a cache
     * hit.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Filled by the EventBus subscriber and read by find while tests poll, so every access holds
     * its lock.
     */
    private final List<JSONObject> toClient = new ArrayList<>();
    private NautilusApp app;
    /**
     * The server's URL with its port, ending in a slash, to which paths are appended.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool of four threads lets the server answer several downloads at once.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
            // Paths ending in gone answer 410, so a failing entry can be tested; every other path
            // answers 200.
            int status = path.endsWith("gone") ? 410 : 200;
            exchange.getResponseHeaders().add("Content-Type", "text/css; charset=utf-8");
            // The ETag is the path without its leading slash, quoted after etag-: /a.css gives
            // "etag-a.css".
            exchange.getResponseHeaders().add("ETag", "\"etag-" + path.substring(1) + "\"");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app = (NautilusApp) RuntimeEnvironment.getApplication();
        // Registering lets onEvent collect every message the shell sends to the client.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        app.httpCache.shutdownAll();
        server.stop(0);
        DatabaseHelper.instance = null;
    }

    @Subscribe
    public void onEvent(ClientEvent event) {
        synchronized (toClient) {
            toClient.add((JSONObject) event.json);
        }
    }

    private void send(String name, String fields) {
        // fields is pasted after the name, so it must be empty or start with a comma.
        app.platformBridge.clientToShellAsJSON("{\"dest\":\"shell\",\"name\":\"" + name + "\"" + fields + "}");
    }

    private void initialize(String... paths) {
        JSONArray urls = new JSONArray();
        for (String path : paths) {
            urls.put(base + path);
        }
        // Every roster here is named client, version 1, with group client and role r, so roster()
        // and the role messages all find it.
        send("roster:initialize", ",\"roster\":{\"name\":\"client\",\"version\":\"1\",\"group\":\"client\","
                + "\"role\":\"r\",\"entries\":" + urls + "}");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about five seconds, and idles the main looper
        // each round so posted work runs. The final assert fails if done is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private JSONObject reply(String name) throws InterruptedException {
        // Returns the first message with that name, so a reply already received earlier in the
        // same test is found again at once.
        await(() -> find(name) != null);
        return find(name);
    }

    private JSONObject find(String name) {
        synchronized (toClient) {
            for (JSONObject json : toClient) {
                if (name.equals(json.optString("name"))) {
                    return json;
                }
            }
        }
        return null;
    }

    private Roster roster() {
        // Reads the client roster at version 1, with its entries, from the database; null when
        // none is stored.
        ArrayList rosters = app.database.getRosters("client", "1", true);
        return rosters.isEmpty() ? null : (Roster) rosters.get(0);
    }

    private WebResourceResponse intercept(String url) {
        // A fresh WebViewClientImpl with only app set is enough to ask the cache what it would
        // serve for a URL.
        WebViewClientImpl client = new WebViewClientImpl();
        client.app = app;
        // A minimal subframe GET without headers. In WebView, null from shouldInterceptRequest
        // means the request goes to the network.
        return client.shouldInterceptRequest(new WebView(app), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        // Copies in 64-byte chunks until read returns -1, then decodes the whole as UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Makes the active network report cellular transport with internet, so the resume messages see
     * a mobile-data connection.
     */
    private void onCellular() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void initializeDownloadServeOfflineAndWipe() throws Exception {
        initialize("a.css", "b.css");
        assertEquals("client", reply("roster:initialized").getJSONObject("roster").getString("name"));
        // roster:initialized arrives before the downloads finish, so completion is awaited
        // separately.
        await(() -> roster() != null && roster().isComplete());
        int fetched = hits.get();
        assertEquals(2, fetched);

        WebResourceResponse response = intercept(base + "b.css");
        assertEquals(200, response.getStatusCode());
        // The charset from the server's Content-Type is not part of the MIME type, which is
        // text/css alone.
        assertEquals("text/css", response.getMimeType());
        assertEquals("body of /b.css", read(response.getData()));
        // Serving b.css did not raise the hit count, so it came from the stored copy.
        assertEquals(fetched, hits.get());
        // A URL outside every roster is not intercepted.
        assertNull(intercept(base + "other.css"));

        RosterFile entry = (RosterFile) roster().entries.get(0);
        assertTrue(entry.hasCompleteFile());
        File file = entry.completeFile;
        // The wipe removes the roster, its entry rows and its stored file, after which a.css is no
        // longer intercepted.
        send("roster:wipe", ",\"roster\":{\"name\":\"client\"}");
        assertEquals(1, reply("roster:wiped").getJSONArray("rosters").length());
        assertNull(roster());
        assertTrue(app.database.getEntriesForUrl(base + "a.css").isEmpty());
        assertFalse(file.exists());
        assertNull(intercept(base + "a.css"));
    }

    @Test
    public void resumeOnMobileDataNeedsCellularAndHaltDropsTheQueue() throws Exception {
        onCellular();
        // Pausing the role before initialize keeps the new roster from downloading at once.
        send("roster:pause:role", ",\"role\":\"r\"");
        initialize("a.css");
        reply("roster:initialized");
        // A resume without cellular:true on this cellular network fetches nothing. The sleep and
        // the audit round trip give a download time to start, yet hits stays 0.
        send("roster:resume:role", ",\"role\":\"r\"");
        Thread.sleep(300);
        send("roster:audit", "");
        reply("roster:audited");
        assertEquals(0, hits.get());
        assertFalse(roster().isComplete());

        // With cellular:true, the same resume fetches the single file.
        send("roster:resume:role", ",\"role\":\"r\",\"cellular\":true");
        await(() -> roster().isComplete());
        assertEquals(1, hits.get());

        send("roster:pause:role", ",\"role\":\"r\"");
        // A second initialize with two URLs while paused. halt:all then drops the queued work, so
        // the later resume fetches nothing more.
        initialize("a.css", "b.css");
        send("roster:halt:all", "");
        send("roster:resume:role", ",\"role\":\"r\",\"cellular\":true");
        send("roster:request", ",\"roster\":{\"name\":\"client\"}");
        // The response lists both entries, although only the earlier a.css request ever reached
        // the server.
        JSONArray entries = reply("roster:response").getJSONArray("rosters").getJSONObject(0).getJSONArray("entries");
        Thread.sleep(300);
        assertEquals(2, entries.length());
        assertEquals(1, hits.get());
        assertFalse(roster().isComplete());
    }

    @Test
    public void goneOrMissingEntriesGoToTheNetworkUntilAuditFetchesThemAgain() throws Exception {
        initialize("a.css", "gone");
        // Waits until both URLs were requested and the first entry's getStorageState() reports 3.
        await(() -> hits.get() == 2 && ((RosterFile) roster().entries.get(0)).getStorageState() == 3);
        await(() -> app.database.getEntryBySignature("410") != null);
        // The gone entry is found under the signature 410 and keeps response code 410, yet it is
        // never served from the cache.
        assertEquals(410, (int) app.database.getEntryBySignature("410").responseCode);
        assertNull(intercept(base + "gone"));

        RosterFile entry = (RosterFile) roster().entries.get(0);
        // Deleting the stored file behind the entry's back sends a.css to the network until an
        // audit fetches it again.
        assertTrue(entry.hasCompleteFile() && entry.completeFile.delete());
        assertNull(intercept(base + "a.css"));
        send("roster:audit", "");
        await(() -> intercept(base + "a.css") != null);
    }

    @Test
    public void cleanDropsFilesNoEntryUsesAndWipeAllEmptiesTheStore() throws Exception {
        initialize("a.css");
        await(() -> roster() != null && roster().isComplete());
        RosterFile entry = (RosterFile) roster().entries.get(0);
        assertTrue(entry.hasCompleteFile());
        File kept = entry.completeFile;
        // A file under the cache directory that no entry points to; clean must remove it and keep
        // the roster's own file.
        File stray = new File(app.clientStore.cacheDir(), "zz/zzstray");
        stray.getParentFile().mkdirs();
        assertTrue(stray.createNewFile());
        send("roster:clean", "");
        await(() -> !stray.exists());
        assertTrue(kept.exists());

        send("roster:wipe:all", ",\"source\":\"test\"");
        // The source given with wipe:all is echoed back in roster:wiped:all.
        assertEquals("test", reply("roster:wiped:all").getString("source"));
        assertTrue(app.database.getRosters(null, null, false).isEmpty());
        assertFalse(kept.exists());
    }

    @Test
    public void encryptedFilesReadBackToTheBytesWritten() throws Exception {
        // Runs the same write, append and read round trip for css and mp3, each with its own
        // digest and file name.
        for (String extension : new String[]{"css", "mp3"}) {
            RosterFile entry = new RosterFile();
            entry.digest = "d1g35t" + extension;
            entry.extension = extension;
            File file = new File(app.getCacheDir(), extension.equals("mp3") ? "f.1" : "f");
            byte[] first = "first part, a little longer than one block".getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = entry.openOutputStream(file, false)) {
                out.write(first);
            }
            // The first stream writes from the start of the file, and this second one, opened with
            // true, appends to it.
            try (OutputStream out = entry.openOutputStream(file, true)) {
                out.write("|second".getBytes(StandardCharsets.UTF_8));
            }
            // Read as ISO-8859-1, each byte maps to one char, so finding "first part" would mean
            // the text was stored as written.
            assertFalse(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                    .contains("first part"));
            // A separate RosterFile given only the writer's digest and extension reads the file
            // back, so nothing else from the writer's object is needed.
            RosterFile reader = new RosterFile();
            reader.digest = entry.digest;
            reader.extension = extension;
            assertEquals(new String(first, StandardCharsets.UTF_8) + "|second", read(reader.openInputStream(file)));
        }
    }
}
