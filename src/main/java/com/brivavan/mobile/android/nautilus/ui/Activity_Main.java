package com.brivavan.mobile.android.nautilus.ui;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.DatePicker;

import androidx.fragment.app.b;
import androidx.fragment.app.d;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;
import com.brivavan.mobile.android.sora.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityCallback;
import unnamed.AuthFragment;
import unnamed.BackCallback;
import unnamed.BackDispatcherCompat;
import unnamed.BridgeState;
import unnamed.ContextHelper;
import unnamed.DeviceState;
import unnamed.DispatchRunnable;
import unnamed.DispatchRunnable2;
import unnamed.DownloadCompleteReceiver;
import unnamed.EventEnvelope;
import unnamed.EventMessage;
import unnamed.FormattingUtil;
import unnamed.InsetsListener;
import unnamed.ListenerGroup;
import unnamed.Log2;
import unnamed.NautilusWebView;
import unnamed.OpenBookLoader;
import unnamed.PendingFragment;
import unnamed.PlatformBridge;
import unnamed.ResultHandler;
import unnamed.ScreenTimer;
import unnamed.ShellEvent;
import unnamed.StatusBarHelper;
import unnamed.WindowAttributesHelper;
import unnamed.a7;
import unnamed.dh2;
import unnamed.dq1;
import unnamed.ej0;
import unnamed.eq1;
import unnamed.gv2;
import unnamed.hv2;
import unnamed.i53;
import unnamed.iq1;
import unnamed.j33;
import unnamed.jv2;
import unnamed.k4;
import unnamed.k53;
import unnamed.kl;
import unnamed.kv2;
import unnamed.l50;
import unnamed.l61;
import unnamed.nq1;
import unnamed.o6;
import unnamed.or0;
import unnamed.pr0;
import unnamed.qq1;
import unnamed.re2;
import unnamed.rf1;
import unnamed.rr0;
import unnamed.sf0;
import unnamed.sr0;
import unnamed.ti;
import unnamed.tk2;
import unnamed.w62;
import unnamed.xr0;
import unnamed.z32;
import unnamed.za;

public class Activity_Main extends a7 implements DatePickerDialog.OnDateSetListener {
    public static final int defaultCode;
    public View layoutView;
    public View bifocalHolder;
    public View clientHolder;
    public View measurementView;
    public Fragment_WebView clientFragment;
    public Fragment_WebView bifocalFragment;
    public AuthFragment authFragment;
    public sf0 eventBus;
    public ScreenTimer screenTimer;
    public DatePickerDialog datePicker;
    public String datePickerField;
    public final NautilusApp nautilusApp = NautilusApp.instance;
    public PendingFragment pendingTask = null;
    public String lastSessionId = "";
    public String referrer = null;
    public final DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver(this, 0);
    public final DownloadCompleteReceiver powerSaveReceiver = new DownloadCompleteReceiver(this, 1);

    static {
        defaultCode = 0;
    }

    /**
     * A failure to build or send the referrer message is logged and not rethrown.
     */
    public static void sendReferrer(String installUrl, String sessionUrl) {
        try {
            JSONObject urls = new JSONObject();
            // JSONObject.put with a Java null removes the key, so JSONObject.NULL keeps both
            // "install" and "session" present as JSON null.
            urls.put("install", installUrl == null ? JSONObject.NULL : installUrl);
            urls.put("session", sessionUrl == null ? JSONObject.NULL : sessionUrl);
            JSONObject message = new JSONObject();
            message.put("name", "platform:referrer");
            message.put("dest", "client");
            message.put("urls", urls);
            sf0.b().g(new EventMessage(message));
        } catch (Throwable e) {
            Log2.error(5017, e);
        }
    }

