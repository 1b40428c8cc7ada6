/*
 * Reacts to broadcasts by steering Wi-Fi between saved networks, using one-shot flags in the
 * default shared preferences to choose what each call does. The flags are checked in a fixed
 * order, and the first one that is set decides the call and ends it: announce that a matching
 * hotspot is visible, connect to such a hotspot, or go back to a network whose access point failed
 * earlier. With no flag set, the call is rate-limited; when connected to a hotspot the user wants
 * dropped, it moves to a visible saved network that uses a key or open or shared authentication.
 * getConfiguredandVisibleSSIDS supplies the saved networks that appear in the latest scan, and
 * getPreferences caches one SharedPreferences instance in a static field.
 */
package com.velralin.wispr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velralin.wispr.util.FileLogger;
import com.velralin.wispr.util.WiFiPrioritisation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkScanReceiver extends BroadcastReceiver {
    /**
     * Minimum gap between two runs of the rate-limited default path, in seconds; onReceive
     * multiplies it by 1000, so 10 becomes 10000 ms to match Date millisecond timestamps.
     */
    private static final int MIN_PERIOD_BTW_CALLS  = 10; // seconds
    private static String TAG = "com.velralin.wispr.NetworkScanReceiver";
    /**
     * Time of the last rate-limited run, static so it is shared by every receiver instance in the
     * process; it stays null until the first such run, so that run always passes the time check.
     */
    private static Date lastCalled = null;
    /**
     * Filled lazily by getPreferences and reused for every later call in the process.
     */
    private static SharedPreferences mPreferences;

    /**
     * The first two branches clear their flag before doing any work, so each request is tried once
     * even when no hotspot is found; the failover flag instead stays set until its access point
     * shows up again, so later broadcasts keep retrying.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Date now = null;
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WiFiPrioritisation wiFiPrioritisation = new WiFiPrioritisation(context);
            // Only announces availability: the first visible saved network that counts as a
            // hotspot and is not the excluded SSID triggers one broadcast, and the loop stops
            // there, so at most one broadcast goes out per call.
            if (getPreferences(context).getBoolean("Scan for red side hotspot", false)) {
                getPreferences(context).edit().putBoolean("Scan for red side hotspot", false).commit();
                ArrayList<WifiConfiguration> scannedConfig = getConfiguredandVisibleSSIDS(wifi);
                if (scannedConfig == null || scannedConfig.isEmpty()) {
                    return;
                }
                for (WifiConfiguration wifiConfiguration : scannedConfig) {
                    String SSID = wifiConfiguration.SSID;
                    if (SSID == null || SSID.equals(""))
                        continue;
                    // Strips surrounding double quotes before the hotspot check, so a configured
                    // "\"Cafe\"" is tested as Cafe; a name with a quote at only one end is left as
                    // it is.
                    if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
                        SSID = SSID.substring(1, SSID.length() - 1);
                    }
                    if (wiFiPrioritisation.isHotspot(SSID) && !SSID.equalsIgnoreCase("BTWifi-X")) {
                        Intent broadcastIntent = new Intent("com.bt.mnie.RedSideHotspotAvailable");
                        context.sendBroadcast(broadcastIntent);
                        break;
                    }
                }
                return;
            }
            // Same selection as the branch above, but the match is enabled with disableOthers set
            // to true, so the framework connects to it instead of to the other saved networks.
            if (getPreferences(context).getBoolean("Connect to red side ssid", false)) {
                getPreferences(context).edit().putBoolean("Connect to red side ssid", false).commit();
                ArrayList<WifiConfiguration> scannedConfig = getConfiguredandVisibleSSIDS(wifi);
                if (scannedConfig == null || scannedConfig.isEmpty()) {
                    return;
                }
                for (WifiConfiguration wifiConfiguration : scannedConfig) {
                    String SSID = wifiConfiguration.SSID;
                    if (SSID == null || SSID.equals(""))
                        continue;
                    if (SSID.startsWith("\"") && SSID.endsWith("\""))
                        SSID = SSID.substring(1, SSID.length() - 1);
                    if (wiFiPrioritisation.isHotspot(SSID) && !SSID.equalsIgnoreCase("BTWifi-X")) {
                        wifi.enableNetwork(wifiConfiguration.networkId, true);
                        break;
                    }
                }
                return;
            }
            // Failover recovery: the stored BSSID of the access point that failed is compared with
            // the BSSIDs now visible, and once that access point is back, the saved network
            // recorded for it is reconnected.
            if (getPreferences(context).getBoolean("failover has Occurred", false)) {
                String previousBSSID = getPreferences(context).getString("Failed BSSID", "");
                // A BSSID in colon form is 17 characters, e.g. "aa:bb:cc:dd:ee:ff"; a shorter
                // value, including the empty default, ends the call.
                if (previousBSSID.length() < 17)
                    return;
                // Keeps characters 2 to 15, so "aa:bb:cc:dd:ee:ff" becomes ":bb:cc:dd:ee:f"; scan
                // BSSIDs get the same cut below, so both sides are compared in the same form.
                previousBSSID = previousBSSID.substring(2, 16);
                // Raw scan results are used here, not the list filtered to saved networks.
                List<ScanResult> scannedResult = wifi.getScanResults();
                if (scannedResult == null || scannedResult.isEmpty()) {
                    return;
                }

                for (ScanResult CurrentConnectedAP : scannedResult) {
                    String SSID = CurrentConnectedAP.SSID;
                    if (SSID == null || SSID.equals(""))
                        continue;
                    if (SSID.startsWith("\"") && SSID.endsWith("\""))
                        SSID = SSID.substring(1, SSID.length() - 1);
                    if (wiFiPrioritisation.isHotspot(SSID) && !SSID.equalsIgnoreCase("BTWifi-X")) {
                        Log.e("Corvin", "current " + CurrentConnectedAP.BSSID );

                        // On a match the failover flag is cleared first, so a later broadcast does
                        // not repeat the switch. The current link is then dropped and the stored
                        // network ID is enabled with the others disabled; -1 is used when no ID
                        // was stored.
                        if (CurrentConnectedAP.BSSID.substring(2,16).equals (previousBSSID))
                        {
                            getPreferences(context).edit().putBoolean("failover has Occurred", false).commit();
                            wifi.disconnect();
                            wifi.enableNetwork(getPreferences(context).getInt("Failed Network ID", -1), true);
                            if (wifi.reconnect()) {
                                // After a successful reconnect request, the other visible saved
                                // networks are enabled again without disabling any, undoing the
                                // disableOthers effect of the call above.
                                ArrayList<WifiConfiguration> scannedConfig = getConfiguredandVisibleSSIDS(wifi);
                                if (scannedConfig == null || scannedConfig.isEmpty())
                                    return;
                                for (WifiConfiguration WifiCon : scannedConfig
                                ) {
                                    if (WifiCon.networkId != getPreferences(context).getInt("Failed Network ID", -1)) {
                                        wifi.enableNetwork(WifiCon.networkId, false);
                                    }
                                }
                                // Sets a flag for a later check that the device really joined the
                                // recovered network; this receiver never reads it.
                                getPreferences(context).edit().putBoolean("Checking if connected to green side", true).commit();
                                return;
                            }
                        }

                    }

                }
                // The failover branch ends the call whether or not the failed access point was
                // seen, so the rate-limited path below never runs while the flag stays set.
                return;


            }

            FileLogger.d(TAG, "Action Received: " + intent.getAction() + " From intent: " + intent);
            now = new Date();
            // True on the first run or when more than MIN_PERIOD_BTW_CALLS seconds have passed;
            // e.g. calls 4 s apart give 4000 > 10000, which is false, so the second call is
            // dropped unless a bypass flag is set.
            boolean passedSufficientTimeBetweenCalls =  lastCalled == null || now.getTime() - lastCalled.getTime() > MIN_PERIOD_BTW_CALLS * 1000;
            // Either bypass flag forces a run despite the time gap, and each is cleared so it
            // forces only one run.
            if (passedSufficientTimeBetweenCalls || getPreferences(context).getBoolean("Prioritisation switch flicked", false) || getPreferences(context).getBoolean("Connect back to green side", false)) {
                if (getPreferences(context).getBoolean("Prioritisation switch flicked", false))
                    getPreferences(context).edit().putBoolean("Prioritisation switch flicked", false).commit();
                if (getPreferences(context).getBoolean("Connect back to green side", false))
                    getPreferences(context).edit().putBoolean("Connect back to green side", false).commit();
                // Recorded before any work, so a run that returns early still counts toward the
                // gap.
                lastCalled = now;
                WifiInfo current = wifi.getConnectionInfo();
                FileLogger.d(TAG, "Supplicant state: " + current.getSupplicantState());
                // if was connected to a red side SSID and now configured to not use it, disconnect from it
                String SSID = wifi.getConnectionInfo().getSSID();
                // Leaving a hotspot also needs the disconnect preference, which counts as true
                // when it was never set.
                if (!(SSID == null || SSID.equals("")) && wiFiPrioritisation.isHotspot(SSID) && getPreferences(context).getBoolean("Disconnect BT SSID", true)) {
                    ArrayList<WifiConfiguration> scannedConfig = getConfiguredandVisibleSSIDS(wifi);
                    if (scannedConfig == null || scannedConfig.isEmpty()) {
                        return;
                    }
                    for (WifiConfiguration WifiCon : scannedConfig) {
                        // Skips entries without a name and the network the device is on now.
                        if (WifiCon != null && WifiCon.SSID != null && !WifiCon.SSID.equals("") && WifiCon.networkId != current.getNetworkId()) {
                            String wifiConfigtxt = WifiCon.toString();
                            // Finds a key-protected network, or one with open or shared
                            // authentication, by searching the configuration's toString text; the
                            // result depends on how the platform formats that text, and the first
                            // match becomes the target.
                            if (wifiConfigtxt.contains("PSK: *") || wifiConfigtxt.contains("AuthAlgorithms: OPEN SHARED")) {
                                // Disconnects, refreshes priorities, then enables the target with
                                // the others disabled. On a successful reconnect the remaining
                                // visible saved networks are enabled again, and the call returns
                                // whether or not the reconnect succeeded.
                                wifi.disconnect();
                                wiFiPrioritisation.refreshPriorities(true, false);
                                wifi.enableNetwork(WifiCon.networkId, true);
                                if (wifi.reconnect()) {
                                    for (WifiConfiguration WifiConf : scannedConfig) {
                                        if (WifiConf.networkId != WifiCon.networkId) {
                                            wifi.enableNetwork(WifiConf.networkId, false);
                                        }
                                    }
                                }
                                return;
                            }
                        }
                    }
                } else {
                    // Not on a hotspot, or disconnecting is turned off: priorities are refreshed
                    // only while the supplicant is scanning, with the same arguments as above.
                    if (current.getSupplicantState().equals(SupplicantState.SCANNING)) {
                        wiFiPrioritisation.refreshPriorities(true, false);
                    }
                    return;
                }

            }
        }
        catch ( NullPointerException  nullExp)
        {
            // Exceptions are logged rather than rethrown, so onReceive always returns normally;
            // both catch blocks log the same way.
            Log.e(TAG,"Crashed" + nullExp );

        }
        catch (Exception exp)
        {
            Log.e(TAG,"Crashed" + exp );

        }
    }

    /**
     * Returns the saved configurations whose unquoted SSID equals the SSID of a current scan
     * result, in scan-result order. It returns null rather than an empty list when there are no
     * scan results, no saved networks or no match. A saved network is added once for each scan
     * result showing its name, so a network seen on two access points appears twice.
     */
    private ArrayList<WifiConfiguration> getConfiguredandVisibleSSIDS(WifiManager wifi )
    {
        List<ScanResult> scannedResult = wifi.getScanResults();

        if (scannedResult == null || scannedResult.isEmpty()) {
            Log.e( TAG,"scan results empty");
            return  null;
        }
        Log.e("Corvin","Got scan results");
        ArrayList<WifiConfiguration> scannedConfig = new ArrayList<WifiConfiguration>();
        Log.e("Corvin", "Got configured networks");
            /* Get list of Wi-Fi networks configured on this mobile device
             */
        List<WifiConfiguration> configuredNtwks = wifi.getConfiguredNetworks ();

        if (configuredNtwks == null || configuredNtwks.isEmpty())
            return null;
        for(ScanResult scanResult : scannedResult) {

            String SSID = scanResult.SSID;
            if (SSID == null || SSID.equals(""))
                continue;
                /* Now we need to see if any of configuredNtwks are actually visible in this
                 * scan result
                 */
            for(WifiConfiguration config : configuredNtwks) {
                if (config.SSID == null || config.SSID.equals(""))
                    continue;
                String SSIDconfigured = config.SSID;

                if (SSIDconfigured.startsWith("\"") && SSIDconfigured.endsWith("\""))
                    SSIDconfigured = SSIDconfigured.substring(1, SSIDconfigured.length() - 1);
                if (SSIDconfigured.equals(SSID)) {
                    scannedConfig.add(config);
                    break; //inner for loop
                }
            }
        }

        if (scannedConfig.isEmpty())
        {
            Log.e("Corvin", "NO remembered hotspots available");
            return  null;
        }
        return scannedConfig;
    }
    /**
     * Caches the default preferences of the first context passed in, in a static field, so all
     * later calls share that instance.
     */
    private SharedPreferences getPreferences(Context context) {
        if (mPreferences == null)
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return mPreferences;
    }
    /**
     * Writes each scan result's SSID, BSSID and signal level to the file logger, turning logging
     * on for the duration if it was off and restoring the previous setting afterwards.
     */
    private void logScanResults(WifiManager wifi) {
        boolean logWasEnabled = FileLogger.getEnabled();
        if (!logWasEnabled) {
            FileLogger.setEnabled(true);
        }

        List<ScanResult> results = wifi.getScanResults();
        if (results.isEmpty()) {
            FileLogger.v(TAG, "no access points visible");
        } else {
            FileLogger.v(TAG, results.size() + " access points visible");
            for (ScanResult result : results) {
                FileLogger.v(TAG, "scan result: " + result.SSID + " ("
                        + result.BSSID + ") " + result.level);
            }
        }

        if (!logWasEnabled) {
            FileLogger.setEnabled(false);
        }
    }
}
