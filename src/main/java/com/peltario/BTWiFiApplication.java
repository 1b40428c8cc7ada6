package com.peltario;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class BTWiFiApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed right after the base context is attached, before other
        // classes load.
        MultiDex.install(this);
    }
}
