/*
 * Keeps the list of supported SSIDs in default shared preferences as one comma-joined string of
 * name:loginMethod entries. getCurrentSSIDList returns that string split into entries. When
 * nothing is stored in the new format, it first loads defaults from the bundled config through
 * ConfigXMLParser. checkForUpdatedValues fetches the remote config at most once per timeout
 * window; when its major/minor version is newer than the stored one, it replaces the SSID list,
 * the wispr-only setting and the login URL, and clears the InstallSSIDS and BrokenSSID flags.
 * storeSSIDValues selects one service's SSIDs, keeps only those with the two accepted login
 * methods in priority order, and may append extra SSIDs fetched from FON_CONFIG.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.mnie.wispr.R;
import com.velralin.wispr.util.HttpUtils;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicSSIDManager
{
	private static final long	RELEASE_TIMEOUT_TWO_WEEKS	= 1209600000;																//86400000 = 24 hours in milliseconds, 1209600000 = 2 weeks in milliseconds
	private static final long	DEV_TIMEOUT_24_HOURS		= 86400000;
	private static final String	DEV_URL						= "http://203.0.113.10/mobileapps/wificonfig/wificonfig.xml";
	private static final String	RELEASE_URL					= "https://www.provider.example/static/wa/wifi/config/wificonfig.xml";
	private static final String	FON_CONFIG					= "https://www.provider.example/static/wa/wifi/config/fonSSIDs.json";
	private static final String	TAG							= DynamicSSIDManager.class.getName();
	private static final String	SEPARATOR					= ":";

	private static DynamicSSIDManager Instance;

	/**
	 * Only the constructor reads isDebug, picking the DEV or RELEASE timeout and URL; the values
	 * chosen there stay with the singleton.
	 */
	private boolean isDebug = false;
	private long timeout;
	private String URL;

	private DynamicSSIDManager()
	{
		if (isDebug)
		{
			this.timeout = DynamicSSIDManager.DEV_TIMEOUT_24_HOURS;
			this.URL = DynamicSSIDManager.DEV_URL;
		}
		else
		{
			this.timeout = DynamicSSIDManager.RELEASE_TIMEOUT_TWO_WEEKS;
			this.URL = DynamicSSIDManager.RELEASE_URL;
		}
	}

	public static DynamicSSIDManager getInstance()
	{
		if (Instance == null)
		{
			Instance = new DynamicSSIDManager();
		}

		return Instance;
	}

	/**
	 * The new-format flag is set after defaults are loaded, so a list saved without it is
	 * discarded and rebuilt from defaults. Returns null when defaults still yield no list, for
	 * example when no service matches or no SSID has an accepted login method.
	 */
	public String[] getCurrentSSIDList(Context context)
	{
		boolean usingNewFormat = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.dynamic_ssid_new_format), false);

		String ssidString = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.dynamic_ssid_list), null);

		if (ssidString != null && usingNewFormat)
		{
			return parseStoredSSIDs(ssidString);
		}
		else
		{
			loadDefaultValues(context);

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.dynamic_ssid_new_format), true);
			editor.commit();

			ssidString = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.dynamic_ssid_list), null);

			if (ssidString != null)
			{
				return parseStoredSSIDs(ssidString);
			}
			else
			{
				return null;
			}
		}
	}

	public void loadDefaultValues(Context context)
	{
		Log.d(TAG, "Loading default values");
		// Built with a null URL and true, unlike checkForUpdatedValues, which passes this.URL and
		// false.
		ConfigXMLParser parser = new ConfigXMLParser(context, null, true);
		BTWifiConfig config = parser.parse();
		// The default-loaded flag is set only on success; the two settings and the flag resets
		// below are written either way.
		boolean result = storeSSIDValues(context, config);
		
		if(result){
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		    editor.putBoolean(context.getString(R.string.dynamic_ssid_default_loaded), true);
		    editor.commit();
		}
		
		storeBTOpenworldWisprOnly(context, config);
		storeLoginUrl(context, config);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putBoolean("InstallSSIDS", false);
		editor.putBoolean("BrokenSSID", false);
		editor.commit();
	}

	public void checkForUpdatedValues(Context context)
	{

		if (isCheckPastDue(context))
		{
			ConfigXMLParser parser = new ConfigXMLParser(context, this.URL, false);

			BTWifiConfig config = parser.parse();

			// The timestamp is stored before the version check, so an unchanged remote version
			// still postpones the next fetch by a full timeout.
			storeLastUpdateCheckTimestamp(context);

			
			if (shouldUpdate(context, config.getMajorVersion(), config.getMinorVersion()))
			{

				storeSSIDValues(context, config);
				storeBTOpenworldWisprOnly(context, config);
				storeLoginUrl(context, config);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

				editor.putBoolean("InstallSSIDS", false);
				editor.putBoolean("BrokenSSID", false);
				editor.commit();
			}

		}

	}

	private boolean isCheckPastDue(Context context)
	{
		long lastCheckTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.dynamic_ssid_update_timestamp), -1);
		Date currentDate = new Date();

		return ((lastCheckTimestamp < (currentDate.getTime() - timeout)) ? true : false);
	}

	private boolean storeSSIDValues(Context context, BTWifiConfig config)
	{
		Log.d(TAG, "Storing SSIDs.");
		String ssidString = null;
		// Only a service whose name matches bt_consumer_service_name, ignoring case, is used; the
		// first such service that yields a non-null list ends the loop with true.
		for (Service service : config.getServices())
		{
			if (service.getName().equalsIgnoreCase(context.getString(R.string.bt_consumer_service_name)))
			{
				List<SSID> ssidList = service.getSSIDs();

				for (SSID ssid : ssidList)
				{
					// These SSIDs get the extra valid range 100.x.x.x before encoding, with names
					// compared ignoring case.
					if (ssid.getName().equalsIgnoreCase("BTWifi-with-FON") || ssid.getName().equalsIgnoreCase("BTWifi-X") || ssid.getName().equalsIgnoreCase("BTWiFi-with-FON") || ssid.getName().equalsIgnoreCase("BTWi-fi"))
					{
						ssid.addValidIPRange("100.x.x.x");
					}
				}
				// addedNewRange is set for every matching service, even when no list is then
				// stored for it.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putBoolean("addedNewRange", true);
				editor.commit();
				
			    ssidString = sortSSIDsByPriority(context, ssidList);
				
				if (ssidString != null )
				{
					// The plain list is committed first; when pref_fonInternational is on,
					// storeFONSSIDs then overwrites the same key with the list plus the extra
					// SSIDs.
					storeSSIDs(context, ssidString);
					if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_fonInternational), false)){
						storeFONSSIDs(context, ssidString);
					}
					// The version is recorded only when a list was stored, so shouldUpdate
					// compares against the last version actually applied.
					storeVersion(context, config.getMajorVersion(), config.getMinorVersion());

					return true;
				}
			}
		}


		return false;
	}

	/**
	 * Insertion sort, highest getPriorty first, over SSIDs whose login method matches either
	 * accepted resource string; all others are dropped. Because the test is a strict greater-than,
	 * equal priorities go after those already present and keep their input order: priorities 5, 9,
	 * 5 give 9, then the first 5, then the second 5.
	 */
	private String sortSSIDsByPriority(Context context, List<SSID> ssidList)
	{
		Vector<SSID> sortedSSIDhash = new Vector<SSID>();

		for (SSID ssid: ssidList)
		{
			if (ssid.getLoginMethod().equalsIgnoreCase(context.getString(R.string.bt_wispr_login_method)) || ssid.getLoginMethod().equalsIgnoreCase(context.getString( R.string.bt_8021x_login_method )))
			{
				if (sortedSSIDhash.size() == 0)
				{
					sortedSSIDhash.add(ssid);
				}
				else
				{
					boolean added = false;

					for (int i = 0; i < sortedSSIDhash.size(); i++)
					{
						SSID hashSSID = sortedSSIDhash.get(i);

						if (ssid.getPriorty() > hashSSID.getPriorty())
						{
							sortedSSIDhash.insertElementAt(ssid, i);
							added = true;
							break;
						}
					}

					if (added == false)
					{
						sortedSSIDhash.add(ssid);
					}
				}
			}
		}

		return encodeSSIDList(sortedSSIDhash);
	}

	private void storeSSIDs(Context context, String ssidString)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Log.d(TAG, "Storing the SSIDs.");
		editor.putString(context.getString(R.string.dynamic_ssid_list), ssidString);
		editor.commit();
	}

	/**
	 * Fetches a JSON object with arrays FONSSIDs and Countries and appends each SSID as
	 * name:FON-WISPr followed by a comma. So "A:m" plus ["X"] gives "A:m,X:FON-WISPr,", and split
	 * in parseStoredSSIDs drops the trailing empty entry. If the fetch or parse fails, both
	 * strings stay empty and the list is saved as ssidString plus a comma. apply writes
	 * asynchronously, unlike the commit calls elsewhere.
	 */
	public void storeFONSSIDs(Context context, String ssidString)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String fonString="";
		String fonCountries="";
		try{
			JSONObject json = new JSONObject(HttpUtils.getUrl(FON_CONFIG));
			JSONArray fsArray = (JSONArray) json.get("FONSSIDs");
			JSONArray fcArray = (JSONArray) json.get("Countries");
			
			for (int i=0;i<fsArray.length();i++){
				fonString = fonString + fsArray.get(i).toString() + SEPARATOR + "FON-WISPr" + ",";
			}
			
			for (int i=0;i<fcArray.length();i++){
				fonCountries = fonCountries + fcArray.get(i).toString() + ",";
			}
		}
		catch (Exception ex){
			Log.w(TAG, ex);
		}
		
		String completeString = ssidString + "," + fonString;
		
		
		// The country list is stored comma-terminated, under a key taken from a different R class.
		editor.putString(context.getString(com.synevio.engine.R.string.dynamic_country_list), fonCountries);
		editor.putString(context.getString(R.string.dynamic_ssid_list), completeString);
		editor.apply();
	}

	private void storeLastUpdateCheckTimestamp(Context context)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Date currentDate = new Date();

		editor.putLong(context.getString(R.string.dynamic_ssid_update_timestamp), currentDate.getTime());
		editor.commit();
	}

	private void storeBTOpenworldWisprOnly(Context context, BTWifiConfig config)
	{

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putString("BTOpenworldWisprOnly", config.getBTOpenworldWisprOnly());
		editor.commit();

	}

	private void storeLoginUrl(Context context, BTWifiConfig config)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("AppDirectLoginUrl", config.getAppDirectLoginUrl());
		editor.commit();

	}

	private void storeVersion(Context context, int majVersion, int minVersion)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putInt(context.getString(R.string.dynamic_ssid_maj_version), majVersion);
		editor.putInt(context.getString(R.string.dynamic_ssid_min_version), minVersion);
		editor.commit();
	}

	/**
	 * Major is compared first, then minor. Both stored values default to 0, so with nothing stored
	 * any version above 0.0 updates, while an equal version never does.
	 */
	private boolean shouldUpdate(Context context, int majVersion, int minVersion)
	{
		int storedMajVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.dynamic_ssid_maj_version), 0);
		int storedMinVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.dynamic_ssid_min_version), 0);

		return ((majVersion > storedMajVersion) || ((majVersion == storedMajVersion) && (minVersion > storedMinVersion)) ? true : false);
	}

	/**
	 * SSIDs A and B with login methods m and n encode to "A:m,B:n"; an empty vector gives null,
	 * which storeSSIDValues treats as nothing to store.
	 */
	private String encodeSSIDList(Vector<SSID> ssidList)
	{
		String encodedList = null;
		
		if (ssidList.size() > 0)
		{
			encodedList = ssidList.get(0).getName() + SEPARATOR + ssidList.get(0).getLoginMethod();
			
			if (ssidList.size() > 1)
			{
				for (int i = 1; i < ssidList.size(); i++)
				{
					encodedList += "," + ssidList.get(i).getName() + SEPARATOR + ssidList.get(i).getLoginMethod();
				}
			}
		}
		
		return encodedList;
	}

	/**
	 * Each element is name:loginMethod, which callers can split on getSeparator.
	 */
	private String[] parseStoredSSIDs(String ssidString)
	{
		return ssidString.split(",");
	}

	public String getSeparator()
	{
		return SEPARATOR;
	}
}
