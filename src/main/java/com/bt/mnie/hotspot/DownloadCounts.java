package com.bt.mnie.hotspot;

import android.os.AsyncTask;
import android.util.Log;

import com.velralin.wispr.util.HttpUtils;

/**
 * 
 * Class which downloads the total for on-site hotspot counts
 *
 */
class DownloadCounts extends AsyncTask<String, Void, Integer>
{
	private static final String TAG = DownloadCounts.class.getName();
	public static final String BTFON_LAYER_REF = "A95c6";
	private boolean openzoneCount = false;
	private HotspotDrawListener myHDL;
	private static final String BTOZ_LAYER_REF = "A83c0";

	
	/**
	 * Constructor
	 * @param myHDL		Listener object
	 */
	public DownloadCounts(HotspotDrawListener myHDL)
	{	
		this.myHDL = myHDL;
	}
	
	/**
	 * The actual async task.
	 * @param url			A list of URLs, though only the first is used, and this should
	 * be a request for the number of counts.
	 */
	@Override
	protected Integer doInBackground(String... url)
	{
		// The count is flagged as open-zone when the request URL contains BTOZ_LAYER_REF. The flag
		// is passed on to updateOnSiteCounts.
		if(url[0].contains(BTOZ_LAYER_REF))
		{
			this.openzoneCount = true;
		}
		Log.i("Sam-Debug","Download Counts Started");
		if(url == null)
		{
			return null;
		}
		
		int result = 0;
		
		try
		{
			String doc = HttpUtils.getUrl(url[0]);
			// The response body must be a bare integer such as "42". Anything else yields null.
			result = Integer.parseInt(doc);
		}
		catch (Exception e)
		{
			Log.e(TAG, "doInBackground exception caught", e);
			return null;
		}
		return result;
	}

	/**
	 * Post completion method
	 * @param result object returned.
	 */
	@Override
	protected void onPostExecute(Integer result)
	{
		// The result is null after any failure. If the update throws, the listener is still told
		// the update finished, with true.
		try
		{
			this.myHDL.updateOnSiteCounts(result, this.openzoneCount);
		}
		catch (Exception e)
		{
			Log.e(TAG, "onPostExecute exception caught", e);
			myHDL.updateComplete(true);
		}
	}

}
