/*
 * Replays a Wi-Fi state-change broadcast from a scheduled job. It builds an intent shaped like
 * NETWORK_STATE_CHANGED_ACTION from the current Wi-Fi state and passes it as an extra to
 * NetworkConnectivityService and SSIDPrioritisationService. It then asks to be rescheduled.
 */
package com.velralin.wispr.oreo;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.bt.mnie.ssidprioritisation.SSIDPrioritisationService;
import com.bt.mnie.wispr.NetworkConnectivityService;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LoginJobScheduler extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Toast.makeText(this, "Job scheduler fired", Toast.LENGTH_SHORT).show();
        // One intent object is packed into both services' start intents, each under its own extra
        // key.
        Intent packagedIntent = createMockIntent();
        Intent networkConnectivityServiceIntent = new Intent(this, NetworkConnectivityService.class);
        networkConnectivityServiceIntent.putExtra("com.bt.mnie.wispr.KEY_PACKAGED_INTENT", packagedIntent);
        startService(networkConnectivityServiceIntent);
        Intent ssidServiceIntent = new Intent(this, SSIDPrioritisationService.class);
        ssidServiceIntent.setAction("NETWORK");
        ssidServiceIntent.putExtra("com.bt.mnie.ssidprioritisation.KEY_PACKAGED_INTENT", packagedIntent);
        startService(ssidServiceIntent);
        // Passing true asks the system to reschedule the job using its backoff policy; returning
        // true afterwards reports the work as still in progress.
        jobFinished(params, true);
        return true;
    }

    // The Wi-Fi network state change the system broadcast for the current network, as
    // NetworkConnectivityReceiver packs it
    private Intent createMockIntent() {
        WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        intent.putExtra(WifiManager.EXTRA_BSSID, info.getBSSID());
        intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        return intent;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
