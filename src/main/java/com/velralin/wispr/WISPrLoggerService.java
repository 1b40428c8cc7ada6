/*
 * Runs WISPr login, logout and status requests one intent at a time on the IntentService worker
 * thread and reports each outcome as a STATUS broadcast. A query replays the last status and SSID
 * saved in the default preferences. Login and logout go through a WISPrLogger, and their result
 * codes are mapped to a status by notifyConnectionResult or directly in onHandleIntent.
 * sendStatusIntent both broadcasts and saves, so the stored values are what the next query
 * returns. A successful login may also post a notification, and a successful logout or some login
 * failures ask NotificationCleaningService to clear it.
 */
package com.velralin.wispr;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.bt.engine.utils.Utils;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;
import com.velralin.wispr.logger.WISPrLogger;
import com.velralin.wispr.logger.WebLogger;

public class WISPrLoggerService extends IntentService {
    /**
     * Also passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static String TAG = "com.velralin.wispr.WISPrLoggerService";

    /**
     * Actions accepted by onHandleIntent, compared ignoring case; STATUS is the action of every
     * outgoing broadcast.
     */
    private static final String LOGIN = "com.velralin.wispr.LOGIN";
    private static final String QUERY = "com.velralin.wispr.QUERY";
    private static final String STATUS = "com.velralin.wispr.STATUS";
    private static final String LOGOUT = "com.velralin.wispr.LOGOUT";

    private static final String UNKNOWN = "UNKNOWN";
    /**
     * Values placed in the status extra and saved by saveWISPrStatus; CERTIFICATE_ERROR also
     * serves as an incoming action name.
     */
    private static final String CERTIFICATE_ERROR = "CERTIFICATE_ERROR";
    private static final String LOGIN_FAILED = "LOGIN_FAILED";
    private static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    private static final String LOGOUT_FAILED = "LOGOUT_FAILED";
    private static final String LOGOUT_SUCCESS = "LOGOUT_SUCCESS";

    /**
     * Rebuilt on every sendStatusIntent call and read only there.
     */
    private Intent wisprStatusIntent = null;

