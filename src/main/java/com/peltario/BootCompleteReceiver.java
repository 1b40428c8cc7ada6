/*
 * Reacts to a broadcast, without checking its action, by showing a toast and passing a manual
 * launch to the authentication gateway. On API level O and later it also starts the foreground
 * service with its start action, but only when the "oreo_autologin" preference is true and
 * credentials are stored.
 */
package com.peltario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bt.engine.authentication.AuthenticationGateway;
import com.bt.engine.utils.Utils;
import com.bt.mnie.wispr.util.GenericUtils;
import com.peltario.oreo.ForeGroundService;

public class BootCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.showToast(context, "BOOT COMPLETED");
        AuthenticationGateway.getInstance().handleManualLaunch(context);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean autoLogin = prefs.getBoolean("oreo_autologin", false);

        // Below API level O nothing is started here, whatever the preference holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (autoLogin && isLoggedIn(context)) {
                Log.i(TAG, "BootCompleteListener onReceive Starting service");
                Intent myIntent = new Intent(context, ForeGroundService.class);
                myIntent.setAction("com.bt.wispr.fgs.start");
                ContextCompat.startForegroundService(context, myIntent);
            }
        }
    }

    /**
     * Counts as logged in when credentials are stored, not when a session is live.
     */
    public boolean isLoggedIn(Context context) {
        return GenericUtils.areCredentialsSet(context);
    }
}
