/*
 * Sets up and holds the process-wide state of the app. onCreate stores the object in the static
 * instance and installs crash reporting. It then builds the shared helpers (task runner, settings
 * database wrapper, roster handler, DownloadScheduler, cookie handler, platform bridge), which
 * other code reaches through public fields. Two long-lived web views, a main one loaded from
 * root_url and a blank one used for bifocal messages, are lent to activities through the
 * getOrCreate methods. EventBus ClientEvent and BifocalEvent messages are passed to those views
 * through mainHandler. Connectivity changes become a network:info message that is sent only when
 * it differs from the previous one. The current open book and title are kept in step with saved
 * preferences, the home-screen widget and the titleCache live data.
 */
package com.brivavan.mobile.android.nautilus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;
import com.brivavan.mobile.android.sora.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import unnamed.AppPreferences;
import unnamed.AppStartupTask;
import unnamed.BackListener;
import unnamed.BifocalEvent;
import unnamed.BridgeState;
import unnamed.ButtonListener;
import unnamed.CancelListener;
import unnamed.ClientEvent;
import unnamed.CookieRemovalCallback;
import unnamed.CrashReportingHandler;
import unnamed.DatabaseHelper;
import unnamed.DateFormatter;
import unnamed.DeviceState;
import unnamed.DispatchMessageRunnable;
import unnamed.DownloadScheduler;
import unnamed.FormattingUtil;
import unnamed.LoadError;
import unnamed.Logger;
import unnamed.MediaServiceConnection;
import unnamed.NautilusPlayer;
import unnamed.NautilusWebView;
import unnamed.NetworkCallbackImpl;
import unnamed.OpenBookLoader;
import unnamed.PersistentCookieHandler;
import unnamed.PlatformBridge;
import unnamed.PrepareType;
import unnamed.RetryRunnable;
import unnamed.RosterHandler;
import unnamed.Roster;
import unnamed.SettingsGroup;
import unnamed.SettingsObserver;
import unnamed.StoreHelper;
import unnamed.SystemEventReceiver;
import unnamed.TaskRunner;
import unnamed.TemplateLoader;
import unnamed.VibrationUtil;
import unnamed.WebViewClientImpl;

public class NautilusApp extends Application {
    public boolean autoPlay;
    /**
     * Read by reportNetworkState: while this is false and titleCache has no value yet, a network
     * change creates both web views and marks them visible.
     */
    public boolean appVisible;
    public boolean oauthInProgress;
    /**
     * Set to true by checkInstallTime when an install time stored on an earlier start differs from
     * the package's; this class never sets it back to false.
     */
    public boolean needsRestart;
    /**
     * Multiplier for the web view retry delay in recoverWebViewFailure; this class only reads it,
     * so while it stays 0 a retry is posted with no delay.
     */
    public int retryCount;
    /**
     * Assigned at the start of onCreate and null before that; the static helpers below and several
     * startup steps read the app through it.
     */
    public static NautilusApp instance;
    public final int maxRetries;
    /**
     * Base step of the retry delay: the delay is retryDelayMs times retryCount, so a count of 3
     * gives 1500 ms.
     */
    public final int retryDelayMs;
    public NautilusMediaLibraryService mediaService;
    /**
     * Replaced only through setCurrentOpenbook, and cleared together with currentTitle when
     * setCurrentTitle receives a title without a format.
     */
    public OpenBookLoader currentOpenbook;
    /**
     * Restored from preferences in onCreate, and saved again each time setCurrentTitle changes it.
     */
    public TitleMetadata currentTitle;
    public NautilusWebView mainWebView;
    public NautilusWebView blankWebView;
    /**
     * Installed as the default java.net CookieHandler in onCreate; its manager field is the
     * WebView CookieManager, which handleBifocalOpen flushes after switching books.
     */
    public PersistentCookieHandler cookieManager;
    public RosterHandler clientStore;
    public BridgeState notifier;
    /**
     * Wraps the single shared DatabaseHelper; the install-time, chip-id and roster lookups below
     * all read and write through it.
     */
    public StoreHelper database;
    /**
     * Its first slot holds this app and its second a DownloadScheduler, both set in onCreate.
     */
    public StoreHelper httpCache;
    public PlatformBridge platformBridge;
    public Vibrator vibrator;
    public ConnectivityManager connectivityManager;
    public TaskRunner taskRunner;
    public int failureCount;
    public int lastErrorCode;
    public int retryStage;
    public int reconnectAttempts;
    /**
     * Cached after the first successful read in loadChipId; while it is null or empty, each call
     * queries the settings again.
     */
    public String chipId;
    /**
     * Random UUID kept in preferences under the key "ecid" and also passed to crash reporting as
     * the user id.
     */
    public String ecid;
    /**
     * Last network:info message sent; reportNetworkState compares it with a new one by their JSON
     * text and sends only when the two differ.
     */
    public JSONObject lastNetworkInfo;
    /**
     * Holds the list built by publishTitleList, with at most one title. postValue delivers the new
     * value on the main thread later, so getValue right after a publish may still return the
     * previous list; the value stays null until the first publish.
     */
    public final MutableLiveData<List<TitleMetadata>> titleCache;
    public KeyEvent lastKeyEvent;
    /** Display-cutout safe insets of the main window in px, set by the activity's insets listener. */
    public int insetLeft;
    public int insetTop;
    public int insetRight;
    public int insetBottom;

    public final int handlerDelayMs = 500;
    /**
     * A Handler built without a looper binds to the looper of the thread that builds it, and the
     * Application object is built on the main thread, so every task posted here runs there.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Registered in onCreate only below API 28; from API 28 a default network callback is used
     * instead.
     */
    public final SystemEventReceiver connectivityCallback = new SystemEventReceiver(this, 0);
    /**
     * Registered in onCreate on every API level, for power-save mode changes.
     */
    public final SystemEventReceiver powerSaveReceiver = new SystemEventReceiver(this, 1);

