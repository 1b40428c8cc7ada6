/*
 * Gathers the results of one Wi-Fi diagnostics pass into short coded fields and sends them as one
 * compact string to an analytics helper and to Firebase. The constructor uses a counter kept in
 * preferences to decide whether this instance is sampled. When it is not, diagnoseWiFi and the
 * private WifiManager-based tests return at once, and trackDiagnostics sends nothing. diagnoseWiFi
 * reads the WifiManager for configured networks, Wi-Fi state, link speed, signal, access point
 * estate and DHCP and gateway checks, while public setters let callers record network, login,
 * hotspot and connectivity outcomes. toString joins the set fields as key:value; pairs, and
 * trackDiagnostics adds the association grade, sends the report and calls clear() so the instance
 * can gather the next pass.
 */
package com.bt.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bt.reporting.omniture.AMCHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds the results of one pass; clear() resets the report fields so the same
 * instance can collect again.
 */
@SuppressLint("MissingPermission")
public class WiFiDiagnostics {

    /**
     * Intent extra read by setLaunchTypeForDiagnostics, whose values are the int codes below. A
     * code it does not list, such as EXTRA_STARTUP_DISPLAY, is reported as unknown.
     */
    public static final String EXTRA_STARTUP_TYPE = "StartupType";
    public static final int EXTRA_STARTUP_TIMER = 0;
    public static final int EXTRA_STARTUP_WIFI = 1;
    public static final int EXTRA_STARTUP_USER = 2;
    public static final int EXTRA_STARTUP_UIREFRESH = 3;
    public static final int EXTRA_STARTUP_UNKNOWN = 4;
    public static final int EXTRA_STARTUP_DISPLAY = 5;
    /**
     * Signal thresholds in dBm used by setRSSI; a reading is clamped to MINRSSI..MAXRSSI before it
     * is graded against them.
     */
    private static final int HIGHRSSI = -50;
    private static final int MEDRSSI = -75;
    private static final int LOWRSSI = -85;
    private static final int MAXRSSI = 0;
    private static final int MINRSSI = -99;
    /**
     * Link speed thresholds in Mbps, the unit WifiInfo.getLinkSpeed returns, used by setLinkSpeed
     * after clamping to MINLINKSPEED..MAXLINKSPEED.
     */
    private static final int HIGHSPEED = 50;
    private static final int MEDSPEED = 30;
    private static final int LOWSPEED = 1;
    private static final int MINLINKSPEED = 0;
    private static final int MAXLINKSPEED = 999;
    /**
     * Upper bound in seconds for the login time stored by setTime.
     */
    private static final int MAXLOGINTIME = 999;
    private static final long DNS_TIMEOUT_MS = 5000; // 5 second timeout
    private static final long PINHOLE_CONNECT_TIMEOUT_MS = 5000; //5 secs
    private static final long PINHOLE_READ_TIMEOUT_MS = 5000; //5 secs
    /**
     * ARP table read by getHardwareAddress to find the MAC address behind the gateway IP.
     */
    private static final String ARPFILE = "/proc/net/arp";
    /**
     * Template filled with an escaped IP address. It matches an ARP row whose hardware type is 0x1
     * and flags are 0x2, with a * mask and a device name, and it captures the MAC column as group
     * 1.
     */
    private static final String MAC_RE = "^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$"; //0 = ip address;
    private static final String TAG = "WiFiDiagnostics";
    /**
     * testLeaseExpired searches this directory for a file with one of these endings, and that
     * file's modification time is treated as the start of the lease.
     */
    private static final String DHCPLEASESDIR = "/data/misc/dhcp";
    private static final String DHCPLEASESEXTN = ".leases";
    private static final String DHCPLEASESEXTN2 = ".lease_list";
    private static final String DNS_SERVER_ADDR = "192.168.22.22";
    private static final String DNS_TESTDOMAIN = "www.google.com";
    /**
     * Endpoint that testPinhole expects to answer with HTTP 204 when traffic reaches it directly.
     */
    private static final String PINHOLEURL = "http://clients3.google.com/generate_204";
    /**
     * Preferences key of the persistent run counter that drives sampling in the constructor.
     */
    private static String DIAGNOSTICSAMPLECOUNTPREFSTR = "DIAGNOSTICSAMPLINGCOUNTERVALUE";
    /**
     * Static, so a value set through one instance is seen by every instance until any of them
     * calls clear().
     */
    private static String connectionChangeValue = null;
    //Keys
    private static final String loginKey = "LO";
    private static final String internetConnectivityKey = "IC";
    private static final String linkSpeedKey = "LS";
    private static final String rssiKey = "SS";
    private static final String launchedByKey = "LB";
    private static final String wifiOnKey = "WO";
    private static final String networkKey = "NW";
    private static final String estateKey = "ES";
    private static final String ipAddressKey = "IP";
    private static final String gatewayAddressKey = "GW";
    private static final String pinholeKey = "PH";
    private static final String rogueHotspotKey = "RH";
    private static final String configKey = "CF";
    private static final String associationKey = "AF";
    private static final String connnectionChangeKey = "CC";
    private static final String dhcpKey = "DH";
    private static final String timeKey = "TM";
    //Values
    private static final String loginCredentialError = "B";
    private static final String loginRedirectError = "R";
    private static final String loginDynamicError = "D";
    private static final String loginNoCredentials = "N";
    private static final String loginConnectionError = "E";
    private static final String loginAlreadyLoggedIn = "A";
    private static final String rogueHotspotError = "E";
    private static final String gatewayLookupFailed = "L";
    private static final String gatewayNotApplicable = "N";
    private static final String dhcpInvalidLease = "I";
    private static final String dhcpUnexpectedServerAddress = "S";
    private static final String dhcpUnexpectedDNSServer = "D";
    private static final String dhcpAddressUnexpectedAddressRange = "A";
    private static final String dhcpAddressHotspotBusy = "B";
    private static final String associationFailHigh = "H";
    private static final String associationFailMedium = "M";
    private static final String associationFailLow = "L";
    private static final String connectionChangeIPChange = "I";
    private static final String connectionChangeSSIDChanged = "S";
    private static final String connectionChangeBSSIDChanged = "R";
    private static final String connectionChangeWifiOff = "W";
    private static final String connectionChangeWifiDisconnect = "D";
    private static final String connectionChangeNoNWChange = "N";
    private static final String estateConsumer = "C";
    private static final String estateBusiness = "B";
    private static final String estatePremium = "P";
    private static final String estateConsumerBusiness = "H";
    private static final String networkNone = "N";
    private static final String networkNonBTWithInternet = "PWI";
    private static final String networkNonBTWithoutInternet = "PWO";
    private static final String networkBT = "B";
    private static final String networkBT8021X = "X";
    private static final String networkFON = "FON";
    private static final String networkBTOpenSSID = "O";
    private static final String unknown = "U";
    private static final String yes = "Y";
    private static final String no = "N";
    private static final String passed = "P";
    private static final String failed = "F";
    private static final String launchedByTimer = "T";
    private static final String launchedByWiFiEvent = "W";
    private static final String launchedByUser = "H";
    private static final String launchedByUIRefresh = "R";
    private static final String launchedByUnknown = "U";
    private static final String rssiHigh = "H";
    private static final String rssiMedium = "M";
    private static final String rssiLow = "L";
    private static final String rssiVLow = "X";
    private static final String linkSpeedHigh = "H";
    private static final String linkSpeedMedium = "M";
    private static final String linkSpeedLow = "L";
    private static final String variantMultiple = "M";
    //Field Separators
    private static final String fieldSep = ":";
    private static final String keySep = ";";
    private static WiFiDiagnostics instance;
    /**
     * When true, trackDiagnostics never sends the report, though the checks still fill the fields.
     */
    private final boolean isDummy;
    /**
     * Association failure grade H, M or L. Only checkSSIDStatus sets it, just before a report is
     * built.
     */
    private String associationValue;
    //Members
    private String mNetwork;
    private String mEstate;
    private String mIPAddress;
    /**
     * Working value for the fold in setEstateType; None means no access point type has been seen
     * since clear().
     */
    private EstateType mEstateType;
    private String mPinhole;
    /**
     * Signal magnitude in the range 0..99, kept beside its grade but not written by toString.
     */
    private int mRssiVal;
    private String mRogueHotspot;
    private String mLogin;
    private String mInternetConnectivity;
    private String mLinkSpeed;
    private String mRSSI;
    private String mWifiOn;
    private String mGateway;
    private String mLaunchedBy;
    /**
     * Number of setLaunchedBy calls since clear(); it is only logged.
     */
    private int mLaunchedByCnt;
    /**
     * When false, diagnoseWiFi and diagnoseDhcp stop before running their checks. It is true after
     * construction and changed only by doDetailedTests.
     */
    private boolean mDoDetailedTests;
    private String mCurrBSSID;
    private String mCurrSSID;
    /**
     * Index that APTypeUtils gives for the current SSID, 0 when there is no SSID; it becomes the
     * third value of the ES entry.
     */
    private int mSSIDIndex;
    /**
     * Login time in seconds; -1 means unset and keeps TM out of the report.
     */
    private int mTime;
    private String mEstateVariant;
    private int mLinkSpeedVal;
    /**
     * Counter value read from preferences at construction.
     */
    private int mDiagSampleCount;
    /**
     * Starts true, so nothing is measured until the constructor has checked the counter; it
     * becomes false only for sampled instances.
     */
    private boolean isSamplingIgnore = true;
    /**
     * Count of configured networks whose SSID APTypeUtils.isBTSSID accepts; -1 when the list could
     * not be read, which drops CF from the report.
     */
    private int mWiFiConfigCount;


