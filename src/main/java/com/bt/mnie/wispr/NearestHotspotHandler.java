/*
 * Collects hotspot entries during a SAX parse of an XML response, turning each marker element's
 * attributes into a LocalHotspot with its address held in a Bubbledata. A fresh list is created
 * when the document starts, and it is read through getDetails after parsing.
 */
package com.bt.mnie.wispr;

import com.bt.mnie.btwificonfig.Bubbledata;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class NearestHotspotHandler extends DefaultHandler {

    private final static String HOTSPOT_LAT= "lat";
    private final static String HOTSPOT_LNG = "lng";
    private final static String HOTSPOT_UID = "uid";
    private final static String HOTSPOT_NAME = "name";
    private final static String HOTSPOT_DISTANCE = "distance";
    private static final String ADDRESS = "address";
    private static final String TOWN = "town";
    private static final String POSTCODE = "postcode";
    private static final String MARKER = "marker";

    /**
     * Only the starting capacity of the result list; it does not limit how many markers are kept.
     */
    private int number = 0;
    private ArrayList<LocalHotspot> currentDetails;

    public NearestHotspotHandler(int number) {
        this.number = number;
    }

    /**
     * Returns null until a parse has started, and that parse's list afterwards.
     */
    public ArrayList<LocalHotspot> getDetails() {
        return this.currentDetails;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.currentDetails = new ArrayList<LocalHotspot>(this.number);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Matches on localName, which SAX parsers fill only when namespace-aware; all other
        // elements are ignored.
        if(localName.equals(MARKER)) {

            LocalHotspot newHotspot = new LocalHotspot();
            Bubbledata bubbleData = new Bubbledata();

            // A missing or malformed numeric attribute makes parseDouble or parseInt throw, which
            // ends the parse; missing name, address, town or postcode attributes are stored as
            // null.
            newHotspot.setLat(Double.parseDouble(attributes.getValue(HOTSPOT_LAT)));
            newHotspot.setLng(Double.parseDouble(attributes.getValue(HOTSPOT_LNG)));
            newHotspot.setUid(Integer.parseInt(attributes.getValue(HOTSPOT_UID)));
            newHotspot.setName(attributes.getValue(HOTSPOT_NAME));
            newHotspot.setDistance(Double.parseDouble(attributes.getValue(HOTSPOT_DISTANCE)));

            bubbleData.setAddress(attributes.getValue(ADDRESS));
            bubbleData.setTown(attributes.getValue(TOWN));
            bubbleData.setPc(attributes.getValue(POSTCODE));

            newHotspot.setBubbledata(bubbleData);

            this.currentDetails.add(newHotspot);
        }
    }
}
