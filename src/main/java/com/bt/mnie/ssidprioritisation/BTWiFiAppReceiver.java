package com.bt.mnie.ssidprioritisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This receiver receive those WiFi related intents which are emitted by our application (which have
 * our custom actions).
 */
public class BTWiFiAppReceiver extends BroadcastReceiver{
    private static final String TAG;

    static{
        TAG = BTWiFiAppReceiver.class.getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive action="+intent.getAction());

        // Only a RESULT whose query_result is "THREE_LOGIN_FAILED" is forwarded. The whole received
        // intent is packed as an extra, so the service can read the SSID and BSSID from it.
        if(intent.getAction().equals("com.bt.mnie.wispr.RESULT") ) {
            String extra_type = intent.getStringExtra("query_result");
            if ( extra_type.equals("THREE_LOGIN_FAILED") ) {
                Log.d(TAG,"onReceive indication of failed login notifying SSIDPrioritisation service");
                Intent failoverSSIDIntent = new Intent(context, SSIDPrioritisationService.class);
                failoverSSIDIntent.setAction(SSIDPrioritisationService.FAILOVERACTION);
                failoverSSIDIntent.putExtra(SSIDPrioritisationService.KEY_PACKAGED_INTENT, intent);
                context.startService(failoverSSIDIntent);
            }
        }
    }
}
