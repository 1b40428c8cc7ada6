/*
 * Fetches up to hotspotNumber hotspots nearest a latitude/longitude pair on a background thread
 * and passes the list to a listener on the UI thread. doInBackground first runs a connectivity
 * ping. If the reply lacks "Success", or the download throws IOException, calculateNearestHotspots
 * ranks hotspots from locally stored XML instead. Otherwise the server's XML reply is parsed by
 * NearestHotspotHandler. onPostExecute delivers the result unless the task was cancelled, and the
 * result is null when parsing fails. lat and lng stay as strings so they go straight into the
 * query, and they are parsed to doubles only for the local ranking.
 */
package com.bt.mnie.wispr;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.bt.mnie.btwificonfig.Bubbledata;
import com.velralin.wispr.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The result type is the ranked hotspot list; the task takes no parameters and reports no
 * progress.
 */
class DownloadNearestHotspots extends AsyncTask<Void, Void, ArrayList<LocalHotspot>> {
    private static final String TAG = "DownloadNearestHotspots";
    private Context context;
    private NearestHotspotsListener listener;
    private String lng;
    private String lat;
    /**
     * Comma-separated filter codes, sent as the filter query parameter only when non-empty.
     */
    private String filters;
    private int hotspotNumber;
    public interface NearestHotspotsListener{
        public void onDownloadComplete(ArrayList<LocalHotspot> hotspots);
    }

    /**
     * Behaves like the six-argument constructor with an empty filter string, so no filter
     * parameter is sent.
     */
    public DownloadNearestHotspots(Context c, String lat, String lng, int hotspotNumber, NearestHotspotsListener listener){
        super();
        context = c;
        this.listener = listener;
        this.lat = lat;
        this.lng = lng;
        this.filters = "";
        this.hotspotNumber = hotspotNumber;
    }

    public DownloadNearestHotspots(Context c, String lat, String lng, int hotspotNumber, String filters, NearestHotspotsListener listener){
        super();
        context = c;
        this.listener = listener;
        this.lat = lat;
        this.lng = lng;
        this.filters = filters;
        this.hotspotNumber = hotspotNumber;
    }

