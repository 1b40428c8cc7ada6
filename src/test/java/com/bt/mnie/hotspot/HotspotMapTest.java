package com.bt.mnie.hotspot;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.velralin.wispr.util.HttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import playservices.ShadowGooglePlayServicesUtil;
import standin.android.ContentAsStream;
import standin.server.StandInServer;

/** Job 1: counts, markers, bubble and coverage tiles from the hotspot map stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotspotMapTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    /** The map page from the app's start: a signed-in user gets DetailsActivity; on phones its hotspot tab. */
    public static Activity mapPage() {
        prefs().edit().putBoolean(app().getString(R.string.pref_first_launch), false)
                .putBoolean(app().getString(R.string.pref_btcust), true)
                .putString(app().getString(R.string.pref_username), "WIFI-7731-KQ")
                .putString(app().getString(R.string.pref_password), "Voucher-8").commit();
        launch(null);
        Activity details = next();
        assertTrue(details instanceof DetailsActivity);
        View tab = details.findViewById(R.id.hotspot_icon_container);
        if (tab != null) {
            tap(tab);
        }
        return details;
    }

    /** A map marker as Play services hands it to the bubble adapter: title uid, snippet dataset. */
    static Marker marker(String uid, String dataset) throws Exception {
        Class<?> delegate = Class.forName("com.google.android.gms.internal.maps.zzx");
        Object proxy = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[] {delegate}, (p, m, a) ->
                m.getName().equals("zzl") ? uid : m.getName().equals("zzk") ? dataset
                        : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null);
        return Marker.class.getConstructor(delegate).newInstance(proxy);
    }

    @Test
    public void countsMarkersBubbleAndTilesComeFromTheMapServer() throws Exception {
        Activity details = mapPage();
        String base = details.getString(R.string.mapview_getBaseUrl);
        // the visible box round Kingsbridge Quay, as startUpdate and updateOverlay ask for it
        String box = "?brlat=51.44&tllat=51.47&brlon=-2.61&tllon=-2.57&l=";
        assertEquals(Integer.valueOf(12), new DownloadCounts(null).doInBackground(base + "getNumMarkers" + box + "A83c0&type=count"));
        assertEquals(Integer.valueOf(4), new DownloadCounts(null).doInBackground(base + "getNumMarkers" + box + "A95c6&type=count"));
        assertEquals(Integer.valueOf(4), new DownloadCounts(null).doInBackground(base + "getNumMarkers" + box + "A83c0&type=count&filter=1,2"));
        // a query without its box: the server refuses it and the count is unknown, not 0
        assertNull(new DownloadCounts(null).doInBackground(base + "getNumMarkers?l=A83c0&type=count"));

        HotspotMarkerHandler markers = new HotspotMarkerHandler();
        Xml.parse(new ByteArrayInputStream(HttpUtils.getUrl(base + "getMarkers?brlat=51.44&tllat=51.45&brlon=-2.58&tllon=-2.59&l=A83c0").getBytes()),
                Xml.Encoding.UTF_8, markers);
        List<String> uids = new ArrayList<>();
        for (Bundle b : markers.getBundles()) {
            uids.add(b.getString("uid") + "/" + b.getString("dataset") + "@" + b.getDouble("lat"));
        }
        assertEquals("[3002/A83c0@51.444238, 3005/A83c0@51.443919, 3009/A83c0@51.444973, 3010/A83c0@51.444838]", uids.toString());

        BubbleWindowAdapter bubble = new BubbleWindowAdapter(details);
        View window = bubble.getInfoWindow(marker("3007", "A83c0"));
        assertEquals("Fetching data...", text(window, R.id.hotspot_name));
        await(() -> !text(window, R.id.hotspot_name).startsWith("Fetching"));
        assertEquals("Abbey Street Kiosk|54 Church Road|Kingsbridge Quay|BS1 3GF", text(window, R.id.hotspot_name) + "|"
                + text(window, R.id.address) + "|" + text(window, R.id.town_city) + "|" + text(window, R.id.postcode));

        // the coverage tile (layer A95c6) at zoom 14 that holds Community hotspot 3 (51.452536, -2.597236)
        ContentAsStream.install();
        DistroTileProviderTransparent tiles = new DistroTileProviderTransparent(details);
        Tile tile = tiles.getTile(8073, 5452, 14);
        Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        assertEquals(256, image.getWidth());
        assertEquals(100, Color.alpha(image.getPixel(px(-2.597236, 14) - 8073 * 256, py(51.452536, 14) - 5452 * 256)));
        assertEquals(0, Color.alpha(image.getPixel(0, 0)));
        assertNull(tiles.getTile(1009, 681, 11));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Web Mercator pixel of a longitude and latitude at zoom z. */
    static int px(double lng, int z) {
        return (int) ((lng + 180) / 360 * 256 * Math.pow(2, z));
    }

    static int py(double lat, int z) {
        double r = Math.toRadians(lat);
        return (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 256 * Math.pow(2, z));
    }
}
