/*
 * Runs in the background: it probes connectivity first and, only if that succeeds, refreshes error
 * messages, FAQs and premium hotspot information in that order.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.os.AsyncTask;

import com.velralin.wispr.util.HttpUtils;

public class CheckNewErrorMessages extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	
	/**
	 * The context is kept so each manager can reach preferences and private files from the worker
	 * thread.
	 */
	public CheckNewErrorMessages(Context context) {
		
		mContext = context;
		
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		String response = null;
		
		// A thrown exception or a null response ends the task before any manager is called, so
		// nothing is downloaded without a connection.
		try {
			response = HttpUtils.testConnection();
		} catch (Exception e) {
			return null;
		}
		
		if(response == null) {
			return null;
		}
		
		DynamicErrorManager.getInstance().checkForUpdatedErrorMessages(mContext);
		DynamicFAQManager.getInstance().checkForUpdatedFAQs(mContext);
		DynamicPremiumHotspotManager.getInstance().checkForUpdatedPremiumHotspotInformation(mContext);
		
		return null;
		
	}

}
