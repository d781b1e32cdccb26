/*
 * Test kit shared by the audio tests. The constructor starts a loopback HttpServer on a free port
 * and clears the page messages and AppPreferences.prefs. serve answers the three openbooks, the
 * WAV parts from wav(), and the saved position held in possession. A test calls bind() to connect
 * the media service before it opens a book with send or open. It waits through waitFor or await,
 * which keep the main looper turning, reads the pages' messages with received, and must call
 * close() to destroy the service, stop the server and clear the preferences.
 */
package com.brivavan.mobile.android.nautilus.audio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.google.common.util.concurrent.ListenableFuture;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppPreferences;
import unnamed.ShellPageShadow;

/**
 * Test kit for the audio tests: a 127.0.0.1 book server (openbooks with two 20 s WAV parts it writes itself, and the
 * server's saved position), the media service bound as the system binds it, bounded waits, and the pages' messages.
 */
public final class AudioBookServer {
    public final HttpServer server;
    public final String base;
    /** A fresh property scope per test: saved positions outlive a test in the shared database. */
    public final String scope = "scope-" + System.nanoTime();
    /** The body of {base}_d/possession, or null for 404. */
    public volatile String possession;
    public final NautilusApp app = (NautilusApp) RuntimeEnvironment.getApplication();
    public ServiceController<NautilusMediaLibraryService> controller;

    public AudioBookServer() throws IOException {
        // Preferences and page messages start empty, so nothing left by an earlier test is seen.
        AppPreferences.prefs = null;
        ShellPageShadow.clear();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Four threads let the player fetch more than one request at a time, such as the openbook
        // and a part.
        server.setExecutor(Executors.newFixedThreadPool(4));
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::serve);
        server.start();
    }

    /** book.json: parts p1/p2.wav; broken.json: parts that are not there; readalong.json: not an audiobook. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            // broken.json names parts x1.wav and x2.wav, which match no route and so get 404.
            if (path.equals("/book.json")) body = openbook("p", "audiobook");
            else if (path.equals("/broken.json")) body = openbook("x", "audiobook");
            else if (path.equals("/readalong.json")) body = openbook("p", "readalong");
            else if (path.matches("/p[12]\\.wav")) body = wav(20);
            else if (path.equals("/_d/possession") && possession != null) body = possession.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Wrapped because the handler may only throw IOException; a JSON failure thus ends the
            // exchange.
            throw new IOException(e);
        }
        // A length of -1 sends no body, which a 404 here never has.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        exchange.close();
    }

    private byte[] openbook(String part, String format) throws Exception {
        JSONArray spine = new JSONArray();
        // Two parts, p1.wav at spine position 0 and p2.wav at 1, each declared as 20 s long to
        // match wav(20); the book is 40 s in all.
        for (int i = 0; i < 2; i++) {
            String name = part + (i + 1) + ".wav";
            spine.put(new JSONObject().put("path", name).put("-odread-original-path", name)
                    .put("-odread-spine-position", i).put("audio-duration", 20));
        }
        // baseUrl is this server, so the part paths resolve against it. The scope is this
        // instance's, which keeps saved positions apart between tests.
        return new JSONObject().put("baseUrl", base).put("-odread-bank-scope", scope).put("rendition-format", format)
                .put("title", new JSONObject().put("main", "Book")).put("spine", spine).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A mono 16-bit 8 kHz tone. */
    static byte[] wav(int seconds) {
        // For 20 s: 160000 samples, 320000 data bytes and a 320044-byte file. The RIFF size is 36
        // + 320000, the file size less 8. The fmt chunk is 16 bytes: PCM 1, 1 channel, 8000 Hz,
        // 16000 bytes per second (8000 × 2), block align 2, 16 bits.
        int samples = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        // The amplitude of 3000 is well inside the signed 16-bit range. A step of 0.3 radians per
        // sample gives about 382 Hz at 8 kHz.
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(i * 0.3) * 3000));
        return b.array();
    }

    /** Creates the service and lets the app's own bind (MediaServiceConnection) receive its binder. */
    public NautilusMediaLibraryService bind() {
        // Only create() is run, and the service's binder is registered for the bind intent. The
        // app's own bindMediaService then connects to this very instance, with up to 2 s for
        // mediaService to be set.
        controller = Robolectric.buildService(NautilusMediaLibraryService.class).create();
        NautilusMediaLibraryService service = controller.get();
        Intent intent = new Intent(app, NautilusMediaLibraryService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        app.bindMediaService();
        waitFor(() -> app.mediaService == service, 2000);
        return service;
    }

    /** A message from the bifocal page to the shell, e.g. send("audioproxy:seek", "ms", 2000). */
    public void send(String name, Object... pairs) {
        try {
            JSONObject json = new JSONObject().put("dest", "shell").put("name", name);
            // pairs alternate key and value. An odd count or a key that is not a String throws
            // inside the try, and the test fails with an AssertionError.
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
            app.platformBridge.clientToShellAsJSON(json.toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void open(String openbook) {
        // For example open("book.json") sends base as url and base + "book.json" as openbookURL.
        send("bifocal:view:open", "url", base, "openbookURL", base + openbook);
    }

    /** Runs the main looper (10 ms steps, real time passing for the player's threads) until done or the deadline. */
    public static boolean waitFor(BooleanSupplier done, long ms) {
        // done is checked before each step, so an already-true condition returns at once without
        // idling. The deadline is checked only after done, so a condition met late still counts.
        // Each round moves the looper clock 10 ms and lets 10 ms of real time pass for the
        // player's threads.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    public static <T> T await(ListenableFuture<T> future) throws Exception {
        // Once isDone is true, get() returns at once, or throws the future's failure as an
        // ExecutionException.
        if (!waitFor(future::isDone, 10000)) throw new AssertionError("no result in 10 s");
        return future.get();
    }

    /** The last message of that name a page received that matches, or null. */
    public static JSONObject received(String name, Predicate<JSONObject> matches) {
        JSONObject found = null;
        try {
            // Both pages are searched, main first, and the last match wins, so a match on the
            // blank page outranks one on the main page.
            for (WebView page : new WebView[]{NautilusApp.instance.mainWebView, NautilusApp.instance.blankWebView}) {
                for (JSONObject m : ShellPageShadow.messages(page, name)) if (matches.test(m)) found = m;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found;
    }

    public void close() {
        // The service is destroyed only if bind() created it. stop(0) closes the server without
        // waiting, and the preferences are cleared before the reference is dropped.
        if (controller != null) controller.destroy();
        server.stop(0);
        if (AppPreferences.prefs != null) AppPreferences.prefs.edit().clear().commit();
        AppPreferences.prefs = null;
    }
}
