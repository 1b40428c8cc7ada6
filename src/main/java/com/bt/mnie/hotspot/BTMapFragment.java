/*
 * Hosts the Google map that shows hotspots: onCreateView requests the map asynchronously, and
 * onMapReady stores it and runs setUpMapIfNeeded. That setup wires the location source, a
 * camera-change listener that draws hotspot markers, a transparent tile overlay, the info-window
 * adapter and marker-tap handling. Other screens drive it through search, findMe, disableLocation
 * and the two gotoLocation overloads, all of which need gMap set first. gotoLocation(LocalHotspot)
 * leaves a target and a flag that the next mapUpdateComplete uses to find and open the matching
 * marker. clickedMarker and infoWindowAdapter are shared by the tap handler, the update callback
 * and the location callback.
 */
package com.bt.mnie.hotspot;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.welcomescreens.CheckInternetConnection;
import com.bt.mnie.welcomescreens.CheckInternetConnectionListener;
import com.bt.mnie.wispr.AppClosing;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.LocalHotspot;
import com.bt.mnie.wispr.MapCommunicator;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.peltario.common.LocalLocationProvider;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class BTMapFragment extends SupportMapFragment implements MapCommunicator, MapUpdateCompleteListener, OnMapReadyCallback, AppClosing {

	private ProgressDialog info;

	private final String TAG = this.getClass().getName();
	private boolean showFONs = true;
	private boolean showOZs = true;
	private boolean hasStreetView;
	private GoogleMap gMap;
	private List<Address> results;
	private Marker clickedMarker;
	private HotspotDrawListener hotspotDrawListener;
	private ImageView revealHideIcon;
	/**
	 * Static, so every instance and other classes see the last location set by setup or by
	 * myLocCallback.
	 */
	public static Location currentLoc;
	private BubbleWindowAdapter infoWindowAdapter;
	public static final String BTFON_LAYER_REF = "A95c6";
	public static final String BTOZ_LAYER_REF = "A83c0";
	private MapSetupCompleteListener setupListener;
	/**
	 * UI Related
	 */
	public Drawable fonIcon1;
	public Drawable ozIcon;
	public Drawable fonIcon3;
	public Drawable fonIcon5;
	
	public String lastSelectedLocation;
	private ArrayList<Address> filteredresults;
	private boolean location;
	private LatLng selectedHotspotLatLng;
	/**
	 * Set by gotoLocation(LocalHotspot) together with selectedHotspotLatLng, and cleared by
	 * mapUpdateComplete once a marker at that spot is found.
	 */
	private Boolean lookingforHotspot = false;
	private DetailsActivity.ContextualHelpIconManager contextHelpManager;
	private Context context;
	private boolean hasConnectivity = false;
	private CheckInternetConnection internetConnectionTest;
	private LocationTracker myLocOverlay;
	private LocationTracker locTrack;
	private final int LOCATE_TIMEOUT_MS = 20000;
	public BTMapFragment() {
		super();
	}

	public BTMapFragment(DetailsActivity.ContextualHelpIconManager contextHelpManager) {
		context = getActivity();
		this.contextHelpManager = contextHelpManager;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		revealHideIcon = (ImageView) getActivity().findViewById(R.id.reveal_hide_icon);
		
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		// The map is requested only while gMap is null, so a view recreated on an instance that
		// already holds a map does not run setup again.
		if(gMap!=null){

			Log.d(TAG, "onCreateView - MapInstance : "+gMap);
			
		} else 
		{
			Log.d(TAG, "onCreateView - MapInstance : "+gMap);
			this.getMapAsync(this);
		}
		return view;
	}
	
	/**
	 * Before setup the value is only stored; setUpMapIfNeeded later hands it to the new
	 * HotspotDrawListener constructor.
	 */
	public void setHasConnectivity(boolean hasConnectivity){
		this.hasConnectivity = hasConnectivity;
		if(hotspotDrawListener!=null)
			hotspotDrawListener.setHasConnectivity(hasConnectivity);
	}

	private void routeToGoogleMap(){
		// Puts lat,lng then the Uri-encoded name in brackets into the query, e.g. 51.5, -0.1 and
		// "Cafe One" give "geo:0,0?z=10&q=51.5,-0.1(Cafe%20One)"; encoding keeps spaces or
		// brackets in the name from breaking the URI.
		Uri gmmIntentUri = Uri.parse("geo:0,0?z=10&q="+infoWindowAdapter.getLocalHotspot().getLat()+","+infoWindowAdapter.getLocalHotspot().getLng()+"("+Uri.encode(infoWindowAdapter.getLocalHotspot().getName())+")");
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		// Limited to the Google Maps package; if nothing resolves the intent, the click does
		// nothing.
		if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(mapIntent);
		}
	}

	private GoogleMap.OnInfoWindowClickListener listener = new GoogleMap.OnInfoWindowClickListener() {


		@Override
		public void onInfoWindowClick(Marker marker) {
			Log.d(TAG, "Directions Clicked");
			// A click with no hotspot held by the adapter is ignored.
			if (infoWindowAdapter.getLocalHotspot() == null) {
				return;
			}
			routeToGoogleMap();
		}
	};
	
	private CheckInternetConnectionListener internetListener = new CheckInternetConnectionListener(){

		@Override
		public void CheckInternetConnectionResult(boolean isConnected) {
			// The progress dialog is dismissed for either result, before the detached-fragment
			// check.
			if(info!=null)
				info.dismiss();
			// This will happen if the connection is tested after the fragment is removed from the activity.
			// E.g. When there is a slow response.
			if (getActivity()==null)
				return;
			Log.d(TAG, "Intenet Connection result: " + isConnected);
			if (isConnected) {
				// Needs clickedMarker to be non-null, because its info window is hidden right
				// after getDocs is called.
				infoWindowAdapter.getDocs();
				Log.d(TAG, "Intenet Connection result: " + isConnected);
				if(isConnected){
					clickedMarker.hideInfoWindow();
				}
			} else {
				GenericUtils.noInternetConnectionError(getActivity(), true);
			}
		}};


	private boolean isCurrentlyClickedMarker(Marker marker){

		// Markers are matched by title, so two markers sharing a title count as the same one; a
		// null on either side gives false.
		return clickedMarker!=null&&marker!=null&&clickedMarker.getTitle().equals(marker.getTitle());
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "onResume");
		if(AMCHelper.getInstance(context)!=null)
			AMCHelper.getInstance(context).collectLifecycleData(getActivity());
	}


	public boolean getShowFONs(){
		return this.showFONs;
	}

	public HotspotDrawListener getHotspotDrawListener(){
		return this.hotspotDrawListener;
	}

	@Override
	public void onPause() {
		// Closes any open bubble before the fragment pauses.
		if(clickedMarker!=null)
			clickedMarker.hideInfoWindow();
		if(AMCHelper.getInstance(context)!=null)
			AMCHelper.getInstance(context).pauseCollectingLifecycleData();
		super.onPause();
	}

	public boolean getShowOZs(){
		return this.showOZs;
	}

	public boolean hasStreetView() {
		return this.hasStreetView;
	}

	private void setUpMapIfNeeded(){
		locTrack = new LocationTracker(getActivity(), gMap);
		gMap.setLocationSource(locTrack);
		// Passing this as the completion listener is how mapUpdateComplete gets called after each
		// redraw triggered by a camera move.
		hotspotDrawListener = new HotspotDrawListener(getActivity(), gMap, hasConnectivity,this);
		gMap.setOnCameraChangeListener(hotspotDrawListener);
		addDistroTiles();
		gMap.getUiSettings().setRotateGesturesEnabled(false);
		gMap.getUiSettings().setZoomControlsEnabled(false);
		gMap.getUiSettings().setMyLocationButtonEnabled(false);

		locTrack = new LocationTracker(context, gMap);

		// Without either location permission, setup ends here, so the info-window adapter, marker
		// taps and the setup-complete callback are not installed.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}		
		gMap.setMyLocationEnabled(true);
		// Request for current location.
		myLocOverlay = new LocationTracker(context, gMap);
		myLocOverlay.grabMyLocation();
		currentLoc = myLocOverlay.getUserLocation();
		// If started from the directions button, don't go back to the current location.
		if (currentLoc!=null && !DetailsActivity.cameFromDirections){
			myLocOverlay.cameraToMe();
		} 
		// No usable location yet, ask the location provider for one.
		if (currentLoc ==null || (currentLoc.getLatitude()==0.0&&currentLoc.getLongitude()==0.0)){
			requestForLocation();
		} 
		// The static flag is used up once, so later setups centre on the user again.
		if (DetailsActivity.cameFromDirections){
			DetailsActivity.cameFromDirections = false;
		}

		infoWindowAdapter = new BubbleWindowAdapter(context);
		if (infoWindowAdapter != null) {
			gMap.setInfoWindowAdapter(infoWindowAdapter);
			gMap.setOnInfoWindowClickListener(listener); // Add on click listener to the directions button
		}
		gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Log.i(TAG, "onMarkerClick");
				
				// Phones just centre on the marker. Tablets centre on a point 280 px above it,
				// e.g. a marker at screen y 600 centres the camera on y 320, leaving the marker
				// 280 px below the middle.
				if (!GenericUtils.isTablet(context)){
					gMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				} else {
					//dives in here as tablet
					Projection projection  = gMap.getProjection();
					Point markerPoint = projection.toScreenLocation(marker.getPosition());
					//offsets the map so it can be centred upon the middle of the map
					markerPoint.y=markerPoint.y-280;
					LatLng modMarkerPoint = projection.fromScreenLocation(markerPoint);
					gMap.animateCamera(CameraUpdateFactory.newLatLng(modMarkerPoint));
				}
				
				// A second tap on the marker that is already open closes its bubble and forgets
				// it.
				if (isCurrentlyClickedMarker(marker)){
					// just reset the last clicked marker
					Log.i(TAG, "Match, hiding window");
					clickedMarker.hideInfoWindow();
					clickedMarker = null;

				} else {
					Log.i(TAG, "No Match, showing new window");
					clickedMarker = marker;
					// The adapter is created here as well, since setup may have returned before
					// installing it.
					if (infoWindowAdapter == null) {
						infoWindowAdapter = new BubbleWindowAdapter(context);
						gMap.setInfoWindowAdapter(infoWindowAdapter);
						gMap.setOnInfoWindowClickListener(listener); // Add on click listener to the directions button
					}
					infoWindowAdapter.setMarkerLocation(marker.getPosition());
					clickedMarker.showInfoWindow();
				}
				// Returning true consumes the tap, so the map's default centring and bubble
				// handling do not run; the code above does both itself.
				return true;
			}});

		if(setupListener!=null)
			setupListener.onMapSetupComplete();

	}

	/**
	 * Geocodes up to 16 matches and keeps those whose country code is GB (any case), then lists
	 * them in a picker; returns false with an alert on an IOException, no matches or no GB
	 * matches. The list items and filteredresults are filled together, so the picked index
	 * matches, e.g. 3 GB hits out of 16 and which=1 use filteredresults.get(1).
	 */
	public boolean doSearch(String query) {
		int results_number = 16;
		filteredresults = new ArrayList<Address>();
		Geocoder coder = new Geocoder(context.getApplicationContext());
		try {
			results = coder.getFromLocationName(query, results_number);
		}  catch (IOException e) {			
			GenericUtils.showAlertDialog(context, R.string.find_geocode_error);
			return false;
		}

		if (results.size() == 0) {
			GenericUtils.showAlertDialog(context, R.string.find_location_not_found);
			return false;
		} else {
			List<String> resultslist = new Vector<String>();
			for (int i = 0; i < results.size(); i++) {

				Address address = results.get(i);
				if (address.getCountryCode()!=null && address.getCountryCode().equalsIgnoreCase("GB")) {
					resultslist.add(buildAddressLine(results.get(i)));
					filteredresults.add(address);
				}

			}
			if (resultslist.size() == 0) {
				GenericUtils.showAlertDialog(context, R.string.find_location_not_uk);
				return false;
			}
			final String resultslistarray[] = new String[resultslist.size()];
			Iterator<String> itr = resultslist.iterator();
			int j = 0;
			while(itr.hasNext()) {
				resultslistarray[j] = itr.next();
				j++;
			}
			// Set to the first GB result's first line before the user has picked anything.
			lastSelectedLocation = filteredresults.get(0).getAddressLine(0);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Select a location:")
			.setItems(resultslistarray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					gMap.moveCamera(CameraUpdateFactory.zoomTo(15));
					gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(filteredresults.get(which).getLatitude(), filteredresults.get(which).getLongitude())));
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
	}
	private String buildAddressLine(Address address)
	{
		String addressLine = formatString(address.getAddressLine(0), false);
		int i = 1;
		while (i < 3)
		{
			addressLine = addressLine + formatString(address.getAddressLine(i), true);
			i++;
		}
		return addressLine;
	}

	private String formatString(String string, boolean seperatorRequired)
	{
		// Null or empty input gives "", so a missing line adds neither text nor separator.
		String formattedString = "";
		if (string != null && string.length() > 0)
		{
			if (seperatorRequired)
			{
				formattedString = formattedString + ", ";
			}
			formattedString = formattedString + string;
		}
		return formattedString;
	}




	public void setMapSetupCompleteListener(MapSetupCompleteListener listener){
		this.setupListener = listener;
	}



	/**
	 * Find what we are looking at on the map.
	 */
	@Override
	public LatLng getCentre() {
		// Null until onMapReady has stored the map.
		if(gMap!=null)
			return gMap.getProjection().getVisibleRegion().latLngBounds.getCenter();	
		return null;
	}


	/**
	 * Enables the location layer and requests the current location.
	 */
	@Override
	public void findMe() {		
		gMap.setMyLocationEnabled(true);
		requestForLocation();

	}

	@Override
	public void disableLocation() {
		// Zooms to level 5 and pans to the same fixed default centre used when a location request
		// fails.
		gMap.setMyLocationEnabled(false);
		// Zoom out to level 5 on the map.
		gMap.moveCamera(CameraUpdateFactory.zoomTo(5));
		gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(54.34798, -2.513858)));
	}

	public void gotoLocation(LocalHotspot hotspot) {
		// Kept so mapUpdateComplete can find the marker for this hotspot after the camera move
		// redraws markers.
		selectedHotspotLatLng = new LatLng(hotspot.getLat(),hotspot.getLng());
		if (!GenericUtils.isTablet(context)){
			gMap.animateCamera(CameraUpdateFactory.newLatLng(selectedHotspotLatLng));
		} else { // Tablet device
			// moveCamera takes effect at once, so the projection below and its 280 px offset use
			// zoom 20.
			gMap.moveCamera(CameraUpdateFactory.zoomTo(20));
			Projection projection  = gMap.getProjection();
			Point markerPoint = projection.toScreenLocation(selectedHotspotLatLng);

			//offsets the map so it can be centred upon the middle of the map
			markerPoint.y=markerPoint.y-280;
			LatLng modMarkerPoint = projection.fromScreenLocation(markerPoint);
			gMap.animateCamera(CameraUpdateFactory.newLatLng(modMarkerPoint));
		}
		lookingforHotspot = true;
	}

	@Override
	public void mapUpdateComplete() {
		// Positions are compared after rounding to four decimals through DecimalFormat, e.g.
		// 51.501234 and 51.50118 both become 51.5012 and match. Formatting and parsing use the
		// same format, so the round trip holds; a ParseException ends the update.
		try {
			if (lookingforHotspot) {
				ArrayList<Marker> markerList = hotspotDrawListener.getMarkerList();
				DecimalFormat df = new DecimalFormat("0.0000");    

				double lat1 = df.parse(df.format(selectedHotspotLatLng.latitude)).doubleValue();
				double long1 = df.parse(df.format(selectedHotspotLatLng.longitude)).doubleValue();
				// The loop goes on after a match, so if several markers share the rounded position
				// the last one ends up as clickedMarker.
				for (Marker marker : markerList) {
					double lat2 = df.parse(df.format(marker.getPosition().latitude)).doubleValue();
					double long2 = df.parse(df.format(marker.getPosition().longitude)).doubleValue();
					if (lat1==lat2 && long1==long2) {
						clickedMarker = marker;
						if (infoWindowAdapter == null) {
							infoWindowAdapter = new BubbleWindowAdapter(context);
							gMap.setInfoWindowAdapter(infoWindowAdapter);
							gMap.setOnInfoWindowClickListener(listener); // Add on click listener to the directions button
						}
						infoWindowAdapter.setMarkerLocation(marker.getPosition());
						marker.showInfoWindow();
						lookingforHotspot = false;
					}
				}
			} else {
				// Updates the counter with UK digit grouping, e.g. 1234 gives "Hotspots in view:
				// 1,234", and shows the legend while hotspots are drawn or the zoom-in prompt
				// otherwise.
				try {
					CustomTextRoboto text = (CustomTextRoboto) getActivity().findViewById(R.id.hotspot_counter);
					if (text != null) {
						RelativeLayout zoomPrompt = (RelativeLayout) getActivity().findViewById(R.id.zoom_in_prompt);
						ImageView legendImage = (ImageView) getActivity().findViewById(R.id.hotspot_legend_image);
						text.setText("Hotspots in view: "+NumberFormat.getNumberInstance(Locale.UK).format(hotspotDrawListener.getTotalNumberOfMarkers()));
						if(hotspotDrawListener.isDrawingHotspotsCurrently()){
							legendImage.setVisibility(View.VISIBLE);
							zoomPrompt.setVisibility(View.GONE);
						} else {
							zoomPrompt.setVisibility(View.VISIBLE);
							legendImage.setVisibility(View.GONE);
						}
					}
				} catch (NullPointerException npe) {
					Log.w(TAG, "Failure to update the markers. Probable cause is that the app was started in landscape at 600dp and rotated back to portrait. Will be sorted on next rotation.");
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void gotoLocation(final Location location) {
		LatLng cords = new LatLng(location.getLatitude(),location.getLongitude());
		// Same zoom 15 and pan as a successful location request.
		gMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		gMap.animateCamera(CameraUpdateFactory.newLatLng(cords));
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The tracker is released with the view as well as when the app closes.
		if (myLocOverlay!= null)
			myLocOverlay.appAboutToBeClosed();
	}

	@Override
	public void appAboutToBeClosed() {
		if (myLocOverlay!= null)
			myLocOverlay.appAboutToBeClosed();
	}

	/*
	 * Adds a transparent tile overlay to the map.
	 */
	private void addDistroTiles(){

		DistroTileProviderTransparent distroLayer = new DistroTileProviderTransparent(context);
		// Fade-in is off, so the transparent tiles appear without animation.
		gMap.addTileOverlay(new TileOverlayOptions().tileProvider(distroLayer).fadeIn(false));
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onMapReady(GoogleMap gMap) {
		// The only place gMap is set; setup runs right after, so every setup step can assume a
		// non-null map.
		this.gMap = gMap;
		setUpMapIfNeeded();
	}

	private void requestForLocation(){
		// No reference is kept; the outcome reaches the fragment only through myLocCallback.
		new LocalLocationProvider(myLocCallback, getActivity());	
	}
	
	private LocalLocationProvider.LocationRequestListener myLocCallback = new LocalLocationProvider.LocationRequestListener(){

		@Override
		public void onLocationRequestCompleted(Location userLocation) {
			// A null location is ignored; otherwise it updates the static currentLoc, zooms to 15,
			// pans there and installs the info-window adapter if setup had not.
			if(userLocation!=null){
				if(userLocation!=null){
					currentLoc = userLocation;
					LatLng cords = new LatLng(userLocation.getLatitude(),userLocation.getLongitude());
					gMap.moveCamera(CameraUpdateFactory.zoomTo(15));
					gMap.animateCamera(CameraUpdateFactory.newLatLng(cords));

					if(infoWindowAdapter==null){
						infoWindowAdapter = new BubbleWindowAdapter(context);
						gMap.setInfoWindowAdapter(infoWindowAdapter);
						gMap.setOnInfoWindowClickListener(listener); // Add on click listener to the directions button
					}
				}
			}
		}

		@Override
		public void onLocationRequestFailed() {
			// Location not found, go to the default location at level 5 on the map.
			gMap.moveCamera(CameraUpdateFactory.zoomTo(5));
			gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(54.34798, -2.513858)));
		}};
	
	}
