/*
 * Keeps a locally stored premium hotspot XML file in step with a remote change list.
 * checkForUpdatedPremiumHotspotInformation runs at most once per timeout window. It downloads the
 * update XML through PremiumHotspotSAXHandler and compares its version with the one kept in
 * default shared preferences. When the remote version is newer, the changed hotspots and deleted
 * uids are parsed into the two list fields. changeStoredFile then applies them to a DOM of the
 * stored file, seeding that file from the bundled asset the first time, and writes the DOM back
 * over it.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DynamicPremiumHotspotManager {

	/**
	 * Single shared instance, created on the first getInstance call; the list fields below live in
	 * it between checks.
	 */
	private static DynamicPremiumHotspotManager Instance;
    private static final String PREMIUM_CHANGE_URL = "https://www.provider.example/static/wa/wifi/config/premium_hotspot_update.xml";
   
    private static final long RELEASE_TIMEOUT_TWO_WEEKS = 1209600000; //86400000 = 24 hours in milliseconds, 1209600000 = 2 weeks in milliseconds
    /**
     * Set once in the constructor and read by isCheckPastDue as the minimum gap between checks.
     */
    private long timeout;
    
    /**
     * Filled by parseChangedHotspot. changeStoredFile removes every entry that matched an existing
     * marker, so whatever remains afterwards is appended as a new marker.
     */
    private ArrayList<PremiumHotspots> changedPremiumHotspots = new ArrayList<PremiumHotspots>(); 
    /**
     * Uids whose markers changeStoredFile removes from the stored file.
     */
    private ArrayList<String> deletedPremiumHotspotUid = new ArrayList<String>();
    
    private DynamicPremiumHotspotManager()
    {
    	timeout = RELEASE_TIMEOUT_TWO_WEEKS;
    }

	public static DynamicPremiumHotspotManager getInstance() 
	{
		if (Instance == null)
		{
			Instance = new DynamicPremiumHotspotManager();
		}
		
		return Instance;
	}
	
	public void checkForUpdatedPremiumHotspotInformation(Context context)
	{
		try 
		{
			if (isCheckPastDue(context))
			{
				
				PremiumHotspotSAXHandler parser = new PremiumHotspotSAXHandler(context, PREMIUM_CHANGE_URL);
				
				// The update document is downloaded once as a string, and that same string is
				// parsed three times: for the version, the changed hotspots and the deleted uids.
				String xmlString = parser.downloadAsString();
				HashMap<String, Integer> versionMap = parser.parseVersion(xmlString);
				
				// A null version map ends the check before the timestamp is stored, so the next
				// call retries the download instead of waiting a full timeout window.
				if (versionMap == null)
					return;
					
				storeLastUpdateCheckTimestamp(context);
				
				// Both fileMajor and fileDot must be present in the map; a missing key makes
				// intValue throw, and the empty catch below swallows it. The new version is stored
				// before the lists are replaced and the file is rewritten.
				if (shouldUpdate(context, versionMap.get("fileMajor").intValue(), versionMap.get("fileDot").intValue()))
				{
					storeVersion(context, versionMap.get("fileMajor").intValue(), versionMap.get("fileDot").intValue());
					changedPremiumHotspots = parser.parseChangedHotspot(xmlString);
					deletedPremiumHotspotUid = parser.parseDeletedHotspots(xmlString);
					changeStoredFile(context);
				}
			}
		} 
		catch (Exception e)
		{

		}
	}
	
	
	
	/**
	 * Applies changedPremiumHotspots and deletedPremiumHotspotUid to premium_hotspot_file and
	 * rewrites it; any exception is printed and leaves the file as it was last written.
	 */
	private void changeStoredFile(Context context)
	{
		try 
		{
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();  
			FileInputStream fis ;
			File storedFile = context.getFileStreamPath("premium_hotspot_file");
			// If the asset read fails, readStringFromAssetsFile returns an empty string, an empty
			// file is saved, and builder.parse below throws into the catch.
			if (!storedFile.exists())
			{
				//if stored file doesn't exist then start from the copy bundled in the assets
				String fileString = readStringFromAssetsFile("PremiumHotspots.xml", context);
				saveFile(fileString, context);
			}	
	
			fis = context.openFileInput("premium_hotspot_file");
			
			Document document;
			try {
				document = builder.parse(fis);
			} finally {
				fis.close();
			}
			
			// The loop iterates over a copy because matched hotspots are removed from
			// changedPremiumHotspots inside it; removing from the list being iterated would throw
			// ConcurrentModificationException.
			@SuppressWarnings("unchecked")
			ArrayList<PremiumHotspots> cloneOfHotspots = (ArrayList<PremiumHotspots>) changedPremiumHotspots.clone();
			
			// New markers are appended to the first markers element, and removals also go through
			// it.
			Element root = (Element)document.getElementsByTagName("markers").item(0);
			// getElementsByTagName returns a live list that shrinks as markers are removed, which
			// is why the index is stepped back after a removal.
			NodeList markers = document.getElementsByTagName("marker");
			
			for(int i = 0 ; i < markers.getLength() ; i++)
			{

				Element markerElement = (Element)markers.item(i);
				
				// Each changed hotspot with this uid rewrites the marker attributes and those of
				// its first bubbledata child; if two changes share a uid, the later one in the
				// list wins.
				for (PremiumHotspots hotspot : cloneOfHotspots)
				{
					if (markerElement.getAttribute("uid").equals(hotspot.getUid()))
					{
						markerElement.setAttribute("lat", hotspot.getLat());
						markerElement.setAttribute("lng", hotspot.getLng());
						markerElement.setAttribute("uid", hotspot.getUid());
						
						// A matched marker needs a bubbledata child; without one the next line
						// throws and the whole update is abandoned.
						Element bubblesElement = (Element)markerElement.getElementsByTagName("bubbledata").item(0);
						
						bubblesElement.setAttribute("sitename", hotspot.getBubbledata().getSitename());
						bubblesElement.setAttribute("address", hotspot.getBubbledata().getAddress());
						bubblesElement.setAttribute("town", hotspot.getBubbledata().getTown());
						bubblesElement.setAttribute("county", hotspot.getBubbledata().getCounty());
						bubblesElement.setAttribute("pc", hotspot.getBubbledata().getPc());
						bubblesElement.setAttribute("country", hotspot.getBubbledata().getCountry());
						bubblesElement.setAttribute("ssid", hotspot.getBubbledata().getSsid());
						bubblesElement.setAttribute("sitetype", hotspot.getBubbledata().getSitetype());
						
						changedPremiumHotspots.remove(hotspot);
					}
				}
				
				
				// The delete check runs after the update, so a uid that is both changed and
				// deleted ends up removed.
				for (String uidToDelete : deletedPremiumHotspotUid)
				{
					if (markerElement.getAttribute("uid").equals(uidToDelete))
					{
						root.removeChild(markerElement);
						i--; // markers is live: the next marker now has this index
						break;
					}

				}
				
			}
			
			//hotspots not matched to an existing marker are added as new markers
			if (!changedPremiumHotspots.isEmpty())
			{
				// Example: the change list holds uids A and B and the file has only A. A is
				// updated in place and removed from the list in the loop above, so only B is
				// created here.
				for (PremiumHotspots hotspot : changedPremiumHotspots)
				{
					Element newMarkerElement = document.createElement("marker");
					newMarkerElement.setAttribute("lat", hotspot.getLat());
					newMarkerElement.setAttribute("lng", hotspot.getLng());
					newMarkerElement.setAttribute("uid", hotspot.getUid());
					
					Element newBubbleDataElement = document.createElement("bubbledata");
					newBubbleDataElement.setAttribute("sitename", hotspot.getBubbledata().getSitename());
					newBubbleDataElement.setAttribute("address", hotspot.getBubbledata().getAddress());
					newBubbleDataElement.setAttribute("town", hotspot.getBubbledata().getTown());
					newBubbleDataElement.setAttribute("county", hotspot.getBubbledata().getCounty());
					newBubbleDataElement.setAttribute("pc", hotspot.getBubbledata().getPc());
					newBubbleDataElement.setAttribute("country", hotspot.getBubbledata().getCountry());
					newBubbleDataElement.setAttribute("ssid", hotspot.getBubbledata().getSsid());
					newBubbleDataElement.setAttribute("sitetype", hotspot.getBubbledata().getSitetype());
					
					newMarkerElement.appendChild(newBubbleDataElement);
					
					root.appendChild(newMarkerElement);
				}
			}
			
			//Generate the new xml
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The transformer copies the DOM back to the same file name, which is opened with mode
            // 0 so the old contents are replaced.
            DOMSource dom = new DOMSource(document);
            
            FileOutputStream fos = context.openFileOutput("premium_hotspot_file", 0);
            
            StreamResult sr = new StreamResult(fos);
            
            try {
                t.transform(dom, sr);
            } finally {
                fos.close();
            }

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private boolean isCheckPastDue(Context context)
	{
		// The default of -1 makes a first run always past due.
		long lastCheckTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong("premium_hotspot_timestamp", -1);
		Date currentDate = new Date();
		
		// A check is due when the last one is more than timeout ms ago; a check at time T becomes
		// due once now passes T + 1209600000.
		return ((lastCheckTimestamp < (currentDate.getTime() - timeout)) ? true: false);
	}
	
	
	private void storeLastUpdateCheckTimestamp(Context context)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Date currentDate = new Date();
        
        editor.putLong("premium_hotspot_timestamp", currentDate.getTime());
        editor.commit();
	}
	
	private void storeVersion(Context context, int majVersion, int minVersion)
	{
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        editor.putInt("premium_hotspot_major_version", majVersion);
        editor.putInt("premium_hotspot_dot_version", minVersion);
        editor.commit();
	}
	
	/**
	 * Major is compared first, then dot. With 2.5 stored, a file at 3.0 or 2.6 updates and one at
	 * 2.5 or 1.9 does not; with nothing stored both default to 0, so any version above 0.0
	 * updates.
	 */
	private boolean shouldUpdate(Context context, int majVersion, int minVersion)
	{
		int storedMajVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("premium_hotspot_major_version", 0);
		int storedMinVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("premium_hotspot_dot_version", 0);
		
		return ((majVersion > storedMajVersion) || 
				((majVersion == storedMajVersion) && (minVersion > storedMinVersion)) ? true : false);
	}
	
	/**
	 * readLine drops line breaks, so lines are joined with no separator; on any error the result
	 * is an empty string.
	 */
	private String readStringFromAssetsFile(String fileName, Context context)
	{
		String fileAsString = "";
		BufferedReader reader = null;
		
		try 
        {
			InputStream is = context.getAssets().open(fileName);
			InputStreamReader isReader = new InputStreamReader(is);
			reader = new BufferedReader(isReader);
			StringBuilder sb = new StringBuilder();
			String line = null;
	
			while((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			fileAsString	= sb.toString();
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	fileAsString = "";
        } 
        finally
        {
        	if (reader != null)
        	{
        		try
        		{
        			reader.close();
        		}
        		catch (IOException e)
        		{
        			e.printStackTrace();
        		}
        	}
        }

		return fileAsString;
	}
	
	/**
	 * Writes with the platform default charset, replacing the stored file; returns false on
	 * IOException, though changeStoredFile ignores the result.
	 */
	private boolean saveFile(String fileAsString, Context context)
	{
		try 
		{
			
			final FileOutputStream fos = context.openFileOutput("premium_hotspot_file", 0);
			try {
				fos.write(fileAsString.getBytes());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
