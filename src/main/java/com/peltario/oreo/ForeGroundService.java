/*
 * Keeps a foreground notification shown on Android O and later, and listens for connectivity and
 * Wi-Fi state broadcasts while it runs. The intent action steers each start. A null intent, a
 * missing action, or the start or update action shows the notification and registers the receiver.
 * The stop action unregisters the receiver and stops the service. On older versions, the service
 * stops itself at creation.
 */
package com.peltario.oreo;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bt.mnie.wispr.NetworkConnectivityReceiver;
import com.velralin.wispr.oreo.OreoGateway;

public class ForeGroundService extends Service {

    private final String TAG = ForeGroundService.class.getSimpleName();

    private NetworkConnectivityReceiver networkConnectivityReceiver = new NetworkConnectivityReceiver();

    /**
     * Keeps the receiver from being registered twice; it turns true only after registerReceiver
     * returns.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            stopSelf();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "ForeGroundService--> onStartCommand()");

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The system may redeliver a sticky service with a null intent; that case is handled
            // like the start action.
            if (intent != null && intent.getAction() != null && !intent.getAction().equals("com.bt.wispr.fgs.start"))
            {
                if (intent.getAction().equals("com.bt.wispr.fgs.update"))
                {
                    // Both branches use the same notification id, so an update replaces the shown
                    // notification instead of adding a second one.
                    startForeground(274,OreoGateway.getInstance().buildNotification(getApplicationContext()).build());
                    registerBroadcasts();
                }
                else if (intent.getAction().equals("com.bt.wispr.fgs.stop"))
                {

                    unregisterBroadCastReceiver();
                    stopSelf();
                }
            } else{
                startForeground(274,
                        OreoGateway.getInstance().buildNotification(getApplicationContext()).build());
                registerBroadcasts();
            }
            // Returned for every action on O and later, including unknown actions that do nothing.
            return START_STICKY;
        } else{
            return START_NOT_STICKY;
        }

    }


    private void registerBroadcasts()
    {
        Log.d(TAG, "ForeGroundService--> registerBroadcasts()");
        if (receiverRegistered)
        {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");

        try
        {
            registerReceiver(networkConnectivityReceiver, filter);
            receiverRegistered = true;
        }
        catch (Exception e)
        {
        }
    }

    private void unregisterBroadCastReceiver()
    {
        try
        {
            // The flag is cleared before unregistering, so even if unregisterReceiver throws, a
            // later start tries to register again.
            receiverRegistered = false;
            unregisterReceiver(networkConnectivityReceiver);
        }
        catch (Exception e)
        {

        }
    }

}
