package com.bt.engine.ssid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.bt.engine.storage.StorageHandler;
import com.bt.engine.utils.EngineLogger;

import java.util.List;

public class SSIDHandler {
	/**
	 * The SSIDs have been installed
	 */
	public static final String SSIDSINSTALLED = "InstallSSIDS";
	/**
	 * Flag stored alongside SSIDSINSTALLED when the SSIDs are installed
	 */
	public static final String BROKENSSID = "BrokenSSID";
	private boolean mSSIDsInstalled;
	private boolean fixedBrokenSSID;
	//Location of config used to configure the devices
	private static final String RELEASE_URL = "https://config.example/static/wa/wifi/config/wificonfig.xml";

	/**
	 * A handy referance for debugging
	 */
	private static final String TAG = SSIDHandler.class.getSimpleName();

	/**
	 * Installs the WISPR SSIDs unless they have already been installed
	 * @param ctx
	 */
	public void installSSID(Context ctx) {
		// Runs only when both flags are false. Both are then set true only when installSSIDs
		// succeeds, so a delayed or failed install is retried on a later call.
		SharedPreferences mPrefs = StorageHandler.getInstance().getPreference(ctx);

		boolean isSSIDinstalled = mPrefs.getBoolean(SSIDSINSTALLED, false);
		boolean isBrokenSSID = mPrefs.getBoolean(BROKENSSID, false);
		if(!isSSIDinstalled && !isBrokenSSID) {
			EngineLogger.i(TAG, "installSSID--> installing SSIDs");
			if (installSSIDs(ctx)) {
				StorageHandler.getInstance().storeBooleanPreferance(ctx, DynamicSSIDHandler.SSIDSINSTALLED, true);
				StorageHandler.getInstance().storeBooleanPreferance(ctx, DynamicSSIDHandler.BROKENSSID, true);
			}
		}
	}

	@SuppressLint("MissingPermission")
	private boolean  installSSIDs(Context ctx) {
		// success turns false on any failed add or save. install_finished turns false only when
		// WiFi is off or unavailable.
		boolean success = true;
		boolean install_finished = true;
		int newSsidAdded = 0;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		EngineLogger.d(TAG,"installSSIDs");

		// The configured-network list cannot be changed while WiFi is off.
		if (wm == null || !wm.isWifiEnabled()) {
			EngineLogger.i(TAG,"installSSIDs can't install when WiFi is off install delayed");
			success = false;
			install_finished = false;
		} else {
			List<WifiConfiguration> lwc = wm.getConfiguredNetworks();
			// A null network list adds nothing yet still reports success.
			if (lwc == null) {
				EngineLogger.d(TAG,"installSSIDs can't get list of current configured networks");
			} else {
				for (String ssid : SSIDUtils.ssidTypeMap.keySet()) {
					/**
					 * This handler is only for WISPR SSIDs
					 */
					if (!SSIDUtils.isBTWisprSSID(ssid)) {
						EngineLogger.d(TAG,"installSSIDs skipping non-WISPR ssid " + ssid);
						continue;
					}
					boolean installed = false;
					for (WifiConfiguration config: lwc) {
						if (config.SSID != null) {
							String SSID = SSIDUtils.trimSSID(config.SSID);
							if (SSID.equals(ssid)) {
								installed = true;
								break;
							}
						}
					}
					if (!installed) {
						EngineLogger.d(TAG,"installSSIDs installing WISPR ssid " + ssid);
						WifiConfiguration config = new WifiConfiguration();
						// The SSID is wrapped in double quotes on every API level.
						config.SSID = "\"" + ssid + "\"";
						// The network is added as open, with no key management.
						config.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.NONE);
						// addNetwork returns -1 on failure. The remaining SSIDs are still
						// attempted.
						if (wm.addNetwork(config) == -1) {
							success = false;
							EngineLogger.w(TAG,"installSSIDs can't add new ssid " + ssid);
							EngineLogger.i(TAG, "Alex installSSIDs: added --> "+ ssid);
						} else {
							newSsidAdded = 1;
						}
					}
				}
			}
			/**
			 * Save the configuration only if any of the SSID is newly added.
			 */
			if(newSsidAdded == 1) {
				// Saved only when at least one network was actually added.
				if (!wm.saveConfiguration()) {
					success = false;
					EngineLogger.w(TAG,"installSSIDs Can't save updated Wifi config");
				}
			}
		}
		if(success && install_finished) {
			return  true;
		} else {
			return false;
		}
	}
}
