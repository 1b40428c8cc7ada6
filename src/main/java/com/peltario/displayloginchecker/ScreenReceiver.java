/*
 * Handles the screen-on broadcasts that DisplayService registers it for. onReceive runs on the
 * main thread and delegates to checkLoginRequired, which asks ConnectivityManager for the Wi-Fi
 * NetworkInfo.
 */
package com.peltario.displayloginchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ScreenReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        checkLoginRequired(context);
    }

    private void checkLoginRequired(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
}
