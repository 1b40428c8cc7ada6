/*
 * Works out which hub or premium access point models the connected Wi-Fi network could be, using
 * three static tables. The SSID gives the models that can broadcast it. The first three BSSID
 * octets give a vendor, whose models narrow that set. Private hub SSIDs from sibling BSSIDs in the
 * latest scan, differing only in the first or last octet, narrow it further. getCurrentAPTypeSet
 * drives this and stores its result in shared static state, which
 * currentAPSetIncludesHomeOrBusinessHub later reads, so it must be called first. Other helpers
 * sort trimmed SSIDs into types and indexes, and parse BSSID strings into bytes.
 */
package com.bt.engine.ssid;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

/**
 * Holds only static state and methods, and every lookup table is filled by the static initialisers
 * when the class loads.
 */
public class SSIDUtils
{    
    private static String TAG = "APTypeUtils";

    //// Enum type for the SSID types which we are detecting. As an example if an AP is
    //// BTWIFI-X then it will have an SSID type of 8021X.
    public enum SSIDType {BTWISPR, 
                          BT8021X,
                          FON,
                          PARTNER,
                          UNKNOWN};

    //////////////////////////////////////////////////////////////////////
    //// Index returned for a given ssid:
    //// 0 for reserved and unknown
    //// 1 "BTFON"
    //// 2 "BTWiFi"
    //// 3 "BTOpenzone"
    //// 4 "BTOpenzone-H"
    //// 5 "BTOpenzone-B"
    //// 6 "BTWiFi-with-FON"
    //// 7 "BTWifi-with-FON"
    //// 8 "_BTWi-fi"
    //// 9 "BTWi-fi"
    //// 10 "BTWifi-X"
    //// 11 "BTOpenzone-Partner"
    //////////////////////////////////////////////////////////////////////
    public static int getSSIDIndex(String ssid) {
        // Null, and any SSID missing from ssidIndexMapping after trimming, gives 0. Because
        // trimSSID runs first, a quoted "\"BTWifi-X\"" yields 10, and a name such as
        // "BTOpenzone-Acme" becomes the partner SSID and yields 11.
        int ssidindex = 0;
        if (ssid !=null) {
            ssid=trimSSID(ssid);
            if(ssidIndexMapping.containsKey(ssid)) {
                ssidindex = ssidIndexMapping.get(ssid);
            }
        }
        return ssidindex;
    }
    
    ////////////////////////////////////////////////////
    /////////// BT Mappings from SSID to APTypes////////
    ////////////////////////////////////////////////////
    /******************************
    BTFON - HomeHub1, HomehHub1.5
    BTWiFi - Premium_Unclassified,Premium_Cisco,Premium_Tropos,Premium_Colubris,Premium_Netgear
    		 Premium_HewlettPackard,HomeHub1,HomehHub1.5,HomeHub2a,HomeHub2b,HomeHub3a,HomeHub3b,BusinessHub3
    _BTWi-fi - Premium_Unclassified,Premium_Cisco,Premium_Tropos,Premium_Colubris,Premium_Netgear,Premium_HewlettPackard
    BTOpenzone - HomeHub1,HomeHub1.5,BusinessHub1,BusinessHub2
    		     Premium_Unclassified,Premium_Cisco,Premium_Tropos,Premium_Colubris,Premium_Netgear,Premium_HewlettPackard
    BTOpenzone-H - HomeHub1,HomeHub1.5
    BTOpenzone-B - BusinessHub3,BusinessHub4,BusinessHub5
    BTWiFi-with-FON - HomeHub2a,HomeHub2b,HomeHub3a,HomeHub3b
    BTWifi-with-FON - HomeHub3a,HomeHub3b,HomeHub4a,HomeHub4b,HomeHub5a,HomeHub5b,HomeHub6a
    BTWifi-X - HomeHub3a,HomeHub3b,HomeHub4a,HomeHub4b,HomeHub5a,HomeHub5b,HomeHub6a
    		   BusinessHub3,BusinessHub4,BusinessHub5,Premium_Unclassified,Premium_Cisco,
    		   Premium_Tropos,Premium_Colubris,Premium_Netgear,Premium_HewlettPackard
    BTOpenzone-Partner - Premium_Unclassified,Premium_Cisco,Premium_Tropos,Premium_Colubris,Premium_Netgear,Premium_HewlettPackard

     Mapping of BT Hubs to vendors to serve to obtain the actual AP type
	Thomson - 1,1.5,2a
	Technicolor - 2a
	Sagem - 2b,3a,BusinessHub3,4a,5a,6a
	Huawei - 3b
	Siemens - 2b
	Gigaset - 2b
	Hon Hai - 2a
	Augmentix - 1,2 Business Hub
	Arcadyan - 4b,5b
	2Wire - 1,2 Business Hub
	Unknown - Premium_Unclassified and all Home and Business Hubs
	***********************************/
	private static HashSet<APType> currentAPTypeSet;
    
