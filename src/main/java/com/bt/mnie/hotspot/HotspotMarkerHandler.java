/*
 * Turns an XML marker feed into a list of Bundles, one for each marker element, keyed by attribute
 * name. Latitude and longitude become doubles, the marker count becomes an int, and any other
 * attribute stays a string. The parser must call startDocument before the other callbacks, since
 * it creates the list and the text buffer they use.
 */
package com.bt.mnie.hotspot;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class HotspotMarkerHandler extends DefaultHandler {
    private List<Bundle> bundles;
    private Bundle currentBundle;
    private StringBuilder builder;
    private static final String MARKER = "marker";

//      Attribute names of the marker nodes
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";
    public static final String UID = "uid";
    public static final String DATASET = "dataset";
    
//      Marker count attribute of <marker dynamicMarkerValue="x">
    private static final String MARKER_COUNT = "dynamicMarkerValue";
    
    /**
     * Returns the list from the most recent parse, or null if no parse has started.
     */
    public List<Bundle> getBundles() {
        return bundles;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // Clearing the buffer at each element end keeps one element's text from running into the
        // next.
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh list for each parse means reusing the handler does not keep markers from a
        // previous document.
        bundles = new ArrayList<Bundle>();
        builder = new StringBuilder();
    }
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        currentBundle = new Bundle();
        
        // A Bundle is made for every element, but only marker elements are added to the list.
        if(localName.equals(MARKER)) {
            for(int i=0;i<attributes.getLength(); i++) {
                String key = attributes.getLocalName(i);
                
//                Latitude and longitude are stored as doubles
                if(key.equals(LATITUDE)||key.equals(LONGITUDE)){
                	try{
                		// A value that fails to parse leaves the key out of the Bundle rather than
                		// storing a number.
                		currentBundle.putDouble(key, Double.parseDouble(attributes.getValue(i)));
                	}catch(Exception e){}
                }else{
                	if(key.equals(MARKER_COUNT)){
                    	// An unparseable count falls back to 1: "7" is stored as 7, while "abc" is
                    	// stored as 1.
                    	int defaultInitialValue = 1;
                    	try{
                    		defaultInitialValue = Integer.parseInt(attributes.getValue(i));
                    	}catch(Exception e){}
                    	
                    	currentBundle.putInt(key, defaultInitialValue);
                    }else{
                    	// Attributes such as uid and dataset are kept as raw strings under their
                    	// own names.
                    	currentBundle.putString(key, attributes.getValue(i));
                    }
                }
                    
            }
            bundles.add(currentBundle);
        }
    }
}
