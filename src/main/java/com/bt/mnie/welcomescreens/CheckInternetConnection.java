/*
 * Tests internet reachability off the main thread and passes a true or false answer to the
 * listener on the main thread. The pinhole flag picks the probe. When the flag is false,
 * HttpUtils' ping call must return text containing "Success". When it is true,
 * HttpUtils.testConnection() must return a non-null value. An IOException from either probe counts
 * as not connected.
 */
package com.bt.mnie.welcomescreens;

import android.content.Context;
import android.os.AsyncTask;

import com.velralin.wispr.util.HttpUtils;

import java.io.IOException;

public class CheckInternetConnection extends AsyncTask<Void, Void, Boolean>  {

	private CheckInternetConnectionListener listener = null;
	private boolean pinhole;
	private Context context;
	
	public CheckInternetConnection(CheckInternetConnectionListener listener, Context context, boolean pinhole) {       
		 this.listener = listener;
		 this.context = context;
		 this.pinhole = pinhole;
	}
	  
	 
	  @Override
	  protected void onPreExecute() {

		
	  }
	 
	  @Override
	  protected Boolean doInBackground(Void... params) {
	    
		try {
			if (pinhole==false) {
			String result =  HttpUtils.PingApple();
			if (result.contains("Success")==true) {
				return true;
			} else {
				
				return false;
			}
			} else { // Try pinholing
				if(HttpUtils.testConnection()!= null) {
					return true;
		        } else {
		        	return false;
		        }
			}
		} catch (IOException e) {
			return false; 
		}
		 
	   }
	  
	 
	  @Override	 
	  protected void onCancelled(){
	    super.onCancelled();
	    
		
	 
	  }
	 
	  @Override
	  protected void onPostExecute(Boolean result){
	   
	    listener.CheckInternetConnectionResult(result);
		
		 
	  }
	}
