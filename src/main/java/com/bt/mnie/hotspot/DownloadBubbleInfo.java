package com.bt.mnie.hotspot;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.bt.mnie.wispr.R;
import com.google.android.gms.maps.model.Marker;
import com.velralin.wispr.util.HttpUtils;

import java.io.ByteArrayInputStream;

/**
 * Async task for downloading the info for the specific bubble that has been clicked on.
 */
class DownloadBubbleInfo extends AsyncTask<Void, Void, Bundle>
{
	private static final String TAG = "DownloadBubbleInfo";
	private Context context;
	private DownloadListener listener;
	private View mainview;
	private String uid;
	private String markerset;
	
    /**
     * Download Listener
     */
    public interface DownloadListener
    {   
    	public abstract void onDownloadCompleted(Bundle bundle);
    }
	
	/**
	 * Download info for this bubble from the website
	 * @param context 		context to which this AT is attached
	 * @param listener		listener
	 * @param marker		marker object from map interface.
	 */
	public DownloadBubbleInfo(Context context, DownloadListener listener, Marker marker)
	{
		this.context = context;
		this.listener = listener;
		// The marker's title is sent as dataTracker and its snippet as datasetUID, giving
		// "?datasetUID=<snippet>&dataTracker=<title>".
		this.uid = marker.getTitle();
		this.markerset = marker.getSnippet();
	}

	/**
	 * The actual async task.
	 * @param arg0 nothing
	 * @return A bundle with all the info from the website.
	 */
	@Override
	protected Bundle doInBackground(Void... arg0)
	{
		
		Log.i(TAG, "doInBackground");
		String bubbleInfoBase = context.getString(R.string.mapview_getBaseUrl) + context.getString(R.string.mapview_bubbleInfoScript);
		String markersetParam = "?datasetUID=" + this.markerset;
		String trackerParam = markersetParam + "&dataTracker=" + this.uid;
		
		BubbleInfoHandler bih = new BubbleInfoHandler();
        
        // Any failure in the fetch or the parse is logged, and whatever the handler holds is
        // still returned.
        try
        {
			Log.d(TAG, bubbleInfoBase + trackerParam);
			String doc = HttpUtils.getUrl(bubbleInfoBase + trackerParam);
			// getBytes uses the platform charset, which is UTF-8 on Android, matching the encoding
			// passed to Xml.parse.
			ByteArrayInputStream input = new ByteArrayInputStream(doc.getBytes());
			try
			{
				Xml.parse(input, Xml.Encoding.UTF_8, bih);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
        catch (Exception e)
        {
			Log.e(TAG, "Failed to fetch or parse bubble info", e);
		}
        return bih.getBundle();
	}

	/**
	 * Post Completion method
	 * @param b the bundle that has been returned from the download
	 */
	@Override
	protected void onPostExecute(Bundle b)
	{
		Log.i(TAG, "onPostExecute");
		// This runs on the main thread, so the listener may update views.
		listener.onDownloadCompleted(b);
	}

}
