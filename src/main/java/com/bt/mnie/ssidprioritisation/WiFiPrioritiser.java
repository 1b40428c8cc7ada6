package com.bt.mnie.ssidprioritisation;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.reporting.APTypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides on the best WiFi network to choose when multiple possibilities exist.
 */

public class WiFiPrioritiser {
    private static final String TAG = WiFiPrioritiser.class.getName();
    
    private static final int BTWIFIDISABLEDTIMEOUT = 60 * 1000; // 60 seconds.
    private static final int MINDISCONNECTINTERVAL =  5 * 60 * 1000; // 5 minutes.
    private static final int MINSCANINTERVAL = 60 * 1000; // 1 minute.
    private static final int MAXBSSIDLISTSIZE = 20; // max number of private BSSIDS to be remembered.


    // Feature switches for code paths that can be turned on or off here.

    private static final boolean DISABLESCANRECEIVER = true;
    /**
     * Must stay false for reprioritise to take any corrective action.
     */
    private static final boolean NOTIFYPRIORITISATIONS = false;
    private static final boolean PRIORITISEPREMIUM = false;
    /**
     * When true, power-on, movement and refresh handling go through disableAllBTWiFi.
     */
    private static final boolean DISABLEAUTOCONNECTS = true;
    private static final boolean DEFAULTDISABLECURRENTONLY = false;
    /**
     * Lets reprioritise infer a private network from BSSID history when scans are unavailable.
     */
    private static final boolean ENABLEINFERREDNETWORKS = true;


    private static final long BTWIFIPOWERCYCLETIMEOUT = 5 * 1000; // 5 seconds.

    private static final String WIFIPRIORITISATIONLASTSCAN = "LastScanTime";
    private static final String WIFIPRIORITISATIONLASTDISCONNECT = "LastDisconnectTime";
    private static final String WIFIPRIORITISATIONLASTBSSID = "LastBSSID";
    private static final String WIFIPRIORITISATIONLASTSSID = "LastSSID";
    /**
     * Entries have the form bssid;timestamp;ssid, with the timestamp in milliseconds from
     * System.currentTimeMillis.
     */
    private static final String WIFIPRIORITISATIONPRIVATEBSSIDS = "PrivateBSSIDs"; // key for a persistent string set of known private BSSIDs.

    private static final String REPRIORITISATIONEVENT = "com.bt.mnie.ssidprioritisation.PRIORITISATION";

    private static final String CURRSSIDEXTRA = "CURRSSID";
    private static final String TARGETSSIDEXTRA = "TARGETSSID";
    private static final String PRIVATEINRANGEEXTRA = "PRIVATEINRANGE";
    
    /**
     * Both times are in milliseconds from System.currentTimeMillis, and 0 means never.
     */
    private long mLastScanTime = 0;
    private long mLastDisconnectTime = 0;

    /**
     * Set to "" on disconnect. handleRefresh and handleAPRoam rely on that to detect a new
     * connection.
     */
    private String mLastBSSID;
    private String mLastSSID;

    private Set<String> mPrivateBSSIDList;

    private final Context mCtx;
    private WifiManager mWifi;
    private LocationManager mLm;
    private boolean mRefreshRequired = false;

    /**
     * reprioritise returns at once while this is false.
     */
    private boolean enabled;

    public WiFiPrioritiser(Context ctx) {
        Log.d(TAG, "constructor");
        mCtx = ctx;
        enabled = false; // should initialise to correct state.
        mWifi = (WifiManager)mCtx.getSystemService(mCtx.WIFI_SERVICE);
        mLm = (LocationManager)  mCtx.getSystemService(mCtx.LOCATION_SERVICE);
    }

    public void setLastScanTime(long lastScanTime) {this.mLastScanTime = lastScanTime;}

    public long getLastScanTime() {return mLastScanTime;}

    public void setLastDisconnectTime(long lastDisconnectTime) { this.mLastDisconnectTime = lastDisconnectTime; }

    public long getLastDisconnectTime() { return mLastDisconnectTime; }

    public void setLastBSSID(String lastBSSID) { this.mLastBSSID = lastBSSID; }

    public String getLastBSSID() { return mLastBSSID; }

    public void setLastSSID(String lastSSID) { this.mLastSSID = lastSSID; }

    public String getLastSSID() { return  mLastSSID; }


    /**
     * A BSSID equal to the last one is taken as a key update rather than a roam and is ignored.
     * Only BT SSIDs re-run handleConnect, and a null BSSID is ignored.
     */
    public void handleAPRoam() {
        Log.d(TAG, "handleAPRoam");
        if (mWifi != null && mWifi.getConnectionInfo() != null) {
            String newBSSID = mWifi.getConnectionInfo().getBSSID();
            if (APTypeUtils.isBTSSID(mWifi.getConnectionInfo().getSSID())) {
                if (newBSSID != null && !newBSSID.equals(mLastBSSID)) {
                    Log.d(TAG, "handleAPRoam bssid changed to " + newBSSID);
                    handleConnect();
                } else {
                    Log.d(TAG, "handleAPRoam bssid unchanged probable group key update");
                }
            } else {
                Log.d(TAG, "handleAPRoam ignoring roams on non BT networks");
            }
        }
    }

