/*
 * Tests that push messages become notifications and that opening one hands its data to the page.
 * Messages arrive through the messaging service's callbacks, the notifier worker, or the notifier
 * directly. Each test then settles the bridge's and notifier's executors along with the main
 * looper, finds the posted notification, and fires its content intent into the running main
 * activity. It reads what the page received through ShellPageShadow. The page must first send
 * environment:ready, and a notification opened before that is held until ready arrives.
 */
package com.brivavan.mobile.android.nautilus.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.DatabaseHelper;
import unnamed.ShellPageShadow;

/** Push messages: the messaging service and the worker post the notification; opening it reaches the client. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellPageShadow.class)
public class PushNotificationTest {
    /**
     * The payload holds a notification with id n1, a title and a body, plus a supplement path. The
     * id becomes the notification's tag, and both parts are expected back in notifier:handle.
     */
    static final String DATA = "{\"notification\":{\"id\":\"n1\",\"title\":\"New loan\",\"body\":\"Moby Dick is ready\"},"
            + "\"supplement\":{\"path\":\"/shelf\"}}";

    private NautilusApp app;
    private ActivityController<Activity_Main> main;

    @Before
    public void setUp() {
        // Clears the messages ShellPageShadow recorded so that each test reads only its own.
        ShellPageShadow.clear();
        app = (NautilusApp) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(Activity_Main.class).setup();
    }

    @After
    public void tearDown() {
        DatabaseHelper.instance = null;
    }

    private void ready() {
        // Sends the page's ready message through the bridge, the same way the page sends it.
        app.platformBridge.clientToShellAsJSON("{\"dest\":\"shell\",\"name\":\"environment:ready\"}");
        settle();
    }

    /**
     * Runs three rounds. Each round submits an empty task to the bridge's message executor and to
     * the notifier's executor, waits for both, then runs the main looper until idle. The repeated
     * rounds let work that hops between these threads finish.
     */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            try {
                app.platformBridge.messageExecutor.submit(() -> { }).get();
                app.notifier.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted() {
        settle();
        // Looks up the notification by the tag n1 from DATA together with the notifier's fixed id.
        // The result is null when nothing was posted or the notification was cancelled.
        return shadowOf(notifications()).getNotification("n1", 5645740);
    }

    /** Taps the notification: its intent reaches the running (singleTask) main screen. */
    private void open(Notification notification) throws Exception {
        notification.contentIntent.send();
        // The pending intent starts an activity, which Robolectric records. That intent is then
        // delivered to the existing main activity as a new intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        main.newIntent(started);
        settle();
    }

    private JSONObject received(String name) throws Exception {
        List<JSONObject> all = ShellPageShadow.messages(app.mainWebView, name);
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void aDataMessageIsNotifiedAndOpeningItSendsNotifierHandle() throws Exception {
        ready();
        // The "data" key carries the whole JSON payload as a single string.
        Robolectric.buildService(NautilusMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("data", DATA).build());
        Notification notification = posted();
        assertEquals("New loan", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Moby Dick is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        open(notification);
        JSONObject handle = received("notifier:handle");
        assertEquals("/shelf", handle.getJSONObject("supplement").getString("path"));
        assertEquals("n1", handle.getJSONObject("notification").getString("id"));
        // Opening the notification also cancels it.
        assertNull(shadowOf(notifications()).getNotification("n1", 5645740));
    }

    @Test
    public void aMessageOpenedBeforeTheClientIsReadyWaitsForEnvironmentReady() throws Exception {
        Data input = new Data.Builder().putString("notificationData", DATA).build();
        // The worker runs synchronously through doWork on a single-thread test executor.
        ListenableWorker.Result result = TestWorkerBuilder.from(app, NotifierWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(input).build().doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        open(posted());
        // There is no handle yet because the page has not sent ready. Sending ready then delivers
        // the held handle.
        assertNull(received("notifier:handle"));

        ready();
        assertEquals("New loan", received("notifier:handle").getJSONObject("notification").getString("title"));
    }

    @Test
    public void deletedMessagesRefreshTheNotifierStatus() throws Exception {
        ready();
        // A deleted-messages callback makes the shell send the page the notifier's permission
        // status, which must include a granted field.
        Robolectric.buildService(NautilusMessagingService.class).create().get().onDeletedMessages();
        settle();
        assertTrue(received("notifier:permission:status").has("granted"));
    }

    @Test
    public void aMilestonesNotificationSpecIsShownAndOpensLikeAPushMessage() throws Exception {
        ready();
        // notify.show is given only the notification object, without the supplement. Opening the
        // notification still sends notifier:handle with its body.
        app.notifier.show(new JSONObject(DATA).getJSONObject("notification"));
        open(shadowOf(notifications()).getNotification("n1", 5645740));
        assertEquals("Moby Dick is ready", received("notifier:handle").getJSONObject("notification").getString("body"));
    }
}
