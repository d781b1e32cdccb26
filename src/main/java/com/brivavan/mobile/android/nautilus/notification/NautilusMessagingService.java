/*
 * Firebase Cloud Messaging entry point. Data payloads are handed to the app notifier, and when the
 * server reports dropped messages the notifier is refreshed instead.
 */
package com.brivavan.mobile.android.nautilus.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.Map;

import unnamed.Logger;
import unnamed.RosterHandler;

/**
 * Queues the "data" string of each incoming message on the notifier as a RosterHandler.
 */
public class NautilusMessagingService extends FirebaseMessagingService {
    public NautilusMessagingService() {
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        try {
            String notificationData = null;
            Map<String, String> dataMap = message.getData();
            // Messages without a "data" entry are ignored.
            if (dataMap.containsKey("data"))
                notificationData = dataMap.get("data");

            if (notificationData != null) {
                RosterHandler rosterHandler = new RosterHandler(notificationData, 0);
                NautilusApp.instance.notifier.submit(rosterHandler);
            }
        } catch (Throwable e) {
            Logger.error(1086, e);
        }
    }

    /**
     * Firebase calls this when pending messages were deleted before delivery. A refresh replaces
     * whatever those messages would have carried.
     */
    @Override
    public final void onDeletedMessages() {
        NautilusApp.instance.notifier.refresh();
    }
}
