package com.bt.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

@SuppressLint("MissingPermission")
public class APTypeUtils {

	// In this file we do all the processing and mapping for the various AP types.
	
	public static final int SZBUFF = 256;
	private static String TAG = "APTypeUtils";
	
	// Singleton pattern
	public static APTypeUtils singleton;
	
	// AP types.
	public enum APType {
		Premium_Unclassified,
		Premium_Cisco,
		Premium_Tropos,
		Premium_Colubris,
		Premium_Proxim,
		Premium_Netgear,
		Premium_HewlettPackard,
		HomeHub1,
		HomeHub1_5,
		HomeHub2a,
		HomeHub2b,
		HomeHub3a,
		HomeHub3b,
		HomeHub4a,
		HomeHub4b,
		HomeHub5a,
		HomeHub5b,
		HomeHub6a,
		BusinessHub1,
		BusinessHub2,
		BusinessHub3,
		BusinessHub4_5,
		BusinessHub5,
		Unclassified,
		None
	}
	
	// SSID types.
	public enum SSIDType {
		BTWISPR,
		BT8021X,
		FON,
		PARTNER,
		UNKNOWN
	}
	
	// SSID that trimSSID() reports for any BTOpenzone-... network other than BTOpenzone-H and BTOpenzone-B.
	private static final String PARTNER_SSID = "BTOpenzone-Partner";
	
