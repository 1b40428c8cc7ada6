/*
 * Manages the device's saved Wi-Fi configurations for the hotspot names supplied by
 * DynamicSSIDManager. It tells whether a given or current SSID is one of them, adds missing ones
 * as open networks, enables or disables them, and reorders their priorities against other visible
 * saved networks. The constructor loads the name list once into hotspotList, and each method reads
 * that array, stripping any method suffix before comparing. Saved configurations hold SSIDs in
 * double quotes, so comparisons either quote the list name with QuoteSSID or strip quotes from the
 * system value. Each method that changes configurations, except refreshPriorities, returns early
 * when Wi-Fi is off.
 */
package com.velralin.wispr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.mnie.btwificonfig.DynamicSSIDManager;
import com.bt.mnie.wispr.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WiFiPrioritisation {

	private static final String TAG = WiFiPrioritisation.class.getCanonicalName();
    /**
     * Entries are network names, optionally followed by the manager's separator and a login
     * method. Entries are never null after construction because the array is replaced by an empty
     * one when the manager returns null.
     */
    private String[] hotspotList = null;
	private Context context = null;
	private WifiManager wifiManager = null;
	public WiFiPrioritisation(Context context){
		this.context = context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        refreshHotspotList();
	}

    /**
     * Only the constructor calls this, so the list stays fixed for the object's lifetime. Falling
     * back to an empty array lets every for-each loop run zero times instead of failing.
     */
    private void refreshHotspotList() {
        hotspotList = DynamicSSIDManager.getInstance().getCurrentSSIDList(context.getApplicationContext());
        if (hotspotList == null) {
            hotspotList = new String[] {};
        }
    }

	/**
	 * Wraps a name in double quotes to match how saved configurations store SSIDs; for example,
	 * Cafe becomes "Cafe". Null or empty input and text already starting with a quote are returned
	 * unchanged.
	 */
	private static String QuoteSSID(String s) {
		if (s == null || s.equals("")) {
			return s;
		}
		if (s.charAt(0) == '"') {
			return s;
		}
		return '"' + s + '"';
	}

    /**
     * Returns the part before the first separator, or the whole string when there is none. Null is
     * treated as empty, so the result is never null.
     */
    private String stripSSIDfromHotspot(String s) {
        if (s == null)
            s = "";
        int firstPos = s.indexOf(DynamicSSIDManager.getInstance().getSeparator());
        if (firstPos == -1) {
            return s;// Do nothing, no method provided by the list.
        }
        return s.substring(0, s.indexOf(DynamicSSIDManager.getInstance()
                .getSeparator()));
    }

    /**
     * On API 17 and later the system reports the connected SSID wrapped in quotes, so the quotes
     * are removed to compare against plain list names; for example, "Cafe" becomes Cafe. Older
     * versions return the value untouched.
     */
    public static String removeQuotationsInCurrentSSIDForJellyBean(String ssid){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (ssid.startsWith("\"") && ssid.endsWith("\""))
            {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * True when any list entry's name, with its method suffix removed, equals the given SSID
     * exactly, including case.
     */
    public boolean isHotspot(String mCurrentSSID) {
        mCurrentSSID = removeQuotationsInCurrentSSIDForJellyBean(mCurrentSSID);
		for (String mSSID : hotspotList) {
			if (stripSSIDfromHotspot(mSSID).equals(
					mCurrentSSID)) {
                return true;
			}
		}
		return false;
	}


    /**
     * True only for an entry whose name matches the SSID and whose text after the first colon
     * equals the configured 802.1X method string. For example, an entry Net:m is split into auth
     * m, and its name comes from stripSSIDfromHotspot.
     */
    public boolean is80211xHotspot(String mCurrentSSID) {
        mCurrentSSID = removeQuotationsInCurrentSSIDForJellyBean(mCurrentSSID);

		for (String mSSID : hotspotList) {
			int methodStart = mSSID.indexOf(":");
			int methodEnd = mSSID.length();
			// Skips entries with no colon or a colon at the start, since they have no method or no
			// name.
			if (methodStart==0 || methodStart==methodEnd || methodStart==-1)
				continue;

			String network = stripSSIDfromHotspot(mSSID);
			String auth = mSSID.substring(methodStart + 1, methodEnd);
			if (network.equals(mCurrentSSID) && auth.equals(context.getString(R.string.bt_8021x_login_method))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the currently connected SSID and checks it against a fixed list of names. That check
	 * runs only for list entries that carry a method after a colon, so the result is false when
	 * hotspotList has no such entry, even if the SSID appears in the fixed list.
	 */
	public boolean isFONHotspot() {
		String mCurrentSSID = wifiManager.getConnectionInfo().getSSID();
        mCurrentSSID = removeQuotationsInCurrentSSIDForJellyBean(mCurrentSSID);
        for (String mSSID : hotspotList) {
            int methodStart = mSSID.indexOf(":");
            int methodEnd = mSSID.length();
            if (methodStart == 0 || methodStart == methodEnd || methodStart == -1)
                continue;

            String network = stripSSIDfromHotspot(mSSID);
            String auth = mSSID.substring(methodStart + 1, methodEnd);
            String[] fonSpots = {"FON_FREE_INTERNET:BT-WISPr", "FON_BELGACOM:BT-WISPr", "SFR WiFi FON:BT-WISPr", "FON_NETIA_FREE_INTERNET:BT-WISPr",
                    "FON_ZON_FREE_INTERNET:BT-WISPr", "HotSpot Fon:BT-WISPr", "@MWEB FON:BT-WISPr", "OTE WiFi Fon:BT-WISPr",
                    "Fon WiFi:BT-WISPr", "Fon WIFI:BT-WISPr", "Fon WiFi 5GHz:BT-WISPr", "Fon WIFI 5G:BT-WISPr",
                    "Romtelecom Fon:BT-WISPr", "KPN Fon:BT-WISPr", "FON:BT-WISPr", "Telekom Fon:BT-WISPr", "DowntownBrooklynWifi_Fon:BT-WISPr",
                    "Fon WiFi (free):BT-WISPr", "Telstra_WiFi:BT-WISPr", "PROXIMUS_FON:BT-WISPr"};
            if (mCurrentSSID != null) {
                for (String wifiSpot : fonSpots) {
                    if (mCurrentSSID.equals(stripSSIDfromHotspot(wifiSpot))) {
                        return true;
                    }
                }
            }
        }
		return false;
	}

	public void addAllHotspots(boolean replaceExisting) {

        // With Wi-Fi off, configurations can't be added, so the default-loaded preference is
        // cleared and nothing else happens.
        if(!((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()){
            //Load default
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.dynamic_ssid_default_loaded), false).apply();
            return;
        }

		boolean alterNetwork = false;
        boolean configFound = false;
		for (String mSSID : hotspotList) {
			Log.d(TAG, "Adding: " + mSSID);
            String mSSIDString = stripSSIDfromHotspot(mSSID);
            // Reset for each entry so that one entry's match does not stop the next entry from
            // being added.
            configFound = false;
			List<WifiConfiguration> existingConfigs = this.wifiManager
					.getConfiguredNetworks();
            if (existingConfigs != null) {
                for (WifiConfiguration existingConfig : existingConfigs) {
                    // Saved SSIDs are quoted, so the list name is quoted before an exact,
                    // case-sensitive comparison.
                    if (existingConfig.SSID != null && existingConfig.SSID.equals(QuoteSSID(mSSIDString))) {
                        configFound = true;
                        if (replaceExisting) {
                            if (wifiManager.disableNetwork(existingConfig.networkId)) {
                                alterNetwork = true;
                            }
                        }
                        break;
                    }
                }
            } else {
                Log.d(TAG, "Not returning any configured networks.");
                //Load default
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.dynamic_ssid_default_loaded), false).apply();
            }

            if(!configFound) {
                // addHotspot saves the whole configuration, which also persists any disable done
                // for earlier entries. Clearing the flag therefore avoids a second save unless a
                // later entry disables another network.
                addHotspot(mSSIDString, true);
                // addHotspot has already saved the configuration
                alterNetwork = false;
            }
        }
		if (alterNetwork) {
			this.wifiManager.saveConfiguration();
		}
	}

	/**
	 * Method to disable all hotspots
	 */
	
	public void disableAllHotspots(boolean removeIfConnected) {

        if(!wifiManager.isWifiEnabled()){
            return;
        }

		FileLogger.v(TAG, "disableAllHotspots entered, removeIfConnected="
				+ removeIfConnected);
		try {
            String strCurrentConnectedSSID = "";
            // check network type and connection
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // When Wi-Fi is not connected the SSID stays empty, so no list name matches it and
            // every hotspot is disabled.
            if ( wifiManager.isWifiEnabled() && ni.isConnected())
                strCurrentConnectedSSID = removeQuotationsInCurrentSSIDForJellyBean(this.wifiManager.getConnectionInfo().getSSID());

            for (String mSSID : hotspotList) {
                mSSID = stripSSIDfromHotspot(mSSID);
                // The currently connected hotspot is disabled only when removeIfConnected is true.
                // All other list hotspots are always disabled.
                if (mSSID.equalsIgnoreCase(strCurrentConnectedSSID)) {
                    if (removeIfConnected) {
                        disableHotspot(mSSID);
                    }
                } else {
                    disableHotspot(mSSID);
                }
            }

		} catch (Exception e) {
			FileLogger.e(TAG, "Exception in disableAllHotspots", e);
		}
	}

	/**
	 * Disables every saved configuration whose SSID matches the quoted name, ignoring case. The
	 * results are ORed, so one save runs if any disable succeeded.
	 */
	private void disableHotspot(String ssid) {

        if(!wifiManager.isWifiEnabled()){
            return;
        }

		String strQuotedSSID = QuoteSSID(ssid);
		boolean alterNetwork = false;
		List<WifiConfiguration> existingConfigs = this.wifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration e : existingConfigs) {
			if (e.SSID.equalsIgnoreCase(strQuotedSSID)) {
				FileLogger.d(TAG, "disabling id=" + e.networkId + ", " + e.SSID
						+ (e.BSSID == null ? "" : e.BSSID));
				alterNetwork |= this.wifiManager.disableNetwork(e.networkId);
			}
		}
		if (alterNetwork) {
			this.wifiManager.saveConfiguration();
		}
	}

	/**
	 * Enables only the first configuration whose SSID matches exactly. The false argument leaves
	 * other networks enabled. The method returns after that match whether or not enabling
	 * succeeded.
	 */
	private void enableHotspot(String ssid) {

        if(!wifiManager.isWifiEnabled()){
            return;
        }

		FileLogger.v(TAG, "enableHotspot entered, ssid=" + ssid);

		List<WifiConfiguration> existingConfigs = this.wifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration e : existingConfigs) {
			if (e.SSID.equals(QuoteSSID(ssid))) {
				boolean success = this.wifiManager.enableNetwork(e.networkId,
						false);
				if (success) {
					FileLogger.v(TAG, "enableHotspot enabled, ssid=" + ssid);
					this.wifiManager.saveConfiguration();
				}
				return;
			}
		}
	}

	public void enabledAllHotspots() {

        if(!wifiManager.isWifiEnabled()){
            return;
        }

		try {
			// Configured networks are fetched again for each hotspot. Every matching configuration
			// is enabled, and the configuration is saved after each success.
			for (String hotspotSsid : hotspotList) {
                hotspotSsid = stripSSIDfromHotspot(hotspotSsid);
				List<WifiConfiguration> existingConfigs = this.wifiManager
						.getConfiguredNetworks();
				for (WifiConfiguration e : existingConfigs) {
					if (e.SSID.equals(QuoteSSID(hotspotSsid))) {
						boolean success = this.wifiManager.enableNetwork(
								e.networkId, false);
						if (success) {
							this.wifiManager.saveConfiguration();
						}
					}
				}
			}
		} catch (Exception e) {
			FileLogger.e(TAG, "Exception in enabledAllHotspots", e);
		}
	}

	/**
	 * Creates an open configuration (key management NONE) with priority 10000 and adds it. It then
	 * enables it without disabling others, or disables it, and saves.
	 */
	private void addHotspot(String ssid, boolean enabled) {

        if(!wifiManager.isWifiEnabled()){
            return;
        }

		FileLogger.v(TAG, "addHotspot entered, ssid=" + ssid);

		WifiConfiguration hotspot = new WifiConfiguration();
		hotspot.SSID = QuoteSSID(ssid);
		hotspot.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		hotspot.priority=10000;
		int networkId = this.wifiManager.addNetwork(hotspot);

		if (enabled) {
			this.wifiManager.enableNetwork(networkId, false);
		} else {
			this.wifiManager.disableNetwork(networkId);
		}
		this.wifiManager.saveConfiguration();
	}

	public void enablePreferredNetwork() {

        if(!wifiManager.isWifiEnabled()){
            return;
        }

		FileLogger.v(TAG, "enabledPreferredNetwork entered");

		// Only hotspots that are both saved and currently visible are considered. Visible SSIDs
		// are quoted so they can be compared directly with saved configuration SSIDs.
		List<ScanResult> wifis = this.wifiManager.getScanResults();
		if (wifis.isEmpty()) {
			FileLogger.v(TAG,
					"enabledPreferredNetwork - no access points visible");
			return;
		}

		// construct a list of SSIDs visible in the air for quick checking
		Set<String> rfSSIDs = new HashSet<String>();
		for (ScanResult wifi : wifis) {
			if (wifi.SSID != null && !wifi.SSID.equals("")) {
				rfSSIDs.add(QuoteSSID(wifi.SSID));
			}
		}

		try {
			// Ensures every list hotspot has a saved configuration before the intersection is
			// built; existing ones are left enabled because replaceExisting is false.
			addAllHotspots(false);
		} catch (NullPointerException e) {
			return;
		}
		List<WifiConfiguration> configs = this.wifiManager
				.getConfiguredNetworks();
		
		// construct list of BT hotspots and preferred networks
		if (configs.size() > 0) {
			Set<String> SSIDSet = new HashSet<String>();
			for (WifiConfiguration e : configs) {
				SSIDSet.add(e.SSID);
			}

			// intersection of ssid from configs list and visible SSIDs in the air
			rfSSIDs.retainAll(SSIDSet);

			// There's no WiFi network which is private/configured in the scanned list.
			if (rfSSIDs.size() == 0) {
				FileLogger.v(TAG,
						"enabledPreferredNetwork - no hotspots or preferred networks visible");
				return;
			}

			String firstSSID = null;
			int count = 0;
			// Counts list hotspots among the visible saved networks and remembers the first in
			// list order. For example, visible saved {A, B} with list [B, A, C] gives count 2 and
			// first B. If a non-list network X were also visible and saved, the set size would be
			// 3 and nothing would be enabled.
			for (String mSSID : hotspotList) {
                mSSID = stripSSIDfromHotspot(mSSID);

				if (rfSSIDs.contains(QuoteSSID(mSSID))) {
					// add to visible list
					count++;
					if (count == 1) {
						// store first SSID in list
						firstSSID = mSSID;
					}
				}
			}

			// count the number of priority SSIDs in range, compare to set
			// if we have matches for all SSIDs then enable the hotspot with
			// highest priority
			if (count == rfSSIDs.size()) {
				// we have a match
				try {
					enableHotspot(firstSSID);
				} catch (NullPointerException e) {
					return;
				}
			}

		} else {
			FileLogger.w(TAG,
					"enabledPreferredNetwork - no hotspots in list after just adding them!!?");
		}
	}

	@SuppressWarnings("unused")
	private void logConfiguration(String where) {
		FileLogger.d(TAG, "logConfiguration: " + where);
		FileLogger.d(TAG,
				"Wifi state=" + wifiStateToString(wifiManager.getWifiState()));
		for (WifiConfiguration i : this.wifiManager.getConfiguredNetworks()) {

			FileLogger.d(TAG, "id=" + i.networkId + ", " + i.SSID
					+ (i.BSSID == null ? "" : i.BSSID));
		}
	}

	/**
	 * Each plain list name is wrapped in quotes before a case-insensitive comparison, so
	 * strCurrentSSID is expected in the quoted form used by saved configurations.
	 */
	private boolean containsSSID(String strCurrentSSID,
			ArrayList<String> mPopularHotspots) {
		for (String mSSID : mPopularHotspots) {
			mSSID = "\"" + mSSID + "\"";
			if (mSSID.equalsIgnoreCase(strCurrentSSID))
				return true;
		}
		return false;
	}

	/**
	 * Moves visible, saved list hotspots above or below other visible saved networks. The other
	 * networks are split into private ones (PSK or shared auth in their description), tracked by
	 * lowest priority, and public ones, tracked by highest priority. Any exception is logged and
	 * ends the method.
	 */
	public void refreshPriorities(boolean isAdd, boolean lifoEnabled) {
		try {
			String strCurrentSSID = wifiManager.getConnectionInfo().getSSID();
			// Nothing is reordered while connected to this one SSID, whether the system reports it
			// quoted or plain.
			if (strCurrentSSID != null
					&& !strCurrentSSID.equals("")
					&& (strCurrentSSID.equalsIgnoreCase("\"btwifi-x\"") || strCurrentSSID
							.equalsIgnoreCase("btwifi-x"))) {
				return;
			}
			Log.e("PrioLog", "Prioritisation started");

			ArrayList<String> mPopularHotspots = new ArrayList<String>();
			// Keeps the text before the first colon of each entry, so mPopularHotspots holds bare
			// network names.
			for (String mSSID : hotspotList)
				mPopularHotspots.add(mSSID.split(":")[0]);

			List<ScanResult> wifis = wifiManager.getScanResults();
			if (wifis == null || wifis.isEmpty()) {
				FileLogger.v(TAG,
						"enabledPreferredNetwork - no access points visible");
				Log.e("PrioLog", "scan results empty");
				return;
			}

			Log.e("PrioLog", "Got scan results");
			List<WifiConfiguration> lstShownConfigured = new ArrayList<WifiConfiguration>();

			WifiConfiguration mTempProfile = null;
			Log.e("PrioLog", "Got configured networks");
			List<WifiConfiguration> configuredCurrentWifis = wifiManager
					.getConfiguredNetworks();
			if (configuredCurrentWifis == null
					|| configuredCurrentWifis.isEmpty()) {
				FileLogger.v(TAG,
						"enabledPreferredNetwork - no access points visible");
				Log.e("PrioLog", "configured networks empty");
				return;
			}
			// Keeps only visible networks that also have a saved configuration, so priorities are
			// changed only for networks in range.
			for (ScanResult wifi : wifis) {
				if (wifi.SSID != null
						&& !wifi.SSID.equals("")
						&& ((mTempProfile = getConfiguredNetworkFor(
								wifi.SSID, configuredCurrentWifis)) != null)) {

					lstShownConfigured.add(mTempProfile);
				}
			}

			if (lstShownConfigured.isEmpty()) {
				FileLogger.v(TAG,
						"enabledPreferredNetwork - no access points visible");
				Log.e("PrioLog", "no configured networks visible");
				return;
			}
			Log.e("PrioLog", "Got shown networks");

			// A value of -1 means no network of that kind is visible. intLowestPrioirity holds the
			// minimum over private networks and intHighestPrioirity holds the maximum over public
			// ones.
			int intHighestPrioirity = -1;
			int intLowestPrioirity = -1;

			for (final WifiConfiguration j : lstShownConfigured) {
				if (j != null && j.SSID != null && !j.SSID.equals("")
						&& (!containsSSID(j.SSID, mPopularHotspots) || j.SSID.equalsIgnoreCase("\"btwifi-x\""))) {
					String strDesc = j.toString();
					// The classification relies on the text of WifiConfiguration.toString: a PSK
					// line or OPEN SHARED auth marks a network as private, and everything else
					// counts as public.
					if (strDesc.contains("PSK: *")
							|| strDesc
									.contains("AuthAlgorithms: OPEN SHARED"))// private
					{
						Log.e("PrioLog", j.SSID + "" + j.priority);
						if (intLowestPrioirity == -1)
							intLowestPrioirity = j.priority;
						else if (j.priority < intLowestPrioirity)
							intLowestPrioirity = j.priority;
					} else// public
					{
						Log.e("PrioLog", j.SSID + "" + j.priority);
						if (intHighestPrioirity == -1)
							intHighestPrioirity = j.priority;
						else if (j.priority > intHighestPrioirity)
							intHighestPrioirity = j.priority;
					}
				}
			}
			Log.e("PrioLog", "Got Highest priority which is:"
					+ intLowestPrioirity);
			Log.e("PrioLog", "Got Lowest priority which is:"
					+ intHighestPrioirity);

			for (final WifiConfiguration j : lstShownConfigured) {
				if (j.SSID != null
						&& !j.SSID.equals("")
						&& containsSSID(j.SSID, mPopularHotspots)
						&& !j.SSID.equalsIgnoreCase("\"btwifi-x\"") && !j.SSID.equalsIgnoreCase("btwifi-x")) {

					// With no other visible networks there is nothing to rank against. The method
					// returns before any update or save.
					if (intLowestPrioirity == -1 && intHighestPrioirity == -1)
					{
						Log.e("PrioLog", "Just BT Hotspots");
						return;
					}
					else if (intLowestPrioirity == -1) // No private hotspots
					{
						Log.e("PrioLog", "No private hotspots");
						j.priority = intHighestPrioirity + 1;
					} else {

						// Worked cases follow. With private minimum 5 and public maximum 8, LIFO
						// gives 9, and non-LIFO gives -95, which is clamped to 0. With private
						// minimum 5 and no public networks, LIFO gives 6.
						if (intHighestPrioirity >= intLowestPrioirity
								|| intHighestPrioirity == -1) {
							if(intHighestPrioirity == -1)
								Log.e("PrioLog", "No other hotspots");
							else
								Log.e("PrioLog", "other hotspots greater than high priority ones");

							if (lifoEnabled) {
								if (intHighestPrioirity >= intLowestPrioirity)
									j.priority = intHighestPrioirity + 1;
								//No other hotspots
								else if (intHighestPrioirity == -1) {
									j.priority = intLowestPrioirity + 1;
								}
							} else {
								j.priority = intLowestPrioirity
										- 100;
							}
						} else if (intLowestPrioirity > intHighestPrioirity) {
							Log.e("PrioLog",
									"private hotspots priority greater than other hotspots");
							if (lifoEnabled) {
								j.priority = intLowestPrioirity+1;
							} else {
								j.priority = intLowestPrioirity-1;
							}
						}
					}
					// Negative results, such as those from the minus-100 branch, are clamped to 0.
					if (j.priority < 0)
						j.priority = 0;
					wifiManager.updateNetwork(j);
				}
			}

			// A single save persists every updateNetwork call made in the loop.
			wifiManager.saveConfiguration();

			for (WifiConfiguration wifiConfiguration : lstShownConfigured) {
				Log.e("PrioLog", wifiConfiguration.SSID + ":"
						+ wifiConfiguration.priority);
			}
			Log.e("PrioLog", "Finished");
		} catch (Exception e) {
			Log.e("PrioLog", "Crashed" + e);
		}
	}

	/**
	 * Scan results give plain SSIDs while saved configurations may be quoted. Quotes are stripped
	 * only when present at both ends, so "Cafe" matches Cafe. Returns the first match, or null
	 * when there is none.
	 */
	private WifiConfiguration getConfiguredNetworkFor(String SSID,
			List<WifiConfiguration> configuredCurrentWifis) {
		for (WifiConfiguration current : configuredCurrentWifis) {
			if (current.SSID != null
					&& !current.SSID.equals("")
					&& ((current.SSID.startsWith("\"") && current.SSID
							.endsWith("\"")) ? (current.SSID
							.substring(1, current.SSID.length() - 1)).equals(SSID)
							: current.SSID.equals(SSID))) {

				return current;
			}
		}
		return null;
	}

	/**
	 * Maps the WifiManager state constants to their names for logging. Any other value gives
	 * "unknown".
	 */
	private String wifiStateToString(int state) {
		if (state == WifiManager.WIFI_STATE_DISABLED)
			return "WIFI_STATE_DISABLED";
		else if (state == WifiManager.WIFI_STATE_DISABLING)
			return "WIFI_STATE_DISABLING";
		else if (state == WifiManager.WIFI_STATE_ENABLED)
			return "WIFI_STATE_ENABLED";
		else if (state == WifiManager.WIFI_STATE_ENABLING)
			return "WIFI_STATE_ENABLING";
		else if (state == WifiManager.WIFI_STATE_UNKNOWN)
			return "WIFI_STATE_UNKNOWN";

		return "unknown";
	}
}