    public WiFiDiagnostics(Context pContext, boolean dummy) {
        // clear() runs first so every field has its unset value, such as -1 for mTime and None for
        // the estate type, before sampling is decided.
        clear();
        isDummy = dummy;
        ReportingLogger.i(TAG, "IS DUMMY: " + dummy);
        mDoDetailedTests = true;

        //Get the current diagnostics sampling count
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
        // A fresh install has no stored counter and reads 0; since 0 modulo any divisor is 0, the
        // first instance is always sampled.
        mDiagSampleCount = sharedPreferences.getInt(DIAGNOSTICSAMPLECOUNTPREFSTR, 0);
        //Set the sampling counter
        SharedPreferences sharedPreferencesvalue = PreferenceManager.getDefaultSharedPreferences(pContext);
        // The divisor defaults to 5 and is replaced only by a stored value above zero, so the
        // modulo below always has a positive divisor.
        int omnitureSamplingCount = 5;
        if (sharedPreferencesvalue.getInt(pContext.getString(R.string.omniture_sampling_count), omnitureSamplingCount) > 0) {
            omnitureSamplingCount = PreferenceManager.getDefaultSharedPreferences(pContext).getInt(pContext.getString(R.string.omniture_sampling_count), 5);
        }

        ReportingLogger.i(TAG, "Sampling count: " + mDiagSampleCount + " and the COUNTER is: " + omnitureSamplingCount);

        // With divisor 5, counter values 0, 5, 10 and so on make this instance sampled, and other
        // values leave isSamplingIgnore true. A sampled run whose counter is above 10000 resets it
        // to 0, so 1 is stored next. The counter plus one is written back with commit(), which
        // writes synchronously.
        if ((mDiagSampleCount % omnitureSamplingCount) == 0) {
            isSamplingIgnore = false;
            if (mDiagSampleCount > 10000) {
                mDiagSampleCount = 0;
            }
        }

        //Write the increased sample count to preferences
        sharedPreferences.edit().putInt(DIAGNOSTICSAMPLECOUNTPREFSTR, mDiagSampleCount + 1).commit();
    }

