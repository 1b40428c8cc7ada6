package com.bt.mnie.hotspot;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * 	Class holding on-site/in-range hotspot markers
 */
public class HSOverlay {
	private static final int OZ_DISTRIBUTION = 1;
	private static final int FON_HEATMAP = 2;
	private static final int OZ_MARKERS = 0;
	private ArrayList<MarkerOptions> ozhotspots;
	private ArrayList<ArrayList<MarkerOptions>> markersets;
	private int defaultIcon;
	private GoogleMap gMap;
	private Context context;

	private HotspotDrawListener myHDL;
	
	public HSOverlay (int defaultIcon, HotspotDrawListener myHDL, Context context, GoogleMap gMap) {
		this.myHDL = myHDL;
		this.defaultIcon = defaultIcon;
		this.context = context;
		this.gMap = gMap;
		this.ozhotspots = new ArrayList<MarkerOptions>();
	}
	
	/**
	 * 	Add marker to overlay to draw
	 * @param overlay	the marker to add
	 * @param drawable	the icon to use
	 */
	public void addOverlay(HotspotItem overlay, int drawable) 
	{
		// DownloadBubbleInfo uses a clicked marker's title and snippet as its request parameters.
		MarkerOptions m = new MarkerOptions();
		m.position(overlay.getLatlng());
		m.icon(BitmapDescriptorFactory.fromResource(drawable));
		m.title(overlay.getTitle());
		m.snippet(overlay.getInfo());
		
		this.ozhotspots.add(m);
	}


	/**
	 * Add hotspot markers to the required overlay.
	 * @param indx the index into the map view to use to display the markers
	 */
	void displayMarkerOverlay(int indx)
	{
		ArrayList<MarkerOptions> data = new ArrayList<MarkerOptions>();
		// Markers at this index are cleared first, so a refresh replaces them rather than
		// duplicating them.
		myHDL.removeMarkers(indx,false);
		// Only OZ_MARKERS has data. For any other index the list stays empty, so the call only
		// clears markers and reports completion.
		switch(indx)
		{
		case OZ_MARKERS:
			data = this.ozhotspots;
			break;
		}
		
		if(data != null && data.size() > 0)
		{
			for(MarkerOptions mo : data)
			{
				myHDL.addMarker(mo);
			}
		}
		
		// Completion is reported even when no markers were added.
		myHDL.updateComplete(false);
	}

}
