package com.bt.mnie.hotspot;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bt.mnie.wispr.FilterRetriever;
import com.bt.mnie.wispr.MapCommunicator;
import com.bt.mnie.wispr.OnFiltersAlteredListener;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.VisibleRegion;
import com.peltario.common.LocalLocationProvider;
import com.velralin.wispr.util.LocateServiceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Listens for camera moves and filter changes, asks the server for Openzone and FON hotspot counts
 * in the visible region, and fetches and draws Openzone markers only when the zoom and count
 * allow. Current tile bounds are held as degrees times 1,000,000.
 */
public class HotspotDrawListener implements GoogleMap.OnCameraChangeListener, MapCommunicator, OnFiltersAlteredListener {

    private static final String TAG = "HotspotDrawListener";
    private static final int OZ_MARKERS = 0;
    private static final int FON_HEATMAP = 2;

    private static final int DEFAULT_ZOOM = 15;
    /**
     * Markers are drawn only when the zoom is strictly above this level.
     * isDrawingHotspotsCurrently uses the same test.
     */
    private static final int minimumZoomLevelForDrawingMarkers = 13;
    /**
     * At or below this zoom, no counts are requested and isNewTileRequired always returns false.
     */
    private final int minZoomLevel = 5;
    private boolean showOZs = true;
    private boolean showFONHeatmap = true;
    private static final String BTOZ_LAYER_REF = "A83c0";
    private static final String BTFON_LAYER_REF = "A95c6";
    private static final String TYPE_COUNT = "&type=count";
    private boolean hasStreetView;
    private final int LOCATE_TIMEOUT_MS = 1000 * 20; // Milliseconds * Seconds
    private final int defaultLatSpan = 9657;
    private final int defaultLonSpan = 13732;
    private final int invalidLatSpan = 0;
    private final int invalidLonSpan = 360000000;
    private double latSpan = defaultLatSpan;
    private double lonSpan = defaultLonSpan;
    private final int MAX_MARKERS_ON_SCREEN = 51;
    private int combinedTotalMarkers;

    private double latSpanOffset;
    private double lonSpanOffset;
    /**
     * The tile reaches half the stored span on each side of the centre. Example: a span of 0.02
     * degrees gives an offset of 0.02 * 0.5 * 1,000,000 = 10,000 each way.
     */
    private final double tileSizeFactor = 0.5;

    private double currentTileMinLat;
    private double currentTileMaxLat;
    private double currentTileMinLon;
    private double currentTileMaxLon;

    /**
     * Set while an update is in flight. Only updateComplete clears it, and only once activeThreads
     * reaches zero. While it is set, startUpdate, redraw and setShowOZs return without acting.
     */
    private boolean isUpdating = false;

    private int currentNumFONMarkers;

    public int ozIcon;
    private int fonIcon;

    private LatLng currentLatLon;
    private float currentZoomLevel;
    private int currentNumOzMarkers;
    private boolean hasConnectivity;
    /**
     * Outstanding downloads. updateComplete(true) resets it to zero whatever its value.
     */
    private int activeThreads;

    private GoogleMap gMap;
    private Context context;

    private TileOverlay heatmapFON;

    private ArrayList<Marker> ozlivemarkers;
    private Set<String> ozMarkerIDs;
    private String passedinFilters;
    private FilterRetriever retriever;
    private LocationManager locationManager;
    private OnCentreChangeListener onCentreChangedListener;
    private MapUpdateCompleteListener mapUpdateCompleteListener;

    public HotspotDrawListener() {
    }

    public HotspotDrawListener(Context context, GoogleMap gMap, boolean hasConnectivity, MapUpdateCompleteListener mapUpdateCompleteListener) {
        this.context = context;
        this.gMap = gMap;
        this.hasConnectivity = hasConnectivity;
        this.mapUpdateCompleteListener = mapUpdateCompleteListener;
        initialise();
    }

    /**
     * Must run after gMap is assigned, because updateZoomParams reads the map projection. The
     * no-argument constructor skips this, so the marker list, ID set and filters stay null.
     */
    private void initialise() {
            ozIcon = R.drawable.icn_map_hotspot;
            fonIcon = R.drawable.icn_map_hotspot_fon;
            ozlivemarkers = new ArrayList<>();
            ozMarkerIDs = new HashSet<>();
            passedinFilters = "";
            updateZoomParams();
    }

