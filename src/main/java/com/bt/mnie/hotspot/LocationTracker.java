/*
 * Supplies the device location to a GoogleMap, acting as both an Android LocationListener and the
 * map's LocationSource. activate registers updates on the best enabled provider, and deactivate
 * removes them and drops the map's callback. grabMyLocation first tries a GPS last-known fix, then
 * a network one, each under two minutes old; if neither qualifies, it registers for updates on
 * both providers. A fix arriving in onLocationChanged is passed to the map callback and stored as
 * lastFix, and then all updates for this listener are removed. userLocation drives cameraToMe,
 * while lastFix drives getMyLocation.
 */
package com.bt.mnie.hotspot;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

class LocationTracker implements LocationListener, LocationSource {

    /** Class to manage the location functionality associated with the googlemap **/
    private GoogleMap gMap;
    private Context context;
    /**
     * No requirements are set on these criteria, so getBestProvider can choose among all
     * providers.
     */
    private final Criteria criteria = new Criteria();
    private String bestAvailableProvider;
    private Location lastFix;
    private Location userLocation;
    /** Maximum age in milliseconds of a last known location that may still be used **/
    private final int LAST_KNOWN_THRESHOLD = 120000;
    private final int minTime = 10000; /** Minimum time in milliseconds between location updates **/
    private final int minDistance = 25; /** Minimum distance in metres between location updates **/
    private LocationManager locationManager; /** Android os location service **/
    /**
     * Set to true only when grabMyLocation registers for updates; cleared by grabMyLocation before
     * it registers and by disableMyLocation.
     */
    private boolean myLocationEnabled;
    /**
     * The map's callback, set in activate and null after deactivate; callers check it for null
     * before forwarding a location.
     */
    private LocationSource.OnLocationChangedListener mListener;
    public Drawable ozIcon;
    public Drawable fonIcon1, fonIcon3, fonIcon5;

    public LocationTracker(Context context, GoogleMap googleMap){
        this.gMap = googleMap;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.context = context;
    }

    /** Sets a local variable with the best available provider **/
    private void updateBestAvailableProvider(){
        boolean currentlyEnabled = true;
        // Passing true limits the choice to providers that are currently enabled; the result is
        // null if none qualifies.
        bestAvailableProvider = locationManager.getBestProvider(criteria, currentlyEnabled);
    }

