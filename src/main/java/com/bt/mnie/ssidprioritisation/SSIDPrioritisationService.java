package com.bt.mnie.ssidprioritisation;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.bt.reporting.APTypeUtils;
import com.velralin.wispr.oreo.Logger;

/**
 * SSIDPrioritisationService is the service that manages the WiFi prioritisation system.
 * <p>
 * It receives a range of intents that indicate a change in WiFi state as well as a periodic refresh
 * request. It does this as an intent service so it can handle those intents asynchronously. For the
 * most part this service delegates the handling of those events to the {@link WiFiPrioritiser}
 * class. This service is started in two cases:
 * 1. The {@link NetworkScanReceiver} receives any WiFi related intent
 * 2. The {@link BTWiFiAppReceiver} receives a failover intent from the app when a
 * redirection failure occurs.
 * </p>
 */
public class SSIDPrioritisationService extends IntentService {
    private static final String TAG;

    private SharedPreferences mSettings;

    // ### Intent Actions ###
    public static final String NETWORKACTION = "NETWORK";
    public static final String REFRESHACTION = "REFRESH";
    public static final String FAILOVERACTION = "FAILOVER";
    /**
     * Extra holding the original broadcast for NETWORK and FAILOVER requests.
     */
    public static final String KEY_PACKAGED_INTENT = "com.bt.mnie.ssidprioritisation.KEY_PACKAGED_INTENT";

    // ### Preference keys ###
    public static final String WIFIPRIORITISATIONENABLE = "Disconnect BT SSID";
    /**
     * Keys into the default shared preferences; renaming one leaves values stored under the old
     * key unread.
     */
    public static final String SSIDSINSTALLED = "InstallSSIDS";
    public static final String BROKENSSID = "BrokenSSID";
    /**
     * Intent extra on REFRESH requests, not a preference key.
     */
    public static final String PRIORITISATIONCHANGEDEXTRA = "PRIORITISATIONCHANGED";

    private WiFiPrioritiser mPrioritiser;

    private boolean mEnablePrio;
    private boolean mSSIDsInstalled;
    private boolean fixedBrokenSSID;

    /**
     * 15 * 60 * 1000 = 900,000 ms, used as both trigger delay and repeat interval.
     */
    private static final long REFRESHMS = 15 * 60 * 1000;

    static {
        //The tag for this service is just its name here
        TAG = SSIDPrioritisationService.class.getName();
    }

    public SSIDPrioritisationService() {
        // IntentService handles queued intents one at a time on a worker thread, so the handlers
        // below never run concurrently.
        super(TAG);
    }

    /*
    OnCreate load the persistent data from preferences and initialise this services state.
    The remaining onCreate work is handled by the WiFiPrioritiser class.
    */
    @Override
    public void onCreate() {
        super.onCreate();

        APTypeUtils.Initialise(getApplicationContext());

        // Must be set before loadPersistentData, which reads it and also calls the prioritiser
        // created next.
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Create our prioritiser, load the persistent state and set our enabled state
        mPrioritiser = new WiFiPrioritiser(getApplicationContext());

        //Load the previous state of the service from persistent data.
        loadPersistentData();

        Logger.d(TAG, "onCreate enablePrio=" + mEnablePrio);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // IntentService stops itself once its queue is empty, so state is written after each batch
        // of intents and reloaded in the next onCreate.
        savePersistentData();
        super.onDestroy();
    }

    /*
    loadPersistentData loads the previous state from persistent data into this service.
     */
    private void loadPersistentData() {
        Logger.d(TAG, "loadPersistentData");
        // With nothing stored, prioritisation is enabled, SSIDs count as not installed and the
        // broken-SSID flag is off.
        mEnablePrio = mSettings.getBoolean(WIFIPRIORITISATIONENABLE, true);
        mSSIDsInstalled = mSettings.getBoolean(SSIDSINSTALLED, false);
        fixedBrokenSSID = mSettings.getBoolean(BROKENSSID, false);

        Logger.d(TAG, "SSIDPrioritisation service mEnablePrio=" + mEnablePrio);
        mPrioritiser.setEnabled(mEnablePrio);
        mPrioritiser.loadState();
    }

    /*
    savePersistentData asks the prioritiser to save its state and performs the saving of some
    application specific state.
     */
    private void savePersistentData() {
        Logger.d(TAG, "savePersistentData");

        // The prioritiser persists its own state. Of this service's flags only mSSIDsInstalled is
        // written back; the other two are only read.
        mPrioritiser.saveState();

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(SSIDSINSTALLED, mSSIDsInstalled);
        editor.putBoolean(SSIDSINSTALLED, mSSIDsInstalled);
        editor.apply();
    }

