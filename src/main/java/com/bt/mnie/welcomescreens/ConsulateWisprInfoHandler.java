/*
 * Fetches a username and password, plus a service ID and URL, by POSTing an XML request and
 * parsing the XML reply off the main thread. The input URL picks the mode. A URL containing
 * triggerXml.xml sends a trigger request carrying the stored username and expects only a username
 * back. Any other URL is treated as a service page: its token query parameter is sent, and the
 * reply must also supply a password, a serviceID and an xmlUrl. Results and failures both go into
 * one WisprInfo object, which onPostExecute hands to the listener. The task's String result is
 * always null.
 */
package com.bt.mnie.welcomescreens;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConsulateWisprInfoHandler extends AsyncTask<String, Void, String> {
	
	private HttpClient httpclient;
	private HttpPost httpPost;
	/**
	 * This is the single result holder for one run. Success paths fill username, password,
	 * serviceID and url and never call setError. Each failure sets error, an empty http error code
	 * and a description.
	 */
	private WisprInfo wisprInfo = new WisprInfo();
	private String entity =""; 
	private String wispr_username = "";
	private String wispr_password = "";
	private String xmlurl = "";
	private String serviceID = "";
	private Context context;
	private ConsulatewisprInfoListener listener = null;
	/**
	 * Set once in doInBackground from the URL. It also decides whether parsing stops after the
	 * username.
	 */
	private boolean trigger;
	
	public ConsulateWisprInfoHandler(ConsulatewisprInfoListener listener, Context context) {
		this.listener = listener;
		this.trigger = false;
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... urls) {
		String url = "";
		String token = "";
		
			if (urls[0].contains("triggerXml.xml")) {
				this.trigger = true;
			}
			
			if (this.trigger == false) { // service page: token is in the query string
				
			Uri uri =  Uri.parse(urls[0]);
			token = uri.getQueryParameter("token");
			// Splitting on "?" keeps the part before the first question mark. For example,
			// .../serviceXml.xml?token=abc is posted to .../serviceXml.xml with token abc.
			String[] parts = urls[0].split("\\?");
			url = parts[0];
			} else {
			url = urls[0];
			}
			
			 httpclient = new DefaultHttpClient();
			 httpPost = new HttpPost(url);

			try {

				String params = "";
				
				if (this.trigger == false) { // service request carries the token
				 params = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:service xmlns:p=\"http://capabilities.nat.btonephone.com/vas/btwifi/wispr/v1/serviceXml.xml\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation= \"http://capabilities.nat.btonephone.com/xsd/vas/btwifi/v1/serviceXml.xml btwifiservice-v1.xsd \"><p:token>"+token+"</p:token></p:service>";
				} else { 
				
				 // The username read back from credential storage is placed into the XML as-is, so
				 // it must not contain markup characters such as < or &.
				 params = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:trigger xmlns:p=\"http://capabilities.nat.btonephone.com/vas/btwifi/wispr/v1/triggerXml.xml\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation= \"http://capabilities.nat.btonephone.com/xsd/vas/btwifi/v1/triggerXml.xml btwifi-trigger-v1.xsd \"><p:WisprUsername>"+CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(context,R.string.smune)+"</p:WisprUsername></p:trigger>";
				}
			    
				StringEntity tmp = new StringEntity(params,"UTF-8");
			    
			    httpPost.setEntity(tmp);
			    httpPost.addHeader("Content-type", "application/xml");
			
			    
				    HttpResponse response = httpclient.execute(httpPost);  
				    // The status is captured before the body is read. It decides below whether a
				    // parsed reply is treated as data or as an error report.
				    int statusCode = response.getStatusLine().getStatusCode(); 
	    
				    entity =  EntityUtils.toString(response.getEntity());
		    
				    InputSource inputSource = new InputSource(new StringReader(entity));
				    DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
				    DocumentBuilder db=dbf.newDocumentBuilder();
		    
				    if (entity !=null &&!entity.equals("")) { 					
		    			Document doc;
		    			try {
		    				doc=db.parse(inputSource);
		    			} catch (SAXException e) {
		    				// An unparseable body is rethrown only for status 200, where it
		    				// reaches the SAXException catch below. For any other status it
		    				// becomes an http error with the fallback message from
		    				// processError("", "").
		    				if (statusCode==200) {
		    					throw e;
		    				}
		    				wisprInfo.setError("http error");
		    				wisprInfo.setHttp_error_code("");
		    				wisprInfo.setError_description(processError("",""));
		    				return null;
		    			}
		    			// A well-formed reply with a non-200 status is an error document. The text
		    			// of the first code and description elements is copied, then the
		    			// description is replaced by processError's mapping of the code. For
		    			// example, code 31703 gives "Incorrect username and/or password".
		    			if (statusCode!=200) {
		    				wisprInfo.setError("http error");
		    				 NodeList nodes = doc.getElementsByTagName("code");
		    				    if ( nodes.getLength() > 0 ) {
		    				    	//This element exists
		    				    	Node code = nodes.item(0);
		    				    	if (code.hasChildNodes()) {
		    				    		wisprInfo.setHttp_error_code(code.getFirstChild().getNodeValue());
		    				    	}
		    				    }
		    				    NodeList nodes2 = doc.getElementsByTagName("description");
			    				    if ( nodes2.getLength() > 0 ) {
			    				    	//This element exists
			    				    	Node code = nodes2.item(0);
			    				    	if (code.hasChildNodes()) {
			    				    		wisprInfo.setError_description(code.getFirstChild().getNodeValue());
			    				    	}
			    				    }
			    				    String error_description = processError(wisprInfo.getHttp_error_code(),wisprInfo.getError_description());
			    				    wisprInfo.setError_description(error_description);
			    				    return null;
		    			}
		    			
					    // Each required field takes the first element with that tag anywhere in
					    // the document and reads its first child's node value. A missing or empty
					    // element ends the run with "No … in xml". A first child whose value is
					    // null, such as a nested element, ends it with "… is invalid".
					    NodeList nodes = doc.getElementsByTagName("userNameWISPr");
					    if ( nodes.getLength() > 0 ) {
					    	//This element exists
					    	Node username = nodes.item(0);
					    		if (username.hasChildNodes()) {
					    			wispr_username = username.getFirstChild().getNodeValue();
					    			if (wispr_username != null) {
					    				wisprInfo.setUsername(wispr_username);
					    			} else {
					    				wisprInfo.setError("xml error");
				    					wisprInfo.setHttp_error_code("");
				    					wisprInfo.setError_description("wispr username is invalid");
				    					return null;
					    			}
					    		} else {
					    			wisprInfo.setError("xml error");
					    			wisprInfo.setHttp_error_code("");
					    			wisprInfo.setError_description("No wispr username in xml");
					    			return null;
					    		}
					    } else {
					    	wisprInfo.setError("xml error");
					    	wisprInfo.setHttp_error_code("");
	    					wisprInfo.setError_description("No wispr username in xml");
	    					return null;
					    }
					    
					   
				    
					   // Trigger replies stop here with only the username set and no error
					   // recorded.
					   if (this.trigger == true) {
						   return null;
					   }
					   
					   // Service replies are checked in the order password, serviceID, xmlUrl, and
					   // only the first missing field is reported.
					   NodeList nodes2 = doc.getElementsByTagName("passwordWISPr");
					    if ( nodes2.getLength() > 0 ) {
						    	//This element exists
						    	Node passwordNode = nodes2.item(0);
						    	if (passwordNode.hasChildNodes()) {
						    		wispr_password = passwordNode.getFirstChild().getNodeValue();
						    		if (wispr_password!=null) {				    		
						    			wisprInfo.setPassword(wispr_password);
						    		} else {
						    			wisprInfo.setError("xml error");
				    					wisprInfo.setHttp_error_code("");
				    					wisprInfo.setError_description("wispr password is invalid");
				    					return null;
						    		}
						    	} else {
						    		wisprInfo.setError("xml error");
						    		wisprInfo.setHttp_error_code("");
						    		wisprInfo.setError_description("No wispr password in xml");
						    		return null;
						    	}
					    }  else {
					    	wisprInfo.setError("xml error");
			    			wisprInfo.setHttp_error_code("");
			    			wisprInfo.setError_description("No wispr password in xml");
			    			return null;
					    }
					    
					    NodeList nodes3 = doc.getElementsByTagName("serviceID");
					    if ( nodes3.getLength() > 0 ) {
					    	//This element exists
					    	Node serviceIdNode = nodes3.item(0);
					    	if (serviceIdNode.hasChildNodes()) {
					    	serviceID = serviceIdNode.getFirstChild().getNodeValue();
					    		if (serviceID!=null) {	
					    			wisprInfo.setServiceID(serviceID);
					    		} else {
				    				wisprInfo.setError("xml error");
				    				wisprInfo.setHttp_error_code("");
				    				wisprInfo.setError_description("serviceID is invalid");	
				    				return null;
				    			}
					    	} else {
					    		wisprInfo.setError("xml error");
					    		wisprInfo.setHttp_error_code("");
					    		wisprInfo.setError_description("No serviceID in xml");
					    		return null;
					    	}
					    } else {
					    	wisprInfo.setError("xml error");
			    			wisprInfo.setHttp_error_code("");
			    			wisprInfo.setError_description("No serviceID in xml");  
			    			return null;
					     }	
					    
					    NodeList nodes4 = doc.getElementsByTagName("xmlUrl");
					    if ( nodes4.getLength() > 0 ) {
						    	//This element exists
						    	Node xmlUrlNode = nodes4.item(0);
						    	if (xmlUrlNode.hasChildNodes()) {
						    	xmlurl = xmlUrlNode.getFirstChild().getNodeValue();
								    if (xmlurl != null) {
						    			wisprInfo.setUrl(xmlurl);
						    		} else {
						    			wisprInfo.setError("xml error");
						    			wisprInfo.setHttp_error_code("");
						    			wisprInfo.setError_description("xmlurl is invalid");	
						    			return null;
						    		}
						    	} else {
						    		wisprInfo.setError("xml error");
						    		wisprInfo.setHttp_error_code("");
						    		wisprInfo.setError_description("No xmlUrl in xml");
						    		return null;
						    	}
						 } else {
						    	wisprInfo.setError("xml error");
				    			wisprInfo.setHttp_error_code("");
				    			wisprInfo.setError_description("No xmlUrl in xml");  
				    			return null;
			    		}
					
					    
	    } else {
	    	// An empty body is reported as a missing XML reply, whatever the status.
	    	wisprInfo.setError("xml error");
			wisprInfo.setHttp_error_code("");
			wisprInfo.setError_description("No xml in response");    	
			return null;

	    }
	    
		
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Exception paths store a label naming the exception type as error and its
				// toString() as the description, not one of processError's messages.
				wisprInfo.setError("ClientProtocolException error");
				wisprInfo.setHttp_error_code("");
				wisprInfo.setError_description(e.toString());
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				wisprInfo.setError("IOException error");
				wisprInfo.setHttp_error_code("");
				wisprInfo.setError_description(e.toString());
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				wisprInfo.setError("ParserConfigurationException error");
				wisprInfo.setHttp_error_code("");
				wisprInfo.setError_description(e.toString());
				return null;
			} catch (SAXException e) {
				e.printStackTrace();
				wisprInfo.setError("SAXException error");
				wisprInfo.setHttp_error_code("");
				wisprInfo.setError_description(e.toString());
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				wisprInfo.setError("Exception error");
				wisprInfo.setHttp_error_code("");
				wisprInfo.setError_description(e.toString());
				return null;
			} finally {
				// Releases the client's connections on every exit from the try, including the
				// early returns.
				httpclient.getConnectionManager().shutdown();
			}			
		
			return null; 
	}
	
	/**
	 * Maps a server error code to a user-facing message. The description argument does not affect
	 * the result.
	 */
	private String processError(String code, String description) {

		if (code.equals("31702")||code.equals("31716")) {
			return "Server down";
		} else if (code.equals("31703") || code.equals("31704")) {
			return "Incorrect username and/or password"; 
		} else {
			return "Problem with server please try again later";
		}
	}
	
	/**
	 * Runs on the main thread, ignores result and passes the shared WisprInfo instead.
	 */
	@Override
	protected void onPostExecute(String result) {
		// pass back
		
		 listener.onConsulateWisprInfoDownloadComplete(wisprInfo);

		
	}
}
