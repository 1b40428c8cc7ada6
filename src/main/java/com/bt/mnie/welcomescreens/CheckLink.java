/*
 * Checks whether a URL answers an HTTP GET with status 200 and shows a blocking progress dialog
 * while the check runs. The dialog opens in onPreExecute and is dismissed in onPostExecute before
 * the listener gets the result, so context must be able to host a dialog.
 */
package com.bt.mnie.welcomescreens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class CheckLink extends AsyncTask<String, Void, Boolean> {
 
	private CheckLinkExistsListener listener = null;
	private Context context;
	private ProgressDialog info;
	ProgressDialog loadDialog;
	  public CheckLink(CheckLinkExistsListener listener, Context context) {       
		 this.listener = listener;
		 this.context = context;
	}
	 
	  @Override
	  protected void onPreExecute() {

		  this.info = ProgressDialog.show(context, "Testing connection", "Please wait...");
		 
	  }
	 
	  @Override
	  protected Boolean doInBackground(String... arg0) {
	 
	    HttpURLConnection huc = null;
	    try {
	      // Only the first argument is used. A malformed URL, a protocol error or an I/O failure
	      // each yield false.
	      URL url = new URL(arg0[0]);
	      huc =  (HttpURLConnection) url.openConnection();
	      huc.setRequestMethod("GET");
	      huc.connect() ; 
	      int code = huc.getResponseCode() ;
	      // Only exactly 200 counts as existing. For example, 201 and 404 both give false.
	      if (code == 200) {
	    	  return true;
	      } else {
	    	  return false;
	      }
	    } catch (MalformedURLException e) {
	      return false;
	    } catch (ProtocolException e) {
	      return false;
	    } catch (IOException e) {
	      return false;
	    } finally {
	      if (huc != null) {
	        huc.disconnect();
	      }
	    }
	   
	  }
	 
	 
	  @Override
	  protected void onPostExecute(Boolean result){
	   
	    this.info.dismiss();
	    listener.CheckLinkExistsResult(result);
		 
	  }
	}
