package com.bt.mnie.wispr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bt.mnie.btwificonfig.Bubbledata;
import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.hotspot.OnCentreChangeListener;
import com.bt.mnie.welcomescreens.CheckInternetConnection;
import com.bt.mnie.wispr.util.GenericUtils;
import com.google.android.gms.maps.model.LatLng;
import com.velralin.wispr.util.LocateServiceUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 *
 * This class overlays an apiMap, and provides the controls as depicted in the app designs.
 */
public class MapControlOverlay extends RelativeLayout implements OnCentreChangeListener, OnFiltersAlteredListener, FilterRetriever,
        LocationListener, AppClosing {

    /**
     * Static, so every overlay shares one manager; it stays null until onCentreChanged sees the
     * unknown 0,0 centre, which is why several callers check it for null.
     */
    private static LocationManager mLocManager;

    private Context context;
    //the available views
    private View filterContainer; //The area that opens the filter dialog
    private View viewContainer; //The area that toggles between the map and list
    private View listViewLabel; //the label for switching to list
    private View mapViewLabel; //The label for switching to the map
    private ViewGroup hotspotContainer; //The entire view area for the list
    private View findMeIconContainer; //This is the small overlaying button to switch to your location
    private TextView hotspotText;
    private RelativeLayout searchBarContainer; // The search bar container view
    private RelativeLayout searchBarContainerBackground; //The search bar container background
    private EditText searchField; //The search bar inside the list view container.
    private RelativeLayout extraInfo; //this holds the text views relating to extra information.
    private CheckInternetConnection internetConnectionTest;

    private RelativeLayout fonInfo;

    private View buttonBar; //Contains all the buttons for minimising and switching between map/list view, accessibly only whilst the map is being shown.
    private View buttonBarTop; //This is the small triangle at the top of the button bar

    private boolean hasConnectivity;

    private MapCommunicator mapComms;

    private ListView hotspots;

    //these are needed to look up the nearby hotspots
    private String lat;
    private String lng;

    private OnFiltersAlteredListener listener;

    private LocalHotspot selectedHotspot;

    //needed for finding your location
    private final int LOCATE_TIMEOUT_MS = 20000;

    private FilterTypeDialogManager filterDialogManager;

    public MapControlOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        filterDialogManager = new FilterTypeDialogManager(context, this);
    }

    @Override
    protected void onFinishInflate () {
        //this will pass a context to the map class, which will help it give the user information if the location is not avaiable.
        super.onFinishInflate();
        // Set before the insideUK checks below and in the listeners, which use this context.
        LocateServiceUtil.setContext(context);

        filterContainer = findViewById(R.id.filter_button_container);
        // The click handler relies on filterDialogManager, which the constructor creates before
        // inflation finishes.
        filterContainer.setOnClickListener(filterClickListener);

        // Checked only once at inflation, so the filter button's visibility doesn't follow later
        // moves of the map.
        if(!LocateServiceUtil.insideUK()){
            filterContainer.setVisibility(View.GONE);
        }


        viewContainer = findViewById(R.id.view_button_container);
        viewContainer.setOnClickListener(listviewClickListener);

        listViewLabel = findViewById(R.id.list_view_label);
        mapViewLabel = findViewById(R.id.map_view_label);

        hotspotContainer = (ViewGroup)findViewById(R.id.hotspot_list_container);
        hotspotText = (TextView)findViewById(R.id.hotspot_info);
        hotspotText.setText(getResources().getString(R.string.retrieving_local_hotspots));

        buttonBar = findViewById(R.id.button_bar);
        buttonBarTop = findViewById(R.id.button_bar_top);

        findMeIconContainer = findViewById(R.id.find_me_icon_container);
        findMeIconContainer.setContentDescription("Show my location");
        findMeIconContainer.setOnClickListener(findMeClickListener);

        //this is the bar that appears on the map

        searchBarContainer = (RelativeLayout) findViewById(R.id.searchBarContainer);
        searchBarContainerBackground = (RelativeLayout) findViewById(R.id.searchBarContainerBackground);
        searchField = (EditText)findViewById(R.id.search_field);


        //this holds the textviews with extra information.
        extraInfo = (RelativeLayout)findViewById(R.id.extra_hotspot_info);
        fonInfo = (RelativeLayout)findViewById(R.id.fon_info);

        Button fonMapsButton = (Button)findViewById(R.id.fon_maps_button);
        fonMapsButton.setOnClickListener(fonMapButtonClickListener);

        // mapComms is usually set later through setCentreRetriever, which runs the same check
        // again through onCentreChanged.
        if(mapComms !=null && GenericUtils.usernameEligibleForFONInternational(context) && !LocateServiceUtil.locationIsInsideUK(mapComms.getCentre())) {
            fonInfo.setVisibility(View.VISIBLE);
        }
    }

    public void setHasConnectivity(boolean hasConnectivity) {
        this.hasConnectivity = hasConnectivity;
        manageConnectivityChange();
    }

    /**
     * Adjust the position of the hotspot view, so it remains fitted in the screen.
     */
    private void manageConnectivityChange() {
        // Fresh params replace any earlier rules. The list is always pinned to the top, and its
        // bottom depends on connectivity: it sits above the button bar top, or reaches the parent
        // bottom when the bar is gone.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);

        if(hasConnectivity) {
            buttonBar.setVisibility(View.VISIBLE);
            buttonBarTop.setVisibility(View.VISIBLE);
            layoutParams.addRule(ABOVE, buttonBarTop.getId());

            if (GenericUtils.isTablet(context)) {
                searchBarContainerBackground.setVisibility(View.VISIBLE);
            }

            showMapState();
        } else {
            buttonBar.setVisibility(View.GONE);
            buttonBarTop.setVisibility(View.GONE);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);

            if (GenericUtils.isTablet(context)) {
                searchBarContainerBackground.setVisibility(View.GONE);
            }

            showListState();
        }
        hotspotContainer.setLayoutParams(layoutParams);
    }

    /**
     * When no connectivity, the button bar is not shown, but the list view is.
     * The icon to toggle the list is hidden. The list toggle icon is hidden.
     */
    private void showListState() {
        findMeIconContainer.setVisibility(View.GONE);
        hotspotContainer.setVisibility(View.VISIBLE);
        // The same button toggles between views. Its listener is swapped here and in showMapState,
        // so it always leads to the other state.
        viewContainer.setOnClickListener(mapviewClickListener);
        listViewLabel.setVisibility(View.GONE);
        mapViewLabel.setVisibility(View.VISIBLE);

        if(GenericUtils.isTablet(context)){
            searchBarContainerBackground.setBackgroundColor(context.getResources().getColor(R.color.background_purple));
            searchBarContainerBackground.bringToFront();
        }

    }

    /**
     * When connectivity, the map is shown. The icon to toggle the list is revealed. The list toggle icon is hidden.
     */
    private void showMapState() {
        hotspotContainer.setVisibility(View.GONE);
        findMeIconContainer.setVisibility(View.VISIBLE);
        viewContainer.setOnClickListener(listviewClickListener);
        mapViewLabel.setVisibility(View.GONE);
        listViewLabel.setVisibility(View.VISIBLE);

        if(GenericUtils.isTablet(context)){
            // Color.alpha(0) is 0, which as a colour int is fully transparent.
            searchBarContainerBackground.setBackgroundColor(Color.alpha(0));
        }
    }

    private OnClickListener fonMapButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            LatLng centre = mapComms.getCentre();
            // Drops trailing zeros too, so 51.507351 gives "51.5074" and 51.5 gives "51.5".
            DecimalFormat decimalFormat = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US)); //rounds to 4dp - maximum accuracy of input
            String url = 
            		"https://maps.fon.com/mapContent?lt=" + decimalFormat.format(centre.latitude) + "&ln=" + decimalFormat.format(centre.longitude) + "&zm=12&s=b&c=E98800&t=%E2%80%9CResidential%20Fon%20Network%E2%80%9D&sh=true";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        }

    };

    private OnClickListener  filterClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            filterDialogManager.showDialog();
        }

    };

    private OnClickListener  listviewClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            showListState();
        }

    };

    private OnClickListener mapviewClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            showMapState();
        }
    };

    /**
     * A Handler built with no Looper binds to the thread that creates the view, which is the UI
     * thread, so handleMessage may update hotspotText directly.
     */
    private Handler locationTimeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                // This only runs after the timeout was posted, and that happens only after
                // mLocManager has been assigned.
                mLocManager.removeUpdates(MapControlOverlay.this);
            }catch(SecurityException e){
                GenericUtils.showAlertDialog(context, R.string.find_gps_error);
            }

            Log.e("FindTab","Location timed out");

            // the context may be gone by the time the timeout fires
            if (context == null) return;

            hotspotText.setText(context.getResources().getText(R.string.find_gps_error));
        }
    };

    /**
     * When the Show Me icon is clicked, this will get the map to attempt to show the user where they are.
     */
    private View.OnClickListener findMeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // Only fine location permission is checked, and without it the map is never asked to
            // find the user.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                GenericUtils.showAlertDialog(context, R.string.turn_on_location_and_permission);
            }else{
                if(mapComms != null) {
                    mapComms.findMe();
                }
            }
        }

    };

    /**
     * Re-reads lat and lng, which stay null until a valid centre or a location fix sets them.
     */
    private void setupHotspotList() {

        RelativeLayout internationalHotspotInfo = (RelativeLayout) findViewById(R.id.international_hotspot_info);
        // Outside the UK the info panel replaces the list, and this returns early, so neither the
        // list nor a download is set up.
        if (showInternationalInfoView()) {
            internationalHotspotInfo.setVisibility(View.VISIBLE);
            return;
        }

        internationalHotspotInfo.setVisibility(View.GONE);
        hotspots = (ListView) findViewById(R.id.hotspot_list);
        //get the list of nearest hotspots, to update the list view
        new DownloadNearestHotspots(context, lat, lng, HotspotListAdapter.LIST_ITEMS, filterDialogManager.getFilterString(), new DownloadNearestHotspots.NearestHotspotsListener() {
            @Override
            public void onDownloadComplete(ArrayList<LocalHotspot> localHotspots) {
                // A null result means the download failed. An empty list is still shown through
                // the adapter.
                if(localHotspots == null){
                    //this is here for the case when you turn on location whilst the service is down, so you can see the failure message when it comes back.
                    MapControlOverlay.this.hotspots.setVisibility(View.INVISIBLE);
                    hotspotText.setVisibility(View.VISIBLE);
                    hotspotText.setText(getResources().getString(R.string.retrieving_local_hotspots_failed)); //retrieving local hotspots failed
                    return;
                }

                //check the GPS is enabled, and if not display the text view override
                if((mLocManager!=null)&&
                        mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false
                        &&mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false){
                    // The list is made invisible, not gone, so the layout keeps its space while
                    // the text override is shown.
                    MapControlOverlay.this.hotspots.setVisibility(View.INVISIBLE);
                    hotspotText.setVisibility(View.VISIBLE);

                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        hotspotText.setText(R.string.turn_on_location);
                    }else{
                        hotspotText.setText(R.string.turn_on_location_and_permission);
                    }
                }else {
                    hotspotText.setVisibility(View.GONE);
                    hotspots.setVisibility(View.VISIBLE);
                    hotspots.setAdapter(new HotspotListAdapter(context, localHotspots));

                    hotspots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //show the google map route view for the chosen hotspot
                            HotspotListAdapter adapter = (HotspotListAdapter) parent.getAdapter();
                            LocalHotspot hotspot = adapter.getItem(position);
                            selectedHotspot = hotspot;
                            routeToGoogleMap();
                        }
                    });
                }
            }
        }).execute();
    }

    private void routeToGoogleMap(){
        // Query form is "lat,lng(name)", for example "geo:0,0?q=51.5,-0.12(Cafe)&z=10". setPackage
        // limits the intent to the Google Maps app.
        String uri = "geo:0,0?q="+selectedHotspot.getLat()+","+selectedHotspot.getLng()+"("+Uri.encode(selectedHotspot.getName())+")&z=10";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.setPackage("com.google.android.apps.maps");
        getContext().startActivity(i);


    }

    /**
     * The map centre has changed. Get the new latitude and longitude, so the list of hotspots can be found.
     */
    @Override
    public void onCentreChanged() {
        if(mapComms!=null) {
            LatLng target = mapComms.getCentre();

            // A centre of exactly 0,0 is treated as an unknown location, not a real place, and
            // triggers a device location request instead of a lookup.
            if(target.latitude == 0 && target.longitude == 0){
                //centre is invalid, i.e. unknown location
                mLocManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                if(mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false
                        &&mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false){
                    if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        hotspotText.setText(R.string.turn_on_location);
                    }else{
                        hotspotText.setText(R.string.turn_on_location_and_permission);
                    }
                }else{
                    //Android location services exist. We are in the area where we try and detect user location.
                    if(mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                0,
                                0,
                                this);
                    }
                    if(mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                0,
                                0,
                                this);
                    }
                    hotspotText.setText(R.string.getting_your_location);

                    //We need to ask for updates form the Cellular service and ask for a timeout
                    if(CellLocation.getEmpty() != null){
                        CellLocation.requestLocationUpdate();
                    }
                    // Message code 1 is the location timeout; onLocationChanged and
                    // appAboutToBeClosed remove code 1, so the three places must use the same
                    // value. If no fix arrives within 20000 ms, the handler unregisters this
                    // listener and shows the GPS error.
                    locationTimeoutHandler.sendEmptyMessageDelayed(1, LOCATE_TIMEOUT_MS);
                }

            }else {
                // Coordinates are passed to the download as strings; for example 51.5 becomes
                // "51.5".
                lat = "" + target.latitude;
                lng = "" + target.longitude;
                setupHotspotList();
            }
        }

        // Runs whether or not the centre was valid, so the Fon panel also follows a 0,0 centre.
        if(mapComms != null && GenericUtils.usernameEligibleForFONInternational(context) && !LocateServiceUtil.locationIsInsideUK(mapComms.getCentre())) {
            fonInfo.setVisibility(View.VISIBLE);
        }else{
            fonInfo.setVisibility(View.GONE);
        }

    }

    public void setCentreRetriever(MapCommunicator value) {
        mapComms = value;
        // Setting the communicator triggers an immediate load for the current centre.
        onCentreChanged();
    }

    @Override
    public void onFiltersAltered() {
        // The list is reloaded with the new filter string before the outer listener is told.
        setupHotspotList();
        if (listener != null)
            listener.onFiltersAltered();
    }

    public void setOnFiltersAlteredListener(OnFiltersAlteredListener listener) {
        this.listener = listener;
    }

    @Override
    public String retrieveFilters() {
        return filterDialogManager.getFilterString();
    }

    /*
    * For viewing the individual hotspot details
     */
    private void showHotspotDetails(String name, Bubbledata bubbledata) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle("Hotspot information");
        builder.setMessage(name + "\n" + bubbledata.getAddress() + "\n" + bubbledata.getPc());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * An adapter that returns the data about the hotspot as a view ready to layout
     */
    private class HotspotListAdapter extends ArrayAdapter<LocalHotspot> {
        public static final int LIST_ITEMS = 20;
        private Context context;
        private ArrayList<LocalHotspot> values;

        public HotspotListAdapter(Context context, ArrayList<LocalHotspot> values) {
            super(context, R.layout.list_item_hotspot_distance, values);

            this.context = context;
            this.values = values;

            //we always want the hotspots in distance order
            Collections.sort(this.values);
        }

        @Override
        public int getCount() {
            // Caps the rows shown at LIST_ITEMS; for example 35 results show 20, and 7 show 7.
            if(values.size() < LIST_ITEMS) {
                return values.size();
            }else{
                return LIST_ITEMS;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call so a reused row doesn't
            // keep another hotspot's text.
            if(view==null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //inflate the details where possible
                view = inflater.inflate(R.layout.list_item_hotspot_details, parent, false);
            }

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(values.get(position).getName());

            TextView miles = (TextView) view.findViewById(R.id.miles_value);
            // One decimal place; for example 2.347 shows as "2.3".
            miles.setText(String.format("%.1f", values.get(position).getDistanceInMiles()));

            TextView deetsLine1 = (TextView) view.findViewById(R.id.address_line_one);
            deetsLine1.setText(values.get(position).getBubbledata().getAddress());
            TextView deetsLine2 = (TextView) view.findViewById(R.id.address_line_two);
            deetsLine2.setText(values.get(position).getBubbledata().getTown());
            TextView postcode = (TextView) view.findViewById(R.id.postcode);
            postcode.setText(values.get(position).getBubbledata().getPc());
            return view;
        }
    }

    /**
     *
     * Location of user has been found.
     *
     * @param location - holds the lat lng which have been aquired by the user
     */
    @Override
    public void onLocationChanged(Location location) {
        // Cancel the pending timeout first, or it would later overwrite the list state with the
        // GPS error text.
        locationTimeoutHandler.removeMessages(1);

        // A null fix is ignored, so updates stay registered and the timeout still fires.
        if (location != null) {
            lat = "" + location.getLatitude();
            lng = "" + location.getLongitude();
            setupHotspotList();

            try{
                // Unregister after the first fix, so later fixes with zero time and distance
                // thresholds don't start a new download each time.
                mLocManager.removeUpdates(this);
            }catch(SecurityException e){
                GenericUtils.showAlertDialog(context, R.string.find_gps_error);
            }
        }

    }

    /**
     * sets the view that describes hotspot viewing telling them if they are eligible or not
     */
    private boolean showInternationalInfoView() {

        Resources resources = getResources();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        CustomTextRoboto title = (CustomTextRoboto) findViewById(R.id.international_hotspot_title);
        CustomTextRoboto body = (CustomTextRoboto) findViewById(R.id.international_hotspot_body);

        // Both eligible branches also need !insideUK, and the fallback below returns true outside
        // the UK, so the result is always !insideUK(). Eligibility and the opt-in preference only
        // choose the title and body text.
        if (GenericUtils.usernameEligibleForFONInternational(context)) {
            if (sharedPrefs.getBoolean(resources.getString(R.string.pref_fonInternational), false) && !LocateServiceUtil.insideUK()) {
                title.setText(R.string.hotspot_list_eligible_and_optedin_title);
                body.setText(R.string.hotspot_list_eligible_and_optedin_body);
                return true;
            } else if (!sharedPrefs.getBoolean(resources.getString(R.string.pref_fonInternational), false) && !LocateServiceUtil.insideUK()) {
                title.setText(R.string.hotspot_list_eligible_and_optedout_title);
                body.setText(R.string.hotspot_list_eligible_and_optedout_body);
                return true;
            }
        }
        //if the user is outside the UK then we display the info view instead of the list.
        if(!LocateServiceUtil.insideUK()) {
            return true;
        }
        return false;
    }

    @Override
    public void onProviderEnabled(String provider) {
        //the gps has been enabled
    }

    @Override
    public void onProviderDisabled(String provider) {
        //the gps has been disabled
        if((mLocManager != null)&&mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false
                &&mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false) {

            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                hotspotText.setText(R.string.turn_on_location);
            }else{
                hotspotText.setText(R.string.turn_on_location_and_permission);
            }
        }
    }


    /**
     * Provides status information from the location provider.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //this is deprecated
    }


    public EditText returnSearchBar(){
        return searchField;
    }

    public RelativeLayout returnExtraInfo(){
        return extraInfo;
    }

    public RelativeLayout returnSearchContainer(){
        return searchBarContainer;
    }


    @Override
    public void appAboutToBeClosed() {
        locationTimeoutHandler.removeMessages(1);
        if(mLocManager!= null) {
            try {
                mLocManager.removeUpdates(this);
            }catch(SecurityException e){
                //ignore
            }
        }
    }
}
