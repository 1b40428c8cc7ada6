/*
 * Shows the nearest hotspots, around either a location fix or the map centre, as a list of up to
 * twenty rows. When location is off, permission is missing, a download fails or the device is
 * outside the UK, it shows a header message or an international panel instead. Coordinates arrive
 * as strings through requestForLocation or onCentreChanged and are stored in lat and lng.
 * setupHotspotList then passes them, with the current filter string, to DownloadNearestHotspots,
 * whose callback fills the list. The connected flag, set through setGoToHotspot, picks the
 * start-up path in onCreateView and decides whether tapping a row highlights it and hands the
 * hotspot to goToHotspot. Provider and permission checks repeat at each entry point and again when
 * a download returns, so the header follows the current settings.
 */
package com.bt.mnie.wispr;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.hotspot.OnCentreChangeListener;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.google.android.gms.maps.model.LatLng;
import com.peltario.common.LocalLocationProvider;
import com.velralin.wispr.util.LocateServiceUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MapNearestHotspotFragment extends Fragment implements OnCentreChangeListener{

    private ListView listView;
    /**
     * Receives the tapped hotspot; it is used only when connected is true and is called without a
     * null check, so in connected mode it must be set before a download completes.
     */
    private GoToHotspot goToHotspot;
    private LocationManager mLocManager;
    private MapCommunicator mapComms;
    private CustomTextRoboto header;
    /**
     * Decimal strings built by concatenation, e.g. 51.5 becomes "51.5"; they stay null until a
     * location fix or a non-zero map centre arrives.
     */
    private String lat, lng;
    private final int LOCATE_TIMEOUT_MS = 20000;
    private boolean connected;
    /**
     * Static, so the highlighted row is shared by every instance of this fragment; onDestroyView
     * clears it so a later click does not recolour a view from a destroyed layout.
     */
    public static View selectedViewHotspt;
    private LocalHotspot selectedHotspot;
    ImageView closeButton;

    private RelativeLayout internationalInfoView;
    /**
     * Filter string passed to each download; it is reset to empty whenever the view is recreated.
     */
    private String filters;
    private View mainView;
    /**
     * Sorts the hotspots and shows at most LIST_ITEMS rows, each with name, distance in miles and
     * a three-line address.
     */
    private class HotspotListAdapter extends ArrayAdapter<LocalHotspot> {
        private Context context;
        private ArrayList<LocalHotspot> values;
        public static final int LIST_ITEMS = 20;

        public HotspotListAdapter(Context context, ArrayList<LocalHotspot> values) {
            super(context, R.layout.list_item_hotspot_distance, values);
            this.context = context;
            this.values = values;
            // The same list object was given to super, so this in-place sort also orders what
            // getItem returns, keeping click positions aligned with the displayed rows; the
            // caller's list is reordered too. The order comes from LocalHotspot's compareTo.
            Collections.sort(this.values);
        }

        @Override
        public int getCount() {
            // Caps the row count: 35 hotspots give 20 rows and 7 give 7; entries past the cap stay
            // in the list but are never shown.
            if (values.size() < LIST_ITEMS) return values.size();

            return LIST_ITEMS;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, and every field is overwritten below, so no
            // text from an earlier hotspot remains.
            View rowView = convertView;

            if ( rowView == null ) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Rows use this layout, not the one given to super, because getView is overridden.
                rowView = inflater.inflate(R.layout.list_item_hotspot_details, parent, false);
            }

            TextView name = (TextView) rowView.findViewById(R.id.name);
            name.setText(values.get(position).getName());

            TextView miles = (TextView) rowView.findViewById(R.id.miles_value);
            // One decimal place in the default locale, so 1.26 miles shows as "1.3", or "1,3"
            // where the locale uses a comma.
            miles.setText(String.format("%.1f",values.get(position).getDistanceInMiles()));

            TextView addressLineOne = (TextView) rowView.findViewById(R.id.address_line_one);
            addressLineOne.setText(values.get(position).getBubbledata().getAddress());

            TextView addressLineTwo = (TextView) rowView.findViewById(R.id.address_line_two);
            addressLineTwo.setText(values.get(position).getBubbledata().getTown());

            TextView postcode = (TextView) rowView.findViewById(R.id.postcode);
            postcode.setText(values.get(position).getBubbledata().getPc());
            return rowView;
        }
    }

    /**
     * Must be called before onCreateView, which reads connected to choose its start-up path.
     */
    public void setGoToHotspot(GoToHotspot gth, boolean connected){
        this.goToHotspot = gth;
        this.connected = connected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.map_nearest_hotspot_fragment, null);

        this.header = (CustomTextRoboto) mainView.findViewById(R.id.header);
        this.listView = (ListView) mainView.findViewById(R.id.listView1);
        this.internationalInfoView = (RelativeLayout)mainView.findViewById(R.id.international_no_data);

        filters = "";

        mLocManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // When not connected and a provider is on, a fix is started only if fine location is
        // granted. When both providers are off, the international panel or a turn-on message is
        // shown instead.
        if(!connected){
            if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Without the permission no request is made, and the header asks for
                    // permission instead; the list stays hidden until something else triggers a
                    // download.
                    requestForLocation();
                }
                this.listView.setVisibility(View.INVISIBLE);
                this.header.setVisibility(View.VISIBLE);
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    header.setText(R.string.getting_your_location);
                } else {
                    header.setText(R.string.turn_on_location_and_permission);
                }
                return mainView;

            }else{
                // Outside the UK the international info view replaces the list.
                if(showInternationalInfoView()){
                    this.listView.setVisibility(View.INVISIBLE);
                    this.internationalInfoView.setVisibility(View.VISIBLE);
                }else {
                    this.listView.setVisibility(View.INVISIBLE);
                    this.header.setVisibility(View.VISIBLE);
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        header.setText(R.string.turn_on_location);
                    } else {
                        header.setText(R.string.turn_on_location_and_permission);
                    }
                }
                return mainView;
            }
        }else{
            // When connected and a provider is on, the view is returned as inflated, and the list
            // fills once setCentreRetriever or onFiltersAltered triggers a download.
            if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return mainView;
            }else{
                listView.setVisibility(View.INVISIBLE);
                header.setVisibility(View.VISIBLE);
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    header.setText(R.string.turn_on_location);
                } else {
                    header.setText(R.string.turn_on_location_and_permission);
                }
            }
            return mainView;
        }
    }

    /**
     * Downloads hotspot data around the current location
     */

    private void setupHotspotList() {
        // This can run from a callback after the fragment is detached, and getActivity() is needed
        // below for context and resources.
        if (getActivity() == null) return;
        if ( mLocManager != null ) {
            if (!mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                this.listView.setVisibility(View.INVISIBLE);
                this.header.setVisibility(View.VISIBLE);
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    header.setText(R.string.turn_on_location);
                } else {
                    header.setText(R.string.turn_on_location_and_permission);
                }
                return;
            }
        }
        // The list is hidden while downloading, so old rows are not shown next to the progress
        // message.
        this.listView.setVisibility(View.INVISIBLE);
        this.header.setVisibility(View.VISIBLE);
        this.header.setText(getActivity().getResources().getString(R.string.retrieving_local_hotspots));

        // Requests LIST_ITEMS hotspots, the same number the adapter caps its rows at.
        DownloadNearestHotspots hotspotHandler = new DownloadNearestHotspots(getActivity().getApplicationContext(), lat, lng, HotspotListAdapter.LIST_ITEMS, filters, new DownloadNearestHotspots.NearestHotspotsListener() {
            @Override
            public void onDownloadComplete(ArrayList<LocalHotspot> list) {
                // The download can finish after the fragment is detached, when getResources()
                // would throw.
                if (getActivity() == null) return;
                // A null list marks a failed download; an empty list falls through and is shown as
                // an empty list.
                if(list == null) {
                    header.setText(getResources().getString(R.string.retrieving_local_hotspots_failed));
                    listView.setVisibility(View.INVISIBLE);
                }else{
                    // Providers are checked again because location may have been switched off
                    // during the download; in that case the results are dropped.
                    if (!mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            && !mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        listView.setVisibility(View.INVISIBLE);
                        header.setVisibility(View.VISIBLE);
                        if (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            header.setText(R.string.turn_on_location);
                        } else {
                            header.setText(R.string.turn_on_location_and_permission);
                        }
                        return;
                    }
                    header.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new HotspotListAdapter(getActivity().getApplicationContext(), list));
                    // When not connected no click listener is set here, so rows cannot be
                    // selected.
                    if(connected) {
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view,
                                                    int position, long id) {
                                final HotspotListAdapter adapter = (HotspotListAdapter) parent.getAdapter();
                                // Only one row is highlighted at a time: the previous one is reset
                                // to transparent before the new one is coloured.
                                if(selectedViewHotspt != null){
                                    selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
                                }
                                view.setBackgroundColor(getResources().getColor(R.color.background_dark_purple));
                                selectedViewHotspt = view;
                                selectedHotspot = adapter.getItem(position);
                                goToHotspot.goToHotspot(selectedHotspot);

                            }
                        });
                    }
                }
            }
        });
        hotspotHandler.execute();

    }
    /**
     * Shows a turn-on message only when both providers are off; if either is still on, nothing
     * changes.
     */
    public void onProviderDisabled(String s) {
        if ( mLocManager != null ) {
            if (!mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                listView.setVisibility(View.INVISIBLE);
                header.setVisibility(View.VISIBLE);
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    header.setText(R.string.turn_on_location);
                } else {
                    header.setText(R.string.turn_on_location_and_permission);
                }
            }
        }
    }

    @Override
    public void onCentreChanged() {
        if ( mLocManager != null ) {
            if (!mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                listView.setVisibility(View.INVISIBLE);
                header.setVisibility(View.VISIBLE);
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    header.setText(R.string.turn_on_location);
                } else {
                    header.setText(R.string.turn_on_location_and_permission);
                }
                return;
            }
        }
        // With no map communicator set, nothing happens beyond the provider check.
        if(mapComms != null){
            LatLng centre = mapComms.getCentre();
            // An exact (0, 0) centre is treated as no map position yet, so a device fix is
            // requested instead. Any other centre, e.g. (51.5, -0.12), becomes "51.5" and "-0.12"
            // and triggers a download.
            if (centre.latitude == 0.0 && centre.longitude == 0.0){
                header.setText("Getting your location...");
                requestForLocation();
            }else{
                lat = ""+centre.latitude;
                lng = ""+centre.longitude;
                setupHotspotList();
            }
        }
    }


    private void requestForLocation() {
        LocalLocationProvider.LocationRequestListener locationListener = new LocalLocationProvider.LocationRequestListener() {
            @Override
            public void onLocationRequestCompleted(Location location) {
                // A null location is ignored, leaving the header on its current message.
                if(location != null){
                    lat = ""+location.getLatitude();
                    lng = ""+location.getLongitude();
                    setupHotspotList();
                }
            }

            @Override
            public void onLocationRequestFailed() {
                // On failure lat and lng keep their old values and no download is started.
                header.setText(R.string.turn_on_location);
            }
        };
        // Constructing the provider starts the location request
        new LocalLocationProvider(locationListener, getActivity());
    }

    /**
     * Returns true, meaning show the international panel, whenever the device is outside the UK,
     * and false inside it. The two eligible cases also set the panel's title and body; other users
     * outside the UK get the panel with its texts unchanged.
     */
    private boolean showInternationalInfoView(){
        Resources res = getResources();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        CustomTextRoboto title = (CustomTextRoboto)mainView.findViewById(R.id.international_title);
        CustomTextRoboto body = (CustomTextRoboto)mainView.findViewById(R.id.international_body);

        // Eligible and opted in through the preference, which reads as false when never set.
        if(GenericUtils.usernameEligibleForFONInternational(getActivity().getApplicationContext())
                && pref.getBoolean(res.getString(R.string.pref_fonInternational), false)
                && !LocateServiceUtil.insideUK()){

            title.setText(R.string.hotspot_list_eligible_and_optedin_title);
            body.setText(R.string.hotspot_list_eligible_and_optedin_body);

            return true;

        }else if(GenericUtils.usernameEligibleForFONInternational(getActivity().getApplicationContext()) && !pref.getBoolean(res.getString(R.string.pref_fonInternational), false)
                && !LocateServiceUtil.insideUK()){
            title.setText(R.string.hotspot_list_eligible_and_optedout_title);
            body.setText(R.string.hotspot_list_eligible_and_optedout_body);
            return true;

        }

        // Reached by ineligible users anywhere and by eligible users inside the UK; the result
        // equals !insideUK().
        return LocateServiceUtil.insideUK() ? false:true;
    }

    /**
     * Storing the communicator runs onCentreChanged at once, so setting it starts a fetch for the
     * current centre.
     */
    public void setCentreRetriever(MapCommunicator mapComms) {
        this.mapComms = mapComms;
        onCentreChanged();
    }

    /**
     * Starts a new download with the stored lat and lng, so the new filter applies at the last
     * known position.
     */
    public void onFiltersAltered(String filters) {
        this.filters = filters;
        setupHotspotList();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Lifecycle data collection is paused only when an AMCHelper instance exists.
        if (AMCHelper.getInstance() != null)
            AMCHelper.getInstance().pauseCollectingLifecycleData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        selectedViewHotspt = null;
    }


}
