/*
 * Drives the shell bridge the way the web client would. Each test starts the main activity under
 * Robolectric, feeds single-quoted JSON messages through ShellPageShadow.send, and then checks one
 * of two things: the activity and app state, or the replies recorded as scripts evaluated in the
 * client or bifocal web views. setUp removes stale bus subscribers before the activity is built,
 * and wipes the recorded scripts once startup has settled, so each test sees only replies to its
 * own messages. tearDown takes the activity down and unregisters the app, so the next test's
 * resetBus starts from a known bus.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ShellPageShadow.last;
import static unnamed.ShellPageShadow.send;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;
import com.brivavan.mobile.android.sora.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

/** Each family of shell messages, fed to the bridge with the main screen started, and its reply or effect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellPageShadow.class)
public class ShellMessagesTest {
    private ActivityController<Activity_Main> controller;
    private Activity_Main activity;
    /**
     * Read from the static NautilusApp.instance after setup, since the bridge, the notifier and
     * both web views are reached through it.
     */
    private NautilusApp app;

    @Before
    public void setUp() throws Exception {
        // Must run before buildActivity. Subscribers left by earlier tests' activities would
        // otherwise also handle this test's shell events.
        ShellPageShadow.resetBus();
        controller = Robolectric.buildActivity(Activity_Main.class).setup();
        activity = controller.get();
        app = NautilusApp.instance;
        // Startup itself delivers messages to the pages. Settling first and then clearing means
        // toClient only finds replies caused by the test's own send calls.
        ShellPageShadow.settle();
        ShellPageShadow.clear();
    }

    @After
    public void tearDown() {
        // Only drives the lifecycle down when the activity is not already destroyed.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // resetBus always keeps NautilusApp.instance on the bus, so it is taken off here to keep
        // it from handling the next test's events.
        EventBus.getDefault().unregister(app);
    }

    /**
     * The last message of that name delivered to the client page (mainWebView) since the last
     * clear, or null when none was recorded.
     */
    private JSONObject toClient(String name) throws Exception {
        return last(app.mainWebView, name);
    }

    @Test
    public void environmentReadyDeliversWhatWaitedAndLaunchReloadsTheClient() throws Exception {
        // Sent before environment:ready, so the bridge must hold it back; the assert below finds
        // nothing in the client yet.
        app.platformBridge.sendWithPair("nav:search", new Pair<>("query", "moby"));
        // A message waiting on the notifier is expected to be delivered on ready as well, and then
        // dropped from the notifier.
        app.notifier.pendingMessage = new JSONObject("{'dest':'client','name':'notifier:handle'}");
        assertNull(toClient("nav:search"));
        send("{'dest':'shell','name':'environment:ready'}");
        assertTrue(app.platformBridge.ready);
        assertEquals("moby", toClient("nav:search").getString("query"));
        assertNotNull(toClient("notifier:handle"));
        assertNull(app.notifier.pendingMessage);

        // Loads another URL first, so the check after environment:launch proves the launch itself
        // loaded root_url again.
        app.mainWebView.loadUrl("about:blank");
        send("{'dest':'shell','name':'environment:launch'}");
        assertEquals(app.getString(R.string.root_url), shadowOf(app.mainWebView).getLastLoadedUrl());
        // A halt arriving after ready is checked only through the line it leaves at the end of the
        // app log.
        send("{'dest':'shell','name':'environment:halt'}");
        assertTrue(Logger.contents().endsWith("client environment halted before ready"));
    }

    @Test
    public void surfaceMessagesSetOrientationTintAndImmersive() throws Exception {
        // landscape maps to SENSOR_LANDSCAPE, while an unrecognised value such as sideways falls
        // back to SCREEN_ORIENTATION_USER.
        send("{'dest':'shell','name':'surface:orientation','orientation':'landscape'}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        send("{'dest':'shell','name':'surface:orientation','orientation':'sideways'}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

        // With no immersive key the bridge ends up immersive; immersive:false turns it off. Both
        // times the tint is echoed in pendingAck.
        send("{'dest':'shell','name':'surface:tint','tint':'none'}");
        assertTrue(app.platformBridge.immersive);
        assertEquals("none", app.platformBridge.pendingAck.getString("tint"));
        send("{'dest':'shell','name':'surface:tint','tint':'dark','immersive':false}");
        assertFalse(app.platformBridge.immersive);
        assertEquals("dark", app.platformBridge.pendingAck.getString("tint"));
    }

    @Test
    public void diagnosticsOpenTheScreenSettingsAndMail() throws Exception {
        send("{'dest':'shell','name':'diagnostics:show'}");
        // getNextStartedActivity takes intents off a queue, so each assert reads the activity
        // started by the send just before it.
        assertEquals(Activity_Diagnostics.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // settings 'network' opens the internet connectivity panel. Without a settings key, the
        // app details screen opens with data package:<this package>.
        send("{'dest':'shell','name':'diagnostics:platform-settings','settings':'network'}");
        assertEquals("android.settings.panel.action.INTERNET_CONNECTIVITY", shadowOf(app).getNextStartedActivity().getAction());
        send("{'dest':'shell','name':'diagnostics:platform-settings'}");
        assertEquals("package:" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // The mail goes through a chooser, so the real send intent is in EXTRA_INTENT of the
        // started intent. Its body carries the app log, which holds the startup line.
        send("{'dest':'shell','name':'diagnostics:log:email','toAddress':'help@example.org','subject':'Log'}");
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("APP STARTED"));
    }

    @Test
    public void hapticPlaysTheNamedWaveformOnly() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // An unknown haptic name vibrates nothing. success plays the pattern wait 0 ms, buzz 25
        // ms, pause 80 ms, buzz 25 ms.
        send("{'dest':'shell','name':'haptic:unknown'}");
        assertFalse(shadowOf(vibrator).isVibrating());
        send("{'dest':'shell','name':'haptic:notify:success'}");
        assertArrayEquals(new long[]{0, 25, 80, 25}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void bifocalAndClientViewMessages() throws Exception {
        // reveal shows the bifocal holder over the hidden client and sets visibleSurface to 2;
        // conceal shows the client again and sets it to 3.
        send("{'dest':'shell','name':'bifocal:view:reveal'}");
        assertEquals(View.VISIBLE, activity.bifocalHolder.getVisibility());
        assertEquals(View.INVISIBLE, activity.clientHolder.getVisibility());
        assertEquals(2, app.platformBridge.visibleSurface);
        send("{'dest':'shell','name':'bifocal:view:conceal'}");
        assertEquals(View.VISIBLE, activity.clientHolder.getVisibility());
        assertEquals(3, app.platformBridge.visibleSurface);

        // A page is loaded first, so clear is seen replacing it with about:blank.
        app.blankWebView.loadUrl("https://127.0.0.1/book");
        send("{'dest':'shell','name':'bifocal:view:clear'}");
        assertEquals("about:blank", shadowOf(app.blankWebView).getLastLoadedUrl());
        // A failure reported by the bifocal page is passed on to the client with its error object
        // intact.
        send("{'dest':'shell','name':'bifocal:view:failure','error':{'reason':'gone'}}");
        assertEquals("gone", toClient("bifocal:view:failure").getJSONObject("error").getString("reason"));
        // The answer goes to the bifocal page (blankWebView), not the client, with a positive
        // width taken from the laid-out activity.
        send("{'dest':'shell','name':'client:dimensions'}");
        assertTrue(last(app.blankWebView, "client:dimensions").getInt("width") > 0);

        // A client load failure replaces the client page with a local error page loaded as base64
        // data. Decoding with flags 0 (DEFAULT) gives HTML containing "cannot load".
        send("{'dest':'shell','name':'client:view:failure','error':'offline'}");
        String page = new String(Base64.decode(shadowOf(app.mainWebView).getLastLoadData().data, 0));
        assertTrue(page.contains("cannot load"));
    }

    @Test
    public void bifocalOpenReportsAnOpenbookThatFailsToLoad() throws Exception {
        // Port 0 takes any free port. Every request gets status 404 with length -1, meaning no
        // body, so fetching the openbook fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            send("{'dest':'shell','name':'bifocal:view:open','url':'" + base + "','openbookURL':'" + base + "openbook.json'}");
            // send's settle must already have waited for the HTTP fetch and its reply; that wait
            // is bounded by settle's timeouts.
            JSONObject error = toClient("bifocal:view:failure").getJSONObject("error");
            assertEquals(404, error.getInt("httpStatusCode"));
            assertEquals(base + "openbook.json", error.getString("url"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void authViewOpensRevealsAndConceals() throws Exception {
        // open loads the login URL in the auth fragment's web view but keeps the fragment hidden
        // until reveal.
        send("{'dest':'shell','name':'auth:view:open','url':'https://127.0.0.1/login','text-title':'Sign in'}");
        assertEquals("https://127.0.0.1/login", shadowOf(activity.authFragment.webView).getLastLoadedUrl());
        assertTrue(activity.authFragment.isHidden());
        send("{'dest':'shell','name':'auth:view:reveal'}");
        assertTrue(activity.authFragment.isVisible());
        send("{'dest':'shell','name':'auth:view:conceal'}");
        assertTrue(activity.authFragment.isHidden());
        // An auth failure is passed on to the client with its error object intact.
        send("{'dest':'shell','name':'auth:view:failure','error':{'reason':'denied'}}");
        assertEquals("denied", toClient("auth:view:failure").getJSONObject("error").getString("reason"));
    }

    @Test
    public void theLoadedAuthPageRevealsAndOnceConcealedStaysHiddenWhenTheActivityStartsAgain() throws Exception {
        send("{'dest':'shell','name':'auth:view:open','url':'https://127.0.0.1/login'}");
        WebView login = activity.authFragment.webView;
        // Robolectric's WebView never loads pages, so the page-finished callback is invoked by
        // hand. The loaded login page must reveal the fragment by itself.
        shadowOf(login).getWebViewClient().onPageFinished(login, "https://127.0.0.1/login");
        assertTrue(activity.authFragment.isVisible());
        send("{'dest':'shell','name':'auth:view:conceal'}");
        // A stop and restart: the clear in between drops the background message sent on stop, so
        // only the foreground message sent on return is found. The concealed fragment must not be
        // shown again by the restart.
        controller.pause().stop();
        ShellPageShadow.settle();
        ShellPageShadow.clear();
        controller.start().resume();
        ShellPageShadow.settle();
        assertTrue(activity.authFragment.isHidden());
        assertNull(toClient("client:view:background"));
        assertNotNull(toClient("client:view:foreground"));
        // A later reveal still works after the restart.
        send("{'dest':'shell','name':'auth:view:reveal'}");
        assertTrue(activity.authFragment.isVisible());
    }

    @Test
    public void geolocationAsksAuthorizesAndFallsBackToTheLastKnownLocation() throws Exception {
        // Without permission and without authorize, the reply only says authorization is required.
        // With authorize:true the activity requests permission with request code 2782.
        send("{'dest':'shell','name':'geolocation:coordinates'}");
        assertEquals("required", toClient("geolocation:coordinates").getString("authorization"));
        send("{'dest':'shell','name':'geolocation:coordinates','authorize':true}");
        assertEquals(2782, shadowOf(activity).getLastRequestedPermission().requestCode);

        // After coarse location is granted and a GPS fix is fed to the shadow LocationManager, the
        // next request answers with that fix (latitude 47.6, within 1e-6).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.6);
        location.setLongitude(-122.3);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        send("{'dest':'shell','name':'geolocation:coordinates'}");
        assertEquals(47.6, toClient("geolocation:coordinates").getDouble("latitude"), 1e-6);
    }

    @Test
    public void oauthOpensTheBrowserAndReportsACancelOnReturn() throws Exception {
        // The URL is opened by a view intent started from the activity, and oauthInProgress is
        // set.
        send("{'dest':'shell','name':'ui:oauth:request','url':'https://127.0.0.1/oauth'}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://127.0.0.1/oauth"), browser.getData());
        assertTrue(app.oauthInProgress);
        // Pausing and resuming while OAuth is still in progress acts as coming back from the
        // browser with no result: the client gets ui:oauth:canceled and the flag is cleared.
        controller.pause().resume();
        ShellPageShadow.settle();
        assertNotNull(toClient("ui:oauth:canceled"));
        assertFalse(app.oauthInProgress);
        // A request with no url starts nothing.
        send("{'dest':'shell','name':'ui:oauth:request'}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void datepickerShowsTheDateAndRepliesWithThePick() throws Exception {
        // The date string sets the picker; DatePicker months count from 0, so March reads as 2.
        // Pressing OK without a change replies with the same field and date.
        send("{'dest':'shell','name':'ui:datepicker:request','field':'due','date':'2024-03-05'}");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getDatePicker().getMonth());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShellPageShadow.settle();
        JSONObject reply = toClient("ui:datepicker:response");
        assertEquals("due", reply.getString("field"));
        assertEquals("2024-03-05", reply.getString("date"));
    }

    @Test
    public void passkeyWithoutACredentialServiceRepliesWithFailure() throws Exception {
        // register with no request key fails with "missing request".
        send("{'dest':'shell','name':'ui:passkey:register'}");
        assertEquals("missing request", toClient("ui:passkey:register").getString("failure"));
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.CREDENTIAL_SERVICE);
        send("{'dest':'shell','name':'ui:passkey:authenticate','request':{'challenge':'abc','rpId':'example.org'}}");
        assertTrue(toClient("ui:passkey:authenticate").getString("failure").contains("PROVIDER_CONFIGURATION"));
    }

    @Test
    public void platformTraitsAndReferrer() throws Exception {
        // Traits are sent to both pages: the client's copy has displayAreas.safeArea, and the
        // bifocal page's copy has profile.
        send("{'dest':'shell','name':'platform:traits'}");
        assertTrue(toClient("platform:traits").getJSONObject("displayAreas").has("safeArea"));
        assertTrue(last(app.blankWebView, "platform:traits").has("profile"));

        // With the activity's referrer set directly, asking for session returns it.
        activity.referrer = "android-app://org.example";
        send("{'dest':'shell','name':'platform:referrer','urls':['session']}");
        assertEquals("android-app://org.example", toClient("platform:referrer").getJSONObject("urls").getString("session"));
        ShellPageShadow.clear();
        send("{'dest':'shell','name':'platform:referrer','urls':['install']}");
        JSONObject urls = toClient("platform:referrer").getJSONObject("urls");
        // isNull is also true for a missing key, so these two asserts only prove that neither key
        // holds a value.
        assertTrue(urls.isNull("install"));
        assertTrue(urls.isNull("session"));
    }

    @Test
    public void feedbackStoreOpensThePlayStorePage() throws Exception {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "StoreActivity";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = StoreResolver.PLAY_STORE_PACKAGE;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details")), store);
        send("{'dest':'shell','name':'feedback:store:review'}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertEquals(StoreResolver.PLAY_STORE_PACKAGE, intent.getComponent().getPackageName());

        // rate is checked only through the log, which must contain the tag [8202].
        send("{'dest':'shell','name':'feedback:store:rate'}");
        assertTrue(Logger.contents().contains("[8202]"));
    }

    @Test
    public void notifierPermissionReportsItsStatus() throws Exception {
        // check replies with a status holding granted. The clear before request makes the second
        // status found the request's own reply.
        send("{'dest':'shell','name':'notifier:permission:check'}");
        assertTrue(toClient("notifier:permission:status").has("granted"));
        ShellPageShadow.clear();
        send("{'dest':'shell','name':'notifier:permission:request'}");
        assertNotNull(toClient("notifier:permission:status"));
    }

    @Test
    public void pausedAudioKeepsTheReaderScreenOn() throws Exception {
        // Reveal comes first, so the touch below lands while the reader is shown and audio is
        // paused.
        send("{'dest':'shell','name':'bifocal:view:reveal'}");
        send("{'dest':'shell','name':'audioproxy:pause'}");
        assertTrue(app.platformBridge.paused);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (1,1) with no meta state. Afterwards the layout must have keep-screen-on
        // set.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(activity.layoutView.getKeepScreenOn());
        send("{'dest':'shell','name':'audioproxy:play'}");
        assertFalse(app.platformBridge.paused);
    }

    @Test
    public void navBackNoopFinishesAndShareReachesTheActivity() throws Exception {
        // Sharing text starts a chooser from the activity without finishing it; nav:back:noop then
        // finishes the activity.
        send("{'dest':'shell','name':'nav:share:text','title':'T','text':'hello'}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(activity.isFinishing());
        send("{'dest':'shell','name':'nav:back:noop'}");
        assertTrue(activity.isFinishing());
    }
}
