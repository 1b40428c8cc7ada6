/*
 * Checks Wi-Fi state when a broadcast arrives and, if Wi-Fi is not connected, switches the device
 * to a saved network whose SSID is in a fixed target list. onReceive reads the connectivity state
 * and hands off to reconnectToKnownNetwork. That method walks the latest scan results, and for the
 * first visible target SSID that also has a saved configuration, it disconnects and enables that
 * network.
 */
package com.bt.mnie.wispr

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import wifi.SsidUtils

class NetworkScanResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val wifiInfo = wm.connectionInfo
        val state = wifiInfo?.supplicantState ?: SupplicantState.INVALID
        val currentSsid = SsidUtils.normalizeSsid(SsidUtils.readSsid(context, wm, wifiInfo))

        var targetSSIDs = getTargetSsids()

        // A connected Wi-Fi network leads to no change; only the disconnected case attempts a
        // reconnect.
        if (netInfo!!.isConnected) {
            if (currentSsid != null) {
                targetSSIDs.contains(currentSsid)
            }
        } else {
            reconnectToKnownNetwork(context, wm)
        }
    }

    // Reconnects to the first configured network whose SSID matches a visible target network.
    private fun reconnectToKnownNetwork(context: Context, wm: WifiManager) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without fine location permission no reconnect is attempted.
            return
        }

        var scanResults: List<ScanResult>?
        val wifiConfigurations: List<WifiConfiguration>
        scanResults = wm.scanResults
        wifiConfigurations = wm.configuredNetworks
        // A null or empty scan list leaves the current connection untouched.
        if (scanResults == null || scanResults.size <= 0) {
        } else {
            label@ for (scanResult in scanResults) {
                var result = scanResult
                // getTargetSsids() is one string, so it is split and each entry is matched exactly.
                if (getTargetSsids().split(",").contains(result.SSID)) {
                    for (currentConfig in wifiConfigurations) {
                        // Configured SSIDs are stored in double quotes, so the scan SSID is
                        // quoted before the exact comparison.
                        if (currentConfig.SSID == "\"" + result.SSID + "\"") {
                            // Disconnecting first, then enabling with attemptConnect true and
                            // reconnecting, steers the device to this saved network. The return
                            // makes the first match in scan order win: if both BTWi-fi and EE Wifi
                            // are visible and saved, whichever the scan lists first is chosen.
                            wm.disconnect()
                            wm.enableNetwork(currentConfig.networkId, true)
                            wm.reconnect()
                            return
                        }
                    }
                }
            }
        }
    }

    // Comma-separated list of the SSIDs this receiver handles.
    fun getTargetSsids():String{
        return "_BTWi-fi,BTWi-fi,EE Wifi"
    }
}
