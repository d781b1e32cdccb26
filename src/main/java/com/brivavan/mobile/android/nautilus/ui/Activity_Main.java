/*
 * Main activity that hosts two WebView fragments, client and bifocal, in holders of which one is
 * visible at a time, plus an auth fragment picked up again from saved state, and relays between
 * them, the platform bridge and the system. Switching holders writes visibleSurface on the shared
 * PlatformBridge (2 while bifocal shows, 3 for client), and that value then steers immersive mode,
 * the keep-screen-on timer, screen-area reports and back handling. Outgoing messages are JSON
 * objects with name and dest, posted as ClientEvent on the default EventBus or passed to the
 * bridge's routeMessage and sendWithPair. Incoming intents, bus share and back requests,
 * permission results and location callbacks are turned into such messages or window changes.
 * onStart registers the bus subscriber and two broadcast receivers and reapplies window state, and
 * onStop undoes the registrations, so bus events arrive only while the activity is started.
 */
package com.brivavan.mobile.android.nautilus.ui;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.credentials.CredentialManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;
import com.brivavan.mobile.android.sora.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityCallback;
import unnamed.AuthFragment;
import unnamed.BackCallback;
import unnamed.BridgeState;
import unnamed.ClientEvent;
import unnamed.DeviceState;
import unnamed.DispatchRunnable;
import unnamed.TargetRunnable;
import unnamed.DownloadCompleteReceiver;
import unnamed.EventEnvelope;
import unnamed.FormattingUtil;
import unnamed.ListenerGroup;
import unnamed.Logger;
import unnamed.NautilusWebView;
import unnamed.OpenBookLoader;
import unnamed.PlatformBridge;
import unnamed.ResultHandler;
import unnamed.ScreenInsetsListener;
import unnamed.ScreenTimer;
import unnamed.ShareUtil;
import unnamed.ShellEvent;