    /**
     * The ids are cleared last, so handleRefresh and handleAPRoam see a change on the next
     * connection even when it is to the same AP.
     */
    public void handleDisconnect() {
        // time to re-prioritise
        Log.d(TAG, "handleDisconnect");
        mRefreshRequired = false; // no point refreshing if we have disconnected.
        // BT priorities are reset only when the lost network was BT and scan results are
        // unavailable (API 23 and above without the network location provider).
        if (!areScanResultsAvailable() && APTypeUtils.isBTSSID(mLastSSID)) {
            Log.d(TAG, "handleDisconnect Android6 no WiFiScan - resetting BT priorities");
            resetPriorities();
        }

        // so when we next comer back in range - we'll scan when we connect to something.
        mRefreshRequired = true;
        // set up so that even if we cycle very quickly we will scan when we reconnect as both bssid and ssid will have changed.
        mLastBSSID = "";
        mLastSSID = "";
    }


    public void handleWiFiPowerChange() {
        Log.d(TAG, "handleWiFiPowerOn()");
        if (mWifi.isWifiEnabled()) {
            if (DISABLEAUTOCONNECTS) {
                disableAllBTWiFi(false);
            }
        }
    }

    public void handleConnect() {
        Log.d(TAG, "handleConnect");
        WifiInfo currInfo = mWifi.getConnectionInfo();
        // A network id of -1 means no network is associated.
        if (currInfo != null && currInfo.getNetworkId() != -1) {
            // The last ids must be recorded before reprioritise and updatePrivateBSSIDs, which
            // read them.
            mLastBSSID = mWifi.getConnectionInfo().getBSSID();
            mLastSSID =  mWifi.getConnectionInfo().getSSID();
            if (APTypeUtils.isBTSSID(mWifi.getConnectionInfo().getSSID())) {
                Log.d(TAG, "handleConnect connected to BT WiFi network");
                reprioritise(false);
                // connected to a BTWiFi - now lets start listening to see where else is in range.
                mRefreshRequired = true;
                enableScanReceiver();
                // The scan is throttled, so a connect within a minute of the last result reuses
                // that result.
                requestScan();
            } else {
                Log.d(TAG, "handleConnect connected to a private WiFi network");
                mRefreshRequired = false;
                updatePrivateBSSIDs();
                disableScanReceiver();
            }
        } else {
            Log.d(TAG, "handleConnect not connected to a WiFi network");
            mRefreshRequired = false;
        }
    }

    public void handleScanResult() {
        Log.d(TAG, "handleScanResult");
        // Recorded first, so requestScan's one-minute throttle counts from this result.
        mLastScanTime = System.currentTimeMillis();
        Log.d(TAG, "handleScanResult mLastScanTime="+mLastScanTime);
        // this next bit will only find the BT networks if we currently connected to a BT network.
        WifiInfo currInfo = mWifi.getConnectionInfo();
        if (currInfo != null && currInfo.getNetworkId() != -1) {
            if (APTypeUtils.isBTSSID(currInfo.getSSID())) {
                Log.d(TAG, "handleScanResult connected to BT WiFi network");
                reprioritise(false);
            } else {
                // we are connected to a private one - so don't bother scanning.
                Log.d(TAG, "handleScanResult connected to a private WiFi network");
                disableScanReceiver();
            }
        } else {
            Log.d(TAG, "handleScanResult not connected to a WiFi network - so we can stop listening");
            List<ScanResult> scanResults = mWifi.getScanResults();
            boolean btscanResultFound = false;
            if (scanResults != null) {
                for (ScanResult result: scanResults) {
                    if (APTypeUtils.isBTSSID(result.SSID)) {
                        btscanResultFound = true;
                        break;
                    }
                }
                // Only logged. The scan receiver is disabled below in either case.
                if (btscanResultFound) {
                    Log.d(TAG, "handle scanresult BT in range but nothing connected try a power cycle");
                }
            }
            disableScanReceiver();
        }

    }

    public void handleRefresh() {
        // we had a refresh when not associated to a BT hotspot and now we are.
        Log.d(TAG, "handleRefresh");
        // mLastSSID must be non-null here. loadState and the connect and disconnect handlers
        // always leave a string, and "" marks a disconnect since the last connect.
        if (mLastSSID.equals("")) {
            // whenever we disassociate from something we set the last SSID to ""
            if (DISABLEAUTOCONNECTS) {
                // when disconnect occurs - handleConnect always gets called - so don't do it again.
                disableAllBTWiFi(true);
                mRefreshRequired = false;
            }
        } else {
            handleConnect();
        }
    }


