/*
 * Tests how the main activity handles incoming intents: notification taps, search actions, app
 * links, custom-scheme OAuth callbacks, shortcuts, widget launches and referrers. Each test starts
 * the activity through a Robolectric controller and usually makes the page ready by sending
 * environment:ready through the bridge. It then delivers an intent the way the system brings back
 * a running singleTask activity, and checks the last message of a given name that the page
 * received. Messages that need the page, such as the notification handle and the widget's title,
 * are held until ready arrives.
 */
package com.brivavan.mobile.android.nautilus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.Logger;
import unnamed.ShellPageShadow;

/** The intents Activity_Main.handleIntent handles, sent as the system sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellPageShadow.class)
public class IntentsTest {
    /**
     * Set by start and torn down after each test. It stays null if a test never starts the
     * activity.
     */
    private ActivityController<Activity_Main> controller;

    /** The last message of that name the client page received, or null. */
    private static JSONObject last(String name) throws Exception {
        return ShellPageShadow.last(NautilusApp.instance.mainWebView, name);
    }

    @Before
    public void setUp() {
        ShellPageShadow.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // Unregisters the app from the default EventBus, which is a process-wide instance, so its
        // registration is not carried into the next test.
        EventBus.getDefault().unregister(NautilusApp.instance);
    }

    /** Runs the bridge's message thread and the main looper until both are idle (a few rounds). */
    public static void settle() throws Exception {
        // Each round waits at most 5 s for an empty task on the bridge's message executor. It then
        // runs the main looper across 100 ms of clock, so posts delayed within that time also run.
        for (int i = 0; i < 3; i++) {
            NautilusApp.instance.platformBridge.messageExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The page sends a message to the shell. */
    public static void fromClient(String json) throws Exception {
        NautilusApp.instance.platformBridge.clientToShellAsJSON(json);
        settle();
    }

    private Activity_Main start(Intent intent) throws Exception {
        // A null intent builds the activity with its default launch intent.
        controller = Robolectric.buildActivity(Activity_Main.class, intent).setup();
        settle();
        return controller.get();
    }

    private Activity_Main startReady() throws Exception {
        Activity_Main activity = start(null);
        fromClient("{\"name\":\"environment:ready\",\"dest\":\"shell\"}");
        return activity;
    }

    private static ResolveInfo resolve(Intent intent) {
        return NautilusApp.instance.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * The system brings the running singleTask activity back with a new intent; an implicit one
     * reaches it by the manifest's intent filters.
     */
    private void send(Intent intent) throws Exception {
        // An implicit intent must resolve to Activity_Main through the manifest filters under
        // MATCH_DEFAULT_ONLY. Explicit intents skip this check.
        if (intent.getComponent() == null) {
            assertEquals(Activity_Main.class.getName(), resolve(intent).activityInfo.name);
        }
        // Pausing, delivering the new intent, and resuming follows the order in which the activity
        // gets a new intent when brought back.
        controller.pause().newIntent(intent).resume();
        settle();
    }

    /** A push notification as the notifier posts it; its tap intent. */
    private static Intent notificationTap() throws Exception {
        NautilusApp app = NautilusApp.instance;
        // Posts a notification with id n7 and supplement path /title/7. The saved intent is the
        // one a tap would start.
        app.notifier.show(new JSONObject().put("notification", new JSONObject().put("id", "n7").put("title", "New"))
                .put("supplement", new JSONObject().put("path", "/title/7")));
        Notification notification = shadowOf(notificationManager()).getNotification("n7", 5645740);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) NautilusApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void tappedNotificationIsHandedToTheClientAndCancelled() throws Exception {
        startReady();
        // Handling the tap sends notifier:handle with both parts and leaves no notifications
        // posted.
        send(notificationTap());
        JSONObject handle = last("notifier:handle");
        assertEquals("n7", handle.getJSONObject("notification").getString("id"));
        assertEquals("/title/7", handle.getJSONObject("supplement").getString("path"));
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void notificationLaunchBeforeReadyIsDeliveredOnReady() throws Exception {
        // When a tap launches the activity before the page is ready, the notification is cancelled
        // at once. The handle waits for environment:ready.
        start(notificationTap());
        assertNull(last("notifier:handle"));
        assertEquals(0, shadowOf(notificationManager()).size());
        fromClient("{\"name\":\"environment:ready\",\"dest\":\"shell\"}");
        assertEquals("n7", last("notifier:handle").getJSONObject("notification").getString("id"));
    }

    @Test
    public void searchActionSendsNavSearch() throws Exception {
        startReady();
        // The query extra of the search action becomes nav:search.
        send(new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "dune"));
        assertEquals("dune", last("nav:search").getString("query"));
    }

    @Test
    public void playFromSearchIsLogged() throws Exception {
        startReady();
        ServiceController<NautilusMediaLibraryService> media = Robolectric.buildService(NautilusMediaLibraryService.class).create();
        // A media play-from-search intent goes to the app's media service, so one is created and
        // set here. The query is only logged as not implemented.
        NautilusApp.instance.mediaService = media.get();
        send(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "dune"));
        media.destroy();
        assertTrue(Logger.contents().contains("MediaService playFromQuery dune. Not implemented."));
    }

    @Test
    public void authSchemeLinkClosesTheOAuthFlowWithTheCallback() throws Exception {
        Activity_Main activity = startReady();
        // The OAuth request opens the authorization URL as an activity. The custom-scheme callback
        // then reaches the page with its full URL, and no cancel is sent.
        fromClient("{\"name\":\"ui:oauth:request\",\"dest\":\"shell\",\"url\":\"https://id.example.com/authorize\"}");
        assertEquals("https://id.example.com/authorize", shadowOf(activity).getNextStartedActivity().getDataString());
        send(new Intent(Intent.ACTION_VIEW, Uri.parse("brivavan-sora://oauth?code=42")));
        assertEquals("brivavan-sora://oauth?code=42", last("ui:oauth:callback").getString("url"));
        assertNull(last("ui:oauth:canceled"));
    }

    @Test
    public void resumeWithoutCallbackCancelsTheOAuthFlow() throws Exception {
        startReady();
        fromClient("{\"name\":\"ui:oauth:request\",\"dest\":\"shell\",\"url\":\"https://id.example.com/authorize\"}");
        // Coming back through a full stop and restart without a callback intent cancels the
        // pending OAuth flow.
        controller.pause().stop().restart().resume();
        settle();
        assertNotNull(last("ui:oauth:canceled"));
        assertNull(last("ui:oauth:callback"));
    }

    @Test
    public void appLinkGoesToItsPath() throws Exception {
        startReady();
        // An https link on the app-link host sends nav:go carrying the link's path and query,
        // without the scheme or host.
        send(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sora.brivavan.com/title/7?x=1")));
        assertEquals("/title/7?x=1", last("nav:go").getString("path"));
    }

    @Test
    public void linkOnAnotherHostIsIgnored() throws Exception {
        startReady();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/title/7"));
        // No activity claims a link on another host. It is therefore sent explicitly to show that
        // handleIntent also ignores it.
        assertNull(resolve(link));
        send(link.setClass(NautilusApp.instance, Activity_Main.class));
        assertNull(last("nav:go"));
    }

    @Test
    public void shortcutSendsItsNavName() throws Exception {
        startReady();
        // The value of the shortcut extra is sent to the page as a message of that name.
        send(new Intent(NautilusApp.instance, Activity_Main.class).putExtra("shortcut", "nav:library"));
        assertNotNull(last("nav:library"));
    }

    @Test
    public void widgetLaunchSendsNavTitleOnReady() throws Exception {
        // A widget launch sends nav:title only once the page is ready.
        start(new Intent(Intent.ACTION_VIEW).putExtra("widget", "true"));
        assertNull(last("nav:title"));
        fromClient("{\"name\":\"environment:ready\",\"dest\":\"shell\"}");
        assertNotNull(last("nav:title"));
    }

    @Test
    public void referrerIsKeptForPlatformReferrer() throws Exception {
        startReady();
        // The referrer extra on a link is kept. A later platform:referrer request for session
        // returns it, while install stays null.
        send(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sora.brivavan.com/"))
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.mail")));
        fromClient("{\"name\":\"platform:referrer\",\"dest\":\"shell\",\"urls\":[\"session\"]}");
        JSONObject urls = last("platform:referrer").getJSONObject("urls");
        assertEquals("android-app://com.example.mail", urls.getString("session"));
        assertTrue(urls.isNull("install"));
    }
}
