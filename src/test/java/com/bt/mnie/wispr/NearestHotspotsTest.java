package com.bt.mnie.wispr;

import static com.bt.mnie.hotspot.HotspotMapTest.mapPage;
import static com.bt.mnie.hotspot.HotspotMapTest.text;
import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** The nearest list online and offline, the category filter, directions and the partner map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class NearestHotspotsTest {

    /** Offline tests get a port-80 listener with no probe page, so PingApple finds no "Success". */
    @Rule
    public final TestRule servers = (base, test) -> (test.getMethodName().startsWith("offline")
            ? new StandInServer().listen(80, false) : StandInServer.all()).apply(base, test);

    /** The map's side of the overlay, as onMapSetupComplete hands over the draw listener. */
    private static MapCommunicator centre(double lat, double lng) {
        // disableLocation and findMe are left empty, so the given point is the only thing this
        // object hands the overlay.
        return new MapCommunicator() {
            public void disableLocation() {
            }

            public void findMe() {
            }

            public LatLng getCentre() {
                return new LatLng(lat, lng);
            }
        };
    }

    /**
     * Builds the row view fresh from the adapter, with no recycled view. It joins name, both
     * address lines, postcode and miles with "|" so that one assertEquals covers a whole row, e.g.
     * "Old Mill Arms|69 King Street|Kingsbridge Quay|BS1 7KF|0.2".
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.name) + "|" + text(row, R.id.address_line_one) + "|" + text(row, R.id.address_line_two)
                + "|" + text(row, R.id.postcode) + "|" + text(row, R.id.miles_value);
    }

    /**
     * Polls through AppRun.await until the list has an adapter that is not null and not before,
     * then returns that new adapter.
     */
    private static ListAdapter nextList(ListView list, ListAdapter before) {
        await(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list.getAdapter();
    }

    @Test
    public void nearestListFilterAndDirectionsFromTheMapPage() {
        Activity details = mapPage();
        MapControlOverlay overlay = details.findViewById(R.id.map_overlay);
        // Centre in Bristol at 51.4545, -2.5879; the rows and miles asserted below are measured
        // from this point.
        overlay.setCentreRetriever(centre(51.4545, -2.5879));
        ListView list = overlay.findViewById(R.id.hotspot_list);
        nextList(list, null);
        tap(overlay.findViewById(R.id.view_button_container));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.hotspot_list_container).getVisibility());
        // Row 0 is 0.2 miles away and row 11 is 0.8 miles away, and by row 12 the list has reached
        // an entry in Harrowgate Fields.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Old Mill Arms|69 King Street|Kingsbridge Quay|BS1 7KF|0.2", row(list, 0));
        assertEquals("Old Mill Kitchen|12 King Street|Kingsbridge Quay|BS1 7CF|0.8", row(list, 11));
        assertTrue(row(list, 12).contains("|Harrowgate Fields|"));

        // a row's directions go to the maps app
        list.performItemClick(null, 0, 0);
        Intent directions = nextIntent();
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        // The geo URI keeps 0,0 as the point and puts the hotspot's coordinates and name into q,
        // with the space in the name encoded as %20 and zoom 10.
        assertEquals("geo:0,0?q=51.457356,-2.588029(Old%20Mill%20Arms)&z=10", directions.getDataString());

        // only cafes; the next query carries filter=1
        tap(overlay.findViewById(R.id.filter_button_container));
        Dialog filters = dialog();
        ((Switch) filters.findViewById(R.id.enableSwitch)).setChecked(true);
        ListView categories = filters.findViewById(R.id.filters_listview);
        ((CheckBox) categories.getAdapter().getView(0, null, categories).findViewById(R.id.selection_checkbox)).setChecked(true);
        // Only the switch and the first category row are ticked before OK, which gives the filter
        // string "1".
        filters.findViewById(R.id.ok_button_container).performClick();
        assertEquals("1", overlay.retrieveFilters());
        // Waits for an adapter other than the unfiltered one, so the count of 4 is read from the
        // filtered reply and not the earlier list.
        ListAdapter cafes = nextList(list, list.getAdapter());
        assertEquals(4, cafes.getCount());
        assertEquals("Riverside Cafe|73 Bridge Street|Kingsbridge Quay|BS1 1JF|0.7", row(list, 1));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletNearestListFollowsTheMapCentre() {
        FragmentActivity details = (FragmentActivity) mapPage();
        // On a large screen the nearest list sits in its own fragment rather than in the overlay,
        // so the centre is set on the fragment and its listView1 is read.
        MapNearestHotspotFragment nearest = (MapNearestHotspotFragment) details.getSupportFragmentManager().findFragmentById(R.id.hotspotFragment);
        nearest.setCentreRetriever(centre(53.9590, -1.0815));
        ListView list = nearest.getView().findViewById(R.id.listView1);
        nextList(list, null);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Corner Street Kiosk|75 Park Row|Harrowgate Fields|YO1 8CG|0.4", row(list, 0));
    }

    /**
     * Passes the coordinates as strings and a count n; the callback stores the list in an
     * AtomicReference, which gives the task's thread and the test's thread one shared slot that
     * await polls until it is set.
     */
    private static ArrayList<LocalHotspot> nearest(String lat, String lng, int n) {
        AtomicReference<ArrayList<LocalHotspot>> result = new AtomicReference<>();
        new DownloadNearestHotspots(app(), lat, lng, n, result::set).execute();
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Each hotspot becomes name, site type and miles to two decimals followed by ";", e.g.
     * "Riverside Hotel hotel 0.23;".
     */
    private static String names(ArrayList<LocalHotspot> hotspots) {
        StringBuilder names = new StringBuilder();
        for (LocalHotspot h : hotspots) {
            names.append(h.getName()).append(" ").append(h.getBubbledata().getSitetype()).append(String.format(" %.2f;", h.getDistanceInMiles()));
        }
        return names.toString();
    }

    @Test
    public void offlineListComesFromTheSavedOrTheBundledPremiumHotspots() throws Exception {
        // The method name starts with offline, so only the bare listener runs; with no saved file,
        // the two nearest to 51.5, -0.12 come from the bundled premium list.
        assertEquals("Riverside Hotel hotel 0.23;Central Station Cafe cafe 0.61;", names(nearest("51.5", "-0.12", 2)));
        // Writes premium_hotspot_file in the app's private files with three markers. Two are near
        // Bristol, and the third, at 53.96, -1.08, is too far to be among the two nearest.
        try (OutputStream out = app().openFileOutput("premium_hotspot_file", 0)) {
            out.write(("<markers><marker lat=\"51.46\" lng=\"-2.59\" uid=\"1\"><bubbledata sitename=\"Quay Pub\" sitetype=\"pub\"/></marker>"
                    + "<marker lat=\"51.45\" lng=\"-2.59\" uid=\"2\"><bubbledata sitename=\"Quay Cafe\" sitetype=\"cafe\"/></marker>"
                    + "<marker lat=\"53.96\" lng=\"-1.08\" uid=\"3\"><bubbledata sitename=\"Far Hotel\" sitetype=\"hotel\"/></marker></markers>").getBytes());
        }
        // Quay Cafe at 51.45 is closer to 51.4545 than Quay Pub at 51.46, so it comes first: 0.32
        // miles against 0.39.
        assertEquals("Quay Cafe cafe 0.32;Quay Pub pub 0.39;", names(nearest("51.4545", "-2.5879", 2)));
    }
}