    /**
     * Return true if the specified position is outside the current tile
     *
     * @param pos
     * @return
     */
    private boolean isNewTileRequired(LatLng pos) {
        boolean requested = false;

        updateZoomParams();
        double lat = pos.latitude;
        double lon = pos.longitude;

        Log.d(TAG, "Zoom: " + currentZoomLevel);
        if (currentZoomLevel <= minZoomLevel) {
            return false; // We don't want any markers to load
        }

        // Builds the visible box around pos, scaled by 1,000,000, with the expressions updateOverlay
        // uses for the stored tile, and compares the two. Any edge poking out means the tile no
        // longer covers the view. Example: latitude 51.5 with a half span of 0.01 gives 51,490,000
        // to 51,510,000, tested against currentTileMinLat and currentTileMaxLat.
        if (currentTileMinLat > 1000000 * lat - latSpanOffset || 1000000 * lat + latSpanOffset > currentTileMaxLat || currentTileMinLon > 1000000 * lon - lonSpanOffset || 1000000 * lon + lonSpanOffset > currentTileMaxLon) {
            requested = true;
        } else {
            requested = false;
        }
        return requested;
    }

    /**
     * Return true if the specified position is inside the map's current visible region
     */
    private boolean isWithinVisibleRegion(LatLng position){
        updateZoomParams();
        // Refreshes the stored spans and zoom as a side effect before testing.
        return gMap.getProjection().getVisibleRegion().latLngBounds.contains(position);
    }

    @Override
    public void onCameraChange(CameraPosition position) {

        updateZoomParams();
        Log.d(TAG, "OnCameraChanged Event");
        LatLng currentCenter = gMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        LocateServiceUtil.locationIsInsideUK(currentCenter);
        // Does nothing while an update is running. updateComplete re-checks the zoom and centre
        // afterwards, so a move made during an update is still picked up.
        startUpdate();

        if (onCentreChangedListener != null) {
            // Notify the listener
            onCentreChangedListener.onCentreChanged();
        }
    }

    /**
     * Kick off a thread to update the indicated overlay
     *
     * @param layerID The layer to update
     * @param icon    The icon to use
     */
    private void updateOverlay(int layerID, int icon, String tableRef) {
        updateZoomParams();
        currentLatLon = getMapCenter();

        // The tile is recorded from the camera centre before the request, so later
        // isNewTileRequired calls compare against the area these markers were fetched for.
        currentTileMinLat = 1000000 * currentLatLon.latitude - latSpanOffset;
        currentTileMaxLat = 1000000 * currentLatLon.latitude + latSpanOffset;
        currentTileMinLon = 1000000 * currentLatLon.longitude - lonSpanOffset;
        currentTileMaxLon = 1000000 * currentLatLon.longitude + lonSpanOffset;

        final String GET_BASE_URL = context.getString(R.string.mapview_getBaseUrl);
        final String getMarker = context.getString(R.string.mapview_getMarkerScript);
        String retrieveMarkersUrlString = GET_BASE_URL + getMarker;

        // Stored bounds are divided back to degrees for the query string.
        retrieveMarkersUrlString += ("?brlat=" + currentTileMinLat / 1000000);
        retrieveMarkersUrlString += ("&tllat=" + currentTileMaxLat / 1000000);
        retrieveMarkersUrlString += ("&brlon=" + currentTileMaxLon / 1000000);
        retrieveMarkersUrlString += ("&tllon=" + currentTileMinLon / 1000000);
        retrieveMarkersUrlString += ("&l=" + tableRef);

        // A retriever, when set, wins. Passed-in filters apply only when there is no retriever. A
        // retriever with empty filters adds no filter parameter at all.
        if (retriever != null && !retriever.retrieveFilters().isEmpty()) { // if the activity has a filterRetriever
            retrieveMarkersUrlString += ("&filter=" + retriever.retrieveFilters()); // get the filters from the user accessible screen
        } else if (retriever == null && !passedinFilters.equals("")) { // if this was passed some filters after instantiation
            retrieveMarkersUrlString += ("&filter=" + passedinFilters); // add them here then
        }
        String[] s = new String[1];
        s[0] = retrieveMarkersUrlString;

        Log.i(TAG, "Query: " + s[0]);
        new DownloadMarkers(this, icon, layerID, gMap, context).execute(s);
    }


