/*
 * Answers a QUERY intent by classifying the current connection and broadcasting the result as a
 * STATUS intent with a conn_status string extra. There are three cases: no connection; a
 * connection that HttpUtils.haveLegitBTConnection accepts, split into connected or not by whether
 * WISPrUtil finds login XML in a test response; and otherwise the Wi-Fi SSID, which
 * WiFiPrioritisation does or does not recognise as a hotspot.
 */
package com.bt.mnie.wispr;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.velralin.wispr.util.HttpUtils;
import com.velralin.wispr.util.WISPrUtil;
import com.velralin.wispr.util.WiFiPrioritisation;

import java.io.IOException;

public class InternetConnectivityService extends IntentService {
    private static String TAG = "com.bt.mnie.wispr.InternetConnectivityService";
    private static final String QUERY = "com.bt.mnie.wispr.QUERY";
    private static final String STATUS = "com.bt.mnie.wispr.STATUS";
    private static final String CONN_STATUS = "conn_status";
    private static final String CONNECTION_NONE = "CONNECTION_NONE";
    private static final String CONNECTION_LEGITBT_DISCONNECTED = "CONNECTION_LEGITBT_DISCONNECTED";
    private static final String CONNECTION_LEGITBT_CONNECTED = "CONNECTION_LEGITBT_CONNECTED";
    private static final String CONNECTION_FAKEBT = "CONNECTION_FAKEBT";
    private static final String CONNECTION_NONBT = "CONNECTION_NONBT";


    public InternetConnectivityService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WifiManager wifiManager;
        String conn_status;

        // Any other action is ignored and produces no broadcast.
        if(!intent.getAction().equalsIgnoreCase(QUERY))
            return;
        wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);

        WiFiPrioritisation wifi_prio_man = new WiFiPrioritisation(this.getApplicationContext());

        if(!HttpUtils.haveConnection())
            conn_status = CONNECTION_NONE;
        else if (HttpUtils.haveLegitBTConnection()){
            // Login XML in the test response means the hotspot still requires a login, so the
            // state stays disconnected; no XML means traffic already passes. An IOException keeps
            // the disconnected default.
            conn_status = CONNECTION_LEGITBT_DISCONNECTED;
            try {
                if(WISPrUtil.getWISPrXML(HttpUtils.testConnection()) == null)
                    conn_status = CONNECTION_LEGITBT_CONNECTED;
                    else
                        conn_status = CONNECTION_LEGITBT_DISCONNECTED;
            } catch (IOException e) {
            }

        } else {
            String test_ssid = wifiManager.getConnectionInfo().getSSID();
            if(wifi_prio_man.isHotspot(test_ssid))
                conn_status = CONNECTION_FAKEBT;
                else
                    conn_status = CONNECTION_NONBT;
        }

        Intent intentReply = new Intent(STATUS);
        intentReply.putExtra(CONN_STATUS, conn_status);
        this.getApplicationContext().sendBroadcast(intentReply);
    }
}
