/*
 * Broadcast receiver that traces Wi-Fi and connectivity broadcasts onto the TextView held by the
 * ConfigEapApp application, stamping its log lines with the app's elapsed time. Network state
 * changes report the detailed state and, once connected, the SSID and BSSID; supplicant state
 * changes resolve the SSID on association and, if it matches the application's watched SSID, run
 * the EAP-SIM log check. Connectivity changes end in a scan of every network's state. The
 * application's TextView must be set before broadcasts arrive, because every branch appends to it.
 */
package com.bt.mnie.eaptls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

public class ConnectivityBroadcast extends BroadcastReceiver
{
  private static final String TAG = "ConnectivityBroadcast";
  private long start = System.currentTimeMillis();
  private NetworkInfo activeNetInfo;
  private NetworkInfo.DetailedState nids;
  private String ssid;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {

	  // The cast requires the application object to be a ConfigEapApp; any other class throws
	  // ClassCastException.
	  ConfigEapApp application = (ConfigEapApp) context.getApplicationContext();
	  
	  
	  Log.d(TAG,application.getNow() +  " **** action: " + intent.getAction());
	 if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))        
	 {	
			 NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		 
			 if (netInfo != null)       
			 {
				 Log.d(TAG,application.getNow() +   "**** NetworkInfo extra: " + netInfo.getExtraInfo());
				 Log.d(TAG,application.getNow() +    " **** NetworkInfo reason: " + netInfo.getReason());
				 this.nids = netInfo.getDetailedState();
				 Log.d(TAG,application.getNow() +     " **** NetworkInfo ds: " + this.nids);
				 application.getTV().append("\n"+application.getNow()+" wifi STATE_CHANGE ssid:" +
		 		  netInfo.getState() + " det:" +
				 netInfo.getDetailedState() );			         

				  // Only a connected network adds the current SSID and BSSID from WifiManager; in
				  // other states only the state pair above is logged.
				  if(netInfo.isConnected()) {
				  // if active network is connected.
				  
				   Log.d(TAG,application.getNow() +     " **** active network is connected");
				  WifiManager manager= (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
				  if(manager != null)
				   {
					WifiInfo current_wifi_info = manager.getConnectionInfo();    
				
					if(current_wifi_info !=   null){
						 Log.d(TAG,application.getNow() +     " **** wifiinfo: " + current_wifi_info.toString());
							
					     Log.d(TAG,application.getNow() +     " **** Current bssid: " + current_wifi_info.getBSSID());
					     application.getTV().append("\n"+application.getNow()+" wifi STATE_CHANGE ssid:" +
					     current_wifi_info.getSSID() + " bssid:" +
					     current_wifi_info.getBSSID() );			         
						}
				   }
				  }		 
			 }
	 }
		 
		if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
		 SupplicantState state = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		 Log.d(TAG, application.getNow() +    " **** supstate: " + state);
		 // Defaults to 0 when the intent carries no error extra.
		 int err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
		 Log.d(TAG, application.getNow() +    " **** supp_error: " + err);
		 
		 WifiManager manager= (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  

		 // Only ASSOCIATED triggers SSID resolution and the failure check; every other state, or a
		 // missing WifiManager, falls to the else branch, which records just the state and the
		 // error.
		 if (manager != null && state == SupplicantState.ASSOCIATED) {
		
		   WifiInfo current_wifi_info = manager.getConnectionInfo();  
		        if(current_wifi_info !=   null){
		        	ssid = current_wifi_info.getSSID();
		        	// When WifiInfo gives no SSID, the name stored under this network id in
		        	// ConfigEapApp's table is used instead.
		        	if (ssid == null)
		        		ssid = application.getNetIDSSIDMap(current_wifi_info.getNetworkId());
		    		Log.d(TAG, application.getNow() +    " **** Current ssid: " + current_wifi_info.getSSID() + " netid:"+current_wifi_info.getNetworkId() + " info:" + current_wifi_info.toString());
		    		Log.d(TAG, application.getNow() +    " **** App state ssid: " + application.getSSID() + " netid:" + current_wifi_info.getNetworkId() + " app netid:"+application.getNetworkID() +
		    				" state:" + state + " err:" + err);
		    		application.getTV().append("\n"+application.getNow()+" sup STATE_CHANGE state:" +
		    				state + " ssid: " + ssid +" netid:" +
		    				current_wifi_info.getNetworkId() + " err:" +
		    				err);         
		    				
		    		
		    		// TextUtils.equals counts two nulls as equal, so with no watched SSID and no
		    		// resolved SSID the check still runs.
		    		if (TextUtils.equals(application.getSSID(), ssid))
		    		{
		    			 // Ten seconds is the look-back window passed to the log scan.
		    			 if (application.hasEAPSIMFailed(10))
		    			 {
		    				 application.getTV().append("\n**** EAP-SIM Failed ***");
		    			 }
		    		}
		    		}
		 }
		 else
		 {
		    			 application.getTV().append("\n"+application.getNow()+" sup STATE_CHANGE state:" +
		    					 state + " err:" + err);
		 }
		} 
		 	  else 
		 	  {
		      if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
		      {
		    	  int wstate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
		    	  Log.d(TAG,application.getNow() +  " **** wifi_state: " + wstate);
		    	  int pwstate = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, 0);
		    	  Log.d(TAG,application.getNow() +  " **** wifi_prev_state: " + pwstate);
		    	  application.getTV().append("\n"+application.getNow()+" wifi WIFI_STATE_CHANGED state:" +
			    		  wstate + " prev:"+pwstate);         
		      }
		      
			      if(intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
			      {
			    	  // if it did, we are connected
			    	Boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			    	Log.d(TAG,application.getNow() +  " **** connected: " + connected);;         
			    	
							application.getTV().append("\n"+application.getNow()+" sup CONNECTION_CHANGE connected:"+connected);
			      }
		
			  }
		  
		 	  
		      // This test runs on its own for every action, apart from the chain above.
		      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))         
		      {
		
		       // Assumes the connectivity intent carries a NetworkInfo extra; without one the
		       // toString call below throws NullPointerException.
		       activeNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);     
		
		       Log.d(TAG,"**** extra: " + activeNetInfo.toString());
		
		       application.getTV().append("\nN/W:"+activeNetInfo.toString());
		         
		       // Called for the per-network lines it appends to the TextView.
		       haveNetworkConnection(context, application);
		
		       }   
		  }

		
		/**
		 * Walks every NetworkInfo and returns true when any entry whose type name is WIFI or
		 * MOBILE, compared case-insensitively, is connected, appending a line for each connected
		 * one.
		 */
		private boolean haveNetworkConnection(Context cont, ConfigEapApp application) {   
			boolean haveConnectedWifi = false;   
			boolean haveConnectedMobile = false;   
		
			ConnectivityManager connectivityManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();   
			for (NetworkInfo ni : netInfo) 
			{      
				if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected())
				{
					application.getTV().append("\nWiFi connected");
					haveConnectedWifi = true;
				}
				if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected())
				{
					application.getTV().append("\nMobile connected");
					haveConnectedMobile = true;
				}
							
		 // This lookup sits inside the loop, so the high-priority mobile state line is appended
		 // once per network entry; with three entries it appears three times.
		 NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
		 
		 if (info != null)
			 application.getTV().append("\nHiPri state:"+info.getState().toString());
			}
							 
			return haveConnectedWifi || haveConnectedMobile;  
		}
}
