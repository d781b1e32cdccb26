/*
 * Plays the remote client from a console. Each stdin line is handed to the bridge as if the page
 * had sent it, and after each one it prints the log lines that message added. A number on its own
 * line advances the main looper for that many wall-clock seconds instead of sending anything.
 * Reading happens on a daemon thread, so the looper keeps running while no input is waiting.
 */
package com.brivavan.mobile.android.nautilus.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import unnamed.Logger;

/**
 * Stand-in for the remote web client, which can't be had: starts the app and its main screen, saves a PNG of it,
 * prints its view tree, then passes each line of standard input to BRIDGE.clientToShellAsJSON as the page would,
 * until "quit"; a line that is a number lets the app run that many seconds. What the shell delivers to the pages is
 * printed by {@link PageShadow}, and after each message the lines it added to the app's log.
 * Its name does not end in Test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = PageShadow.class)
public class WebClientStandIn {

    @Test
    public void run() throws Exception {
        // Android creates a bound service on bindService (BIND_AUTO_CREATE); Robolectric does not, so the stand-in
        // creates the media service and its binder reaches the app's own connection.
        NautilusApp app = NautilusApp.instance;
        Intent media = new Intent(app, NautilusMediaLibraryService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(media, media.getComponent(),
                Robolectric.buildService(NautilusMediaLibraryService.class).create().get().onBind(media));
        app.bindMediaService();
        ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class).setup();
        // The device's credential service can't be had (under Robolectric it never answers): without it the credential
        // library gives the passkey messages its own failure reply.
        ((ShadowContextImpl) Shadow.extract(controller.get().getBaseContext())).removeSystemService(Context.CREDENTIAL_SERVICE);
        settle();
        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        print(root, "");

        // Standard input is read on its own thread, so that the app keeps running between lines (audio plays on).
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String next = in.readLine(); next != null; next = in.readLine()) lines.add(next);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll();
            // A line that is a number of seconds lets the app run that long before the next line is read.
            long until = line != null && line.trim().matches("\\d+") ? System.currentTimeMillis() + 1000 * Long.parseLong(line.trim()) : 0;
            // With no line waiting, the looper keeps idling in 25 ms steps until input arrives.
            // After a number, it idles until the deadline, and the continue then skips sending
            // that line.
            while (line == null ? lines.isEmpty() : System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
            if (line == null || until > 0) {
                continue;
            }
            if (line.trim().equals("quit")) {
                break;
            }
            if (!line.isBlank()) {
                String before = Logger.contents();
                NautilusApp.instance.platformBridge.clientToShellAsJSON(line.trim());
                settle();
                String after = Logger.contents();
                // If the log no longer starts with its earlier contents, the whole log is printed
                // rather than only the lines this message added.
                String added = after.startsWith(before) ? after.substring(before.length()) : after;
                if (!added.isBlank()) {
                    System.out.println("log:" + added.replace("\n", "\nlog: "));
                }
            }
        }
        controller.pause().stop().destroy();
    }

    /** Lets the app's background work and main-thread posts run for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    private static void print(View view, String indent) {
        String id = view.getId() != View.NO_ID && view.getResources() != null ? "#" + entryName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String entryName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
