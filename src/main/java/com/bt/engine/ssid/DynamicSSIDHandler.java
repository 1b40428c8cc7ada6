package com.bt.engine.ssid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.engine.utils.EngineLogger;
import com.synevio.engine.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Handles the loading and parsing of SSIDs from the config file or local storage
 * The stored SSIDs, version number, time since last check and default values loaded flag are 
 * all stored in the SharedPreferences
 */
public class DynamicSSIDHandler {
	
	/**
	 * Splits an SSID name from its login method in each stored entry ("name:method"). Entries are
	 * joined with ",", so names and methods must contain neither ":" nor ",".
	 */
	private static final String SEPARATOR = ":";
	/**
	 * 86400000 ms is 24 hours. This is the interval between remote config checks.
	 */
	private static final long DEV_TIMEOUT_24_HOURS = 86400000;
	private static final long RELEASE_TIMEOUT_24_HOURS = 86400000;
	private static final String DEV_URL = "https://dev-stub.example/api/public/endpoints/110";
	private static final String RELEASE_URL = "https://config.example/static/wa/wifi/config/wificonfig.xml";

	private static final String FON_CONFIG = "https://config.example/static/wa/wifi/config/fonSSIDs.json";

	/**
	 * The SSIDs have been installed
	 */
	public static final String SSIDSINSTALLED = "InstallSSIDS";
	/**
	 * Flag stored alongside SSIDSINSTALLED when the SSIDs are installed
	 */
	public static final String BROKENSSID = "BrokenSSID";
	/**
	 * Preference key for the Wifi Prioritisation setting
	 */
	public static final String WIFIPRIORITISATIONENABLE = "Disconnect BT SSID";
	
	/**
	 * A handy referance for debugging
	 */
	private static final String TAG = DynamicSSIDHandler.class.getName();
	/**
	 * This class is a singleton
	 */
	private static DynamicSSIDHandler Instance = null;
	/**
	 * Current timeout before the local ssid values are used
	 */
	private long timeout = DEV_TIMEOUT_24_HOURS;
	
	private boolean isDebug = false;

	/**
	 * Location of config used to configure the devices
	 */
	private String URL = RELEASE_URL;

	/**
	 * Private constructor, 
	 * use getInstance()
	 */
	private DynamicSSIDHandler() {}
	
	/**
	 * Returns a singleton instance of the DynamicSSIDHander
	 * @return DynamicSSIDHandler
	 */
	public static DynamicSSIDHandler getInstance() {
		// Created lazily on first use with no locking, so the first call should come from a single
		// thread.
		if (Instance == null) {
			Instance = new DynamicSSIDHandler();	
		}
		return Instance;
	}
	
	/**
	 * Returns an array of SSIDs from the SsharedPreferences
	 * If no default values have been loaded then the defaults will be installed
	 * @param ctx
	 * @return Array of BTWiFi SSIDs
	 */
	public String[] getCurrentSSIDList(Context ctx) {
		// Each returned entry is "name:method", ordered by descending priority. The result is null
		// when even the defaults produce no usable SSID.
		String results[] = null;
		boolean firstTime = false;
		
		// The stored list is used only once the new-format flag is set. Otherwise the defaults are
		// reloaded so entries carry their login method.
		if (PreferenceManager.getDefaultSharedPreferences(ctx).
				getBoolean(ctx.getString(R.string.dynamic_ssid_new_format), false) == true) {
			String currSSIDList = PreferenceManager.getDefaultSharedPreferences(ctx).
					getString(ctx.getString(R.string.dynamic_ssid_list), null);
			if (currSSIDList != null) {
				results = this.parseStoredSSIDs(currSSIDList);
			} else {
				firstTime = true;	
			}
		} else {
			//
			//	Need to load from config the extended SSID details
			//
			firstTime = true;	
		}
		
		// The flag is set after loading, so defaults load here only once. A later null list still
		// returns null without a reload.
		if (firstTime == true) {
			loadDefaultValues(ctx);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putBoolean(ctx.getString(R.string.dynamic_ssid_new_format), true);
			editor.commit();
			String currSSIDList = PreferenceManager.getDefaultSharedPreferences(ctx).
					getString(ctx.getString(R.string.dynamic_ssid_list), null);
			if (currSSIDList != null) {
				results = this.parseStoredSSIDs(currSSIDList);
			}
		}
		
		return results;
	}
	
