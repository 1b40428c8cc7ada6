/*
 * Builds the URL for each map tile by adding the zoom, the tile coordinates and the layer code as
 * query parameters to a base URL taken from string resources. The heatmap layer code selects the
 * heatmap tile script, and every other code uses the cached-tile script.
 */
package com.bt.mnie.hotspot;

import android.content.Context;

import com.bt.mnie.wispr.R;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class to provide Tiles for the distro stuff
 */
class DistroTileProvider extends UrlTileProvider
{
	
	private Context context;
	private String hsCode;

	public DistroTileProvider(int x, int y, Context context, String hsCode)
	{
		super(x,y);
		this.context = context;
		this.hsCode = hsCode;
	}
  
	@Override
    public URL getTileUrl(int x, int y, int z)
	{
		String tileBase = context.getString(R.string.mapview_getBaseUrl) + context.getString(R.string.mapview_getCachedTile);
		if(hsCode.equals(DownloadCounts.BTFON_LAYER_REF))
		{
			tileBase = context.getString(R.string.mapview_getBaseUrl) 
					+ context.getString(R.string.mapview_getHeatmapTile);
		}
        String u = tileBase + "?z=" + z
                + "&x=" + x
                + "&y=" + y
                + "&l=" + hsCode;
				
		try
		{
			return new URL(u);
		}
		catch (MalformedURLException e)
		{
			// Only the resource base URL can make the string invalid.
			throw new AssertionError(e);
		}
    }
}