public class Activity_Main extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Assigned 0 in the static initializer below rather than at the declaration.
     */
    public static final int defaultCode;
    /**
     * Root layout, found in onCreate. startScreenTimer and releaseScreenOn look it up again if it
     * is still null, so they never call setKeepScreenOn on a missing reference.
     */
    public View layoutView;
    /**
     * The two holders are swapped between VISIBLE and INVISIBLE by showBifocalHolder and
     * showClientHolder.
     */
    public View bifocalHolder;
    public View clientHolder;
    /**
     * Its bounds, converted to dp, are reported as the safe area in reportScreenAreas.
     */
    public View measurementView;
    /**
     * Attached with attachWebView(false) in onCreate; the bifocal fragment below gets
     * attachWebView(true).
     */
    public Fragment_WebView clientFragment;
    public Fragment_WebView bifocalFragment;
    /**
     * Only assigned in onCreate when the activity is recreated, by looking up the fragment tagged
     * fragAuth, so it stays null on a fresh start.
     */
    public AuthFragment authFragment;
    public EventBus eventBus;
    /**
     * At most one timer is kept: startScreenTimer cancels the old one before starting a new one,
     * and releaseScreenOn cancels it and sets this to null.
     */
    public ScreenTimer screenTimer;
    public DatePickerDialog datePicker;
    /**
     * Echoed back as the field key of the ui:datepicker:response message in onDateSet.
     */
    public String datePickerField;
    public final NautilusApp nautilusApp = NautilusApp.instance;
    /**
     * Session id saved in onStop and compared in onResume; a change makes onResume report screen
     * areas again.
     */
    public String lastSessionId = "";
    /**
     * Set from the REFERRER extra in handleIntent; an intent without that extra leaves the earlier
     * value in place.
     */
    public String referrer = null;
    /**
     * Both receivers are built from the same class and told apart by the second argument; onStart
     * registers this one for download-complete broadcasts and the next for power-save changes, and
     * onStop unregisters both.
     */
    public final DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver(this, 0);
    public final DownloadCompleteReceiver powerSaveReceiver = new DownloadCompleteReceiver(this, 1);
    /**
     * The passkey (credential) manager, created on the first ui:passkey message and reused.
     */
    public CredentialManager passkeyHelper;

    static {
        defaultCode = 0;
    }

    /**
     * Static, so it can be called without an activity instance; the message goes to whatever
     * subscribes to ClientEvent on the default bus.
     */
    public static void sendReferrer(String installUrl, String sessionUrl) {
        try {
            JSONObject urls = new JSONObject();
            // A null URL is stored as JSONObject.NULL because put with a plain null removes the
            // key, and the client would then see no install or session key at all.
            urls.put("install", installUrl == null ? JSONObject.NULL : installUrl);
            urls.put("session", sessionUrl == null ? JSONObject.NULL : sessionUrl);
            JSONObject message = new JSONObject();
            message.put("name", "platform:referrer");
            message.put("dest", "client");
            message.put("urls", urls);
            EventBus.getDefault().post(new ClientEvent(message));
        } catch (Throwable e) {
            // Any failure while building or posting is logged with code 5017 and dropped.
            Logger.error(5017, e);
        }
    }

    /**
     * Builds three rectangles in dp and sends the same map as platform traits to both the client
     * and the bifocal page. Called on configuration changes and from onResume; does nothing before
     * layoutView is set, and any exception is logged with code 5007.
     */
    public final void reportScreenAreas() {
        try {
            if (this.layoutView != null) {
                HashMap areas = new HashMap<>();
                Rect rect = new Rect();
                this.layoutView.getDrawingRect(rect);
                // getDrawingRect gives the view's own box, which for an unscrolled root is 0, 0,
                // width, height in pixels, converted here to dp.
                areas.put("screenArea", new Rect(pxToDp(rect.left), pxToDp(rect.top), pxToDp(rect.right), pxToDp(rect.bottom)));
                Rect safeArea = new Rect(pxToDp(this.measurementView.getLeft()), pxToDp(this.measurementView.getTop()), pxToDp(this.measurementView.getRight()), pxToDp(this.measurementView.getBottom()));
                areas.put("safeArea", safeArea);
                NautilusApp nautilusApp = NautilusApp.instance;
                // Insets come from the app object in pixels. Example at density 2.75: a 132 px top
                // inset gives top ceil(132 / 2.75) = 48, and a 2400 px high layout with a 66 px
                // bottom inset gives bottom ceil(2334 / 2.75) = 849.
                Rect immersiveArea = new Rect(pxToDp(nautilusApp.insetLeft), pxToDp(nautilusApp.insetTop), pxToDp(this.layoutView.getRight() - nautilusApp.insetRight), pxToDp(this.layoutView.getHeight() - nautilusApp.insetBottom));
                // In multi-window mode the immersive area may not exceed the safe area vertically
                if (isInMultiWindowMode()) {
                    // Example: safe area top 24 and immersive top 0 give an immersive top of 24;
                    // the left and right edges are never clamped.
                    if (immersiveArea.top < safeArea.top) {
                        immersiveArea.top = safeArea.top;
                    }
                    if (immersiveArea.bottom > safeArea.bottom) {
                        immersiveArea.bottom = safeArea.bottom;
                    }
                }
                areas.put("immersiveArea", immersiveArea);
                // Both destinations get the identical map, so the two pages always see the same
                // geometry.
                NautilusApp.instance.platformBridge.sendPlatformTraits(this, "client", areas);
                NautilusApp.instance.platformBridge.sendPlatformTraits(this, "bifocal", areas);
                // While the bifocal view shows, the playback state is re-sent along with the areas.
                if (nautilusApp.platformBridge.visibleSurface == 2) {
                    nautilusApp.mediaService.reportPlaybackState();
                }
            }
        } catch (Throwable e) {
            Logger.error(5007, e);
        }
    }

    /**
     * Skips everything when tint is null or when the CLIENT_VIEW_FITS_SYSTEM_WINDOWS resource is
     * true. The tint object carries an overall tint string, which a nested top object (and before
     * API 30 a bottom object) can override for one bar.
     */
    public final void applyStatusBarTint(JSONObject tint) {
        if (tint != null) {
            if (!getResources().getBoolean(R.bool.CLIENT_VIEW_FITS_SYSTEM_WINDOWS)) {
                boolean topDark;
                Window window = getWindow();
                // Only the exact string dark counts as dark; a missing key gives an empty string
                // and therefore light-bar appearance.
                boolean dark = tint.optString("tint").equals("dark");
                try {
                    // If top exists but is not an object, getJSONObject throws and the overall
                    // tint is used instead.
                    if (tint.has("top")) {
                        topDark = tint.getJSONObject("top").optString("tint").equals("dark");
                    } else {
                        topDark = dark;
                    }
                } catch (JSONException e) {
                    topDark = dark;
                }
                View decorView;
                int flags;
                // API 30 and later use the insets controller. In this branch the bottom key is
                // never read; the navigation bar follows the overall tint.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    WindowInsetsControllerCompat controller;
                    decorView = window.getDecorView();
                    controller = WindowCompat.getInsetsController(window, decorView);
                    // A dark tint turns the light appearance off, which gives light bar icons; any
                    // other tint gives dark icons.
                    controller.setAppearanceLightStatusBars(!topDark);
                    controller.setAppearanceLightNavigationBars(!dark);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // Bar colours are ignored from API 35 on; the bars stay transparent when
                        // the system adds no contrast scrim.
                        window.setStatusBarContrastEnforced(false);
                        window.setNavigationBarContrastEnforced(false);
                    } else {
                        // API 30 to 34 make both bars transparent by colour instead of turning off
                        // contrast enforcement.
                        window.setNavigationBarColor(Color.TRANSPARENT);
                        window.setStatusBarColor(Color.TRANSPARENT);
                    }
                } else {
                    // Below API 30 the legacy system UI visibility flags are edited in place,
                    // starting from the current value.
                    decorView = window.getDecorView();
                    flags = decorView.getSystemUiVisibility();
                    window.setStatusBarColor(Color.TRANSPARENT);
                    if (topDark) {
                        // A "dark" top tint clears the light status bar flag and any other tint
                        // sets it, leaving the other visibility bits untouched.
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    decorView.setSystemUiVisibility(flags);
                    // The light navigation bar flag only exists from API 26, so older versions
                    // change only the status bar here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Starts from the overall tint; a bottom value that is not an object
                        // throws, is ignored, and keeps that default.
                        boolean bottomDark = dark;
                        try {
                            if (tint.has("bottom")) {
                                bottomDark = tint.getJSONObject("bottom").optString("tint").equals("dark");
                            }
                        } catch (JSONException e) {
                        }
                        window.setNavigationBarColor(Color.TRANSPARENT);
                        // The light navigation bar flag is cleared for a "dark" bottom tint and
                        // set otherwise, and the status bar bit computed above is kept in flags.
                        decorView.setSystemUiVisibility(bottomDark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                }
            }
        }
    }

    /**
     * Called from onStart; chooses between hiding the system bars and showing them with
     * applyWindowFlags.
     */
    public final void applyImmersiveMode() {
        PlatformBridge platformBridge = NautilusApp.instance.platformBridge;
        // Bars are hidden only when the bifocal view shows, immersive is set and the window is not
        // in multi-window mode. In multi-window with immersive set, nothing changes here. Every
        // other case runs applyWindowFlags.
        if (platformBridge.visibleSurface != 2) {
            applyWindowFlags();
        } else if (platformBridge.immersive) {
            if (!isInMultiWindowMode()) {
                WindowInsetsControllerCompat controller;
                // Below API 35 the decor is told not to fit system windows so content draws behind
                // the bars; from API 35 this call is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                }
                Window window = getWindow();
                View view = this.layoutView;
                controller = WindowCompat.getInsetsController(window, view);
                controller.hide(WindowInsetsCompat.Type.systemBars());
                // With this behaviour a swipe from the edge shows the bars only for a moment
                // instead of leaving immersive mode.
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            applyWindowFlags();
        }
    }

    /**
     * Called from onStart and onConfigurationChanged, so entering or leaving multi-window mode
     * switches between the user setting and the bridge value.
     */
    public final void applyOrientation() {
        if (isInMultiWindowMode()) {
            // The bridge's orientation applies only to a full-screen window.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            // The bridge value is passed straight through as an ActivityInfo screen-orientation
            // constant.
            setRequestedOrientation(NautilusApp.instance.platformBridge.orientation);
        }
    }

    /**
     * Called from onStart, showBifocalHolder, every finger lift and every key press; when the
     * condition fails it neither sets the keep-on flag nor touches an existing timer.
     */
    public final void startScreenTimer() {
        PlatformBridge platformBridge = NautilusApp.instance.platformBridge;
        // The screen is kept on only while paused in the bifocal view. Any previous timer is
        // cancelled, so only one ScreenTimer runs at a time.
        if (platformBridge.paused && FormattingUtil.matchesMode(platformBridge.visibleSurface, 2)) {
            if (this.layoutView == null) {
                this.layoutView = findViewById(R.id.layout);
            }
            this.layoutView.setKeepScreenOn(true);
            CountDownTimer countDownTimer = this.screenTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // A fresh timer per call, so each touch or key press starts the countdown from the
            // beginning.
            this.screenTimer = new ScreenTimer(this);
            this.screenTimer.start();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Each finger lift restarts the screen timer.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            startScreenTimer();
        }
        // The event is always passed on unchanged; restarting the timer never consumes a touch.
        return super.dispatchTouchEvent(motionEvent);
    }

    /** Hides the auth view with the slide animations and brings the client back to the foreground. */
    public final void hideAuthFragment() {
        if (!isFinishing() && !isDestroyed() && this.authFragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // slide_up plays as the enter animation and slide_down as the exit; the zeros mean no
            // pop animations.
            transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, 0, 0);
            transaction.hide(this.authFragment);
            transaction.commit();
            // Runs the hide at once, so the fragment is already hidden when the client page is
            // told it is visible on the next line.
            supportFragmentManager.executePendingTransactions();
            this.clientFragment.publishVisibility(true);
        }
    }

    /**
     * Makes the client view the visible one: records visibleSurface 3, drops the keep-screen-on
     * state and tells each page its new visibility. Does nothing while finishing or destroyed, and
     * exceptions are logged with code 5006.
     */
    public final void showClientHolder() {
        try {
            if (!(isFinishing() || isDestroyed())) {
                // The hidden holder is INVISIBLE, so it keeps its layout space instead of being
                // removed.
                this.bifocalHolder.setVisibility(View.INVISIBLE);
                this.clientHolder.setVisibility(View.VISIBLE);
                NautilusApp.instance.platformBridge.visibleSurface = 3;
                releaseScreenOn();
                this.clientFragment.publishVisibility(true);
                this.bifocalFragment.publishVisibility(false);
            }
        } catch (Throwable e) {
            Logger.error(5006, e);
        }
    }

    /**
     * Runs for configuration changes the activity handles itself instead of being recreated.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        NautilusApp nautilusApp = NautilusApp.instance;
        NautilusWebView nautilusWebView = nautilusApp.mainWebView;
        if (nautilusWebView != null) {
            // The main and blank web views are held on the app object and may be null, so each is
            // checked before it reapplies dark mode.
            nautilusWebView.applyDarkMode();
        }
        nautilusWebView = nautilusApp.blankWebView;
        if (nautilusWebView != null) {
            nautilusWebView.applyDarkMode();
        }
        applyOrientation();
        reportScreenAreas();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // API 33 and later register with the platform back dispatcher, which uses the callback only
        // when the manifest sets enableOnBackInvokedCallback; otherwise back arrives through
        // onBackPressed. The compat dispatcher below serves that path and every earlier version
        // (with the opt-in, its own platform callback is registered later and takes the event).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new BackCallback(1, this));
        }
        // The compat back callback is tied to this activity as lifecycle owner, so it is active
        // only while the activity is started.
        ListenerGroup backCallback = new ListenerGroup(this, 1);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // layoutInDisplayCutoutMode exists from API 28, so older versions keep the default cutout
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Content reaches into the cutout only when the client view does not fit system
            // windows.
            getWindow().getAttributes().layoutInDisplayCutoutMode = getResources().getBoolean(R.bool.CLIENT_VIEW_FITS_SYSTEM_WINDOWS) ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        this.layoutView = findViewById(R.id.layout);
        this.bifocalHolder = findViewById(R.id.bifocalHolder);
        this.clientHolder = findViewById(R.id.clientHolder);
        this.measurementView = findViewById(R.id.measurementView);
        // Both fragments come from the inflated layout and may be null if missing; attachWebView
        // is called only when they are found.
        this.clientFragment = (Fragment_WebView) getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
        if (this.clientFragment != null) {
            this.clientFragment.attachWebView(false);
        }
        this.bifocalFragment = (Fragment_WebView) getSupportFragmentManager().findFragmentById(R.id.fragment_webview_bifocal);
        if (this.bifocalFragment != null) {
            this.bifocalFragment.attachWebView(true);
        }
        // A bundle means recreation, so an auth fragment added earlier may still be in the
        // fragment manager under that tag.
        if (bundle != null) {
            this.authFragment = (AuthFragment) getSupportFragmentManager().findFragmentByTag("fragAuth");
        }
        this.eventBus = EventBus.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The insets listener is set only on API 28 and later.
            this.layoutView.setOnApplyWindowInsetsListener(new ScreenInsetsListener(this));
        }
        // Posted to the layout's queue, so it runs after onCreate returns instead of during it.
        this.layoutView.post(new TargetRunnable(1, this));
    }

    /**
     * Reports the picked date back to the client page for the field stored in datePickerField.
     * Exceptions are logged with code 5015.
     */
    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        try {
            JSONObject message = new JSONObject();
            message.accumulate("name", "ui:datepicker:response");
            message.accumulate("dest", "client");
            // accumulate on a fresh key acts like put, so a null datePickerField leaves the field
            // key out of the message.
            message.accumulate("field", this.datePickerField);
            Calendar calendar = Calendar.getInstance();
            // month is zero-based as both DatePicker and Calendar use it, so month index 0 is
            // written as 01.
            calendar.set(year, month, dayOfMonth);
            // Locale.US keeps the digits ASCII whatever the device language is.
            message.accumulate("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
            this.eventBus.post(new ClientEvent(message));
        } catch (Throwable e) {
            Logger.error(5015, e);
        }
    }

    @Subscribe
    public void onEvent(EventEnvelope eventEnvelope) {
        JSONObject message;
        String shareName = "";
        if (eventEnvelope != null) {
            String name;
            message = (JSONObject) eventEnvelope.json;
            if (message != null) {
                name = message.optString("name");
            } else {
                name = "";
            }
            if (name.equals("nav:back:noop") && !isFinishing()) {
                finish();
                return;
            } else if (name.startsWith("nav:share:")) {
                if (message != null) {
                    shareName = message.optString("name");
                }
                JSONObject shareData;
                String title;
                String subtitle;
                switch (shareName) {
                    // Image and file shares share one path: write the data to a shareable file, or
                    // download from the URL if no file was written.
                    case "nav:share:image":
                    case "nav:share:file":
                        try {
                            if (message == null) {
                                shareData = new JSONObject();
                            } else {
                                shareData = message;
                            }
                            title = shareData.optString("title");
                            String data = shareData.optString("data");
                            String url = shareData.optString("url");
                            String filename = shareData.optString("filename");
                            String mimeType = null;
                            if (!TextUtils.isEmpty(filename)) {
                                // Extension is the text after the last dot, for example jpg from
                                // cover.jpg, which MimeTypeMap maps to image/jpeg; a name with no
                                // dot uses the whole name, since lastIndexOf gives -1 and the
                                // substring starts at 0.
                                String extension = filename.substring(filename.lastIndexOf(".") + 1);
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            }
                            // A returned content URI means the file was written and is shared with
                            // the title as both subject and text; a null URI falls back to
                            // downloading from url.
                            Uri contentUri = ShareUtil.writeShareFile(this, filename, data, true);
                            if (contentUri != null) {
                                ShareUtil.shareFile(this, title, title, contentUri, mimeType);
                                break;
                            } else {
                                ShareUtil.download(title, filename, url, mimeType);
                                break;
                            }
                        } catch (Throwable e) {
                            // Failures in either path are logged with code 8106; text and URL
                            // shares use 8104 and 8105.
                            Logger.error(8106, e);
                            break;
                        }
                    case "nav:share:text":
                        try {
                            if (message == null) {
                                shareData = new JSONObject();
                            } else {
                                shareData = message;
                            }
                            // No URI is passed, so the text itself is what gets shared, as
                            // text/plain.
                            ShareUtil.shareFile(this, shareData.optString("title"), shareData.optString("text"), null, "text/plain");
                            break;
                        } catch (Throwable e) {
                            Logger.error(8104, e);
                            break;
                        }
                    case "nav:share:url":
                        try {
                            if (message == null) {
                                shareData = new JSONObject();
                            } else {
                                shareData = message;
                            }
                            title = shareData.optString("title");
                            subtitle = shareData.optString("subtitle");
                            // Example: title A and subtitle B become A - B; an empty subtitle
                            // leaves the title as it is.
                            if (!TextUtils.isEmpty(subtitle)) {
                                title = new StringBuilder(String.valueOf(title)).append(" - ").append(subtitle).toString();
                            }
                            // The URL is shared as plain text rather than as a content URI.
                            ShareUtil.shareFile(this, title, shareData.optString("url"), null, "text/plain");
                            break;
                        } catch (Throwable e) {
                            Logger.error(8105, e);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every key-down restarts the screen timer; the event is then passed on unchanged.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            startScreenTimer();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents sent to the running instance go through the same handleIntent path as the launch
        // intent.
        handleIntent(intent);
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Only a fresh create handles the launch intent, so recreation after a configuration
        // change or process restore does not replay it.
        if (bundle == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2782 is the location request code and 2783 the one used by
        // requestNotificationPermission; other codes are ignored.
        switch (requestCode) {
            case 2782:
                // An empty result array, as delivered when the request is interrupted, counts as a
                // denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    sendLocation(null, false, "authorization denied");
                    return;
                } else {
                    requestLocation();
                    return;
                }
            case 2783:
                // The flag set in requestNotificationPermission is reset to FALSE and the notifier
                // refreshed.
                BridgeState bridgeState = this.nautilusApp.notifier;
                bridgeState.hasNotificationPermission = Boolean.FALSE;
                bridgeState.refresh();
                return;
            default:
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        String sessionId = DeviceState.getSessionId();
        NautilusApp nautilusApp = this.nautilusApp;
        boolean noDisplayAreas = nautilusApp.platformBridge.noDisplayAreas;
        // Screen areas are re-sent when the bridge flags that none were received or when the
        // session changed while the activity was stopped.
        if (noDisplayAreas || !sessionId.equals(this.lastSessionId)) {
            reportScreenAreas();
        }
        // On a return from the browser this runs after onNewIntent, so a callback already handled
        // by handleIntent has called cancelOAuth(false) and cleared oauthInProgress. Only a
        // return without a callback sends ui:oauth:canceled.
        cancelOAuth(true);
        // Network state and, if the audio player is active, playback state are re-sent on every
        // resume.
        nautilusApp.reportNetworkState(false);
        if (nautilusApp.isAudioPlayerActive()) {
            nautilusApp.mediaService.reportPlaybackState();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with unregister in onStop; EventBus throws if a subscriber registers twice, so
        // the two must stay balanced.
        this.eventBus.register(this);
        NautilusApp nautilusApp = this.nautilusApp;
        nautilusApp.appVisible = true;
        // Mode 1 shows the bifocal view. Mode 2 shows the client view and hides any restored auth
        // fragment. Mode 0 calls hideAuthFragment() when no auth fragment is held.
        switch (FormattingUtil.getModeState(nautilusApp.platformBridge.visibleSurface)) {
            case 0:
                if (this.authFragment == null) {
                    hideAuthFragment();
                }
                break;
            case 1:
                showBifocalHolder();
                break;
            case 2:
                showClientHolder();
                if (!(isFinishing() || isDestroyed() || this.authFragment == null)) {
                    hideAuthFragment();
                }
                break;
        }
        // Window state is reapplied in this order each start: orientation, bars, screen timer,
        // then bar tint from the bridge's pendingAck, which applyStatusBarTint ignores when null.
        applyOrientation();
        applyImmersiveMode();
        startScreenTimer();
        applyStatusBarTint(nautilusApp.platformBridge.pendingAck);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // ContextCompat supplies the export flag that newer platforms require; exported so system
        // broadcasts such as download completion can reach the receiver.
        ContextCompat.registerReceiver(this, downloadReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        intentFilter = new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED");
        ContextCompat.registerReceiver(this, powerSaveReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public final void onStop() {
        // Saved before anything else, so onResume can tell whether the session changed while
        // stopped.
        this.lastSessionId = DeviceState.getSessionId();
        NautilusApp nautilusApp = this.nautilusApp;
        nautilusApp.appVisible = false;
        releaseScreenOn();
        this.eventBus.unregister(this);
        // The page that was showing is told it is hidden: mode 1 means bifocal and mode 2 means
        // client, as in onStart.
        switch (FormattingUtil.getModeState(nautilusApp.platformBridge.visibleSurface)) {
            case 1:
                this.bifocalFragment.publishVisibility(false);
                break;
            case 2:
                this.clientFragment.publishVisibility(false);
                break;
        }
        try {
            // unregisterReceiver throws for a receiver that is not registered; the exception is
            // swallowed so onStop always reaches super.onStop.
            unregisterReceiver(downloadReceiver);
        } catch (Throwable e) {
        }
        try {
            unregisterReceiver(powerSaveReceiver);
        } catch (Throwable e) {
        }
        super.onStop();
    }

    /**
     * Makes the bifocal view the visible one and logs a line describing the open book. Does
     * nothing while finishing or destroyed; view-switch errors are logged with 5005.
     */
    public final void showBifocalHolder() {
        NautilusApp nautilusApp = this.nautilusApp;
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            this.bifocalHolder.setVisibility(View.VISIBLE);
            this.clientHolder.setVisibility(View.INVISIBLE);
            // Must be set before startScreenTimer, which only keeps the screen on when
            // visibleSurface says bifocal.
            nautilusApp.platformBridge.visibleSurface = 2;
            startScreenTimer();
            this.clientFragment.publishVisibility(false);
            this.bifocalFragment.publishVisibility(true);
            // Diagnostic logging has its own try, so a failure here (code 5018) never undoes the
            // view switch above.
            try {
                OpenBookLoader openBookLoader = nautilusApp.currentOpenbook;
                if (openBookLoader != null) {
                    String backgroundInfo = "";
                    // Only audiobooks add the background setting to the log line.
                    if (openBookLoader.isAudiobook()) {
                        backgroundInfo = " bg setting: " + DeviceState.getBackgroundSetting() + ";";
                    }
                    TitleMetadata titleMetadata = nautilusApp.currentTitle;
                    // Without a current title, sample and openPath are logged as n/a.
                    String sample = titleMetadata == null ? "n/a" : String.valueOf(titleMetadata.sample);
                    TitleMetadata currentMetadata = nautilusApp.currentTitle;
                    String openPath = currentMetadata != null ? currentMetadata.openPath : "n/a";
                    OpenBookLoader loader = nautilusApp.currentOpenbook;
                    Logger.log(0, null, "open " + loader.format + "; downloaded: " + loader.downloaded + ";" + backgroundInfo + " isSample: " + sample + "; openPath: " + openPath);
                }
            } catch (Throwable e) {
                Logger.error(5018, e);
            }
        } catch (Throwable e) {
            Logger.error(5005, e);
        }
    }

    /**
     * Checks Play Services, logs any non-success status with a readable label, and then either
     * asks the platform to fix the services, requests notification permission, or just refreshes
     * the notifier.
     */
    public final void checkPlayServices(boolean shouldWarn) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int availabilityStatus = availability.isGooglePlayServicesAvailable(this);
        if (availabilityStatus != ConnectionResult.SUCCESS) {
            // SUCCESS is not logged.
            Logger.log(5010, null, new StringBuilder("Play Services status: ").append(availabilityStatus != ConnectionResult.SERVICE_MISSING ? availabilityStatus != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? availabilityStatus != ConnectionResult.SERVICE_DISABLED ? availabilityStatus != ConnectionResult.SERVICE_INVALID ? availabilityStatus != ConnectionResult.SERVICE_UPDATING ? availabilityStatus != ConnectionResult.SERVICE_MISSING_PERMISSION ? FormattingUtil.formatCode(availabilityStatus, "other (", ")") : "missing permission" : "updating" : "invalid" : "disabled" : "update required" : "missing").toString());
        }
        if (availabilityStatus != ConnectionResult.SUCCESS && availabilityStatus != ConnectionResult.SERVICE_MISSING && availabilityStatus != ConnectionResult.SERVICE_INVALID) {
            // The outer test already excludes SERVICE_MISSING and SERVICE_INVALID, so this branch
            // only runs for SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_DISABLED. The task
            // callbacks then own the follow-up, and this method returns without touching
            // notifications.
            if (availabilityStatus == ConnectionResult.SERVICE_MISSING || availabilityStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || availabilityStatus == ConnectionResult.SERVICE_DISABLED || availabilityStatus == ConnectionResult.SERVICE_INVALID) {
                // Starts the platform flow that tries to make Play Services available; shouldWarn
                // is handed to the success handler, and failures are handled on the main thread.
                Task<Void> availabilityTask = availability.makeGooglePlayServicesAvailable(this);
                availabilityTask.addOnSuccessListener(new ResultHandler(0, this, shouldWarn));
                ActivityCallback failureCallback = new ActivityCallback(this, 1);
                availabilityTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureCallback);
                return;
            }
        }
        // Only a fully available status (SUCCESS) goes on to the notification permission request.
        // Every other status just refreshes the notifier.
        if (availabilityStatus == ConnectionResult.SUCCESS) {
            requestNotificationPermission(shouldWarn);
        } else {
            this.nautilusApp.notifier.refresh();
        }
    }

    /**
     * Routes an intent to the client in this order: notification tap, search action, media search,
     * data URI (OAuth callback scheme or app-link host), else shortcut extras. The referrer is
     * captured first in every case; a null intent is ignored.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            Uri referrerUri = intent.getParcelableExtra("android.intent.extra.REFERRER");
            if (referrerUri != null) {
                this.referrer = referrerUri.toString();
            }
            Uri data = intent.getData();
            String action = intent.getAction();
            NautilusApp nautilusApp = this.nautilusApp;
            // The notifier's own action string marks a tap on one of its notifications;
            // notificationData carries the JSON payload.
            if (action != null && action.equals(nautilusApp.notifier.notificationAction)) {
                BridgeState bridgeState = nautilusApp.notifier;
                String notificationData = intent.getStringExtra("notificationData");
                if (notificationData != null) {
                    JSONObject notification;
                    try {
                        JSONObject message = new JSONObject(notificationData);
                        // Without a notification key both message and notification end up null.
                        if (message.has("notification")) {
                            notification = message.optJSONObject("notification");
                            if (message.has("supplement")) {
                                message.optJSONObject("supplement");
                            } else {
                                new JSONObject();
                            }
                        } else {
                            message = null;
                            notification = null;
                        }
                        if (message != null) {
                            try {
                                // name and dest are added to the payload itself, so the client
                                // receives the whole payload including the notification object.
                                message.put("name", "notifier:handle");
                                message.put("dest", "client");
                            } catch (JSONException e) {
                            }
                        }
                        PlatformBridge platformBridge = bridgeState.app.platformBridge;
                        // Deliver now if the bridge is ready, otherwise keep it for later
                        if (platformBridge.ready) {
                            platformBridge.routeMessage(message);
                        } else {
                            bridgeState.pendingMessage = message;
                        }
                    } catch (Throwable e) {
                        // A payload that fails to parse is logged with 3013 and the method returns
                        // before any notification is cancelled.
                        Logger.error(3013, e);
                        return;
                    }
                    try {
                        NotificationManager notificationManager = bridgeState.notificationManager;
                        // The notification id string is the tag and NOTIFICATION_ID the numeric
                        // id; a missing or JSON-null id cancels the untagged notification.
                        notificationManager.cancel(notification != null && !notification.isNull("id") ? notification.optString("id") : null, BridgeState.NOTIFICATION_ID);
                    } catch (Throwable e) {
                    }
                }
            } else if (action != null && action.equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                String query = intent.getStringExtra("query");
                if (query != null) {
                    // The search query goes to the client as nav:search with a single query field.
                    nautilusApp.platformBridge.sendWithPair("nav:search", new Pair<>("query", query));
                }
            } else if (action != null && action.equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
                // A media search is only logged when a media service exists; nothing is sent to
                // the client.
                if (nautilusApp.mediaService != null) {
                    String query = intent.getStringExtra("query");
                    Logger.log(0, null, "MediaService playFromQuery " + query + ". Not implemented.");
                }
            } else if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();
                if (scheme != null && scheme.equals(getString(R.string.external_auth_scheme))) {
                    try {
                        // Clearing the OAuth flag first, without an event, stops the following
                        // onResume from reporting the flow as canceled.
                        cancelOAuth(false);
                        JSONObject message = new JSONObject();
                        message.accumulate("name", "ui:oauth:callback");
                        message.accumulate("dest", "client");
                        message.accumulate("url", data.toString());
                        nautilusApp.platformBridge.routeMessage(message);
                    } catch (Throwable e) {
                        Logger.error(5002, e);
                    }
                } else if (host != null && host.equals(getString(R.string.app_link_host))) {
                    try {
                        String[] split = data.toString().split(host);
                        String path = split.length > 1 ? split[1] : "/";
                        nautilusApp.platformBridge.sendWithPair("nav:go", new Pair<>("path", path));
                    } catch (Throwable e) {
                    }
                }
            } else {
                String shortcut = intent.getStringExtra("shortcut");
                // A widget or notification extra without a shortcut opens the current title via
                // nav:title.
                boolean openTitle = intent.hasExtra("widget") || intent.hasExtra("notification");
                if (shortcut == null && openTitle) {
                    shortcut = "nav:title";
                }
                // Only names starting with nav: are forwarded, with no extra fields.
                if (shortcut != null && shortcut.startsWith("nav:")) {
                    nautilusApp.platformBridge.sendWithPair(shortcut, null);
                }
            }
        }
    }

    /**
     * Notification permission only exists from API 33; older versions go straight to refresh.
     */
    public final void requestNotificationPermission(boolean showRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag stores whether the system would show a rationale for the permission, read
            // before the grant check.
            this.nautilusApp.notifier.hasNotificationPermission = Boolean.valueOf(shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"));
            // A granted permission never prompts again.
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                this.nautilusApp.notifier.refresh();
                return;
            }
            // When showRequest is false, a missing permission is never requested and the notifier
            // is only refreshed.
            if (showRequest) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 2783);
                return;
            }
            this.nautilusApp.notifier.refresh();
        } else {
            this.nautilusApp.notifier.refresh();
        }
    }

    /**
     * Divides by display density and rounds up. Example at density 2.625: 100 px gives 38.095,
     * reported as 39 dp.
     */
    public final int pxToDp(int px) {
        return (int) Math.ceil((double) (((float) px) / getResources().getDisplayMetrics().density));
    }

    /**
     * Counterpart of the hiding path in applyImmersiveMode: same edge-to-edge setup below API 35,
     * but the system bars are shown.
     */
    public final void applyWindowFlags() {
        WindowInsetsControllerCompat controller;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        Window window = getWindow();
        View view = this.layoutView;
        controller = WindowCompat.getInsetsController(window, view);
        controller.show(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Sends the last known coarse location to the client, from the fused provider when Play
     * Services is available, otherwise from the best enabled LocationManager provider.
     */
    public final void requestLocation() {
        try {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // The availability check uses the application object as its context.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.nautilusApp) == ConnectionResult.SUCCESS) {
                    Task<Location> locationTask = LocationServices.getFusedLocationProviderClient(this).getLastLocation();
                    ActivityCallback successCallback = new ActivityCallback(this, 2);
                    // Listeners are bound to this activity's lifecycle
                    locationTask.addOnSuccessListener(this, successCallback);
                    ActivityCallback failureCallback = new ActivityCallback(this, 0);
                    locationTask.addOnFailureListener(this, failureCallback);
                    return;
                }
                LocationManager locationManager = (LocationManager) getSystemService("location");
                if (locationManager != null) {
                    Criteria criteria = new Criteria();
                    // Coarse accuracy matches the coarse-location permission checked above.
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    // true limits the choice to enabled providers, so null here means no suitable
                    // provider is switched on.
                    String bestProvider = locationManager.getBestProvider(criteria, true);
                    if (bestProvider != null) {
                        Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
                        if (lastKnownLocation != null) {
                            sendLocation(lastKnownLocation, false, null);
                        } else {
                            sendLocation(null, false, "error retrieving location");
                        }
                    } else {
                        sendLocation(null, false, "location services disabled");
                    }
                }
            } else {
                // Without the coarse permission the client is told authorization is required.
                sendLocation(null, true, null);
            }
        } catch (Throwable e) {
            // Any exception reports a generic failure to the client and is logged with code 5001.
            sendLocation(null, false, "error retrieving location");
            Logger.error(5001, e);
        }
    }

    /**
     * Back: a visible auth view goes back in its own history or closes; otherwise a web page
     * decides between sending nav:back to the client and finishing the activity.
     */
    public final void handleBack() {
        Fragment fragment = this.authFragment;
        if (fragment != null && fragment.isVisible()) {
            AuthFragment authFragment = this.authFragment;
            WebView authWebView = authFragment.webView;
            if (authWebView != null && authWebView.canGoBack()) {
                authFragment.webView.goBack();
                return;
            }
            hideAuthFragment();
            return;
        }
        WebView clientWebView = this.clientFragment.webView;
        String url;
        if (clientWebView != null) {
            url = clientWebView.getUrl();
        } else {
            url = null;
        }
        // When the bifocal view shows, its page's URL replaces the client's in this decision.
        if (NautilusApp.instance.platformBridge.visibleSurface == 2) {
            WebView bifocalWebView = this.bifocalFragment.webView;
            if (bifocalWebView != null) {
                url = bifocalWebView.getUrl();
            } else {
                url = null;
            }
        }
        // Only a remote page gets nav:back; a file: or data: page, or no URL at all, finishes the
        // activity.
        if (url != null && !url.startsWith("file:") && !url.startsWith("data:")) {
            ((NautilusApp) getApplication()).platformBridge.sendWithPair("nav:back", null);
            return;
        }
        finish();
    }

    /**
     * Clears the keep-on flag and drops any running timer; with no timer it just clears the flag.
     */
    public final void releaseScreenOn() {
        if (this.layoutView == null) {
            this.layoutView = findViewById(R.id.layout);
        }
        this.layoutView.setKeepScreenOn(false);
        CountDownTimer countDownTimer = this.screenTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.screenTimer = null;
        }
    }

    public final void cancelOAuth(boolean sendEvent) {
        NautilusApp nautilusApp = this.nautilusApp;
        // ui:oauth:canceled is sent only if a flow was started and sendEvent is true.
        // oauthInProgress is cleared either way, so the event goes out at most once per flow.
        if (nautilusApp.oauthInProgress && sendEvent) {
            try {
                JSONObject event = new JSONObject();
                event.accumulate("name", "ui:oauth:canceled");
                event.accumulate("dest", "client");
                nautilusApp.platformBridge.routeMessage(event);
            } catch (Throwable e) {
                Logger.error(5005, e);
            }
        }
        nautilusApp.oauthInProgress = false;
    }

    /**
     * The message carries exactly one outcome, checked in order: authorization required, then
     * coordinates, then failure text; a null error leaves the failure key out, since accumulate
     * with null adds nothing.
     */
    public final void sendLocation(Location location, boolean required, String error) {
        try {
            JSONObject event = new JSONObject();
            event.accumulate("name", "geolocation:coordinates");
            event.accumulate("dest", "client");
            if (required) {
                event.accumulate("authorization", "required");
            } else if (location != null) {
                event.accumulate("latitude", location.getLatitude());
                event.accumulate("longitude", location.getLongitude());
            } else {
                event.accumulate("failure", error);
            }
            // Posted as a ClientEvent on this activity's bus reference.
            this.eventBus.post(new ClientEvent(event));
        } catch (Throwable e) {
            Logger.error(5002, e);
        }
    }

    /**
     * Each shell event is handed to DispatchRunnable on the UI thread, so it may be posted from
     * any thread.
     */
    @Subscribe
    public void onEvent(ShellEvent shellEvent) {
        runOnUiThread(new DispatchRunnable(0, this, shellEvent));
    }
}