	/**
	 * The list of currently configured wifi SSIDs
	 * 
	 * @return
	 */
	/**
	 * Whether ssid is one of the names in the getCurrentSSIDs list, compared whole.
	 */
	public boolean isCurrentSSID(Context ctx, String ssid) {
		return Arrays.asList(getCurrentSSIDs(ctx).split(",")).contains(ssid);
	}

	public String getCurrentSSIDs(Context ctx) {
		String results = null;
		
		// This is a plain comma list of names with a trailing comma, e.g. "BTWiFi,BTFON,".
		results = PreferenceManager.getDefaultSharedPreferences(ctx).
				getString("ssid_names", null);
		if (results == null) {  // Then the default values have not been loaded
			loadDefaultValues(ctx);
			// Falls back to the built-in list when loading the defaults stored nothing under
			// "ssid_names".
			results = PreferenceManager.getDefaultSharedPreferences(ctx).
					getString("ssid_names", "BTFON,BTWiFi,BTOpenzone,BTOpenzone-H,BTOpenzone-B,BTWiFi-with-FON,BTWifi-with-FON,_BTWi-fi,BTWi-fi");
			if (results != null) {
				return results;
			} else {
				EngineLogger.i(TAG, "BT SSIDs are: " + "BTFON,BTWiFi,BTOpenzone,BTOpenzone-H,BTOpenzone-B,BTWiFi-with-FON,BTWifi-with-FON,_BTWi-fi,BTWi-fi");
				return "BTFON,BTWiFi,BTOpenzone,BTOpenzone-H,BTOpenzone-B,BTWiFi-with-FON,BTWifi-with-FON,_BTWi-fi,BTWi-fi";
			}
		}
		
		return results;
	}

	/**
	 * Parses the local ssid resource file and stores the chosen connectable ssids
	 * 
	 * @param ctx
	 */
	public void loadDefaultValues(Context ctx) {
		BTWifiXmlConfig config;

		Log.d(TAG, "Loading default values");
		// Parses the bundled resource file, not the remote config.
		config = new ConfigParser(ctx, null, true).parse();
		// Stored even when zero, unlike checkForUpdatedValues, which keeps the old value for zero.
		storeOmnitureSamplingCount(ctx, config.getOmnitureSampling());
		// The default-loaded flag is set only when the consumer service yields at least one WISPR
		// or 802.1x SSID.
		if (storeSSIDValues(ctx, config) == true) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putBoolean(ctx.getString(R.string.dynamic_ssid_default_loaded), true);
			editor.commit();
		}
		storeBTOpenworldWisprOnly(ctx, config);

		storeLoginUrl(ctx, config);

