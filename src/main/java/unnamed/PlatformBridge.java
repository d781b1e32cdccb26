/*
 * Connects the web client with the native shell: the page calls the JavascriptInterface methods,
 * dispatchMessage queues shell-bound messages on two single-thread executors, and
 * handleDiagnostics, handleEnvironment and handleSurface carry out the diagnostics, environment
 * and surface actions. Outgoing messages are JSON objects with a name and a dest, and routeMessage
 * posts them on the default EventBus as client, bifocal or shell events. The ready flag, raised by
 * environment:ready, gates navigation and sendWithPair events, which wait in pendingNavigation and
 * pendingEvent until then. The class also assembles device traits and a settings profile, and logs
 * reads and writes of the sentry identity keys.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;
import com.brivavan.mobile.android.sora.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PlatformBridge {
    /**
     * Becomes true on environment:ready and is never reset here; before that, sendWithPair keeps
     * its event in pendingEvent and flushNavigation only sets pendingNavigation.
     */
    public boolean ready = false;
    /**
     * Records whether the last sendPlatformTraits call got null display areas, and is set even
     * when that call sends nothing.
     */
    public boolean noDisplayAreas = false;
    /**
     * The default EventBus; routeMessage, environment:launch and environment:ready post through
     * it.
     */
    public final EventBus dispatcher;
    public final NautilusApp app;
    /**
     * Maximum STREAM_MUSIC volume, read once and falling back to 10 when the AudioManager is null;
     * sendAudioConfig divides by it.
     */
    public final int maxVolume;
    /**
     * Each executor has one thread, so roster messages run one at a time in arrival order, and so
     * do all other messages, while the two queues run side by side.
     */
    public final ExecutorService rosterExecutor;
    public final ExecutorService messageExecutor;
    public boolean paused;
    /**
     * An ActivityInfo orientation constant chosen by handleSurface; it starts as full-sensor.
     */
    public int orientation;
    public boolean immersive;
    /** The surface that shows: 1 auth, 2 bifocal, 3 client (Activity_Main sets it). */
    public int visibleSurface;
    /**
     * Lowercased with Locale.US so the verify methods compare against the same text under every
     * device locale.
     */
    public final String productName;
    public AccessibilityManager accessibilityManager;
    /**
     * Holds the latest client event from sendWithPair until ready; each call replaces it, so only
     * the newest unsent event survives.
     */
    public JSONObject pendingEvent;
    /**
     * Last surface:tint params, stored by handleSurface.
     */
    public JSONObject pendingAck;
    /**
     * Set when flushNavigation runs before ready; environment:ready then calls flushNavigation
     * again.
     */
    public boolean pendingNavigation;

    public PlatformBridge(NautilusApp app) {
        this.app = app;
        this.dispatcher = EventBus.getDefault();
        this.rosterExecutor = Executors.newFixedThreadPool(1);
        this.messageExecutor = Executors.newFixedThreadPool(1);
        this.paused = false;
        this.orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
        this.immersive = false;
        this.visibleSurface = 3;
        this.pendingEvent = null;
        this.pendingAck = null;
        this.pendingNavigation = false;
        // Reads through the static app instance rather than the app argument, so that instance
        // must already be set when this runs.
        this.productName = NautilusApp.instance.getString(R.string.product).toLowerCase(Locale.US);

        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = am != null ? am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 10;
    }

    /**
     * Logs the chip and identity lengths of each record for this product, never their contents,
     * and reports any record whose chip is set while its identity is null or empty; for example
     * chip "abc" with identity "" logs lengths 3 and 0 and reports an empty identity. Any
     * exception, including one from a null product, is reported rather than thrown.
     */
    public final void verifyReadIdentity(String product, ArrayList<SettingsGroup> records, String callerInfo) {
        try {
            if (product.equals(this.productName) && records != null) {
                for (SettingsGroup record : records) {
                    String chip = (String) record.values.get("sentry.chip");
                    String identity = (String) record.values.get("sentry.identity");
                    // TextUtils.isEmpty treats null and "" alike, so both count as length 0; the
                    // report text tells them apart.
                    int chipLen = TextUtils.isEmpty(chip) ? 0 : chip.length();
                    int identityLen = TextUtils.isEmpty(identity) ? 0 : identity.length();

                    Logger.log(3024, null, "read sentry.chip; length " + chipLen);
                    Logger.log(3024, null, "read sentry.identity; length " + identityLen);

                    if (chipLen > 0 && identityLen == 0) {
                        String nullStatus = identity == null ? "null" : "empty";
                        Logger.report(chip, new IdentityException("Read " + nullStatus + " identity with non-empty chip. source: " + callerInfo));
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.report(null, throwable);
        }
    }

    /**
     * Logs every write with its key, value length and caller, then, for an empty or null
     * sentry.identity of this product, reports it when the stored sentry.chip is non-empty.
     * Failures are reported, not thrown.
     */
    public final void verifyWriteIdentity(String product, String key, String value, String callerInfo) {
        String myProduct = this.productName;
        try {
            // The length as text, such as "12" for a twelve-character value, or "null".
            String nullStatus = value == null ? "null" : Integer.valueOf(value.length()).toString();
            Logger.log(3023, null, String.format("write %s; length %s; source %s", key, nullStatus, callerInfo));

            if (product.equals(myProduct) && key.equals("sentry.identity") && TextUtils.isEmpty(value)) {
                List<SettingsGroup> records = this.app.database.getSettings(myProduct, "sentry.chip");
                if (records == null || records.isEmpty()) {
                    return;
                }
                // Only the first stored record's chip is checked.
                SettingsGroup record = records.get(0);
                String chip = (String) record.values.get("sentry.chip");
                if (TextUtils.isEmpty(chip)) {
                    return;
                }
                Logger.report(chip, new IdentityException("Write empty identity with non-empty chip. source: " + callerInfo));
            }
        } catch (Throwable throwable) {
            Logger.report(null, throwable);
        }
    }

    /**
     * Gathers accessibility and device settings into a JSON object, each read in its own try so a
     * missing or failing one drops only its key; accumulate on a new key acts like put.
     */
    public final JSONObject buildProfile(Activity activity, ContentResolver contentResolver) {
        NautilusApp ctx = this.app;
        float fontScale;
        int fontSize;
        JSONObject profile = new JSONObject();

        // A 0 default means an unset value is left out, as is any non-positive one.
        try { fontScale = Settings.System.getFloat(contentResolver, "font_scale", 0.0f); if (fontScale > 0) profile.accumulate("fontScale", fontScale); } catch (Throwable ignored) {}
        try { fontSize = Settings.System.getInt(contentResolver, "font_size", 0); if (fontSize > 0) profile.accumulate("fontSize", fontSize); } catch (Throwable ignored) {}
        try { profile.accumulate("invertColors", Settings.Secure.getInt(contentResolver, "accessibility_display_inversion_enabled", 0) == 1); } catch (Throwable ignored) {}
        // getFloat without a default throws when the setting is absent, so the key is then left
        // out.
        try { profile.accumulate("animationScale", Settings.Global.getFloat(contentResolver, "transition_animation_scale")); } catch (Throwable ignored) {}
        // SDK above O_MR1 means API 28 or later; a null activity reports false.
        try { if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) { boolean isDark = activity != null && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES; profile.accumulate("darkTheme", isDark); } } catch (Throwable ignored) {}
        try { ArrayList svcList = DeviceState.enabledAccessibilityServices(); if (!svcList.isEmpty()) { profile.accumulate("accessibilityServices", new JSONArray(svcList.toArray())); } } catch (Throwable ignored) {}

        String screenReader = null;
        // Only detects that some spoken-feedback service is on; the value sent is a fixed resource
        // string, not that service's name, and a disabled manager gives none.
        try { AccessibilityManager am = (AccessibilityManager) NautilusApp.instance.getSystemService(Context.ACCESSIBILITY_SERVICE); List<AccessibilityServiceInfo> spoken = (am != null && am.isEnabled()) ? am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN) : null; screenReader = (spoken != null && spoken.size() > 0) ? NautilusApp.instance.getString(R.string.screenReaderDefault) : null; } catch (Throwable ignored) {}
        try { if (!TextUtils.isEmpty(screenReader)) { profile.accumulate("screenReader", screenReader); } } catch (Throwable ignored) {}
        try { profile.accumulate("powerMode", DeviceState.powerMode()); } catch (Throwable ignored) {}

        try { profile.accumulate("backgroundActivity", DeviceState.backgroundActivity()); } catch (Throwable ignored) {}
        try { profile.accumulate("storagePath", ctx.clientStore.getStoragePath()); } catch (Throwable ignored) {}
        try { profile.accumulate("installer", InstallerInfo.getInstaller(false)); } catch (Throwable ignored) {}
        try { profile.accumulate("errorCorrelationId", ctx.loadOrCreateEcid()); } catch (Throwable ignored) {}
        try { profile.accumulate("bankWrittenByAnotherInstance", ctx.needsRestart); } catch (Throwable ignored) {}

        try {
            boolean highContrast;
            // The secure setting, where 1 means on (isHighContrastTextEnabled is public only from
            // API 36, above the API this builds against).
            highContrast = Settings.Secure.getInt(ctx.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
            profile.accumulate("highContrast", highContrast);
        } catch (Throwable ignored) {}

        return profile;
    }

    @JavascriptInterface
    public String capabilities() {
        String str = this.app.getString(R.string.capabilities);
        try {
            JSONObject caps = new JSONObject(str);

            GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();
            // Both notifier entries follow whether Play services reports SUCCESS.
            boolean playServicesAvailable = playServices.isGooglePlayServicesAvailable(NautilusApp.instance) == ConnectionResult.SUCCESS;
            caps.put("notifier:receive", playServicesAvailable);
            caps.put("notifier:list", playServicesAvailable);

            String feedback = InstallerInfo.getInstaller(true);
            if (feedback != null && !feedback.isEmpty()) {
                caps.put("feedback:store", feedback);
            } else {
                // Removing the entry keeps a value from the resource from surviving when no
                // install source is found.
                caps.remove("feedback:store");
            }

            // Fixed list of settings pages the client may ask for through
            // diagnostics:platform-settings.
            JSONArray platsettings = new JSONArray();
            platsettings.put("app");
            platsettings.put("app-geolocation-permissions");
            platsettings.put("app-notifications");
            platsettings.put("network");
            caps.put("diagnostics:platform-settings", platsettings);

            boolean passkeySupported = false;
            try {
                boolean hasPermission = playServices.isGooglePlayServicesAvailable(NautilusApp.instance) == ConnectionResult.SUCCESS;
                // Passkeys need API 28 and the same check as notifications returning SUCCESS.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && hasPermission) passkeySupported = true;
            } catch (Throwable ignored) {}
            caps.put("ui:passkey", passkeySupported);

            JSONObject speechsynth = new JSONObject();
            speechsynth.put("supported", true);
            speechsynth.put("resumable", false);
            caps.put("audio:speech-synthesis", speechsynth);

            JSONObject dervish = new JSONObject();
            dervish.put("pending", true);
            caps.put("dervish:activity", dervish);

            JSONArray referrer = new JSONArray();
            referrer.put("install");
            referrer.put("session");
            caps.put("platform:referrer", referrer);

            str = caps.toString();
        } catch (Throwable throwable) {
            Logger.error(3022, throwable);
            Logger.report("capabilities", throwable);
        }

        return str;
    }

    @JavascriptInterface
    public void clientToShellAsJSON(String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String dest = json.optString("dest");
                if (dest == null) return;

                // optString yields an empty string for a missing dest, which matches no case, so
                // such messages are dropped, as are unknown destinations.
                switch (dest) {
                    case "client":
                        this.app.onEvent(new ClientEvent(json));
                        break;
                    case "bifocal":
                        this.app.onEvent(new BifocalEvent(json));
                        break;
                    case "shell":
                        this.app.platformBridge.dispatchMessage(json);
                        break;
                }
            } catch (Throwable throwable) {
                Logger.report(jsonStr, throwable);
            }
        }
    }

    /**
     * Maps a diagnostics category to an action: record a client error, open the diagnostics
     * screen, open a settings page, or email the log; unknown categories do nothing.
     */
    public final void handleDiagnostics(String category, JSONObject params) {
        NautilusApp ctx = this.app;
        int choice;
        // The default label's position among the cases has no effect on matching.
        switch (category) {
            case "diagnostics:client:error":
                choice = 0;
                break;
            case "diagnostics:log:email":
                choice = 3;
                break;
            default:
                choice = -1;
                break;
            case "diagnostics:show":
                choice = 1;
                break;
            case "diagnostics:platform-settings":
                choice = 2;
                break;
        }

        switch (choice) {
            case 0: {
                try {
                    // A null params throws here and is swallowed by the catch, as is any reporting
                    // failure.
                    if (params.has("error")) {
                        JSONObject errorObj = params.getJSONObject("error");
                        if (errorObj != null) {
                            // The user-agent keys are set before recordException so that report
                            // carries them; with no main web view the UA key is empty.
                            FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
                            NautilusWebView wv = NautilusApp.instance.mainWebView;
                            reporter.setCustomKey("UA", wv != null ? wv.getUserAgent() : "");

                            reporter = FirebaseCrashlytics.getInstance();
                            String connUA = NautilusApp.instance.userAgent();
                            reporter.setCustomKey("Connection UA", connUA);

                            FirebaseCrashlytics.getInstance().recordException(new ErrorEvent(errorObj.toString(), 3));
                        }
                    }
                } catch (Throwable ignored) {}
                break;
            }
            case 1: {
                Intent showDiag = new Intent(ctx, Activity_Diagnostics.class);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // the settings intent below sets the same flag.
                showDiag.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(showDiag);
                return;
            }
            case 3: {
                // With an empty log there is nothing to send, so the diagnostics task is posted to
                // the main Looper, which runs it on the UI thread whatever thread calls this.
                if (Logger.length() > 0) {
                    String toAddr = params.optString("toAddress");
                    String subject = params.optString("subject");
                    String body = params.optString("body");
                    Logger.sendByEmail(toAddr, subject, body);
                } else {
                    new Handler(Looper.getMainLooper()).post(new ShowDiagnosticsTask(1));
                }
                return;
            }
            case 2: {
                // Falls back to "app", which matches no case below and so opens the app's details
                // page.
                String settingsType = params.optString("settings", "app");
                if (settingsType == null) return;
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                int subChoice;
                switch (settingsType) {
                    case "app-notifications": subChoice = 0; break;
                    case "app-language": subChoice = 1; break;
                    case "app-geolocation-permissions": subChoice = 2; break;
                    case "network": subChoice = 3; break;
                    default: subChoice = -1; break;
                }

                switch (subChoice) {
                    case 0: {
                        // SDK above N_MR1 is API 26 or later, where the per-app notification
                        // settings screen exists; older versions get the app's details page.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE", ctx.getPackageName());
                        } else {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                        }
                        break;
                    }
                    case 1: {
                        intent.setAction("android.settings.APP_LOCALE_SETTINGS");
                        intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                        break;
                    }
                    case 2: {
                        // Opens the system location settings, not a per-app permission page.
                        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                        break;
                    }
                    case 3: {
                        // SDK above P is API 29 or later, which has the connectivity settings
                        // panel.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            intent.setAction("android.settings.panel.action.INTERNET_CONNECTIVITY");
                        } else {
                            intent.setAction("android.settings.WIRELESS_SETTINGS");
                        }
                        break;
                    }
                    default: {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                        break;
                    }
                }

                // Logging is wrapped so a failure there cannot stop the settings page from
                // opening.
                try {
                    Logger.log(0, null, "go to " + settingsType + " settings");
                } catch (Throwable ignored) {}

                ctx.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Handles the client's lifecycle messages: launch forwards params as a ShellEvent, ready
     * releases everything held back until then, and halt only logs.
     */
    public final void handleEnvironment(String category, JSONObject params) {
        int choice;
        switch (category) {
            case "environment:halt":   choice = 2; break;
            case "environment:launch": choice = 0; break;
            case "environment:ready":  choice = 1; break;
            default:                   choice = -1; break;
        }

        switch (choice) {
            case 0:
                this.dispatcher.post(new ShellEvent(params));
                break;
            case 1: {
                // Set first because flushNavigation and sendWithPair test ready and would
                // otherwise hold their messages again.
                this.ready = true;

                if (this.pendingEvent != null) {
                    // The parked event goes out and is cleared before flushNavigation, because
                    // flushNavigation calls sendWithPair, which overwrites pendingEvent and would
                    // lose it.
                    this.routeMessage(this.pendingEvent);
                    this.pendingEvent = null;
                }

                if (this.pendingNavigation) {
                    this.flushNavigation();
                }

                NautilusApp ctx = this.app;
                try {
                    NautilusApp current = NautilusApp.instance;
                    if (!current.appVisible) {
                        // Web views are made on the main thread; this runs on messageExecutor.
                        current.mainHandler.post(current::ensureWebViewsAttached);
                    }
                    ctx.publishTitleList();
                } catch (Throwable throwable) {
                    // Failures here are only logged, so the notifier message below is still
                    // delivered.
                    Logger.error(7006, throwable);
                }

                BridgeState bridgeImpl = ctx.notifier;
                JSONObject cached = (JSONObject) bridgeImpl.pendingMessage;
                // A message cached on the notifier before ready is delivered once and then
                // cleared.
                if (cached != null) {
                    bridgeImpl.app.platformBridge.routeMessage(cached);
                    bridgeImpl.pendingMessage = null;
                }

                // Posting only when a subscriber exists keeps EventBus from handling it as an
                // event nobody receives.
                if (this.dispatcher.hasSubscriberForEvent(ObjectWrapper.class)) {
                    this.dispatcher.post(new ObjectWrapper(params));
                }

                Logger.log(0, null, "client environment ready");
                break;
            }
            case 2: {
                Logger.log(0, null, "client environment halted before ready");
                break;
            }
        }
    }

    @JavascriptInterface
    public String environment() {
        return this.app.getString(R.string.environment);
    }

    /**
     * Builds a platform:traits message for dest with device facts, the settings profile from
     * buildProfile and any display areas, then routes it at once without waiting for ready. A null
     * dest sends nothing; errors are logged.
     */
    public final void sendPlatformTraits(Activity_Main context, String dest, HashMap<String, Rect> displayAreas) {
        this.noDisplayAreas = (displayAreas == null);
        JSONObject traitsJson = new JSONObject();

        if (dest != null) {
            try {
                NautilusApp ctx = this.app;
                ContentResolver cr = ctx.getContentResolver();
                traitsJson.accumulate("name", "platform:traits");
                traitsJson.accumulate("dest", dest);

                JSONObject deviceInfo = new JSONObject();
                deviceInfo.accumulate("brand", Build.BRAND);
                deviceInfo.accumulate("model", Build.MODEL);
                deviceInfo.accumulate("platform", "Android");
                deviceInfo.accumulate("platformBuild", Build.DISPLAY);
                deviceInfo.accumulate("platformVersion", Build.VERSION.RELEASE);
                deviceInfo.accumulate("platformVersionInt", Build.VERSION.SDK_INT);
                traitsJson.accumulate("device", deviceInfo);

                traitsJson.accumulate("profile", this.buildProfile(context, cr));

                if (displayAreas != null) {
                    JSONObject displayJson = new JSONObject();
                    // Each area becomes an object of its edges, such as header: {top: 0, left: 0,
                    // right: 1080, bottom: 120}; null rectangles are skipped.
                    for (String key : displayAreas.keySet()) {
                        Rect r = displayAreas.get(key);
                        if (r != null) {
                            JSONObject rectJson = new JSONObject();
                            rectJson.accumulate("top", r.top);
                            rectJson.accumulate("left", r.left);
                            rectJson.accumulate("right", r.right);
                            rectJson.accumulate("bottom", r.bottom);
                            displayJson.accumulate(key, rectJson);
                        }
                    }
                    traitsJson.accumulate("displayAreas", displayJson);
                }

                this.routeMessage(traitsJson);
            } catch (Throwable throwable) {
                Logger.error(3002, throwable);
            }
        }
    }

    /**
     * Queues a message by the text before its first colon: "roster:sync" goes to rosterExecutor
     * with its full name, while "surface:tint" goes to messageExecutor with category "surface". A
     * name with no colon, or a missing name, is dropped.
     */
    public final void dispatchMessage(JSONObject messageJson) {
        String name = messageJson.optString("name");
        if (name != null && name.contains(":")) {
            String category = name.substring(0, name.indexOf(":"));
            // Roster messages run on their own executor.
            if (category.equals("roster")) {
                this.rosterExecutor.execute(new TaskRunnable(this, name, messageJson, 17));
                return;
            }

            this.messageExecutor.execute(new MessageTask(this, name, messageJson, category, 16));
        }
    }

    /**
     * Handles two surface messages and ignores the rest: surface:orientation sets orientation, and
     * surface:tint stores its params and sets immersive.
     */
    public final void handleSurface(String category, JSONObject params) {
        if (!category.equals("surface:tint")) {
            if (category.equals("surface:orientation")) {
                String orientation = params.optString("orientation");
                if (orientation != null) {
                    // Any present value, including the empty string optString gives for a missing
                    // key, starts as USER; only "portrait" or "landscape", in any case, pick the
                    // sensor variants.
                    this.orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                    if (orientation.equalsIgnoreCase("portrait")) {
                        this.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    } else if (orientation.equalsIgnoreCase("landscape")) {
                        this.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    }
                }
            }
            return;
        }

        // Kept so the activity re-applies the tint on its next start.
        this.pendingAck = params;
        // An explicit immersive flag wins; otherwise immersive is true only for tint "none", so
        // {"tint":"dark"} gives false and {"immersive":true,"tint":"dark"} gives true.
        if (params.has("immersive")) {
            this.immersive = params.optBoolean("immersive", false);
        } else {
            String tint = params.optString("tint", "");
            this.immersive = tint.equals("none");
        }
    }

    /**
     * Builds a client event with name, dest and one optional extra field from the pair, sending it
     * now when ready or leaving it in pendingEvent otherwise. Exceptions are swallowed.
     */
    public final void sendWithPair(String name, Pair<String, Object> idPair) {
        try {
            this.pendingEvent = new JSONObject();
            this.pendingEvent.accumulate("name", name);
            this.pendingEvent.accumulate("dest", "client");

            if (idPair != null && idPair.first != null) {
                // accumulate appends to an existing key, so a pair keyed name or dest would turn
                // that field into an array.
                this.pendingEvent.accumulate(idPair.first, idPair.second);
                if (idPair.first.equals("path")) {
                    Logger.log(3004, null, String.format("%s; path: %s", name, idPair.second));
                }
            }

            if (this.ready) {
                this.routeMessage(this.pendingEvent);
                this.pendingEvent = null;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Posts an audioproxy:configure message to the bifocal side with the current volume ratio and
     * the stored playback rate; it posts on the default bus directly, not via routeMessage, and
     * does not wait for ready.
     */
    public final void sendAudioConfig() {
        NautilusApp ctx = this.app;
        try {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // STREAM_MUSIC is the stream that maxVolume was read from, so the ratio stays in
            // 0..1. For example, 7 of 15 gives about 0.467.
            int currentVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            JSONObject json = new JSONObject();
            json.accumulate("name", "audioproxy:configure");
            json.accumulate("dest", "bifocal");
            // The float cast avoids integer division, which would give 0 for every volume below
            // the maximum.
            json.accumulate("volume", (float) currentVol / maxVolume);

            // init runs before the shared preferences held in AppPreferences.prefs are read.
            AppPreferences.init(ctx);
            SharedPreferences prefs = AppPreferences.prefs;
            OpenBookLoader book = NautilusApp.instance.currentOpenbook;
            // No open book counts as an audiobook, so the rate key is used; a book that is not an
            // audiobook reads rateReadalong, each defaulting to 1.0.
            boolean isAudiobook = (book == null) || book.isAudiobook();
            float rate = prefs.getFloat(isAudiobook ? "rate" : "rateReadalong", 1.0f);
            json.accumulate("playbackRate", rate);

            EventBus.getDefault().post(new BifocalEvent(json));
        } catch (Throwable throwable) {
            Logger.error(3001, throwable);
        }
    }

    /**
     * Sends nav:go with the current title's open path once ready; before then it only sets
     * pendingNavigation, and environment:ready calls it again. A missing current title throws and
     * is logged.
     */
    public final void flushNavigation() {
        try {
            if (this.ready) {
                this.pendingNavigation = false;
                NautilusApp.instance.platformBridge.sendWithPair("nav:go", new Pair<>("path", this.app.currentTitle.openPath));
            } else {
                this.pendingNavigation = true;
            }
        } catch (Throwable throwable) {
            Logger.error(9024, throwable);
        }
    }

    /**
     * Posts a message on the bus as a ClientEvent, BifocalEvent or ShellEvent by its dest; a null
     * message, a missing dest or any other dest is ignored. It does not check ready.
     */
    public final void routeMessage(JSONObject messageJson) {
        if (messageJson != null) {
            EventBus bus = this.dispatcher;
            String dest = messageJson.optString("dest");

            int choice = -1;
            // optString returns an empty string rather than null for a missing dest, so this
            // switch cannot throw on it.
            switch (dest) {
                case "client":  choice = 0; break;
                case "bifocal": choice = 1; break;
                case "shell":   choice = 2; break;
            }

            switch (choice) {
                case 0: bus.post(new ClientEvent(messageJson)); break;
                case 1: bus.post(new BifocalEvent(messageJson)); break;
                case 2: bus.post(new ShellEvent(messageJson)); break;
            }
        }
    }
}
