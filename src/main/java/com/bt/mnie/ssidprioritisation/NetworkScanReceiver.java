package com.bt.mnie.ssidprioritisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This receiver receive those WiFi related intents which are emitted by the Android OS (which have
 * Android default actions).
 */
public class NetworkScanReceiver extends BroadcastReceiver
{
    private static String TAG = NetworkScanReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive action="+intent.getAction());

        Log.d(TAG, "SSIDPrioritisationService --> " + "Init called from NetworkScanReceiver");

        // Every action is forwarded without filtering. The service unpacks the original intent and
        // decides by its action whether to handle or ignore it.
        Intent mServiceIntent = new Intent(context, SSIDPrioritisationService.class);
        mServiceIntent.setAction(SSIDPrioritisationService.NETWORKACTION);
        mServiceIntent.putExtra( SSIDPrioritisationService.KEY_PACKAGED_INTENT, intent);
        context.startService(mServiceIntent);
    }
}
