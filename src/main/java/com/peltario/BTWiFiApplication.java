package com.peltario;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.bt.mnie.wispr.R;
import com.bt.reporting.APTypeUtils;

public class BTWiFiApplication extends Application {

    /**
     * A stored SSID list reaches APTypeUtils' table. Held in a field: the preferences keep their
     * listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener ssidListListener = (prefs, key) -> {
        if (getString(R.string.dynamic_ssid_list).equals(key)) {
            APTypeUtils.refreshHotspotList(this);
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