    /*
     * This is a route for the NotificationSstate receiver to get our attention if login continues to fail.
     * potentially pass in the SSID and BSSID of last login attempt so we can tell if the user has
     * roamed off the node or handedover by the time we get this callback.
     * If we find that we still closest to the one that failed then we will switch to another network
     */
    public void handleFailover(String lastFailedSSID, String lastFailedBSSID) {
        // Acts only when the failure was on a BT SSID and on the AP still recorded as current.
        Log.d(TAG, "handleFailover requested for ssid " + lastFailedSSID + ", bssid=" + lastFailedBSSID);
        if (lastFailedSSID != null && APTypeUtils.isBTSSID(lastFailedSSID)) {
            // last failed was one of us
            if (mLastBSSID != null && mLastBSSID.equals(lastFailedBSSID)) {
                // and last failed is still the best we can see.
                Log.d(TAG, "handleFailover forcing a reconnect due to login failure on current AP " + lastFailedBSSID);
                // We need to bugger about with disabling networks in order for force the connect with the wpa_supplicant to
                // choose a different AP, A failure to connect doesn't do it for specific version of android.
                disableAllBTWiFi(true);
            } else {
                // last failed was one of us - but on a different AP
                Log.d(TAG, "handleFailover BSSID has changed since login failure ");
            }
        } else {
            Log.d(TAG, "handleFailover login failure on private Wifi");
        }
    }

    public void setEnabled(boolean enabledState) {
        enabled = enabledState;
    }

    /**
     * With mLastScanTime at 0 the first call always scans. A call 30 s after a result does not.
     */
    private void requestScan() {
        Log.d(TAG, "requestScan");
        long currTime = System.currentTimeMillis();
        long timeSinceLastScan = currTime - mLastScanTime;
        Log.d(TAG, "requestScan timeSinceLastScan = " + timeSinceLastScan / 1000 + " secs");
        if (timeSinceLastScan > MINSCANINTERVAL) {
            Log.d(TAG, "requestScan last scan stale requesting new one");
            mWifi.startScan();
        } else {
            Log.d(TAG, "requestScan last scan upto date");
        }
    }

    public boolean refreshRequired() {
        return mRefreshRequired;
    }

    /**
     * A mLastDisconnectTime of 0, as after a fresh load, lets the first attempt through.
     */
    private boolean checkForFreqPrioritisationOK() {
        Log.d(TAG, "CheckForFreqPrioritisation lastprioritisation at " + mLastDisconnectTime);
        long currTime = System.currentTimeMillis();
        long timeSinceLastPriotisation = currTime - mLastDisconnectTime;
        Log.d(TAG, "checkForFreqPrioritisationOK time since last prioritisation attempt=" + timeSinceLastPriotisation / 1000 + "secs");
        return timeSinceLastPriotisation > MINDISCONNECTINTERVAL;
    }


    /**
     * When connected (currCount > 0), this is true if any configuration is disabled. When
     * disconnected, it is true only for at most one enabled and at least one disabled. For
     * example, 1 enabled, 2 disabled and 0 current gives true, while 2 enabled and 2 disabled
     * gives false.
     */
    private boolean checkOtherNetsDisabled(int enabledCount, int disabledCount, int currCount) {
        Log.d(TAG, "checkOtherNetsDisabled enabled = " + enabledCount + " disabled = " + disabledCount + " current = " + currCount);
        boolean retVal = false;
        if (currCount > 0) {
            // we are currently connected so don't count ourselves.
            if (disabledCount > 0) {
                retVal = true;
            }
        } else if (enabledCount > 1 || disabledCount <= 0) {
            // we are disconnected and
            //  - either don't know who we were connected to
            //  - or we were connected to something - but not a managed network.
            //  - if none of the networks are disabled(only 0 or 2) then something is wrong.
            retVal = false;
        } else if (enabledCount <= 1 && disabledCount > 0) {
            // we are disconnected but something disabled - so some of these has been disabled by the watchdog
            retVal = true;
        }
        Log.d(TAG, "checkOtherNetsDisabled retVal=" + retVal);
        return retVal;
    }

