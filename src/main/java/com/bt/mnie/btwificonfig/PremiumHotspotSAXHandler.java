/*
 * Parses premium hotspot XML, normally text fetched by downloadAsString from the URL given at
 * construction. parseVersion reads the Version element under root, parseChangedHotspot builds
 * PremiumHotspots objects from root/AddOrUpdate/marker elements and their bubbledata, and
 * parseDeletedHotspots collects uid values from root/Delete/marker. The change parser keeps the
 * hotspot being built and its bubble data in instance fields shared between SAX start and end
 * listeners, so one instance must not parse two documents at once.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;

/**
 * @brief - Initial component that handles the parsing of premium hotspot files
 */
class PremiumHotspotSAXHandler {
	private Context mContext;
	private ArrayList<PremiumHotspots> premiumHotSpots;
	private ArrayList<String> deletedPremiumHotspotUid;
	/**
	 * The marker under construction; set when a marker starts and read by the bubbledata end and
	 * marker end listeners.
	 */
	private PremiumHotspots premiumHotspot;
	private Bubbledata bubbleData;
	private URL mConfigUrl = null;
	private HashMap<String, Integer> fileVersion;

	//tags
	private static final String ADDORUPDATE = "AddOrUpdate";
	private static final String DELETE = "Delete";
	private static final String BUBBLEDATA = "bubbledata";
	private static final String MARKER = "marker";
	private static final String ROOT = "root";
	private static final String VERSIONTAG = "Version";

	public PremiumHotspotSAXHandler(Context context, String url){
		mContext = context;
		
		if(url != null)
		{
			try {
				mConfigUrl = new URL(url);
			} catch (MalformedURLException e) {
				// downloadAsString will just return null
			}
		}
	}

	/**
	 * Works like ErrorFileParser.parseVersion but expects the root element to be named root; gives
	 * null for null input, a missing Version or any parse failure.
	 */
	public HashMap<String, Integer> parseVersion(String input)
	{
		fileVersion = new HashMap<String,Integer>();
		try{
			RootElement rootElement = new RootElement(ROOT);
			rootElement.getChild(VERSIONTAG).setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					fileVersion.put("fileMajor", Integer.parseInt(attributes.getValue("majorVersion")));
					fileVersion.put("fileDot", Integer.parseInt(attributes.getValue("dotVersion")));
				}
			});
			if(input != null){
				Xml.parse(input, rootElement.getContentHandler());	
			}	
			return fileVersion.isEmpty() ? null : fileVersion;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public String downloadAsString() {
		
		if( mConfigUrl != null){

		try {

			final HttpClient httpClient = new DefaultHttpClient();
			try {
				final HttpGet httpRequest = new HttpGet(mConfigUrl.toURI());
				final HttpResponse httpResponse = httpClient.execute(httpRequest);
				return EntityUtils.toString(httpResponse.getEntity());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			return null; // file is not available
			}
		}
		return null;
	}

	public ArrayList<PremiumHotspots> parseChangedHotspot(String input){
		try{
			premiumHotSpots = new ArrayList<PremiumHotspots>();
			RootElement rootElement = new RootElement(ROOT);
			// android.sax matches only this exact chain of direct children, so marker elements
			// elsewhere, such as under Delete, are ignored here.
			Element marker = rootElement.getChild(ADDORUPDATE).getChild(MARKER);
			Element bubbledata = marker.getChild(BUBBLEDATA);

			// A marker's start fires before its bubbledata child starts, so a fresh hotspot exists
			// when the bubbledata end listener attaches data to it.
			marker.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					premiumHotspot = new PremiumHotspots();
					premiumHotspot.setLat(attributes.getValue("lat"));
					premiumHotspot.setLng(attributes.getValue("lng"));
					premiumHotspot.setUid(attributes.getValue("uid"));
				}

			});

			bubbledata.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					bubbleData = new Bubbledata();

					bubbleData.setSitename(attributes.getValue("sitename"));
					bubbleData.setAddress(attributes.getValue("address"));
					bubbleData.setTown(attributes.getValue("town"));
					bubbleData.setCounty(attributes.getValue("county"));
					bubbleData.setPc(attributes.getValue("pc"));
					bubbleData.setCountry(attributes.getValue("country"));
					bubbleData.setSsid(attributes.getValue("ssid"));
					bubbleData.setSitetype(attributes.getValue("sitetype"));
				}
			});

			bubbledata.setEndElementListener(new EndElementListener(){

				@Override
				public void end() {
					premiumHotspot.setBubbledata(bubbleData);
				}
			});

			// A marker without a bubbledata child is still added, just with no bubble data set.
			marker.setEndElementListener(new EndElementListener(){

				@Override
				public void end() {
					premiumHotSpots.add(premiumHotspot);
				}
			});

			if(input != null){
				Xml.parse(input, rootElement.getContentHandler());
			}
		}catch(Exception e){
			// Errors are only printed, so the returned list holds every marker completed before
			// the failure.
			e.printStackTrace();
		}
		return premiumHotSpots;
	}

	/**
	 * A marker lacking uid adds a null entry; null input or a parse error returns the list built
	 * so far, empty at worst.
	 */
	public ArrayList<String> parseDeletedHotspots(String input){
		try{
			deletedPremiumHotspotUid = new ArrayList<String>();
			RootElement rootElement = new RootElement(ROOT);
			rootElement.getChild(DELETE).getChild(MARKER).setStartElementListener(new StartElementListener(){

				@Override
				public void start(Attributes attributes) {
					deletedPremiumHotspotUid.add(attributes.getValue("uid"));
				}
			});	
			if(input != null){
				Xml.parse(input, rootElement.getContentHandler());
			}
		}catch(Exception e){
		}
		return deletedPremiumHotspotUid;
	}
}
