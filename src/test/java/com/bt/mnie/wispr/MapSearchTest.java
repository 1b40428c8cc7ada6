package com.bt.mnie.wispr;

import static com.bt.mnie.hotspot.HotspotMapTest.mapPage;
import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;

import playservices.ShadowGooglePlayServicesUtil;
import standin.android.ShadowGeocoderByName;
import standin.server.StandInServer;

/** Place search through the Geocoder, the pick list and the search history; the partner map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowGeocoderByName.class})
public class MapSearchTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    // Builds a one-line UK-locale Address with a country code and a position; the country code
    // separates the results here, since the CA entry is expected to drop out of the pick list
    // while the GB one stays.
    private static Address place(String line, String country, double lat, double lng) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        address.setCountryCode(country);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    // Sets the text, then fires IME_ACTION_SEARCH on the field, as the keyboard's search key
    // would.
    private static void search(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void placeSearchPickListAndHistory() {
        Activity details = mapPage();
        tap(details.findViewById(R.id.search_icon_container));
        // returnSearchBar can give null, in which case the field is looked up through the
        // activity's search_field id instead.
        EditText field = ((MapControlOverlay) details.findViewById(R.id.map_overlay)).returnSearchBar();
        if (field == null) {
            field = details.findViewById(R.id.search_field);
        }
        // Both addresses contain the term Kingsbridge but only one is in GB, so a pick list of
        // exactly one row shows the other was filtered out.
        ShadowGeocoderByName.setPlaces(place("Kingsbridge, Ontario", "CA", 44.0, -81.5), place("Kingsbridge Quay, Bristol", "GB", 51.4545, -2.5879));
        search(field, "Kingsbridge");
        AlertDialog pick = (AlertDialog) dialog();
        assertEquals(1, pick.getListView().getCount());
        assertEquals("Kingsbridge Quay, Bristol", pick.getListView().getItemAtPosition(0));
        pick.dismiss();
        // A fresh SearchHistoryManager reads what was stored, and it holds the picked address line
        // rather than the typed term.
        assertEquals("[Kingsbridge Quay, Bristol]", Arrays.toString(new SearchHistoryManager(details).getHistory()));

        // a place abroad only: the app says so and the term leaves the history
        search(field, "Ontario");
        // Searching Ontario finds no GB address, so the not-UK message is expected and the history
        // keeps its single earlier entry.
        assertEquals(details.getString(R.string.find_location_not_uk), dialogText());
        assertEquals("[Kingsbridge Quay, Bristol]", Arrays.toString(new SearchHistoryManager(details).getHistory()));

        // touching the field shows the earlier searches
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A single touch-down on the field is enough to show the history panel, whose first row is
        // the earlier pick.
        assertEquals(View.VISIBLE, details.findViewById(R.id.searchHistory).getVisibility());
        assertEquals("Kingsbridge Quay, Bristol", ((ListView) details.findViewById(R.id.historyList)).getItemAtPosition(0));
    }

    @Test
    public void partnerMapOpensAtTheMapCentre() {
        Activity details = mapPage();
        MapControlOverlay overlay = details.findViewById(R.id.map_overlay);
        // a home broadband user (e-mail user name) looking at the map abroad
        prefs().edit().putString(details.getString(R.string.pref_username), "alice.green@home-mail.example").commit();
        // Replaces the map's side with a fixed centre in Paris; only getCentre returns anything,
        // and the other two methods are left empty.
        overlay.setCentreRetriever(new MapCommunicator() {
            public void disableLocation() {
            }

            public void findMe() {
            }

            public LatLng getCentre() {
                return new LatLng(48.85661, 2.35222);
            }
        });
        // With an e-mail style user name stored, the partner info panel is expected to be visible.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.fon_info).getVisibility());
        tap(overlay.findViewById(R.id.fon_maps_button));
        Intent partner = nextIntent();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        // The link carries the centre rounded to four decimals, so 48.85661 becomes 48.8566 and
        // 2.35222 becomes 2.3522, with zoom 12.
        assertTrue(partner.getDataString(), partner.getDataString().contains("?lt=48.8566&ln=2.3522&zm=12"));
    }
}
