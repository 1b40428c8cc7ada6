/*
 * Stand-in for the device's geocoder, place-name side: Geocoder.getFromLocationName(name, max)
 * (BTMapFragment.doSearch) ends in the listener form with bounds, which Robolectric's ShadowGeocoder
 * does not answer at sdk 33+ (it answers the form without bounds only), so the call fails as with no
 * geocoder. This shadow answers it from its own gazetteer: the places whose first address line
 * contains the name (case-insensitive), at most max. Used via @Config(shadows = ...).
 */
package standin.android;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoderByName {

    private static final List<Address> places = new ArrayList<>();

    public static void setPlaces(Address... list) {
        places.clear();
        places.addAll(Arrays.asList(list));
    }

    @Implementation
    protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            if (found.size() < max && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        listener.onGeocode(found);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