	// Map private BT SSID prefixes to APType sets
	private static final HashMap<String,HashSet<APType> > privateSSIDMapping = new HashMap<String,HashSet<APType> >(); 
	static {
        // Keys are prefixes matched with startsWith against SSIDs seen on a neighbouring BSSID.
        // "BTHomeHub2-..." does not match "BTHomeHub-" because the dash falls at a different
        // position.
        privateSSIDMapping.put("BTHomeHub-",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1,
        		APType.HomeHub1_5)));
        
        privateSSIDMapping.put("BTHomeHub2-",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub2a,
        		APType.HomeHub2b)));
        
        privateSSIDMapping.put("BTHub3-",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub3a,
        		APType.HomeHub3b,
        		APType.BusinessHub3)));
        
        privateSSIDMapping.put("BTHub4-",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub4a,
        		APType.HomeHub4b,
        		APType.BusinessHub4_5)));
        
        privateSSIDMapping.put("BTHub5-",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub5a,
        		APType.HomeHub5b,
        		APType.BusinessHub5)));
        
        privateSSIDMapping.put("BTHub6-",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub6a)));
        
        privateSSIDMapping.put("BTBusinessHub-",new HashSet<APType>(Arrays.asList(
        		APType.BusinessHub1,
        		APType.BusinessHub2)));
	}
	
    // Map vendors to AP type sets
    private static HashMap<String,HashSet<APType> > vendorMapping; 
    
	static {
        vendorMapping=new HashMap<String,HashSet<APType> >();
        
        vendorMapping.put("Thomson",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1,
        		APType.HomeHub1_5,
        		APType.HomeHub2a)));
        
        vendorMapping.put("Technicolor",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub2a)));
        
        vendorMapping.put("Sagem",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub2b,
        		APType.HomeHub3a,
        		APType.BusinessHub3,
        		APType.HomeHub4a,
        		APType.HomeHub5a,
        		APType.HomeHub6a)));
        
        vendorMapping.put("Huawei",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub3b)));
        
        vendorMapping.put("Siemens",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub2b)));
        
        vendorMapping.put("Gigaset",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub2b)));
        
        vendorMapping.put("Hon Hai",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub2a)));
        
        vendorMapping.put("Augmentix",new HashSet<APType>(Arrays.asList(
        		APType.BusinessHub1,
        		APType.BusinessHub2)));
        
        vendorMapping.put("Arcadyan",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub4b,
        		APType.HomeHub5b)));

        vendorMapping.put("2Wire",new HashSet<APType>(Arrays.asList(
        		APType.BusinessHub1,
        		APType.BusinessHub2)));
        
        vendorMapping.put("Cisco",new HashSet<APType>(Arrays.asList(
        		APType.Premium_Cisco)));
        
        vendorMapping.put("Tropos",new HashSet<APType>(Arrays.asList(
        		APType.Premium_Tropos)));
        
        vendorMapping.put("Colubris",new HashSet<APType>(Arrays.asList(
        		APType.Premium_Colubris)));
        
        vendorMapping.put("Netgear",new HashSet<APType>(Arrays.asList(
        		APType.Premium_Netgear)));
        
        vendorMapping.put("Hewlett-Packard",new HashSet<APType>(Arrays.asList(
        		APType.Premium_HewlettPackard)));
        
        // Used only when the BSSID's OUI is not in the vendor table. It holds every hub type plus
        // Premium_Unclassified, but none of the vendor-specific premium types.
        vendorMapping.put("Unknown",new HashSet<APType>(Arrays.asList(
        		APType.Premium_Unclassified,
        		APType.HomeHub1,
        		APType.HomeHub1_5,
        		APType.HomeHub2a,
        		APType.HomeHub2b,
        		APType.HomeHub3a,
        		APType.HomeHub3b,
        		APType.HomeHub4a,
        		APType.HomeHub4b,
        		APType.HomeHub5a,
        		APType.HomeHub5b,
        		APType.HomeHub6a,
        		APType.BusinessHub1,
        		APType.BusinessHub2,
        		APType.BusinessHub3,
        		APType.BusinessHub4_5,
        		APType.BusinessHub5)));
	}
    
    // Known Premium SSIDs
    public static final String[] premiumWISPrSSIDs = new String[] {
    	"BTOpenzone"
    };
	
    // Map SSIDs to indices.
	private static HashMap<String,Integer> ssidIndexMapping;
	static {
		ssidIndexMapping = new HashMap<String,Integer>();
        ssidIndexMapping.put("BTFON",1);
        ssidIndexMapping.put("BTWiFi",2); 
        ssidIndexMapping.put("BTOpenzone",3);
	    ssidIndexMapping.put("BTOpenzone-H",4);
	    ssidIndexMapping.put("BTOpenzone-B",5);
	    ssidIndexMapping.put("BTWiFi-with-FON",6);
	    ssidIndexMapping.put("BTWifi-with-FON",7);
	    ssidIndexMapping.put("_BTWi-fi",8);
	    ssidIndexMapping.put("BTWi-fi",9);
	    ssidIndexMapping.put("BTWifi-X",10);
	    // Private and external-partner SSID.
	    ssidIndexMapping.put(PARTNER_SSID,11);
	}
	
	// Map SSIDs to APType sets
    private static HashMap<String,HashSet<APType> > ssidMapping; 
	static {
        // Keys must be in the form trimSSID() returns. An SSID with no entry here gives an empty
        // set in getAPTypeSet.
        ssidMapping=new HashMap<String,HashSet<APType> > ();
        
        ssidMapping.put("BTFON",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1,
        		APType.HomeHub1_5)));
        
        ssidMapping.put("BTWiFi",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1,
        		APType.HomeHub1_5,
        		APType.HomeHub2a,
        		APType.HomeHub2b,
        		APType.HomeHub3a,
        		APType.HomeHub3b,
        		APType.BusinessHub3,
        		APType.Premium_Unclassified,
        		APType.Premium_Cisco,
        		APType.Premium_Tropos,
        		APType.Premium_Colubris,
        		APType.Premium_Netgear,
        		APType.Premium_HewlettPackard)));
        
        ssidMapping.put("_BTWi-fi",new HashSet<APType>(Arrays.asList(
        		APType.Premium_Unclassified,
        		APType.Premium_Cisco,
        		APType.Premium_Tropos,
        		APType.Premium_Colubris,
        		APType.Premium_Netgear,
        		APType.Premium_HewlettPackard)));
        
        ssidMapping.put("BTOpenzone",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1,
        		APType.HomeHub1_5,
        		APType.BusinessHub1,
        		APType.BusinessHub2,
        		APType.Premium_Unclassified,
        		APType.Premium_Cisco,
        		APType.Premium_Tropos,
        		APType.Premium_Colubris,
        		APType.Premium_Netgear,
        		APType.Premium_HewlettPackard)));
        
        ssidMapping.put("BTOpenzone-H",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1,
        		APType.HomeHub1_5)));
        
        ssidMapping.put("BTOpenzone-B",new HashSet<APType>(Arrays.asList(
        		APType.BusinessHub3,
      		APType.BusinessHub4_5,
      		APType.BusinessHub5)));
        
        ssidMapping.put("BTWiFi-with-FON",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub2a,
        		APType.HomeHub2b,
        		APType.HomeHub3a,
        		APType.HomeHub3b)));
        
        ssidMapping.put("BTWifi-with-FON",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub3a,
        		APType.HomeHub3b,
        		APType.HomeHub4a,
        		APType.HomeHub4b,
        		APType.HomeHub5a,
        		APType.HomeHub5b,
        		APType.HomeHub6a)));
        
        ssidMapping.put("BTWifi-X",new HashSet<APType>(Arrays.asList(
        		APType.HomeHub3a,
        		APType.HomeHub3b,
        		APType.HomeHub4a,
        		APType.HomeHub4b,
        		APType.HomeHub5a,
        		APType.HomeHub5b,
        		APType.HomeHub6a,
        		APType.BusinessHub3,
        		APType.BusinessHub4_5,
        		APType.BusinessHub5,
        		APType.Premium_Unclassified,
        		APType.Premium_Cisco,
        		APType.Premium_Tropos,
        		APType.Premium_Colubris,
        		APType.Premium_Netgear,
        		APType.Premium_HewlettPackard)));
        
        ssidMapping.put(PARTNER_SSID,new HashSet<APType>(Arrays.asList(	
        		APType.Premium_Unclassified,
        		APType.Premium_Cisco,
        		APType.Premium_Tropos,
        		APType.Premium_Colubris,
        		APType.Premium_Netgear,
        		APType.Premium_HewlettPackard)));
	}
	
	// Map SSID to SSID type
	public static HashMap<String,SSIDType> ssidTypeMap;
	// These can all be queried with getSSIDType()
	static {
		ssidTypeMap = new HashMap<String,SSIDType>();
	    // Partners
		ssidTypeMap.put(PARTNER_SSID, SSIDType.PARTNER);
		// BT 802.1x
		ssidTypeMap.put("Auto-BTWiFi", SSIDType.BT8021X);
		ssidTypeMap.put("BTWifi-X", SSIDType.BT8021X);
		// BT WISPr
		ssidTypeMap.put("BTWiFi",SSIDType.BTWISPR);
		ssidTypeMap.put("BTWiFi-with-FON",SSIDType.BTWISPR);
		ssidTypeMap.put("BTWifi-with-FON",SSIDType.BTWISPR);
		ssidTypeMap.put("BTOpenzone",SSIDType.BTWISPR);
		ssidTypeMap.put("BTOpenzone-H",SSIDType.BTWISPR);
		ssidTypeMap.put("BTOpenzone-B",SSIDType.BTWISPR);
		ssidTypeMap.put("BTFON",SSIDType.BTWISPR);
		ssidTypeMap.put("_BTWi-fi",SSIDType.BTWISPR);
		ssidTypeMap.put("BTWi-fi",SSIDType.BTWISPR);
	    // BT FON
		ssidTypeMap.put("FON_FREE_INTERNET",SSIDType.FON);
		ssidTypeMap.put("FON_BELGACOM",SSIDType.FON);
		ssidTypeMap.put("SFR WiFi FON",SSIDType.FON);
		ssidTypeMap.put("FON_ZON_FREE_INTERNET",SSIDType.FON);
		ssidTypeMap.put("Fon WiFi",SSIDType.FON);
		ssidTypeMap.put("FON_NETIA_FREE_INTERNET",SSIDType.FON);
		ssidTypeMap.put("HotSpot Fon",SSIDType.FON);
		ssidTypeMap.put("OTE WiFi Fon",SSIDType.FON);
		ssidTypeMap.put("@MWEB FON",SSIDType.FON);
		ssidTypeMap.put("Fon WiFi 5GHz",SSIDType.FON);
		ssidTypeMap.put("Fon WIFI 5G",SSIDType.FON);
		ssidTypeMap.put("KPN Fon",SSIDType.FON);
		ssidTypeMap.put("FON",SSIDType.FON);
		ssidTypeMap.put("Romtelecom Fon",SSIDType.FON);
		ssidTypeMap.put("Telekom Fon",SSIDType.FON);
		ssidTypeMap.put("DowntownBrooklynWifi_Fon",SSIDType.FON);
		ssidTypeMap.put("PROXIMUS_FON",SSIDType.FON);
		ssidTypeMap.put("Telstra_WiFi",SSIDType.FON);
		ssidTypeMap.put("Fon WiFi (free)",SSIDType.FON);
	}
	
	private static HashSet<APType> currentAPTypeSet = new HashSet<APType>();
	
	private static Hashtable<String,String> vendortable = new Hashtable<String,String>();    
		
	private static boolean alreadyInitialised = false;
	
	/**
	 * The body runs once per process. The flag is set only after loading, so a call that throws
	 * part way through leaves it unset and the next call loads again.
	 */
	public static void Initialise(Context context){
		if (alreadyInitialised)
			return;
		
		APTypeUtils.currentAPTypeSet = new HashSet<APType>();
		
		LoadVendorOUIs(context.getResources());
		refreshHotspotList(context);
		alreadyInitialised = true;
		return;
	}
	
	// Singleton pattern
	public static APTypeUtils getInstance(){
		if (singleton == null) {
			singleton = new APTypeUtils();
		}
		return singleton;
	}

	public static APTypeUtils getInstance(Context context){
		Initialise(context);
		return getInstance();
	}
	
	private static String normaliseOUI(String oui)
	{
		// Both file keys and BSSID prefixes pass through here, so "00-1a-2b " and "00:1A:2B" give
		// the same key.
		return oui.trim().replace("-", ":").toUpperCase();
	}
	
	private static void LoadVendorOUIs(Resources res)
	{

    	try {
    		String line;
    		
    		// Clear out the old table 
    		vendortable.clear();
    		BufferedReader vendorBuff = new BufferedReader(
     			   new InputStreamReader(res.openRawResource(R.raw.vendorouis)));
    		while ((line = vendorBuff.readLine()) != null) { 
    			String fields[] = line.split(",");
    			// A line with more or fewer than one comma is logged and skipped, so a vendor name
    			// containing a comma is never loaded.
    			if (fields.length == 2) {
    				String sOUI = normaliseOUI(fields[0]); 
    				String sVendor = fields[1].trim();

    				vendortable.put(sOUI, sVendor);
    			}
    			else {
    				Log.e(TAG, "error reading line from vendoroui file - wrong number of fields=" + fields.length);
    			}
    		}
    		vendorBuff.close();

    	} catch (FileNotFoundException e) {
    		Log.e(TAG, "Can't open vendor OUI file - file not found");
    	} catch (IOException e) {
    		Log.e(TAG, "IO error reading vendor OUI file " + e.toString());
    	}	
	}

	//---------------------------- private utility methods for handling AP type sets ------------------------
	
	// intersection of AP type sets; a missing set counts as empty
	private static HashSet<APType> intersection(HashSet<APType> setA, HashSet<APType> setB) {
		HashSet<APType> rv = new HashSet<APType>();
		if (setA == null || setB == null) {
			return rv;
		}
		for (APType i:setA) {
			if (setB.contains(i)) {
				rv.add(i);
			}
		}
		return rv;
	}
	
	// union of AP type sets
	private static HashSet<APType> union(HashSet<APType> setA, HashSet<APType> setB) {
		// Neither set may be null; the result is a new set and neither input is changed.
		HashSet<APType> rv = new HashSet<APType>(setB);
		for (APType i:setA) {
			rv.add(i);
		}
		return rv;
	}
	//-------------------------- end private methods for AP type sets ----------------------------------------
	
	
	public static String trimSSID(String SSID) {
		
		// Removes leading and trailing spaces
		// Removes any quotes surrounding the entire string.
		String trimSSID = "";
		if (SSID != null) {
			// Quotes are stripped before trimming, so a string with spaces outside its quotes
			// keeps the quotes. A bare pair of quotes becomes the empty string, as does null
			// input.
			if(SSID.matches("^\".*\"$")) {
				trimSSID = SSID.substring(1, SSID.length() -1).trim();
			}
			else
				trimSSID = SSID.trim();
			
			// Any SSID matching BTOpenzone-... other than BTOpenzone-H and BTOpenzone-B is treated as the partner SSID
			if(trimSSID.matches("^BTOpenzone-...*$") && !trimSSID.matches("^BTOpenzone-H$") && !trimSSID.matches("^BTOpenzone-B$")) {
				// The pattern needs at least two characters after the dash, so "BTOpenzone-Free"
				// becomes the partner SSID while "BTOpenzone-Z" is returned unchanged. Every map
				// keyed by SSID holds this folded name, not the raw partner names.
				trimSSID = "BTOpenzone-Partner";
			}
		}
		
		return trimSSID;
	}
	
	private static String findVendor(String sOUI)
	{
		boolean found = false;
		String rv = "";
		
		if (sOUI == null)
			return rv; // assume no vendor available
		if (vendortable.containsKey(sOUI)){
			rv = vendortable.get(sOUI);
			found = true;
		}					
		
		// The fallback ignores the first octet, so "02:1A:2B" finds a key stored as "00:1A:2B".
		// Hashtable iteration order is unspecified, so when several keys share the last two octets
		// any one of them may win. sOUI needs at least three characters.
		if (!found) {
			// Try by matching on everything after the first octet
			String sOUIShort = sOUI.substring(3, sOUI.length());
			Iterator<String> iter = vendortable.keySet().iterator();
			while(iter.hasNext()) {
				String key = iter.next();
				String keyShort = key.substring(3, key.length());
				if (keyShort.compareToIgnoreCase(sOUIShort) == 0) {
					rv = vendortable.get(key);
					found = true;
					break;
				}
			}
		}
		
		// if vendor is not found, return an empty string
		if (!found) rv = "";
		return rv;
	}
	
	// Test to see if two bssids match apart from their first and last octets, without being an exact match
	private static boolean matchPublicPrivateBSSID(String clientBSSID, String scanBSSID) {
		// Expects the 17-character "AA:BB:CC:DD:EE:FF" form; characters 3 to 13 are the middle
		// four octets. "00:11:22:33:44:55" and "02:11:22:33:44:56" match, while the connected
		// BSSID itself is excluded by the final test.
		return clientBSSID.length() == 17 && 
				scanBSSID.length() == 17 &&
				clientBSSID.substring(3, 14).compareToIgnoreCase(scanBSSID.substring(3, 14)) == 0 &&
				!clientBSSID.equalsIgnoreCase(scanBSSID);
	}
	
	private static HashSet<APType> getAPTypeSet(List<ScanResult> listScanResults, String clientBSSID, String clientSSID) {
		// Build a set of types for the given SSID and BSSID
		HashSet<APType> apSet = new HashSet<APType>();
		
		// None means there are no association details at all. Unclassified, set below, means a
		// BSSID and SSID exist but could not be narrowed to a known type.
		if (clientBSSID == null || clientBSSID.length() == 0 || clientSSID == null) {
			apSet.add(APType.None);
			return apSet;
		}
		
		clientSSID = trimSSID(clientSSID);
		
		boolean bBSSIDResolved = false;
		
		// Start with the vendor code and BT SSIDs.
		// Use the top three bytes of BSSID as the OUI (first three Octets of hex MAC address).
		String dmacStart = normaliseOUI(clientBSSID.substring(0, 8));
		
		// Needs a clientBSSID of at least 8 characters. The first three octets are normalised the
		// same way as the file keys, so "00-1a-2b-..." looks up "00:1A:2B".
		String vendorClient = findVendor(dmacStart);
		
		if(!vendorClient.equals("")) {
			Log.d(TAG, "Found vendor=" + vendorClient);
			bBSSIDResolved = true;
		}
			
		// SSID is BT - check vendor OUI
		if ( isBTSSID(clientSSID) ) {
			// restrict list to the resolved vendor, or to the unknown vendor set
			if (bBSSIDResolved)
			{
				// The vendor name read from the OUI file must equal a vendorMapping key exactly. A
				// resolved vendor missing from vendorMapping yields an empty set here, not the
				// "Unknown" set, and ends as Unclassified. An SSID that counts as BT but has no
				// ssidMapping entry, such as "Auto-BTWiFi", ends the same way.
				apSet = intersection(APTypeUtils.ssidMapping.get(clientSSID), vendorMapping.get(vendorClient));
			}
			else
			{
				apSet = intersection(ssidMapping.get(clientSSID), vendorMapping.get("Unknown"));
			}
		}
		else {
			// non-BT SSID
			apSet.add(APType.Unclassified);
		}
		
		// Check the current scan results for private SSIDs broadcast by the same access point
		// to further reduce the set of possible types

		// Build a union of all private types found in list
		HashSet<APType> apSetPrivate = new HashSet<APType>();
		
		if(listScanResults != null) {
			String scanSSID;
			String scanBSSID;
			
			for (ScanResult scanResult:listScanResults) {
				// trim the SSID to remove leading and trailing spaces
				scanSSID =  trimSSID(scanResult.SSID);
				scanBSSID = scanResult.BSSID;

				// if scan BSSID matches client BSSID apart from the first and last octets (i.e., the private SSID)
				// then union the AP types of matching private SSID prefixes
				if (matchPublicPrivateBSSID(clientBSSID, scanBSSID)) {
					// Prefixes are tested with startsWith on the trimmed scan SSID, and all
					// matches are unioned across the whole scan, so two matching private networks
					// widen rather than narrow the candidates. Unclassified is in no private set,
					// so a non-BT result is never changed by this step.
					for (String privSSID : privateSSIDMapping.keySet()) {
						if (scanSSID.startsWith(privSSID)) {
							// BT private SSID detected, collect the AP types associated with it
							apSetPrivate = union(apSetPrivate, privateSSIDMapping.get(privSSID));
						}
					}
				}
			}
		}
		// Private-SSID evidence only narrows the set. If it shares nothing with the SSID/vendor
		// result it is ignored rather than emptying the set. Example: SSID BTWiFi with vendor
		// Sagem gives {HomeHub2b, HomeHub3a, BusinessHub3}, and a matching "BTHub3-..." scan
		// result narrows that to {HomeHub3a, BusinessHub3}.
		if(intersection(apSetPrivate,apSet).size()>0) {
			apSet = intersection(apSetPrivate,apSet);
		}
		
		// Failsafe - if we're left with an empty set, 'unclassify' it
		if(apSet.isEmpty()) apSet.add(APType.Unclassified);
					
		return apSet;
	}

	// We may have null connection info if WiFi client disassociated with AP.
	public static HashSet<APType> getCurrentAPTypeSet(WifiManager wifiMgr) {
		// Every call replaces the shared currentAPTypeSet, which
		// currentAPSetIncludesHomeOrBusinessHub() reads. That method therefore reports on the most
		// recent call here, and returns false before any call.
		currentAPTypeSet = new HashSet<APType>();
		
		if (wifiMgr == null) {
			currentAPTypeSet.add(APType.None);
			return currentAPTypeSet;
		}
		
		if (!wifiMgr.isWifiEnabled()) {
			currentAPTypeSet.add(APType.None);
			return currentAPTypeSet;
		}

		WifiInfo connInfo = wifiMgr.getConnectionInfo();
		List<ScanResult> scanResults = wifiMgr.getScanResults();

		if (connInfo != null){
			// getBSSID() or getSSID() may still be null here; getAPTypeSet turns that into {None}.
			currentAPTypeSet = getAPTypeSet(
					scanResults,
					connInfo.getBSSID(),
					connInfo.getSSID()
					);
		} else {
			currentAPTypeSet.add(APType.None);
		}
		
		return currentAPTypeSet;
	}

	public static String getCurrentAPTypeString(WifiManager wifiMgr)
	{
		// returns a string separated with "; "
		HashSet<APType> currSet = getCurrentAPTypeSet(wifiMgr);
		// Build a sorted alphabetised set to ensure same order of apTypes
		TreeSet<String> reportSet = new TreeSet<String>();
		// Sorting by name string gives stable output: {HomeHub3a, BusinessHub3} is always reported
		// as "BusinessHub3; HomeHub3a".
		for (APType ap: currSet){
			reportSet.add(ap.toString());
		}
		
		StringBuilder strReport = new StringBuilder();
		// Build it up in alphabetical order
		for (String ap: reportSet){
			if (strReport.length() > 0) strReport.append("; ");
			strReport.append(ap);
		}
		return strReport.toString();
	}

	// return true if the APType is counted as a Home Hub
	private static boolean isHomeHub(APType apType) {
		return apType == APType.HomeHub1 ||
				apType == APType.HomeHub1_5 ||
				apType == APType.HomeHub2a ||
				apType == APType.HomeHub2b ||
				apType == APType.HomeHub3a ||
				apType == APType.HomeHub3b ||
				apType == APType.HomeHub4a ||
				apType == APType.HomeHub4b ||
				apType == APType.HomeHub5a ||
				apType == APType.HomeHub5b ||
				apType == APType.HomeHub6a;
	}
	
	// return true if the AP type set is counted as including a Home Hub
	private static boolean includesHomeHub(HashSet<APType> apTypeSet) {
		for (APType apType:apTypeSet) {
			// check for intersection of home hub AP types and current AP set type
			if (isHomeHub(apType)) return true;
		}
		return false;
	}
	
	// return true if the APType is counted as a Business Hub
	private static boolean isBusinessHub(APType apType) {
		return apType == APType.BusinessHub1 ||
				apType == APType.BusinessHub2 ||
				apType == APType.BusinessHub3 ||
				apType == APType.BusinessHub4_5 ||
				apType == APType.BusinessHub5;
	}
	
	// return true if the AP type set is counted as including a Business Hub
	private static boolean includesBusinessHub(HashSet<APType> apTypeSet) {
		for (APType apType:apTypeSet) {
			// check for intersection of business hub AP types and current AP set type
			if (isBusinessHub(apType)) return true;
		}
		return false;
	}
	
	// return true if the AP type is either Home or Business Hub
	public static boolean isHomeOrBusinessHub(APType apType) {
		return isHomeHub(apType) || isBusinessHub(apType);
	}
	
	// return true if the AP type set is counted as including a Home or Business Hub
	private static boolean includesHomeOrBusinessHub(HashSet<APType> apTypeSet) {
		return (includesHomeHub(apTypeSet) || includesBusinessHub(apTypeSet));
	}
	
	public static boolean currentAPSetIncludesHomeOrBusinessHub() {
		return includesHomeOrBusinessHub(currentAPTypeSet);
	}
	
	public static byte[] BSSIDSTR2Bytes(String bssid) {
		byte[] bytes = new byte[6];

        /*
         *    null (not useful)
         */
        if(bssid == null) {
            return null;
        }

        int pos = 0;
        String[] strPos = bssid.split("[:-]");
        if(strPos.length != 6){
            return null;
        }
        for(String str : strPos){
            // Accepts ':' or '-' separators and exactly six groups, else returns null. Each group
            // is read as hex and cut to a signed byte: "ff" gives -1, and "1ff" also gives -1. A
            // non-hex or empty group throws NumberFormatException.
            bytes[pos] = Integer.decode("0x" + str).byteValue();
            pos++;
        }
        return bytes;
	}
	
	public static boolean isBTSSID(String SSID) {
		return is8021xSSID(SSID) || isBTWisprSSID(SSID);
	}
	
	public static boolean is8021xSSID(String SSID) {
		SSIDType type = getSSIDType(SSID);
		return (type == SSIDType.BT8021X);
	}
	
	public static boolean isBTWisprSSID(String SSID) {
		SSIDType type = getSSIDType(SSID);
		return (type == SSIDType.BTWISPR);
	}
	
	public static boolean isPremiumSSID(String SSID) {
		if (SSID != null) {
			for (String premiumSSID : premiumWISPrSSIDs) {
				// Compares the raw string without trimSSID(), so only an exact "BTOpenzone"
				// matches.
				if (SSID.equals(premiumSSID)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isFonSSID(String SSID) {
		SSIDType type = getSSIDType(SSID);
		return (type == SSIDType.FON);
	}
	
	private static SSIDType getSSIDType(String SSID) {
		if (SSID == null) {
			return SSIDType.UNKNOWN;
		}
		
		SSID = APTypeUtils.trimSSID(SSID);
		
		// Lookups use the trimmed, partner-folded SSID, so a quoted BTWiFi name from WifiInfo
		// resolves to BTWISPR.
		if (ssidTypeMap.containsKey(SSID)){
			return ssidTypeMap.get(SSID);
		} else {
			return SSIDType.UNKNOWN;
		}
	}
	
	public static int getSSIDIndex(String SSID) {
		if (SSID == null) {
			return 0;
		}
		
		SSID = APTypeUtils.trimSSID(SSID);
		
		// 0 means null or unlisted. Listed SSIDs use 1 to 11, and every folded BTOpenzone-xx name
		// gets 11. "Auto-BTWiFi" has no index.
		if (ssidIndexMapping.containsKey(SSID)){
			return ssidIndexMapping.get(SSID);
		} else {
			return 0;
		}
	}
	
	public static boolean isConnectedToBTWifi(WifiManager wifiMgr){
		
		// A network id of -1 means the device is not associated with a configured network
		if (wifiMgr != null &&
		    wifiMgr.getConnectionInfo() != null &&  
			wifiMgr.getConnectionInfo().getNetworkId() != -1) {
			// getSSID() is passed through isBTSSID, which unquotes and trims it before lookup.
			return APTypeUtils.isBTSSID(wifiMgr.getConnectionInfo().getSSID());
		}
		else
			return false;
	}
	
	/**
	 * Adds the stored SSID list's "name:method" entries (the downloaded list, with any partner
	 * SSIDs merged in) to ssidTypeMap with the type each method gives.
	 */
	public static void refreshHotspotList(Context context)
	{
		String list = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.dynamic_ssid_list), "");
		for (String entry : list.split(",")) {
			String[] field = entry.split(":");
			if (field.length != 2) {
				continue;
			}
			if (field[1].equalsIgnoreCase(context.getString(R.string.bt_wispr_login_method))) {
				ssidTypeMap.put(field[0], SSIDType.BTWISPR);
			} else if (field[1].equalsIgnoreCase(context.getString(R.string.bt_8021x_login_method))) {
				ssidTypeMap.put(field[0], SSIDType.BT8021X);
			} else if (field[1].equalsIgnoreCase("FON-WISPr")) {
				ssidTypeMap.put(field[0], SSIDType.FON);
			}
		}
	}
}
