package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.bt.mnie.wispr.R;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Simple Tile Provider for generating the WMS output tiles, with transparency added.
 */
class DistroTileProviderTransparent implements TileProvider{
   
   private Context context;
   private static final int ALPHA = 100;
   private static final int MINIMUM_ZOOM = 13;
   private static final int MAXIMUM_ZOOM = 15;
   private static final int TILE_WIDTH = 256;
   private static final int TILE_HEIGHT = 256;
   
   public DistroTileProviderTransparent(Context context){
       super();
       this.context = context;
   }

   @Override
   public Tile getTile(int x, int y, int z) {
	   //check the zoom level is in range. If not, ignore this
	   if(z < MINIMUM_ZOOM)
	   {
		   return null;
	   }
       byte[] image = readTileImage(x, y, z);
       return image != null ? new Tile(TILE_WIDTH, TILE_HEIGHT, image) : null;
   }
   
   private byte[] readTileImage(int x, int y, int z) {
	   Log.w("DistroTiles","Reading in tiles at zoom level: " + z);
       InputStream in = null;

		String baseLayerUrl = context.getString(R.string.mapview_getBaseUrl) 
				+ context.getString(R.string.mapview_getHeatmapTile);
		
	   // The requested zoom and position are kept here because z, x and y are overwritten below.
	   int imgZoom = z;
	   int imgX = x;
	   int imgY = y;
	   int zUp = 1;
	   if(z > MAXIMUM_ZOOM)
	   {
		   //Zoom in level is above the maximum, scale up.
		   Log.w("TileProvider","Real zoom level: " + z);
		   // Above zoom 15 the request falls back to the zoom-15 tile. For example, z=17 gives
		   // zUp=2 and a factor of 0.25, so x=1000, y=600 is requested as x=250, y=150 at z=15.
		   zUp = z - MAXIMUM_ZOOM;
		   z = MAXIMUM_ZOOM;
		   double numTiles = Math.pow(0.5,zUp);
		   x = (int)Math.floor(x*numTiles);
		   y = (int)Math.floor(y*numTiles);
	   }
		
        String u = baseLayerUrl + "?z=" + z
                + "&x=" + x
                + "&y=" + y
                + "&l=" + DownloadCounts.BTFON_LAYER_REF;
        
        Log.d("TileProvider","URL: " + u);
       URL url;

        try
		{
        	url = new URL(u);
        }
        catch (MalformedURLException e)
		{
			throw new AssertionError(e);
		}

	  in = null;
    try
	{
    	in = (InputStream) url.getContent();
    	if(in == null)
    	{
    		Log.w("DistroTiles","IS is null");
    	}
	}
	catch (IOException e1)
	{
		e1.printStackTrace();
	}
    // An IOException or null content both end with no tile for this position.
    if(in == null)
	{
		Log.w("DistroTiles","No inputstream to render");
		return null;
	}

    BitmapDrawable d = (BitmapDrawable)BitmapDrawable.createFromStream(in,"map_tile");				
	try
	{
		in.close();
	}
	catch (IOException e2)
	{
		e2.printStackTrace();
	}
	if(d == null)
	{
		Log.w("DistroTiles","No image to render");
		return null;
	}
	
	Bitmap rw = d.getBitmap();
	if(imgZoom > MAXIMUM_ZOOM)
	{
		Log.w("DistroTiles","Scaling up by a factor of: " + zUp);
		// The scale factor is 2 to the power zUp. At z=17 that is 4, so the matching 64-pixel square
		// of a 256-pixel source is cropped and scaled back up to 256 pixels.
		int scale = 1 << zUp;
		int subWidth = rw.getWidth() / scale;
		int subHeight = rw.getHeight() / scale;
		rw = Bitmap.createBitmap(rw, (imgX % scale) * subWidth, (imgY % scale) * subHeight, subWidth, subHeight);
		rw = scaleUp(rw,scale);
	}
	
	rw = adjustOpacity(rw);
	
	
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	// PNG is lossless, so the quality value of 100 has no effect.
	rw.compress(Bitmap.CompressFormat.PNG, 100, stream);
	return stream.toByteArray();

	
	
   }

	private Bitmap scaleUp(Bitmap bm,int scaleAmount)
	{
		bm = Bitmap.createScaledBitmap(bm, bm.getWidth() * scaleAmount, bm.getHeight() * scaleAmount, true);
		
		return bm;
	}

private Bitmap adjustOpacity(Bitmap bitmap) {
	// The output is always 256x256. Larger input keeps only its top-left corner, and smaller input
	// leaves the rest transparent. An alpha of 100 out of 255 gives about 39% opacity.
	Bitmap finalBitmap = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(finalBitmap);
    Paint paint = new Paint();
    paint.setAlpha(ALPHA);
    canvas.drawBitmap(bitmap, 0, 0, paint);
    return finalBitmap;
}

}
