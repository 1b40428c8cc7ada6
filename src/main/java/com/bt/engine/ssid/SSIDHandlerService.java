/*
 * Runs queued intents on a worker thread to move the device off a connected network whose SSID
 * DynamicSSIDHandler reports as current and onto saved networks seen in the latest scan. An intent
 * with action "com.bt.wispr.SSID_ENABLE" instead re-enables every saved network matching a current
 * SSID and then refreshes those SSID values. Otherwise, the preference switch must be on, the
 * network location provider must be enabled from Android M, and the device must be on a current
 * SSID. Up to five saved in-range networks are then collected into a shared list and re-enabled,
 * with a stored "counter;BSSID" string limiting repeat attempts per access point.
 */
package com.bt.engine.ssid;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bt.engine.receivers.NetworkScanResultReceiver;
import com.bt.engine.storage.StorageHandler;
import com.bt.engine.utils.EngineLogger;
import com.bt.engine.utils.IConstants;
import com.bt.engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SSIDHandlerService extends IntentService implements IConstants  {

	private static final String TAG = SSIDHandlerService.class.getSimpleName();

	/**
	 * Preference key for the on/off switch; a missing value counts as enabled because
	 * onHandleIntent reads it with default true.
	 */
	public static final String WIFIPRIORITISATIONENABLE = "Disconnect BT SSID";

	/**
	 * Filled by privateNetworkInRange and consumed by reEnableSSIDForConnectionAttempt; cleared
	 * before each collection so entries from an earlier intent are not re-enabled again.
	 */
	private List<WifiConfiguration> privateNetworkInRane = new ArrayList<WifiConfiguration>();
	private static final int MAX_CONFIG_NW_TO_ENABLE = 5;

	private static final String PREF_LAST_FORCE_RECONNECT_TIME = "lastwififorceresettime";
	/**
	 * Holds "counter;BSSID", for example "2;aa:bb:cc:dd:ee:ff", recording how many forced attempts
	 * were made while attached to that access point.
	 */
	private static final String PREF_LAST_FORCE_RECONNECT_PARAMS = "lastwififorceresetparams";

	public SSIDHandlerService() {
		super(SSIDHandlerService.TAG);
	}


	@Override
	@SuppressLint("MissingPermission")
	protected void onHandleIntent(@Nullable Intent intent) {
		final Context context = getApplicationContext();

		// Get the WifiManager
		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo connectedWifi = mainWifi.getConnectionInfo();

		// Checked before the preference switch, so the re-enable request is served even when
		// prioritisation is turned off.
		if( intent != null && intent.getAction()!=null && intent.getAction().equals("com.bt.wispr.SSID_ENABLE") ) {
			reEnableAllBTWiFiSSIDs( mainWifi );
			return;
		}

		SharedPreferences prefs = StorageHandler.getInstance().getPreference(context);
		if (!prefs.getBoolean(SSIDHandlerService.WIFIPRIORITISATIONENABLE, true) ) {
			EngineLogger.i(TAG, "NOT Enabled --> Return");
			return;
		}

		if( !checkForScanResult() ) {
			EngineLogger.i(TAG, "No scan result found or NOT connected to BT SSID --> Return");
			return;
		}
		if( !isBTWifiSSID( context, mainWifi, connectedWifi  ) ) {
			EngineLogger.i(TAG, "NOT connected to BT SSID --> Disable receiver and Return");
			disableScanReceiver( context );
			return;
		}

		privateNetworkInRane.clear();
		if( privateNetworkInRange( mainWifi ) ) {
			SharedPreferences preference = StorageHandler.getInstance().getPreference(getApplicationContext());
			String param = preference.getString(
					SSIDHandlerService.PREF_LAST_FORCE_RECONNECT_PARAMS, null);
			// First forced attempt ever: networks are re-enabled and "1;<BSSID>" is stored.
			if (param == null) {
				reEnableSSIDForConnectionAttempt(mainWifi);
				param = "1;" + connectedWifi.getBSSID();
				StorageHandler.getInstance().storeStringPreferance(
						getApplicationContext(),
						SSIDHandlerService.PREF_LAST_FORCE_RECONNECT_PARAMS,
						param);
			}else{
				int counter = Integer.valueOf(param.split(";")[0]);
				String bssid = param.split(";")[1];
				// Trace on one BSSID X: the first run stores "1;X" and attempts. The second run
				// sees counter 1, stores "2;X" and attempts again. The third run sees counter 2 on
				// X and returns, so at most two consecutive attempts are made per access point.
				if( counter > 1 && bssid.equals(connectedWifi.getBSSID())) {
					EngineLogger.i(TAG, "privateNetworkInRange do not restart since already did once NO RECONNECT");
					return;
				}

				if( bssid.equals(connectedWifi.getBSSID())) {
					counter++;
				}else{
					// A different access point restarts the count, so the device on Y stores "1;Y"
					// and attempts again.
					counter = 1;
				}
				param = ""+counter+";"+connectedWifi.getBSSID();
				StorageHandler.getInstance().storeStringPreferance(
						getApplicationContext(),
						SSIDHandlerService.PREF_LAST_FORCE_RECONNECT_PARAMS,
						param);
				reEnableSSIDForConnectionAttempt(mainWifi);
			}
		}

	}

	@SuppressLint("MissingPermission")
	private void reEnableSSIDForConnectionAttempt( WifiManager wifiManager) {
		for( WifiConfiguration network : privateNetworkInRane ) {
			EngineLogger.i(TAG, "privateNetworkInRange REENABLE: "+network.SSID);
			// The first call passes true so the system disables the other configured networks; the
			// rest pass false so every collected network stays enabled and is tried.
			wifiManager.enableNetwork(network.networkId, network == privateNetworkInRane.get(0));
		}
	}

	@SuppressLint({"MissingPermission"})
	private boolean privateNetworkInRange(WifiManager wifiManager) {
		// Needs either fine or coarse location permission; without both, the method reports
		// nothing in range.
		if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		List<ScanResult> results = wifiManager.getScanResults();
		if( results == null || wifiManager.getConfiguredNetworks() == null ) return false;
		// Iterates over a copy of the configured networks.
		List<WifiConfiguration> ssidList = new ArrayList<WifiConfiguration>(wifiManager.getConfiguredNetworks());

		String currentSSIDs = DynamicSSIDHandler.getInstance().getCurrentSSIDs(getApplicationContext());

		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration config : ssidList) {
			for (ScanResult result : results) {
				String ssid = Utils.removeQuotationsInCurrentSSIDForJellyBean( config.SSID );
				if( ssid == null || ssid.equals("")) continue;
				// A saved network qualifies when its unquoted SSID equals a scan result's SSID,
				// bit 0 of allowedKeyManagement (KeyMgmt.NONE) is clear, and currentSSIDs does not
				// contain it as a substring.
				if( ssid.equals(result.SSID) && config.allowedKeyManagement.get(0) == false && !currentSSIDs.contains( ssid ) ) {
					EngineLogger.d(TAG, "reprioritise PRIVATE NETWORK IN RANGE SSID="+ssid );
					// A sixth match returns true with the list already holding the first five
					// matches in configured-network order.
					if( privateNetworkInRane.size() >= MAX_CONFIG_NW_TO_ENABLE ) {
						// list is full, stop collecting
						return true;
					}
					privateNetworkInRane.add( config );
					// Stops scanning results for this config, so one network is added once even if
					// several access points broadcast its SSID.
					break;
				}
			}
		}
		return privateNetworkInRane.size() > 0 ? true : false;

	}

	/**
	 * Returns true below Android M, or when the network location provider is enabled; it does not
	 * inspect scan results itself.
	 */
	private boolean checkForScanResult() {
		boolean reconnectAllowed = true;

		LocationManager locationManager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Network provider means the location comes from network or wifi
		} else {
			reconnectAllowed = false;
		}
		EngineLogger.d(TAG, "checkForScanResult return=" + reconnectAllowed);
		return reconnectAllowed;
	}

	/**
	 * Resolves the connected SSID through Utils.getSSID, strips its quotes, and asks
	 * DynamicSSIDHandler whether it is current.
	 */
	private boolean isBTWifiSSID( Context context, WifiManager wifiManager, WifiInfo wifiInfo ) {
		String ssid = Utils.getSSID( context, wifiManager, wifiInfo);
		ssid = Utils.removeQuotationsInCurrentSSIDForJellyBean(ssid);

		if( DynamicSSIDHandler.getInstance().isCurrentSSID(getApplicationContext(), ssid ) ) {
			return true;
		}
		return false;
	}
	private boolean isBTWifiSSID( String ssid ) {
		ssid = Utils.removeQuotationsInCurrentSSIDForJellyBean(ssid);

		if( DynamicSSIDHandler.getInstance().isCurrentSSID(getApplicationContext(), ssid ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Disables the scan-result receiver component in the package manager; DONT_KILL_APP keeps the
	 * process alive while the state changes.
	 */
	private void disableScanReceiver( Context context ) {
		ComponentName receiver = new ComponentName( context, NetworkScanResultReceiver.class );
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting( receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP );
	}

	@SuppressLint("MissingPermission")
	private void reEnableAllBTWiFiSSIDs( WifiManager wifiManager ) {
		EngineLogger.d(TAG, "reEnableAllBTWiFiSSIDs" );
		List<WifiConfiguration> configNetworks = wifiManager.getConfiguredNetworks();
		if( configNetworks != null ) {
			// find all BT wifi SSID in config networks and re-enable
			for (WifiConfiguration config : configNetworks ) {
				if( config.SSID != null && isBTWifiSSID( config.SSID )) {
					// Passing false enables the network without disabling the other saved
					// networks.
					if( !wifiManager.enableNetwork(config.networkId, false) ) {
						EngineLogger.w(TAG, "reenableAllBTWiFi failed to enable ssid=" + config.SSID );
					}else {
						EngineLogger.w(TAG, "reenableAllBTWiFi SUCCESS ssid=" + config.SSID );
					}
				}
			}
		}

		// Any exception from the refresh is discarded, so the re-enabling done above stands
		// regardless.
		try{
			DynamicSSIDHandler.getInstance().checkForUpdatedValues( getApplicationContext() );
		}catch(Exception e){
		}
	}
}
