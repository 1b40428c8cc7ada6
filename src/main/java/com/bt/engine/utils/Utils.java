package com.bt.engine.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.bt.engine.ssid.DynamicSSIDHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Class which implements utility methods
 *
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * To remove the Quotations marks in the start and last of the string so
     * that API would work as expected.
     *
     * @param currentSSIDString
     * @return
     */
    public static String removeQuotationsInCurrentSSIDForJellyBean(String currentSSIDString) {

        // A null SSID becomes "", so callers can always call string methods on the result.
        if (currentSSIDString == null) {
            return "";
        }
        // From API 17 Android wraps SSIDs in double quotes. They are stripped only when both ends
        // are quoted, so "\"Net\"" becomes Net and an unquoted value is unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (currentSSIDString.startsWith("\"") && currentSSIDString.endsWith("\"")) {
                currentSSIDString = currentSSIDString.substring(1, currentSSIDString.length() - 1);
            }
        }
        return currentSSIDString;
    }

    /**
     * This method replaces the dev api invalid request character with the
     * corredponding equalent one. This is needed because dev api will fail if
     * these characters are present in the String to be submitted
     *
     * @param text
     * @return
     */
    public static String replaceDevApiInvalidCharacters(String text) {

        // & must be replaced first; otherwise the & inside &lt; and &gt; would be escaped again.
        // Example: a<b&c becomes a&lt;b&amp;c.
        if (text.contains("&")) {
            text = text.replace("&", "&amp;");
        }
        if (text.contains("<")) {
            text = text.replace("<", "&lt;");
        }
        if (text.contains(">")) {
            text = text.replace(">", "&gt;");
        }
        return text;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceID(Context context) {

        String macAddress = "";

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // From API 23 the MAC is read from the wlan0 interface instead of the connection info.
        // Below API 23 both branches give the connection info's form: lower case, no colons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            macAddress = getWifiMacAddress();
        else if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null)
            macAddress = wifiManager.getConnectionInfo().getMacAddress().replace(":", "");
        else
            macAddress = getWifiMacAddress().replace(":", "").toLowerCase(Locale.ROOT);

        // Falls back to Build.SERIAL when no MAC could be read.
        if (macAddress == null || macAddress.equals("")) {
            return Build.SERIAL;
        }
        return macAddress;
    }

    @SuppressLint("NewApi")
    private static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the wlan0 interface is considered, and the method returns at the first
                // match.
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] mac = intf.getHardwareAddress();

                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Negative bytes print as two unsigned hex digits. Example: bytes 0x0A, 0xFF
                    // give "0A:FF:", and the trailing colon is dropped below to give "0A:FF".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        // Returns "" when there is no wlan0 interface or on any exception.
        return "";
    }

    /**
     * To check the Internet is available or not
     *
     * @param mContext
     * @return true if internet is available else false
     */
    @SuppressLint("MissingPermission")
    public static boolean hasActiveInternetConnection(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        int previousNetworkPreference = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? connectivityManager.getNetworkPreference() : ConnectivityManager.TYPE_WIFI;
        HttpURLConnection urlc = null;
        try {
            // From API 23 the whole process is bound to the first Wi-Fi network that accepts the
            // binding, so the probe goes over Wi-Fi rather than mobile data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager != null) {
                    for (Network net : connectivityManager.getAllNetworks()) {
                        if (connectivityManager.getNetworkInfo(net) != null && connectivityManager.getNetworkInfo(net).getType() == ConnectivityManager.TYPE_WIFI) {
                            boolean bindProcessToWiFi = connectivityManager.bindProcessToNetwork(net);
                            if (bindProcessToWiFi) {
                                EngineLogger.d(TAG, "bindProcessToWiFi() called : [" + bindProcessToWiFi + "]");
                                break;
                            }
                        }
                    }
                }
            } else
                connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);

            urlc = (HttpURLConnection) (new URL("http://www.apple.com/library/test/success.html")
                    .openConnection());
            // The connect and read timeouts are both limited to 1.5 s.
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();
            connected = false;
            // success page will not be returned when we are not authenticated
            // on the hotspot portal.
            StringBuilder sb = new StringBuilder();

            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));

                String line;
                // Will break when it reaches end of content/input
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();

                EngineLogger.v(TAG, "Authenticaiton Response is: " + (sb != null ? sb.toString() : " NO RESPONSE CONTENT!!!"));

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            // The check URL should succeed, but the hotspot portal flow will redirect
            if (urlc.getResponseCode() == 200 && (sb.toString().contains("www.portal-one.example") || sb.toString().contains("www.portal-two.example"))) {
                connected = false;
            } else if (urlc.getResponseCode() == 200) {
                connected = true; // check URL successful and not redirected
                // to the hotspot portal
            }

            EngineLogger.i(TAG, "hasActiveInternetConnection: Code : " + urlc.getResponseCode() + "  CONNECTION: " + (urlc.getResponseCode() == 200));
        } catch (Exception e) {
            EngineLogger.e(TAG, "Error checking internet connection", e);
        }
        if (urlc != null)
            urlc.disconnect();
        // Runs even after an exception so the process is not left bound to Wi-Fi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            connectivityManager.bindProcessToNetwork(null);
        else
            connectivityManager.setNetworkPreference(previousNetworkPreference);

        // This does network I/O. On the main thread Android throws NetworkOnMainThreadException,
        // which is caught above and reported as false.
        return connected;
    }

    /**
     * To get the SSID from the wireinfo object. Looks through the configured
     * networks for one matching the network id of the passed in WifiInfo
     * object
     *
     * @param mWifiManager
     * @param wifiInfo
     * @return
     */
    public static String getSSID(Context context, WifiManager mWifiManager, WifiInfo wifiInfo) {
        // Android 8.1+ / API 27
        List<WifiConfiguration> wifiConfigurations = mWifiManager.getConfiguredNetworks();
        if (wifiConfigurations != null) {

            for (WifiConfiguration config : wifiConfigurations) {

                // config.SSID is returned as configured, normally quoted. The result is "" when no
                // configured network matches or the list is null.
                if (config.networkId == wifiInfo.getNetworkId()) {
                    EngineLogger.i(TAG, "getSSID : found matching network ID: " + wifiInfo.getNetworkId() + ", SSID: " + config.SSID);
                    return config.SSID;
                }
            }

        } else {
            EngineLogger.i(TAG, "getSSID() wifiConfigurations NULL --> RETURN");
            return "";
        }

        return "";
    }

    /**
     * Utility method which says if the current SSID is one of the current
     * hotspot SSIDs or not
     *
     * @param context
     * @param networkInfo
     * @return
     */
    public static boolean isBTWifiSSID(Context context, WifiManager wifiManager, WifiInfo networkInfo) {

        String currentSSIDString = "";

        // Below API 27 the SSID comes straight from WifiInfo. From API 27 it is looked up among
        // the configured networks. Both results are unquoted next.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) { // below O.MR1 - Android 8.1

            currentSSIDString = networkInfo.getSSID();
        } else {

            // Android 8.1+ / API 27
            currentSSIDString = Utils.getSSID(context, wifiManager, networkInfo);
        }
        currentSSIDString = removeQuotationsInCurrentSSIDForJellyBean(currentSSIDString);
        boolean isBTWifi = DynamicSSIDHandler.getInstance().isCurrentSSID(context, currentSSIDString);
        EngineLogger.i(TAG, "isBTWifiSSID: " + isBTWifi);
        return isBTWifi;
    }

    public static void showToast(final Context context, final String message) {
    }

    /**
     * Puts the notification on the app's "bt_wifi" channel, which it creates first (a repeat
     * creation changes nothing); Android 8 and later post no notification without a channel.
     */
    public static void setAppChannel(NotificationManager notificationManager, Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("bt_wifi",
                    "BT Wi-fi", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("bt_wifi");
        }
    }
}