    private void updateZoomParams() {
        currentZoomLevel = getZoomLevel();
        VisibleRegion region = gMap.getProjection().getVisibleRegion();
        double lonStart = region.latLngBounds.southwest.longitude;
        double latEnd = region.latLngBounds.northeast.latitude;
        double lonEnd = region.latLngBounds.northeast.longitude;
        double latStart = region.latLngBounds.southwest.latitude;

        // Save the lat span
        // Check for invalid span
        if (latEnd - latStart != invalidLatSpan)
            latSpan = latEnd - latStart;

        // Save the lon span
        // Check for invalid span
        if ((lonEnd - lonStart) * 1000000 != invalidLonSpan)
            lonSpan = lonEnd - lonStart;

        // Example: a span of 0.04 degrees gives an offset of 0.04 * 0.5 * 1,000,000 = 20,000.
        latSpanOffset = (latSpan * tileSizeFactor) * 1000000;
        lonSpanOffset = (lonSpan * tileSizeFactor) * 1000000;
    }


    /**
     * Should the FON heatmap appear on the map?
     *
     * @return True if it should, false if it doesn't.
     */
    public boolean getShowFONHeatmap() {
        return showFONHeatmap;
    }

    /**
     * Should the Openzone private hotspots appear on the map?
     *
     * @param showOzs True if it should, false if it doesn't.
     */
    public boolean setShowOZs(boolean showOzs) {
            // Returns false and changes nothing while an update runs or when the value is
            // unchanged. True means the flag changed.
            if (isUpdating || (showOzs == this.showOZs)) {
                return false;
            }

            this.showOZs = showOzs;

            if (!this.showOZs) {
                // Remove all the private hotspots from the map
                removeMarkers(OZ_MARKERS, true);
            }
            return true;
    }

    public boolean getShowOZs() {
        return this.showOZs;
    }

    public boolean hasStreetView() {
        return hasStreetView;
    }


    /**
     * Redraw all hotspot markers
     */
    private void redraw() {
        Log.d(TAG, "Redraw");
        // Skipped entirely while an update is in flight.
        if (!isUpdating) {
            updateZoomParams();
            startUpdate();
        }
    }

    /**
     * Called as downloads finish. Passing force=true clears all outstanding work at once. Only the
     * call that brings activeThreads to zero clears isUpdating. If the zoom or centre moved
     * meanwhile, that call starts another update before notifying the listener.
     * mapUpdateCompleteListener is dereferenced without a check, so it must be non-null.
     */
    synchronized void updateComplete(boolean force) {
        if (force) {
            activeThreads = 0;
        } else {
            activeThreads--;
        }

        if (activeThreads != 0) { // wait until all the update threads have completed before proceeding!
            return;
        }

        isUpdating = false;

        // With both layers hidden, this returns without notifying the listener.
        if (!showFONHeatmap && !showOZs) {
            return;
        }

        // Check again to ensure that the main activity's zoom level hasn't already changed
        if (getZoomLevel() != currentZoomLevel) { // zoom level changed
            redraw(); // draws the new markers
        } else if (isNewTileRequired(getMapCenter())) { // original zoom level didn't change but we need to draw a new tile?
            Log.d(TAG, "Map center moved in update complete");
            startUpdate();
        }

        mapUpdateCompleteListener.mapUpdateComplete();
    }