    @Override
    protected ArrayList<LocalHotspot> doInBackground(Void... params){
        try {
            // A ping reply without "Success" is treated as no usable internet, so the local file
            // is ranked and the server is not called.
            if(!HttpUtils.PingApple().contains("Success"))
                return calculateNearestHotspots();
            String baseUrl = context.getString(R.string.mapview_getBaseUrl);
            String getNearestNHotspots = context.getString(R.string.mapview_getNearestNHotspots);
            // For lat "51.5", lng "-0.1", n 5 and filters "1,3", the query is
            // ?lat=51.5&lon=-0.1&n=5, then the fixed l parameter, then &filter=1,3.
            String addParams = "?lat=" + lat;
            addParams = addParams + "&lon=" + lng;
            addParams = addParams + "&n=" + hotspotNumber;
            addParams = addParams + "&l=A83c0";
            addParams = addParams + (!filters.isEmpty() ? "&filter=" + this.filters : "");
            Log.d(TAG, addParams);
            NearestHotspotHandler nHHandler = new NearestHotspotHandler(hotspotNumber);
            Log.i(TAG, (baseUrl + getNearestNHotspots + addParams));
            String xmlResp = HttpUtils.getUrl(baseUrl + getNearestNHotspots + addParams);
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding passed to Xml.parse.
            ByteArrayInputStream bs = new ByteArrayInputStream(xmlResp.getBytes());
            Xml.parse(bs, Xml.Encoding.UTF_8, nHHandler);
            return nHHandler.getDetails();
        } catch (IOException e) {
            return calculateNearestHotspots();
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dynamically works out the nearest hotspot to the user location based on what is known (i.e.
     * locally) about premium hotspots in the vicinity.
     * @return an ArrayList of LocalHotspot objects
     */
    private ArrayList<LocalHotspot> calculateNearestHotspots(){
        ArrayList<LocalHotspot> hotspots = new ArrayList<LocalHotspot>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom;
            // A stored copy in internal storage takes precedence, and the bundled
            // PremiumHotspots.xml asset is read only when that file does not exist.
            // try-with-resources closes either stream once parsing is done.
            if (!context.getFileStreamPath("premium_hotspot_file").exists()){
                try (InputStream in = context.getAssets().open("PremiumHotspots.xml")) {
                    dom = db.parse(new InputSource(in));
                }
            } else {
                try (FileInputStream input = context.openFileInput("premium_hotspot_file")) {
                    dom = db.parse(input);
                }
            }
            Location userLocation = new Location("user location");
            Double userLat = Double.parseDouble(lat);
            Double userLng = Double.parseDouble(lng);
            userLocation.setLatitude(userLat);
            userLocation.setLongitude(userLng);
            NodeList nl = dom.getElementsByTagName("markers");
            Element markers = (Element) nl.item(0);
            NodeList marker = dom.getElementsByTagName("marker");
            // Each marker needs numeric lat and lng attributes. Its distance is the straight-line
            // metres from the user, computed by Location.distanceTo.
            for(int i=0; i<marker.getLength(); i++) {
                Element item = (Element) marker.item(i);
                String temp_lat = item.getAttribute("lat");
                String temp_lng = item.getAttribute("lng");
                Location hotspotLocation = new Location("point A");
                Double hotspotLat = Double.parseDouble(temp_lat);
                Double hotspotLng = Double.parseDouble(temp_lng);
                hotspotLocation.setLatitude(hotspotLat);
                hotspotLocation.setLongitude(hotspotLng);
                float distance = hotspotLocation.distanceTo(userLocation);
                LocalHotspot hotspot = createLocalHotspot(item, distance);
                // The list is kept sorted by ascending distance and at most hotspotNumber long, so
                // each marker costs at most one pass over it.
                if(!hotspots.isEmpty()){
                    if (hotspots.size() < hotspotNumber){
                        boolean insertedItem = false;
                        // Inserting before the first farther entry keeps the order. The break
                        // right after add stops the for-each before it iterates the list it just
                        // changed. A hotspot farther than every entry is appended.
                        for(LocalHotspot entry: hotspots) {
                            double entryDistance = entry.getDistance();
                            if (hotspot.getDistance() < entryDistance) {
                                hotspots.add(hotspots.indexOf(entry), hotspot);
                                insertedItem = true;
                                break;
                            }
                        }
                        if (!insertedItem){
                            hotspots.add(hotspot);
                        }

                    } else {
                        // With the list full, a closer hotspot is inserted and the entry pushed
                        // past the limit is dropped; a hotspot no closer than any entry is
                        // discarded. Example with hotspotNumber 3: [100, 250, 400] plus 200
                        // becomes [100, 200, 250, 400], and removing index 3 leaves [100, 200,
                        // 250].
                        for(LocalHotspot entry: hotspots) {
                            double entryDistance = entry.getDistance();
                            if (hotspot.getDistance() < entryDistance) {
                                hotspots.add(hotspots.indexOf(entry), hotspot);
                                if (hotspots.size() > hotspotNumber) {
                                    hotspots.remove(hotspotNumber);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    hotspots.add(hotspot);
                }
            }
            return hotspots;
        } catch (ParserConfigurationException e){
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a parser, file or XML failure has been logged, so the listener then
        // receives null.
        return null;
    }

    /**
     * Copies the marker's coordinates and uid, plus the attributes of its first bubbledata child,
     * into a LocalHotspot. The marker must hold a bubbledata element and a numeric uid.
     */
    private LocalHotspot createLocalHotspot(Element markerItem, float distFromUser) {
        LocalHotspot hotspot = new LocalHotspot();
        hotspot.setDistance(distFromUser);
        hotspot.setLat(Double.parseDouble(markerItem.getAttribute("lat")));
        hotspot.setLng(Double.parseDouble(markerItem.getAttribute("lng")));
        hotspot.setUid(Integer.parseInt(markerItem.getAttribute("uid")));
        Bubbledata data = new Bubbledata();
        Element bubbledata = (Element) markerItem.getElementsByTagName("bubbledata").item(0);
        String latLng = bubbledata.getAttribute("sitename") + " " + bubbledata.getAttribute("address") + " " +
                        bubbledata.getAttribute("town") + " " + bubbledata.getAttribute("pc");
        hotspot.setName(bubbledata.getAttribute("sitename"));
        data.setAddress(bubbledata.getAttribute("address"));
        data.setTown(bubbledata.getAttribute("town"));
        data.setCounty(bubbledata.getAttribute("county"));
        data.setCountry(bubbledata.getAttribute("country"));
        data.setPc(bubbledata.getAttribute("pc"));
        data.setSsid(bubbledata.getAttribute("ssid"));
        data.setSitetype(bubbledata.getAttribute("sitetype"));
        hotspot.setBubbledata(data);
        return hotspot;
    }

    @Override
    protected void onPostExecute(ArrayList<LocalHotspot> result) {
        Log.w(TAG, "Finished execution.");
        // Cancelling the task suppresses the listener callback.
        if(isCancelled())
            return;
        super.onPostExecute(result);
        if (listener != null && !isCancelled()) {
            listener.onDownloadComplete(result);
        }
    };
}
