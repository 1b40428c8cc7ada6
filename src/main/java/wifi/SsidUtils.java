package wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.bt.engine.utils.Utils;

/**
 * Reads the SSID of the current Wi-Fi connection the way the engine does (Utils.isBTWifiSSID).
 */
public final class SsidUtils {

    private SsidUtils() {
    }

    /** The SSID as Android gives it (normally quoted), or null without connection info. */
    public static String readSsid(Context context, WifiManager wifiManager, WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return wifiInfo.getSSID();
        }
        return Utils.getSSID(context, wifiManager, wifiInfo);
    }

    /** The SSID without the double quotes Android wraps it in. */
    public static String normalizeSsid(String ssid) {
        return Utils.removeQuotationsInCurrentSSIDForJellyBean(ssid);
    }
}