    /**
     * Records the launch reason and counts the call. It has no sampling check, so the public
     * launch setters work on any instance.
     */
    private void setLaunchedBy(String pLaunchedBy) {
        ReportingLogger.d(TAG, "setLaunchedBy " + pLaunchedBy + " ,launchedByCnt=" + mLaunchedByCnt);
        mLaunchedBy = pLaunchedBy;
        mLaunchedByCnt++;
    }

    private void setWifiIsOn() {
        mWifiOn = yes;
    }

    private void setWifiIsOff() {
        mWifiOn = no;
    }

       /**
        * Clamps to -99..0 dBm, stores the magnitude and grades the reading: above -50 is H, above
        * -75 M, above -85 L, otherwise X. For example -60 gives mRssiVal 60 and grade M, -90 gives
        * X, and a positive reading is clamped to 0 and graded H.
        */
       private void setRSSI(int pRssi) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }

        if (pRssi > MAXRSSI) pRssi = MAXRSSI;
        if (pRssi < MINRSSI) pRssi = MINRSSI;
        mRssiVal = pRssi * -1;

        if (pRssi > HIGHRSSI)
            mRSSI = rssiHigh;
        else if (pRssi > MEDRSSI)
            mRSSI = rssiMedium;
        else if (pRssi > LOWRSSI)
            mRSSI = rssiLow;
        else
            mRSSI = rssiVLow;
    }

    /**
     * Clamps to 0..999 Mbps, then grades with strict greater-than tests: above 50 is H, 31 to 50
     * is M, 2 to 30 is L, and 0 or 1 is U. For example 30 gives L and 51 gives H. mLinkSpeedVal
     * keeps the clamped number.
     */
    private void setLinkSpeed(int pLinkSpeed) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }
        if (pLinkSpeed < MINLINKSPEED) pLinkSpeed = MINLINKSPEED;
        if (pLinkSpeed > MAXLINKSPEED) pLinkSpeed = MAXLINKSPEED;

        if (pLinkSpeed > HIGHSPEED)
            mLinkSpeed = linkSpeedHigh;
        else if (pLinkSpeed > MEDSPEED)
            mLinkSpeed = linkSpeedMedium;
        else if (pLinkSpeed > LOWSPEED)
            mLinkSpeed = linkSpeedLow;
        else
            mLinkSpeed = unknown;

        mLinkSpeedVal = pLinkSpeed;
    }

    /**
     * Estimates expiry as the modification time of a lease file plus leaseDuration seconds. When
     * the directory exists but cannot be read, its own modification time is used instead. For
     * example, a file modified at time T with a 3600 s lease expires at T + 3,600,000 ms. With no
     * directory or no matching file the estimate stays null and the result is false.
     */
    private boolean testLeaseExpired(DhcpInfo pDhcpInfo) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return false;
        }
        ReportingLogger.v(TAG, "Lease duration = " + pDhcpInfo.leaseDuration);

        //checking lease times
        boolean leaseExpired = false;
        Date expiryTime = null;
        File file = new File(DHCPLEASESDIR);
        if (file.exists() && file.isDirectory()) {
            if (file.canRead()) //check if we can check the file last modified time
            {
                // listFiles can return null, which is handled here the same way as an empty
                // directory.
                File allFiles[] = file.listFiles();
                if (allFiles != null && allFiles.length > 0) {
                    for (int i = 0; i < allFiles.length; i++) {
                        if (allFiles[i].getName().endsWith(DHCPLEASESEXTN) || allFiles[i].getName().endsWith(DHCPLEASESEXTN2)) {
                            expiryTime = new Date(allFiles[i].lastModified() + (pDhcpInfo.leaseDuration * 1000));
                            // Only the first matching file counts, and File.listFiles gives no
                            // ordering guarantee when several match.
                            break;
                        }
                    }
                } else {
                    ReportingLogger.d(TAG, "Lease directory is empty");
                }

            } else {
                ReportingLogger.d(TAG, "Don't have permissions to read the leases directory - using directory modification time instead");
                expiryTime = new Date(file.lastModified() + (pDhcpInfo.leaseDuration * 1000));
            }
        }
        Date nowTime = new Date(System.currentTimeMillis());
        // An expiry exactly equal to now counts as expired.
        if (expiryTime != null && !expiryTime.after(nowTime))
            leaseExpired = true;

        return leaseExpired;
    }

    /**
     * Called after setEstateType has read the current SSID.
     */
    private void setSSIDIndex() {

        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }

        if (mCurrSSID != null)
            mSSIDIndex = APTypeUtils.getSSIDIndex(mCurrSSID);
        else mSSIDIndex = 0;
    }

    /**
     * Folds the set of access point types reported by APTypeUtils into one estate type and
     * variant, maps the result to a report code, and then records the connected BSSID and SSID.
     * The fold continues from the current mEstateType, which clear() sets to None.
     */
    private void setEstateType(WifiManager pWifiManager) {

        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }

        APTypeUtils.APType apType;
        EstateType estateType;
        String variant;
        HashSet<APTypeUtils.APType> apTypeHashSet = APTypeUtils.getCurrentAPTypeSet(pWifiManager);

        // An empty set gives estate U with variant U.
        if (apTypeHashSet.size() == 0) {
            mEstateType = EstateType.Unknown;
            mEstateVariant = unknown;
        } else
            for (Iterator<APTypeUtils.APType> iter = apTypeHashSet.iterator(); iter.hasNext(); ) {
                // Reset for each access point so that a type reaching the default case keeps U as
                // its variant.
                variant = unknown;
                apType = iter.next();
                switch (apType) {
                    case HomeHub1:
                        estateType = EstateType.Consumer;
                        variant = "1";
                        break;
                    case HomeHub1_5:
                        estateType = EstateType.Consumer;
                        variant = "1_5";
                        break;
                    case HomeHub2a:
                        estateType = EstateType.Consumer;
                        variant = "2a";
                        break;
                    case HomeHub2b:
                        estateType = EstateType.Consumer;
                        variant = "2b";
                        break;
                    case HomeHub3a:
                        estateType = EstateType.Consumer;
                        variant = "3a";
                        break;
                    case HomeHub3b:
                        estateType = EstateType.Consumer;
                        variant = "3b";
                        break;
                    case HomeHub4a:
                        estateType = EstateType.Consumer;
                        variant = "4a";
                        break;
                    case HomeHub4b:
                        estateType = EstateType.Consumer;
                        variant = "4b";
                        break;
                    case HomeHub5a:
                        estateType = EstateType.Consumer;
                        variant = "5a";
                        break;
                    case HomeHub5b:
                        estateType = EstateType.Consumer;
                        variant = "5b";
                        break;
                    case HomeHub6a:
                        estateType = EstateType.Consumer;
                        variant = "6a";
                        break;
                    case BusinessHub1:
                        estateType = EstateType.Business;
                        variant = "1";
                        break;
                    case BusinessHub2:
                        estateType = EstateType.Business;
                        variant = "2";
                        break;
                    case BusinessHub3:
                        estateType = EstateType.Business;
                        variant = "3";
                        break;
                    case BusinessHub4_5:
                        estateType = EstateType.Business;
                        variant = "4_5";
                        break;
                    case BusinessHub5:
                        estateType = EstateType.Business;
                        variant = "5";
                        break;
                    case Premium_Unclassified:
                    case Premium_Cisco:
                    case Premium_Tropos:
                    case Premium_Colubris:
                    case Premium_Proxim:
                    case Premium_Netgear:
                    case Premium_HewlettPackard:
                        estateType = EstateType.Premium;
                        variant = unknown;
                        break;
                    default:
                        estateType = EstateType.Unknown;
                        break;
                }

                // Fold rules traced: {HomeHub3a, HomeHub5a} ends as Consumer with variant M, and
                // {HomeHub5a, BusinessHub3} ends as ConsumerOrBusiness with M. Any mix that
                // includes a Premium type together with another estate, or an unrecognised type,
                // ends as Unknown. Several Premium types end as Premium with M.
                if (mEstateType == EstateType.None) {
                    mEstateType = estateType;
                    mEstateVariant = variant;
                } else if (mEstateType == EstateType.Unknown) {
                    // Once the type is Unknown it stays Unknown for the remaining access points.
                    continue;
                } else if (mEstateType == estateType) {
                    mEstateVariant = variantMultiple;
                } else if (estateType == EstateType.Premium) {
                    mEstateType = EstateType.Unknown;
                    mEstateVariant = unknown;
                } else if (estateType == EstateType.Business && (mEstateType == EstateType.Consumer || mEstateType == EstateType.ConsumerOrBusiness)) {
                    mEstateType = EstateType.ConsumerOrBusiness;
                    mEstateVariant = variantMultiple;
                } else if (estateType == EstateType.Consumer && (mEstateType == EstateType.Business || mEstateType == EstateType.ConsumerOrBusiness)) {
                    mEstateType = EstateType.ConsumerOrBusiness;
                    mEstateVariant = variantMultiple;
                } else {
                    mEstateType = EstateType.Unknown;
                    mEstateVariant = unknown;
                }
            }


        // None cannot remain here after a non-empty set, because the first access point always
        // replaces it; Unknown falls to the default U.
        switch (mEstateType) {
            case Consumer:
                mEstate = estateConsumer;
                break;
            case Business:
                mEstate = estateBusiness;
                break;
            case Premium:
                mEstate = estatePremium;
                break;
            case ConsumerOrBusiness:
                mEstate = estateConsumerBusiness;
                break;
            default:
                mEstate = unknown;
                break;
        }

        // The BSSID saved here is later compared with the gateway MAC in testGatewayMac.
        if ((pWifiManager != null) && (pWifiManager.getConnectionInfo() != null)) {
            mCurrBSSID = pWifiManager.getConnectionInfo().getBSSID();
            mCurrSSID = pWifiManager.getConnectionInfo().getSSID();
            setSSIDIndex();
        }
    }

    /**
     * DhcpInfo keeps IPv4 addresses with the first octet in the low byte. Reversing the bytes and
     * writing the result big-endian puts the octets in dotted order; for example 0x0A01A8C0
     * becomes the bytes C0 A8 01 0A, which read as 192.168.1.10.
     */
    private static byte[] iaddr2bytes(int addr) {
        int val = Integer.reverseBytes(addr);
        return ByteBuffer.allocate(4).putInt(val).array();
    }

    /**
     * Builds dotted text from the four bytes and drops the trailing dot. Masking with 0xff turns a
     * signed byte such as -64 into 192. When the instance is not sampled it returns an empty
     * string.
     */
    private String iaddr2str(int addr) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return "";
        }
        String str = "";
        byte bytes[] = iaddr2bytes(addr);
        for (int b : bytes) {
            b &= 0xff;
            str += "" + b + ".";
        }

        return str.substring(0, str.length() - 1);
    }

    /**
     * Treats two MAC strings as the same device when bytes 1 to 4 of their parsed forms agree.
     * Bytes 0 and 5 are not compared, so addresses that differ only in their first or last byte
     * still match. Null input or a null parse result gives false.
     */
    private boolean testMacs(String m1, String m2) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return false;
        }

        if (m1 != null && m2 != null) {
            byte b1[] = APTypeUtils.BSSIDSTR2Bytes(m1);
            byte b2[] = APTypeUtils.BSSIDSTR2Bytes(m2);
            if (b1 != null && b2 != null && b1[1] == b2[1] && b1[2] == b2[2] && b1[3] == b2[3] && b1[4] == b2[4])
                return true;
        }
        return false;
    }

    /**
     * Scans the ARP table for the row of the given IP and returns its MAC text. Dots in the IP are
     * escaped so they match only literal dots. The result is null when ip is null, no row matches
     * or the file cannot be read, and an empty string when the instance is not sampled.
     */
    private String getHardwareAddress(String ip) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return "";
        }
        String hwAddress = null;
        ReportingLogger.v(TAG, "getHardwareAddress for ip:" + ip);
        try {
            if (ip != null) {
                String reg = String.format(MAC_RE, ip.replace(".", "\\."));

                Pattern p = Pattern.compile(reg);
                BufferedReader br = new BufferedReader(new FileReader(ARPFILE), 256);

                String line;

                while ((line = br.readLine()) != null) {
                    //Regex match attempt
                    Matcher matcher = p.matcher(line);
                    if (matcher.matches()) {
                        hwAddress = matcher.group(1);
                        // The first matching row wins.
                        break;
                    }
                }

                br.close();
            } else ReportingLogger.e(TAG, "ip is null");
        } catch (IOException e) {
            ReportingLogger.e(TAG, "Can't open/read file ARP: " + e.getMessage());
        }

        return hwAddress;
    }

    /**
     * For Consumer, Business and ConsumerOrBusiness estates, compares the gateway's ARP MAC with
     * the connected BSSID: no ARP entry gives L, a match gives P and a mismatch gives F. Other set
     * estates give N, and with estate None mGateway keeps its previous value.
     */
    private void testGatewayMac(DhcpInfo pDhcpInfo) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }
        ReportingLogger.v(TAG, "diagnoseGatewayMac currBSSID=" + mCurrBSSID);

        if (mEstateType != EstateType.None) {

            if (mEstateType == EstateType.Consumer || mEstateType == EstateType.Business || mEstateType == EstateType.ConsumerOrBusiness) {
                String hwAddress = getHardwareAddress(iaddr2str(pDhcpInfo.gateway));
                if (hwAddress == null)
                    mGateway = gatewayLookupFailed;
                else if (testMacs(mCurrBSSID, hwAddress))
                    mGateway = passed;
                else
                    mGateway = failed;
            } else {
                mGateway = gatewayNotApplicable;
            }
        }
        ReportingLogger.v(TAG, "diagnoseGatewayMac result=" + mGateway);
    }

    /**
     * Requests the generate_204 URL with caches off and redirects not followed, through
     * HttpURLConnectionWithTimeout with 5 s connect and read limits. Only a 204 passes, so a
     * redirect returns its 3xx code and fails. A null response code is treated as 408, a malformed
     * URL counts as passed, and any other I/O error leaves the result failed.
     */
    private boolean testPinhole() {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return false;
        }
        boolean pinholePassed = false;
        int httpResponseCode = 0;
        ReportingLogger.v(TAG, "testPinhole");
        try {
            URL url = new URL(PINHOLEURL);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDefaultUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);

            HttpURLConnectionWithTimeout connectionWithTimeout = new HttpURLConnectionWithTimeout(urlConnection, PINHOLE_CONNECT_TIMEOUT_MS, PINHOLE_READ_TIMEOUT_MS);

            connectionWithTimeout.connect();
            Integer responseCode = connectionWithTimeout.getResponseCode();
            httpResponseCode = responseCode == null ? 408 : responseCode.intValue();

            if (httpResponseCode == 204) pinholePassed = true;

        } catch (MalformedURLException e) {
            pinholePassed = true;
        } catch (IOException e) {
        }

        if (pinholePassed) mPinhole = passed;
        else mPinhole = failed;

        return pinholePassed;
    }

    /**
     * Counts configured networks with a non-null SSID that APTypeUtils.isBTSSID accepts. A null
     * manager or a null list gives -1, and toString then omits CF.
     */
    private void testWifiConfig(WifiManager pWifiManager) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }

        ReportingLogger.v(TAG, "testWifiConfig");

        if (pWifiManager != null) {
            List<WifiConfiguration> configList = pWifiManager.getConfiguredNetworks();

            if (configList != null) {
                // Reset before counting so that a repeated call does not add to an earlier total.
                mWiFiConfigCount = 0;
                for (final WifiConfiguration config : configList) {
                    if (config.SSID != null) {
                        if (APTypeUtils.isBTSSID(config.SSID))
                            mWiFiConfigCount++;

                    }
                }

            } else {
                ReportingLogger.v(TAG, "No wifi networks configured or couldn't get the list");
                mWiFiConfigCount = -1;
            }
        } else {
            mWiFiConfigCount = -1;
        }
    }

    /**
     * Builds the report in a fixed key order, one KEY:value; pair for each field that is set. For
     * example, a pass with only launch reason T, Wi-Fi on and two configured networks gives
     * LB:T;WO:Y;CF:2;. The ES entry carries estate, variant and SSID index, as in ES:C:3a:2;.
     */
    @Override
    public String toString() {
        String diagnosticsStr = "";
        
        if (mLaunchedBy != null)
            diagnosticsStr += launchedByKey + fieldSep + mLaunchedBy + keySep;
        if (mWifiOn != null)
            diagnosticsStr += wifiOnKey + fieldSep + mWifiOn + keySep;

        if (mWiFiConfigCount >= 0)
            diagnosticsStr += configKey + fieldSep + mWiFiConfigCount + keySep;

        if (mNetwork != null)
            diagnosticsStr += networkKey + fieldSep + mNetwork + keySep;
        if (mRSSI != null)
            diagnosticsStr += rssiKey + fieldSep + mRSSI + keySep;
        if (mLinkSpeed != null)
            diagnosticsStr += linkSpeedKey + fieldSep + mLinkSpeed + keySep;
        if (mEstate != null)
            diagnosticsStr += estateKey + fieldSep + mEstate + fieldSep + mEstateVariant + fieldSep + mSSIDIndex + keySep;
        if (mIPAddress != null)
            diagnosticsStr += ipAddressKey + fieldSep + mIPAddress + keySep;
        if (mGateway != null) diagnosticsStr += gatewayAddressKey + fieldSep + mGateway + keySep;
        if (mTime > -1)
            diagnosticsStr += timeKey + fieldSep + mTime + keySep;
        if (associationValue != null)
            diagnosticsStr += associationKey + fieldSep + associationValue + keySep;
        if (connectionChangeValue != null)
            diagnosticsStr += connnectionChangeKey + fieldSep + connectionChangeValue + keySep;
        if (mPinhole != null)
            diagnosticsStr += pinholeKey + fieldSep + mPinhole + keySep;
        if (mInternetConnectivity != null)
            diagnosticsStr += internetConnectivityKey + fieldSep + mInternetConnectivity + keySep;
        if (mRogueHotspot != null)
            diagnosticsStr += rogueHotspotKey + fieldSep + mRogueHotspot + keySep;
        if (mLogin != null) diagnosticsStr += loginKey + fieldSep + mLogin + keySep;

        ReportingLogger.v(TAG, "OMT toString " + diagnosticsStr);
        return diagnosticsStr;
    }

    /**
     * A string longer than 100 characters is cut to its first 99, so pairs near the end, such as
     * login, can be lost from what is sent.
     */
    private String getOmnitureString() {
        String strOmniture = toString();
        if (strOmniture.length() > 100) strOmniture = strOmniture.substring(0, 99);
        return strOmniture;
    }

    /**
     * Grades the DHCP-assigned address and then runs the gateway MAC check. The gateway check
     * reads mEstateType, so its result depends on setEstateType having run earlier in the same
     * pass. Exceptions are logged, and fields set before the failure are kept.
     */
    private void diagnoseDhcp(DhcpInfo pDhcpInfo) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }
        ReportingLogger.v(TAG, "diagnoseDhcp");

        if (!mDoDetailedTests) return;

        // These are plain text prefixes, so any address starting with 192., for example, takes the
        // private branch.
        String privateNetwork10 = "10.";
        String privateNetwork192 = "192.";
        String privateNetwork172 = "172.";
        String privateNetworkLinkLocal = "169.";
        String myAddr;

        try {
            if (pDhcpInfo != null) {
                myAddr = iaddr2str(pDhcpInfo.ipAddress);
                ReportingLogger.d(TAG, "diagnoseDhcp myAddr=" + myAddr);
                // Addresses starting 10., 192. or 172. count as passed unless the lease has
                // expired. Link-local 169. and everything else count as failed.
                if (myAddr.startsWith(privateNetwork10) || myAddr.startsWith(privateNetwork192) || myAddr.startsWith(privateNetwork172)) {
                    if (testLeaseExpired(pDhcpInfo)) mIPAddress = dhcpInvalidLease;
                    else mIPAddress = passed;
                } else if (myAddr.startsWith(privateNetworkLinkLocal)) {
                    mIPAddress = failed;
                } else {
                    mIPAddress = failed;
                }

                // Runs only when DHCP info is present.
                testGatewayMac(pDhcpInfo);
            } else mIPAddress = failed;
        } catch (Exception e) {
            ReportingLogger.e(TAG, "Can't diagnose DHCP error " + e.toString());
        }
    }

    /**
     * Runs the WifiManager-based checks and returns this so calls can be chained. An exception in
     * the first block is logged, and the DHCP step still runs after it.
     */
    public WiFiDiagnostics diagnoseWiFi(Context pContext, WifiManager pWifiManager) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return this;
        }
        APTypeUtils.getInstance(pContext);
        ReportingLogger.v(TAG, "diagnoseWiFi");

        if (!mDoDetailedTests) return this;

        try {
            // The configured network count is taken whether or not Wi-Fi is on.
            testWifiConfig(pWifiManager);

            if (pWifiManager.isWifiEnabled()) {
                setWifiIsOn();

                WifiInfo currentWifiInfo = pWifiManager.getConnectionInfo();
                if (currentWifiInfo != null && currentWifiInfo.getSupplicantState() != null) {
                    // Link speed, signal and estate are read only in the listed detailed states.
                    // In others, such as DISCONNECTED or SCANNING, those fields stay null, so SS,
                    // LS and ES are left out of the report.
                    NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(currentWifiInfo.getSupplicantState());
                    switch (detailedState) {
                        case CONNECTING:
                        case OBTAINING_IPADDR:
                        case AUTHENTICATING:
                        case FAILED:
                        case SUSPENDED:
                        case CONNECTED:
                            setLinkSpeed(currentWifiInfo.getLinkSpeed());
                            setRSSI(currentWifiInfo.getRssi());
                            setEstateType(pWifiManager);
                            break;
                        default:
                            break;
                    }

                }
            } else {
                setWifiIsOff();
            }

        } catch (Exception e) {
            ReportingLogger.e(TAG, "Can't perform wifi tests " + e.toString());
        }
        // DHCP is diagnosed after the estate type is set, since the gateway check needs it.
        DhcpInfo dhcpInfo = pWifiManager.getDhcpInfo();
        diagnoseDhcp(dhcpInfo);
        ReportingLogger.v(TAG, "diagnoseWiFi COMPLETED: ES" + mEstateType);
        return this;
    }// End diagnoseWifi

    /**
     * The public result setters have no sampling check; each one overwrites a single field, so the
     * last call before trackDiagnostics decides the value sent. The setters that return this can
     * be chained.
     */
    public void setNetworkNone() {
        mNetwork = networkNone;
    }

    public void setNetworkNonBTWithInternet() {
        mNetwork = networkNonBTWithInternet;
    }

    public void setNetworkNonBTWithoutInternet() {
        mNetwork = networkNonBTWithoutInternet;
    }

    public WiFiDiagnostics setNetworkBT() {
        mNetwork = networkBT;
        return this;
    }

    public void setNetworkFon() {
        mNetwork = networkFON;
    }

    public void setNetworkBT8021X() {
        mNetwork = networkBT8021X;
    }

    public void setNetworkBTOpenSSID() {
        mNetwork = networkBTOpenSSID;
    }

    public WiFiDiagnostics setRogueHotspotPass() {
        mRogueHotspot = passed;
        return this;
    }

    public WiFiDiagnostics setRogueHotspotFail() {
        mRogueHotspot = failed;
        return this;
    }

    /**
     * Stores E under the rogue hotspot key.
     */
    public void setRogueHotspotError() {
        mRogueHotspot = rogueHotspotError;
    }

    public WiFiDiagnostics setRogueHotspotUnknown() {
        mRogueHotspot = unknown;
        return this;
    }

    public WiFiDiagnostics setInternetConnectivityPass() {
        mInternetConnectivity = passed;
        return this;
    }

    public WiFiDiagnostics setInternetConnectivityFail() {
        mInternetConnectivity = failed;
        return this;
    }

    /**
     * Login outcome setters; each one replaces the single LO value.
     */
    public void setLoginPass() {
        mLogin = passed;
    }

    public WiFiDiagnostics setLoginAlreadyLoggedIn() {
        mLogin = loginAlreadyLoggedIn;
        return this;
    }

    public WiFiDiagnostics setLoginConnectionError() {
        mLogin = loginConnectionError;
        return this;
    }

    public void setLoginRedirectError() {
        mLogin = loginRedirectError;
    }

    public void setLoginNoCredentials() {
        mLogin = loginNoCredentials;
    }

    public WiFiDiagnostics setLoginCredentialError() {
        mLogin = loginCredentialError;
        return this;
    }

    public WiFiDiagnostics setLoginUnknownError() {
        mLogin = unknown;
        return this;
    }

    public void setLoginDynamicError() {
        mLogin = loginDynamicError;
    }

    /**
     * Record a pinhole result directly, without running testPinhole.
     */
    public void setPinHolePass() {
        mPinhole = passed;
    }

    public void setPinHoleFail() {
        mPinhole = failed;
    }

    /**
     * Launch setters delegate to setLaunchedBy, which also counts the call.
     */
    public void setLaunchedByTimer() {
        setLaunchedBy(launchedByTimer);
    }

    public WiFiDiagnostics setLaunchedByUser() {
        setLaunchedBy(launchedByUser);
        return this;
    }

    /**
     * Writes the static connection change value, reported as CC:S on every instance until clear()
     * runs.
     */
    public WiFiDiagnostics setAuthAbortedChangeInSSID() {
        connectionChangeValue = connectionChangeSSIDChanged;
        return this;
    }

    public void setLaunchedByUnknown() {
        setLaunchedBy(launchedByUnknown);
    }

    public WiFiDiagnostics setLaunchedByWiFiEvent() {
        setLaunchedBy(launchedByWiFiEvent);
        return this;
    }

    /**
     * Converts milliseconds to whole seconds, capped at 999. The cast to int happens before the
     * division, so 12,345 ms becomes 12 s and 1,500,000 ms becomes 999. A negative result is
     * stored as -1, which keeps TM out of the report.
     */
    public WiFiDiagnostics setTime(long pTimeMs) {
        int mtime = (int) pTimeMs / 1000;
        if (mtime < 0) {
            ReportingLogger.e(TAG, "invalid login time < 0");
            mtime = -1;
        } else if (mtime > MAXLOGINTIME) mtime = MAXLOGINTIME;

        mTime = mtime;

        return this;
    }

    public void setLaunchedByUIRefresh() {
        setLaunchedBy(launchedByUIRefresh);
    }

    /**
     * Resets every report field to unset, including the static connection change value, so the
     * next pass starts with estate None and with TM, CF and AF omitted. isDummy, the sampling
     * decision, the counter and the detailed-test flag are left unchanged.
     */
    public void clear() {
        ReportingLogger.d(TAG, "clear");
        mNetwork = null;
        mEstate = null;
        mIPAddress = null;
        mGateway = null;
        mPinhole = null;
        mInternetConnectivity = null;
        mRogueHotspot = null;
        mLogin = null;
        mLinkSpeed = null;
        mRSSI = null;
        mWifiOn = null;
        mLaunchedBy = null;
        mLaunchedByCnt = 0;
        mRssiVal = 0;
        mLinkSpeedVal = 0;
        mEstateType = EstateType.None;
        mEstateVariant = null;
        mCurrBSSID = null;
        mCurrSSID = null;
        mSSIDIndex = 0;
        mTime = -1;
        mWiFiConfigCount = -1;
        associationValue = null;
        connectionChangeValue = null;

    }
    /**
     * None is the start state of the fold in setEstateType; once the fold reaches Unknown it stays
     * Unknown.
     */
    private enum EstateType {Premium, Consumer, Business, ConsumerOrBusiness, Unknown, None}

    /**
     * Passing false makes diagnoseWiFi and diagnoseDhcp return before measuring anything.
     */
    public void doDetailedTests(boolean val) {
        mDoDetailedTests = val;
    }

    /**
     * Maps the intent's startup code to a launch reason; a null intent leaves the reason unset.
     */
    public void setLaunchTypeForDiagnostics(Intent intent) {
        if (isSamplingIgnore) {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
            return;
        }
        if (intent != null) {
            // A missing extra falls back to EXTRA_STARTUP_UNKNOWN, and an unlisted code such as
            // EXTRA_STARTUP_DISPLAY goes to the default case; both record U.
            int launchType = intent.getIntExtra(EXTRA_STARTUP_TYPE, EXTRA_STARTUP_UNKNOWN);
            switch (launchType) {
                case EXTRA_STARTUP_TIMER:
                    setLaunchedByTimer();
                    break;
                case EXTRA_STARTUP_USER:
                    setLaunchedByUser();
                    break;
                case EXTRA_STARTUP_WIFI:
                    setLaunchedByWiFiEvent();
                    break;
                case EXTRA_STARTUP_UIREFRESH:
                    setLaunchedByUIRefresh();
                    break;
                case EXTRA_STARTUP_UNKNOWN:
                    setLaunchedByUnknown();
                    break;
                default:
                    setLaunchedByUnknown();
            }

        }
    }

    /**
     * Sends the report only for a sampled, non-dummy instance.
     */
    @SuppressLint("NewApi")
    public void trackDiagnostics(Context context) {
        if (!isSamplingIgnore && !isDummy) {
            // Runs before the string is built so that the AF grade is included in it.
            checkSSIDStatus(context);
            ReportingLogger.i(TAG, "OMT trackDiagnosti called");
            String strOmniture = getOmnitureString();
            if (strOmniture != null && !strOmniture.isEmpty()) {
                ReportingLogger.i(TAG, "OMT STRING: " + strOmniture);
                try {
                    AMCHelper.getInstance(context).trackAction("BTWifiDiagnostics", "diagnostics", strOmniture);
                    // clear() runs before Firebase logging, which uses the string already built.
                    // If trackAction throws, both clear() and the Firebase event are skipped and
                    // the fields are kept.
                    clear();
                    logFirebaseEvents(context, strOmniture);
                } catch (Exception e) {
                    ReportingLogger.e(TAG, "Trackdiagnostics error " + e.toString());
                }

            } else ReportingLogger.i(TAG, "OMT not valid RETURN");
        }else
        {
            ReportingLogger.i(TAG, "Sampling -->RETURN");
        }
    }

    private void setSamplingCount(Context context) {
    }

    // Firebase hook: the report as an event parameter; subclasses may override
    @SuppressLint("MissingPermission")
    protected void logFirebaseEvents(Context context, String strOmniture) {
        // The whole report goes into one string parameter under an event named after the analytics
        // action.
        Bundle params = new Bundle();
        params.putString("diagnostics", strOmniture);
        FirebaseAnalytics.getInstance(context).logEvent("BTWifiDiagnostics", params);
    }
    /**
     * Counts the configured networks whose unquoted SSID is in the fixed name list and whose
     * status is DISABLED, then grades that count into associationValue.
     */
    private void checkSSIDStatus(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int foncounter = 0;
        ReportingLogger.d(TAG, "checkSSIDStatus");

        List<WifiConfiguration> configList = wifiMgr.getConfiguredNetworks();
        if (configList != null) {
            for (final WifiConfiguration config : configList) {
                if (config.SSID != null && isBTWifiSSID(config.SSID) && config.status == WifiConfiguration.Status.DISABLED) {
                    foncounter++;
                }
            }
        }

        // More than 5 disabled networks gives H, and 2 to 5 gives M. Any other count, including
        // zero, gives L.
        if (foncounter > 5)
            associationValue = associationFailHigh;
        else
            if (foncounter > 1 && foncounter <= 5)
                associationValue = associationFailMedium;
            else
                associationValue = associationFailLow;

    }

    /**
     * The SSID is unquoted first, so "\"BTWiFi\"" matches BTWiFi. Matching is case-sensitive,
     * which is why both BTWiFi-with-FON and BTWifi-with-FON are listed.
     */
    private boolean isBTWifiSSID(String SSID) {
        String btWifiSSIDS = "BTFON,BTWiFi,BTOpenzone,BTOpenzone-H,BTOpenzone-B,BTWiFi-with-FON,BTWifi-with-FON,_BTWi-fi,BTWi-fi";
        // A match is an exact comparison against each name in the comma-joined list.
        return Arrays.asList(btWifiSSIDS.split(",")).contains(removeQuotationsInCurrentSSIDForJellyBean(SSID));
    }

    //For removing quotes on the SSID for Andriod 17
    private String removeQuotationsInCurrentSSIDForJellyBean(String pSSID) {
        // A null SSID becomes an empty string, which matches no listed name.
        if (pSSID == null) {
            return "";
        }
        // Quotes are removed only on API 17 and later, and only when the SSID both starts and ends
        // with one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && pSSID.startsWith("\"") && pSSID.endsWith("\"")) {
            return pSSID.substring(1, pSSID.length() - 1);
        }
        return pSSID;
    }
}