    /**
     * Kick off the update of all individual markers
     */
    private void startUpdate() {
            // Runs only when LocateServiceUtil reports the map is inside the UK. Early exits that
            // have nothing to show call updateComplete(true) so the flags are reset.
            if (LocateServiceUtil.insideUK()) {

                Log.d(TAG, "Starting Update");
                if (!hasConnectivity) {
                    Log.d(TAG, "Cancelled, has no connection");
                    return;
                }

                if (isUpdating) {
                    Log.d(TAG, "Cancelled already updating");
                    return;
                }

                if (!showOZs && !showFONHeatmap) { // if no markers should be shown at all
                    updateComplete(true);
                    return;
                }

                if (currentZoomLevel <= minZoomLevel) { // don't bother constantly querying if the zoom level is less than the 'min'
                    updateComplete(true);
                    return;
                }

                // Set before the requests go out, so camera events arriving meanwhile return at
                // the check above.
                isUpdating = true;

                updateZoomParams();
                currentLatLon = getMapCenter();

                currentTileMinLat = 1000000 * currentLatLon.latitude - latSpanOffset;
                currentTileMaxLat = 1000000 * currentLatLon.latitude + latSpanOffset;
                currentTileMinLon = 1000000 * currentLatLon.longitude - lonSpanOffset;
                currentTileMaxLon = 1000000 * currentLatLon.longitude + lonSpanOffset;

                final String GET_BASE_URL = context.getString(R.string.mapview_getBaseUrl);
                final String GET_NUM_MARKERS = context.getString(R.string.mapview_getNumMarkers);
                String baseUrl = GET_BASE_URL + GET_NUM_MARKERS;

                // The count query uses the exact visible bounds, not the tile. The tile bounds set
                // above are only what isNewTileRequired compares against.
                String queryCoOrds = "?brlat=" + gMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
                queryCoOrds += "&tllat=" + gMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
                queryCoOrds += "&brlon=" + gMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
                queryCoOrds += "&tllon=" + gMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude;

                // Set up the BTOZ request
                String queryOZ = queryCoOrds;
                queryOZ += "&l=" + BTOZ_LAYER_REF;
                queryOZ += TYPE_COUNT;

                // Set up the FON request
                String queryFON = queryCoOrds;
                queryFON += "&l=" + BTFON_LAYER_REF;
                queryFON += TYPE_COUNT;

                // Update the query to add any filters
                if (retriever != null && !retriever.retrieveFilters().isEmpty()) { // if the activity has a filterRetriever
                    queryOZ += "&filter=" + retriever.retrieveFilters(); // get the filters from the user accessible screen
                    queryFON += "&filter=" + retriever.retrieveFilters();
                } else if (retriever == null && !passedinFilters.equals("")) { // if this was passed some filters after instantiation
                    queryOZ += "&filter=" + passedinFilters;
                    queryFON += "&filter=" + passedinFilters;
                }

                Log.i(TAG, "BTOZ URL: " + baseUrl + queryOZ);
                Log.i(TAG, "FON URL: " + baseUrl + queryFON);

                // Each count result comes back through updateOnSiteCounts, once for Openzone and
                // once for FON.
                new DownloadCounts(this).execute(baseUrl + queryOZ);
                new DownloadCounts(this).execute(baseUrl + queryFON);
            }
    }


    /**
     * Start an update for international FindMe
     */
    public void startInternationalUpdate() {
        // Applies the same guards as startUpdate, but without the UK check.
        if (!hasConnectivity) {
            Log.d(TAG, "Cancelled, has no connection");
            return;
        }

        if (isUpdating) {
            Log.d(TAG, "Cancelled already updating");
            return;
        }

        if (!showOZs && !showFONHeatmap) { // if no markers should be shown at all
            updateComplete(true);
            return;
        }

        if (currentZoomLevel <= minZoomLevel) { // don't bother constantly querying if the zoom level is less than the 'min'
            updateComplete(true);
            return;
        }

        isUpdating = true;

        updateZoomParams();

        Point atTopLeftOfScreen = new Point(0, 0);
        gMap.getProjection().fromScreenLocation(atTopLeftOfScreen);

        VisibleRegion visRegionStuff = gMap.getProjection().getVisibleRegion();

        isUpdating = false;
    }


