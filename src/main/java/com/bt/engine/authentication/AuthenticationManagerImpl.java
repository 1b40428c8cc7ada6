/*
 * Drives a WiFi hotspot login and reports how it went. authenticate logs an analytics event and
 * routes traffic over WiFi, then calls the subclass hook doHttpAuthentication with a start
 * timestamp. On Lollipop and above, the WiFi routing is done by a network callback that binds the
 * whole process to the first available WiFi network. Below Lollipop, it sets the legacy network
 * preference and calls the hook at once. sendStatus takes a result string, records WiFi
 * diagnostics and, on success, re-enables the scan receiver and runs an internet check. It then
 * broadcasts the result and refreshes the system notification through updateNotification.
 */
package com.bt.engine.authentication;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bt.engine.callback.IEngineStateChangeCallback;
import com.bt.engine.receivers.NetworkScanResultReceiver;
import com.bt.engine.reporting.ReportingManager;
import com.bt.engine.storage.StorageHandler;
import com.bt.engine.utils.EngineLogger;
import com.bt.engine.utils.Utils;
import com.bt.reporting.WiFiDiagnostics;
import com.synevio.engine.R;

import io.reactivex.Observable;

/**
 * Holds no instance state: every method works only from its arguments and from system services.
 * Subclasses supply the HTTP login and the callback registration through the four abstract hooks.
 */
public abstract class AuthenticationManagerImpl {

    private static final String TAG = AuthenticationManagerImpl.class.getSimpleName();

    /**
     * Subclass hook that performs the login over the network already selected. The long argument
     * is a start time in milliseconds, taken just before the call on both the pre-Lollipop path
     * and in onAvailable.
     */
    protected abstract void doHttpAuthentication(Context appContext, ConnectivityManager connectivityManager, String ssid, long l, WiFiDiagnostics wiFiDiagnostics);

    protected abstract void registerCallback(final Observable<Notification> mPingObservable);

    protected abstract void unRegisterCallback(final Observable<Notification> mPingObservable);

    protected abstract void registerStateChangeCallback(final IEngineStateChangeCallback stateChangeCallback);