    ///// Vendor Mappings
    private static HashMap<String,HashSet<APType> > vendorMapping;
    /**
     * Exact names accepted by isPremiumSSID; that comparison applies no quote stripping or
     * trimming.
     */
    public static final String[] premiumWISPrSSIDs = {"BTOpenzone"};
    /**
     * Name that trimSSID substitutes for BTOpenzone- names with at least two characters after the
     * dash, so those variants share one entry in each table below.
     */
    private static final String PARTNER_SSID = "BTOpenzone-Partner";
    /**
     * Trimmed SSID to the index returned by getSSIDIndex; keys absent here give 0.
     */
    private static HashMap<String,Integer> ssidIndexMapping;
    /**
     * Trimmed BT SSID to the models that can broadcast it, which getAPTypeSet intersects with a
     * vendor's models. BTWi-fi and Auto-BTWiFi count as BT SSIDs in ssidTypeMap but have no entry
     * here, so getAPTypeSet starts from an empty set for them and ends with Unclassified.
     */
    private static HashMap<String,HashSet<APType>> ssidMapping;
    /**
     * Trimmed SSID to its SSIDType; getSSIDType gives UNKNOWN for anything absent.
     */
    public static HashMap<String,SSIDType> ssidTypeMap;
    
    /**
     * Unclassified marks a connection whose SSID is not a BT one or whose candidates were all
     * ruled out; None marks Wi-Fi off, no connection info, a missing BSSID or a null SSID.
     */
    public enum APType
    {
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

