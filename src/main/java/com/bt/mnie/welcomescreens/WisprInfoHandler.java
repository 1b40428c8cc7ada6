/*
 * Sends the user's account and device details to a Wi-Fi service as an XML POST, then pulls the
 * WISPr username, password and xmlUrl out of the reply. doInBackground does the work off the main
 * thread and always returns null. It writes both results and errors into the WisprInfo field wi.
 * onPostExecute then passes wi to the WisprInfoListener on the main thread, so the listener must
 * check wi's error fields to tell success from failure.
 */
package com.bt.mnie.welcomescreens;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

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

public class WisprInfoHandler extends AsyncTask<Void, Void, String> {
	private Boolean gotham=false; 
    private HttpClient httpclient;
    private HttpPost httppost;
    Boolean temp;
    /**
     * Filled in during doInBackground and read in onPostExecute. AsyncTask runs these in order, so
     * the main thread sees every value set in the background.
     */
    private WisprInfo wi=new WisprInfo();
    private String entity="";
    private String wispr_username="";
    private String wispr_password="";
    private String xmlurl="";
    /**
     * Request values supplied by the caller. The keys read are userName, password, make, model,
     * deviceId, packageId, version and friendlyname, the last with a lower-case n.
     */
    private HashMap<String,String> mData=null;
    private WisprInfoListener listener=null;
    /**
     * Every request is posted to this address.
     */
    private String DevApiUrl="https://mapi.provider.example:53082/appsdevapi/vas/wifi/v1/service";
    
    String testDevApiUrl = "https://mapi-ref.provider.example:53082/appsdevapi/vas/wifi/v1/service";
    String  voltestDevApiUrl = "https://voltest-devapi.provider.example/appsdevapi/vas/wifi/v1/service";
    
    /**
     * This is the constructor for the WisprInfoHandler request.
     * 
     * @param listener class which implements WisprInfoListener
     * @param data hashmap used for userdata
     */
    
    public WisprInfoHandler(WisprInfoListener listener, HashMap<String,String> data){
        // The map is kept by reference and only read when the task runs, so entries added after
        // construction but before execute() still reach the request.
        mData=data;
        this.listener=listener;
       
    }

    //escape user data before placing it in the request xml
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // & must be replaced first. Otherwise the & of entities added by later replacements is
        // escaped again, e.g. "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

