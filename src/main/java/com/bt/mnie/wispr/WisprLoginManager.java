/*
 * An IntentService that holds shared public constants and hands its real work to the
 * AuthenticationGateway singleton. The constants name broadcast actions, extra keys, startup
 * types, and status codes grouped by STEP_ONE, STEP_TWO and STEP_THREE prefixes. When the service
 * is created it calls handleManualLaunch on the gateway. Each queued intent is then passed to
 * setLaunchIntent on the worker thread. Static fields keep the diagnostic sample rate and the
 * login flags across service instances.
 */
package com.bt.mnie.wispr;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.bt.engine.authentication.AuthenticationGateway;
import com.bt.reporting.WiFiDiagnostics;
import com.bt.reporting.omniture.AMCHelper;
import com.velralin.wispr.oreo.Logger;

public class WisprLoginManager extends IntentService {

    public static final String STATE_FAILED = "STATE_FAILED";
    public static final String STATE_STOPPED = "STATE_STOPPED";
    public static final String STATE_RESETTING = "STATE_RESETTING";
    public static final String DEBUGTAG = "WisprLoginManager";
    public static final String TAG = "com.bt.mnie.wispr.WisprLoginManager";
    public static final String LOGIN = "com.bt.mnie.wispr.LOGIN";
    public static final String RESULT = "com.bt.mnie.wispr.RESULT";
    public static final String LOGIN_RESULT = "query_result";
    public static final String SSID_RESULT = "ssid_result";
    public static final String BSSID_RESULT = "bssid_result";
    public static final String RESPONSE_CODE = "response_code";
    public static final String OTHER_EXCEPTION = "other exception";
    public static final String EXTRA_STARTUP_TYPE = "StartupType";
    /**
     * Integer values for the EXTRA_STARTUP_TYPE extra, running from 0 (timer) to 4 (unknown). The
     * UI refresh and unknown values are declared further down.
     */
    public static final int EXTRA_STARTUP_TIMER = 0;
    public static final int EXTRA_STARTUP_WIFI = 1;
    public static final int EXTRA_STARTUP_USER = 2;
    public static final String UNKNOWNERROR = "Unknown Error";
    public static final String ONE_NO_CONNECTION = "ONE_NO_CONNECTION";
    public static final String ONE_WIFI_OFF = "ONE_WIFI_OFF";
    public static final String ONE_NO_AP = "ONE_NO_AP";
    public static final String ONE_PRIVATE_HOTSPOT = "ONE_PRIVATE_HOTSPOT";
    public static final String TWO_ROGUE_HOTSPOT = "TWO_ROGUE_HOTSPOT";
    public static final String ONE_CORP_HOTSPOT = "ONE_CORP_HOTSPOT";
    /**
     * Each status code's prefix (ONE_, TWO_, THREE_) matches one of the STEP_ names below.
     */
    public static final String THREE_LOGIN_FAILED = "THREE_LOGIN_FAILED";
    public static final String THREE_CREDENTIALS_ERROR = "THREE_CREDENTIALS_ERROR";

    public static final String ONE_CONNECTED_BT8021X = "ONE_CONNECTED_BT8021X";
    public static final String TWO_ALREADY_CONNECTED = "TWO_ALREADY_CONNECTED";
    public static final String TWO_CERT_ERROR = "TWO_CERT_ERROR";
    public static final String THREE_LOGIN_SUCCESS = "THREE_LOGIN_SUCCESS";
    public static final String ONE_HOTSPOT_BUSY = "ONE_HOTSPOT_BUSY";
    public static final String STEP_ONE = "STEP_ONE";
    public static final String STEP_TWO = "STEP_TWO";
    public static final String STEP_THREE = "STEP_THREE";
    public static final String INTERNET_RESULT = "internet_result";
    public static final int EXTRA_STARTUP_UIREFRESH = 3;
    private static final String LOGIN_REQUIRED = "Login required";
    /**
     * Static, so a rate set through setDiagnosticSampleRate before the service starts stays in
     * effect for later instances.
     */
    private static int mDiagSampleRate;
    public static final int EXTRA_STARTUP_UNKNOWN = 4;
    /**
     * These flags are static, so every instance in the process shares them.
     */
    private static boolean loggingIn = false;
    private static boolean isStopping = false;
    private static boolean isInterrupted = false;
    private static String DIAGNOSTICSAMPLEFREQPREFSTR = "DIAGNOSTICSAMPLEFREQUENCY";
    private static String DIAGNOSTICSAMPLECOUNTPREFSTR = "DIAGNOSTICSAMPLECOUNT";
    private static final String PERFORM_ROGUE_CHECK = "Perform Rogue Check";
    private static final int DEFAULTDIAGSAMPLERATE = 1;
    public final int MAX_RETRIES = 3;
    private AMCHelper mAMCHelper;
    private String mCurrStatus = "";
    private String mCurrSSID = "";
    private String mCurrBSSID = "";
    private PowerManager pm;
    private WifiManager wm;
    private boolean mInternetAccess;
    private boolean mTimerLaunch;
    private WiFiDiagnostics mWiFiDiagnostics;
    private int mDiagSampleCount;
    private ConnectivityManager cm;

    public WisprLoginManager() {
        super(TAG);
    }

    /**
     * Can be called without a service instance because it writes the static field directly.
     */
    public static void setDiagnosticSampleRate(int sampleRate) {
        mDiagSampleRate = sampleRate;
    }

    @Override
    public void onCreate() {
        Logger.d(DEBUGTAG, "OnCreate");
        // super.onCreate starts the IntentService worker. The gateway is then told about the
        // launch using the application context.
        super.onCreate();
        AuthenticationGateway.getInstance().handleManualLaunch(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time. The service stops itself
        // once its queue is empty.
        Logger.v(DEBUGTAG, "onHandleIntent intent=" + intent.toString());
        // The gateway gets the application context rather than the service, so the context it is
        // given does not depend on this short-lived service instance.
        AuthenticationGateway.getInstance().setLaunchIntent(getApplicationContext(), intent);

    }

}
