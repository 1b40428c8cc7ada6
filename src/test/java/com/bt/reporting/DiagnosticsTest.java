/*
 * Checks that a login check on a connected hotspot sends a diagnostics report to analytics, by
 * reading what the libraries write to the Robolectric log. firebaseOnTheDevice first grants
 * permissions, binds the measurement service and turns on verbose FA logging. The test then fakes
 * a completed Wi-Fi connection and starts WisprLoginManager. It waits for the queued request and
 * matches the report both in URL-encoded form and in the event's bundle.
 */
package com.bt.reporting;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bt.mnie.wispr.WisprLoginManager;
import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.stream.Collectors;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class DiagnosticsTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    /** What the Adobe library and Firebase Analytics logged (their debug logs). */
    public static String log() {
        // Each entry becomes "tag: message" on its own line, so one contains call can search every
        // tag at once.
        return ShadowLog.getLogs().stream().map(l -> l.tag + ": " + l.msg).collect(Collectors.joining("\n"));
    }

    /** Firebase Analytics on the device: its permissions granted at install, its measurement service bound. */
    public static void firebaseOnTheDevice() {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ComponentName service = new ComponentName(app(), AppMeasurementService.class);
        Intent bind = new Intent("com.google.android.gms.measurement.START").setComponent(service);
        // Binding to this component hands back the binder of a measurement service created here,
        // so the library's bind succeeds inside the test.
        shadowOf(app()).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(AppMeasurementService.class, bind).create().get().onBind(bind));
        // Without verbose logging for the FA tag, the analytics events would not reach the log
        // that log reads.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
    }

    /** On a hotspot with internet access, a login check sends its report of the access point to Adobe and Firebase. */
    @Test
    public void loginCheckReportsTheAccessPoint() {
        firebaseOnTheDevice();
        WifiManager wifi = app().getSystemService(WifiManager.class);
        WifiConfiguration config = new WifiConfiguration();
        // A WifiConfiguration SSID is quoted, unlike the plain SSID set on the WifiInfo below.
        config.SSID = "\"BTWiFi\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The network id comes from addNetwork, so the connection refers to a configured network.
        shadowOf(info).setNetworkId(wifi.addNetwork(config));
        shadowOf(info).setSSID("BTWiFi");
        shadowOf(info).setBSSID("00:00:0c:12:34:56"); // a Cisco access point: the premium estate
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);

        Robolectric.buildIntentService(WisprLoginManager.class, new Intent("com.bt.mnie.wispr.LOGIN")).create();
        // Waits for both strings, because the queued request and the event name can appear in the
        // log at different times.
        await(() -> log().contains("Request Queued") && log().contains("name=BTWifiDiagnostics"));
        String report = "LB:H;WO:Y;CF:9;NW:B;SS:X;LS:U;ES:P:U:2;IP:F;AF:L;IC:P;LO:A;";
        assertTrue(log().contains("action=Con%3ABT-WiFi%3ABTWifiDiagnostics&"));
        // The same report as in the bundle, with ':' and ';' percent-encoded; for example, "LB:H;"
        // becomes "LB%3AH%3B".
        assertTrue(log().contains("&diagnostics=" + report.replace(":", "%3A").replace(";", "%3B") + "&"));
        assertTrue(log().contains("params=Bundle[{diagnostics=" + report + ","));
    }
}
