/*
 * Cancels the notification from IntentService's worker thread, one intent at a time; any other
 * action is ignored.
 */
package com.velralin.wispr;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * On action CLEAN, removes the hotspot login notification (id 1) that WISPrLoggerService posts.
 */
public class NotificationCleaningService extends IntentService {

    private static String TAG = "com.velralin.wispr.NotificationCleaningService";

    private static final String CLEAN = "CLEAN";

    public NotificationCleaningService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent can receive null when the service is restarted after its process has gone
        // away, so the null check comes first.
        if (intent != null && CLEAN.equals(intent.getAction())) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling an id that is not showing does nothing.
            notificationManager.cancel(1);
        }
    }
}
