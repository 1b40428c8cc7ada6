/*
 * Drives the hotspot map from the app's start. ShadowSupportMapFragment replaces the map engine, a
 * HotspotMap handler answers the marker-count route, and the shadow LocationManager provides a GPS
 * fix. The test checks that markers and the counter settle, that no count requests go out while
 * the camera stands still, that the coverage tile holding a known hotspot has alpha 100 at its
 * pixel, that tapping a marker fills the bubble, and that a move to an empty area brings the
 * counter to 0. px and py turn coordinates into Web Mercator pixels to find that tile and pixel.
 */
package com.bt.mnie.hotspot;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.atomic.AtomicInteger;

import playservices.ShadowGooglePlayServicesUtil;
import playservices.ShadowSupportMapFragment;
import standin.android.ContentAsStream;
import standin.server.HotspotMap;
import standin.server.StandInServer;

/** The map page's counter, markers, bubble and coverage tiles, on the map-engine stand-in, from the hotspot map stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowSupportMapFragment.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotspotMapTest {

    // The rule supplies the servers, and the test adds its own counting route to them.
    @Rule
    public final StandInServer servers = StandInServer.all();

    /** The map page from the app's start: a signed-in user gets DetailsActivity; on phones its hotspot tab. */
    public static Activity mapPage() {
        // These prefs (not a first launch, pref_btcust true, a stored pair) are what the assertion
        // below relies on to have the launcher open DetailsActivity.
        prefs().edit().putBoolean(app().getString(R.string.pref_first_launch), false)
                .putBoolean(app().getString(R.string.pref_btcust), true)
                .putString(app().getString(R.string.pref_username), "WIFI-7731-KQ")
                .putString(app().getString(R.string.pref_password), "Voucher-8").commit();
        launch(null);
        Activity details = next();
        assertTrue(details instanceof DetailsActivity);
        // Only phone layouts have this tab. Elsewhere findViewById returns null and the map page
        // is returned as it is.
        View tab = details.findViewById(R.id.hotspot_icon_container);
        if (tab != null) {
            tap(tab);
        }
        return details;
    }

    @Test
    public void counterMarkersBubbleAndTilesFollowTheCamera() throws Exception {
        AtomicInteger counts = new AtomicInteger();
        HotspotMap server = new HotspotMap();
        // The route wraps HotspotMap.handle, so every marker-count request is counted before it is
        // served.
        servers.route("maps.provider.example/hotspotmap/getNumMarkers", e -> { counts.incrementAndGet(); server.handle(e); });
        ContentAsStream.install();
        // the device's fix puts Harbour Cafe (3001) near the view's left edge, Community hotspot 3 in view
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.4471);
        here.setLongitude(-2.5944);
        // Setting the time marks the fix as current rather than a stale one.
        here.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);
        FragmentActivity details = (FragmentActivity) mapPage();
        // This finds the first BTMapFragment among the activity's fragments and takes its shadow,
        // which exposes markers, tiles, the bubble and gestures.
        ShadowSupportMapFragment map = Shadow.extract(details.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BTMapFragment).findFirst().get());
        await(() -> !map.markers().isEmpty());
        // The count is snapshotted once markers exist. After a second of standing still it must be
        // unchanged, so a still camera triggers no more count requests.
        int asked = counts.get();
        stand(1000);
        assertEquals("count requests while the camera stands", asked, counts.get());
        assertEquals("Hotspots in view: 3", text(details.getWindow().getDecorView(), R.id.hotspot_counter));
        // The marker ids are joined with commas: the two hotspots named in the comment above.
        assertEquals("3001,3014", map.markers());
        // the coverage tile at zoom 15 that holds Community hotspot 3 (51.452536, -2.597236)
        String tile = "15/" + px(-2.597236, 15) / 256 + "/" + py(51.452536, 15) / 256;
        await(() -> map.tiles().get(tile).data != null);
        Bitmap image = BitmapFactory.decodeByteArray(map.tiles().get(tile).data, 0, map.tiles().get(tile).data.length);
        // pixel % 256 gives the position inside the tile, about column 152 for this longitude.
        // Alpha 100 there means the coverage is drawn translucent at the hotspot.
        assertEquals(100, Color.alpha(image.getPixel(px(-2.597236, 15) % 256, py(51.452536, 15) % 256)));

        map.tapMarker("3001");
        // The bubble shows a text starting with "Fetching" until the hotspot's details arrive, so
        // the await waits for that text to be replaced.
        await(() -> !text(map.bubble(), R.id.hotspot_name).startsWith("Fetching"));
        assertEquals("Harbour Cafe|84 High Street|Kingsbridge Quay|BS1 1AF", text(map.bubble(), R.id.hotspot_name) + "|"
                + text(map.bubble(), R.id.address) + "|" + text(map.bubble(), R.id.town_city) + "|" + text(map.bubble(), R.id.postcode));

        // a place with no hotspots
        map.gesture(new LatLng(51.40, -2.50), 15);
        await(() -> text(details.getWindow().getDecorView(), R.id.hotspot_counter).equals("Hotspots in view: 0"));
    }

    /** Lets the app run for that long, the map standing still. */
    private static void stand(long ms) {
        // This uses the wall clock, while await keeps running the app's looper, so the app keeps
        // working during the wait.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Web Mercator pixel of a longitude and latitude at zoom z. */
    static int px(double lng, int z) {
        // x = (lng + 180) / 360 · 256 · 2^z, truncated by the int cast. For example, lng 0 at z 0
        // gives 128.
        return (int) ((lng + 180) / 360 * 256 * Math.pow(2, z));
    }

    static int py(double lat, int z) {
        double r = Math.toRadians(lat);
        // y = (1 − ln(tan φ + sec φ) / π) / 2 · 256 · 2^z, the Mercator projection. The equator
        // maps to half the world height, and northern latitudes give smaller values.
        return (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 256 * Math.pow(2, z));
    }
}
