/*
 * A started, unbound service. When it receives the display-on action, it checks whether the
 * current Wi-Fi SSID is in a fixed hotspot list and, if so, tests internet reachability on a
 * background thread. onCreate registers a ScreenReceiver for screen-on broadcasts and onDestroy
 * unregisters it, so the receiver lives exactly as long as the service. If the reachability test
 * over Wi-Fi does not get HTTP 200, SilentLoginManager is asked to log in. During the test the
 * process is bound to Wi-Fi so that the request goes over that network.
 */
package com.peltario.displayloginchecker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velralin.wispr.util.WiFiPrioritisation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DisplayService extends Service{

    private static final String TAG = DisplayService.class.getSimpleName();
    public static final String ACTION_DISPLAY_ON = "com.service.displayon";
    /**
     * This is assigned in onCreate, and onDestroy unregisters it on the assumption that it was
     * registered there.
     */
    private ScreenReceiver screenReceiver = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service and cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
        unregisterReceiver(screenReceiver);
    }

    private void initReceiver(){
        screenReceiver = new ScreenReceiver();
        Log.i(TAG, "initReceiver: ");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_DISPLAY_ON)){
            if(intent.getAction().equals(ACTION_DISPLAY_ON)) {
                processBroadcast();
            }
        }
        // START_STICKY has the system recreate the service after it is killed. The redelivered
        // intent may then be null, and the null checks above allow for that.
        return START_STICKY;
    }

    private void processBroadcast(){
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String SSID = wifiInfo.getSSID();
        // getSSID returns the name wrapped in double quotes on newer Android versions, while the
        // list below holds unquoted names, so a match depends on this helper removing the quotes.
        SSID = WiFiPrioritisation.removeQuotationsInCurrentSSIDForJellyBean(SSID);
        String btHotspots = "BTFON,BTWiFi,BTOpenzone,BTOpenzone-H,BTOpenzone-B,BTWiFi-with-FON,BTWifi-with-FON,_BTWi-fi,BTWi-fi,BTWifi-X";

        // Only hotspot networks from the list trigger the connectivity check
        if(Arrays.asList(btHotspots.split(",")).contains(SSID)){
            doPingTest();
            Log.d(TAG, "processBroadcast() called "
                    + " Connected to BT SSID --> : " + SSID);
        }else{
            Log.d(TAG, "processBroadcast() called "
                    + " Connected to private SSID abort");
        }
    }

    private void doPingTest() {
        // onStartCommand runs on the main thread, where Android forbids network I/O, so the test
        // runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!hasActiveInternetConnection(DisplayService.this)) {
                    Log.i(TAG, "doPingTest: Failed");
                    new SilentLoginManager().startLogin(getApplicationContext());
                }
            }
        }).start();
    }

    public boolean hasActiveInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        HttpURLConnection urlc = null;
        try {
            bindProcessToWiFi(cm);
            urlc = (HttpURLConnection) (new URL("http://www.apple.com/library/test/success.html").openConnection());
            // Redirects are not followed, so a portal that answers with a redirect gives a 3xx
            // code rather than 200 and counts as no internet.
            urlc.setInstanceFollowRedirects(false);
            // The connect and read timeouts are 1.5 s each. A timeout throws an IOException, which
            // lands in the catch block and returns false.
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();
            unBindFromWiFiIfNecessary(cm);
            Log.i(TAG, "hasActiveInternetConnection: Code : " + urlc.getResponseCode());
            Log.i(TAG, "hasActiveInternetConnection: " + (urlc.getResponseCode() == 200));
            // Only exactly 200 counts as connected. For example, a 302 from a portal returns
            // false, and so does a 204.
            return (urlc.getResponseCode() == 200);
        } catch (IOException e) {
            Log.e(TAG, "Error checking internet connection", e);
            // The error path also clears the Wi-Fi binding, so later traffic from the process is
            // not left pinned to Wi-Fi.
            unBindFromWiFiIfNecessary(cm);
            return false;
        } finally {
            // disconnect runs on every path, including after either return above.
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }

    /**
     * On Android 6.0 and later, the process is bound to the first Wi-Fi Network for which binding
     * succeeds. Older versions only set a Wi-Fi network preference.
     */
    private void bindProcessToWiFi(ConnectivityManager cm){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm != null) {
                for (Network network : cm.getAllNetworks()) {
                    if (cm.getNetworkInfo(network) != null && cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
                        boolean b = cm.bindProcessToNetwork(network);
                        if(b){
                            Log.d(TAG, "bindProcessToWiFi() called : [" + b + "]");
                            break;
                        }
                    }
                }
            }
        }else{
            cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        }
    }

    private void unBindFromWiFiIfNecessary(ConnectivityManager cm){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing null removes the process binding, so traffic follows the default network
            // again.
            cm.bindProcessToNetwork(null);
        }else{
            cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        }

    }
}
