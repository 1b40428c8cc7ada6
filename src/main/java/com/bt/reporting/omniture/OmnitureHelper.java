/*
 * Reports app and device details as strings through one shared instance that getInstance creates
 * on its first call. init must be given a Context before getAppVersion, which reads the version
 * name from the package manager. The model, manufacturer and OS getters read android.os.Build
 * fields and do not need that Context.
 */
package com.bt.reporting.omniture;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class OmnitureHelper {

    private static OmnitureHelper Instance;

    private Context context;

    public void init(Context appContext) {
        this.context = appContext;
    }

    public static OmnitureHelper getInstance() {
        if (Instance == null)
            Instance = new OmnitureHelper();

        return Instance;
    }

    private OmnitureHelper() {
    }

    public String getAppVersion() {
        String appVersion = "";
        try {
            // If init has not been called, context is null and this line throws a
            // NullPointerException, which the catch below does not handle.
            appVersion = this.context
                    .getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }
        return appVersion;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    public String getAppName() {
        return AMCTags.APP_NAME;
    }

    public String getPlatform() {
        return "Android";
    }
}
