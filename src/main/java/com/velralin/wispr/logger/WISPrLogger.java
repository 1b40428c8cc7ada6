/*
 * Logs a device in and out of a captive Wi-Fi portal that answers with WISPr XML. login wraps
 * tryToLogin, which on API 23+ binds the process to Wi-Fi, sends the credentials, parses the reply
 * and stores the reply's logoff URL in default shared preferences. logout later reads that URL
 * back, or DefaultLogoutURL if none was saved. Results are string codes such as "150", "255",
 * "100", "REPLY_..." or fixed "TWO_..." markers, and error paths clear the process network
 * binding.
 */
package com.velralin.wispr.logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.bt.mnie.btwificonfig.ErrorFileParser;
import com.bt.mnie.wispr.R;
import com.velralin.wispr.handler.WISPrInfoHandler;
import com.velralin.wispr.handler.WISPrResponseHandler;
import com.velralin.wispr.oreo.Logger;
import com.velralin.wispr.util.HttpUtils;
import com.velralin.wispr.util.WISPrUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WISPrLogger implements WebLogger {

    /**
     * Used for preferences, string resources and the reply-error lookup, separately from the
     * Context passed to login.
     */
    private Context appContext;
    private static String TAG = WISPrLogger.class.getCanonicalName();
    private static String DefaultLogoutURL = "https://www.wifi-portal.example:8443/wbacClose";


    public WISPrLogger(Context context) {
        appContext = context;
    }

    /**
     * Never throws; every failure becomes a string. An SSLException gives "TWO_CERT_ERROR", a
     * SocketTimeoutException on a URL containing "geoapp" gives "TWO_ALREADY_CONNECTED", and
     * anything else gives "other exception". Each catch first clears any binding tryToLogin set.
     */
    @Override
    public String login(String user, String pwd, String url, Context context) {
        long start = System.nanoTime();
        String response = null;
        try {
            response = tryToLogin(user, pwd, url, context);
        } catch (SSLException ssle) {
            unBindFromWiFiIfNecessary((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            Logger.d(TAG, "login: Exception:  " + ssle.getLocalizedMessage());
            response = "TWO_CERT_ERROR";
        } catch (Exception e) {
            unBindFromWiFiIfNecessary((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            Log.d(TAG, "login: Exception: " + e.getLocalizedMessage());
            if (e instanceof SocketTimeoutException && url.contains("geoapp"))
                response = "TWO_ALREADY_CONNECTED";
            else
                response = "other exception";
        }
        return response;
    }


    /**
     * A page with no WISPr XML counts as logged out ("150"). With XML, only message type 130
     * together with response code 150 gives "150". An exception is logged and leaves the initial
     * "255".
     */
    @Override
    public String logout() {
        String code = "255";
        try {
            String URL = HttpUtils.getUrl(getLogoutUrl());
            String m = WISPrUtil.getWISPrXML(URL);
            if (m != null) {
                WISPrInfoHandler h = new WISPrInfoHandler();
                Xml.parse(m, h);
                String messageType = h.getMesageType();
                String responseCode = h.getResponseCode();
                if (messageType.equalsIgnoreCase("130") && responseCode.equalsIgnoreCase("150"))
                    code = "150";
                else
                    code = "255";
            } else {
                code = "150";
            }
        } catch (Exception e) {
            Log.d(TAG, "logout: Exception: " + e.getLocalizedMessage());
        }
        return code;
    }




    /**
     * Returns the reply's WISPr response code, or "255" when the response is null. It can also
     * return the raw "Unknown Error" string, "TWO_ALREADY_CONNECTED" when a geoapp page has no
     * LoginURL, or "REPLY_" plus the reply message for a listed code-100 error.
     */
    private String tryToLogin(String user, String pwd, String url, Context context) throws IOException, SAXException, ParserConfigurationException, FactoryConfigurationError, SSLException {

        long start = System.nanoTime();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every Wi-Fi network found is bound in turn, so if there are several, the last one in
        // getAllNetworks stays bound. Binding sends this process's traffic over Wi-Fi even when
        // another network is the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectivityManager.bindProcessToNetwork(network);
                }
            }
        }

        String code = "255";
        Map<String, String> params = null;
        params = new HashMap<String, String>();
        params.put("UserName", user);
        params.put("Password", pwd);

        String response = null;
        // geoapp URLs take two steps: fetch a page holding a LoginURL element, then send the
        // credentials to that URL after rewriting it. For example, "...?res=wispr&amp;id=7"
        // becomes "...?res=login&id=7".
        if (url.contains("geoapp")) {
            // FON hotspot
            response = HttpUtils.getUrl(url);
            String xmlUrl = retrieveLoginURLFromFONResponse(response);
            if (xmlUrl == null) {
                unBindFromWiFiIfNecessary(connectivityManager);
                return "TWO_ALREADY_CONNECTED";
            }
            url = xmlUrl;
            // Unescape the login URL and switch it from the WISPr to the login resource
            url = url.replaceAll("&amp;", "&");
            url = url.replace("?res=wispr","?res=login");

            response = HttpUtils.getFonUrl(url, params);
        } else {
            response = HttpUtils.getUrlByPost(url, params, context);
        }

        Logger.d(TAG, "tryToLogin response is --> " + response);

        if ("Unknown Error".equals(response)) {
            unBindFromWiFiIfNecessary(connectivityManager);
            return response;
        } else if (response != null) {
            String m = WISPrUtil.getWISPrXML(response);
            WISPrResponseHandler h = new WISPrResponseHandler();
            Xml.parse(m, h);
            // Overwrites the stored logoff URL on every parsed reply; logout and tryRogueLogin
            // read this value next.
            saveLogoutUrl(h.getLogoffURL());
            code = h.getResponseCode();
            // Code 100 with an empty reply message falls through and returns "100" with the
            // binding kept, as does every other code.
            if (code.equals("100")) {



                // Now handle error code 100, it can have two errors.
                String replyMessage = h.getReplyMessage();
                if (!replyMessage.equals("")) {
                    // A reply message "X" listed under HotspotReplyErrors is returned as
                    // "REPLY_X"; an unlisted one returns plain "100".
                    if (ErrorFileParser.errorKnown(appContext, replyMessage, "HotspotReplyErrors")) {
                        String hotspotError = "REPLY_" + replyMessage;
                        unBindFromWiFiIfNecessary(connectivityManager);
                        return hotspotError;
                    }
                    unBindFromWiFiIfNecessary(connectivityManager);
                    return code;
                }
            }
        }

        return code;
    }

    /**
     * Integer division by 100,000,000 gives tenths of a second, so 2,345,000,000 ns gives 23.
     * Values above 999 (99.9 s) are clamped to 999.
     */
    private int nanosecondsToTenthsOfASecond(long longValue) {
        int result = (int) (longValue / 100000000);
        if (result > 999)
            result = 999;
        return result;
    }

    /**
     * Returns the text of the first LoginURL element, or null. The lazy group stops at the first
     * closing tag, and '.' does not match line breaks, so a URL split across lines is not found.
     */
    private String retrieveLoginURLFromFONResponse(String fonResp) {
        if (fonResp.contains("LoginURL")) {
            Pattern pattern = Pattern.compile("<LoginURL>(.+?)</LoginURL>");
            Matcher matcher = pattern.matcher(fonResp);
            if (matcher.find()) {
                return matcher.group(1);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Passing null clears the process binding, so traffic follows the default network again. Below
     * API 23 nothing was bound, so nothing is done.
     */
    @TargetApi(23)
    private void unBindFromWiFiIfNecessary(ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null);
        }
    }

    /**
     * Posts the credentials to the stored logout URL rather than a login URL, and saves the
     * reply's logoff URL the same way tryToLogin does. Any failure is swallowed and "255" is
     * returned.
     */
    private String tryRogueLogin(String user, String pwd, Context context) {
        String code = "255";
        String url = getLogoutUrl();
        Map<String, String> params = null;
        params = new HashMap<String, String>();
        params.put("UserName", user);
        params.put("Password", pwd);
        String response = null;
        try {
            response = HttpUtils.getUrlByPost(url, params, context);

            if (response != null && !response.equals(null)) {
                String m = WISPrUtil.getWISPrXML(response);
                WISPrResponseHandler h = new WISPrResponseHandler();
                Xml.parse(m, h);
                saveLogoutUrl(h.getLogoffURL());
                code = h.getResponseCode();
            }
        } catch (Exception e) {

        }

        return code;
    }

    /**
     * commit writes synchronously, so a following getLogoutUrl sees the new value under the shared
     * wispr_logoutUrl key.
     */
    private void saveLogoutUrl(String url) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(appContext.getString(R.string.wispr_logoutUrl), url);
        editor.commit();
    }

    private String getLogoutUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return prefs.getString(appContext.getString(R.string.wispr_logoutUrl), DefaultLogoutURL);
    }
}
