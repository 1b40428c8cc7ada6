package com.velralin.wispr.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class LocateServiceUtil {
	
	private static final String APP_TAG = "BTWIFI";
    private static Context mContext;
    private static final double ukLatitude = 54.891859;
    private static final double ukLongitude = -4.235958;
    private static final double shetlandLatitude = 60.33608;
    private static final double shetlandLongitude = -1.193942;
    private static final double channelIslandsLatitude = 49.413721;
    private static final double channelIslandsLongitude = -2.430087;
    private static final float shetlandRadiusInMetres = 115100;
    private static final float channelIslandsRadiusInMetres = 41200;
    private static final float ukRadiusInMetres = 542000;
    
    public static void setContext(Context context) {
    	mContext = context;
    }
		
    private static boolean insideUKUsingProvider(LocationManager locationManager, String locationProvider) {
    	
    	Location ukCentralPoint = new Location(locationProvider);
    	ukCentralPoint.setLatitude(ukLatitude);
    	ukCentralPoint.setLongitude(ukLongitude);
    	
    	Location shetlandCentralPoint = new Location(locationProvider);
    	shetlandCentralPoint.setLatitude(shetlandLatitude);
    	shetlandCentralPoint.setLongitude(shetlandLongitude);
    	
    	Location channelIslandsCentralPoint = new Location(locationProvider);
    	channelIslandsCentralPoint.setLatitude(channelIslandsLatitude);
    	channelIslandsCentralPoint.setLongitude(channelIslandsLongitude);
    	
		Location lastLocation = locationManager.getLastKnownLocation(locationProvider);
		
		if(lastLocation == null)
			return true; // We can't work out the position because we have no location :-). For now, lets allow the app to use the location.
		
		// Check to see if the shetland islands are the last known location
		float distanceToShetlandIslands = lastLocation.distanceTo(shetlandCentralPoint);
		if(distanceToShetlandIslands < shetlandRadiusInMetres) {
			return true; // anywhere near the body of water round the shetlands
        }

		// Check to see if the channel islands are the last known location
        float distanceToChannelIslands = lastLocation.distanceTo(channelIslandsCentralPoint);
        if(distanceToChannelIslands < channelIslandsRadiusInMetres) {
        	return true; // anywhere near the body of water round the Jersey or Guernsey
        }

		// Check to see if central UK is the last known location
        float distanceToUK = lastLocation.distanceTo(ukCentralPoint);
        if(distanceToUK < ukRadiusInMetres) {
        	return true; // within a radius area of central UK
        }             

        // The last known location is outside all UK areas.
		return false;    
    }

    public static boolean insideUK() {
    	try {
    		if(mContext == null)
    			return true;
    		
    		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    		String locationProvider = null;
    		// Stays true when no provider is enabled
    		boolean insideUKUsingNetwork = true;
    		
    		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
    			locationProvider = LocationManager.GPS_PROVIDER;
    			return insideUKUsingProvider(locationManager,locationProvider);
    		}else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
    			locationProvider = LocationManager.NETWORK_PROVIDER;
    			insideUKUsingNetwork = insideUKUsingProvider(locationManager,locationProvider);
    		}    		
    		return insideUKUsingNetwork;      	    
    	}catch (Exception e) {
    		Log.e(APP_TAG, e.toString());
    		return true; // Error processing the Location information. Let's allow the app to work anyway!
    	}
    }
		    
    public static boolean locationIsInsideUK(LatLng coords) {
    	LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    	String locationProvider = null;
    	
    	boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean noLocationManagerEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if(gpsEnabled || noLocationManagerEnabled) {
		
	    	if (gpsEnabled)
				locationProvider = LocationManager.GPS_PROVIDER;
	    	else
	    		locationProvider = LocationManager.NETWORK_PROVIDER;
	    	
	    	Location ukCentralPoint = new Location(locationProvider);
	    	ukCentralPoint.setLatitude(ukLatitude);
	    	ukCentralPoint.setLongitude(ukLongitude);
	    	
	    	Location shetlandCentralPoint = new Location(locationProvider);
	    	shetlandCentralPoint.setLatitude(shetlandLatitude);
	    	shetlandCentralPoint.setLongitude(shetlandLongitude);
	    	
	    	Location channelIslandsCentralPoint = new Location(locationProvider);
	    	channelIslandsCentralPoint.setLatitude(channelIslandsLatitude);
	    	channelIslandsCentralPoint.setLongitude(channelIslandsLongitude);
	    	
	    	Location lastLocation = new Location(locationProvider);
	    	lastLocation.setLongitude(coords.longitude);
	    	lastLocation.setLatitude(coords.latitude);		
					
			// Check to see if the shetland islands are the given location
			if(lastLocation.distanceTo(shetlandCentralPoint) < shetlandRadiusInMetres) {
				return true; // anywhere near the body of water round the shetlands
	        }
	
			// Check to see if the channel islands are the given location
	        if(lastLocation.distanceTo(channelIslandsCentralPoint) < channelIslandsRadiusInMetres) {
	        	return true; // anywhere near the body of water round the Jersey or Guernsey
	        }
	
			// Check to see if central UK is the given location
	        if(lastLocation.distanceTo(ukCentralPoint) < ukRadiusInMetres) {
	        	return true; // within a radius area of central UK
	        }

	        return false; // outside all UK areas
		}
        
        return true; // No location provider enabled. Lets allow them to use the location.
    }
}