    /**
     * Passed to bindService by bindMediaService; mediaService stays null until the service has
     * connected.
     */
    public final MediaServiceConnection mediaServiceConnection;

    /**
     * Only plain fields are set here; services that need a Context are built in onCreate, because
     * the base context is not attached while the constructor runs.
     */
    public NautilusApp() {
        this.autoPlay = false;
        this.appVisible = false;
        this.oauthInProgress = false;
        this.needsRestart = false;
        this.retryCount = 0;
        this.maxRetries = 3;
        this.retryDelayMs = 500;

        this.failureCount = 0;
        this.lastErrorCode = 0;
        this.retryStage = 0;
        this.reconnectAttempts = 0;
        this.chipId = null;
        this.ecid = null;
        this.lastNetworkInfo = null;
        this.titleCache = new MutableLiveData<>();
        this.lastKeyEvent = null;
        mediaServiceConnection = new MediaServiceConnection(0, this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set before anything else because helpers built below, such as the task runner and
        // AppPreferences.loadCurrentTitle, are handed NautilusApp.instance.
        instance = this;

        // This handler is installed before any other startup work, so crashes during the rest of
        // onCreate reach it. It hands each crash on to the handler it replaces.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportingHandler());

        // Crashlytics needs a FirebaseApp; it is built from the google_app_id/google_api_key/
        // project_id resources when the provider has not made one. Where Crashlytics is not
        // registered (no component discovery, as under Robolectric), reporting is skipped.
        FirebaseCrashlytics analytics = null;
        try {
            if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this);
            analytics = FirebaseCrashlytics.getInstance();
        } catch (Throwable e) {
            Logger.log(0, e, "crash reporting unavailable");
        }
        // The id is read or created before Crashlytics is given it. loadOrCreateEcid catches its
        // own errors, so this step cannot stop startup.
        String userId = this.loadOrCreateEcid();
        if (analytics != null) analytics.setUserId(userId);

        // The executor has a single thread, so tasks handed to it run one at a time, in the order
        // they were submitted.
        TaskRunner taskRunner = new TaskRunner(Looper.getMainLooper());
        taskRunner.app = NautilusApp.instance;
        taskRunner.executor = Executors.newFixedThreadPool(1);
        taskRunner.createdAt = System.currentTimeMillis();
        taskRunner.lastRunAt = System.currentTimeMillis();
        taskRunner.initialDelayMs = 5000;
        taskRunner.maxDelayMs = 60000;
        taskRunner.pending = new HashMap();
        this.taskRunner = taskRunner;

        StoreHelper storeHelper = new StoreHelper(0, false);
        storeHelper.first = null;
        storeHelper.second = null;

        // The helper is created once per process and reused afterwards, so every StoreHelper
        // shares the same database object, named deweyDb with version 8.
        if (DatabaseHelper.instance == null) {
            Context context = this.getApplicationContext();
            DatabaseHelper.instance = new DatabaseHelper(context, "deweyDb", null, 8);
        }

        storeHelper.second = DatabaseHelper.instance;
        this.database = storeHelper;
        this.platformBridge = new PlatformBridge(this);
        this.notifier = new BridgeState(this);

        // These three group names become the roster handler's servedGroups; getResponsesDir is
        // called once straight away, while responsesDir is still null.
        String[] cachedRosters = new String[]{"client", "title-content", "title-map"};
        RosterHandler rosterHandler = new RosterHandler(5);
        rosterHandler.responsesDir = null;
        rosterHandler.servedGroups = new ArrayList<>(Arrays.asList(cachedRosters));
        rosterHandler.app = this;
        rosterHandler.getResponsesDir();
        this.clientStore = rosterHandler;

        StoreHelper httpCache = new StoreHelper(22, false);
        httpCache.first = this;
        DownloadScheduler scheduler = new DownloadScheduler(this);
        // Half the processors, rounded up. For example, 1 processor gives 1, 3 give 2 and 8 give 4.
        scheduler.threadCount = (int) Math.ceil(Runtime.getRuntime().availableProcessors() / 2.0);
        scheduler.executors = new HashMap();
        scheduler.queues = new HashMap();
        scheduler.activeEntries = new SparseArray();
        httpCache.second = scheduler;
        this.httpCache = httpCache;

        this.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // mediaService is still null at this point, so this call always starts a bind during
        // startup.
        this.bindMediaService();
        // Registration lets the two @Subscribe onEvent methods below receive ClientEvent and
        // BifocalEvent posts from anywhere in the process, including those from reportViewFailure.
        EventBus.getDefault().register(this);

        Handler settingsHandler = new Handler(Looper.getMainLooper());
        SettingsObserver settingsObserver = new SettingsObserver(settingsHandler);
        settingsObserver.app = this;
        // Passing true also reports changes to any URI below these roots; callbacks arrive on the
        // main looper through settingsHandler.
        this.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        this.getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, settingsObserver);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        PersistentCookieHandler cookieHandler = new PersistentCookieHandler(null, CookiePolicy.ACCEPT_ALL);
        cookieHandler.manager = CookieManager.getInstance();
        // Session cookies are removed at every start, so only persistent cookies outlive a process
        // restart. setDefault then makes java.net HTTP connections read and write cookies through
        // the same handler.
        cookieHandler.manager.removeSessionCookies(new CookieRemovalCallback());
        this.cookieManager = cookieHandler;
        CookieHandler.setDefault(cookieHandler);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
            
