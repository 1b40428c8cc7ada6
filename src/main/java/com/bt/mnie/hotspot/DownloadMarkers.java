package com.bt.mnie.hotspot;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.velralin.wispr.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * 	Download markers
 */
class DownloadMarkers extends AsyncTask<String, Void, HSOverlay>
{
	private static final String TAG = DownloadMarkers.class.getName();
	private HotspotDrawListener myHDL;
	private int overlayIndex;
	private Context context;
	private GoogleMap gMap;
	private int defaultIcon;	

	/**
	 * Download markers asynch task
	 * @param hdl 	the object that called this download AT.
	 * @param icon	the default icon to use when the data doesn't specify
	 * @param index whether the markers are on-site hotspots or distro hotspots
	 * @param map	the map object that the new markers will be added to.
	 * @param context the context this AT will operate within.
	 */
	public DownloadMarkers(HotspotDrawListener hdl, int icon, int index, GoogleMap map, Context context)
	{	
		this.myHDL = hdl;
		this.overlayIndex = index;
		this.defaultIcon = icon;
		this.gMap = map;	
		this.context = context;			
	}
	
	/**
	 * The asynchronous task itself
	 * @param urls the URLs to get new markers from.
	 * @return an HSOverlay object with markers 
	 */
	@Override
	protected HSOverlay doInBackground(String... urls)
	{
		// With no URLs, null is returned, and onPostExecute then reports updateComplete(false).
		if(urls.length == 0)
		{
			return null;
		}
		
		HotspotMarkerHandler hmh = new HotspotMarkerHandler();
		
		
		
		// All URLs feed the same handler, so bundles accumulate across responses. A URL that fails
		// is skipped and the rest are still read.
		for(int i = 0; i < urls.length; i ++)
		{
			try
			{
				String doc = HttpUtils.getUrl(urls[i]);
				Log.i("url: " + i,urls[i]);
				ByteArrayInputStream bais = new ByteArrayInputStream(doc.getBytes());
				try
				{
					Xml.parse(bais, Xml.Encoding.UTF_8, hmh);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			catch (Exception e)
			{
			}
		}
		
		List<Bundle> bundles = hmh.getBundles();
		return addMarkersToOverlay(bundles);
	
	}

	/**
	 * completed method
	 * @param result the return object
	 */
	@SuppressWarnings("boxing")
	@Override
	protected void onPostExecute(HSOverlay result)
	{
		// A null result throws here and is caught, so completion is still reported.
		try
		{
			result.displayMarkerOverlay(overlayIndex);
		}
		catch (Exception e)
		{			
			myHDL.updateComplete(false);
		}
	}

	/**
	 * Add markers to the overlay
	 * @param bundles lists of info on markers.
	 */
	private HSOverlay addMarkersToOverlay(List<Bundle> bundles)
	{
		HSOverlay result = null;
		
		if(bundles != null)
		{
			try
			{
				// The overlay gets the listener's context, not this task's context field.
				result = new HSOverlay(defaultIcon, this.myHDL, this.myHDL.getContext(), this.gMap);	
			}
			catch (Exception e)
			{
				return result;
			}
			try
			{
				for(Bundle b: bundles)
				{
					// Bundles without both lat and lng are skipped.
					if(b.containsKey("lat") && b.containsKey("lng"))
					{
						LatLng ll = new LatLng(b.getDouble("lat"),b.getDouble("lng"));					
						// Every marker uses myHDL.ozIcon. An exception stops the loop but keeps
						// the markers already added.
						result.addOverlay(new HotspotItem(ll,b.getString("uid"),b.getString("dataset"),b.getString("uid"),b.getString("dataset")),this.myHDL.ozIcon);
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}


}