    static {
        // The Unknown entry is used when no vendor is found. It holds Premium_Unclassified and
        // every hub model, but none of the vendor-specific premium types, so without a vendor a
        // premium AP can only come out as Premium_Unclassified.
        vendorMapping = new HashMap<String,HashSet<APType> >();
        vendorMapping.put("Thomson",new HashSet<APType>(Arrays.asList(APType.HomeHub1, APType.HomeHub1_5, APType.HomeHub2a)));
        vendorMapping.put("Technicolor",new HashSet<APType>(Arrays.asList(APType.HomeHub2a)));
        vendorMapping.put("Sagem",new HashSet<APType>(Arrays.asList(APType.HomeHub2b, APType.HomeHub3a, APType.BusinessHub3, APType.HomeHub4a,APType.HomeHub5a,APType.HomeHub6a)));
        vendorMapping.put("Huawei",new HashSet<APType>(Arrays.asList(APType.HomeHub3b)));
        vendorMapping.put("Siemens",new HashSet<APType>(Arrays.asList(APType.HomeHub2b)));
        vendorMapping.put("Gigaset",new HashSet<APType>(Arrays.asList(APType.HomeHub2b)));
        vendorMapping.put("Hon Hai",new HashSet<APType>(Arrays.asList(APType.HomeHub2a)));
        vendorMapping.put("Augmentix",new HashSet<APType>(Arrays.asList(APType.BusinessHub1, APType.BusinessHub2)));
        vendorMapping.put("Arcadyan",new HashSet<APType>(Arrays.asList(APType.HomeHub4b,APType.HomeHub5b)));
        vendorMapping.put("2Wire",new HashSet<APType>(Arrays.asList(APType.BusinessHub1, APType.BusinessHub2)));
        vendorMapping.put("Cisco",new HashSet<APType>(Arrays.asList(APType.Premium_Cisco)));
        vendorMapping.put("Tropos",new HashSet<APType>(Arrays.asList(APType.Premium_Tropos)));
        vendorMapping.put("Colubris",new HashSet<APType>(Arrays.asList(APType.Premium_Colubris)));
        vendorMapping.put("Netgear",new HashSet<APType>(Arrays.asList(APType.Premium_Netgear)));
        vendorMapping.put("Hewlett-Packard",new HashSet<APType>(Arrays.asList(APType.Premium_HewlettPackard)));
        vendorMapping.put("Unknown",new HashSet<APType>(Arrays.asList(APType.Premium_Unclassified, 
        														APType.HomeHub1, APType.HomeHub1_5,APType.HomeHub2a,APType.HomeHub2b,APType.HomeHub3a,APType.HomeHub3b,APType.HomeHub4a,APType.HomeHub4b,APType.HomeHub5a,APType.HomeHub5b,APType.HomeHub6a,
        														APType.BusinessHub1,APType.BusinessHub2, APType.BusinessHub3,APType.BusinessHub4_5,APType.BusinessHub5)));
        
        // Keys must be in trimmed form because getAPTypeSet looks them up with the result of
        // trimSSID; the partner entry uses PARTNER_SSID for that reason.
        ssidMapping = new HashMap<String,HashSet<APType> >();
        ssidMapping.put("BTFON", new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1, APType.HomeHub1_5)));
        ssidMapping.put("BTOpenzone", new HashSet<APType>(Arrays.asList(
        		APType.HomeHub1, APType.HomeHub1_5,
                APType.BusinessHub1, APType.BusinessHub2,
                APType.Premium_Unclassified,
                APType.Premium_Cisco,
                APType.Premium_Tropos,
                APType.Premium_Colubris,
                APType.Premium_Netgear,
                APType.Premium_HewlettPackard)));
        ssidMapping.put("BTOpenzone-H", new HashSet<APType>(Arrays.asList(APType.HomeHub1, APType.HomeHub1_5)));
        ssidMapping.put("BTOpenzone-B", new HashSet<APType>(Arrays.asList(APType.BusinessHub3, APType.BusinessHub4_5, APType.BusinessHub5)));
        ssidMapping.put("BTWiFi-with-FON", new HashSet<APType>(Arrays.asList(APType.HomeHub2a, APType.HomeHub2b, APType.HomeHub3a, APType.HomeHub3b)));
        ssidMapping.put("BTWifi-with-FON", new HashSet<APType>(Arrays.asList(APType.HomeHub3a, APType.HomeHub3b, APType.HomeHub4a, APType.HomeHub4b, APType.HomeHub5a, APType.HomeHub5b, APType.HomeHub6a)));
        ssidMapping.put("BTWifi-X", new HashSet<APType>(Arrays.asList(APType.HomeHub3a, APType.HomeHub3b, APType.HomeHub4a, APType.HomeHub4b, APType.HomeHub5a, APType.HomeHub5b, APType.HomeHub6a,
        																APType.BusinessHub3, APType.BusinessHub4_5, APType.BusinessHub5,
        																APType.Premium_Unclassified,APType.Premium_Cisco,APType.Premium_Tropos,
        																APType.Premium_Colubris,APType.Premium_Netgear,APType.Premium_HewlettPackard)));
        ssidMapping.put("BTWiFi",new HashSet<APType>(Arrays.asList(APType.HomeHub1,APType.HomeHub1_5,APType.HomeHub2a,APType.HomeHub2b,APType.HomeHub3a,APType.HomeHub3b,APType.BusinessHub3,
        															APType.Premium_Unclassified,APType.Premium_Cisco,APType.Premium_Tropos,APType.Premium_Colubris,APType.Premium_Netgear,APType.Premium_HewlettPackard)));
        ssidMapping.put("_BTWi-fi", new HashSet<APType>(Arrays.asList(APType.Premium_Unclassified,APType.Premium_Cisco,APType.Premium_Tropos,
        															  APType.Premium_Colubris,APType.Premium_Netgear,APType.Premium_HewlettPackard)));
        
