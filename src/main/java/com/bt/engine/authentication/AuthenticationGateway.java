/*
 * Decides, when Wi-Fi changes or the user opens the app, whether the device is on a network from
 * the dynamic SSID list, and then either starts authentication or broadcasts a status. Device
 * events pass through processEvents, which admits only a fully connected, supplicant-completed
 * link with a real BSSID. Manual launches first install SSIDs and schedule a repeating enable
 * alarm. Both paths call isBTWifiSSID, which stores the resolved SSID in the shared currentSSID
 * field that the two-argument sendStatus later reads, so that check must run first. Each path
 * builds a WiFiDiagnostics record, marks the kind of network, and either hands the record to
 * AuthenticationManager or tracks it directly.
 */
package com.bt.engine.authentication;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.bt.engine.login.UserSetUpHandler;
import com.bt.engine.receivers.NetworkScanResultReceiver;
import com.bt.engine.ssid.DynamicSSIDHandler;
import com.bt.engine.ssid.SSIDHandler;
import com.bt.engine.ssid.SSIDHandlerService;
import com.bt.engine.storage.StorageHandler;
import com.bt.engine.utils.EngineLogger;
import com.bt.engine.utils.IConstants;
import com.bt.engine.utils.Utils;
import com.bt.reporting.WiFiDiagnostics;
import com.synevio.engine.R;

import java.util.Calendar;

@SuppressLint("MissingPermission")
public class AuthenticationGateway implements IConstants {

    /**
     * Lazily created singleton; getInstance builds it on the first call without any locking.
     */
    private static AuthenticationGateway instance;
    private static final String TAG = AuthenticationGateway.class.getSimpleName();
    /**
     * Overwritten by every isBTWifiSSID call and read by the two-argument sendStatus; holds
     * "Unknown" until the first check.
     */
    private String currentSSID = "Unknown";
    /**
     * processEvents rejects a link whose BSSID equals this all-zero value, just as it rejects a
     * null BSSID.
     */
    private static final String UNKNOWNBSSIDSTR = "00:00:00:00:00:00";
    /**
     * Diagnostics of the last manual launch, labelled by the StartupType of the intent that
     * launched it.
     */
    private WiFiDiagnostics launchDiagnostics;

    private AuthenticationGateway() {

    }

    public static AuthenticationGateway getInstance() {
        if (null == instance) {
            instance = new AuthenticationGateway();
        }
        return instance;
    }

    /**
     * Applies the launching intent's type to the diagnostics of the last manual launch, then drops
     * the reference so a later intent cannot relabel the same record; it does nothing if no manual
     * launch has stored diagnostics.
     */
    public void setLaunchIntent(final Context context, final Intent intent) {
        if (launchDiagnostics != null) {
            launchDiagnostics.setLaunchTypeForDiagnostics(intent);
            launchDiagnostics = null;
        }
    }

    /**
     * Entry for Wi-Fi broadcasts: it returns early for a user who is not set up, or for disabled
     * Wi-Fi (after clearing the notification), and acts only when processEvents reports a complete
     * connection.
     */
    public void handleDeviceEvent(final Context context, Intent intent)

