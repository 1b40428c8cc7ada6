/*
 * Started service that listens for the screen turning on. If Wi-Fi is enabled but not fully
 * associated, it switches Wi-Fi off, starts NotificationCleaningService with a CLEAN action, waits
 * half a second and switches Wi-Fi back on. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it only acts while the service exists.
 */
package com.bt.mnie.wispr.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.velralin.wispr.NotificationCleaningService;

public class ScreenStateReceiverService extends Service
{
    @SuppressWarnings("unused")
	private static String TAG = ScreenStateReceiverService.class.getCanonicalName();
    
    private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// Get the wifi manager
            try
            {
                WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if(wifi.isWifiEnabled())
                {
                   SupplicantState supplicantState = wifi.getConnectionInfo().getSupplicantState();
                   // COMPLETED means association and authentication finished; any other state,
                   // such as scanning or disconnected, triggers the toggle.
                   if(supplicantState != SupplicantState.COMPLETED)
                   {
                       // Toggle wifi off and on to force a rescan
                       wifi.setWifiEnabled(false);
                       try
                       {
                           Intent notificationCleaningIntent = new Intent(context, NotificationCleaningService.class);
                           notificationCleaningIntent.setAction("CLEAN");
                           context.startService(notificationCleaningIntent);
                       
                           Thread.sleep(500);
                       }
                       finally
                       {
                           // Runs in finally so Wi-Fi is re-enabled even if starting the service
                           // or the sleep throws.
                           wifi.setWifiEnabled(true);
                       }
                   }
                }
            }
            catch(Exception ex)
            {
            }
        }
    };
    
    @Override
    public void onCreate() 
    {
        // Screen-on broadcasts reach only receivers registered in code, hence registration here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filter);
    }

    @Override
    public void onDestroy() 
    {
        unregisterReceiver(screenStateReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
                // Binding is unsupported; clients can only start the service.
                return null;
    }
}
