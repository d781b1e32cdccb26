/*
 * WorkManager entry point that passes queued notification data to the app notifier on a background
 * thread.
 */
package com.brivavan.mobile.android.nautilus.notification;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import unnamed.RosterHandler;

/**
 * Background worker that hands the "notificationData" input to the notifier.
 */
public class NotifierWorker extends Worker {

    public NotifierWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        try {
            String notificationData = null;

            NautilusApp app = NautilusApp.instance;
            // A missing or non-string value leaves notificationData null, and a handler is still
            // built and submitted with it.
            Object dataObj = getInputData().getKeyValueMap().get("notificationData");
            if (dataObj instanceof String)
                notificationData = (String) dataObj;

            RosterHandler rosterHandler = new RosterHandler(notificationData, 0);
            app.notifier.submit(rosterHandler);

            // Success is reported once submit returns. Any throwable becomes failure, which
            // WorkManager does not retry.
            return Result.success();
        }
        catch(Throwable e) {
            return Result.failure();
        }
    }
}