    public boolean isMyLocationEnabled(){
        return myLocationEnabled;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;

        updateBestAvailableProvider();

        if(bestAvailableProvider != null){
            // A null provider or a missing fine-location permission leads to the same toast, and
            // no updates are registered.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);
            else
                Toast.makeText(context, "We cannot currently determine your location", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,"We cannot currently determine your location", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void deactivate() {
        try {
            // A SecurityException is ignored, and the map callback is cleared either way.
            locationManager.removeUpdates(this);
        }catch(SecurityException e){

        }

        mListener = null;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

        // Enabling any provider retries grabMyLocation, which may set userLocation or register for
        // updates.
        grabMyLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        if(mListener != null){mListener.onLocationChanged(location);}
        lastFix = location;
        // The fix is forwarded and stored before updateMyLocation runs, so lastFix already holds
        // it.
        updateMyLocation(location);

        try{
            // Stops every update registered for this listener, whether by activate or by
            // grabMyLocation, once this fix has been handled.
            locationManager.removeUpdates(this);
        }catch(SecurityException e){

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Kick the method which gets the users location
     */
    private void updateMyLocation(Location location){

        LocationManager mng = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = mng.getAllProviders();

        Criteria crit = new Criteria();

        // Example: a fix 30000 ms old gives 30000 < 120000, so grabMyLocation runs; a fix 200000
        // ms old skips it.
        if ((location == null || System.currentTimeMillis() - location.getTime() < LAST_KNOWN_THRESHOLD)) {
            grabMyLocation();
            Location l = userLocation;
        }

        // userLocation is pushed to the map callback only when this method is called with a null
        // location.
        if (userLocation != null && location == null) {
            if (mListener != null) mListener.onLocationChanged(userLocation);
        }
    }

    private LatLng getUserLatLng(){
        if(userLocation != null)
            return new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        else
            return null;
    }

    /** Method to stop the users location from being tracked **/
    public synchronized void disableMyLocation() {
        // removeUpdates is called only if grabMyLocation recorded a registration.
        if (myLocationEnabled) {
            try{locationManager.removeUpdates(this);
            }catch(SecurityException e){

            }
        }
        // mark as disabled even if it was not enabled
        myLocationEnabled = false;
    }

    public Location getLastFix() { return lastFix; }

    /**
     * Built from lastFix, not userLocation, so it is null until the first update arrives.
     */
    public LatLng getMyLocation() {
        if(lastFix == null)
            return null;
        return new LatLng(lastFix.getLatitude(), lastFix.getLongitude()); }

    public Location getUserLocation() {
        return userLocation;
    }
    public void setUserLocation(Location userLoc){
        this.userLocation = userLoc;
    }
    /** Zoom the gmap camera to position the map at the correct zoom **/
    private void zoomCamera(){
        // Zoom level 15 is applied at once; cameraToMe then animates only the pan.
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
        gMap.moveCamera(zoom);
    }

    /** Zoom and center the camera on the users current position, if it is known **/
    public void cameraToMe() {
        Log.i("Robin-Debug", "Attempting camera to me");
        // The camera does not move while userLocation is null.
        if (userLocation != null) {
            Log.i("Robin-Debug", "Moving to: (" + userLocation.getLatitude() + ", " + userLocation.getLongitude() + ")");
            zoomCamera();
            gMap.animateCamera(CameraUpdateFactory.newLatLng(getUserLatLng()));
        }else
            Log.i("Robin-Debug", "Null last location");
    }

    /** Uses a recent last known location if there is one, otherwise registers for location updates **/
    public synchronized boolean grabMyLocation() {
        List<String> providers = locationManager.getAllProviders();
        Location gpsLoc = null;
        Location networkLoc = null;

        // Without fine-location permission, the method returns false and leaves userLocation and
        // the flag unchanged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;

        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.i("Robin-Debug", "GPS Provider available");
            // Example: a GPS fix 90 s old gives 90000 < 120000 and is used; one 150 s old falls
            // through to the network check.
            if (gpsLoc != null && System.currentTimeMillis() - gpsLoc.getTime() < LAST_KNOWN_THRESHOLD) {
                userLocation = gpsLoc;
                Log.i("Robin-Debug", "User location set to GPS");
                // The result is false even though a location was found; true means only that
                // updates were registered.
                return false;
            }
            else
                Log.i("Robin-Debug", "GPS Provider null or loc timedout");
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.i("Robin-Debug", "Network Provider available");
            if (networkLoc != null && System.currentTimeMillis() - networkLoc.getTime() < LAST_KNOWN_THRESHOLD) {
                userLocation = networkLoc;
                Log.i("Robin-Debug", "User location set to network");
                return false;
            }else
                Log.i("Robin-Debug", "Network Provider null or loc timedout");
        }

        // Resetting here makes the result reflect only the registrations made by this call.
        myLocationEnabled = false; // Lets make sure this is currently switched off

        // Lets register for locations update
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            myLocationEnabled = true;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
            Log.i("Robin-Debug", "GPS Location Updates Registered");
        }
        // Both providers can be registered, so a fix from either one reaches onLocationChanged.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            myLocationEnabled = true;
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
            Log.i("Robin-Debug", "Network Location Updates Registered");
        }

        // True if the GPS or network provider was registered; false if neither provider exists.
        return myLocationEnabled;
    }

    public void appAboutToBeClosed(){
        // Removes any registration made by activate or grabMyLocation; a SecurityException is
        // ignored.
        if(locationManager != null) try{locationManager.removeUpdates(this);}catch(SecurityException e){}
    }
}
