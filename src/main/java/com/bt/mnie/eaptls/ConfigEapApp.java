/*
 * Application object holding state shared across the app: a start time for relative timestamps, a
 * TextView used as an on-screen log, the watched network id and SSID, and a table from network id
 * to SSID. hasEAPSIMFailed dumps wpa_supplicant log lines through logcat, dates each one with
 * parseTime and reports whether the identity error appears after a cutoff; it appends to the
 * TextView without a null check, so setTV must come first.
 */
package com.bt.mnie.eaptls;

import android.app.Application;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ConfigEapApp extends Application 
{
	private static final String TAG = "ConfigEapApp";
	private static final String EAP_SIM_ERROR = "identity configuration was not available";
	private TextView tv = null;
	private long start = System.currentTimeMillis();
	private int netID = -1;
	private String ssid = null;
	/**
	 * Fixed 1024 slots indexed directly by network id, so ids outside 0 to 1023 throw
	 * ArrayIndexOutOfBoundsException in both accessors.
	 */
	private String[] netidmap = new String[1024];
	public long getStart() {
		return start;
	}
	public void setStart(long start) {
		this.start = start;
	}
	/**
	 * Returns the milliseconds elapsed since start as a string; with start at 1000 and now at 3500
	 * it returns "2500".
	 */
	public String getNow()
	{
		Long l = System.currentTimeMillis();
		Long delta = l - this.start;
		String ls = "" + delta;
		return ls;
	}
	public TextView getTV() {
		return tv;
	}
	public void setTV(TextView tv)
	{
		this.tv = tv;
	}
	
	public int getNetworkID() {
		return netID;
	}
	public void setNetworkID(int netID) {
		this.netID = netID;
	}
	
	public String getSSID() {
		return ssid;
	}
	public void setSSID(String ssid) {
		this.ssid = ssid;
	}
	
	public void setNetIDSSIDMap(int netid, String ssid)
	{
		this.netidmap[netid] = ssid;
	}
	public String getNetIDSSIDMap(int netid)
	{
		return this.netidmap[netid];
	}	
	
	// Scans the wpa_supplicant log for an EAP-SIM identity error within the last secs seconds
	public boolean hasEAPSIMFailed(int secs)
	{
		// -d dumps the buffer and exits, -v time adds date and time to each line, and the filter
		// keeps only wpa_supplicant warnings and above.
		String command = String.format("logcat -d -v time wpa_supplicant:W *:S");
	
		Process process = null;
		BufferedReader reader = null;
		try 
		{			
			process = Runtime.getRuntime().exec(command);
	  		  reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	  		  String line;
	  		  Calendar c = Calendar.getInstance();
	  		  // With secs = 10 the cutoff is ten seconds before now; only strictly later entries
	  		  // return true.
	  		  c.add(Calendar.SECOND, secs * -1); // deduct x secs from now
	  		  Log.d(TAG, "**** Check since:"+c.getTime().toString());
	  		  tv.append("\nCheck since:"+c.getTime().toString());
	  		  while ((line = reader.readLine()) != null)
	  		  {	  		  	 
	  		     if (line.contains("wpa_supplicant"))
	  		     {	 
	  		    	 // The first two fields are the date and the time; a line without a space is
	  		    	 // skipped.
	  		    	 String[] arr = line.split(" "); 
	  		    	 if (arr.length == 1)
	  		    		 continue;
					 Date da = parseTime(arr[0] + " " + arr[1]); 
		  		    	 if (da != null)
		  		    	 {	
		  		    		 if (c.getTime().before(da)) // if found date of sup error is later than deducted time
		  		    		 {
		  		    			 if (line.indexOf(EAP_SIM_ERROR) != -1)
		  		    			 {
		  		    				 Log.d(TAG, "**** EAP_SIM Failure within time allowed at "+da.toString());
		  		    				tv.append("\nEAP_SIM Failure found within time allowed at "+da.toString());
		  		    				return true;
		  		    			 }
			  		    	 }
		  		    		 else
		  		    		 {
		  		    			 if (line.indexOf(EAP_SIM_ERROR) != -1)
		  		    			 {
				  		    		 Log.d(TAG, "**** EAP_SIM Failure outside time allowed at:"+da.toString());
		  		    			 	 tv.append("\nEAP_SIM Failure found outside time allowed at "+da.toString());
		  		    			 }
		  		    		 }
		  		    	 }
			 }
  		     
  		 }
  	} 
  	catch (IOException e) 
  	{
  	  Log.d(TAG, "**** Reading logcat e:"+e.toString());
  	}
  	finally
  	{
  	  // Runs on the early return too, so the reader and the logcat process are released on every
  	  // path.
  	  if (reader != null)
  	  {
  	    try
  	    {
  	      reader.close();
  	    }
  	    catch (IOException e)
  	    {
  	      Log.d(TAG, "**** Closing logcat reader e:"+e.toString());
  	    }
  	  }
  	  if (process != null)
  	    process.destroy();
  	}
	  
	  tv.append("\nEAP_SIM Failure not found");
	  return false;
	}		
	
	
	  private static Date parseTime (String time)
	  {
	     try
	     {
	    	// Logcat stamps carry no year, so the current year is prefixed to fit this pattern.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	    	Calendar c = Calendar.getInstance();
	         
	    	int yr = c.get(Calendar.YEAR);
	    	String s = yr + "-" + time;  
	         
	    	return sdf.parse(s);
	     }
	     catch (Exception e)
	     {
	    	Log.d(TAG,"**** parseTime:"+e.toString());
	     }
	     return null;
	  }
	     
	  

	  
}
