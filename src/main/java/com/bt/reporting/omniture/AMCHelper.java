/*
 * Wraps the analytics library in a lazily created singleton: init hands the application context to
 * its Config and marks the helper initialised, and each tracking and lifecycle method returns
 * early with a warning until that has happened. Actions are sent on every call, while states pass
 * through a counter that drops most of them. getDeviceInfo builds a colon-joined string of device
 * fields and the app version.
 */
package com.bt.reporting.omniture;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.HashMap;
import java.util.Map;

public final class AMCHelper {

    private static final boolean DEBUG = false ;

    private static final String TAG = AMCHelper.class.getName() ;

    /**
     * Counter and threshold for thinning state reports; they are instance fields, but the private
     * constructor is only called for the single shared instance.
     */
    private      int                             mOmnitureCount                      = 1 ;
    private      int                             mReductionThreshold                 = 5 ;
    private static boolean                       initialised = false            ;
    private static AMCHelper                     sAmcHelper                          = null ;

    private AMCHelper() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init()");

        // Only the application context is passed on, so the library holds a context that lives as
        // long as the process rather than the caller's component.
        context = context.getApplicationContext();

        initialised = true;

        Config.setDebugLogging(true);
        Config.setContext(context);
    }

    /**
     * A null context skips init, and any context after initialisation is ignored, so only the
     * first non-null one is used.
     */
    public static AMCHelper getInstance(Context context) {
        if (context != null && !initialised) {
            init(context);
        }
        return getInstance();
    }

    public static AMCHelper getInstance() {

        if (sAmcHelper == null) {
            sAmcHelper = new AMCHelper();
        }
        return sAmcHelper;
    }

    public void collectLifecycleData(Activity activity) {
        Log.v(TAG, "collectLifecycleData " + activity.getClass().getSimpleName());

        if (!initialised) {
            Log.w(TAG, "collectLifecycleData attempt to use before initialisation");
            return;
        }

        Config.collectLifecycleData(activity);
    }

    public void pauseCollectingLifecycleData() {
        Log.v(TAG, "pauseCollectingLifecycleData");
        if (!initialised) {
            Log.w(TAG, " pauseCollectingLifecycleData attempt to use before initialisation");
            return;
        }

        Config.pauseCollectingLifecycleData();
    }

    /**
     * Returns an empty string when the package lookup fails, so getDeviceInfo then ends with a
     * trailing colon.
     */
    private static String getAppVersion(Context context){
        String version = "" ;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // shouldn't happen
        }
        return version;
    }

    public static String getDeviceInfo(Context context){
        return Build.MANUFACTURER + ":" +
                Build.DEVICE + ":" +
                Build.VERSION.RELEASE + ":"  +
                getAppVersion(context) ;
    }

    public void trackState(String stateName, String key, String value) {
        if (!initialised) {
            Log.w(TAG, "trackState attempt to use before initialisation");
            return;
        } ;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        trackState(stateName, map);
        // This line is logged for every accepted call, including those the counter drops.
        Log.v(TAG, "Tracking state: " + stateName + " / " + key + " / " + value);
    }
    private void trackState(String stateName, Map<String, Object> map) {

        if (!initialised){
            Log.w(TAG, "trackState attempt to use before initialisation");
            return;
        }

        // only every mReductionThreshold-th call after the first is sent
        mOmnitureCount++ ;
        // With the count starting at 1 and a threshold of 5, calls one to three raise it to 2, 3
        // and 4 and are dropped; the fourth reaches 5, is sent and resets it, so one call in four
        // is reported.
        if (mOmnitureCount == mReductionThreshold) {
            // The state name is sent prefixed with two fixed segments, all joined by colons.
            Analytics.trackState(String.format("%s:%s:%s", "Con", "BT-WiFi", stateName), map);
            mOmnitureCount = 1;
        }
    }

    public void trackAction(String actionName, String key, String value) {
        if (!initialised) {
            Log.w(TAG, "trackAction attempt to use before initialisation");
            return;
        } ;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        trackAction(actionName, map);
        Log.v(TAG, "Tracking action: " + actionName + " / " + key + " / " + value);
    }

    private void trackAction(String actionName, Map<String, Object> map) {

        if (!initialised){
            Log.w(TAG, "trackAction attempt to use before initialisation");
            return;
        }
        Analytics.trackAction(String.format("%s:%s:%s", "Con", "BT-WiFi", actionName), map);
    }
}
