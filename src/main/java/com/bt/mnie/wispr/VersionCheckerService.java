/*
 * Runs an app version check in the background and turns the result into at most one notification
 * for each warning level. For each intent it reads a config URL from resources and starts a
 * VersionChecker, passing itself as the IVersionResult callback. The checker's answer comes back
 * through onResult. onResult looks at the result kind and at shared preference flags that record
 * which warnings were already shown, then calls showExpiryNotification. showExpiryNotification
 * respects the user's notification, sound and vibration settings and always posts under the same
 * notification id.
 */
package com.bt.mnie.wispr;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bt.engine.utils.Utils;
import com.bt.mnie.btwificonfig.CheckerEnum;
import com.bt.mnie.btwificonfig.IVersionResult;
import com.bt.mnie.btwificonfig.VersionChecker;
import com.bt.mnie.btwificonfig.VersionCheckerResult;

public class VersionCheckerService extends IntentService implements
        IVersionResult {

    private static String TAG = "com.bt.mnie.wispr.VersionCheckerService";

    public VersionCheckerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // This runs on the IntentService worker thread, one intent at a time.
        Log.d(TAG, "onHandleIntent");
        try {
            // A missing string resource throws Resources.NotFoundException, which is logged
            // separately. Any other exception from building or starting the checker is also
            // logged, so the worker returns without crashing the service.
            String webservice_url = getResources().getString(
                    R.string.fon_config_url_test);
            Log.w(TAG, "Checking app version OTA.");
            VersionChecker task = new VersionChecker(getApplicationContext(),
                    webservice_url, this);
            task.checkVersion();
        } catch (Resources.NotFoundException e) {
            Log.w("VersionChecker", e);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private void showExpiryNotification(String message) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The enable switch defaults to true, so notifications are shown until the user turns them
        // off. The vibrate and ringtone settings below default to false.
        if (!pref.getBoolean(getString(R.string.pref_connectNotificationsEnable), true)) {
            return;
        }
        boolean btVibrate, btRingtone;
        if (pref.getBoolean("appUpgrade", false)) { // If app upgraded.
            btVibrate = pref.getBoolean(getApplicationContext().getString(
                    R.string.pref_connectionVibrate), false);
            btRingtone = pref.getBoolean(getApplicationContext().getString(
                    R.string.pref_connectionRingtone), false);

        } else {
            btVibrate = pref.getBoolean(getApplicationContext().getString(
                    R.string.pref_connectionVibrate), false);
            btRingtone = pref.getBoolean(getApplicationContext().getString(
                    R.string.pref_connectionRingtone), false);
        }

        Boolean vibrate = btVibrate;
        Boolean ringtone = btRingtone;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On API 16 and above the framework builder is used, with the channel set through
        // Utils.setAppChannel. Older releases use NotificationCompat. Both branches build the same
        // content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.Builder builder = new Notification.Builder(
                    getApplicationContext());
            Utils.setAppChannel(notificationManager, builder);
            Intent i = new Intent(getApplicationContext(),
                    WisprLoginManager.class);

            // Request code 1 with FLAG_IMMUTABLE. Tapping the notification fires an intent for
            // WisprLoginManager, and auto-cancel removes the notification after the tap.
            PendingIntent pi = PendingIntent.getActivity(
                    getApplicationContext(), 1, i,
                    PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi)
                    .setSmallIcon(R.drawable.ic_notify_transparent)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_notify))
                    .setTicker(message).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setContentTitle("BT Wi-fi")
                    .setContentText(message);

            if (ringtone) {
                builder.setSound(Uri.parse("android.resource://"
                        + this.getPackageName() + "/" + R.raw.bt_ringtone));
            }
            if (vibrate) {
                // In an Android vibration pattern the first value is a delay. Here that means wait
                // 100 ms, then vibrate for 250 ms.
                builder.setVibrate(new long[]{100, 250});
            }
            Notification notification = builder.build();
            // Fixed id 5, so a new expiry notification replaces any earlier one instead of adding
            // another.
            notificationManager.notify(5, notification);

        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext());
            Intent i = new Intent(getApplicationContext(),
                    WisprLoginManager.class);

            PendingIntent pi = PendingIntent.getActivity(
                    getApplicationContext(), 1, i,
                    PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi)
                    .setSmallIcon(R.drawable.ic_notify_transparent)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_notify))
                    .setTicker(message).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setContentTitle("BT Wi-fi")
                    .setContentText(message);

            if (ringtone) {
                builder.setSound(Uri.parse("android.resource://"
                        + this.getPackageName() + "/" + R.raw.bt_ringtone));
            }
            if (vibrate) {
                builder.setVibrate(new long[]{100, 250});
            }
            Notification notification = builder.build();
            notificationManager.notify(5, notification);

        }

    }

    @Override
    public void onResult(VersionCheckerResult result) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        Log.d(TAG, "Got a result back from version check service.");

        // A null result, or a result with no result kind, ends the call with no notification and
        // no preference changes.
        if (result == null) {
            return;
        }

        if (result.result == null) {
            return;
        }

        // For a mandatory update, the notification is posted only if the final-warning flag is not
        // yet set. Both flags are then set, so repeated checks mark the app expired but stay
        // silent.
        if (result.result.equals(CheckerEnum.UpdateMandatory)) {
            Log.w(TAG, "User needs to update their app to keep using BT Wi-fi.");
            if (!pref.getBoolean(getString(R.string.app_expired_final_warning_shown), false)) {
                showExpiryNotification(result.message);
            }
            pref.edit().putBoolean(getString(R.string.app_expired_key), true).apply();
            pref.edit().putBoolean(getString(R.string.app_expired_final_warning_shown), true).apply();
        }
        else if (result.result.equals(CheckerEnum.VersionUpdateReminder)) {
            Log.w(TAG, "User should update their app soon as the expiry is close.");
            // The digit checks run in the order 28, 14, 7, and the first one that matches with its
            // flag still unset wins. Example: a message containing "14", with the 28-day check
            // failing and the 14-day flag unset, notifies once and sets the 14-day flag, so the
            // next "14" result is skipped. Any other result kind posts nothing.
            if (result.message.contains("28") && !pref.getBoolean(getString(R.string.app_expired_28_day_warning_shown), false)) {
                showExpiryNotification(result.message);
                pref.edit().putBoolean(getString(R.string.app_expired_28_day_warning_shown), true).apply();
            }
            else if (result.message.contains("14") && !pref.getBoolean(getString(R.string.app_expired_14_day_warning_shown), false)) {
                showExpiryNotification(result.message);
                pref.edit().putBoolean(getString(R.string.app_expired_14_day_warning_shown), true).apply();
            }
            else if (result.message.contains("7") && !pref.getBoolean(getString(R.string.app_expired_7_day_warning_shown), false)) {
                showExpiryNotification(result.message);
                pref.edit().putBoolean(getString(R.string.app_expired_7_day_warning_shown), true).apply();
            }

        }

        // Logs the enum constant name for every non-null result, including kinds that caused no
        // notification.
        Log.d("VersionChecker", "Result: " + result.result.name());
    }
}
