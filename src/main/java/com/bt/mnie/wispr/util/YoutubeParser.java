/*
 * Turns a remote media feed into a list of videos by streaming it through a SAX parser that uses
 * this object as its handler. createFeed resets the result list, opens the URL and starts the
 * parse. startElement, characters and endElement then share the in-element flags and currentVid,
 * building one YoutubeVideo per media:group and appending it when the group closes.
 */
package com.bt.mnie.wispr.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class YoutubeParser extends DefaultHandler {
	private boolean inKeywords;
	private boolean inTitle;
	private boolean inEntry;
	private Vector<YoutubeVideo> videos;
	private YoutubeVideo currentVid;
	
	private final String PRIMARY_KEYWORD = "BT_wi-fi_Android";
	private final String SECONDARY_KEYWORD = "BT_wi-fi_General";
	
	public class YoutubeVideo {
		public URL url = null;
		public URL thumbnailUrl = null;
		public String title = "";
		public int priority = 3;  // 1 if the keywords contain the primary keyword, 2 if they contain the secondary keyword, 3 otherwise.
	}
	
	public void startElement (String uri, String name, String qName, Attributes atts)
	{
		// The entry flag means a second media:group start inside an open group does not replace
		// the video being built.
		if (qName.equals("media:group") && !inEntry) {
			inEntry = true;
			currentVid = new YoutubeVideo();
		}
		
		else if (qName.equals("media:title") && inEntry) {
			inTitle = true;
		}
		
		else if (qName.equals("media:keywords")) { 
			inKeywords = true;
		}
		
		else if (qName.equals("media:thumbnail")) { 
			if (currentVid.thumbnailUrl == null) {  // Only want the first thumbnail.
				if (atts.getValue("height").equals("90")) { // Only want the small images.
					try {
						currentVid.thumbnailUrl = new URL(atts.getValue("url"));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if (qName.equals("media:player")) { 
			if (currentVid.url == null) { // Only want the first url.
				try {
					currentVid.url = new URL(atts.getValue("url"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void endElement (String uri, String name, String qName) throws SAXException
	{
		if (qName.equals("media:group")) {
			// Closing a group stores the finished video and clears the state, so the next group
			// starts with default fields.
			videos.add(currentVid);
			currentVid = null;
			inEntry = false;
		} else if (qName.equals("media:keywords")) {
			inKeywords = false;
		} else if (qName.equals("media:title")) { 
			inTitle = false;
		}
	}
	
	public void characters (char ch[], int start, int length) throws SAXException
	{
		if (inTitle) {
			// SAX may deliver one title in several chunks, so each chunk is appended rather than
			// assigned.
			currentVid.title += String.copyValueOf(ch, start, length);
		}
		else if (inKeywords) {
			// The match ignores case, and the primary keyword is tested first. Keywords containing
			// both give priority 1; only the secondary gives 2.
			String keywords = String.copyValueOf(ch, start, length).toLowerCase();
			if (keywords.contains(PRIMARY_KEYWORD.toLowerCase())) {
				currentVid.priority = 1;
			}
			else if (keywords.contains(SECONDARY_KEYWORD.toLowerCase())) {
				currentVid.priority = 2;
			}
		}
	}
	
	// External entities are never loaded; each resolves to empty content.
	@Override
	public InputSource resolveEntity (String publicId, String systemId)
	{
		return new InputSource(new StringReader(""));
	}
	
	public Vector<YoutubeVideo> createFeed(Context context, URL url) {
		try {
			// A fresh vector per call keeps results from earlier feeds out of this one.
			videos = new Vector<YoutubeVideo>();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Turning namespace processing off leaves prefixed qNames such as "media:title", which
			// are the names the handler compares.
			spf.setFeature("http://xml.org/sax/features/namespaces", false);
			spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
				
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
		
			xr.setContentHandler(this);
			xr.setEntityResolver(this);
			// The stream is closed even when parsing throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
		}
		catch (IOException | SAXException | ParserConfigurationException ex) {}
		
		// IO, parse and configuration errors are swallowed, so the caller gets the videos finished
		// before the failure, possibly none.
		return videos;
	}
}