    public WISPrLoggerService() {
        super(TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* onHandleIntent(Intent)
     *
     * Handles query, login, logout and certificate error intents and broadcasts
     * the resulting WISPr status.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String ssid = null;

        // getAction() is not null-checked, so every intent must carry an action. A query replies
        // with the saved status and SSID, defaulting to "UNKNOWN" and an empty string, and marks
        // the broadcast as a query response; no network work is done.
        if (intent.getAction().equalsIgnoreCase(QUERY)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String lastStatus = sp.getString(context.getString(R.string.wispr_status), "UNKNOWN");
            String lastSsid = sp.getString(context.getString(R.string.wispr_ssid), "");
            sendStatusIntent(lastStatus, "", lastSsid, true);
        } else {
            // Passed through to every status broadcast for this intent; it is null when the extra
            // is absent.
            ssid = intent.getStringExtra(getString(R.string.pref_ssid));

            WebLogger logger = new WISPrLogger(context);

            if (intent.getAction().equalsIgnoreCase(LOGIN)) {
                String pwd = intent.getStringExtra(getString(R.string.pref_password));
                String user = intent.getStringExtra(getString(R.string.pref_username));

                // When the helper accepts the stored username and the intent's password is empty,
                // both credentials are taken from the stored WISPr username and password
                // preferences instead; the login intent must therefore carry a password extra,
                // even an empty one.
                if(GenericUtils.usernameEligibleforDevApiCall(PreferenceManager.getDefaultSharedPreferences(this), getApplicationContext()) && pwd.equals("")){
                    user = PreferenceManager.getDefaultSharedPreferences(this).getString("WisprUsername","");
                    pwd = PreferenceManager.getDefaultSharedPreferences(this).getString("WisprPassword", "");
                }

                // Fixed login endpoint handed to the logger.
                String url = "https://hotspot-login.example:8443/wbac";

                // The logger's result string is the code that notifyConnectionResult turns into a
                // status.
                String result = logger.login(user, pwd, url,getApplicationContext());
                notifyConnectionResult(this, result, ssid);
            } else if (intent.getAction().equalsIgnoreCase(LOGOUT)) {
                String result = logger.logout();
                // Only a "150" result counts as a successful logout; that case also clears the
                // notification, while a failed logout leaves it.
                if(result.equalsIgnoreCase("150")){
                    sendStatusIntent(LOGOUT_SUCCESS, "", ssid, false);
                    cleanNotification();
                }else{
                    sendStatusIntent(LOGOUT_FAILED, "", ssid, false);
                }
            } else if (intent.getAction().equalsIgnoreCase(CERTIFICATE_ERROR)) {
                // No network call: the action is simply reported back as a status.
                sendStatusIntent(CERTIFICATE_ERROR, "", ssid, false);
            }
        }

        return;
    }

    /* notifyConnectionResult(Context, String, String)
     *
     * Broadcasts the login result and, if notifications are enabled,
     * shows a notification when the login succeeded.
     */
    private void notifyConnectionResult(Context context, String connectedDetailsMessage,
            String ssid) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With connection notifications off, which is the default, only the status is broadcast:
        // "50" or "1025" means success, and every other code, "420" included, becomes
        // LOGIN_FAILED.
        if (!prefs.getBoolean(context.getString(R.string.pref_connectNotificationsEnable), false)) {
            if (connectedDetailsMessage.equals("50")
                    || connectedDetailsMessage.equals("1025")) {
                //connected successfully but does not need a notification for this
                sendStatusIntent(LOGIN_SUCCESS, connectedDetailsMessage, ssid, false);
            } else {
                sendStatusIntent(LOGIN_FAILED, connectedDetailsMessage, ssid, false);
            }

            return;
        }

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The default SSID text is meant for the notification, but the replaced value also goes
        // into every status broadcast below.
        if (ssid == null) {
            ssid = context.getString(R.string.notif_default_ssid);
        }

        // raw resource of the connection sound
        String path = "android.resource://" + getPackageName() + "/" + R.raw.bt_ringtone;
        boolean loadNotification = false;
        boolean hasVibrate = false;
        boolean hasTone = false;
        String title = null;
        String contentText = null;
        long[] vibrate = null;

        // Success broadcasts LOGIN_SUCCESS and prepares a notification whose vibration pattern
        // waits 100 ms and then vibrates for 250 ms; "420" reports a certificate error, and any
        // other code reports a failure and clears the notification.
        if( connectedDetailsMessage.equals("50") || connectedDetailsMessage.equals("1025") ) {
            sendStatusIntent(LOGIN_SUCCESS, connectedDetailsMessage, ssid, false);
            title = context.getString(R.string.notif_title_ok);
            contentText = String.format(context.getString(R.string.notif_text_ok), ssid);
            loadNotification = true;
            vibrate = new long[2];
            vibrate[0] = 100;
            vibrate[1] = 250;
        } else if( connectedDetailsMessage.equals("420")) {
            sendStatusIntent(CERTIFICATE_ERROR, connectedDetailsMessage, ssid, false);
        } else {
            //gets ui update on connection failure.
            sendStatusIntent(LOGIN_FAILED, connectedDetailsMessage, ssid, false);
            cleanNotification();

        }

        if(loadNotification){
            if(prefs.getBoolean("appUpgrade",false)) {
                hasVibrate = prefs.getBoolean(context.getString(R.string.pref_connectionVibrate), false);
                hasTone = prefs.getBoolean(context.getString(R.string.pref_connectionRingtone), false);
            }
            else{
                hasVibrate = prefs.getBoolean(context.getString(R.string.pref_connectionVibrate), false);
                hasTone = prefs.getBoolean(context.getString(R.string.pref_connectionRingtone), false);
            }
            // Uses the platform builder on API 16 and later and the compat builder below that;
            // both open the app's launch activity on tap and post under ID 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context);
                Utils.setAppChannel(notificationManager, builder);

                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so
                // the tap action is always built fresh.
                builder.setContentIntent(PendingIntent.getActivity(context, 1, context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                                .setSmallIcon(R.drawable.ic_notify_transparent)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify))
                                .setTicker(contentText)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(title)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setContentText(contentText);

                // Sound and vibration are each added only when their preference is on.
                if (hasTone) {
                    builder.setSound(Uri.parse(path));
                }
                if (hasVibrate) {
                    builder.setVibrate(vibrate);
                }

                // Clears notification 2, then posts under ID 1, so a repeated login replaces the
                // earlier notification instead of stacking a new one.
                notificationManager.cancel(2);
                notificationManager.notify(1, builder.build());
            } else {
                NotificationCompat.Builder notificationCompatbuilder = new NotificationCompat.Builder(context);

                notificationCompatbuilder.setContentIntent(PendingIntent.getActivity(context, 1, context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                                        .setSmallIcon(R.drawable.ic_notify_transparent)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify))
                                        .setTicker(contentText)
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .setContentTitle(title)
                                        .setPriority(128)
                                        .setContentText(contentText);

                if (hasTone) {
                    notificationCompatbuilder.setSound(Uri.parse(path));
                }

                if (hasVibrate) {
                    notificationCompatbuilder.setVibrate(vibrate);
                }
                notificationManager.cancel(2);
                notificationManager.notify(1, notificationCompatbuilder.build());
            }
        }
    }

    /**
     * sendStatusIntent(String, String, String, boolean)
     *
     * Broadcasts the WISPr status and stores it in the preferences.
     */
    private void sendStatusIntent(String statusMessage, String detailedStatus,
            String ssid, boolean isQueryResponse) {
        // Puts the SSID, status, detailed code and query flag into the broadcast under keys read
        // from string resources, then saves the status and SSID, so listeners and later queries
        // see the same values.
        Context context = getApplicationContext();

        int ssidKeyId = R.string.wispr_ssid;
        int statusKeyId = R.string.wispr_status;
        int detailedStatusKeyId = R.string.wispr_detailedStatus;
        int flagResponseId = R.string.wispr_queryResponse;
        String ssidKey = context.getString(ssidKeyId);
        String statusKey = context.getString(statusKeyId);
        String detailedStatusKey = context.getString(detailedStatusKeyId);

        wisprStatusIntent = new Intent(STATUS);
        wisprStatusIntent.putExtra(ssidKey, ssid);
        wisprStatusIntent.putExtra(statusKey, statusMessage);
        wisprStatusIntent.putExtra(detailedStatusKey, detailedStatus);
        wisprStatusIntent.putExtra(context.getString(flagResponseId), isQueryResponse);
        context.sendBroadcast(wisprStatusIntent);

        saveWISPrStatus(context, statusMessage, ssid);
    }

    private void cleanNotification() {
        Context context = getApplicationContext();
        // Starts NotificationCleaningService with the CLEAN action.
        Intent intent = new Intent(context, NotificationCleaningService.class);
        intent.setAction("CLEAN");
        context.startService(intent);
    }

    private void saveWISPrStatus(Context context, String statusMessage, String ssid) {
        int ssidKeyId = R.string.wispr_ssid;
        int statusKeyId = R.string.wispr_status;
        String ssidKey = context.getString(ssidKeyId);
        String statusKey = context.getString(statusKeyId);

        // Saves only the status and SSID, not the detailed code; commit writes before returning,
        // so the values are already in place when the service handles the next intent.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(statusKey, statusMessage);
        ed.putString(ssidKey, ssid);
        ed.commit();
    }
}