	/**
	 * Each caller value goes through escapeXml, so a character such as < or & in a password cannot
	 * break the element structure. A missing key gives null, which string concatenation writes as
	 * the text null.
	 */
	protected String doInBackground(Void... params) {
		httpclient=new DefaultHttpClient();
		
		httppost=new HttpPost(DevApiUrl);
		
		HttpResponse response;
		int status_code;
		try
		{
			//set the XML string to be posted
			String xml="<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:serviceRequest xmlns:p=\"http://capabilities.provider.example/xsd/devapi/vas/wifi/v1/service\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://capabilities.provider.example/xsd/devapi/vas/wifi/v1/service wifi-service-v1.xsd \">" + 
					"<userName>"+escapeXml(mData.get("userName"))+"</userName>"+
					"<password>"+escapeXml(mData.get("password"))+"</password>"+
					"<make>"+escapeXml(mData.get("make"))+"</make>"+
					"<model>"+escapeXml(mData.get("model"))+"</model>"+
					"<deviceId>"+escapeXml(mData.get("deviceId"))+"</deviceId>"+
					"<deviceId_notify>ON</deviceId_notify>"+
					"<packageId>"+escapeXml(mData.get("packageId"))+"</packageId>"+
					"<version>"+escapeXml(mData.get("version"))+"</version>"+
					"<friendlyName>"+escapeXml(mData.get("friendlyname"))+"</friendlyName>" +
					"</p:serviceRequest>";
		
			// UTF-8 here matches the encoding declared in the XML prologue, so non-ASCII values
			// arrive as declared.
			StringEntity se=new StringEntity(xml,"UTF-8");
			se.setContentType("application/xml");
			httppost.setEntity(se);
			//set the headers
			httppost.addHeader("Accept", "*/*");
			httppost.addHeader("Content-type","application/xml");
			
			response=httpclient.execute(httppost);
			// Only 201 counts as success further down; any other status, including 200, takes the
			// error path.
			status_code=response.getStatusLine().getStatusCode();
			
			//return value is stored in entity
			entity=EntityUtils.toString(response.getEntity());
			
			
			InputSource is = new InputSource();
			
			
			is.setCharacterStream(new StringReader(entity));  
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			DocumentBuilder db=dbf.newDocumentBuilder();
			// The body is parsed before the empty check below. A body that is not well-formed XML
			// therefore ends in the SAXException branch, not in "No xml in response".
			Document doc=db.parse(is);
			
			if(entity!=null && !entity.equals(""))
			{
				// When the status is not 201, the text of the first code element, if present, is
				// copied into wi as the error code; no error description is set on this path.
				if(status_code!=201)
				{
					wi.setError("http error");
					NodeList Nodes=doc.getElementsByTagName("code");
					if (Nodes.getLength() > 0)
					{
						Node element = Nodes.item(0);
						if(element.hasChildNodes())
						{
							wi.setHttp_error_code(element.getFirstChild().getNodeValue());
						}
					}
					return null;
				}
				// getElementsByTagName searches the whole document, so the first userNameWISPr
				// anywhere counts. passwordWISPr and xmlUrl follow the same pattern, and each must
				// exist and have content or the method stops with "xml error".
				NodeList Nodes=doc.getElementsByTagName("userNameWISPr");
				if (Nodes.getLength() == 0) {
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("No wispr username in xml");
					return null;
				}
				Node element;
				element = Nodes.item(0);
				if(element.hasChildNodes())
				{
					wispr_username=element.getFirstChild().getNodeValue();
				}
				else
				{
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("No wispr username in xml");
					return null;
				}
				
				
				// getNodeValue is null when the first child is an element rather than text, as in
				// <userNameWISPr><x/></userNameWISPr>, and that case lands in the else branch.
				if(wispr_username!=null)
				{
					wi.setUsername(wispr_username);
				}
				else
				{
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("wispr username is invalid");
					return null;
				}
				
				
				Nodes=doc.getElementsByTagName("passwordWISPr");
				if (Nodes.getLength() == 0) {
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("No wispr password in xml");
					return null;
				}
				element = Nodes.item(0);
				if(element.hasChildNodes())
				{
					wispr_password=element.getFirstChild().getNodeValue();
				}
				else
				{
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("No wispr password in xml");
					return null;
				}
				
				if(wispr_password!=null)
				{
					wi.setPassword(wispr_password);
				}
				else
				{
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("wispr password is invalid");
					return null;
				}
				
				Nodes=doc.getElementsByTagName("xmlUrl");
				if (Nodes.getLength() == 0) {
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("No xmlUrl in xml");
					return null;
				}
				element = Nodes.item(0);
				if(element.hasChildNodes())
				{
					xmlurl=element.getFirstChild().getNodeValue();
				}
				else
				{
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("No xmlUrl in xml");
					return null;
				}
				if(xmlurl!=null)
				{
					wi.setUrl(xmlurl);
				}
				else
				{
					wi.setError("xml error");
					wi.setHttp_error_code("");
					wi.setError_description("xmlurl is invalid");
					return null;
				}				
			}
			else
			{
				wi.setError("xml error");
				wi.setHttp_error_code("");
				wi.setError_description("No xml in response");
				return null;
			}
			// Reaching here means wi holds username, password and url, and this method has set no
			// error on it.
			return null;
		} 
		catch (ClientProtocolException e){
			e.printStackTrace();
			wi.setError("ClientProtocolException error");
			wi.setHttp_error_code("");
			wi.setError_description(e.toString());
			return null;
		} 
		catch (IOException e) {
			e.printStackTrace();
			wi.setError("IOException error");
			wi.setHttp_error_code("");
			wi.setError_description(e.toString());
			return null;
			
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			wi.setError("ParserConfigurationException error");
			wi.setHttp_error_code("");
			wi.setError_description(e.toString());
			return null;
		
		}
		catch (SAXException e) {
			e.printStackTrace();
			wi.setError("SAXException error");
			wi.setHttp_error_code("");
			wi.setError_description(e.toString());
			return null;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			wi.setError("Exception error");
			wi.setHttp_error_code("");
			wi.setError_description(e.toString());
			return null;
			
		}
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute after cancellation, so the listener gets no
	 * callback at all.
	 */
	protected void onCancelled()
	{
	    super.onCancelled();
	   
	}
	
	/**
	 * On download completed, onWisprInfoDownloadComplete is called with returned wispr info object
	 */
	@Override
	protected void onPostExecute(String result) {
		// wi is reported whatever the outcome; result is always null and is ignored.
		listener.onWisprInfoDownloadComplete(wi);
		
	}
}
