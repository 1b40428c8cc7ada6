package com.bt.mnie.wispr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the Wi-Fi and connectivity broadcasts and hands each one, packaged in
 * KEY_PACKAGED_INTENT, to NetworkConnectivityService, which decides by its action what to do.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static String TAG = "com.bt.mnie.wispr.NetworkConnectivityReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive action=" + intent.getAction());

        Intent serviceIntent = new Intent(context, NetworkConnectivityService.class);
        serviceIntent.putExtra(NetworkConnectivityService.KEY_PACKAGED_INTENT, intent);
        context.startService(serviceIntent);
    }
}