    {
        // Do process for BT user only
        if (!UserSetUpHandler.isUserSetUp(context)) {
            EngineLogger.i(TAG, "User is not set up return");
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            EngineLogger.i(TAG, "WIFI disabled --> RETURN");
            cancelAllNotifications(context);
            return;
        }

        EngineLogger.i(TAG, "User is set up. Proceed");

        if (processEvents(context, wifiManager, intent)) {

            // Start logging WiFi diagnostics
            WiFiDiagnostics diagnostics;
            // The diagnostics flag is true only for CONNECTIVITY_ACTION broadcasts; any other
            // action gets false.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                diagnostics = new WiFiDiagnostics(context, true);
            else
                diagnostics = new WiFiDiagnostics(context, false);

            diagnostics.setLaunchedByWiFiEvent();

            WifiInfo info = wifiManager.getConnectionInfo();
            // isBTWifiSSID also refreshes currentSSID, which the log lines and initAuthentication
            // below rely on.
            if (isBTWifiSSID(context, wifiManager, info)) {
                EngineLogger.i(TAG, "------------------------------------------------------------------------------------------------------------------");
                EngineLogger.i(TAG, "Time to Authenticate: SSID: " + currentSSID);
                Utils.showToast(context, "Time to Authenticate: SSID:" + currentSSID);
                EngineLogger.i(TAG, "handleDeviceEvent Proceed to Authenticate");

                diagnostics.setNetworkBT();

                // Credentials are loaded into a fresh AuthRequest; this branch hands the
                // diagnostics to AuthenticationManager instead of tracking them here.
                AuthRequest auth = new AuthRequest();
                UserSetUpHandler.retrieveCredentals(context, auth);
                AuthenticationManager.getInstance().initAuthentication(context.getApplicationContext(), currentSSID, auth,
                        diagnostics);

            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                EngineLogger.i(TAG, "handleDeviceEvent Not a BT SSID: " + currentSSID);
                // Any Wi-Fi connection to a network outside the list counts as a private hotspot;
                // without a connection the status is ONE_NO_AP.
                if (wifiNetworkInfo.isConnected()) {
                    EngineLogger.i(TAG, "handleDeviceEvent Conncted to ONE_PRIVATE_HOTSPOT");
                    sendStatus(context, "ONE_PRIVATE_HOTSPOT");
                    diagnostics.setNetworkNonBTWithInternet();
                } else {
                    EngineLogger.i(TAG, "handleDeviceEvent Conncted to ONE_NO_AP = WIFI NOT CONNECTED");
                    sendStatus(context, "ONE_NO_AP");
                    diagnostics.setNetworkNone();
                }
                EngineLogger.i(TAG, "handleDeviceEvent not on BT network send omniture");
                diagnostics.trackDiagnostics(context);
            }
        }

    }