    public final void reportScreenAreas() {
        try {
            if (this.layoutView != null) {
                HashMap areas = new HashMap<>();
                Rect rect = new Rect();
                this.layoutView.getDrawingRect(rect);
                // All three areas are converted to dp through pxToDp.
                areas.put("screenArea", new Rect(pxToDp(rect.left), pxToDp(rect.top), pxToDp(rect.right), pxToDp(rect.bottom)));
                Rect safeArea = new Rect(pxToDp(this.measurementView.getLeft()), pxToDp(this.measurementView.getTop()), pxToDp(this.measurementView.getRight()), pxToDp(this.measurementView.getBottom()));
                areas.put("safeArea", safeArea);
                NautilusApp nautilusApp = NautilusApp.instance;
                // The insets come from NautilusApp. Right and bottom are the layout edges minus
                // those insets.
                Rect immersiveArea = new Rect(pxToDp(nautilusApp.insetLeft), pxToDp(nautilusApp.insetTop), pxToDp(this.layoutView.getRight() - nautilusApp.insetRight), pxToDp(this.layoutView.getHeight() - nautilusApp.insetBottom));
                // In multi-window mode the immersive area may not exceed the safe area vertically
                if (isInMultiWindowMode()) {
                    if (immersiveArea.top < safeArea.top) {
                        immersiveArea.top = safeArea.top;
                    }
                    if (immersiveArea.bottom > safeArea.bottom) {
                        immersiveArea.bottom = safeArea.bottom;
                    }
                }
                areas.put("immersiveArea", immersiveArea);
                // The same areas are sent to both client and bifocal.
                NautilusApp.instance.platformBridge.sendPlatformTraits(this, "client", areas);
                NautilusApp.instance.platformBridge.sendPlatformTraits(this, "bifocal", areas);
                // In mode 2 the playback state is re-sent along with the areas.
                if (nautilusApp.platformBridge.retryLimit == 2) {
                    nautilusApp.mediaService.reportPlaybackState();
                }
            }
        } catch (Throwable e) {
            Log2.error(5007, e);
        }
    }

