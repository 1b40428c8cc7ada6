package com.peltario;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.bt.mnie.btwificonfig.DynamicSSIDManager;
import com.bt.mnie.wispr.R;
import com.bt.reporting.APTypeUtils;

public class BTWiFiApplication extends Application {

    /**
     * A stored SSID list reaches APTypeUtils' table. Opting in to international use (FONWelcome,
     * Settings, the status tab), or a list stored while opted in, merges the partner SSIDs and
     * countries in, off the main thread. storeFONSSIDs ends the list it stores with ",", which the
     * engine's lists never do, so a merged list is not merged again. Held in a field: the
     * preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener ssidListListener = (prefs, key) -> {
        String list = prefs.getString(getString(R.string.dynamic_ssid_list), null);
        if (getString(R.string.dynamic_ssid_list).equals(key)) {
            APTypeUtils.refreshHotspotList(this);
        }
        if ((getString(R.string.dynamic_ssid_list).equals(key) || getString(R.string.pref_fonInternational).equals(key))
                && prefs.getBoolean(getString(R.string.pref_fonInternational), false) && list != null && !list.endsWith(",")) {
            new Thread(() -> DynamicSSIDManager.getInstance().storeFONSSIDs(this, list)).start();
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed right after the base context is attached, before other
        // classes load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(ssidListListener);
    }
}