    /*
    intent handling method. The intents that reach this service are routed by two broadcast
    receivers written in this folder.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Logger.d(TAG, "onHandleIntent enablePrio=" + mEnablePrio);

        // Installation is retried on every intent until it reports success, unless the broken-SSID
        // flag is set.
        if (!mSSIDsInstalled && !fixedBrokenSSID) {
            Logger.d(TAG, "onCreate SSIDs need to be installed");
            mSSIDsInstalled = mPrioritiser.installSSIDs();
            Logger.d(TAG, "onCreate ssid installed returned success=" + mSSIDsInstalled);
        }

        // Any exception is logged and dropped, because an uncaught one would end the process and
        // lose the intents still queued.
        try {
            if (intent.getAction().equals(NETWORKACTION)) {
                // The receiver wraps the system broadcast, so dispatch uses the inner action.
                Intent networkIntent = intent.getParcelableExtra(KEY_PACKAGED_INTENT); // have to unpack the network intent
                String action = networkIntent.getAction();
                Logger.d(TAG, "onHandleIntent got action=" + action);

                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    handleWiFiNetworkStateChange(networkIntent);
                } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    handleScanResultsIntent(networkIntent);
                } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    handleSupplicantStateChange(networkIntent);
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                        || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // These actions reach the service but deliberately trigger nothing.
                    Logger.d(TAG, "onHandleIntent ignoring intent " + action);
                } else {
                    Logger.d(TAG, "onHandleIntent unexpected network intent action " + action);
                }
            } else if (intent.getAction().equals(REFRESHACTION)) {
                // refresh the state of this application such as updating its enabled state due to user preference changes.
                if (intent.getBooleanExtra(SSIDPrioritisationService.PRIORITISATIONCHANGEDEXTRA, false)) {
                    mEnablePrio = mSettings.getBoolean(WIFIPRIORITISATIONENABLE, true);
                    mPrioritiser.setEnabled(mEnablePrio);
                }
                handleRefresh();
            } else if (intent.getAction().equals(FAILOVERACTION)) {
                // Failover indications from our application. The intent we are receiving is packaged in the intent
                Intent failoverIntent = intent.getParcelableExtra(KEY_PACKAGED_INTENT);
                handleFailoverRequest(failoverIntent);
            }
        } catch (Exception ex) {
            Logger.w(TAG, "onhandleIntent unexpected exception " + ex);
        }
    }

    /*
    WiFi Network state changed handler.
     */
    private void handleWiFiNetworkStateChange(Intent wifiIntent) {
        Logger.d(TAG, "handleWiFiNetworkStateChange");
        NetworkInfo network_info = (NetworkInfo) wifiIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (network_info != null) {

            // Only Wi-Fi connect and disconnect events reach the prioritiser; other network types
            // and intermediate states are ignored.
            if (network_info.getType() == ConnectivityManager.TYPE_WIFI) {
                switch (network_info.getState()) {
                    case CONNECTED:
                        mPrioritiser.handleConnect();
                        break;
                    case DISCONNECTED:
                        mPrioritiser.handleDisconnect();
                        break;
                    default:
                        Logger.d(TAG, "Ignoring WiFiNetworkState " + network_info.getState());
                        break;
                }
            }
        }
        // Runs after every network state intent, even with no network info or a non-Wi-Fi type, so
        // the alarm always follows what the prioritiser reports.
        if (mPrioritiser.refreshRequired()) {
            Logger.d(TAG, "handleWiFiNetworkStateChange setting refresh alarm");
            setAlarm();
        } else {
            Logger.d(TAG, "handleWiFiNetworkStateChange cancelling refresh alarm");
            cancelAlarm();
        }
    }

    /*
    handles a supplicant state change message from the wifi system. A COMPLETED state
    triggers the roam detection logic.
     */
    private void handleSupplicantStateChange(Intent intent) {
        Logger.d(TAG, "handleSupplicantStateChange");
        SupplicantState newState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        // Only COMPLETED is treated as a roam; other supplicant states are ignored.
        if (newState == SupplicantState.COMPLETED) {
            mPrioritiser.handleAPRoam();
        }
    }

    /*
    handles WiFi scans.
     */
    private void handleScanResultsIntent(Intent scanIntent) {
        Logger.d(TAG, "handleScanResults");
        mPrioritiser.handleScanResult();
    }

    /*
    handles the 15 minute scheduled refresh alarm.
     */
    private void handleRefresh() {
        Logger.d(TAG, "handleRefreshAlarm");
        mPrioritiser.handleRefresh();
    }

    /*
    handles failover requests from the associated redirection application. The SSID and BSSID
    of the failed login are passed from the application.
     */
    private void handleFailoverRequest(Intent failoverIntent) {
        Logger.d(TAG, "handleFailoverRequest from "+failoverIntent.getAction());
        String extra_type = failoverIntent.getStringExtra("query_result");
        if ( extra_type.equals("THREE_LOGIN_FAILED")) {
            // getStringExtra gives null for an absent extra, and that null is passed on as
            // received.
            String ssid_found = failoverIntent.getStringExtra("ssid_result");
            String bssid_found = failoverIntent.getStringExtra("bssid_result");
            mPrioritiser.handleFailover(ssid_found, bssid_found);
        }
    }

    /*
    This method set's the alarm for the refresh mechanism
     */
    private void setAlarm() {
        Logger.d(TAG, "setAlarm");
        AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), SSIDPrioritisationService.class);
        intent.setAction(SSIDPrioritisationService.REFRESHACTION);
        // Component, action and request code must match cancelAlarm. Setting an alarm with an
        // equal PendingIntent replaces the earlier one, so repeated calls leave a single alarm.
        PendingIntent alarmintent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, and inexact delivery
        // lets the system batch the alarm with others.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + REFRESHMS, REFRESHMS, alarmintent);
    }

    /*
    This method cancels the alarm for the refresh mechanism
     */
    private void cancelAlarm() {
        Logger.d(TAG, "cancelAlarm");
        AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), SSIDPrioritisationService.class);
        intent.setAction(SSIDPrioritisationService.REFRESHACTION);
        // Built identically to setAlarm's PendingIntent; any difference in component, action or
        // request code would cancel nothing.
        PendingIntent alarmintent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarm.cancel(alarmintent);

    }
}