        ssidMapping.put(PARTNER_SSID, new HashSet<APType>(Arrays.asList(APType.Premium_Unclassified,
                APType.Premium_Cisco,
                APType.Premium_Tropos,
                APType.Premium_Colubris,
                APType.Premium_Netgear,
                APType.Premium_HewlettPackard)));
        // Indexes match the table above getSSIDIndex, leaving 0 free for unknown names.
        ssidIndexMapping = new HashMap<String,Integer>();
        ssidIndexMapping.put("BTFON", 1);
        ssidIndexMapping.put("BTWiFi",2);
        ssidIndexMapping.put("BTOpenzone",3);
        ssidIndexMapping.put("BTOpenzone-H", 4);
        ssidIndexMapping.put("BTOpenzone-B", 5);
        ssidIndexMapping.put("BTWiFi-with-FON", 6);
        ssidIndexMapping.put("BTWifi-with-FON", 7);
        ssidIndexMapping.put("_BTWi-fi", 8);
        ssidIndexMapping.put("BTWi-fi", 9);
        ssidIndexMapping.put("BTWifi-X", 10);
        ssidIndexMapping.put(PARTNER_SSID, 11);
        
        // PARTNER and FON entries are recognised but rejected by isBTSSID, so getAPTypeSet returns
        // only Unclassified for them; private SSIDs from the scan can never overlap that set.
        ssidTypeMap = new HashMap<String,SSIDType>();
        ssidTypeMap.put(PARTNER_SSID, SSIDType.PARTNER);
        ssidTypeMap.put("Auto-BTWiFi", SSIDType.BT8021X);
        ssidTypeMap.put("BTWifi-X",SSIDType.BT8021X);
        ssidTypeMap.put("BTWiFi",SSIDType.BTWISPR);
        ssidTypeMap.put("BTWiFi-with-FON",SSIDType.BTWISPR);
        ssidTypeMap.put("BTWifi-with-FON",SSIDType.BTWISPR);
        ssidTypeMap.put("BTOpenzone",SSIDType.BTWISPR);
        ssidTypeMap.put("BTOpenzone-H",SSIDType.BTWISPR);
        ssidTypeMap.put("BTOpenzone-B",SSIDType.BTWISPR);
        ssidTypeMap.put("BTFON",SSIDType.BTWISPR);
        ssidTypeMap.put("_BTWi-fi",SSIDType.BTWISPR);
        ssidTypeMap.put("BTWi-fi",SSIDType.BTWISPR);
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

