/*
 * Builds the login notification used with ForeGroundService and reports whether status
 * notifications may be shown. buildNotification first registers a minimum-importance channel on
 * API 26+. It then returns a builder on that channel, which the caller finishes, with one action
 * that sends a stop intent to ForeGroundService.
 */
package com.velralin.wispr.oreo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bt.mnie.wispr.R;
import com.peltario.oreo.ForeGroundService;

/**
 * Keeps the Oreo specific notification handling in one place.
 */
public class OreoGateway {
    /**
     * Created on the first getInstance call; the public constructor still allows separate
     * instances.
     */
    private static OreoGateway instance;

    public OreoGateway() {
    }

    public static OreoGateway getInstance() {
        if (instance == null)
            instance = new OreoGateway();

        return instance;
    }

    /**
     * Status notifications are only allowed up to Android N (API 24).
     */
    public static boolean isStatusNotificationAllowed() {
        // True up to and including API 24, false from API 25 on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){
            return true;
        }
        return false;
    }

    public NotificationCompat.Builder buildNotification(Context context) {
        createNotificationChannel(context);
        Intent foregroundServiceIntent = new Intent(context, ForeGroundService.class);
        foregroundServiceIntent.setAction("com.bt.wispr.fgs.stop");
        foregroundServiceIntent.putExtra("id", 0);
        // Request code 0 and an unchanged intent mean repeated calls map to the same
        // PendingIntent. FLAG_IMMUTABLE stops whoever fires it from altering the action or the
        // "id" extra.
        PendingIntent stopLoginIntent = PendingIntent.getService(context, 0, foregroundServiceIntent, PendingIntent.FLAG_IMMUTABLE);
        // The channel id must match the one registered in createNotificationChannel. Minimum
        // priority keeps the notification low in the shade, secret visibility hides it on the lock
        // screen, and auto-cancel dismisses it when tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.bt.btwifi.notificationchannel")
                .setSmallIcon(R.drawable.notification_connected_to_btwifi)
                .setContentTitle(context.getString(R.string.oreo_notification_title))
                .setContentText(context.getString(R.string.oreo_notification_content))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.oreo_notification_largetext)))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .addAction(R.drawable.ic_stop_black_24dp, context.getString(R.string.oreo_notification_stop_login_actionbutton), stopLoginIntent)
                .setAutoCancel(true);

        return notificationBuilder;
    }

    /**
     * Runs on every build. Creating a channel whose id already exists only refreshes its name and
     * description, so repeat calls leave its settings as they were.
     */
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel("com.bt.btwifi.notificationchannel", name, importance);
            channel.enableVibration(false);
            channel.setDescription(description);
            // Sound and vibration are switched off explicitly, in addition to the minimum
            // importance.
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
