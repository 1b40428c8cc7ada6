package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bt.reporting.APTypeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Hotspot login, network events and background services against the captive-portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotspotLoginTest {

    /** A hotspot SSID from the code's own list; the BSSID is an access point of stubs/portal/portal.xml. */
    private static final String HOTSPOT = APTypeUtils.premiumWISPrSSIDs[0];
    private static final String HOTSPOT_AP = "00:1f:3a:42:7c:01";

    @Rule
    public final StandInServer servers = StandInServer.all();

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void signedIn() {
        credentials("agreen.h4821@hotspot.example", "q7Rt2mWx");
    }

    @Test
    public void loginOnTheTimerPostsTheStoredCredentialsAndNotifies() {
        onWifi(HOTSPOT, HOTSPOT_AP);
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_TIMER));
        deliverWifiCallback();
        assertEquals("THREE_LOGIN_SUCCESS", await(1));
        assertNotNull(shadowOf(notifications).getNotification(1));
        // the first (sampled) diagnostics run is labelled with the intent's StartupType
        waitFor(() -> logged("setLaunchedBy T"));
        // logged in: the probe passes now, so a check on demand finds the hotspot open
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_USER));
        assertEquals("TWO_ALREADY_CONNECTED", await(2));
    }

    @Test
    public void wrongPasswordIsACredentialsErrorAndAPrivateNetworkIsLeftAlone() {
        credentials("dkumar.h1177@hotspot.example", "Lm3vPz8K");
        onWifi(HOTSPOT, HOTSPOT_AP);
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_USER));
        deliverWifiCallback();
        assertEquals("THREE_CREDENTIALS_ERROR", await(1));
        assertNotNull(shadowOf(notifications).getNotification(22));
        assertNull(shadowOf(notifications).getNotification(1));

        onWifi("HomeNet-5G", "a4:91:b1:07:33:e2");
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_USER));
        assertEquals("ONE_PRIVATE_HOTSPOT", await(2));
    }

    private Intent login(int startupType) {
        return new Intent(app, WisprLoginManager.class).setAction(WisprLoginManager.LOGIN)
                .putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, startupType);
    }

    private void credentials(String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_username", user)
                .putString("pref_password", password).commit();
    }

    /** The device on Wi-Fi network ssid through access point bssid. */
    private void onWifi(String ssid, String bssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(wifi.addNetwork(config));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the service as Android does for a start request: created, then handed the intent. */
    private void start(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** The system's answer to the engine's Wi-Fi network request, once it has been made. */
    private void deliverWifiCallback() {
        waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        Network network = null;
        for (Network candidate : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(candidate).getType() == ConnectivityManager.TYPE_WIFI) {
                network = candidate;
            }
        }
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
    }

    /** The query_result of the count-th RESULT broadcast, waiting for it. */
    private String await(int count) {
        waitFor(() -> results().size() >= count);
        return results().get(count - 1);
    }

    private List<String> results() {
        List<String> results = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (WisprLoginManager.RESULT.equals(intent.getAction())) {
                results.add(intent.getStringExtra(WisprLoginManager.LOGIN_RESULT));
            }
        }
        return results;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the device's clock runs on while the test waits: delayed work of every looper comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