        // Starts empty, so currentAPSetIncludesHomeOrBusinessHub returns false until
        // getCurrentAPTypeSet has run.
        currentAPTypeSet = new HashSet<APType>();
    }
    
    public final static int SZBUFF = 256;
    
    //////////// OUI to vendor table //////////
    private static Hashtable<String,String> vendortable = new Hashtable<String,String>();
    private static boolean alreadyInitialised = false;
    
    /**
     * Turns " 00-1a-2b " into "00:1A:2B", the form findVendor looks up.
     */
    private static String normaliseOUI(String oui)
    {
        return oui.trim().replace("-",":").toUpperCase();
    }

    /**
     * Returns a new set of the elements of a that b also holds; neither input changes, and an
     * empty a gives an empty result whatever b is.
     */
    private static HashSet<APType>intersection(HashSet<APType> a, HashSet<APType> b)
    {
    	HashSet<APType> set = new HashSet<APType>();
    	for(APType apt : a) {
    		if(b.contains(apt)) {
    			set.add(apt);
    		}
    	}
    	
    	return set;
    }
    
    /**
     * Copies b and adds all of a into a new set, so getAPTypeSet can accumulate private hub
     * candidates without altering the shared privateSSIDMapping sets.
     */
    private static HashSet<APType>union(HashSet<APType> a, HashSet<APType> b)
    {
    	HashSet<APType> set = new HashSet<APType>(b);
    	for(APType apt : a) {
    		set.add(apt);
    	}
    	
    	return set;
    }
    
    
    ///Trim ssid in case have a leading and trailing ""
    public static String trimSSID(String ssid) {
    	// Null gives an empty string. Surrounding double quotes, which Android's WifiInfo.getSSID
    	// adds to UTF-8 names, are removed before whitespace is trimmed. For example
    	// "\"BTOpenzone-Acme\"" becomes "BTOpenzone-Acme" and then "BTOpenzone-Partner", while
    	// "BTOpenzone-H" keeps its name.
    	String s = "";
    	if(ssid!=null) {
    		if(ssid.matches("^\".*\"$")) {
    			s = ssid.substring(1,ssid.length()-1).trim();
    		} else {
    			s = ssid.trim();
    		}
    		// for partner SSID take base SSID
    		if(s.matches("^BTOpenzone-...*$") && !s.matches("^BTOpenzone-H$") && !s.matches("^BTOpenzone-B$")) {
    			s=PARTNER_SSID;
    		}
    	}
    	return s;
    }

    private static String findVendor(String ouiArg)
    {
        // Returns the vendor name for a normalised three-octet OUI, or an empty string for null or
        // no match; getAPTypeSet reads the empty string as no vendor.
        String vendor = "";
        boolean f = false;
        if (ouiArg == null)
        {

            return vendor;
        }
        String ouistr;
        ouistr = ouiArg;
        if (vendortable.containsKey(ouistr)) {
            vendor = vendortable.get(ouistr);
            f = true;
        }
        
        // A lookup of "02:11:22" finds a key stored as "00:11:22". When several keys match, the
        // first met in the table's iteration order wins.
        if (!f) {
            // fall back to matching the OUI without its first octet
            for (String key : vendortable.keySet())
            {
                if (key.substring(3, key.length()).compareToIgnoreCase(ouistr.substring(3, ouistr.length())) == 0)
                {
                    vendor = vendortable.get(key);
                    f = true;
                    break;
                }
            }
        }
        if (!f)
        {
            vendor = "";
        }

        return vendor;
    }

    // true when both BSSIDs share their middle octets but are not identical
    private static boolean matchPublicPrivateBSSID(String bssid1, String bssid2)
    {
        // Length 17 is the xx:xx:xx:xx:xx:xx form, and characters 3 to 13 cover octets two to
        // five, compared case-insensitively. So "00:11:22:33:44:55" and "02:11:22:33:44:56" match,
        // and strings of any other length never do.
        if(bssid1.length() == 17 && bssid2.length() == 17 && bssid1.substring(3,14).compareToIgnoreCase(bssid2.substring(3,14)) ==0 && !bssid1.equalsIgnoreCase(bssid2))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Prefixes of private hub SSIDs mapped to the models that broadcast them; scan SSIDs are
     * matched with startsWith, and an SSID matching several prefixes gets the union of their sets.
     */
    private static final HashMap<String,HashSet<APType>> privateSSIDMapping = new HashMap<String,HashSet<APType> >();
    static{
        privateSSIDMapping.put("BTHomeHub-", new HashSet<APType>(Arrays.asList(APType.HomeHub1, APType.HomeHub1_5)));
        privateSSIDMapping.put("BTHomeHub2-", new HashSet<APType>(Arrays.asList(APType.HomeHub2a, APType.HomeHub2b)));
        privateSSIDMapping.put("BTHub3-", new HashSet<APType>(Arrays.asList(APType.HomeHub3a, APType.HomeHub3b, APType.BusinessHub3)));
        privateSSIDMapping.put("BTHub4-", new HashSet<APType>(Arrays.asList(APType.HomeHub4a, APType.HomeHub4b, APType.BusinessHub4_5)));
        privateSSIDMapping.put("BTHub5-", new HashSet<APType>(Arrays.asList(APType.HomeHub5a, APType.HomeHub5b, APType.BusinessHub5)));
        privateSSIDMapping.put("BTHub6-", new HashSet<APType>(Arrays.asList(APType.HomeHub6a)));
        privateSSIDMapping.put("BTBusinessHub-", new HashSet<APType>(Arrays.asList(APType.BusinessHub1,APType.BusinessHub2)));
    }
    
    /**
     * Returns only None when the BSSID is null or empty or the SSID is null. Otherwise it expects
     * a BSSID of at least eight characters, whose first eight are taken as the OUI.
     */
    private static  HashSet<APType> getAPTypeSet(List<ScanResult> scanResults, String bssid, String ssid)
    {
        HashSet<APType> set = new HashSet<APType>();
        
        if(bssid !=null && (bssid.length()!=0) && ssid!=null) {
        	
            boolean hasVendor = false;
            String ssidStr;
            ssidStr = trimSSID(ssid);
            
            String tempbssid = normaliseOUI(bssid.substring(0, 8));
            String vendor = findVendor(tempbssid);
            if(! vendor.equals("")) {
            	Log.d(TAG, "Found vendor="+vendor);
                hasVendor = true;
            }
            // Only BT8021X and BTWISPR SSIDs get hub candidates. With vendor Sagem and SSID
            // BTWifi-X, the intersection leaves HomeHub3a, HomeHub4a, HomeHub5a, HomeHub6a and
            // BusinessHub3.
            if(isBTSSID(ssidStr)) {
                HashSet<APType> ssidTypes = ssidMapping.get(ssidStr);
                if(ssidTypes == null) {
                    ssidTypes = new HashSet<APType>();
                }
                if(hasVendor) {
                    set = intersection(ssidTypes,
                                       vendorMapping.get(vendor));
                } else {
                    set = intersection(ssidTypes,
                                       vendorMapping.get("Unknown"));
                }
            } else {
                set.add(APType.Unclassified);
            }
            
            // narrow down using private hub SSIDs broadcast by the same device
            HashSet<APType> privateSet = new HashSet<APType>();
            // A scan entry counts when its BSSID is a sibling of the connected one and its trimmed
            // SSID starts with a private prefix; every such match is unioned in.
            if(scanResults!=null) {
            	String curSSID="";
            	String curBSSID="";
                for (ScanResult hotspot : scanResults)
                {
                    curSSID = trimSSID(hotspot.SSID);
                    curBSSID=hotspot.BSSID;
                    if (SSIDUtils.matchPublicPrivateBSSID(bssid, curBSSID))
                    {
                        for (String key : privateSSIDMapping.keySet())
                        {
                            if (curSSID.startsWith(key))
                            {
                                privateSet = union(privateSet, privateSSIDMapping.get(key));
                            }
                        }
                    }
                }
            }
            
            // Narrows only when the sets overlap, so a private SSID that contradicts the SSID and
            // vendor evidence is ignored rather than emptying the result. In the Sagem example, a
            // sibling BTHub5- SSID adds HomeHub5a, HomeHub5b and BusinessHub5, leaving only
            // HomeHub5a.
            if(intersection(privateSet,set).size() > 0) {
                set = intersection(privateSet,set);
            }
            // Empty here means the SSID had no ssidMapping entry or no candidate survived the
            // vendor intersection.
            if(set.isEmpty())
                set.add(APType.Unclassified);
        } else {
            set.add(APType.None);
        }
        
        return set;
    }

    /**
     * Replaces the shared currentAPTypeSet on every call, even with Wi-Fi off, and returns that
     * same object, so changes made by a caller show in currentAPSetIncludesHomeOrBusinessHub. The
     * annotation only silences the lint permission check for the WifiManager calls.
     */
    @SuppressLint("MissingPermission")
    public static HashSet<APType> getCurrentAPTypeSet(WifiManager wm)
    {
    	currentAPTypeSet = new HashSet<APType>();
    	if(wm!=null && wm.isWifiEnabled()) {
    		WifiInfo info = wm.getConnectionInfo();
            List<ScanResult> scanResults = wm.getScanResults();  

    	// wm.getScanResults returns a list of hotspots that have been
    	// advertised recently.
	    	if(info !=null) {
                currentAPTypeSet=getAPTypeSet(scanResults,info.getBSSID(),info.getSSID());
	    	} else {
	    		currentAPTypeSet.add(APType.None);
	    	}
    		
    	} else {
			currentAPTypeSet.add(APType.None);
    	}
    	
        return currentAPTypeSet;
    }

    public static String getCurrentAPTypeString(WifiManager wm)
    {
        // Also refreshes currentAPTypeSet. Sorting the names makes the output independent of hash
        // order: HomeHub5a with BusinessHub5 gives "BusinessHub5; HomeHub5a", and a single element
        // gets no separator.
        HashSet<APType> set = getCurrentAPTypeSet(wm);
        
        TreeSet<String> sortedSet = new TreeSet<String>();
        for(APType apt : set) {
            sortedSet.add(apt.toString());
        }
        StringBuilder result = new StringBuilder();
        for(String s: sortedSet) {
            if(result.length()>0)
                result.append("; ");
            result.append(s);
        }
        
        return result.toString();
    }
    
    /**
     * True for each of the eleven HomeHub constants; premium, business, Unclassified and None give
     * false.
     */
    private static boolean isHomeHub(APType set){
        if(set==APType.HomeHub1 ||
           set==APType.HomeHub1_5 ||
           set==APType.HomeHub2a ||
           set==APType.HomeHub2b ||
           set==APType.HomeHub3a ||
           set==APType.HomeHub3b ||
           set==APType.HomeHub4a ||
           set==APType.HomeHub4b ||
           set==APType.HomeHub5a ||
           set==APType.HomeHub5b ||
           set==APType.HomeHub6a) {
            return true;
        }        
        return false;
    }
    
    private static boolean includesHomeHub(HashSet<APType> set) {
        for(APType apt : set) {
            if(isHomeHub(apt)) return true;
        }
        return false;
    }

    /**
     * True for the five BusinessHub constants only.
     */
    private static boolean isBusinessHub(APType set) 
    {
    
        if(set == APType.BusinessHub1 ||
           set == APType.BusinessHub2 ||
           set == APType.BusinessHub3 ||
           set == APType.BusinessHub4_5 ||
           set == APType.BusinessHub5   
           ) {
            return true;
        }
        return false;
    }
    
    private static boolean includesBusinessHub(HashSet<APType> set) {
        for(APType apt : set) {
            if(isBusinessHub(apt)) return true;
        }
        return false;
    }
    
    
    public static boolean isHomeOrBusinessHub(APType apt) {
      return (isHomeHub(apt) || isBusinessHub(apt) )? true: false;
    }
    
    /**
     * True if any element is a home or business hub, even when premium types are also present.
     */
    private static boolean includesHomeOrBusinessHub(HashSet<APType> set) {
        return (includesHomeHub(set) || includesBusinessHub(set) )? true: false;
    }

    /**
     * Reads the set stored by the last getCurrentAPTypeSet or getCurrentAPTypeString call without
     * querying Wi-Fi again.
     */
    public static boolean currentAPSetIncludesHomeOrBusinessHub() {
        return includesHomeOrBusinessHub(currentAPTypeSet);
    }

    ////////////////////////////////////////////////
    //////// MISC UTILS used to convert a BSSID string to its bytes
    ////////////////////////////////////////////////
    public static byte[] BSSIDSTR2Bytes(String aStrBSSIDArg) {
    	// Splits on colons or dashes and needs exactly six parts, else it returns null; null input
    	// also gives null. Each part is parsed as hex and cut to its low byte, so "ff" becomes -1
    	// as a signed byte, and a part that is not hex throws NumberFormatException.
    	String[] nums;
    	byte[] bytes=new byte[6];
    	if(aStrBSSIDArg==null) {
    		return null;
    	}
   	 	nums=aStrBSSIDArg.split("[:-]");
		if(nums.length!=6) {
			// failed so return null
			bytes=null;
		} else {
			int i=0;
			for(String num: nums) {
				bytes[i++]= Integer.decode("0x"+num).byteValue();
			}
		}
    	return bytes;
    }

    public static boolean isBTSSID(String ssid)
    {
        // True for BT8021X and BTWISPR names after trimming; partner and FON names give false.
        return is8021xSSID(ssid) || isBTWisprSSID(ssid);
    }

    public static boolean is8021xSSID(String ssid)
    {
        return getSSIDType(ssid) == SSIDType.BT8021X;
    }
    
    public static boolean isBTWisprSSID(String ssid)
    {
        return getSSIDType(ssid) == SSIDType.BTWISPR;
    }

    public static boolean isPremiumSSID(String ssid)
    {
    	// Compares the raw string, so "\"BTOpenzone\"" or a padded name gives false, unlike the
    	// type checks, which trim first.
    	if (ssid == null) { return false; }
    	boolean rc = false;
    	for (String i : premiumWISPrSSIDs)
    	{
    		if (ssid.equals(i)) {
    			rc = true;
    			break;
    		}
    	}
        return rc;
    }
    
    public static boolean isFonSSID(String ssid)
    {
        return getSSIDType(ssid) == SSIDType.FON;
    }

    private static SSIDType getSSIDType(String ssid) 
    {
        // Trimming maps quoted names and BTOpenzone- partner variants onto their table keys before
        // the lookup.
        SSIDType type = SSIDType.UNKNOWN;
        if(ssid!=null) {
            ssid = trimSSID(ssid);
            if(ssidTypeMap.containsKey(ssid)) {
                type = ssidTypeMap.get(ssid);
            }
        }
        return type;
    }
}
