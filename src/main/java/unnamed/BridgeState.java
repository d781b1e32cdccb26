/*
 * Posts system notifications for push messages and reports the notification permission state to
 * the client page. submit hands each message to a single-thread executor, so show runs off the
 * caller's thread and posts one notification at a time, in submit order. show normalizes the spec,
 * builds a tap intent to Activity_Main that carries the whole spec, and posts it under one fixed
 * id with the message id as tag. refresh builds a notifier:permission:status message and routes it
 * through platformBridge. Both make sure the channel exists first, and both log failures instead
 * of throwing them.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The notifier (NautilusApp.notifier): on its own thread it posts the system notifications of
 * push messages (tag = the notification's id, id 5645740, channel "notifier") that open
 * Activity_Main with notificationAction and the message as extra "notificationData", holds a
 * tapped message until the bridge is ready, and reports the notification permission state to the
 * client.
 */
public final class BridgeState {
    /**
     * Shared by every notification, so only the tag tells them apart: two messages with the same
     * id replace each other, while distinct ids stack.
     */
    public static final int NOTIFICATION_ID = 5645740;
    public static final String CHANNEL_ID = "notifier";

    public final NautilusApp app;
    public final NotificationManager notificationManager;
    /**
     * The action set on every tap intent, built from the package name.
     */
    public final String notificationAction;
    /** A tapped notification's message, routed by the bridge on environment:ready. */
    public Object pendingMessage;
    /** Whether the app may still explain and ask for POST_NOTIFICATIONS; null until checked. */
    public Boolean hasNotificationPermission;
    /**
     * A single worker thread keeps notifications in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public BridgeState(NautilusApp app) {
        this.app = app;
        this.notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationAction = app.getPackageName() + ".NOTIFICATION";
    }

    /** Posts the notification of a push message (RosterHandler kind 0) on the notifier thread. */
    public void submit(RosterHandler message) {
        // message.message is passed on as it is; show returns without posting when it is null.
        this.executor.execute(() -> this.show(message.message));
    }

    /** Sends notifier:permission:status {granted, rationale} to the client. */
    public void refresh() {
        try {
            this.createChannel();
            JSONObject status = new JSONObject();
            status.put("name", "notifier:permission:status");
            status.put("dest", "client");
            // Read fresh on each refresh, so the status follows the user's current setting.
            status.put("granted", NotificationManagerCompat.from(this.app).areNotificationsEnabled());
            // rationale is left out until the permission check has run, so the client can tell
            // "unknown" apart from false.
            if (this.hasNotificationPermission != null) {
                status.put("rationale", this.hasNotificationPermission.booleanValue());
            }
            this.app.platformBridge.routeMessage(status);
        } catch (Throwable e) {
            Logger.error(3014, e);
        }
    }

    /**
     * Posts the notification of a push message {"notification": {id, title, body}, "supplement":
     * {...}}. A milestone's notification spec comes as the inner object {id, title, body}: it is
     * wrapped, so that its tap carries "notification" too. Anything else posts nothing.
     */
    public void show(JSONObject spec) {
        // Example: {"id":"a","title":"T","body":"B"} has a title but no notification key, so it
        // becomes {"notification":{"id":"a","title":"T","body":"B"}}; a spec that already has a
        // notification key passes unchanged.
        if (spec != null && !spec.has("notification") && spec.has("title")) {
            try {
                spec = new JSONObject().put("notification", spec);
            } catch (Throwable e) {
                Logger.error(3015, e);
            }
        }
        JSONObject notification = spec != null ? spec.optJSONObject("notification") : null;
        if (notification == null) return;
        try {
            this.createChannel();
            // isNull is true both for an absent id and for a JSON null id, so either one gives a
            // null tag and the notification is keyed on the fixed id alone.
            String tag = notification.isNull("id") ? null : notification.optString("id");
            // optString gives "" for a missing title or body, so the notification then shows empty
            // text.
            String title = notification.optString("title");
            String body = notification.optString("body");

            Intent intent = new Intent(this.app, Activity_Main.class);
            intent.setAction(this.notificationAction);
            // The whole wrapped spec, supplement included, travels with the tap, not only the
            // inner notification.
            intent.putExtra("notificationData", spec.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code keeps the pending intents of different tags apart, so
            // FLAG_UPDATE_CURRENT does not overwrite their extras: tags "a" and "b" give codes
            // "a".hashCode() and "b".hashCode(). Untagged notifications all share code 0, so the
            // latest extras win among them.
            PendingIntent contentIntent = PendingIntent.getActivity(this.app, tag != null ? tag.hashCode() : 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.app, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            this.notificationManager.notify(tag, NOTIFICATION_ID, builder.build());
        } catch (Throwable e) {
            Logger.error(3015, e);
        }
    }

    private void createChannel() {
        // Channels exist only from API 26. Earlier versions post without one, and an existing
        // channel is left alone, so the user's changes to it stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            this.notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.app.getString(R.string.notifier_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