    /**
     * When a private network is in range, or inferred, while connected to BT WiFi, this forces a
     * move away from BT at most once per MINDISCONNECTINTERVAL. It does nothing until
     * setEnabled(true).
     */
    private void reprioritise(boolean lastTryFailedToAssoc) {
        Log.d(TAG, "reprioritise enabled = " + enabled + " lastprioritisation at " + mLastDisconnectTime);

        // not running normally sop return.
        if (!enabled) {
            return;
        }

        final List<ScanResult> scanResults = mWifi.getScanResults();
        final List<WifiConfiguration> configuredNetworks = mWifi.getConfiguredNetworks();

        Log.d(TAG, "reprioritise scan found " + scanResults.size() + " networks");
        Log.d(TAG, "reprioritise config contains " + configuredNetworks.size() + " wlan configs");
        // Both bests start at priority 0, so a private configuration needs a priority above 0 to
        // count as in range.
        int bestBTInRangePriority = 0;
        WifiConfiguration bestBTInRange = null;
        int bestPrivateInRangePriority = 0;
        WifiConfiguration bestPrivateInRange = null;
        boolean privateInRange = false;

        int enabledCount = 0;
        int disabledCount = 0;
        int currCount = 0;
        // look at each of the configured networks  -decide if there is a better we know about
        for (WifiConfiguration wifiConfig : configuredNetworks) {
            // cross reference with those in range
            boolean configInRange = false;
            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    String trimmedSSID = APTypeUtils.trimSSID(wifiConfig.SSID);
                    // Configured SSIDs are trimmed before comparing with scan SSIDs. A
                    // configuration whose trimmed SSID is null or empty never counts as in range.
                    if (trimmedSSID != null && !trimmedSSID.equals("") && trimmedSSID.equals(result.SSID)) {
                        configInRange = true;
                        Log.d(TAG, "reprioritise Found matching config in scan results SSID=" + trimmedSSID);
                        break;
                    }
                }
            }
            Log.d(TAG, "reprioritise config.SSID=" + wifiConfig.SSID + " has priority " + wifiConfig.priority + " and inrange=" + configInRange + " and status=" + wifiConfig.status);
            if (configInRange) {
                if (APTypeUtils.isBTSSID(wifiConfig.SSID)) {
                    if (wifiConfig.priority > bestBTInRangePriority) {
                        bestBTInRangePriority = wifiConfig.priority;
                    }
                    bestBTInRange = wifiConfig;
                } else {
                    if (wifiConfig.priority > bestPrivateInRangePriority) {
                        privateInRange = true;
                        bestPrivateInRange = wifiConfig;
                        bestPrivateInRangePriority = wifiConfig.priority;
                    }
                }
            }
            // Every configuration is counted, whether or not it is in range.
            if (wifiConfig.status == WifiConfiguration.Status.ENABLED) {
                enabledCount++;
            } else if (wifiConfig.status == WifiConfiguration.Status.CURRENT) {
                currCount++;
            } else if (wifiConfig.status == WifiConfiguration.Status.DISABLED) {
                disabledCount++;
            }
        }

        // When true, forceSSIDChange skips disconnect and reconnect and disables BT WiFi instead.
        boolean otherNetworksDisabled = checkOtherNetsDisabled(enabledCount, disabledCount, currCount);

        // when we get an android 6 disconnect the scan results come back empty and so it's very hard to get consisten diagnosis.
        // So check to see if last interaction with a private known BSSID -assume it's still around
        if (!privateInRange && !areScanResultsAvailable()) {
            if (ENABLEINFERREDNETWORKS) {
                bestPrivateInRange = findExpectedPrivateNetwork();
                privateInRange = bestPrivateInRange != null;
            }
        } else {
            if (bestBTInRange != null) {
                Log.d(TAG, "reprioritise best in range BT is SSID-" + bestBTInRange.SSID + " with priority " + bestBTInRangePriority);
            }
            if (bestPrivateInRange != null) {
                Log.d(TAG, "reprioritise best in range private is SSID-" + bestPrivateInRange.SSID + " with priority " + bestPrivateInRangePriority);
            }
        }

        sendStatus(privateInRange, bestPrivateInRange);

        // The corrective actions below run only while NOTIFYPRIORITISATIONS is false.
        if (!NOTIFYPRIORITISATIONS) {
            if (privateInRange) {
                WifiInfo currInfo = mWifi.getConnectionInfo();
                if (currInfo != null && APTypeUtils.isBTSSID(mWifi.getConnectionInfo().getSSID())) {
                    Log.d(TAG, "reprioritise private networks in range but connected to BT Wifi");
                    // we are connected to a BT hotspot so forget this priority and
                    // force the wifi network manager to choose where to associate.
                    boolean prioritiesReset = false;

                    if (checkForFreqPrioritisationOK()) {
                        // The time is stored before acting, so even a failed attempt holds off the
                        // next one. For example, a retry 4 minutes later is refused, while one 6
                        // minutes later goes ahead.
                        mLastDisconnectTime = System.currentTimeMillis();
                        // user is currently connected to a btHotspot while a private network is in range.
                        // we will take the most drastic action of resetting all BT priorities.

                        if (bestPrivateInRangePriority < bestBTInRangePriority) {
                            // Priorities are reset only when BT outranks the best private network.
                            Log.d(TAG, "reprioritise private networks in range but lower priority - resetting BT priorities");
                            prioritiesReset = resetPriorities();
                        }

                        // but check that the reset didn't change the current SSID
                        if (APTypeUtils.isBTSSID(mWifi.getConnectionInfo().getSSID())) {
                            Log.d(TAG, "reprioritise forcing disconnect");
                            forceSSIDChange(bestPrivateInRange, prioritiesReset, otherNetworksDisabled);
                        }
                     } else {
                        Log.d(TAG, "reprioritise private networks in range, connected to BTWIfi but already tried to reprioritise");
                    }
                } else {
                    // we are not connected to anything - so don't worry.
                    Log.d(TAG, "reprioritise private networks in range, but not connected to anything");
                }
            } else {
                Log.d(TAG, "reprioritise no private networks in range");
                if (lastTryFailedToAssoc) {
                    // the last try failed and there are no private networks left - so kick the wpa_supplicant and take what it offers
                    boolean resetOccured = resetPriorities();
                    if (APTypeUtils.isBTSSID(mWifi.getConnectionInfo().getSSID())) {
                        forceSSIDChange(bestBTInRange, resetOccured, otherNetworksDisabled);
                    }
                }
            }
        }
    }

    /**
     * Disconnect then reconnect is used only when priorities were reset and no BT configuration is
     * disabled. Otherwise BT WiFi is disabled and re-enabled by the timer after 60 s. Any
     * exception is logged and swallowed.
     */
    private void forceSSIDChange(WifiConfiguration targetConfig, boolean prioritiesReset, boolean otherNetworksDisabled) {
        try {
            Log.d(TAG, "forceSSIDChange targetSSID=" + targetConfig.SSID);
            if (prioritiesReset && !otherNetworksDisabled) {
                Log.d(TAG, "forceSSIDChange using disconnect + reconnect");
                mWifi.disconnect();
                mWifi.reconnect();
            } else {
                Log.d(TAG, "forceSSIDChange by  disabling BT Wifi and letting the WiFi Manager choose");
                disableAllBTWiFi(true);
            }
        } catch (Exception e) {
            Log.w(TAG, "forceSSIDChange exception during forced SSID change " + e.toString());
        }
    }

    /**
     * Sets every BT configuration's priority to 0. Any private configuration with a priority above
     * 0 then ranks above them. The configuration is saved only if every update succeeded. Returns
     * false when an update or the save fails. On success it blocks the calling thread for 2 s.
     */
    private boolean resetPriorities() {
        Log.d(TAG, "resetPriorities prioritisePremium="+PRIORITISEPREMIUM);
        boolean retVal = true;
        List<WifiConfiguration> configuredNetworks = mWifi.getConfiguredNetworks();
        boolean success = true;
        if (configuredNetworks != null) {
            for (WifiConfiguration mWifiConfig : configuredNetworks) {
                if (mWifiConfig.SSID != null && APTypeUtils.isBTSSID(mWifiConfig.SSID)) {
                    mWifiConfig.priority = 0;
                    if (mWifi.updateNetwork(mWifiConfig) == -1) {
                        Log.w(TAG, "resetPriorities can't change priority of SSID " + mWifiConfig.SSID);
                        success = false;
                    }
                }
            }
        }
        if (success) {
            success = mWifi.saveConfiguration();
        }
        if (!success) {
            retVal = false;
            Log.w(TAG, "resetPriorities Can't save updated Wifi config");
        } else {
            try {
                Thread.sleep(2000); // allow wifimanager to settle down to new config.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * The second flag is always passed as false here.
     */
    private void disableAllBTWiFi(boolean starttimer){
        disableAllBTWiFi(starttimer, false);
    }

    private void disableAllBTWiFi(boolean setTimerToReenable, boolean monitorForReenable) {
        Log.d(TAG, "disableAllBTWiFi");
        List<WifiConfiguration> configuredNetworks = mWifi.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                if (wifiConfig.SSID != null && APTypeUtils.isBTSSID(wifiConfig.SSID)) {
                    mWifi.disableNetwork(wifiConfig.networkId);
                }
            }
        }
        // this is a separate thread to reenable the BT WiFi after a minute.
        if (setTimerToReenable) {
            // Each call that asks for the timer starts its own thread, so overlapping calls
            // re-enable more than once. An interrupt cuts the wait short, and re-enabling still
            // follows.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "starting background thread to renable BTWifi in 1minute");
                    try {
                        Thread.sleep(BTWIFIDISABLEDTIMEOUT);
                    } catch (InterruptedException ignored) {
                    }
                    reenableAllBTWiFi();
                }
            }).start();
        }
    }

    /**
     * Passing false to enableNetwork leaves other networks enabled. A failure for one SSID is
     * logged and the loop goes on.
     */
    private void reenableAllBTWiFi() {
        Log.d(TAG, "reenableAllBTWiFi");
        List<WifiConfiguration> configuredNetworks = mWifi.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                if (wifiConfig.SSID != null && APTypeUtils.isBTSSID(wifiConfig.SSID)) {
                    Log.d(TAG, "reenableAllBTWiFi ssid=" + wifiConfig.SSID + " ,status=" + wifiConfig.status);
                    if (!mWifi.enableNetwork(wifiConfig.networkId, false)) {
                        Log.w(TAG, "reenableAllBTWiFi failed to enable ssid=" + wifiConfig.SSID);
                    }
                }
            }
        }

    }

    private void enableScanReceiver() {
        Log.d(TAG, "enableScanReceiver");
        ComponentName receiver = new ComponentName(mCtx, NetworkScanReceiver.class);
        PackageManager pm = mCtx.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void disableScanReceiver() {
        Log.d(TAG, "disableScanReceiver");
        ComponentName receiver = new ComponentName(mCtx, NetworkScanReceiver.class);
        PackageManager pm = mCtx.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Adds an open configuration for every WISPR SSID in the type map not yet configured, matching
     * on the trimmed configured SSID. Returns false when WiFi is off or the save fails.
     */
    public boolean installSSIDs() {
        Log.d(TAG, "installSSIDs");
        boolean needToSave = false;
        boolean success = false;
        if (mWifi != null && mWifi.isWifiEnabled()) {
            List<WifiConfiguration> configuredNetworks = mWifi.getConfiguredNetworks();
            if (configuredNetworks == null) {
                Log.d(TAG, "installSSIDs can't get list of current configured networks");
            } else {
                Set<String> ssids = APTypeUtils.ssidTypeMap.keySet();
                for (String ssid : ssids) {
                    if (APTypeUtils.isBTWisprSSID(ssid)) {
                        boolean isOnList = false;
                        for (WifiConfiguration wifiConfig : configuredNetworks) {
                            if (wifiConfig.SSID != null && APTypeUtils.trimSSID(wifiConfig.SSID).equals(ssid)) {
                                isOnList = true;
                                break;
                            }
                        }
                        if (!isOnList) {
                            // no occurrence of this ssid in the list - so lets install it.
                            Log.d(TAG, "installSSIDs installing WISPR ssid " + ssid);
                            WifiConfiguration wConf = new WifiConfiguration();
                            // The SSID is wrapped in double quotes on every API level.
                            wConf.SSID = "\"" + ssid + "\"";
                            wConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            if (mWifi.addNetwork(wConf) != -1) {
                                needToSave = true;
                            } else {
                                Log.w(TAG, "installSSIDs can't add new ssid " + ssid);
                            }
                        }
                    } else {
                        Log.d(TAG, "installSSIDs skipping non-WISPR ssid " + ssid);
                    }
                }
            }
            // True when nothing was added or the save succeeded. removeBrokenSSIDs runs even when
            // the save failed.
            success = !needToSave || mWifi.saveConfiguration();
            if (!success) {
                Log.w(TAG, "installSSIDs Can't save updated Wifi config");
            }
            removeBrokenSSIDs();
        } else {
            Log.i(TAG, "installSSIDs can't install when WiFi is off install delayed");
        }

        return success;
    }

    /**
     * Removes 802.1x SSIDs that are wrongly configured without encryption.
     */
    private void removeBrokenSSIDs() {
        Log.d(TAG, "removeBrokenSSIDs()");
        if (mWifi != null && mWifi.isWifiEnabled()) {
            List<WifiConfiguration> configuredNetworks = mWifi.getConfiguredNetworks();
            boolean needToSave = false;
            if (configuredNetworks != null) {
                for (WifiConfiguration wifiConfig : configuredNetworks) {
                    if (wifiConfig.SSID != null && APTypeUtils.is8021xSSID(wifiConfig.SSID)) {
                        Log.d(TAG, "installSSIDs checking 802.1x ssid " + wifiConfig.SSID);
                        // get rid of open ones that are not encrypted.
                        if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                            Log.w(TAG, "installSSIDs removing incorrectly configured 802.1x ssid " + wifiConfig.SSID);
                            if (mWifi.removeNetwork(wifiConfig.networkId)) {
                                needToSave = true;
                            } else {
                                Log.w(TAG, "installSSIDs remove failed for " + wifiConfig.SSID);
                            }
                        }

                    }
                }

            }

            // The configuration is saved only if a network was removed.
            boolean success = !needToSave || mWifi.saveConfiguration();
            if (!success) {
                Log.w(TAG, "removeBrokenSSIDs Can't save updated Wifi config");
            }
        }
    }

    /**
     * Below API 23 this always returns true.
     */
    private boolean areScanResultsAvailable() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // scan results need the network location provider from Android 6 onwards.
            if (!mLm.isProviderEnabled(mLm.NETWORK_PROVIDER)) {
                retVal = false;
            }
        }
      Log.d(TAG, "areScanResultsAvailable return="+ retVal);
        return retVal;
    }

    /**
     * Used when scan results cannot be had. It guesses that a private network is in range when the
     * last connection was a non-premium BT SSID whose BSSID is close to a remembered private one
     * (see compareBSSIDs). The first match in set iteration order wins, and that order is not
     * defined. Below API 23 it always returns null.
     */
    private WifiConfiguration findExpectedPrivateNetwork() {
        Log.d(TAG, "findExpectedPrivateNetwork");
        WifiConfiguration retVal = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (APTypeUtils.isBTSSID(mLastSSID) && !APTypeUtils.isPremiumSSID(mLastSSID)) {
                if (mPrivateBSSIDList != null) {
                    for (String btBSSIDStr : mPrivateBSSIDList) {
                        if (compareBSSIDs(mLastBSSID, btBSSIDStr)) {
                            retVal = findConfig(btBSSIDStr);
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "findExpectedPrivateNetwork matching config found =" + (retVal != null));
        }
        return retVal;
    }

    private void updatePrivateBSSIDs() {
        Log.d(TAG, "updatePrivateBSSIDs adding " + mLastBSSID);
        // With no BSSID recorded there is nothing to remember.
        if (mLastBSSID == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any exception here, such as a null configuration list, drops this update and leaves
            // earlier entries as they were.
            try {
                // an open configuration for the current SSID is not remembered as private.
                List<WifiConfiguration> configuredNetworks = mWifi.getConfiguredNetworks();
                // If no configuration has the current SSID, the network is treated as secure and
                // is recorded.
                boolean open = false;
                for (WifiConfiguration config : configuredNetworks) {
                    if (config.SSID != null && config.SSID.equals(mLastSSID)) {
                        open = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                        break;
                    }
                }

                if (!open) {
                    if (mPrivateBSSIDList == null) {
                        mPrivateBSSIDList = new HashSet<>();
                    }
                    Log.d(TAG, "updatePrivateBSSIDs secure AP so looking for a match");
                    long oldestTime = Long.MAX_VALUE;
                    String matchingEntry = null;
                    String oldestEntry = null;
                    // Each entry is bssid;timestamp;ssid. The timestamp is the text between the
                    // first and second ';'. A timestamp that fails to parse counts as 0, so that
                    // entry is evicted first.
                    for (String entry : mPrivateBSSIDList) {
                        if (entry != null) {
                            // An entry without ';' throws here, and the outer catch abandons the
                            // whole update, so nothing is added.
                            String savedBSSID = entry.substring(0, entry.indexOf(';'));
                            String bssidTimeData = entry.substring(entry.indexOf(';') + 1);
                            int timeStampPrecedes = 0;
                            if (bssidTimeData != null) {
                                timeStampPrecedes = bssidTimeData.indexOf(';');
                            }
                            if (timeStampPrecedes > 0) {
                                bssidTimeData = bssidTimeData.substring(0, timeStampPrecedes);
                            }
                            long entryTime = 0;
                            try {
                                entryTime = Long.parseLong(bssidTimeData);
                            } catch (Exception e) {
                                Log.w(TAG, "Problem parsing private BSSID entry time " + entry.substring(entry.indexOf(';') + 1) + " exception=" + e.toString());
                            }
                            // keep a track of the oldest in case we are full and we need to push one out
                            if (entryTime < oldestTime) {
                                oldestTime = entryTime;
                                oldestEntry = entry;
                            }
                            if (savedBSSID != null && savedBSSID.equals(mLastBSSID)) {
                                matchingEntry = entry;
                                // Stopping at the match leaves oldestEntry covering only part of
                                // the set. That does no harm, because oldestEntry is used only
                                // when no match exists.
                                break;
                            }
                        }
                    }
                    // A matching entry is removed and re-added with a new timestamp. A new BSSID
                    // evicts the smallest timestamp once 20 entries are held, so the set never
                    // grows beyond MAXBSSIDLISTSIZE.
                    if (matchingEntry != null) {
                        // found one so get rid of it so we can append the latest one.
                        mPrivateBSSIDList.remove(matchingEntry);
                        Log.d(TAG, "updatePrivateBSSIDs match found updating timestamp for " + matchingEntry);
                    } else {
                        // no match - so get rid of one to add a new one if necessary
                        if (mPrivateBSSIDList.size() >= MAXBSSIDLISTSIZE) {
                            // remove the oldest one to make room.
                            mPrivateBSSIDList.remove(oldestEntry);
                            Log.d(TAG, "updatePrivateBSSIDs no match found but history full removing oldest " + oldestEntry);
                        }
                    }
                    mPrivateBSSIDList.add(mLastBSSID + ";" + System.currentTimeMillis() + ";" + mLastSSID);
                }
            } catch (Exception e) {
                Log.w(TAG, "updatePrivateBSSIDs exception " + e);
            }
        }
    }

    /**
     * Returns the configuration whose stored SSID equals everything after the entry's second ';',
     * compared exactly as stored. An entry without a second ';', or whose SSID is no longer
     * configured, gives null.
     */
    private WifiConfiguration findConfig (String private_BSSID_List_entry) {
        // entries are bssid;timestamp;ssid
        String rest = private_BSSID_List_entry.substring(private_BSSID_List_entry.indexOf(';') + 1);
        int nextSemicolon = 0;
        if (rest != null) {
            nextSemicolon = rest.indexOf(';');
        }
        if (nextSemicolon > 0) {
            String historicalSSIDStr = rest.substring(nextSemicolon + 1);
            Log.d(TAG, "findConfig historical SSID with an SSID=" + historicalSSIDStr);


            List<WifiConfiguration> configs = mWifi.getConfiguredNetworks();
            for (WifiConfiguration config : configs) {
                if (config != null && config.SSID != null && config.SSID.equals(historicalSSIDStr)) {
                    Log.d(TAG, "findConfig SSID is still configured");
                    return config;
                }
            }
            Log.d(TAG, "findConfig no matching config found - SSID has been forgotten");
            return null;
        } else {
            Log.d(TAG, "findConfig SSID not present in history");
            return null;
        }
    }

    /**
     * Matches when all six bytes agree, or when bytes 1 to 3 agree and the new BSSID's bytes 4 and
     * 5 exceed the saved ones by at most 2 and 3. Byte 0 is not checked in the second test. Any
     * failure while parsing gives false.
     */
    private boolean compareBSSIDs(String newBSSID, String private_BSSID_list_entry) {
        Log.d(TAG, "compareBSSIDs comparing " + newBSSID + " to " + private_BSSID_list_entry);
        boolean retVal = false;
        // this is a lightweight attempt at prefix matching on BSSID
        // be generous on second halves higher integrity on first halves.
        if (newBSSID != null && private_BSSID_list_entry != null) {
            try {
                // The saved BSSID is the text before the entry's first ';'. With no ';' the
                // substring throws and the catch leaves the result false.
                String figureOutBSSID = private_BSSID_list_entry.substring(0, private_BSSID_list_entry.indexOf(';'));
                byte[] newBSSIDBytes = APTypeUtils.BSSIDSTR2Bytes(newBSSID);
                byte[] figuredOutBSSIDBytes = APTypeUtils.BSSIDSTR2Bytes(figureOutBSSID);
                int numFrontHalfMatches = 0;
                for (int i = 0; i < 3; i++) {
                    if (newBSSIDBytes[i] == figuredOutBSSIDBytes[i]) {
                        numFrontHalfMatches++;
                    }
                }

                int numBackHalfMatches = 0;
                for (int i = 3 ; i < 6; i++) {
                    if (newBSSIDBytes[i] == figuredOutBSSIDBytes[i]) {
                        numBackHalfMatches++;
                    }
                }

                // Three front matches and three back matches together mean all six bytes are
                // equal.
                if (numBackHalfMatches > 2 && numFrontHalfMatches > 2) {
                    // exact match on all six bytes.
                    retVal = true;
                }
                if (!retVal) {
                    // For example, with bytes 1 to 3 equal and saved bytes 4 and 5 of 0x10 and
                    // 0x20, new values 0x12 and 0x23 match, but 0x13 for byte 4 does not.
                    if (newBSSIDBytes[1] == figuredOutBSSIDBytes[1] && newBSSIDBytes[2] == figuredOutBSSIDBytes[2] && newBSSIDBytes[3] == figuredOutBSSIDBytes[3]) {
                        int diff4 = (newBSSIDBytes[4] & 0xff) - (figuredOutBSSIDBytes[4] & 0xff);
                        int diff5 = (newBSSIDBytes[5] & 0xff) - (figuredOutBSSIDBytes[5] & 0xff);
                        if (diff4 >= 0 && diff4 <= 2) {
                            if (diff5 >= 0 && diff5 <= 3) {
                                // close enough on the last two bytes.
                                retVal = true;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.w(TAG, "compareBSSIDs unexpected exception "+e );
            }
            Log.d(TAG, "compareBSSIDs retVal=" + retVal);
        }
        return(retVal);
    }

    /**
     * The private BSSID set is written only on API 23 and above and only when present. Otherwise
     * any previously stored set stays as it was. apply() writes in the background.
     */
    public void saveState() {
        Log.d(TAG, "saveState");
        if (mCtx == null) {
            Log.w(TAG, "saveState context is null");
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(WIFIPRIORITISATIONLASTSCAN, getLastScanTime());
        editor.putLong(WIFIPRIORITISATIONLASTDISCONNECT, getLastDisconnectTime());
        editor.putString(WIFIPRIORITISATIONLASTBSSID, getLastBSSID());
        editor.putString(WIFIPRIORITISATIONLASTSSID, getLastSSID());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPrivateBSSIDList != null) {
                editor.putStringSet(WIFIPRIORITISATIONPRIVATEBSSIDS, mPrivateBSSIDList);
            }
        }
        editor.apply();
    }

    /**
     * The empty-string defaults make a first handleRefresh take the disconnected path, and zero
     * times let the first scan and reprioritisation through.
     */
    public void loadState() {
        Log.d(TAG, "loadState");
        if (mCtx == null) {
            Log.w(TAG, "loadState context is null");
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
        setLastScanTime(sharedPref.getLong(WIFIPRIORITISATIONLASTSCAN, 0));
        setLastDisconnectTime(sharedPref.getLong(WIFIPRIORITISATIONLASTDISCONNECT, 0));
        setLastBSSID(sharedPref.getString(WIFIPRIORITISATIONLASTBSSID, ""));
        setLastSSID(sharedPref.getString(WIFIPRIORITISATIONLASTSSID, ""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // copy the stored set as the one returned by SharedPreferences must not be modified.
            Set<String> savedBSSIDs = sharedPref.getStringSet(WIFIPRIORITISATIONPRIVATEBSSIDS, null);
            mPrivateBSSIDList = savedBSSIDs != null ? new HashSet<>(savedBSSIDs) : null;
        }

    }

    /**
     * Moving disables BT WiFi without a timer. Stopping re-enables it at once.
     */
    public void handleMovement(boolean isMoving) {
        Log.d(TAG, "handleMovement isMoving=" + isMoving);
        if (DISABLEAUTOCONNECTS) {
            if (isMoving) {
                disableAllBTWiFi(false);
            } else {
                // no op if nothing disabled.
                reenableAllBTWiFi();
            }
        }
    }

    /**
     * Blocks the caller for 5 s, and turns WiFi back on only if turning it off was accepted.
     */
    private void cycleWiFi() {
        // only cycle the WiFi if it is enabled.
        if (mWifi != null && mWifi.isWifiEnabled()) {
            try {
                if (mWifi.setWifiEnabled(false)) {
                    try {
                        Thread.sleep(BTWIFIPOWERCYCLETIMEOUT);
                    } catch (InterruptedException ignored) {
                    }
                    mWifi.setWifiEnabled(true);
                }
            } catch (Exception e) {
                Log.d(TAG, "cycleWiFi failed with exception "+e);
            }
        }
    }

    private void sendStatus(boolean privateInRange, WifiConfiguration privateInRangeConfig) {
    }

}
