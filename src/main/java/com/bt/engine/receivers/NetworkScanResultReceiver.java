/*
 * Starts SSIDHandlerService each time a broadcast arrives, logging the launch first; the intent's
 * action and extras are not read.
 */
package com.bt.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bt.engine.ssid.SSIDHandlerService;
import com.bt.engine.utils.EngineLogger;

public class NetworkScanResultReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkScanResultReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        EngineLogger.i(TAG, "NetworkScanResultReceiver --> launching SSIDHandlerService");
        // Every broadcast issues a new start request, even when the service is already running.
        context.startService(new Intent(context, SSIDHandlerService.class));
    }
}
