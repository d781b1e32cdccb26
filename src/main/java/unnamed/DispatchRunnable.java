package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.credentials.CredentialManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.nautilus.ui.Fragment_WebView;
import com.brivavan.mobile.android.sora.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's side of the shell messages, chosen by code: 0 handles a ShellEvent on the UI
 * thread (target Activity_Main, payload the event), 1 answers geolocation:coordinates (target
 * Activity_Main, payload the message). The library pieces once merged into this class are kept
 * out of the build in src/excluded/java/unnamed/DispatchRunnable.java.
 */
public final class DispatchRunnable implements Runnable {
  public final int code;
  public final Object target;
  public final Object payload;

  @Override
  public final void run() {
    switch (this.code) {
      case 0:
        {
          Activity_Main activity = (Activity_Main) this.target;
          // A null event does nothing. A null json is replaced by an empty object, so its name is
          // empty and matches no case.
          BridgeEvent event = (ShellEvent) this.payload;
          NautilusApp app = activity.nautilusApp;
          if (event != null) {
            JSONObject json = (JSONObject) event.json;
            if (json == null) {
              json = new JSONObject();
            }
            // optString returns an empty string, not null, for a missing key, so the string switch
            // never sees null.
            String name = json.optString("name");
            // Shell bridge events are routed by their "name" field.
            switch (name) {
              case "geolocation:coordinates":
                if (json.optString("name").equals("geolocation:coordinates")) {
                  // Coordinate handling runs on the UI thread as code 1.
                  activity.runOnUiThread(new DispatchRunnable(1, activity, json));
                }
                break;
              case "auth:view:open":
                {
                  // The auth fragment is created only once, and only while the activity is live.
                  // It is added hidden under the tag fragAuth.
                  if (!activity.isFinishing() && !activity.isDestroyed() && activity.authFragment == null) {
                    (activity.authFragment = new AuthFragment()).prepare();
                    androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.authHolder, activity.authFragment, "fragAuth");
                    transaction.hide(activity.authFragment);
                    transaction.commit();
                    manager.executePendingTransactions();
                  }
                  AuthFragment authView = activity.authFragment;
                  authView.titleText = json.optString("text-title");
                  authView.cancelText = json.optString("text-cancel");
                  // The reveal flag is set before the load starts, so it is already in place when
                  // the page begins loading.
                  authView.revealOnLoad = true;
                  authView.webView.loadUrl(json.optString("url"));
                  break;
                }
              case "bifocal:view:conceal":
                activity.showClientHolder();
                break;
              case "auth:view:clear":
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.authFragment != null) {
                  activity.hideAuthFragment();
                }
                break;
              // Visible overlays are hidden first, then the client view is sent back to the root
              // URL.
              case "environment:launch":
                {
                  androidx.fragment.app.Fragment bifocal = activity.bifocalFragment;
                  if (bifocal != null && bifocal.isVisible()) {
                    activity.showClientHolder();
                  }
                  androidx.fragment.app.Fragment auth = activity.authFragment;
                  if (auth != null && auth.isVisible()) {
                    activity.hideAuthFragment();
                  }
                  Fragment_WebView view = activity.clientFragment;
                  String rootUrl = activity.getString(R.string.root_url);
                  NautilusWebView webView = view.webView;
                  if (webView != null) {
                    webView.loadUrl(rootUrl);
                  }
                  break;
                }
              case "ui:passkey:authenticate":
              case "ui:passkey:register":
                {
                  // The helper is created on first use and reused. Authenticate runs the task with
                  // mode 0 and register with mode 1.
                  if (activity.passkeyHelper == null) {
                    activity.passkeyHelper = CredentialManager.create(activity);
                  }
                  if (!name.equals("ui:passkey:authenticate")) {
                    if (!name.equals("ui:passkey:register")) {
                      break;
                    }
                    new PasskeyTask(json, activity.passkeyHelper, activity, 1).run();
                    break;
                  }
                  new PasskeyTask(json, activity.passkeyHelper, activity, 0).run();
                  break;
                }
              case "client:view:failure":
                {
                  androidx.fragment.app.Fragment bifocal = activity.bifocalFragment;
                  if (bifocal != null && bifocal.isVisible()) {
                    activity.showClientHolder();
                  }
                  androidx.fragment.app.Fragment auth = activity.authFragment;
                  if (auth != null && auth.isVisible()) {
                    activity.hideAuthFragment();
                  }
                  // Errors while building the diagnostic line are swallowed, so the
                  // troubleshooting page still loads.
                  try {
                    String error = "Client view error";
                    if (json.has("error")) {
                      error = json.optString("error");
                    }
                    boolean connected = app.isNetworkConnected();
                    String client = app.clientStore.describeClientRosters();
                    String errorText = error == null ? "" : error;
                    WebView currentView = activity.clientFragment.webView;
                    Logger.log(5009, null,
                        "Troubleshooting displayed. Connected: " + connected + "; Client: " + client
                            + "; Error: " + errorText + "; URL: " + (currentView != null ? currentView.getUrl() : null)
                            + "; cacheDir: " + app.clientStore.getDirPath());
                  } catch (Throwable ignored) {
                  }
                  NautilusWebView webView = activity.clientFragment.webView;
                  if (webView != null) {
                    NautilusApp.loadAssetIntoWebView(webView, "troubleshooting.html");
                  }
                  break;
                }
              case "platform:traits":
                activity.reportScreenAreas();
                break;
              case "feedback:store:rate":
                try {
                  Context applicationContext = activity.getApplicationContext();
                  // Uses the activity when there is no application context.
                  Context context = applicationContext == null ? activity : applicationContext;
                  ReviewManager reviewManager =
                      ReviewManagerFactory.create(context);
                  reviewManager.requestReviewFlow().addOnCompleteListener(new TaskCallback(5, reviewManager, activity));
                } catch (Throwable e) {
                  Logger.error(8202, e);
                }
                break;
              case "auth:view:conceal":
                activity.hideAuthFragment();
                break;
              // The window's bars are set up again (immersive mode or the window flags) before the
              // new tint is applied.
              case "surface:tint":
                activity.applyImmersiveMode();
                activity.applyStatusBarTint(json);
                break;
              case "notifier:permission:check":
                activity.checkPlayServices(false);
                break;
              case "auth:view:reveal":
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                  androidx.fragment.app.Fragment auth = activity.authFragment;
                  if (auth != null && auth.isHidden()) {
                    androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, 0, 0);
                    transaction.show(activity.authFragment);
                    transaction.commit();
                    manager.executePendingTransactions();
                    activity.clientFragment.publishVisibility(false);
                  }
                }
                break;
              case "surface:orientation":
                activity.applyOrientation();
                break;
              // Only "install" and "session" entries count; other entries are ignored. Install
              // starts one referrer connection, passing the session referrer only if "session" was
              // also listed. "Session" alone sends the stored referrer directly.
              case "platform:referrer":
                try {
                  JSONArray urls = json.optJSONArray("urls");
                  boolean install = false;
                  boolean session = false;
                  if (urls != null) {
                    for (int index = 0; index < urls.length(); index++) {
                      String url = urls.getString(index);
                      if (url.equals("install")) {
                        install = true;
                      } else if (url.equals("session")) {
                        session = true;
                      }
                    }
                  }
                  if (install) {
                    String referrer = session ? activity.referrer : null;
                    InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
                    client.startConnection(new ReferrerListener(activity, client, referrer));
                    break;
                  }
                  if (session) {
                    Activity_Main.sendReferrer(null, activity.referrer);
                  }
                } catch (Throwable e) {
                  Logger.error(5016, e);
                }
                break;
              // Sizes are sent in dp, and the dest field routes the event to the bifocal view.
              case "client:dimensions":
                try {
                  JSONObject object = new JSONObject();
                  object.accumulate("name", "client:dimensions");
                  object.accumulate("dest", "bifocal");
                  object.accumulate("width", activity.pxToDp(activity.layoutView.getWidth()));
                  object.accumulate("height", activity.pxToDp(activity.layoutView.getHeight()));
                  activity.eventBus.post(new BifocalEvent(object));
                } catch (Throwable e) {
                  Logger.error(5004, e);
                }
                break;
              // The failure is re-addressed to the client and reposted. A JSONException drops it
              // silently.
              case "bifocal:view:failure":
                try {
                  json.put("dest", "client");
                  EventBus.getDefault().post(new ClientEvent(json));
                } catch (JSONException ignored) {
                }
                break;
              case "ui:oauth:request":
                {
                  String url = json.optString("url", null);
                  if (url != null) {
                    // Custom Tab with the slide animations, instant apps and the default share
                    // state; the builder adds the Accept-Language header of the default locale.
                    CustomTabsIntent customTab = new CustomTabsIntent.Builder()
                        .setStartAnimations(activity, R.anim.slide_up, R.anim.slide_down)
                        .setExitAnimations(activity, R.anim.slide_up, R.anim.slide_down)
                        .setInstantAppsEnabled(true)
                        .setShareState(CustomTabsIntent.SHARE_STATE_DEFAULT)
                        .build();
                    customTab.launchUrl(activity, Uri.parse(url));
                    // The flag is set only after startActivity returns, so a failed launch leaves
                    // it unset.
                    app.oauthInProgress = true;
                    break;
                  }
                  activity.cancelOAuth(true);
                  break;
                }
              case "bifocal:view:clear":
                {
                  NautilusWebView webView = activity.bifocalFragment.webView;
                  if (webView != null) {
                    webView.loadUrl("about:blank");
                  }
                  break;
                }
              // Same re-addressing as the bifocal failure. A JSONException drops the event.
              case "auth:view:failure":
                try {
                  json.put("dest", "client");
                  EventBus.getDefault().post(new ClientEvent(json));
                } catch (JSONException ignored) {
                }
                break;
              case "bifocal:view:reveal":
                activity.showBifocalHolder();
                break;
              case "notifier:permission:request":
                activity.checkPlayServices(true);
                break;
              case "ui:datepicker:request":
                try {
                  activity.datePickerField = json.optString("field");
                  String value = json.optString("date");
                  Date date = null;
                  if (value != null && value.length() > 0) {
                    try {
                      // Locale.US keeps parsing independent of the device locale. Empty or
                      // unparseable input falls back to today.
                      date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
                    } catch (Throwable ignored) {
                    }
                  }
                  Date selected = date == null ? new Date() : date;
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTime(selected);
                  int year = calendar.get(Calendar.YEAR);
                  // Calendar months are zero-based, matching DatePickerDialog, so March is passed
                  // as 2.
                  int month = calendar.get(Calendar.MONTH);
                  int day = calendar.get(Calendar.DAY_OF_MONTH);
                  Dialog dialog = activity.datePicker;
                  // A picker that is already showing is updated in place rather than stacking a
                  // second dialog.
                  if (dialog != null && dialog.isShowing()) {
                    activity.datePicker.updateDate(year, month, day);
                    break;
                  }
                  DatePickerDialog picker = new DatePickerDialog(activity, activity, year, month, day);
                  activity.datePicker = picker;
                  picker.show();
                } catch (Throwable e) {
                  Logger.error(5014, e);
                }
                break;
              case "feedback:store:review":
                try {
                  Context context = NautilusApp.instance;
                  ResolveInfo info = StoreResolver.findPlayStore(context.getPackageManager());
                  // The store page opens only when a store activity resolves. The explicit
                  // component sends the intent straight to that activity.
                  if (info != null && info.activityInfo != null) {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityInfo activityInfo = info.activityInfo;
                    intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                    context.startActivity(intent);
                  }
                } catch (Throwable e) {
                  Logger.error(8201, e);
                }
                break;
              default:
                break;
            }
          }
          return;
        }
      case 1:
        {
          Activity_Main activity = (Activity_Main) this.target;
          JSONObject json = (JSONObject) this.payload;
          // With authorize set, coarse location is requested under request code 2782; otherwise
          // the location is reported directly.
          if (json.optBoolean("authorize", false)) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 2782);
          } else {
            activity.requestLocation();
          }
          return;
        }
    }
  }

  public DispatchRunnable(int code, Object target, Object payload) {
    this.code = code;
    this.target = target;
    this.payload = payload;
  }
}
