/*
 * Collects the attributes of each "bubbledata" element from a SAX parse into a Bundle, keyed by
 * attribute local name. startDocument creates a fresh Bundle and builder, so it must run before
 * the other callbacks, and each parse replaces the previous result. getBundle returns that result
 * once parsing ends.
 */
package com.bt.mnie.hotspot;

import android.os.Bundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class BubbleInfoHandler extends DefaultHandler{

	private static final String BUBBLEDATA = "bubbledata";

	private Bundle currentBundle;
	
	public static final String SITENAME = "sitename";
	public static final String COUNTRY = "country";
	public static final String SITETYPE = "sitetype";
	public static final String SSID = "ssid";
	public static final String ADDRESS = "address";
	public static final String TOWN = "town";
	public static final String COUNTY = "county";
	public static final String POSTCODE = "pc";

	private StringBuilder builder;
	
	public Bundle getBundle(){
		return currentBundle;
	}
	/**
	 * Appends all characters into a string.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	    
		// Reset the builder
	    builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		currentBundle = new Bundle();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Matching on localName relies on a namespace-aware parser, which is the kind that fills
		// it in.
		if(localName.equals(BUBBLEDATA)){
			for(int i=0; i<attributes.getLength();i++){
				//Lookup the attribute's name
				String attName = attributes.getLocalName(i);
				// Add it to the bundle as key:value
				currentBundle.putString(attName, attributes.getValue(i));
			}
		}
	}
}
