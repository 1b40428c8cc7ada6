package com.bt.mnie.wispr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** The status tab, driven by the RESULT broadcasts the engine sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusFragmentTest {

    static {
        // unless the build names a hosts file, no host resolves (the nearest list's connectivity probe stays here)
        try {
            // Runs once when the class loads, before any test: it points the JDK resolver at a
            // fresh empty temp file, and a failure to create that file stops the class from
            // loading.
            if (System.getProperty("jdk.net.hosts.file") == null) {
                System.setProperty("jdk.net.hosts.file", File.createTempFile("hosts", "").getPath());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every result carries the same SSID, and the main looper is idled so the banner has already
     * changed when send returns.
     */
    static void send(String reply) {
        Intent i = new Intent(WisprLoginManager.RESULT);
        i.putExtra(WisprLoginManager.LOGIN_RESULT, reply);
        i.putExtra(WisprLoginManager.SSID_RESULT, "BTWiFi");
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Consumes every queued service start and keeps only the last, so each call sees only starts
     * made since the previous call and returns null when there were none.
     */
    static Intent nextService() {
        Intent i, last = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) last = i;
        return last;
    }

    /**
     * Consumes started activities until one has ACTION_VIEW, dropping the others on the way; it
     * returns null if none was queued.
     */
    static Intent viewStarted() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(i.getAction())) ;
        return i;
    }

    @Test
    public void bannerFollowsEachEngineResultAndRefreshStopDriveTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailsActivity a = DetailsActivityTest.open("wifiuser01", "secret1").get();
        // opening the tab starts a login
        assertEquals(WisprLoginManager.LOGIN, nextService().getAction());
        StatusBanner b = a.findViewById(R.id.status_banner);
        // Each pair is an engine result and the banner label it should give, and several results
        // share a label. The result also serves as the assertion message and part of the PNG name.
        String[][] cases = {
                {"STEP_TWO", "Connecting to BT Wi-fi hotspot"}, {"THREE_LOGIN_SUCCESS", "Connected to"},
                {"THREE_LOGIN_FAILED", "No connection to hotspot"}, {"ONE_PRIVATE_HOTSPOT", "Connected to"},
                {"TWO_CERT_ERROR", "No connection to hotspot"}, {"TWO_ROGUE_HOTSPOT", "No connection to hotspot"},
                {"ONE_WIFI_OFF", "Using mobile data"}, {"ONE_NO_AP", "Using mobile data"}};
        for (String[] c : cases) {
            send(c[0]);
            assertEquals(c[0], c[1], b.statusLabel.getText().toString());
            DetailsActivityTest.png(a, "6-2-" + c[0]);
        }
        // Refresh starts a login through WisprLoginManager (once 2 s of wall time have passed)
        Thread.sleep(2000);
        b.imageButton.performClick();
        // Refresh starts the service with startup type 2; 0 is only the fallback used when the
        // extra is missing.
        assertEquals(2, nextService().getIntExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, 0));
        // while connecting, Stop shows after 2 s and stops the service
        send("STEP_ONE");
        assertEquals("Checking network conditions", b.statusLabel.getText().toString());
        // The Stop button comes from a delayed task, so the looper's clock is moved on 2 s here
        // rather than with a real sleep.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Stops hotspot connection", b.imageButton.getContentDescription());
        b.imageButton.performClick();
        // The stop shows up as a stopped-service record for WisprLoginManager, and the button then
        // goes back to Refresh.
        assertEquals(WisprLoginManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Refresh", b.imageButton.getContentDescription());
    }

    @Test
    public void withAutomaticLoginOffTheBannerIsATapToLogInPromptOnResume() throws Exception {
        ActivityController<DetailsActivity> c = DetailsActivityTest.open("wifiuser01", "secret1");
        // Drains the login the tab starts on opening, so the later nextService sees only the start
        // caused by the tap.
        nextService();
        StatusBanner b = c.get().findViewById(R.id.status_banner);
        assertEquals("Tap to log in to the hotspot", b.hotspotLabel.getText().toString());
        DetailsActivityTest.png(c.get(), "15-1-tap-to-log-in");
        Thread.sleep(2000); // the login throttle after the tab's own start
        AppRun.tap(b);
        assertEquals(WisprLoginManager.LOGIN, nextService().getAction());
        // automatic login ticked: a resume leaves the banner as the engine's last result set it
        AppRun.prefs().edit().putBoolean(DetailsActivity.PREF_OREO_AUTOLOGIN, true).commit();
        send("THREE_LOGIN_SUCCESS");
        // With automatic login on, pausing and resuming must not replace the label set by the last
        // engine result.
        c.pause().resume();
        assertEquals("Connected to", b.statusLabel.getText().toString());
    }

    @Test
    public void credentialsErrorOpensThePopUpForTheUserType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailsActivity a = DetailsActivityTest.open("wifiuser01", "secret1").get();
        // The dialog shown on opening is accepted first, so the credentials pop-up is the latest
        // dialog when the error arrives.
        DetailsActivityTest.accept(ShadowDialog.getLatestDialog());
        ViewPager pager = a.findViewById(R.id.fragment_pager);
        // plain stored login: IncorrectDetailsPopUp; View help opens the login-problems help
        send("THREE_CREDENTIALS_ERROR");
        Dialog popUp = ShadowDialog.getLatestDialog();
        DetailsActivityTest.png(popUp.getWindow().getDecorView(), "6-2-incorrect-details");
        popUp.findViewById(R.id.view_help).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Problems logging into hotspots", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contextual_help_title)).getText().toString());
        // shown again on the next error; Update details opens page 9
        send("THREE_CREDENTIALS_ERROR");
        ShadowDialog.getLatestDialog().findViewById(R.id.update_details).performClick();
        ShadowLooper.idleMainLooper();
        // The pager's current item is compared with the UPDATE_DETAILS_FRAGMENT index.
        assertEquals(DetailsActivity.FragmentRequester.UPDATE_DETAILS_FRAGMENT, pager.getCurrentItem());
        // service-account user: ConsulateIncorrectDetailsPopUp, whose Update details reopens DetailsActivity on that page
        DetailsActivityTest.prefs().edit().putString("serviceID", "svc-1").putString("WisprUsername", "w1").putString("WisprPassword", "p1").commit();
        send("THREE_CREDENTIALS_ERROR");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ConsulateIncorrectDetailsPopUp.class.getName(), started.getComponent().getClassName());
        // The pop-up activity is built from the started intent so that its button can be clicked
        // as in a real launch.
        ConsulateIncorrectDetailsPopUp consulate = Robolectric.buildActivity(ConsulateIncorrectDetailsPopUp.class, started).setup().get();
        DetailsActivityTest.png(consulate, "6-2-consulate-incorrect-details");
        consulate.findViewById(R.id.update_details).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("UpdateDetails", false));
    }

    @Test
    public void replyErrorShowsTheErrorFileDialogAndAnUnknownCodeNone() throws Exception {
        DetailsActivity a = DetailsActivityTest.open("wifiuser01", "secret1").get();
        // The code after REPLY_ is looked up in the error file; 1002 has an entry that gives the
        // title and a help link, which the positive button opens.
        send("REPLY_1002");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        DetailsActivityTest.png(error.getWindow().getDecorView(), "6-2-reply-error");
        assertEquals("Not available here", shadowOf(error).getTitle().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.provider.example/wifi/help", viewStarted().getDataString());
        // a code the error file lacks: banner only, no dialog
        ShadowDialog.reset();
        send("REPLY_4242");
        assertNull(ShadowDialog.getLatestDialog());
        // Even without a dialog, the banner's button is expected to stay visible.
        assertEquals(View.VISIBLE, ((StatusBanner) a.findViewById(R.id.status_banner)).imageButton.getVisibility());
    }

    @Test
    public void panelsShowWhenTheirStateHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission, a last known fix in Paris, Wi-Fi off and the AutoLogin failed flag
        // are all set before the activity opens. Both the failed-login panel and the international
        // availability panel are expected to show.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        DetailsActivityTest.prefs().edit().putBoolean("AutoLogin failed", true).commit();
        DetailsActivity a = DetailsActivityTest.open("wifiuser01", "secret1").get();
        DetailsActivityTest.png(a, "6-2-panels");
        assertEquals(View.VISIBLE, a.findViewById(R.id.auto_login_incorrect_info).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fon_international_availability).getVisibility());
        // The close image hides the panel as GONE, not INVISIBLE.
        a.findViewById(R.id.auto_login_incorrect_info_close_image).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.auto_login_incorrect_info).getVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletOfflinePanelShowsWithoutANetwork() throws Exception {
        // A null active network stands for no connection; on a large screen the offline panel
        // shows and the hotspot container is hidden.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DetailsActivity a = DetailsActivityTest.open("wifiuser01", "secret1").get();
        DetailsActivityTest.png(a, "6-2-tablet-offline");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabletNoConnection).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.hotspot_container).getVisibility());
    }

    /** Nearest lists: online, every stand-in; offline, a port-80 listener with no probe page, so PingApple finds no "Success". */
    @Rule
    public final TestRule servers = (base, test) -> !test.getMethodName().startsWith("nearest") ? base
            : (test.getMethodName().contains("Bundled") ? new StandInServer().listen(80, false) : StandInServer.all()).apply(base, test);

    /** The status tab once the nearest list has filled for a location fix at lat, lng. */
    static DetailsActivity nearest(double lat, double lng) {
        // The permissions and the last known fix must be in place before the tab opens; the helper
        // then waits until the nearest list has an adapter.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        DetailsActivity a = DetailsActivityTest.open("wifiuser01", "secret1").get();
        AppRun.await(() -> ((ListView) a.findViewById(R.id.nearest_hotspot_list)).getAdapter() != null);
        return a;
    }

    @Test
    public void nearestHotspotsFillFromTheBundledFileAndATapRoutes() throws Exception {
        // The name contains Bundled, so the rule runs only the bare port-80 listener and the list
        // holds the bundled file's 6 entries, with Riverside Hotel first.
        DetailsActivity a = nearest(51.5034, -0.1195);
        ListView list = a.findViewById(R.id.nearest_hotspot_list);
        DetailsActivityTest.png(a, "6-2-nearest");
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Riverside Hotel", ((LocalHotspot) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        // A tap opens a daddr link to the hotspot's own coordinates, 51.503324,-0.119543, which
        // are not the fix passed in.
        assertTrue(viewStarted().getDataString().startsWith("http://maps.google.com/maps?daddr=51.503324,-0.119543"));
    }

    @Test
    public void nearestHotspotsFillFromTheMapServerNearestFirst() throws Exception {
        DetailsActivity a = nearest(51.4545, -2.5879);
        ListView list = a.findViewById(R.id.nearest_hotspot_list);
        DetailsActivityTest.png(a, "6-2-nearest-online");
        // the server's 20 nearest of its layer, each row name and miles
        assertEquals(20, list.getAdapter().getCount());
        String[] rows = {"Old Mill Arms, 0.2miles away", "Market Leisure Centre, 0.2miles away", "Abbey Leisure Centre, 0.5miles away"};
        // The first three rows are checked by their content descriptions, and every row's distance
        // must be no less than the row before it, so the whole list is in ascending order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (i < rows.length) assertEquals(rows[i], row.getContentDescription());
            if (i > 0) assertTrue(((LocalHotspot) list.getAdapter().getItem(i)).getDistance() >= ((LocalHotspot) list.getAdapter().getItem(i - 1)).getDistance());
        }
    }
}
