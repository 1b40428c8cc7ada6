/*
 * Robolectric tests of how the app's downloaded config replaces its bundled defaults. Before each
 * test the served files are copied into a temporary folder, and serve() edits that copy, so every
 * test starts from the same files and leaves stubs/config untouched. Tests launch the app or call
 * a manager, await background work, then check shared preferences and the files stored in the
 * app's files directory.
 */
package com.bt.mnie.btwificonfig;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bt.engine.ssid.DynamicSSIDHandler;
import com.bt.mnie.helpScreens.FAQParser;
import com.bt.mnie.wispr.NetworkConnectivityService;
import com.bt.mnie.wispr.WisprLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** Config downloads from the config file server stand-in, serving a copy of stubs/config. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ConfigDownloadsTest {

    /**
     * The list loaded from the bundled defaults, as name:method pairs joined by commas with no
     * trailing comma; a test that still finds it shows no newer list was taken.
     */
    private static final String DEFAULT_LIST = "BTWifi-X:8021X,BTWifi-with-FON:WISPR,BTWiFi:WISPR,BTOpenzone:WISPR,BTOpenzone-B:WISPR";

    @Rule
    public final StandInServer servers = StandInServer.all();
    /**
     * A fresh directory for each test, deleted afterwards, so serve() edits never reach later
     * tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void serveACopyOfTheStandInFiles() throws Exception {
        // The path is relative, so the tests must run with the module directory as working
        // directory.
        for (File file : new File("stubs/config").listFiles()) {
            Files.copy(file.toPath(), folder.getRoot().toPath().resolve(file.getName()));
        }
        // Points the served files at the copy, so serve() edits show in what the app downloads.
        System.setProperty("standin.config", folder.getRoot().getPath());
    }

    @After
    public void serveTheStandInFilesAgain() {
        // Cleared so nothing after this test is served from a folder that is about to be deleted.
        System.clearProperty("standin.config");
    }

    /** Edits a served file. */
    private void serve(String name, String text, String replacement) throws Exception {
        Path path = folder.getRoot().toPath().resolve(name);
        String content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        // Fails loudly when the expected text is absent instead of silently serving an unedited
        // file.
        assertTrue(content.contains(text));
        // String.replace swaps every occurrence of the text, not only the first.
        Files.write(path, content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
    }

    private static String stored(String name) throws Exception {
        // Reads a file the app wrote to its private files directory; Files.readAllBytes throws
        // when it does not exist yet.
        return new String(Files.readAllBytes(app().getFileStreamPath(name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void ssidListComesFromTheDefaultsThenFromTheNewerServerFile() {
        // The first launch only loads the bundled list, with minimum version 0.
        launch(null);
        assertEquals(DEFAULT_LIST, prefs().getString("dynamic_ssid_list", null));
        assertEquals(0, prefs().getInt("dynamic_ssid_min_version", -1));

        launch(null); // the defaults are in: Splash checks the server's wificonfig.xml (1.1)
        // Polls until the background check has stored the server file's minimum version.
        await(() -> prefs().getInt("dynamic_ssid_min_version", 0) == 1);
        // The server list adds BTWi-fi; ssid_names keeps the WISPR networks only, in its own
        // order, with a trailing comma.
        assertEquals("BTWifi-X:8021X,BTWifi-with-FON:WISPR,BTWi-fi:WISPR,BTWiFi:WISPR,BTOpenzone:WISPR,BTOpenzone-B:WISPR",
                prefs().getString("dynamic_ssid_list", null));
        assertEquals("BTWifi-with-FON,BTWiFi,BTOpenzone,BTWi-fi,BTOpenzone-B,", prefs().getString("ssid_names", null));
        // The sampling count also comes from the newer server file.
        assertEquals(4, prefs().getInt("omniture_sampling_count", 0));
    }

    /** A network the newer list adds is a hotspot to the Wi-Fi-connect path: joining it starts a login. */
    @Test
    public void joiningANetworkTheNewerListAddsStartsALogin() throws Exception {
        // Renames BTWi-fi in the served file to a network no bundled list has, so a login can
        // start only if the newer list was taken.
        serve("wificonfig.xml", ">BTWi-fi<", ">Harbour-WiFi<");
        launch(null);
        launch(null);
        await(() -> prefs().getInt("dynamic_ssid_min_version", 0) == 1);
        prefs().edit().putString("pref_username", "agreen.h4821@hotspot.example").putString("pref_password", "q7Rt2mWx").commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Harbour-WiFi");
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
        while (shadowOf(app()).getNextStartedService() != null) ;
        // Reports a connected Wi-Fi network with the renamed SSID, as the system's network state
        // broadcast does.
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_BSSID, "00:1f:3a:42:7c:01")
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info).putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        // Idling the main looper delivers the broadcast to NetworkConnectivityReceiver, which
        // queues a start of NetworkConnectivityService.
        ShadowLooper.idleMainLooper();
        // Robolectric does not run started services itself, so the test builds the service from
        // the queued intent and runs one start command.
        Robolectric.buildService(NetworkConnectivityService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // Passes once any started service carries EXTRA_STARTUP_WIFI, the startup type of a login
        // begun by the Wi-Fi-connect path.
        await(() -> shadowOf(app()).getAllStartedServices().stream().anyMatch(i -> i.getIntExtra(
                WisprLoginManager.EXTRA_STARTUP_TYPE, 0) == WisprLoginManager.EXTRA_STARTUP_WIFI));
    }

    /** An unreadable version counts as 0.0: nothing is taken, and the next check waits 24 hours. */
    @Test
    public void unreadableServerFileKeepsTheListForADay() throws Exception {
        // Loading the defaults first makes DEFAULT_LIST the starting list.
        DynamicSSIDHandler handler = DynamicSSIDHandler.getInstance();
        handler.loadDefaultValues(app());
        serve("wificonfig.xml", "majorVersion=\"1\"", "majorVersion=\"1.2\"");
        handler.checkForUpdatedValues(app());
        assertEquals(DEFAULT_LIST, prefs().getString("dynamic_ssid_list", null));

        // A readable version 2 is now served, yet the check still takes nothing: the failed check
        // stamped its time and 24 hours have not passed.
        serve("wificonfig.xml", "majorVersion=\"1.2\"", "majorVersion=\"2\"");
        handler.checkForUpdatedValues(app());
        assertEquals(DEFAULT_LIST, prefs().getString("dynamic_ssid_list", null));
        // Back-dates the stamp by 25 hours (90,000,000 ms), past the 24-hour wait, so the next
        // check fetches.
        prefs().edit().putLong("dynamic_ssid_update_timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        handler.checkForUpdatedValues(app());
        // Only after the wait is the readable major version stored.
        assertEquals(2, prefs().getInt("dynamic_ssid_maj_version", 0));
    }

    /** The UI side's list, on the first scan result, with international partner hotspots on. */
    @Test
    public void partnerSsidsAndCountriesJoinTheListWhenInternationalIsOn() {
        prefs().edit().putBoolean("pref_fonInternational", true).commit();
        // A scan result broadcast is what makes the UI side rebuild its list.
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        // Partner pairs, with method FON-WISPr, come after the five defaults and end with a
        // trailing comma.
        assertEquals(DEFAULT_LIST + ",FON_ZON_FREE_INTERNET:FON-WISPr,Partner-WiFi:FON-WISPr,", prefs().getString("dynamic_ssid_list", null));
        assertEquals("FR,ES,PT,", prefs().getString("dynamic_country_list", null));
        // Index 5 is the first entry after the five defaults.
        assertEquals("FON_ZON_FREE_INTERNET", DynamicSSIDManager.getInstance().getCurrentSSIDList(app())[5].split(":")[0]);
    }

    @Test
    public void errorMessagesComeFromTheNewerServerFile() {
        // Before any launch only the bundled error file is there.
        assertEquals("Incorrect details", ErrorFileParser.getErrorDetail(app(), "31703", "DEVAPI").getAlertTitle());
        launch(null);
        // The test waits for the launch's premium hotspot download to stamp its time and expects
        // the error file to have been replaced by then.
        await(() -> prefs().getLong("premium_hotspot_timestamp", -1) > 0);
        assertEquals("Details not recognised", ErrorFileParser.getErrorDetail(app(), "31703", "DEVAPI").getAlertTitle());
        assertEquals(1, prefs().getInt("error_dot_version", 0));
    }

    /** A file without a version is not taken and stamps no check time, so the next check fetches again. */
    @Test
    public void errorFileWithoutVersionIsRetried() throws Exception {
        // Removes the Version element, so the served file has none.
        serve("ErrorHandling.xml", "<Version majorVersion=\"1\" dotVersion=\"1\"/>", "");
        DynamicErrorManager.getInstance().checkForUpdatedErrorMessages(app());
        assertFalse(app().getFileStreamPath("error_file").exists());
        // -1 is the default, so no check time was stored.
        assertEquals(-1, prefs().getLong("error_timestamp", -1));
        // Puts a version 2 element back ahead of the DEVAPI section.
        serve("ErrorHandling.xml", "<DEVAPI>", "<Version majorVersion=\"2\" dotVersion=\"0\"/><DEVAPI>");
        DynamicErrorManager.getInstance().checkForUpdatedErrorMessages(app());
        // The second check fetches again because no time was stamped, and stores the file.
        assertTrue(stored("error_file").contains("majorVersion=\"2\""));
    }

    @Test
    public void faqAndPremiumHotspotsComeFromTheServer() throws Exception {
        launch(null);
        await(() -> {
            // Until the file exists readAllBytes throws, read here as not ready; the closing tag
            // check waits for a whole write rather than a partial one.
            try { // the merged file, written in full
                String file = stored("premium_hotspot_file").trim();
                return file.contains("Market Street Coffee") && file.endsWith("</markers>");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("What is new", new FAQParser().ParseFAQXml(app()).get(0).categoryName);
        // The four FAQ files all come from the server.
        for (String faq : new String[] {"faqs", "consulate_faqs", "bus_faqs", "sub_faqs"}) {
            assertTrue(faq, stored(faq).contains("What changed in this update?"));
        }
        // Dropping whitespace before each tag lets the checks below match across the file's line
        // breaks.
        String premium = stored("premium_hotspot_file").replaceAll("\\s+<", "<");
        // The server deletes hotspot 1002, so the merged file must not hold it.
        assertFalse(premium.contains("uid=\"1002\""));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // exactly one means 1003 was updated in place, not duplicated.
        assertEquals(1, premium.split("uid=\"1003\"", -1).length - 1);
        // With whitespace removed, the updated marker must be directly followed by its bubbledata.
        assertTrue(premium.contains("uid=\"1003\"><bubbledata") && premium.contains("Riverside Library"));
    }
}