		// reset the flags so the SSIDs get installed again
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		// Clearing both flags lets SSIDHandler.installSSID run again on its next call.
		editor.putBoolean(DynamicSSIDHandler.SSIDSINSTALLED, false);
		editor.putBoolean(DynamicSSIDHandler.BROKENSSID, false);
	    editor.commit();
	}

	/**
	 * Check if there is a new config file, if there is and it has a later version number 
	 * then the SSIDs are updated.
	 * @param ctx
	 */
	public void checkForUpdatedValues(Context ctx) {
		EngineLogger.i(TAG, "Dynamic SSID checkForUpdatedValues");
		BTWifiXmlConfig config;

		// Limits network fetches to at most one per timeout period.
		if (isCheckPastDue(ctx) == true) {
			config = new ConfigParser(ctx, this.URL, false).parse();
			// A zero or absent sampling value keeps the previously stored count.
			if (config.getOmnitureSampling() > 0) {
				storeOmnitureSamplingCount(ctx, config.getOmnitureSampling());
			}
			// Recorded before the version compare, so an unchanged remote config still waits a
			// full timeout before the next fetch.
			storeLastUpdateCheckTimestamp(ctx);
			// Only a strictly newer major.minor replaces the stored SSIDs, open-world setting and
			// login URL.
			if (shouldUpdate(ctx, config.getMajorVersion(), 
					config.getMinorVersion()) == true) {
	   			storeSSIDValues(ctx, config);
	   			storeBTOpenworldWisprOnly(ctx, config);

				storeLoginUrl(ctx, config);

	   			// reset the flags so the SSIDs get installed again
	   			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
	   			editor.putBoolean(DynamicSSIDHandler.SSIDSINSTALLED, false);
				editor.putBoolean(DynamicSSIDHandler.BROKENSSID, false);
				editor.commit();
			}
		}
	}

	
	private boolean isCheckPastDue(Context ctx) {
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		long lastChecked = sharedPreferences.
				getLong(ctx.getString(R.string.dynamic_ssid_update_timestamp), -1);
		
		// The stored default of -1 means a check is always due on first run. Example: with a
		// 24-hour timeout, a last check 25 hours ago is due and one 23 hours ago is not.
		long ageMillis = new Date().getTime() - timeout;
		if (lastChecked < ageMillis) {
			return true;	
		} else {
			return false;
		}
	}
	
	/**
	 * Only services named bt_consumer_service_name are used. Returns true as soon as one of them
	 * yields an encoded list, and the version is stored only in that case.
	 */
	private boolean storeSSIDValues(Context ctx, BTWifiXmlConfig config) {
		String currentSSIDs = "";

		Log.d(TAG, "Storing SSIDs.");
		List<Service> services = config.getServices();
		for(Service s: services) {
			if (s.getName().equalsIgnoreCase(
					ctx.getString(R.string.bt_consumer_service_name))) {
				List<SSID> ssids = s.getSSIDs();
				for(SSID ssid: ssids) {
					// BTWifi-X is left out of the name list but still gets the 100.x.x.x range
					// below.
					if(!ssid.getName().equalsIgnoreCase("BTWifi-X")){
						currentSSIDs += ssid.getName() + ",";
					}
					// Add 100.x.x.x Range to the BTWifi-with-FON family of ssids
					if (ssid.getName().equalsIgnoreCase("BTWifi-with-FON") || ssid.getName().equalsIgnoreCase("BTWifi-X") || ssid.getName().equalsIgnoreCase("BTWiFi-with-FON") || ssid.getName().equalsIgnoreCase("BTWi-fi")) {
						// Changes only the in-memory SSID objects parsed from this config.
						ssid.addValidIPRange("100.x.x.x");
					}
				}
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
				editor.putBoolean("addedNewRange", true); 
				editor.commit();

				EngineLogger.i(TAG, "Storing SSID NAmes: " + currentSSIDs);

				// Written even when the sorted list below turns out empty.
				PreferenceManager.getDefaultSharedPreferences(ctx).
				edit().
					putString("ssid_names", currentSSIDs).
				commit();

				// Null when no SSID uses the WISPR or 802.1x login method. The loop then tries the
				// next matching service.
				String newSSIDs = sortSSIDsByPriority(ctx, ssids);
				if(newSSIDs != null) {
					storeSSIDs(ctx, newSSIDs);
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
					storeVersion(ctx, config.getMajorVersion(), 
							config.getMinorVersion());
					return true;
				}
			}
		}
		return false;
	}

	private String sortSSIDsByPriority(Context ctx, List<SSID> ssids) {
		boolean added = false;
		Vector<SSID> sortedssids = new Vector<SSID>();
			
		// Insertion sort by descending priority. The strict ">" keeps equal priorities in input
		// order: priorities 1, 3a, 3b become 3a, 3b, 1.
		for(SSID ssid: ssids) {
			// SSIDs with any other login method are dropped from the stored list.
			if(ssid.getLoginMethod().equalsIgnoreCase(
					ctx.getString(R.string.bt_wispr_login_method)) ||
					ssid.getLoginMethod().equalsIgnoreCase(
					ctx.getString(R.string.bt_8021x_login_method))){
				if(sortedssids.size() == 0) {
					sortedssids.add(ssid);
				} else {
					added = false;
					for(int i=0; i<sortedssids.size(); i++) {
						if(ssid.getPriorty() > sortedssids.get(i).getPriorty()) {
							sortedssids.insertElementAt(ssid, i);
							added = true;
							break;
						}
					}
					if(!added) {
						sortedssids.add(ssid);
					}
				}
			}
		}
		
		return encodeSSIDList(sortedssids);
	}

	private void storeSSIDs( Context ctx, String ssids) {
		SharedPreferences sharedPreferences;
		SharedPreferences.Editor editor;
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		editor = sharedPreferences.edit();
		Log.d(TAG, "Storing the SSIDs.");
		editor.putString(ctx.getString(R.string.dynamic_ssid_list), ssids);
		editor.commit();
	}
	
	private void storeLastUpdateCheckTimestamp(Context ctx) {
		SharedPreferences.Editor editor = 
			PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putLong(ctx.getString(R.string.dynamic_ssid_update_timestamp), new Date().getTime());
		editor.commit();
	}
	
	private void storeOmnitureSamplingCount(Context ctx, int _count) {
		SharedPreferences.Editor editor = 
			PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putInt(ctx.getString(R.string.omniture_sampling_count), _count);
		editor.commit();
	}

	private void storeBTOpenworldWisprOnly(Context ctx, BTWifiXmlConfig config) {
		SharedPreferences.Editor editor = 
			PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putString("BTOpenworldWisprOnly", config.getBTOpenworldWisprOnly());
		editor.commit();
	}

	private void storeLoginUrl(Context ctx, BTWifiXmlConfig config) {
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putString("AppDirectLoginUrl", config.getAppDirectLoginUrl());
		editor.commit();
	}
	
	private void storeVersion(Context ctx, int majorVersion, 
			int minorVersion) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ctx.getString(R.string.dynamic_ssid_maj_version), 
				majorVersion);
		editor.putInt(ctx.getString(R.string.dynamic_ssid_min_version), 
				minorVersion);
		editor.commit();
	}
	
	private boolean shouldUpdate(Context ctx, int majorVersion, 
			int minorVersion) {
		SharedPreferences sharedPreferences;
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		int storedMajor = sharedPreferences.getInt(
				ctx.getString(R.string.dynamic_ssid_maj_version), 0);
		int storedMinor = sharedPreferences.getInt(
				ctx.getString(R.string.dynamic_ssid_min_version), 0);
		// Example with stored 2.5: 3.0 and 2.6 update, 2.5 and 2.4 do not. Missing stored values
		// count as 0.0.
		if ((majorVersion > storedMajor) || ((majorVersion == storedMajor) 
				&& (minorVersion > storedMinor))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private String encodeSSIDList(Vector<SSID> ssids) {
		String encoded = null;
		// An empty vector gives null, not "". Two SSIDs give "A:m1,B:m2".
		if(ssids.size() > 0) {
			encoded = ssids.get(0).getName() + SEPARATOR + ssids.get(0).getLoginMethod();
			for(int i=1; i<ssids.size(); i++) {
				encoded += "," + ssids.get(i).getName() + SEPARATOR + ssids.get(i).getLoginMethod();
			}
		}
		return encoded;
	}
	
	private String[] parseStoredSSIDs(String ssids) {
		// Entries keep their "name:method" form. Callers split them with getSeparator().
		return ssids.split(",");
	}

	public String getSeparator() {
		return SEPARATOR;
	}
}
