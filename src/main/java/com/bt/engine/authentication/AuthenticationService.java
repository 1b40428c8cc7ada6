/*
 * Background service that reacts only to ACTION_AUTHENTICATION_INIT. It checks that the current
 * WiFi SSID exactly equals one of a fixed list of hotspot names, then tests internet access on a
 * new thread and starts SilentLoginManager when the test fails. The test binds the process to a
 * WiFi network, requests a fixed external page without following redirects and counts only HTTP
 * 200 as connected. It then unbinds in a finally block.
 */
package com.bt.engine.authentication;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bt.engine.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * On receiving {@link #ACTION_AUTHENTICATION_INIT} while connected to a BT hotspot, this service
 * checks internet access in a background thread and starts a silent login if the check fails.
 */

public class AuthenticationService extends Service {
    private static final String TAG = AuthenticationService.class.getSimpleName();
    /**
     * Only intents with exactly this action start any work; all others are ignored.
     */
    public final static String ACTION_AUTHENTICATION_INIT = "com.service.authentication.init";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, which this check turns into a no-op.
        if (intent != null) {
            if (intent.getAction() != null
                    && intent.getAction().equals(ACTION_AUTHENTICATION_INIT)) {

                if (intent.getAction().equals(ACTION_AUTHENTICATION_INIT)) {

                    processBroadcast();

                }
            }
        }

        return START_STICKY;
    }

    private void processBroadcast() {
        WifiManager  wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = Utils.removeQuotationsInCurrentSSIDForJellyBean(wifiInfo.getSSID());

        String btOpenHotspots = "BTFON,BTWiFi,BTOpenzone,BTOpenzone-H,BTOpenzone-B,BTWiFi-with-FON," +
                "BTWifi-with-FON,_BTWi-fi,BTWi-fi,BTWifi-X";
        // match whole SSIDs from the comma-separated list, not substrings
        if (Arrays.asList(btOpenHotspots.split(",")).contains(ssid)) {
            // Matching uses String.equals on each list entry, so a listed name in a different
            // letter case is skipped.
            doPingTest();
            Log.d(TAG, "processBroadcast() called  Connected to BT SSID --> : " + ssid);
        } else {
            Log.d(TAG, "processBroadcast() called  Connected to private SSID abort");
        }

    }

    private void doPingTest() {
        // The HTTP check runs on a new thread, so the network I/O stays off the thread calling
        // onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!hasActiveInternetConnection(AuthenticationService.this)) {
                    Log.i(TAG, "doPingTest: Failed");
                    SilentLoginManager silentLoginManager = new SilentLoginManager();
                    // Only a failed check starts the silent login, and it runs on this worker
                    // thread.
                    silentLoginManager.startLogin(getApplicationContext());
                }
            }
        }).start();
    }

    /**
     * System services come from the service itself; the context argument is not used in the body.
     */
    public boolean hasActiveInternetConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        HttpURLConnection urlc = null;
        try {
            bindProcessToWiFi(cm);

            // Redirects are not followed, so any redirect response gives a non-200 code and counts
            // as no internet.
            urlc = (HttpURLConnection) (new URL("http://www.apple.com/library/test/success.html").openConnection());
            urlc.setInstanceFollowRedirects(false);
            // Connect and read timeouts of 1500 ms each bound a stalled check to about 3 s before
            // the IOException path returns false.
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();

            Log.i(TAG, "hasActiveInternetConnection: Code : " + urlc.getResponseCode());
            Log.i(TAG, "hasActiveInternetConnection: " + (urlc.getResponseCode() == 200));
            return (urlc.getResponseCode() == 200);
        } catch (IOException e) {
            Log.e(TAG, "Error checking internet connection: " + e.getLocalizedMessage());
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
            // Unbinding sits in finally, so it runs after a 200 result, a non-200 result or an
            // IOException alike.
            unBindFromWiFiIfNecessary(cm);
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void bindProcessToWiFi(ConnectivityManager cm) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean result = false;
            if (cm != null) {
                // Binds to the first WiFi-type network that the system accepts. If none binds, the
                // request goes over the default network.
                for (Network network : cm.getAllNetworks()) {
                    final NetworkInfo info = cm.getNetworkInfo(network);
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        result = cm.bindProcessToNetwork(network);
                        if (result) {
                            Log.d(TAG, "bindProcessToWiFi() called : [" + result + "]");
                            break;
                        }
                    }
                }
            }
        } else {
            //noinspection deprecation
            cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        }
    }

    private void unBindFromWiFiIfNecessary(ConnectivityManager cm) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(null); // Finally, always set back afterwards
        } else {
            //noinspection deprecation
            cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }
}
