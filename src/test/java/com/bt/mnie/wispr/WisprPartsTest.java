/*
 * Checks three separate parts of the app in Robolectric. A Wi-Fi state broadcast must reach
 * NetworkConnectivityService wrapped inside the intent that starts it. Repeated background-login
 * scheduling must leave a single job. The nearest-hotspot XML reply must end up in the list
 * screen's adapter sorted by distance. Every test works on the shared test application and its
 * shadows.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Xml;
import android.widget.ArrayAdapter;

import com.velralin.wispr.oreo.LoginJobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WisprPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectivityBroadcastIsHandedToTheServicePackaged() {
        // The probe extra marks this broadcast so that its wrapped copy can be recognised.
        Intent broadcast = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra("probe", 7);
        app.sendBroadcast(broadcast);
        // Idling the main looper delivers the broadcast before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains started services until NetworkConnectivityService turns up; other services are
        // skipped, and null ends the loop when none matches.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !NetworkConnectivityService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull("NetworkConnectivityService not started", started);
        // The original broadcast travels as a parcelable extra, and both its action and its extra
        // must arrive unchanged.
        Intent packaged = started.getParcelableExtra(NetworkConnectivityService.KEY_PACKAGED_INTENT);
        assertEquals(WifiManager.WIFI_STATE_CHANGED_ACTION, packaged.getAction());
        assertEquals(7, packaged.getIntExtra("probe", 0));
    }

    @Test
    public void backgroundLoginSchedulesOneLoginJob() {
        // The second call replaces the first, so one job stays pending, carrying the later 9000 ms
        // minimum latency rather than 5000.
        BackgroundLoginScheduler.startBackgroundJob(app, 5000);
        BackgroundLoginScheduler.startBackgroundJob(app, 9000);
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(LoginJobScheduler.class.getName(), job.getService().getClassName());
        assertEquals(9000, job.getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
    }

    /** The nearest-hotspot reply as NearestHotspotHandler reads it, in the list screen's adapter. */
    @Test
    @SuppressWarnings("unchecked")
    public void nearestListShowsNearestFirst() throws Exception {
        NearestHotspotHandler handler = new NearestHotspotHandler(20);
        // The markers arrive out of order, at distances 1500.5, 12 and 300, so the expected order
        // Near, Mid, Far can only come from sorting.
        Xml.parse("<markers>"
                + "<marker lat='51.5' lng='-0.1' uid='1' name='Far' distance='1500.5'/>"
                + "<marker lat='51.6' lng='-0.2' uid='2' name='Near' distance='12'/>"
                + "<marker lat='51.7' lng='-0.3' uid='3' name='Mid' distance='300'/>"
                + "</markers>", handler);
        ArrayList<LocalHotspot> hotspots = handler.getDetails();
        assertEquals(3, hotspots.size());

        // The adapter is a private inner class reached by reflection; its constructor takes the
        // enclosing fragment first, then the context and the list.
        Constructor<?> adapterType = Class.forName(MapNearestHotspotFragment.class.getName() + "$HotspotListAdapter")
                .getDeclaredConstructor(MapNearestHotspotFragment.class, Context.class, ArrayList.class);
        adapterType.setAccessible(true);
        ArrayAdapter<LocalHotspot> adapter = (ArrayAdapter<LocalHotspot>) adapterType.newInstance(new MapNearestHotspotFragment(), app, hotspots);
        assertEquals("Near", adapter.getItem(0).getName());
        assertEquals("Mid", adapter.getItem(1).getName());
        assertEquals("Far", adapter.getItem(2).getName());
    }
}