            // Callbacks for the default network are delivered on mainHandler.
            NetworkCallbackImpl callback = new NetworkCallbackImpl(1, this);
            this.connectivityManager.registerDefaultNetworkCallback(callback, this.mainHandler);
        } else {
            // Below API 28 the same updates come from the connectivity-change and device-idle
            // broadcasts instead.
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
            ContextCompat.registerReceiver(this, this.connectivityCallback, filter, ContextCompat.RECEIVER_EXPORTED);
        }

        IntentFilter powerSaveFilter = new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED");
        ContextCompat.registerReceiver(this, this.powerSaveReceiver, powerSaveFilter, ContextCompat.RECEIVER_EXPORTED);

        this.currentTitle = AppPreferences.loadCurrentTitle(NautilusApp.instance);

        // This relies on platformBridge, created above, for its executor.
        this.scheduleRefresh();
        try {
            PackageInfo pkgInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Migration runs before the install-time check. A failure in either one is swallowed
            // so that startup continues.
            this.migrateIfVersionChanged(pkgInfo);
            this.checkInstallTime(pkgInfo);
        } catch (Throwable e) {
            // ignore
        }

        // Sends a roster:clean message addressed to the shell through the platform bridge; a
        // failure here is swallowed as well.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("name", "roster:clean");
            jsonObject.accumulate("dest", "shell");
            this.platformBridge.dispatchMessage(jsonObject);
        } catch (Throwable e) {
            // ignore
        }

        Logger.log(2, null, "[APP STARTED " + "v9.3.0" + "] " + this.clientStore.describeClientRosters());

        // Only logged, and only when at least one accessibility service is enabled.
        ArrayList services = DeviceState.enabledAccessibilityServices();
        if (services.size() > 0) {
            Logger.log(904, null, "Accessibility service(s) found: " + TextUtils.join(", ", services));
        }
    }

    /**
     * Broadcasts the explicit update intent to the widget provider only when one or more widgets
     * are placed, so no broadcast is sent when the list is empty or null.
     */
    public final void updateWidget() {
        ComponentName widgetName = new ComponentName(this, NautilusAppWidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetName);
        if (widgetIds != null && widgetIds.length > 0) {
            Intent updateIntent = new Intent("com.brivavan.widget.update");
            updateIntent.setClass(this, NautilusAppWidgetProvider.class);
            this.sendBroadcast(updateIntent);
        }
    }

    /**
     * Does nothing once the service is connected. BIND_AUTO_CREATE starts the service if it is not
     * already running.
     */
    public final void bindMediaService() {
        if (this.mediaService == null) {
            Intent intent = new Intent();
            intent.setClass(this, NautilusMediaLibraryService.class);
            bindService(intent, mediaServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    // Stops playback (the eject key) when the given url is the one of the audio that is currently
    // loaded, as that file is about to be deleted or downloaded again.
    public final void stopIfCurrentAudio(String url) {
        if (mediaService == null) return;
        if (url == null) return;
        // Nothing is compared unless the player is in its ready state and both the media tag and
        // the open book are present.
        if (!mediaService.audioPlayer.isReadyState()) return;

        String playerRef = null;
        if (mediaService.audioPlayer.mediaTag != null && currentOpenbook != null) {
            playerRef = currentOpenbook.baseUrl + mediaService.audioPlayer.mediaTag;
        }
        if (playerRef == null) return;

        String currentBase = null;
        if (mediaService.audioPlayer.mediaTag != null && currentOpenbook != null) {
            currentBase = currentOpenbook.baseUrl + mediaService.audioPlayer.mediaTag;
        }
        // Compared in lower case using Locale.ROOT, so a base "Book/" with tag "Part1.mp3" matches
        // the url "book/part1.mp3".
        if (currentBase.toLowerCase(Locale.ROOT).equals(url.toLowerCase(Locale.ROOT))) {
            mediaService.handleMediaKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_EJECT));
        }
    }

    /**
     * True only when the service is bound and reports that it is playing.
     */
    public final boolean isAudioPlayerActive() {
        if (mediaService == null) return false;
        if (!mediaService.isPlaying()) return false;
        return true;
    }

    /**
     * Joins the system http.agent property and the app suffix, with a space between them.
     */
    public final String userAgent() {
        String systemAgent = System.getProperty("http.agent");
        String suffix = this.getUserAgentSuffix();
        return FormattingUtil.join(systemAgent, " ", suffix);
    }

    /**
     * Returns the stored id, or creates a random UUID and stores it with apply, which writes in
     * the background. Errors are logged rather than thrown; if the read fails, the method returns
     * whatever ecid already held.
     */
    public final String loadOrCreateEcid() {
        try {
            AppPreferences.init(this);
            this.ecid = AppPreferences.prefs.getString("ecid", null);
            if (this.ecid == null) {
                this.ecid = UUID.randomUUID().toString();
                try {
                    AppPreferences.init(this);
                    SharedPreferences.Editor editor = AppPreferences.prefs.edit();
                    editor.putString("ecid", this.ecid);
                    editor.apply();
                } catch (Throwable e) {
                    Logger.logException(null, e);
                }
            }
        } catch (Throwable e) {
            Logger.logException(null, e);
        }

        return this.ecid;
    }

    /**
     * Reads the "sentry.chip" value from the settings group named by platformBridge.productName.
     * An empty result makes get(0) throw; that is caught and logged and chipId stays unchanged, so
     * the lookup is tried again on the next call.
     */
    public final String loadChipId() {
        if (TextUtils.isEmpty(this.chipId)) {
            try {
                StoreHelper dbHelper = this.database;
                String productName = this.platformBridge.productName;
                List<SettingsGroup> groups = dbHelper.getSettings(productName, "sentry.chip");
                SettingsGroup record = groups.get(0);
                HashMap props = record.values;
                this.chipId = (String) props.get("sentry.chip");
            } catch (Throwable e) {
                Logger.logException(null, e);
            }
        }
        return this.chipId;
    }

    /**
     * Produces the form "(product; spec; Android; version; RELEASE)", with product and spec taken
     * from string resources.
     */
    public final String getUserAgentSuffix() {
        return "(" +
                this.getString(R.string.product) +
                "; " +
                this.getString(R.string.spec) +
                "; Android" +
                "; " +
                "9.3.0" +
                "; " +
                "RELEASE" +
                ")";
    }

    /**
     * Creates the main view on first use, or destroys and rebuilds it when recreate is true. A new
     * view starts loading root_url. detachFromParent is called every time, whether or not the view
     * was just created. The client is pointed at the caller's activity and view only when an
     * activity is given; a null activity leaves the previous values in place.
     */
    public final NautilusWebView getOrCreateMainWebView(Activity activity, View view, boolean recreate) {
        if (this.mainWebView == null || recreate) {
            if (this.mainWebView != null) this.mainWebView.destroy();
            this.mainWebView = new NautilusWebView(this, false);
            this.mainWebView.loadUrl(this.getString(R.string.root_url));
        }

        this.mainWebView.detachFromParent();
        if (activity != null) {
            WebViewClientImpl client = this.mainWebView.client;
            if (client != null) {
                client.activity = activity;
                client.view = view;
            }
        }

        return this.mainWebView;
    }

    /**
     * Same lifecycle as getOrCreateMainWebView, but the view is created with the flag true and
     * starts on about:blank.
     */
    public final NautilusWebView getOrCreateBlankWebView(Activity activity, View view, boolean recreate) {
        if (this.blankWebView == null || recreate) {
            if (this.blankWebView != null) this.blankWebView.destroy();
            this.blankWebView = new NautilusWebView(this, true);
            this.blankWebView.loadUrl("about:blank");
        }

        this.blankWebView.detachFromParent();
        if (activity != null) {
            WebViewClientImpl client = this.blankWebView.client;
            if (client != null) {
                client.activity = activity;
                client.view = view;
            }
        }

        return this.blankWebView;
    }

    /**
     * Needs onCreate to have run, since it reads assets through instance. readLine drops line
     * breaks, so the template reaches TemplateLoader as one long line. Any failure while reading
     * or rendering leaves html null; the failure is then logged with the file name and the view is
     * left unchanged.
     */
    public static void loadAssetIntoWebView(WebView webView, String filename) {
        String html = null;

        BufferedReader reader = null;

        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = NautilusApp.instance.getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            String template = sb.toString();
            html = TemplateLoader.render(NautilusApp.instance, template);
        } catch (Throwable e) {
            // handled below
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        if (html != null) {
            byte[] data = html.getBytes();
            // The page is passed as base64 because WebView.loadData treats characters such as '#'
            // and '%' in plain data as URL syntax.
            String encoded = Base64.encodeToString(data, Base64.DEFAULT);
            webView.loadData(encoded, "text/html; charset=utf-8", "base64");
        } else {
            Logger.log(7003, null, filename);
        }
    }

    /**
     * Builds a message named prefix plus ":view:failure", for example "bifocal:view:failure",
     * addressed to the client. url, status code, exception and reason are included only when
     * present. The message is posted on EventBus, which onEvent(ClientEvent) forwards to the main
     * web view, and the same details are logged.
     */
    public static void reportViewFailure(String prefix, LoadError error, String url) {
        try {
            JSONObject jsonObject = new JSONObject();

            String name = prefix.concat(":view:failure");

            jsonObject.accumulate("name", name);
            jsonObject.accumulate("dest", "client");

            JSONObject errorObj = new JSONObject();

            if (url != null) {
                errorObj.accumulate("url", url);
            }

            if (error != null) {
                if (error.statusCode > 0) {
                    errorObj.accumulate("httpStatusCode", error.statusCode);
                }

                if (error.exception != null) {
                    errorObj.accumulate("exceptionType", error.exception);
                }

                errorObj.accumulate("reason", error.reason());
            }

            jsonObject.accumulate("error", errorObj);

            EventBus.getDefault().post(new ClientEvent(jsonObject));

            String msg = name + " | url: " + url;

            if (error != null) {
                msg += " | status: " + error.statusCode + " | type: " + error.exception + " | reason: " + error.reason();
            }

            Logger.log(4005, null, msg);

        } catch (Throwable e) {
            Logger.error(4005, e);
        }
    }

    /**
     * Shows the retrying page and schedules a retry only when the view has no url, is already on
     * the failed domain, shows inline data or about:blank, or when the domain contains "error". In
     * any other case only the log line is written and the current page stays.
     */
    public final void recoverWebViewFailure(String linkUrl, WebView webView, LoadError error, String domain) {
        String currentUrl = webView.getUrl();
        String reason = "Recover from webview failure. Current url: " + currentUrl + "; Request url: " + domain + "; Error: " + error.toString();
        Logger.log(4016, null, reason);

        if (currentUrl == null ||
                currentUrl.startsWith(domain) ||
                currentUrl.startsWith("data:") ||
                currentUrl.equals("about:blank") ||
                domain.contains("error")) {

            loadAssetIntoWebView(webView, "retrying.html");

            try {
                String msg = "Retrying displayed. Connected: " + NautilusApp.instance.isNetworkConnected() + "; Client: " + this.clientStore.describeClientRosters() + "; Error: " + error.toString() + "; URL: " + domain + "; cachePath: " + this.clientStore.getDirPath();
                Logger.log(4016, null, msg);
            } catch (Throwable e) {
                Logger.error(4016, e);
            }

            // Earlier retries still pending are dropped, so only the newest retry survives.
            mainHandler.removeCallbacksAndMessages(RetryRunnable.class);

            long delay = retryDelayMs * retryCount;
            RetryRunnable task = new RetryRunnable(this, linkUrl, domain, webView, error);
            // RetryRunnable.class is the token used by the removeCallbacksAndMessages call above.
            // With retryCount 0 the delay is 0, so the retry runs on the next pass of the main
            // loop.
            mainHandler.postAtTime(task, RetryRunnable.class, SystemClock.uptimeMillis() + delay);
        }
    }

    /**
     * Creates either view if it is missing, without any activity, and tells both that their window
     * is visible although no activity is showing them.
     */
    public final void ensureWebViewsAttached() {
        if (this.mainWebView == null) {
            this.getOrCreateMainWebView(null, null, false);
        }
        this.mainWebView.dispatchWindowVisibilityChanged(View.VISIBLE);
        if (this.blankWebView == null) {
            this.getOrCreateBlankWebView(null, null, false);
        }
        this.blankWebView.dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /**
     * initial forces a send even when nothing has changed. The message goes straight to onEvent
     * instead of through EventBus, so it is queued on mainHandler before this method returns.
     */
    public final void reportNetworkState(boolean initial) {
        try {
            JSONObject nextNetworkInfo = this.buildNetworkInfo();

            if (initial || this.lastNetworkInfo == null || !this.lastNetworkInfo.toString().equals(nextNetworkInfo.toString())) {
                if (!this.appVisible && this.titleCache.getValue() == null) {
                    this.ensureWebViewsAttached();
                }
                this.lastNetworkInfo = nextNetworkInfo;
                this.onEvent(new ClientEvent(nextNetworkInfo));

                String logMsg = String.format("[NETWORK] connection: %s, reachable: %s, metered: %s", nextNetworkInfo.opt("connection"), nextNetworkInfo.optBoolean("reachable"), nextNetworkInfo.optBoolean("metered"));
                Logger.log(2, null, logMsg);

                // Defaults to true when the key is missing, for example when buildNetworkInfo
                // failed before filling the object; that case still drains the task runner.
                boolean isReachable = nextNetworkInfo.optBoolean("reachable", true);
                if (isReachable) {
                    this.taskRunner.drain(null, null);
                }

                // Refresh once the network is back while the open book still has no title.
                if (isReachable) {
                    NautilusApp app = NautilusApp.instance;
                    OpenBookLoader openbook = app.currentOpenbook;
                    // The refresh is scheduled only when an open book exists and has no title yet.
                    if (openbook != null && openbook.title == null) {
                        app.scheduleRefresh();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(4001, e);
        }
    }

    /**
     * Starts from whether the legacy active NetworkInfo is connected. From API 28 that result is
     * replaced: reachable then needs the INTERNET capability and no captive portal. If an
     * exception occurs, the fields added so far are returned and the error is logged.
     */
    public final JSONObject buildNetworkInfo() {
        JSONObject nextNetworkInfo = new JSONObject();

        boolean reachable = false;
        boolean metered = false;
        int conId = R.string.connection_type_unknown;
        String connection;

        this.connectivityManager.getActiveNetworkInfo();
        NetworkInfo activeInfo = this.connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            reachable = true;
        }
        metered = this.connectivityManager.isActiveNetworkMetered();

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                Network n = this.connectivityManager.getActiveNetwork();
                NetworkCapabilities cap = this.connectivityManager.getNetworkCapabilities(n);

                reachable = cap != null && cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                if (cap != null) {
                    // A network behind a sign-in portal is reported as unreachable.
                    boolean restricted = cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                    if (restricted) reachable = false;

                    // Transports are checked in a fixed order, so a network that has both the wifi
                    // and VPN transports is labelled as wifi.
                    if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        conId = R.string.connection_type_wifi;
                    } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        conId = R.string.connection_type_mobile;
                    } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        conId = R.string.connection_type_bluetooth;
                    } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        conId = R.string.connection_type_ethernet;
                    } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        conId = R.string.connection_type_vpn;
                    }
                }
            }

            if (conId == R.string.connection_type_unknown) {
                // 8 matches none of the cases below, so when there is no active network the label
                // stays unknown.
                int type = activeInfo != null ? activeInfo.getType() : 8;
                switch (type) {
                    case ConnectivityManager.TYPE_WIFI: {
                        conId = R.string.connection_type_wifi;
                        break;
                    }
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI: {
                        conId = R.string.connection_type_mobile;
                        break;
                    }
                    case ConnectivityManager.TYPE_WIMAX: {
                        conId = R.string.connection_type_wimax;
                        break;
                    }
                    case ConnectivityManager.TYPE_BLUETOOTH: {
                        conId = R.string.connection_type_bluetooth;
                        break;
                    }
                    case ConnectivityManager.TYPE_ETHERNET: {
                        conId = R.string.connection_type_ethernet;
                        break;
                    }
                    case ConnectivityManager.TYPE_VPN: {
                        conId = R.string.connection_type_vpn;
                        break;
                    }
                }
            }

            connection = this.getString(conId);

            nextNetworkInfo.accumulate("name", "network:info");
            nextNetworkInfo.accumulate("dest", "client");
            nextNetworkInfo.accumulate("reachable", reachable);
            nextNetworkInfo.accumulate("metered", metered);

            // connection is added only when the network is reachable. For example, wifi behind a
            // sign-in portal yields name, dest, reachable false and metered, with no connection
            // field.
            if (reachable) {
                nextNetworkInfo.accumulate("connection", connection);
            }

        } catch (Throwable e) {
            Logger.error(4006, e);
        }

        return nextNetworkInfo;
    }

    /**
     * Uses only the legacy NetworkInfo, so unlike buildNetworkInfo it counts a captive-portal
     * network as connected.
     */
    public final boolean isNetworkConnected() {
        NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Fills the ssl_error layout with the error type, page url, certificate subject, issuer and
     * validity dates. The back button, the continue button and a cancel each get a listener
     * holding the SslErrorHandler. If reading the certificate fails, the fields filled so far are
     * kept and the rest stay empty strings.
     */
    public final void showSslErrorDialog(Activity activity, WebView view, SslErrorHandler handler, SslError error) {
        try {
            String certIssuedTo = "";
            String errorTypeString = "";
            String certIssuedBy = "";
            String validFrom = "";
            String validBefore = "";

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.dialog_ssl_error_title);
            builder.setMessage(R.string.dialog_ssl_error_message);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View sslView = inflater.inflate(R.layout.ssl_error, null);
            builder.setView(sslView);

            errorTypeString = this.getString(R.string.dialog_ssl_error_generic);

            if (error != null) {
                try {
                    // An invalid date reuses the not-yet-valid message, and unlisted codes
                    // keep the generic text.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_NOTYETVALID: {
                            errorTypeString = this.getString(R.string.dialog_ssl_error_early);
                            break;
                        }
                        case SslError.SSL_EXPIRED: {
                            errorTypeString = this.getString(R.string.dialog_ssl_error_expired);
                            break;
                        }
                        case SslError.SSL_IDMISMATCH: {
                            errorTypeString = this.getString(R.string.dialog_ssl_error_mismatch);
                            break;
                        }
                        case SslError.SSL_UNTRUSTED: {
                            errorTypeString = this.getString(R.string.dialog_ssl_error_untrusted);
                            break;
                        }
                        case SslError.SSL_DATE_INVALID: {
                            errorTypeString = this.getString(R.string.dialog_ssl_error_early);
                            break;
                        }
                    }

                    certIssuedTo = error.getCertificate().getIssuedTo().getCName();
                    certIssuedBy = error.getCertificate().getIssuedBy().getOName() + " (" + error.getCertificate().getIssuedBy().getCName() + ")";
                    validFrom = DateFormatter.format(error.getCertificate().getValidNotBeforeDate());
                    validBefore = DateFormatter.format(error.getCertificate().getValidNotAfterDate());
                } catch (Throwable e) {
                    // ignore
                }
            }

            TextView errortype = sslView.findViewById(R.id.errortype);
            errortype.setText(errorTypeString);

            TextView currentUrl = sslView.findViewById(R.id.currentUrl);
            String currentUrlMsg = this.getString(R.string.dialog_ssl_error_current_url) + " " + error.getUrl();
            currentUrl.setText(currentUrlMsg);

            TextView issuedto = sslView.findViewById(R.id.issuedto);
            String issuedToMsg = this.getString(R.string.dialog_ssl_error_issued_to) + " " + certIssuedTo;
            issuedto.setText(issuedToMsg);

            TextView issuedby = sslView.findViewById(R.id.issuedby);
            String issuedByMsg = this.getString(R.string.dialog_ssl_error_issued_by) + " " + certIssuedBy;
            issuedby.setText(issuedByMsg);

            TextView certdate = sslView.findViewById(R.id.certdate);
            String datesMsg = this.getString(R.string.dialog_ssl_error_issued_dates) + " " + validFrom + " - " + validBefore;
            certdate.setText(datesMsg);

            builder.setNegativeButton(R.string.dialog_ssl_error_back, new BackListener(handler, view));
            builder.setPositiveButton(R.string.dialog_ssl_error_continue, new ButtonListener(4, handler));
            builder.setOnCancelListener(new CancelListener(handler));

            AlertDialog alert = builder.create();
            alert.show();

            // Logged after the dialog is shown, with the same strings the dialog displays.
            Logger.logSslError(error.getUrl(), errorTypeString, certIssuedTo, certIssuedBy, validFrom, validBefore);

        } catch (Throwable e) {
            Logger.error(4003, e);
        }
    }

    /**
     * Keeps the package's first install time in the settings group "shell" under
     * "firstInstallTime". With no stored value, or one that could not be read, the current time is
     * saved. A different stored value, such as 1000 stored against 2000 now, sets needsRestart and
     * leaves the stored value unchanged. A stored value that is not a number makes parseLong
     * throw, and the error is logged.
     */
    public final void checkInstallTime(PackageInfo packageInfo) {
        try {
            long installTime = packageInfo.firstInstallTime;
            String storedValue = null;

            StoreHelper dbHelper = this.database;
            String group = "shell";
            String name = "firstInstallTime";
            try {
                List groups = dbHelper.getSettings(group, name);
                if (groups != null && !groups.isEmpty()) {
                    SettingsGroup pair = (SettingsGroup) groups.get(0);
                    HashMap props = pair.values;
                    storedValue = (String) props.get("firstInstallTime");
                }
            } catch (Throwable e) {
                Logger.error(6019, e);
            }

            long storedValueLong = 0;
            if (!TextUtils.isEmpty(storedValue)) {
                storedValueLong = Long.parseLong(storedValue);
            }

            if (installTime != storedValueLong) {
                if (storedValueLong == 0) {

                    dbHelper = this.database;
                    String installTimeStr = String.valueOf(installTime);
                    try {
                        SettingsGroup pg = new SettingsGroup();
                        pg.name = group;
                        HashMap props = new HashMap();
                        props.put(name, installTimeStr);
                        pg.values = props;
                        dbHelper.saveSettings(pg);
                    } catch (Throwable e) {
                        Logger.error(6020, e);
                    }
                } else {
                    this.needsRestart = true;
                }
            }
        } catch (Throwable e) {
            Logger.error(4004, e);
        }
    }

    /**
     * The stored "v" is compared with two fixed thresholds, and the roster groups named in each
     * step are migrated. On a fresh install previousVersion is 0, so both steps apply.
     */
    public final void migrateIfVersionChanged(PackageInfo packageInfo) {
        try {
            AppPreferences.init(this);
            long previousVersion;
            try {
                previousVersion = AppPreferences.prefs.getLong("v", 0);
            } catch (ClassCastException cce) {
                previousVersion = AppPreferences.prefs.getInt("v", 0);
            }

            // versionCode is used below API 28, where getLongVersionCode is not available.
            long currentVersion;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                currentVersion = packageInfo.versionCode;
            } else {
                currentVersion = packageInfo.getLongVersionCode();
            }

            NautilusApp app;
            ArrayList rosters;

            if (previousVersion < 108000) {
                app = NautilusApp.instance;
                rosters = app.database.getRostersByGroup("dewey");
                for (Object s : rosters) {
                    app = NautilusApp.instance;
                    ((Roster) s).migrate(app);
                }
            }

            // The title-map step runs only while a network is connected.
            if (previousVersion < 118000) {
                if (this.isNetworkConnected()) {
                    app = NautilusApp.instance;
                    rosters = app.database.getRostersByGroup("title-map");
                    for (Object s : rosters) {
                        app = NautilusApp.instance;
                        ((Roster) s).migrate(app);
                    }
                }
            }

            // "v" is written even when the title-map step was skipped because there was no
            // network, so that step is not tried again at the next start unless "v" is still below
            // the threshold.
            try {
                AppPreferences.init(this);
                SharedPreferences.Editor editor = AppPreferences.prefs.edit();
                editor.putLong("v", currentVersion);
                editor.apply();
            } catch (Throwable e) {
                Logger.logException(null, e);
            }
        } catch (Throwable e) {
            Logger.error(4002, e);
        }
    }

    /**
     * Queues AppStartupTask with mode 0 on the platform bridge's message executor, so
     * platformBridge must exist before this is called.
     */
    public final void scheduleRefresh() {
        this.platformBridge.messageExecutor.execute(new AppStartupTask(this, 0));
    }

    /**
     * Shows the given text followed by the localized "done" string as a short toast.
     */
    public final void showDoneToast(String text) {
        String toastMsg = text + ": " + this.getString(R.string.dialog_done);
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Patterns alternate wait and buzz times in ms, starting with a wait. For example, success
     * waits 0, buzzes 25, pauses 80 and buzzes 25. An unknown id, or a device without a vibrator,
     * does nothing.
     */
    public final void performHaptic(String hapticId) {
        Vibrator vibrator = this.vibrator;
        if (vibrator == null || !vibrator.hasVibrator()) return;

        long[] pattern;
        switch (hapticId) {
            case "haptic:impact:light":
                pattern = new long[]{0L, 25L};
                break;
            case "haptic:impact:medium":
                pattern = new long[]{0L, 50L};
                break;
            case "haptic:impact:heavy":
                pattern = new long[]{0L, 100L};
                break;
            case "haptic:notify:success":
                pattern = new long[]{0L, 25L, 80L, 25L};
                break;
            case "haptic:notify:warning":
                pattern = new long[]{0L, 25L, 120L, 100L};
                break;
            case "haptic:notify:error":
                pattern = new long[]{0L, 100L, 120L, 100L};
                break;
            default:
                pattern = null;
                break;
        }

        if (pattern != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Below API 26 the long[] overload is used; -1 plays the pattern once without
                // repeating.
                this.vibrator.vibrate(pattern, -1);
            } else {
                VibrationEffect effect = VibrationUtil.createWaveform(pattern);
                this.vibrator.vibrate(effect);
            }
        }
    }

    /**
     * Matches the id exactly, case included, and returns null when the cache is unset or holds no
     * match.
     */
    public final TitleMetadata findTitle(String openbookUri) {
        List titles = this.titleCache.getValue();

        if (titles != null) {
            for (Object t : titles) {
                TitleMetadata title = (TitleMetadata) t;
                if (title.id.equals(openbookUri)) {
                    return title;
                }
            }
        }
        return null;
    }

    /**
     * Acts only while the blank web view exists. optString returns "" for a missing key, so a
     * message without url or openbookURL loads nothing. Any exception is reported as a bifocal
     * view failure with an empty url.
     */
    public final void handleBifocalOpen(JSONObject message) {
        try {
            if (this.blankWebView != null) {
                String url = message.optString("url");
                String openbookUrl = message.optString("openbookURL");
                boolean reload = message.optBoolean("reload", false);

                Logger.log(0, null, "[4690] bifocal:view:open - url: " + url + " | openbookUrl: " + openbookUrl);

                if (!url.isEmpty() && !openbookUrl.isEmpty()) {
                    // The book is reloaded when asked to, when none is loaded, when its base url
                    // differs, when it has expired or failed to fetch, or when its url carries a
                    // query string; otherwise the loaded book is reused.
                    if (reload || this.currentOpenbook == null || this.currentOpenbook.baseUrl == null || !this.currentOpenbook.baseUrl.equals(url) || this.currentOpenbook.isExpired() || this.currentOpenbook.fetchError != null || this.currentOpenbook.url.contains("?")) {
                        this.bindMediaService();

                        // Binding is asynchronous: until the service connects, its connection
                        // prepares the current audiobook (AppStartupTask mode 1) instead.
                        NautilusPlayer audioPlayer = this.mediaService != null ? this.mediaService.audioPlayer : null;
                        if (audioPlayer != null && audioPlayer.isReadyState()) {
                            // Playback that is in its ready state is stopped before the new book
                            // replaces the old one.
                            this.mediaService.handleStop();
                        }

                        OpenBookLoader loader = new OpenBookLoader(url, openbookUrl);
                        if (loader.fetchError != null) {
                            NautilusApp.reportViewFailure("bifocal", loader.fetchError, openbookUrl);
                        } else {
                            this.setCurrentOpenbook(loader);
                            try {
                                this.cookieManager.manager.flush();
                            } catch (Throwable e) {
                                // ignore
                            }
                            // Preparing the book here needs the service to be bound already.
                            if (this.currentOpenbook.isAudiobook() && this.mediaService != null) {
                                this.mediaService.prepareBook(this.currentOpenbook, PrepareType.BIFOCAL);
                            }
                        }
                    }
                }

                // Runs whether or not the book was reloaded, so a message for a book already
                // loaded still reaches the view as a DispatchMessageRunnable with mode 2.
                if (this.currentOpenbook != null && this.currentOpenbook.fetchError == null) {
                    this.mainHandler.post(new DispatchMessageRunnable(this, url, 2));
                }

                return;
            }
        } catch (Throwable e) {
            LoadError error = new LoadError(0, "Error handling bifocal open message", e);
            NautilusApp.reportViewFailure("bifocal", error, "");
            return;
        }
    }

    /**
     * An open book without a bankScope is logged and ignored. When the scope matches the previous
     * book, the spine position is carried over. The new book's url is saved to preferences, and
     * then the widget and titleCache are refreshed.
     */
    public final void setCurrentOpenbook(OpenBookLoader openbook) {
        if (openbook.bankScope == null) {
            Logger.log(0, null, "[4690] Current openbook not updated; missing scope");
        } else {
            if (this.currentOpenbook != null && this.currentOpenbook.bankScope != null && this.currentOpenbook.bankScope.equals(openbook.bankScope)) {
                openbook.currentSpineIndex = this.currentOpenbook.currentSpineIndex;
            }

            OpenBookLoader oldOpenbook = this.currentOpenbook;

            if (oldOpenbook == null) {
                Logger.log(0, null, "[4690] Setting current openbook - old - null");
            } else {
                Logger.log(0, null, "[4690] Setting current openbook - old - url: " + oldOpenbook.baseUrl + " | access: " + oldOpenbook.accessMessage);
            }

            Logger.log(0, null, "[4690] Setting current openbook - new - url: " + openbook.baseUrl + " | access: " + openbook.accessMessage);

            this.currentOpenbook = openbook;
            AppPreferences.saveCurrentOpenbook(NautilusApp.instance, openbook.url);

            if (this.currentTitle == null && this.currentOpenbook.isAudiobook()) {
                // The query string is dropped before matching, so "lib/book?t=1" is looked up as
                // "lib/book".
                String openbookUri = openbook.url.split("\\?")[0];

                TitleMetadata title = null;
                List titles = this.titleCache.getValue();

                if (titles != null) {
                    Iterator iter = titles.iterator();
                    TitleMetadata t;
                    while (iter.hasNext()) {
                        t = (TitleMetadata) iter.next();
                        if (t.openbookUri.equals(openbookUri)) {
                            title = t;
                            break;
                        }
                    }
                }

                if (title != null) {
                    // setCurrentTitle calls back into this method when the title has an openbook.
                    // currentTitle is set by then, so this branch is not entered again.
                    this.setCurrentTitle(title);
                }
            }

            if (this.currentTitle != null && this.currentTitle.openbook == null && this.currentOpenbook.title != null) {
                String openbookTitle = this.currentOpenbook.title.toLowerCase(Locale.US);
                String titleTitle = this.currentTitle.title.toLowerCase(Locale.US);

                // The check is a case-insensitive prefix match. For example, the open book title
                // "Dune: Part One" links to the title "dune".
                if (openbookTitle.startsWith(titleTitle)) {
                    this.currentTitle.openbook = this.currentOpenbook;
                }
            }

            NautilusApp.instance.updateWidget();
            this.publishTitleList();
        }
    }

    /**
     * Publishes a list holding the current title only when its open book is ready, and otherwise
     * an empty list. Either way titleCache is no longer null afterwards, which turns off the web
     * view setup in reportNetworkState.
     */
    public final void publishTitleList() {
        ArrayList titles = new ArrayList();

        if (this.currentTitle != null && this.currentTitle.openbook != null && this.currentTitle.openbook.isReady()) {
            titles.add(this.currentTitle);
        }

        this.titleCache.postValue(titles);
    }

    public final void setCurrentTitle(TitleMetadata title) {
        // A title with a null or empty format clears both the current title and the current book,
        // saves nulls for both, and posts AppStartupTask with mode 2.
        if (title.format == null || title.format.isEmpty()) {
            this.currentTitle = null;
            this.currentOpenbook = null;
            AppPreferences.saveCurrentTitle(this, null);
            AppPreferences.saveCurrentOpenbook(this, null);
            this.taskRunner.post(new AppStartupTask(this, 2));
        } else {
            // The same mode 2 task is also posted when the cover url changes from that of the
            // previous title.
            if (this.currentTitle != null && !title.coverUrl.equals(this.currentTitle.coverUrl)) {
                this.taskRunner.post(new AppStartupTask(this, 2));
            }

            AppPreferences.saveCurrentTitle(this, title);
            this.currentTitle = title;

            if (this.currentTitle.openbook != null) {
                // This also refreshes the widget and titleCache through setCurrentOpenbook, and
                // the two calls below then refresh them again.
                this.setCurrentOpenbook(this.currentTitle.openbook);
            } else if (this.currentOpenbook != null && this.currentOpenbook.title != null) {
                String openbookTitle = this.currentOpenbook.title.toLowerCase(Locale.US);
                String titleTitle = this.currentTitle.title.toLowerCase(Locale.US);

                if (openbookTitle.startsWith(titleTitle)) {
                    this.currentTitle.openbook = this.currentOpenbook;
                }
            }

            this.updateWidget();
            this.publishTitleList();
        }
    }

    /**
     * EventBus's default thread mode runs this on the posting thread, so the message is moved to
     * the main thread through mainHandler as a DispatchMessageRunnable with mode 1. Events not
     * addressed to "client", or arriving while mainWebView is null, are dropped.
     */
    @Subscribe
    public void onEvent(ClientEvent clientEvent) {
        if (clientEvent != null) {
            JSONObject json = (JSONObject) clientEvent.json;
            String dest = json != null ? json.optString("dest") : "";

            if (dest.equals("client")) {
                String jsonString = clientEvent.getUrl();

                if (jsonString != null && this.mainWebView != null) {
                    DispatchMessageRunnable task = new DispatchMessageRunnable(this, jsonString, 1);
                    this.mainHandler.post(task);
                }
            }
        }
    }

    /**
     * Counterpart of the ClientEvent handler: events addressed to "bifocal" are posted with mode 0
     * while blankWebView exists, and all others are dropped.
     */
    @Subscribe
    public void onEvent(BifocalEvent bifocalEvent) {
        if (bifocalEvent != null) {
            JSONObject json = (JSONObject) bifocalEvent.json;
            String dest = json != null ? json.optString("dest") : "";

            if (dest.equals("bifocal")) {
                String jsonString = bifocalEvent.getUrl();

                if (jsonString != null && this.blankWebView != null) {
                    DispatchMessageRunnable task = new DispatchMessageRunnable(this, jsonString, 0);
                    this.mainHandler.post(task);
                }
            }
        }
    }

}
