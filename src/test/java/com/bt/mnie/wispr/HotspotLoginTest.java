/*
 * Tests hotspot login, network events and background services against local servers that the
 * StandInServer rule starts. Each test fakes a Wi-Fi connection with onWifi. Robolectric only
 * records service starts, so the tests hand each service its intent through controllers, or call
 * onHandleIntent directly, and read outcomes from recorded broadcasts, started-service intents,
 * notifications, job schedules and the log. Login work runs on other threads, so every check of
 * its outcome goes through waitFor, which polls for up to 20 seconds while advancing the main
 * looper. connected() reads the current connection info, so onWifi must come first, and
 * deliverWifiCallback needs the login manager to have registered its network callback already.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.bt.mnie.ssidprioritisation.SSIDPrioritisationService;
import com.bt.mnie.ssidprioritisation.WiFiPrioritiser;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.reporting.APTypeUtils;
import com.peltario.oreo.ForeGroundService;
import com.velralin.wispr.NotificationCleaningService;
import com.velralin.wispr.WISPrLoggerService;
import com.velralin.wispr.logger.WISPrLogger;
import com.velralin.wispr.oreo.LoginJobScheduler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Hotspot login, network events and background services against the captive-portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotspotLoginTest {

    /** A hotspot SSID from the code's own list; the BSSID is an access point of stubs/portal/portal.xml. */
    private static final String HOTSPOT = APTypeUtils.premiumWISPrSSIDs[0];
    private static final String HOTSPOT_AP = "00:1f:3a:42:7c:01";

    /**
     * JUnit applies the rule around each test, so the servers are up before signedIn runs.
     */
    @Rule
    public final StandInServer servers = StandInServer.all();

    /**
     * JUnit makes a new instance per test, so these system services belong to that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Tests that need other credentials overwrite these before starting a login.
     */
    @Before
    public void signedIn() {
        credentials("agreen.h4821@hotspot.example", "q7Rt2mWx");
    }

    @Test
    public void loginOnTheTimerPostsTheStoredCredentialsAndNotifies() {
        onWifi(HOTSPOT, HOTSPOT_AP);
        // start() does not wait. deliverWifiCallback then answers the network request the login
        // manager makes, and without that answer no RESULT broadcast would arrive.
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_TIMER));
        deliverWifiCallback();
        assertEquals("THREE_LOGIN_SUCCESS", await(1));
        // A success posts notification 1. The next test shows that a credentials error posts 22
        // instead.
        assertNotNull(shadowOf(notifications).getNotification(1));
        // the first (sampled) diagnostics run is labelled with the intent's StartupType
        waitFor(() -> logged("setLaunchedBy T"));
        // logged in: the probe passes now, so a check on demand finds the hotspot open
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_USER));
        // await(2) is the second RESULT broadcast of this test. The first is still in the recorded
        // list.
        assertEquals("TWO_ALREADY_CONNECTED", await(2));
    }

    @Test
    public void wrongPasswordIsACredentialsErrorAndAPrivateNetworkIsLeftAlone() {
        credentials("dkumar.h1177@hotspot.example", "Lm3vPz8K");
        onWifi(HOTSPOT, HOTSPOT_AP);
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_USER));
        deliverWifiCallback();
        assertEquals("THREE_CREDENTIALS_ERROR", await(1));
        // Only the credentials-error notification is posted. The success notification id stays
        // empty.
        assertNotNull(shadowOf(notifications).getNotification(22));
        assertNull(shadowOf(notifications).getNotification(1));

        // onWifi adds a new configured network each time, and the earlier hotspot entry stays
        // saved.
        onWifi("HomeNet-5G", "a4:91:b1:07:33:e2");
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_USER));
        assertEquals("ONE_PRIVATE_HOTSPOT", await(2));
        // a network named with only part of a hotspot name is private too
        onWifi("Openzone", "a4:91:b1:07:33:e3");
        start(WisprLoginManager.class, login(WisprLoginManager.EXTRA_STARTUP_USER));
        assertEquals("ONE_PRIVATE_HOTSPOT", await(3));
    }

    @Test
    public void aHotspotConnectReachesTheServiceThroughTheForegroundReceiverAndLogsIn() {
        onWifi(HOTSPOT, HOTSPOT_AP);
        // Starting the foreground service registers NetworkConnectivityReceiver at run time, and
        // registered() finds it through that registration.
        start(ForeGroundService.class, new Intent(app, ForeGroundService.class).setAction("com.bt.wispr.fgs.start"));
        // The receiver is invoked directly and records a NetworkConnectivityService start. The
        // next line runs that recorded intent.
        registered(NetworkConnectivityReceiver.class).onReceive(app, connected());
        start(NetworkConnectivityService.class, last(NetworkConnectivityService.class));
        // The service starts the login asynchronously, so the login intent is polled for.
        waitFor(() -> last(WisprLoginManager.class) != null);
        Intent login = last(WisprLoginManager.class);
        assertEquals(WisprLoginManager.EXTRA_STARTUP_WIFI, login.getIntExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, -1));
        // the service turns the supplicant receiver on just after it starts the login
        waitFor(() -> supplicantReceiver() == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        start(WisprLoginManager.class, login);
        deliverWifiCallback();
        assertEquals("THREE_LOGIN_SUCCESS", await(1));
    }

    @Test
    public void idleDeviceSchedulesTheLoginJobExpiredAppDoesNotLogInDisconnectTurnsTheReceiverOff() {
        onWifi(HOTSPOT, HOTSPOT_AP);
        // While the device is idle, a connect schedules the LoginJobScheduler job instead of
        // starting a login.
        shadowOf(app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(true);
        networkEvent(connected());
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(LoginJobScheduler.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        assertNull(last(WisprLoginManager.class));

        // Pending jobs are cancelled so the later isEmpty check covers only the expired-app event.
        jobs.cancelAll();
        shadowOf(app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("app_expired_key", true).commit();
        networkEvent(connected());
        assertNull(last(WisprLoginManager.class));
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // The receiver is enabled by the earlier connect events. The disconnect then disables it
        // and reports ONE_NO_AP.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, supplicantReceiver());
        networkEvent(disconnected());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, supplicantReceiver());
        assertEquals("ONE_NO_AP", await(1));
    }

    @Test
    public void aReconnectToTheSameHotspotWithTheSameAddressLogsInAgain() {
        onWifi(HOTSPOT, HOTSPOT_AP);
        // One service instance handles all three events, so whatever it remembers between events
        // is kept.
        NetworkConnectivityService service = Robolectric.buildService(NetworkConnectivityService.class).create().get();
        networkEvent(service, connected());
        assertNotNull(last(WisprLoginManager.class));
        // The recorded starts are cleared so that the second last() can see only a start caused by
        // the reconnect.
        shadowOf(app).clearStartedServices();
        networkEvent(service, disconnected());
        networkEvent(service, connected());
        assertNotNull(last(WisprLoginManager.class));
    }

    @Test
    public void theIdleDevicesLoginJobLogsInOnceItFiresAndThatSuccessStartsNoFailover() {
        assertEquals("THREE_LOGIN_SUCCESS", loginJobFiresOn(HOTSPOT_AP));
        // Idling lets the success path post its request. The latest prioritisation request must
        // then be NETWORKACTION, not FAILOVERACTION.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SSIDPrioritisationService.NETWORKACTION, last(SSIDPrioritisationService.class).getAction());
    }

    @Test
    public void aLoginThePortalRefusesFailsOverOffTheHotspot() {
        // The portal refuses logins at this access point, unlike HOTSPOT_AP.
        assertEquals("THREE_LOGIN_FAILED", loginJobFiresOn("00:1f:3a:42:7c:03"));
        failover();
        // The failover disables the network the device is connected to.
        assertFalse(shadowOf(wifi).isNetworkEnabled(wifi.getConnectionInfo().getNetworkId()));
    }

    @Test
    public void anAwakeDevicesConnectThePortalRefusesDisablesTheHotspotsUntilThePrioritisersTimer() {
        // The home network is saved and enabled first. The hotspot added next becomes the current
        // connection.
        onWifi("HomeNet-5G", "a4:91:b1:07:33:e2");
        int home = wifi.getConnectionInfo().getNetworkId();
        onWifi(HOTSPOT, "00:1f:3a:42:7c:03");
        int hotspot = wifi.getConnectionInfo().getNetworkId();
        // A real broadcast reaches the registered receivers once the main looper idles.
        app.sendBroadcast(connected());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("THREE_LOGIN_FAILED", servicesLogIn());
        failover();
        assertFalse(shadowOf(wifi).isNetworkEnabled(hotspot));
        // Only the hotspot is disabled. The home network stays enabled.
        assertTrue(shadowOf(wifi).isNetworkEnabled(home));
        // the minute the prioritiser's timer thread sleeps, cut short
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            // The prefix ending in $ matches WiFiPrioritiser's nested, anonymous and lambda
            // classes, so any thread running one of them is interrupted.
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(WiFiPrioritiser.class.getName() + "$"))) {
                thread.interrupt();
            }
        });
        waitFor(() -> shadowOf(wifi).isNetworkEnabled(hotspot));
    }

    @Test
    public void bootChecksTheNetworkAndStartsTheForegroundServiceOnlyWithAutoLogin() {
        onWifi("HomeNet-5G", "a4:91:b1:07:33:e2");
        // Without the oreo_autologin preference, boot only checks the network.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("ONE_PRIVATE_HOTSPOT", await(1));
        assertNull(last(ForeGroundService.class));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("oreo_autologin", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("ONE_PRIVATE_HOTSPOT", await(2));
        // The recorded start is run by hand. Only then do the foreground notification and the
        // run-time receiver exist.
        ForeGroundService service = Robolectric.buildService(ForeGroundService.class, last(ForeGroundService.class))
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(registered(NetworkConnectivityReceiver.class));
    }

    @Test
    public void upgradeRefreshesTheSharedVersionValues() throws Exception {
        // Idling delivers the broadcast to the package-replaced receiver before the shared values
        // are read.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Both keys are read through the content provider, so the check covers what other apps
        // would see, not only local preferences.
        HashMap<String, String> shared = ContentProviderAccessor.getValues(new ArrayList<>(Arrays.asList(
                "com.bt.mnie.wispr.shared.version", "com.bt.mnie.wispr.shared.AuthenticationType")), app);
        assertEquals(version, shared.get("com.bt.mnie.wispr.shared.version"));
        assertEquals("email", shared.get("com.bt.mnie.wispr.shared.AuthenticationType"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("appUpgrade", false));
    }

    @Test
    public void loggerServiceReportsLoginQueryAndLogout() {
        // Connect notifications are enabled so that the login path reaches the notification
        // cleaning service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_connectNotificationsEnable", true).commit();
        wispr(new Intent("com.velralin.wispr.LOGIN").putExtra(app.getString(R.string.pref_ssid), HOTSPOT)
                .putExtra(app.getString(R.string.pref_username), "agreen.h4821@hotspot.example")
                .putExtra(app.getString(R.string.pref_password), "q7Rt2mWx"));
        // its fixed login URL is not a WISPr page URL: WISPrLogger posts the credentials there, a host no stand-in serves
        Intent status = awaitStatus(1);
        assertEquals("LOGIN_FAILED", status.getStringExtra(app.getString(R.string.wispr_status)));
        assertEquals("other exception", status.getStringExtra(app.getString(R.string.wispr_detailedStatus)));
        waitFor(() -> last(NotificationCleaningService.class) != null);
        assertEquals("CLEAN", last(NotificationCleaningService.class).getAction());

        wispr(new Intent("com.velralin.wispr.QUERY"));
        // The QUERY reply repeats the last state and SSID from the failed login, marked as a query
        // response.
        status = awaitStatus(2);
        assertEquals("LOGIN_FAILED", status.getStringExtra(app.getString(R.string.wispr_status)));
        assertEquals(HOTSPOT, status.getStringExtra(app.getString(R.string.wispr_ssid)));
        assertTrue(status.getBooleanExtra(app.getString(R.string.wispr_queryResponse), false));

        // a session opened through the portal's WISPr page; logout ends it, a second finds none
        assertEquals("50", new WISPrLogger(app).login("dkumar.h1177@hotspot.example", "Lm3vPz8k",
                "https://www.portal-one.example:8443/geoapp", app));
        wispr(new Intent("com.velralin.wispr.LOGOUT"));
        assertEquals("LOGOUT_SUCCESS", awaitStatus(3).getStringExtra(app.getString(R.string.wispr_status)));
        wispr(new Intent("com.velralin.wispr.LOGOUT"));
        assertEquals("LOGOUT_FAILED", awaitStatus(4).getStringExtra(app.getString(R.string.wispr_status)));
    }

    /**
     * The startup type rides in EXTRA_STARTUP_TYPE, and the tests later assert it back from the
     * recorded login intent.
     */
    private Intent login(int startupType) {
        return new Intent(app, WisprLoginManager.class).setAction(WisprLoginManager.LOGIN)
                .putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, startupType);
    }

    /**
     * These are literal preference keys. commit() makes the values visible before any service
     * starts.
     */
    private void credentials(String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_username", user)
                .putString("pref_password", password).commit();
    }

    /** The device on Wi-Fi network ssid through access point bssid. */
    private void onWifi(String ssid, String bssid) {
        // WifiConfiguration SSIDs are quoted, while WifiInfo takes the bare name. The network id
        // that addNetwork returns links the two.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(wifi.addNetwork(config));
        wifi.enableNetwork(info.getNetworkId(), false);
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        // ConnectivityManager also has to report Wi-Fi as connected, because the code under test
        // may check either manager.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the service as Android does for a start request: created, then handed the intent. */
    private void start(Class<? extends Service> service, Intent intent) {
        // Nothing here waits or destroys the service. Any work it hands to other threads keeps
        // running after this returns.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Runs an IntentService as Android does: created, handed the request, destroyed once it stops itself. */
    private void run(Class<? extends Service> service, Intent intent) {
        ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // This fails after 20 seconds if the service never calls stopSelf. Otherwise it is
        // destroyed as Android would destroy it.
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    /** Joins the hotspot at access point ap while idle; active again, the login job fires: the login's result. */
    private String loginJobFiresOn(String ap) {
        onWifi(HOTSPOT, ap);
        // The connect has to be handled while the device is idle, or it would start a login
        // instead of scheduling the job.
        shadowOf(app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(true);
        run(NetworkConnectivityService.class, new Intent(app, NetworkConnectivityService.class)
                .putExtra(NetworkConnectivityService.KEY_PACKAGED_INTENT, connected()));
        shadowOf(app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(false);
        assertEquals(LoginJobScheduler.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        // The job is fired by calling onStartJob directly with null parameters.
        Robolectric.buildService(LoginJobScheduler.class).create().get().onStartJob(null);
        return servicesLogIn();
    }

    /** Both services run on the network event they were handed; the Wi-Fi login it starts: its result. */
    private String servicesLogIn() {
        // The prioritisation service runs before the connectivity service, on the requests already
        // recorded. If either has no recorded start, last() returns null.
        run(SSIDPrioritisationService.class, last(SSIDPrioritisationService.class));
        run(NetworkConnectivityService.class, last(NetworkConnectivityService.class));
        assertEquals(WisprLoginManager.EXTRA_STARTUP_WIFI, last(WisprLoginManager.class).getIntExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, -1));
        start(WisprLoginManager.class, last(WisprLoginManager.class));
        deliverWifiCallback();
        // This returns the first RESULT broadcast, so it assumes no earlier login in the same
        // test.
        return await(1);
    }

    /** The prioritisation service handles the failover request the failed login sent it. */
    private void failover() {
        // last() is null until a start is recorded, and FAILOVERACTION.equals(null) is false, so
        // the wait keeps polling instead of throwing.
        waitFor(() -> SSIDPrioritisationService.FAILOVERACTION.equals(last(SSIDPrioritisationService.class).getAction()));
        run(SSIDPrioritisationService.class, last(SSIDPrioritisationService.class));
    }

    /** The system's answer to the engine's Wi-Fi network request, once it has been made. */
    private void deliverWifiCallback() {
        // No network request exists until the login manager makes one on its own thread.
        waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        Network network = null;
        // The last Wi-Fi network listed is chosen. If none is listed, onAvailable receives null.
        for (Network candidate : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(candidate).getType() == ConnectivityManager.TYPE_WIFI) {
                network = candidate;
            }
        }
        // The list is copied first, because a callback may unregister itself while it is being
        // called, which would otherwise change the list mid-loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
    }

    private void wispr(Intent intent) {
        // setClass makes the action intent explicit, so last() and the controller both match
        // WISPrLoggerService.
        start(WISPrLoggerService.class, intent.setClass(app, WISPrLoggerService.class));
    }

    private Intent awaitStatus(int count) {
        // count is one-based over this test's STATUS broadcasts, in the order they were sent.
        waitFor(() -> broadcasts("com.velralin.wispr.STATUS").size() >= count);
        return broadcasts("com.velralin.wispr.STATUS").get(count - 1);
    }

    /** A Wi-Fi network state change: connected to the access point the device is on. */
    private Intent connected() {
        // The BSSID and WifiInfo come from the current connection, so onWifi must run before this
        // builds the event.
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiManager.EXTRA_BSSID, wifi.getConnectionInfo().getBSSID())
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifi.getConnectionInfo());
    }

    private Intent disconnected() {
        // Unlike connected(), this carries no BSSID or WifiInfo.
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
    }

    /** The event as NetworkConnectivityReceiver packages it, handled by a new service instance. */
    private void networkEvent(Intent event) {
        // A fresh instance remembers nothing from earlier events. Compare the overload that takes
        // a running service.
        networkEvent(Robolectric.buildService(NetworkConnectivityService.class).create().get(), event);
    }

    /** The event as NetworkConnectivityReceiver packages it, handled by that running service. */
    private void networkEvent(NetworkConnectivityService service, Intent event) {
        // onHandleIntent runs synchronously on the test thread, so the handling is finished when
        // this returns. The event is wrapped under KEY_PACKAGED_INTENT.
        service.onHandleIntent(new Intent(app, NetworkConnectivityService.class).putExtra(NetworkConnectivityService.KEY_PACKAGED_INTENT, event));
    }

    private int supplicantReceiver() {
        // This is COMPONENT_ENABLED_STATE_DEFAULT until something sets the state.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SupplicantStateReceiver.class));
    }

    /** The receiver of that class registered at run time. */
    private BroadcastReceiver registered(Class<? extends BroadcastReceiver> type) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The class must match exactly, so subclasses are not found. The first match is
            // returned.
            if (wrapper.getBroadcastReceiver().getClass() == type) {
                return wrapper.getBroadcastReceiver();
            }
        }
        return null;
    }

    /** The last start request for that service, or null. */
    private Intent last(Class<? extends Service> service) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Starts with no component are skipped. Later matches replace earlier ones, so the
            // most recent start wins.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                last = intent;
            }
        }
        return last;
    }

    /** The query_result of the count-th RESULT broadcast, waiting for it. */
    private String await(int count) {
        waitFor(() -> results().size() >= count);
        // For example, await(2) waits for two RESULT broadcasts and returns the second one's
        // result.
        return results().get(count - 1);
    }

    private List<String> results() {
        List<String> results = new ArrayList<>();
        for (Intent intent : broadcasts(WisprLoginManager.RESULT)) {
            // A broadcast without LOGIN_RESULT adds null, so counts stay aligned with the
            // broadcasts.
            results.add(intent.getStringExtra(WisprLoginManager.LOGIN_RESULT));
        }
        return results;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // These are all broadcasts the application has sent in this test, oldest first.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // This is a prefix match over every captured log entry, whatever its tag or level.
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time, counted from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The assertion fails only when the condition is still false once the deadline has
            // passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the device's clock runs on while the test waits: delayed work of every looper comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real pause gives background threads time to run between polls. An interrupt
                // of the test thread fails the test as an AssertionError.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