    /**
     * Schedules a repeating wakeup alarm that starts SSIDHandlerService with the SSID_ENABLE
     * action. The first trigger is 09:30:00 today even if that time has passed, in which case
     * AlarmManager fires it promptly.
     */
    private void setSSIDEnablerAlarm(Context context) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), SSIDHandlerService.class);
        intent.setAction("com.bt.wispr.SSID_ENABLE");
        // FLAG_NO_CREATE only probes whether a matching PendingIntent already exists, without
        // creating one; the result is used only for logging.
        Boolean alarmUp = (PendingIntent.getService(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);

        // The same intent and request code 0 yield an equal PendingIntent, so setRepeating
        // replaces any earlier alarm for it rather than adding a second one.
        PendingIntent actualIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (alarmUp) {
            EngineLogger.d(TAG, "setSSIDEnablerAlarm Alarm is already active");
        }

        // INTERVAL_HOUR * 8 is 8 hours, or 28,800,000 ms between triggers.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 8,
                actualIntent);
    }

    /**
     * User-triggered path: it installs SSIDs and sets the alarm before checking Wi-Fi, so both
     * happen even when Wi-Fi is off and ONE_WIFI_OFF is broadcast.
     */
    public void handleManualLaunch(final Context context) {

        EngineLogger.i(TAG,
                "OMT DDDDDDDDDYYYYYNAMIC SSSSSSSSID: " + DynamicSSIDHandler.getInstance().getCurrentSSIDs(context));
        // Logs 5 when the sampling count preference is unset.
        EngineLogger.i(TAG,
                "OMT DDDDDDDDDYYYYYNAMIC Omnitre sampling count: " + PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt(context.getString(R.string.omniture_sampling_count), 5));

        EngineLogger.i(TAG, "handleManualLaunch");

        new SSIDHandler().installSSID(context.getApplicationContext());
        setSSIDEnablerAlarm(context);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            EngineLogger.i(TAG, "handleManualLaunch wifi not enabled --> Return");
            sendStatus(context, "ONE_WIFI_OFF");
            return;

        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        final WiFiDiagnostics diagnostics = new WiFiDiagnostics(context, false);
        diagnostics.setLaunchedByUser();
        // Kept so that setLaunchIntent can later label this record with the launching intent's
        // type.
        launchDiagnostics = diagnostics;

        final WifiInfo info = wifiManager.getConnectionInfo();
        if (isBTWifiSSID(context, wifiManager, info)) {
            EngineLogger.i(TAG, "handleManualLaunch isBTWifiSSID: true");
            diagnostics.setNetworkBT();

            // Copied to a local because another check may overwrite currentSSID before the
            // background thread runs.
            final String ssid = currentSSID;
            // The internet probe runs off the calling thread. The thread either reports that the
            // device is already connected and finishes the diagnostics, or starts authentication.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (Utils.hasActiveInternetConnection(context)) {
                        EngineLogger.i(TAG, "handleManualLaunch Already has Internet access.");
                        sendStatus(context, "TWO_ALREADY_CONNECTED", ssid);
                        // doTheInternetTest probes again and records pass or fail before tracking,
                        // so connectivity is checked twice on this path.
                        diagnostics.setNetworkBT().setLoginAlreadyLoggedIn()
                                .diagnoseWiFi(context.getApplicationContext(), wifiManager);
                        doTheInternetTest(context, diagnostics);
                    } else {
                        EngineLogger.i(TAG, "handleManualLaunch NOO Internet access.");
                        AuthRequest auth = new AuthRequest();
                        UserSetUpHandler.retrieveCredentals(context, auth);
                        AuthenticationManager.getInstance().initAuthentication(context.getApplicationContext(),
                                ssid, auth, diagnostics);
                    }
                }
            }).start();
        } else { // not BT privary wifi network
            EngineLogger.i(TAG, "handleDeviceEvent Not a BT SSID: " + info.getSSID());

            // Unlike handleDeviceEvent, this branch does not call trackDiagnostics; the record
            // stays referenced by launchDiagnostics.
            if (wifiNetworkInfo.isConnected()) {
                EngineLogger.i(TAG, "handleManualLaunch Conncted to ONE_PRIVATE_HOTSPOT");
                sendStatus(context, "ONE_PRIVATE_HOTSPOT");
                diagnostics.setNetworkNonBTWithInternet();
            } else {
                EngineLogger.i(TAG, "handleManualLaunch Conncted to ONE_NO_AP");
                sendStatus(context, "ONE_NO_AP");
                diagnostics.setNetworkNone();
            }
        }

    }

    /**
     * Returns true only for a fully established association: state and detailed state both
     * CONNECTED, supplicant COMPLETED, and a BSSID that is neither null nor all zeros. A null
     * intent, or a null action with Wi-Fi off, returns false at once; a DISCONNECTED state clears
     * the notification before returning false.
     */
    private boolean processEvents(Context context, WifiManager wifiManager, Intent intent) {
        if ((intent == null)

                || (null == intent.getAction() && !wifiManager.isWifiEnabled()))

        {
            EngineLogger.i(TAG, "processEvents Null intent OR wifi disabled. RETURN");
            return false;
        }

        // Broadcasts without this extra skip every check and return false.
        NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        SupplicantState supl_state;
        if (netInfo != null) {
            NetworkInfo.State nw_state = netInfo.getState();
            final NetworkInfo.DetailedState nw_det_state = netInfo.getDetailedState();

            WifiInfo info = wifiManager.getConnectionInfo();

            // Missing connection info is treated as INVALID, so the COMPLETED check fails.
            if (info != null)
                supl_state = info.getSupplicantState();
            else
                supl_state = SupplicantState.INVALID;

            String ssid = Utils.getSSID(context, wifiManager, info);
            String bssid = info != null ? info.getBSSID() : null;

            EngineLogger.i(TAG, "N/w state: " + nw_state + " N/w detailed state: " + nw_det_state + " supplicantState: "
                    + supl_state + "  ssid: " + ssid + "  bssid: " + bssid);

            if ((nw_state == NetworkInfo.State.CONNECTED) && (nw_det_state == NetworkInfo.DetailedState.CONNECTED)
                    && (supl_state == SupplicantState.COMPLETED) && (bssid != null)
                    && (!bssid.equals(UNKNOWNBSSIDSTR))) {

                return true;
            } else if (nw_state == NetworkInfo.State.DISCONNECTED) {
                cancelAllNotifications(context);
            }

        }

        return false;
    }



    /**
     * Cancels only the notification with id 1.
     */
    private void cancelAllNotifications(Context context) {
        EngineLogger.i(TAG, "DISCONNECT  cancelAllNotifications");
        NotificationManager nMgr = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);
    }

    /**
     * Stores the Utils.getSSID result unchanged in currentSSID, then asks DynamicSSIDHandler about
     * a copy with quotation marks removed; the returned flag is the answer.
     */
    private boolean isBTWifiSSID(final Context context, final WifiManager wifiManager, WifiInfo info)

    {
        boolean ret = false;
        currentSSID = Utils.getSSID(context, wifiManager, info);

        final String SSID = Utils.removeQuotationsInCurrentSSIDForJellyBean(currentSSID);

        ret = DynamicSSIDHandler.getInstance().isCurrentSSID(context, SSID);
        EngineLogger.i(TAG, "isBTWifiSSID: " + ret);

        return ret;
    }

    @SuppressLint("MissingPermission") private void sendStatus(final Context context, String status) {
        sendStatus(context, status, currentSSID);
    }

    /**
     * Broadcasts com.bt.mnie.wispr.RESULT with the status, the given SSID, the current BSSID and
     * internet_result set to true whatever the status. For TWO_ALREADY_CONNECTED it first starts a
     * Wi-Fi scan and enables the scan-result receiver.
     */
    @SuppressLint("MissingPermission") private void sendStatus(final Context context, String status, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        if (status.equals("TWO_ALREADY_CONNECTED")) {
            EngineLogger.i(TAG, "TWO_ALREADY_CONNECTED --> Start scan: " + wifiManager.startScan());
            reEnableScanReceiver(context);
        }

        Intent statusIntent = new Intent("com.bt.mnie.wispr.RESULT");
        statusIntent.putExtra("query_result", status);

        statusIntent.putExtra("ssid_result", ssid);
        statusIntent.putExtra("bssid_result", info.getBSSID());
        statusIntent.putExtra("internet_result", true);
        context.sendBroadcast(statusIntent);

    }

    /**
     * Enables NetworkScanResultReceiver unless the "Disconnect BT SSID" preference is false; an
     * unset preference counts as true.
     */
    private void reEnableScanReceiver(Context ctx) {
        if (!StorageHandler.getInstance().getPreference(ctx.getApplicationContext())
                .getBoolean("Disconnect BT SSID", true)) {
            EngineLogger.i(TAG, "reEnableScanReceiver PRIORITISATION NOT ENABLED.. RETURN");
            return;
        }

        EngineLogger.i(TAG, "reEnableScanReceiver");

        ComponentName receiver = new ComponentName(ctx, NetworkScanResultReceiver.class);
        PackageManager pm = ctx.getPackageManager();

        // DONT_KILL_APP keeps the app's process running while the component state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Records pass or fail from a fresh connectivity check, then tracks the diagnostics in either
     * case.
     */
    private void doTheInternetTest(Context context, final WiFiDiagnostics diagnostics) {
        if (Utils.hasActiveInternetConnection(context)) {
            diagnostics.setInternetConnectivityPass();
            EngineLogger.i(TAG, "doTheInternetTest PASS");
        } else {
            diagnostics.setInternetConnectivityFail();
            EngineLogger.i(TAG, "doTheInternetTest FAIL");
        }

        diagnostics.trackDiagnostics(context);
    }

}
