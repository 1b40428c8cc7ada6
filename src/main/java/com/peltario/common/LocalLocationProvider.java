/*
 * Gets one device location for an activity and reports it to a listener. Building with a listener
 * starts the lookup at once: with a permission granted and a provider enabled, it takes the cached
 * last fix. If there is none, it checks high-accuracy settings and requests live updates, stopping
 * after the first result. Failures reach the listener through onLocationRequestFailed. The
 * listener-less constructor only supports checkNetworkProviderStatus, which asks the user to fix
 * location settings.
 */
package com.peltario.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LocalLocationProvider {

    /**
     * Request code 0x11 (17) for the settings resolution dialog; the activity receives the outcome
     * in onActivityResult under this code.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x11;
    /**
     * Set by the lookup or by the settings check; startLocationRequest uses the one set in
     * createLocationRequest to start and stop updates.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Held so the callback can remove itself after its first result.
     */
    private LocationCallback mLocationCallback;

    private Activity context;
    private LocationRequestListener locationRequestListener;

    public LocalLocationProvider(LocationRequestListener locationRequestListener, Activity context) {
        this.locationRequestListener = locationRequestListener;
        this.context = context;
        // A null listener throws here, before any location work begins.
        if (this.locationRequestListener == null)
            throw new IllegalStateException("Location cannot be provided to the null listener");

        createLocationRequest();
    }

    public LocalLocationProvider(Activity context) {
        this.context = context;
    }

    /**
     * Checks high-accuracy settings. When they fail in a way the user can resolve, it opens the
     * system dialog under REQUEST_CHECK_SETTINGS. Success and other failures do nothing, and a
     * failed dialog launch is ignored.
     */
    public void checkNetworkProviderStatus() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));

        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());


        task.addOnFailureListener(context, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    showToast("Location onFailure");
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        resolvable.startResolutionForResult(context, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        //no op
                    }
                }
            }
        });
    }

    /**
     * Requires fine or coarse permission: with neither, it returns without calling the listener.
     * With one granted but both the GPS and network providers off, it reports failure at once; a
     * missing LocationManager skips that check.
     */
    private void createLocationRequest() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
        } else {

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationRequestListener.onLocationRequestFailed();
                return;
            }

            // A failed task or a null result means no cached fix, so live updates are used instead
            // (getResult throws on a failed task).
            mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            showToast("Got location--> Lat: " + task.getResult()
                                    .getLatitude() + " Long: " + task.getResult()
                                    .getLongitude() + " with Accuracy: " + task.getResult()
                                    .getAccuracy());
                            locationRequestListener.onLocationRequestCompleted(task.getResult());
                        } else {
                            registerForLocation();
                        }
                    }
                });
        }
    }

    /**
     * Checks high-accuracy settings before live updates. Success starts them, a resolvable failure
     * reports onLocationRequestFailed, and other failures leave the listener uncalled.
     */
    private void registerForLocation() {
        final LocationRequest mLocationRequest;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Listeners tied to the activity are removed when it stops, so a result arriving after
        // that is dropped.
        task.addOnSuccessListener(context, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                showToast("Location onSuccess");
                startLocationRequest(mLocationRequest);
            }
        });

        task.addOnFailureListener(context, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    showToast("Location onFailure");
                    locationRequestListener.onLocationRequestFailed();
                }
            }
        });
    }

    private void showToast(String s) {
        // Debug output is disabled.
    }

    /**
     * Each result passes its latest location to the listener and then removes the callback, so
     * updates stop after the first delivery.
     */
    private void startLocationRequest(LocationRequest request) {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                showToast("Got location");
                locationRequestListener.onLocationRequestCompleted(locationResult.getLastLocation());
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        };

        // Live updates start only when fine or coarse permission is granted; otherwise the
        // listener never hears back.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // A null looper makes results arrive on the calling thread's looper.
            mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, null);
        }
    }

    /**
     * Completed receives a fix from the cache or from live updates; failed means no provider is
     * enabled or the settings check failed in a resolvable way.
     */
    public interface LocationRequestListener {
        void onLocationRequestCompleted(Location location);

        void onLocationRequestFailed();
    }
}