    public final void applyStatusBarTint(JSONObject tint) {
        if (tint != null) {
            // A null tint changes nothing, and no tint is applied when the client view fits system
            // windows.
            if (!getResources().getBoolean(R.bool.CLIENT_VIEW_FITS_SYSTEM_WINDOWS)) {
                boolean topDark;
                Window window = getWindow();
                boolean dark = tint.optString("tint").equals("dark");
                try {
                    if (tint.has("top")) {
                        // A "top" object overrides the overall tint for the status bar. A "top"
                        // value that is not an object throws and falls back to the overall tint.
                        topDark = tint.getJSONObject("top").optString("tint").equals("dark");
                    } else {
                        topDark = dark;
                    }
                } catch (JSONException e) {
                    topDark = dark;
                }
                View decorView;
                int flags;
                if (Build.VERSION.SDK_INT > 29) {
                    l50 controller;
                    decorView = window.getDecorView();
                    rf1 viewController = new rf1(decorView);
                    if (Build.VERSION.SDK_INT >= 35) {
                        controller = new kv2(window, viewController);
                    } else if (Build.VERSION.SDK_INT >= 30) {
                        controller = new jv2(window, viewController);
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        controller = new hv2(window, viewController);
                    } else {
                        controller = new gv2(window, viewController);
                    }
                    // Both arguments are negated, so a "dark" tint passes false. The top tint
                    // drives the first call and the overall tint drives the second.
                    controller.K(!topDark);
                    controller.J(!dark);
                    if (Build.VERSION.SDK_INT > 34) {
                        StatusBarHelper.setSystemBarsTransparent(window);
                    } else {
                        // 0 is a fully transparent color.
                        window.setNavigationBarColor(0);
                        window.setStatusBarColor(0);
                    }
                } else {
                    decorView = window.getDecorView();
                    flags = decorView.getSystemUiVisibility();
                    window.setStatusBarColor(0);
                    if (topDark) {
                        // 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. A "dark" top tint clears
                        // it and any other tint sets it, leaving the other visibility bits
                        // untouched.
                        flags &= -8193;
                    } else {
                        flags |= 8192;
                    }
                    decorView.setSystemUiVisibility(flags);
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Without a "bottom" object the overall tint is used, and a malformed
                        // "bottom" also keeps it.
                        boolean bottomDark = dark;
                        try {
                            if (tint.has("bottom")) {
                                bottomDark = tint.getJSONObject("bottom").optString("tint").equals("dark");
                            }
                        } catch (JSONException e) {
                        }
                        window.setNavigationBarColor(0);
                        // 16 is View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR. It is cleared for a
                        // "dark" bottom tint and set otherwise, and the status bar bit computed
                        // above is kept in flags.
                        decorView.setSystemUiVisibility(bottomDark ? flags & -17 : flags | 16);
                    }
                }
            }
        }
    }

    public final void applyImmersiveMode() {
        PlatformBridge platformBridge = NautilusApp.instance.platformBridge;
        // Bars are hidden only when retryLimit is 2, immersive is set and the window is not in
        // multi-window mode. In multi-window with immersive set, nothing changes here. Every other
        // case runs applyWindowFlags.
        if (platformBridge.retryLimit != 2) {
            applyWindowFlags();
        } else if (platformBridge.immersive) {
            if (!isInMultiWindowMode()) {
                l50 controller;
                if (Build.VERSION.SDK_INT < 35) {
                    DeviceState.setDecorFitsSystemWindows(getWindow(), false);
                }
                Window window = getWindow();
                View view = this.layoutView;
                rf1 viewController = new rf1(view);
                if (Build.VERSION.SDK_INT >= 35) {
                    controller = new kv2(window, viewController);
                } else if (Build.VERSION.SDK_INT >= 30) {
                    controller = new jv2(window, viewController);
                } else if (Build.VERSION.SDK_INT >= 26) {
                    controller = new hv2(window, viewController);
                } else {
                    controller = new gv2(window, viewController);
                }
                controller.q(519);
                controller.L();
            }
        } else {
            applyWindowFlags();
        }
    }

    public final void applyOrientation() {
        if (isInMultiWindowMode()) {
            // 2 is ActivityInfo.SCREEN_ORIENTATION_USER. The bridge's orientation applies only to
            // a full-screen window.
            setRequestedOrientation(2);
        } else {
            setRequestedOrientation(NautilusApp.instance.platformBridge.orientation);
        }
    }

    public final void startScreenTimer() {
        PlatformBridge platformBridge = NautilusApp.instance.platformBridge;
        // The screen is kept on only while paused in mode 2. Any previous timer is cancelled, so
        // only one ScreenTimer runs at a time.
        if (platformBridge.paused && FormattingUtil.matchesMode(platformBridge.retryLimit, 2)) {
            // The layout view is looked up here if onCreate has not assigned it yet.
            if (this.layoutView == null) {
                this.layoutView = findViewById(R.id.layout);
            }
            this.layoutView.setKeepScreenOn(true);
            CountDownTimer countDownTimer = this.screenTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            this.screenTimer = new ScreenTimer(this);
            this.screenTimer.start();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // 1 is MotionEvent.ACTION_UP, so each finger lift restarts the screen timer.
        if (motionEvent.getAction() == 1) {
            startScreenTimer();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void showAuthFragment() {
        if (!isFinishing() && !isDestroyed() && this.authFragment != null) {
            d supportFragmentManager = j();
            ti transaction = new ti(supportFragmentManager);
            transaction.b = R.animator.slide_up;
            transaction.c = R.animator.slide_down;
            transaction.d_2 = 0;
            transaction.e = 0;
            transaction.g(this.authFragment);
            transaction.d(false);
            supportFragmentManager.y(true);
            supportFragmentManager.D();
            this.clientFragment.publishVisibility(true);
        }
    }

    public final void showClientHolder() {
        try {
            if (!(isFinishing() || isDestroyed())) {
                // 4 is View.INVISIBLE and 0 is VISIBLE, so the hidden holder keeps its layout
                // space instead of being removed.
                this.bifocalHolder.setVisibility(4);
                this.clientHolder.setVisibility(0);
                // The client view does not hold the screen on; only the bifocal view starts the
                // timer.
                releaseScreenOn();
                this.clientFragment.publishVisibility(true);
                this.bifocalFragment.publishVisibility(false);
            }
        } catch (Throwable e) {
            Log2.error(5006, e);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        NautilusApp nautilusApp = NautilusApp.instance;
        NautilusWebView nautilusWebView = nautilusApp.clientWebView;
        if (nautilusWebView != null) {
            nautilusWebView.applyDarkMode();
        }
        nautilusWebView = nautilusApp.bifocalWebView;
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
        // API 33 and later register with the platform back dispatcher. Earlier versions go through
        // the compat dispatcher below.
        if (Build.VERSION.SDK_INT >= 33) {
            BackDispatcherCompat.registerCallback(getOnBackInvokedDispatcher(), new BackCallback(1, this));
        } else {
            iq1 backDispatcher = h();
            ListenerGroup backCallback = new ListenerGroup(this, 1);
            eq1 callbackState = new eq1(backCallback, null);
            dq1 callbackEntry = new dq1(backCallback, callbackState);
            backCallback.a.add(callbackEntry);
            w62.c(backDispatcher.a().c, callbackEntry);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // 2 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER and 1 is SHORT_EDGES. Content reaches into
            // the cutout only when the client view does not fit system windows.
            WindowAttributesHelper.setCutoutMode(getWindow().getAttributes(), getResources().getBoolean(R.bool.CLIENT_VIEW_FITS_SYSTEM_WINDOWS) ? 2 : 1);
        }
        this.layoutView = findViewById(R.id.layout);
        this.bifocalHolder = findViewById(R.id.bifocalHolder);
        this.clientHolder = findViewById(R.id.clientHolder);
        this.measurementView = findViewById(R.id.measurementView);
        this.clientFragment = (Fragment_WebView) j().B(R.id.fragment_webview);
        if (this.clientFragment != null) {
            this.clientFragment.initialize();
        }
        this.bifocalFragment = (Fragment_WebView) j().B(R.id.fragment_webview_bifocal);
        if (this.bifocalFragment != null) {
            this.bifocalFragment.initialize();
        }
        // The auth fragment is recovered only from saved state, so on a fresh start it stays null
        // here.
        if (bundle != null) {
            this.authFragment = (AuthFragment) j().C("fragAuth");
        }
        this.eventBus = sf0.b();
        if (Build.VERSION.SDK_INT >= 28) {
            this.layoutView.setOnApplyWindowInsetsListener(new InsetsListener(this));
        }
        // This is queued on the layout view, so it runs after onCreate returns and the view is
        // attached.
        this.layoutView.post(new DispatchRunnable2(1, this));
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        try {
            JSONObject message = new JSONObject();
            message.accumulate("name", "ui:datepicker:response");
            message.accumulate("dest", "client");
            message.accumulate("field", this.datePickerField);
            Calendar instance = Calendar.getInstance();
            // DatePicker months start at 0, as Calendar's do, so the value passes through
            // unchanged.
            instance.set(year, month, dayOfMonth);
            // Locale.US keeps the digits ASCII. Month index 2 and day 5 become "-03-05" in the
            // sent date.
            message.accumulate("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(instance.getTime()));
            this.eventBus.g(new EventMessage(message));
        } catch (Throwable e) {
            Log2.error(5015, e);
        }
    }

    @re2
    public void onEvent(EventEnvelope eventEnvelope) {
        JSONObject message;
        String shareName = "";
        // A null envelope is ignored. A null payload gives an empty name, which matches nothing.
        if (eventEnvelope != null) {
            String name;
            message = (JSONObject) eventEnvelope.data;
            if (message != null) {
                name = message.optString("name");
            } else {
                name = "";
            }
            // nav:back:noop closes the activity, and an activity that is already finishing ignores
            // it.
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
                    case "nav:share:image":
                    case "nav:share:file":
                        try {
                            // A null message becomes an empty object, so every optString below
                            // yields "".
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
                                // With no dot, lastIndexOf returns -1, so the substring starts at
                                // 0 and the whole filename is looked up as the extension. An
                                // unknown extension leaves mimeType null.
                                String extension = filename.substring(filename.lastIndexOf(".") + 1);
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            }
                            // When no content Uri can be made from the data, the share falls back
                            // to the url.
                            Uri contentUri = l50.H(this, filename, data, true);
                            if (contentUri != null) {
                                l50.N(this, title, title, contentUri, mimeType);
                                break;
                            } else {
                                l50.i(title, filename, url, mimeType);
                                break;
                            }
                        } catch (Throwable e) {
                            Log2.error(8106, e);
                            break;
                        }
                    case "nav:share:text":
                        try {
                            if (message == null) {
                                shareData = new JSONObject();
                            } else {
                                shareData = message;
                            }
                            l50.N(this, shareData.optString("title"), shareData.optString("text"), null, "text/plain");
                            break;
                        } catch (Throwable e) {
                            Log2.error(8104, e);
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
                            if (!TextUtils.isEmpty(subtitle)) {
                                // A non-empty subtitle is appended, so "Title" and "Part 2" become
                                // "Title - Part 2".
                                title = new StringBuilder(String.valueOf(title)).append(" - ").append(subtitle).toString();
                            }
                            l50.N(this, title, shareData.optString("url"), null, "text/plain");
                            break;
                        } catch (Throwable e) {
                            Log2.error(8105, e);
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
        if (keyEvent.getAction() == 1) {
            startScreenTimer();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Only a fresh launch handles the starting intent here. After recreation the bundle is
        // non-null and the same intent is not replayed. Later intents arrive through onNewIntent.
        if (bundle == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2782:
                // An empty result array, as delivered when the request is interrupted, counts as a
                // denial. 0 is PackageManager.PERMISSION_GRANTED.
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    sendLocation(null, false, "authorization denied");
                    return;
                } else {
                    requestLocation();
                    return;
                }
            case 2783:
                // The flag is set to false and the notifier refreshed whatever the user chose.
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
        // lastSessionId is written in onStop. After a stop, areas are re-sent only when the
        // session id has changed or the bridge reports noDisplayAreas.
        if (noDisplayAreas || !sessionId.equals(this.lastSessionId)) {
            reportScreenAreas();
        }
        // On a return from the browser this runs after onNewIntent, so a callback already handled
        // by handleIntent has called cancelOAuth(false) and cleared the started flag. Only a
        // return without a callback sends ui:oauth:canceled.
        cancelOAuth(true);
        nautilusApp.reportNetworkState(false);
        if (nautilusApp.isAudioPlayerActive()) {
            nautilusApp.mediaService.reportPlaybackState();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The activity is registered here and unregistered in onStop, so events only arrive while
        // it is started.
        this.eventBus.k(this);
        NautilusApp nautilusApp = this.nautilusApp;
        nautilusApp.titlesLoaded = true;
        // Mode 1 shows the bifocal view. Mode 2 shows the client view plus any restored auth
        // fragment. Mode 0 calls AuthFragment.dismiss() when no auth fragment is held.
        switch (FormattingUtil.getModeState(nautilusApp.platformBridge.retryLimit)) {
            case 0:
                if (this.authFragment == null) {
                    AuthFragment.dismiss();
                }
                break;
            case 1:
                showBifocalHolder();
                break;
            case 2:
                showClientHolder();
                if (!(isFinishing() || isDestroyed() || this.authFragment == null)) {
                    showAuthFragment();
                }
                break;
        }
        applyOrientation();
        applyImmersiveMode();
        startScreenTimer();
        applyStatusBarTint(nautilusApp.platformBridge.pendingAck);
        // These registrations are paired with the unregister calls in onStop.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        ContextHelper.registerReceiver(this, downloadReceiver, intentFilter);
        intentFilter = new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED");
        ContextHelper.registerReceiver(this, powerSaveReceiver, intentFilter);
    }

    @Override
    public final void onStop() {
        // This value is read back in onResume to decide whether screen areas must be re-sent.
        this.lastSessionId = DeviceState.getSessionId();
        NautilusApp nautilusApp = this.nautilusApp;
        nautilusApp.titlesLoaded = false;
        releaseScreenOn();
        this.eventBus.m(this);
        switch (FormattingUtil.getModeState(nautilusApp.platformBridge.retryLimit)) {
            case 1:
                this.bifocalFragment.publishVisibility(false);
                break;
            case 2:
                this.clientFragment.publishVisibility(false);
                break;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that exception is swallowed.
            unregisterReceiver(downloadReceiver);
        } catch (Throwable e) {
        }
        try {
            unregisterReceiver(powerSaveReceiver);
        } catch (Throwable e) {
        }
        // super.onStop is called last, after the cleanup above.
        super.onStop();
    }

    public final void showBifocalHolder() {
        NautilusApp nautilusApp = this.nautilusApp;
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // This mirrors showClientHolder: bifocal visible, client invisible, and the
            // keep-screen-on timer restarted.
            this.bifocalHolder.setVisibility(0);
            this.clientHolder.setVisibility(4);
            startScreenTimer();
            this.clientFragment.publishVisibility(false);
            this.bifocalFragment.publishVisibility(true);
            try {
                OpenBookLoader openBookLoader = nautilusApp.openBookLoader;
                if (openBookLoader != null) {
                    String backgroundInfo = "";
                    if (openBookLoader.isAudiobook()) {
                        backgroundInfo = " bg setting: " + DeviceState.getBackgroundSetting() + ";";
                    }
                    TitleMetadata titleMetadata = nautilusApp.titleMetadata;
                    String sample = titleMetadata == null ? "n/a" : String.valueOf(titleMetadata.sample);
                    TitleMetadata currentMetadata = nautilusApp.titleMetadata;
                    String openPath = currentMetadata != null ? currentMetadata.openPath : "n/a";
                    OpenBookLoader loader = nautilusApp.openBookLoader;
                    // This produces a line such as "open <format>; downloaded: true; bg setting:
                    // <value>; isSample: false; openPath: n/a". The bg setting part appears only
                    // for audiobooks.
                    Log2.log(0, null, "open " + loader.format + "; downloaded: " + loader.downloaded + ";" + backgroundInfo + " isSample: " + sample + "; openPath: " + openPath);
                }
            } catch (Throwable e) {
                Log2.error(5018, e);
            }
            // Either the media service or its session may be null, and either case skips this
            // call.
            NautilusMediaLibraryService mediaService = nautilusApp.mediaService;
            if (mediaService != null) {
                k4 session = mediaService.session;
                if (session != null) {
                    session.j();
                }
            }
        } catch (Throwable e) {
            Log2.error(5005, e);
        }
    }

    public final void checkPlayServices(boolean shouldWarn) {
        rr0 availability = rr0.d;
        int availabilityStatus = availability.b(this, sr0.a);
        if (availabilityStatus != 0) {
            // Status 0 is not logged.
            Log2.log(5010, null, new StringBuilder("Play Services status: ").append(availabilityStatus != 1 ? availabilityStatus != 2 ? availabilityStatus != 3 ? availabilityStatus != 9 ? availabilityStatus != 18 ? availabilityStatus != 19 ? FormattingUtil.formatCode(availabilityStatus, "other (", ")") : "missing permission" : "updating" : "invalid" : "disabled" : "update required" : "missing").toString());
        }
        if (availabilityStatus != 0 && availabilityStatus != 1 && availabilityStatus != 9) {
            int errorCode = xr0.e;
            // The outer test already excludes 1 and 9, so this branch only runs for statuses 2 and
            // 3. The task callbacks then own the follow-up, and this method returns without
            // touching notifications.
            if (availabilityStatus == 1 || availabilityStatus == 2 || availabilityStatus == 3 || availabilityStatus == 9) {
                k53 availabilityTask = availability.c(this);
                availabilityTask.a(new ResultHandler(0, this, shouldWarn));
                ActivityCallback failureCallback = new ActivityCallback(this, 1);
                availabilityTask.c(dh2.a, failureCallback);
                return;
            }
        }
        // Only a fully available status (0) goes on to the notification permission request. Every
        // other status just refreshes the notifier.
        if (availabilityStatus == 0) {
            requestNotificationPermission(shouldWarn);
        } else {
            this.nautilusApp.notifier.refresh();
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            Uri referrerUri = (Uri) intent.getParcelableExtra("android.intent.extra.REFERRER");
            if (referrerUri != null) {
                this.referrer = referrerUri.toString();
            }
            Uri data = intent.getData();
            String action = intent.getAction();
            NautilusApp nautilusApp = this.nautilusApp;
            if (action != null && action.equals((String) nautilusApp.notifier.notificationAction)) {
                BridgeState bridgeState = nautilusApp.notifier;
                String notificationData = intent.getStringExtra("notificationData");
                if (notificationData != null) {
                    JSONObject notification;
                    try {
                        JSONObject message = new JSONObject(notificationData);
                        if (message.has("notification")) {
                            notification = message.optJSONObject("notification");
                            if (message.has("supplement")) {
                                message.optJSONObject("supplement");
                            } else {
                                new JSONObject();
                            }
                        } else {
                            // A payload without a "notification" key leaves message null, and that
                            // null is what gets routed or stored as pending.
                            message = null;
                            notification = null;
                        }
                        if (message != null) {
                            try {
                                message.put("name", "notifier:handle");
                                message.put("dest", "client");
                            } catch (JSONException e) {
                            }
                        }
                        PlatformBridge platformBridge = ((NautilusApp) bridgeState.app).platformBridge;
                        // Deliver now if the bridge is ready, otherwise keep it for later
                        if (platformBridge.ready) {
                            platformBridge.routeMessage(message);
                        } else {
                            bridgeState.pendingMessage = message;
                        }
                    } catch (Throwable e) {
                        // A malformed notificationData payload returns here, so the notification
                        // is not cancelled either.
                        Log2.error(3013, e);
                        return;
                    }
                    try {
                        NotificationManager notificationManager = (NotificationManager) bridgeState.notificationManager;
                        // The tag is the notification's "id" when present and non-null, otherwise
                        // null. cancel matches on both the tag and this fixed numeric id, and any
                        // failure is ignored.
                        notificationManager.cancel(notification != null && !notification.isNull("id") ? notification.optString("id") : null, 5645740);
                    } catch (Throwable e) {
                    }
                }
            } else if (action != null && action.equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                String query = intent.getStringExtra("query");
                if (query != null) {
                    nautilusApp.platformBridge.sendWithPair("nav:search", new Pair<>("query", query));
                }
            } else if (action != null && action.equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
                if (nautilusApp.mediaService != null) {
                    String query = intent.getStringExtra("query");
                    Log2.log(0, null, "MediaService playFromQuery " + query + ". Not implemented.");
                }
            } else if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();
                if (scheme != null && scheme.equals(getString(R.string.external_auth_scheme))) {
                    try {
                        cancelOAuth(false);
                        JSONObject message = new JSONObject();
                        message.accumulate("name", "ui:oauth:callback");
                        message.accumulate("dest", "client");
                        message.accumulate("url", data.toString());
                        nautilusApp.platformBridge.routeMessage(message);
                    } catch (Throwable e) {
                        Log2.error(5002, e);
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
                boolean openTitle = intent.hasExtra("widget") || intent.hasExtra("notification");
                // Launches from a widget or notification that carry no shortcut default to
                // nav:title.
                if (shortcut == null && openTitle) {
                    shortcut = "nav:title";
                }
                // Only names starting with "nav:" are forwarded.
                if (shortcut != null && shortcut.startsWith("nav:")) {
                    nautilusApp.platformBridge.sendWithPair(shortcut, null);
                }
            }
        }
    }

    public final void requestNotificationPermission(boolean showRequest) {
        if (Build.VERSION.SDK_INT >= 33) {
            // This is stored before the grant check, so it is updated even when the permission is
            // already held.
            this.nautilusApp.notifier.hasNotificationPermission = Boolean.valueOf(shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"));
            // 0 is PERMISSION_GRANTED, so a granted permission never prompts again.
            if (ContextHelper.getPermissionState(this, "android.permission.POST_NOTIFICATIONS") == 0) {
                this.nautilusApp.notifier.refresh();
                return;
            }
            // Without showRequest, a missing permission is not requested and the notifier is only
            // refreshed.
            if (showRequest) {
                // The request code 2783 must match the case in onRequestPermissionsResult.
                ContextHelper.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 2783);
                return;
            }
            this.nautilusApp.notifier.refresh();
        } else {
            this.nautilusApp.notifier.refresh();
        }
    }

    public final int pxToDp(int px) {
        // This always rounds up. At density 2.625, 100 px is 38.1 dp and is reported as 39. At
        // density 2.0, 100 px is exactly 50.
        return (int) Math.ceil((double) (((float) px) / getResources().getDisplayMetrics().density));
    }

    public final void applyWindowFlags() {
        l50 controller;
        if (Build.VERSION.SDK_INT < 35) {
            DeviceState.setDecorFitsSystemWindows(getWindow(), false);
        }
        Window window = getWindow();
        View view = this.layoutView;
        rf1 viewController = new rf1(view);
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new kv2(window, viewController);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new jv2(window, viewController);
        } else {
            controller = Build.VERSION.SDK_INT >= 26 ? new hv2(window, viewController) : new gv2(window, viewController);
        }
        controller.M(519);
    }

    public final void requestLocation() {
        try {
            if (ContextHelper.getPermissionState(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                // With Play Services available, the result comes from the task listeners below and
                // this method returns. Otherwise it falls back to LocationManager.
                if (rr0.d.b(this.nautilusApp, sr0.a) == 0) {
                    int locationApiCode = l61.a;
                    pr0 locationClient = new ej0(this, this, ej0.n, o6.a, or0.c);
                    kl requestBuilder = kl.b();
                    requestBuilder.d = tk2.g;
                    requestBuilder.b = 2414;
                    k53 locationTask = locationClient.b(0, requestBuilder.a());
                    ActivityCallback successCallback = new ActivityCallback(this, 2);
                    za listenerQueue = locationTask.b;
                    z32 mainExecutor = dh2.a;
                    // Listeners are bound to this activity's lifecycle
                    j33 successEntry = new j33((Executor) mainExecutor, (qq1) successCallback);
                    listenerQueue.b(successEntry);
                    i53.j(this).k(successEntry);
                    locationTask.q();
                    ActivityCallback failureCallback = new ActivityCallback(this, 0);
                    j33 failureEntry = new j33((Executor) mainExecutor, (nq1) failureCallback);
                    listenerQueue.b(failureEntry);
                    i53.j(this).k(failureEntry);
                    locationTask.q();
                    return;
                }
                LocationManager locationManager = (LocationManager) getSystemService("location");
                // If the location service is unavailable, no geolocation message is sent at all.
                if (locationManager != null) {
                    Criteria criteria = new Criteria();
                    // 2 is Criteria.ACCURACY_COARSE, matching the coarse-location permission
                    // checked above.
                    criteria.setAccuracy(2);
                    // Passing true limits the choice to enabled providers, so null means none is
                    // enabled.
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
                // Without the permission the client is only told that authorization is required.
                // No permission request is made here.
                sendLocation(null, true, null);
            }
        } catch (Throwable e) {
            // The client still gets a failure reply before the error is logged.
            sendLocation(null, false, "error retrieving location");
            Log2.error(5001, e);
        }
    }

    public final void handleBack() {
        b fragment = this.authFragment;
        // The auth fragment gets the back press first: it goes back in its web history if it can,
        // otherwise it is dismissed.
        if (fragment != null && fragment.v()) {
            AuthFragment authFragment = this.authFragment;
            WebView authWebView = authFragment.webView;
            if (authWebView != null && authWebView.canGoBack()) {
                authFragment.webView.goBack();
                return;
            }
            AuthFragment.dismiss();
            return;
        }
        WebView clientWebView = this.clientFragment.webView;
        String url;
        if (clientWebView != null) {
            url = clientWebView.getUrl();
        } else {
            url = null;
        }
        // When retryLimit is 2, the bifocal page's URL replaces the client's in this decision.
        if (NautilusApp.instance.platformBridge.retryLimit == 2) {
            WebView bifocalWebView = this.bifocalFragment.webView;
            if (bifocalWebView != null) {
                url = bifocalWebView.getUrl();
            } else {
                url = null;
            }
        }
        // A null URL or a local file: or data: page finishes the activity. Any other page gets a
        // nav:back message so the web side handles it.
        if (url != null && !url.startsWith("file:") && !url.startsWith("data:")) {
            ((NautilusApp) getApplication()).platformBridge.sendWithPair("nav:back", null);
            return;
        }
        finish();
    }

    public final void releaseScreenOn() {
        if (this.layoutView == null) {
            this.layoutView = findViewById(R.id.layout);
        }
        this.layoutView.setKeepScreenOn(false);
        CountDownTimer countDownTimer = this.screenTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The field is cleared so that it is null whenever no timer is running.
            this.screenTimer = null;
        }
    }

    public final void cancelOAuth(boolean sendEvent) {
        NautilusApp nautilusApp = this.nautilusApp;
        // ui:oauth:canceled is sent only if a flow was started and sendEvent is true. started is
        // cleared either way, so the event goes out at most once per flow.
        if (nautilusApp.started && sendEvent) {
            try {
                JSONObject event = new JSONObject();
                event.accumulate("name", "ui:oauth:canceled");
                event.accumulate("dest", "client");
                nautilusApp.platformBridge.routeMessage(event);
            } catch (Throwable e) {
                Log2.error(5005, e);
            }
        }
        nautilusApp.started = false;
    }

    public final void sendLocation(Location location, boolean required, String error) {
        try {
            JSONObject event = new JSONObject();
            event.accumulate("name", "geolocation:coordinates");
            event.accumulate("dest", "client");
            // Exactly one outcome is sent. Authorization takes precedence over coordinates, and a
            // null location reports the error string instead.
            if (required) {
                event.accumulate("authorization", "required");
            } else if (location != null) {
                event.accumulate("latitude", location.getLatitude());
                event.accumulate("longitude", location.getLongitude());
            } else {
                event.accumulate("failure", error);
            }
            this.eventBus.g(new EventMessage(event));
        } catch (Throwable e) {
            Log2.error(5002, e);
        }
    }

    @re2
    public void onEvent(ShellEvent shellEvent) {
        // Events may arrive off the main thread, so the handler is run on the UI thread.
        runOnUiThread(new DispatchRunnable(0, this, shellEvent));
    }
}