    /**
     * Called from download thread after counts are retreived. Updates the markers if there are few enough.
     *
     * @param count
     * @param isOz
     */
    synchronized void updateOnSiteCounts(Integer count, boolean isOz) {
        // Runs once per count result. A null or zero count zeroes that layer's stored count and
        // forces completion. Otherwise Openzone markers are fetched only above zoom 13 and below
        // the device limit of 200 on a tablet or 125 on a phone. When over the limit or zoomed
        // out, all Openzone markers are removed instead.
        if (isOz) {
            Log.w(TAG, "There are " + count + " Openzone hotspots.");
        } else {
            Log.w(TAG, "There are " + count + " FON/open hotspots.");
        }

        activeThreads = 0;

        if (showFONHeatmap && gMap.getCameraPosition().zoom <= DEFAULT_ZOOM) { // if FON markers should be shown and the zoom is within the allowable range
            activeThreads++;
            updateComplete(false);
        }

        if (count == null && isOz) {
            Log.d(TAG, "Hotspot count is null");
            currentNumOzMarkers = 0;
            combinedTotalMarkers = currentNumOzMarkers + currentNumFONMarkers;
            updateComplete(true);
        } else if (count == null && !isOz) {
            currentNumFONMarkers = 0;
            combinedTotalMarkers = currentNumOzMarkers + currentNumFONMarkers;
            updateComplete(true);
        } else if (count == 0 && isOz) {
            Log.d(TAG, "updateOnSiteCounts: all counts are zero - nothing to do!");
            currentNumOzMarkers = 0;
            combinedTotalMarkers = currentNumOzMarkers + currentNumFONMarkers;
            updateComplete(true);
        } else if (count == 0 && !isOz) {
            currentNumFONMarkers = 0;
            combinedTotalMarkers = currentNumOzMarkers + currentNumFONMarkers;
            updateComplete(true);
        } else {
            if (isOz) {
                currentNumOzMarkers = count;
            } else {
                currentNumFONMarkers = count;
            }

            // Each call updates only its own layer, so the total pairs this result with the other
            // layer's last value. Example: 40 Openzone plus 70 FON gives 110.
            combinedTotalMarkers = currentNumOzMarkers + currentNumFONMarkers;

            if (combinedTotalMarkers > 0) {
                int maxMarkersToDraw;
                if (GenericUtils.isTablet(context)) {
                    maxMarkersToDraw = 200;
                } else {
                    maxMarkersToDraw = 125;
                }
                // Only the Openzone count is tested against the limit. The FON count feeds only
                // the total.
                if (getZoomLevel() > minimumZoomLevelForDrawingMarkers && currentNumOzMarkers < maxMarkersToDraw) { // draw the markers

                    // Start private markers refresh thread
                    activeThreads++;
                    updateOverlay(OZ_MARKERS, ozIcon, BTOZ_LAYER_REF);
                } else { // too many markers or zoomed too far out: remove them
                    activeThreads++;
                    removeMarkers(OZ_MARKERS, true);
                    updateComplete(true);
                }
            } else {
                Log.d(TAG, "No private hotspots to display");
                updateComplete(true);
            }
        }
    }

    /**
     * Only update the OZ and FON counters
     */
    private synchronized void onlyUpdateCounts() {
        Log.w(TAG, "Only updating the counters");

        String query = buildQuery();
        String queryURLOZ = query + "&l=" + BTOZ_LAYER_REF + "&filter=" + retriever.retrieveFilters();
        String queryURLFON = query + "&l=" + BTFON_LAYER_REF + "&filter=" + retriever.retrieveFilters();

        Log.w(TAG, "SPECIAL URL OZ: " + queryURLOZ);
        Log.w(TAG, "SPECIAL URL FON: " + queryURLFON);

        new DownloadCounts(this).execute(queryURLOZ);
        new DownloadCounts(this).execute(queryURLFON);
    }

    private String buildQuery() {
        String args = "?brlat=" + gMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        args += "&tllat=" + gMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
        args += "&brlon=" + gMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
        args += "&tllon=" + gMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude;

        String GET_BASE_URL = context.getString(R.string.mapview_getBaseUrl);
        final String GET_NUM_MARKERS = context.getString(R.string.mapview_getNumMarkers);
        return GET_BASE_URL + GET_NUM_MARKERS + args;
    }


    /**
     * Get the current zoom level
     *
     * @return
     */
    private float getZoomLevel() {
        return gMap.getCameraPosition().zoom;
    }

    /**
     * Get the current center coordinates
     *
     * @return
     */
    private LatLng getMapCenter() {
        // Uses the camera target. getCentre uses the centre of the visible bounds instead.
        return gMap.getCameraPosition().target;
    }

    /**
     * Remove markers from the map image
     */
    public void removeMarkers(int layerID, boolean removeAll) {

        ArrayList<Marker> markersToRemove = new ArrayList<Marker>();

        if (layerID == OZ_MARKERS && !ozlivemarkers.isEmpty()) {

            Log.d(TAG, "Removing Hotspot Markers");

            for (Marker m : ozlivemarkers) {
                if (!isWithinVisibleRegion(m.getPosition()) || removeAll) {
                    markersToRemove.add(m);
                    ozMarkerIDs.remove(m.getTitle());
                    m.remove();
                }
            }
            // Removed from the list after the loop, because removing inside the for-each would
            // throw ConcurrentModificationException.
            ozlivemarkers.removeAll(markersToRemove);
        }
    }

