/*
 * Supplies the Google Maps info window for a clicked marker. getInfoWindow inflates a fresh layout
 * that shows a placeholder, starts a DownloadBubbleInfo task for that marker and returns the view
 * at once. When the download ends, the listener fills the name and address fields, reveals the
 * directions option and redraws the stored marker's window. getLocalHotspot later pairs that
 * marker's position with the last downloaded site name.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bt.mnie.wispr.DirectionInfo;
import com.bt.mnie.wispr.LocalHotspot;
import com.bt.mnie.wispr.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * Infowindow factory
 */
class BubbleWindowAdapter implements GoogleMap.InfoWindowAdapter
{
	private static final String TAG = "BubbleWindowAdapter";
	private View infoWindowView;
	private Document drivingDocument;
	private Document cyclingDocument;
	private Document walkingDocument;
	private DirectionInfo walkingDirectionInfo;
	private DirectionInfo drivingDirectionInfo;
	private DirectionInfo cyclingDirectionInfo;
	private View walking_info;
	private View cycle_info;
	private View car_info;
	private RelativeLayout streetViewContainer;
	private View directionsInfo;
	private Bundle mostRecentBundle;
	private ArrayList<Document> docs;
	private Marker currentMarker;
	private View bannerDivider1;
	private View bannerDivider2;
	private LatLng markerLocation;
	private static final int STRING_WIDTH = 20;
	
	private Context context;
	
	/**
	 * Download listener
	 */
	private DownloadBubbleInfo.DownloadListener downloadListener = new DownloadBubbleInfo.DownloadListener()
	{
		/**
		 * Callback for when the download completes
		 * @param bundle the bundle returned.
		 */
		@Override
		public void onDownloadCompleted(Bundle bundle)
		{	
			try
			{			
				// Stored before any field is set, so getLocalHotspot still has the result even if
				// a later step throws.
				mostRecentBundle = bundle;
				
			// A missing key gives null, which makes trimIfNeeded throw; the catch below logs it
			// and skips the remaining fields and the redraw.
			setTextviewText(R.id.hotspot_name,bundle.getString("sitename"));
			setTextviewText(R.id.address,bundle.getString("address"));
			setTextviewText(R.id.town_city, bundle.getString("town"));
			setTextviewText(R.id.postcode, bundle.getString("pc"));	
			
        	infoWindowView.findViewById(R.id.directions_option).setVisibility(View.VISIBLE);        	
        	// Redrawing calls getInfoWindow again; the window is already shown, so the filled view
        	// is returned and no second download starts.
        	currentMarker.showInfoWindow();
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}

	};

	/**
	 * Constructor
	 * @param context	context that the adapter is designed to operate within.
	 */
	public BubbleWindowAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * All the defaults
	 */
	public BubbleWindowAdapter()
	{
		
	}
	
	/**
	 * Download the info for the marker
	 * @param marker	the marker that has been clicked.
	 */
	@Override
	public View getInfoWindow(Marker marker)
	{
		// Returning the existing view here keeps a redraw from replacing the downloaded text with
		// a new placeholder.
		if(marker.isInfoWindowShown())
		{
			return infoWindowView;
		}	

		currentMarker = marker;
		
		// The context must be a FragmentActivity, so the adapter has to be built with the context
		// constructor.
		infoWindowView = ((FragmentActivity)context).getLayoutInflater().inflate(R.layout.bubblewindowlayout, null);        
		
		//set visibility on the directions stuff
		if(directionsInfo != null)
		{
			directionsInfo.setVisibility(View.GONE);
		}
		((TextView)infoWindowView.findViewById(R.id.hotspot_name)).setText("Fetching data...");
		// Each newly opened window starts its own task; its listener writes into whichever view
		// infoWindowView holds when the task ends.
		DownloadBubbleInfo downloadBubbleInfo = new DownloadBubbleInfo(context,downloadListener, marker);
		downloadBubbleInfo.execute();  	
        
    	return infoWindowView;
	}

	@Override
	public View getInfoContents(Marker marker)
	{
		// Not called while getInfoWindow returns a view.
		return null;
	}

	private void setTextviewText(int fildId,String text)
	{
		TextView defaultTV = ((TextView)infoWindowView.findViewById(fildId));
		defaultTV.setText(this.trimIfNeeded(text));
	}

	/**
	 * Text over 20 characters keeps its first 20 and gains "...", so a 25-character name becomes
	 * 23 characters; text of exactly 20 is kept whole.
	 */
	private String trimIfNeeded(String text)
	{
		StringBuilder trimmed = new StringBuilder();
		if(text.length() > STRING_WIDTH)
		{
			trimmed.append(text.substring(0, STRING_WIDTH));
			trimmed.append("...");
		}
		else
		{
			trimmed.append(text);
		}
		return trimmed.toString();
	}
	
	/**
	 * Return the point clicked on as a local hotspot 
	 * @return Local hotspot object if it has been clicked on, else null. 
	 */
	@SuppressWarnings("boxing")
	public LocalHotspot getLocalHotspot()
	{
		// Both are null until a marker has been clicked and its download has completed.
		if(this.mostRecentBundle == null || currentMarker == null)
		{
			return null;
		}
    	LocalHotspot lh = new LocalHotspot();
    	lh.setLat(currentMarker.getPosition().latitude);
    	lh.setLng(currentMarker.getPosition().longitude);
    	lh.setName(mostRecentBundle.getString("sitename"));
		return lh;
	}

	/**
	 * set the member variable
	 * @param markerLocation
	 */
	public void setMarkerLocation(LatLng markerLocation)
	{
		this.markerLocation = markerLocation;
	}

	public ArrayList<Document> getDocs()
	{
		return docs;
	}

}
