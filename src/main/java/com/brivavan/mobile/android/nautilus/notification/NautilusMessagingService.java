package com.brivavan.mobile.android.nautilus.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivavan.mobile.android.nautilus.NautilusApp;

import unnamed.DataMap;
import unnamed.Logger;
import unnamed.RemoteDataMap;
import unnamed.RosterHandler;

/**
 * Queues the "data" string of each incoming message on watchStore as a RosterHandler.
 */
public class NautilusMessagingService extends FirebaseMessagingService {
    public NautilusMessagingService() {
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        try {
            String notificationData = null;
            DataMap dataMap = (RemoteDataMap) message.H();
            if (dataMap.containsKey("data"))
                notificationData = (String) dataMap.get("data");

            // Messages without a "data" entry are ignored.
            if (notificationData != null) {
                RosterHandler rosterHandler = new RosterHandler(notificationData, 0);
                NautilusApp.instance.watchStore.submit(rosterHandler);
            }
        } catch (Throwable e) {
            Logger.logError(1086, e);
        }
    }

    @Override
    public final void d() {
        NautilusApp.instance.watchStore.refresh();
    }
}