    public Context getContext() {
        return context;
    }

    public void addMarker(MarkerOptions options) {
        // The title is the duplicate key. Options whose title is already on the map are dropped,
        // so re-fetching an overlapping tile does not stack markers.
        if (!ozMarkerIDs.contains(options.getTitle())) {
            Marker marker = gMap.addMarker(options);
            ozlivemarkers.add(marker);
            ozMarkerIDs.add(options.getTitle());
        }
    }

    // If BT Map Activity currently has connectivity.
    public void setHasConnectivity(boolean hasConnectivity) {
        this.hasConnectivity = hasConnectivity;
        // Regaining connectivity starts an update. Losing it leaves the map as it is.
        if (hasConnectivity) {
            startUpdate();
        }
    }

    public void setOnCentreChangedListener(OnCentreChangeListener listener) {
        this.onCentreChangedListener = listener;
    }

    @Override
    public LatLng getCentre() {
        LatLngBounds latLngBounds = gMap.getProjection().getVisibleRegion().latLngBounds;
        return latLngBounds.getCenter();
    }

    public int getCurrentNumOzMarkers() {
        return currentNumOzMarkers;
    }

    /**
     * @return Combined total number of private hotspots and FON hotspots
     */
    public int getTotalNumberOfMarkers() {
        return combinedTotalMarkers;
    }

    /**
     * Is it drawing actual hotspot markers right now?
     *
     * @return true if it is, false if it's not
     */
    public boolean isDrawingHotspotsCurrently() {
        return getZoomLevel() > minimumZoomLevelForDrawingMarkers;
    }

    /**
     * Move the camera to the user's location.
     */
    @Override
    public void findMe() {
        // The location request is made only with fine location granted. Otherwise the camera does
        // not move.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gMap.setMyLocationEnabled(true);

            requestForLocation();
        }
    }

    @Override
    public void onFiltersAltered() {
        removeMarkers(OZ_MARKERS, true); // pass true to forcefully remove all the old markers
        startUpdate(); // refresh the markers and the number in the map bar
    }

    public ArrayList<Marker> getMarkerList() {
        return this.ozlivemarkers;
    }


    /**
     * Attach a filter retriever to the map listener that can be called later
     *
     * @param filterRetriever
     */
    public void setFilterRetriever(FilterRetriever filterRetriever) {
        this.retriever = filterRetriever;
    }


    /**
     * Passing in filters String to use rather than using a filter retriever
     *
     * @param currentFilters
     */
    public void onFiltersAltered(String currentFilters) {
        // Only used by the query builders when no retriever is set.
        this.passedinFilters = currentFilters;
        removeMarkers(OZ_MARKERS, true); // pass true to forcefully remove all the old markers
        startUpdate(); // refresh the markers and the number in the map bar
    }

    @Override
    public void disableLocation() {
        gMap.setMyLocationEnabled(false);
        // Zoom 5 equals minZoomLevel, so startUpdate sends no count requests at this view.
        gMap.moveCamera(CameraUpdateFactory.zoomTo(5));
        gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(54.347980, -2.513858)));
    }

    private void requestForLocation() {
        // getContext() must be an Activity, or the cast below throws ClassCastException.
        new LocalLocationProvider(new LocalLocationProvider.LocationRequestListener() {
            @Override
            public void onLocationRequestCompleted(Location currentLoc) {

                // A null location leaves the camera where it is.
                if (currentLoc != null && currentLoc != null) {

                    // DEFAULT_ZOOM is 15, which is above the marker threshold of 13, so markers
                    // can be drawn after the move.
                    gMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
                    CameraPosition cameraPosition = new CameraPosition(new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude()), DEFAULT_ZOOM, gMap.getCameraPosition().tilt, gMap.getCameraPosition().bearing);
                    gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    BTMapFragment.currentLoc = currentLoc;
                }

            }

            @Override
            public void onLocationRequestFailed() {
                // Same fallback view as disableLocation: zoom 5, where no counts are requested.
                gMap.moveCamera(CameraUpdateFactory.zoomTo(5));
                gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(54.347980, -2.513858)));
                GenericUtils.showAlertDialog(context, R.string.turn_on_location);
            }
        }, (Activity) getContext());
    }
}