    /**
     * Starts the authentication on the WiFi network; on Lollipop and above the process is
     * bound to the WiFi network first.
     */
    @SuppressLint("MissingPermission")
    protected void authenticate(Context appContext, String ssid, AuthRequest authRequest, WiFiDiagnostics wiFiDiagnostics) {
        // The event is logged before any network work, so it is recorded even when no WiFi network
        // ever becomes available and the login never runs.
        logFirebaseEvents(appContext, "AUTHENTICATION_INITIATED");
        EngineLogger.i(TAG, "Authenticating to--> " + ssid);
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Lollipop the login does not run here. bindProcess only registers a callback, and
        // doHttpAuthentication runs later from that callback once WiFi is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bindProcess(appContext, connectivityManager, ssid, wiFiDiagnostics);
        } else {
            //noinspection deprecation
            connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            // Below Lollipop the login runs on the caller's thread, right after the WiFi
            // preference is set.
            doHttpAuthentication(appContext, connectivityManager, ssid, System.currentTimeMillis(), wiFiDiagnostics);
        }
    }

    /**
     * Registers a WiFi network callback whose onAvailable binds the process to that network, runs
     * the login and then unregisters itself. The method returns false on both paths, so the
     * boolean carries no outcome, and authenticate ignores it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("MissingPermission")
    private boolean bindProcess(final Context appContext, ConnectivityManager connectivityManager, final String ssid, final WiFiDiagnostics wiFiDiagnostics) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the WiFi transport is requested, so any network the system reports with WiFi
            // transport can trigger the login.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

                @SuppressLint("NewApi")
                @Override
                public void onAvailable(Network network) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        EngineLogger.i(TAG, "onAvailable " + network.toString() + " " + network.getClass().getName());
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // After bindProcessToNetwork, sockets the process opens, including those
                        // in doHttpAuthentication, go over this WiFi network even when it is not
                        // the system default. No code in this class undoes the binding.
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        //This method was deprecated in API level 23.
                        //This method does not work on process-bound networks
                        // (those returned by bindProcessToNetwork(Network) or
                        // startUsingNetworkFeature(int, int, String)) or callback-bound
                        // networks (those sent to callbacks registered by
                        // registerNetworkCallback(NetworkRequest, NetworkCallback) and
                        // similar methods).
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }

                    // The timestamp is taken after binding, so the time handed to the hook does
                    // not include the binding step.
                    final long startTime = System.currentTimeMillis();
                    doHttpAuthentication(appContext, connectivityManager, ssid, startTime, wiFiDiagnostics);
                    // The callback is unregistered only after the login hook returns. Later WiFi
                    // availability events then do not start another login.
                    connectivityManager.unregisterNetworkCallback(this);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    // Logging only. Any exception is caught and printed so it does not escape into
                    // the connectivity callback.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            EngineLogger.i(TAG, "onCapabilitiesChanged " + networkCapabilities.getLinkDownstreamBandwidthKbps());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    // Same guarded logging as onCapabilitiesChanged, for link property changes.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            EngineLogger.i(TAG, "onLinkPropertiesChanged " + linkProperties.getInterfaceName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            EngineLogger.i(TAG, "requestNetwork ");
            // registerNetworkCallback listens for matching networks without asking the system to
            // bring one up. Nothing happens until a WiFi network is already connected or connects
            // later.
            connectivityManager.registerNetworkCallback(request, networkCallback);
            return false;
        }
        return false;
    }

    /**
     * Broadcasts the authentication result and records the WiFi diagnostics.
     * Also triggers the System Notifications.
     */
    @SuppressLint("MissingPermission")
    void sendStatus(Context appContext, String queryResult, WiFiDiagnostics wiFiDiagnostics) {
        // WifiInfo is read once on entry. The SSID and BSSID in the broadcast below therefore
        // describe the connection as it was before the scan that starts on success.
        final WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        //Lets Log and Report the current state of the WiFi
        //measures the signal at any point in time.
        wiFiDiagnostics.diagnoseWiFi(appContext.getApplicationContext(), wifiManager);

        //lets check if log in was successful

        if (queryResult.equals("THREE_LOGIN_SUCCESS")) {
            // startScan's boolean only says whether the scan request was accepted, and here it is
            // just logged.
            EngineLogger.i(TAG, "Successful authentication --> Start scan: " + wifiManager.startScan());
            // Lets scan results be handled again after a successful login. It does nothing when
            // the disconnect preference is stored as false.
            reEnableScanReceiver(appContext);
            // we know at this point that the rouge hotspot is not an issue
            // and we have successfully logged in to a BT hotspot.
            wiFiDiagnostics.setRogueHotspotPass()
                    .setLoginPass();

            // doTheInternetTest sets the connectivity flag and calls trackDiagnostics itself, as
            // the two failure branches do directly. Any other result string, such as
            // TWO_ALREADY_CONNECTED, skips tracking but still reaches the broadcast and the
            // notification update.
            doTheInternetTest(appContext, wiFiDiagnostics);
            EngineLogger.i(TAG, "------------------------------------------------------------------------------------------------------------------");
        } else if (queryResult.equals("THREE_LOGIN_FAILED")) {
            // Set error for WiFi Diagnostics Internet Connectivity check to notify
            // that there was an issue.
            wiFiDiagnostics
                    .setInternetConnectivityFail()
                    .setLoginConnectionError()
                    .setRogueHotspotUnknown()
                    .trackDiagnostics(appContext);
        } else if (queryResult.equals("THREE_CREDENTIALS_ERROR")) {
            // Set error for WiFi Diagnostics Internet Connectivity check to notify
            // that there was an issue.
            wiFiDiagnostics
                    .setInternetConnectivityFail()
                    .setLoginCredentialError()
                    .setRogueHotspotUnknown()
                    .trackDiagnostics(appContext);

        }

        //Send the result broadcast
        Intent intent = new Intent("com.bt.mnie.wispr.RESULT");
        // The result string is forwarded unchanged, so receivers can tell the THREE_* codes apart.
        intent.putExtra("query_result", queryResult);
        intent.putExtra("ssid_result", Utils.getSSID(appContext, wifiManager, wifiInfo));
        intent.putExtra("bssid_result", wifiInfo.getBSSID());
        // internet_result is set to true for every result string. The internet test outcome goes
        // only into the diagnostics.
        intent.putExtra("internet_result", true);
        // The broadcast goes out before the notification update. The broadcast's SSID comes from
        // Utils.getSSID, while the notification gets the raw WifiInfo SSID.
        appContext.sendBroadcast(intent);

        //Update the Notification
        updateNotification(appContext, queryResult, wifiInfo.getSSID());

    }

    private void doTheInternetTest(Context appContext, WiFiDiagnostics wiFiDiagnostics) {
        // Both outcomes fall through to a single trackDiagnostics call, so the success path
        // records diagnostics exactly once.
        if (Utils.hasActiveInternetConnection(appContext)) {
            // set true connectivity to wifi diagnostics
            wiFiDiagnostics
                    .setInternetConnectivityPass();
            EngineLogger.i(TAG, "doTheInternetTest PASS");
        } else {
            wiFiDiagnostics
                    .setInternetConnectivityFail();
            EngineLogger.i(TAG, "doTheInternetTest FAIL");
        }
        wiFiDiagnostics.trackDiagnostics(appContext);
    }




    /**
     * Shows a system notification for the authentication result, if notifications are enabled
     * in the preferences.
     *
     * @param appContext:  context of the application
     * @param queryResult: response to authentication
     * @param ssid
     */
    public void updateNotification(Context appContext, String queryResult, String ssid) {
        EngineLogger.d(TAG, "updateNotification");

        String notifText = "";

        SharedPreferences smPreferences = StorageHandler.getInstance().getPreference(appContext);
        // Connection notifications count as enabled when the preference was never set. The
        // vibration and ringtone preferences below count as off in that case.
        boolean connectNotificationsEnabled = smPreferences.getBoolean(appContext.getString(R.string.pref_connectNotificationsEnable), true);
        String notifTitle = appContext.getString(R.string.notif_title_ok);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.ic_notify_transparent;

        //cancel all previous notifications
        //get remove so far and cancel these.
        notificationManager.cancel(1);
        // IDs 1 (success) and 22 (credential error) are cleared on every call, and 2 is only ever
        // cancelled here. A new result therefore replaces the old notification. When notifications
        // are off, or for any result other than the three that notify, no notification remains.
        notificationManager.cancel(2);
        notificationManager.cancel(22);

        // Example: TWO_ALREADY_CONNECTED with the preference unset shows the success notification,
        // because the enable flag defaults to true. THREE_LOGIN_FAILED passes neither test and
        // only clears notifications.
        if (connectNotificationsEnabled && (queryResult.equals("THREE_LOGIN_SUCCESS") ||
                queryResult.equals("TWO_ALREADY_CONNECTED"))) {
            boolean vibrateNotificationsEnabled =
                    smPreferences.getBoolean(appContext.getString(R.string.pref_connectionVibrate), false);
            boolean ringtoneNotificationsEnabled =
                    smPreferences.getBoolean(appContext.getString(R.string.pref_connectionRingtone), false);
            // Android vibration patterns alternate off and on durations, so this waits 100 ms and
            // then vibrates for 250 ms.
            long[] vibratePattern = new long[]{100, 250};

            // The SSID is substituted into the notif_text_ok format string, and the result is used
            // as both ticker and content text.
            notifText = String.format(appContext.getString(
                    R.string.notif_text_ok), ssid);

            //cancel previous notifications
            //get remove so far and cancel these.
            notificationManager.cancel(2);

            Intent resultIntent = new Intent();
            // Explicit component in a separate application package, so tapping the notification
            // opens that Splash activity.
            resultIntent.setClassName("com.bt.mnie.wispr", "com.bt.mnie.wispr.Splash");

            // If the Build version is LESS than 4.1 (sdk 16) then we have to use the notification builder
            // rather the builder for the Notification class
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder remoteControlBuilder = new Notification.Builder(appContext);
                // Only the platform builder is given a channel through Utils.setAppChannel. The
                // compat branch below does not call it.
                Utils.setAppChannel(notificationManager, remoteControlBuilder);
                // Request code 1 is shared with the credential-error PendingIntent. Without
                // FLAG_CANCEL_CURRENT, an existing PendingIntent for the same intent and code is
                // reused as it is.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        appContext, 1, resultIntent,
                        PendingIntent.FLAG_IMMUTABLE);

                remoteControlBuilder
                        .setContentIntent(resultPendingIntent)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notify))
                        .setTicker(notifText)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(notifTitle)
                        .setContentText(notifText);

                // check the user's preferences before activating a sound(s) or vibration
                if (ringtoneNotificationsEnabled) {

                    // The ringtone is addressed by its raw resource id inside this package's
                    // android.resource URI.
                    Uri notificationSound = Uri.parse("android.resource://" + appContext.getPackageName() + "/"
                            + R.raw.bt_ringtone);
                    remoteControlBuilder.setSound(notificationSound);
                }

                if (vibrateNotificationsEnabled) {
                    remoteControlBuilder.setVibrate(vibratePattern);
                }

                // Posted under ID 1, the ID cancelled at the top of the next call.
                notificationManager.notify(1, remoteControlBuilder.build());
            } else {

                // Runs only below Jelly Bean and builds the same notification as the branch above,
                // without a channel.
                final NotificationCompat.Builder remoteControlBuilder = new NotificationCompat.Builder(appContext);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        appContext, 1, resultIntent,
                        PendingIntent.FLAG_IMMUTABLE);

                remoteControlBuilder
                        .setContentIntent(resultPendingIntent)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notify))
                        .setTicker(notifText)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(notifTitle)
                        .setContentText(notifText);

                // check the user's preferences before activating a sound(s) or vibration
                if (ringtoneNotificationsEnabled) {

                    Uri notificationSound = Uri.parse("android.resource://" + appContext.getPackageName() + "/"
                            + R.raw.bt_ringtone);
                    remoteControlBuilder.setSound(notificationSound);
                }

                if (vibrateNotificationsEnabled) {
                    remoteControlBuilder.setVibrate(vibratePattern);
                }

                notificationManager.notify(1, remoteControlBuilder.build());
            }
        } else if (connectNotificationsEnabled && queryResult.equals("THREE_CREDENTIALS_ERROR")) {
            //failed login attempt
            notifTitle = "Unable to log in to BT Wi-fi";
            // Title and text are literal strings here rather than resources, and the ticker shows
            // the title instead of the text.
            notifText = "The saved log-in details may be incorrect. " +
                    "Please try re-entering your details or view help for other log-in problems.";

            notificationManager.cancel(22);

            // If the Build version is LESS than 4.1 (sdk 16) then we have to use the notification builder
            // rather the builder for the Notification class
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                Notification.Builder remoteControlBuilder = new Notification.Builder(appContext);
                Utils.setAppChannel(notificationManager, remoteControlBuilder);

                Intent resultIntent = new Intent();
                resultIntent.setClassName("com.bt.mnie.wispr", "com.bt.mnie.wispr.Splash");
                // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with request code 1 for
                // this intent instead of reusing it.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                appContext,
                                1,
                                resultIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );

                remoteControlBuilder
                        .setContentIntent(resultPendingIntent)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notify))
                        .setTicker(notifTitle)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(notifTitle)
                        .setContentText(notifText);

                // Posted under ID 22, kept separate from the success notification's ID 1.
                notificationManager.notify(22, remoteControlBuilder.build());

            } else {

                // Compat branch, used below Jelly Bean, with the same content and PendingIntent
                // flags as above.
                NotificationCompat.Builder remoteControlBuilder = new NotificationCompat.Builder(appContext);

                Intent resultIntent = new Intent();
                resultIntent.setClassName("com.bt.mnie.wispr", "com.bt.mnie.wispr.Splash");
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                appContext,
                                1,
                                resultIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );

                remoteControlBuilder
                        .setContentIntent(resultPendingIntent)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notify))
                        .setTicker(notifTitle)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(notifTitle)
                        .setContentText(notifText);

                notificationManager.notify(22, remoteControlBuilder.build());
            }
        }
    }


    /**
     * Re-enables the ScanReceiver via the PackageManager
     */
    protected void reEnableScanReceiver(Context appContext) {

        SharedPreferences prefs =
                StorageHandler.getInstance().getPreference(appContext.getApplicationContext());
        // A missing preference counts as enabled. The receiver is skipped only when the flag was
        // explicitly stored as false.
        boolean disconnectFromBT = prefs.getBoolean("Disconnect BT SSID", true);
        if (!disconnectFromBT) {
            EngineLogger.i(TAG, "reEnableScanReceiver PRIORITISATION NOT ENABLED.. RETURN");
            return;
        }

        EngineLogger.i(TAG, "reEnableScanReceiver");
        ComponentName receiver = new ComponentName(appContext, NetworkScanResultReceiver.class);
        PackageManager pm = appContext.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes. The
        // enabled state persists until it is changed again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    // Firebase event logging hook
    @SuppressLint("MissingPermission")
    protected void logFirebaseEvents(Context appContext, String eventName) {
        // The event carries no parameters; the name is the only data logged.
        ReportingManager.geFirebaseAnalyticsInstance(appContext).logEvent(eventName, null);
    }

}
