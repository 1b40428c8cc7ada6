package com.bt.mnie.wispr.sharedcontentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContentProviderAccessor {
	//Set Values method
	static public void setValues(Context context, HashMap<String,String> KeysAndValues){

		if (context == null){ 
			return; 
		}
		
		if (KeysAndValues == null || KeysAndValues.isEmpty()){ 
			return; 
		}
		
		//Filter out all keys which belong to other packages
		HashMap<String,String> KeysAndValues_temp = (HashMap<String,String>) KeysAndValues.clone();   
		Set set = KeysAndValues_temp.entrySet();
		Iterator iterator_temp = set.iterator();
		while( iterator_temp.hasNext() ){
			Map.Entry map = (Map.Entry)iterator_temp.next(); 
			Object Key = map.getKey();
			String package_temp = Key.toString().split("\\.shared\\.")[0];
			
			if (!package_temp.equals(context.getPackageName())){
				KeysAndValues.remove(Key.toString());				
			}
		}
		
		if (KeysAndValues.isEmpty()){ 		
			return; 
		}
		
		//make a copy of the KeysAndValues
		HashMap<String,String> KeysAndValues_query = (HashMap<String,String>) KeysAndValues.clone();
		
		String authority = context.getPackageName() + ".provider.shared";  
        Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/Values");
        
		//query the key against the content provider to see if it already exists in the database
		set = KeysAndValues_query.entrySet();
		iterator_temp = set.iterator();
		while( iterator_temp.hasNext() ){
			Map.Entry mapEntry = (Map.Entry)iterator_temp.next(); 
			
			//use the key to query on name
	        Cursor cursor = context.getContentResolver().query(uri, null, SharedValuesContentProvider.NAME + " = " + DatabaseUtils.sqlEscapeString((String) mapEntry.getKey()), null, null);
	        if (cursor == null){
	        	return;
	        }
	        //if 0 rows then create else update
	        if ( cursor.getCount() != 0){
	        	
	        	ContentValues values = new ContentValues();
	        	values.put(SharedValuesContentProvider.NAME, (String) mapEntry.getKey());
	        	values.put(SharedValuesContentProvider.VALUE, (String) mapEntry.getValue());
	        	
				context.getContentResolver().update(uri, values, SharedValuesContentProvider.NAME + " = " + DatabaseUtils.sqlEscapeString((String) mapEntry.getKey()), null);
	        	
	            //remove entry from query list as it has been actioned by an update.
		        KeysAndValues.remove((String) mapEntry.getKey());
	        }   
	        cursor.close();
		}
		
		if (KeysAndValues.isEmpty()){
        	return;
        }
		
		// create the rows.
        ContentValues values = new ContentValues();
        
		set = KeysAndValues.entrySet();
		iterator_temp = set.iterator();
		while( iterator_temp.hasNext() ){
		
			Map.Entry mapEntry = (Map.Entry)iterator_temp.next();
			
        	values.put(SharedValuesContentProvider.NAME, (String) mapEntry.getKey());
        	values.put(SharedValuesContentProvider.VALUE, (String) mapEntry.getValue());
        	
        	if (context.getContentResolver().insert(uri, values) == null){
        		return;
        	}        	
		}
	}

	
	//Get Values method
	static public HashMap<String, String> getValues(ArrayList<String> Keys, Context context){

		if (context == null){ 
			return null; 
		}
		
		if (Keys == null || Keys.isEmpty()){ 
			return null;
		}
		HashMap<String, String> KeysAndValues = new HashMap<String, String>();
		
		//pass1: Parse down the keys list and keep the unique packages
		ArrayList<String> set_Packages = new ArrayList<String>();
		for(String Key : Keys) {
			String package_temp = Key.split("\\.shared\\.")[0];
			if (!set_Packages.contains(package_temp)){
				set_Packages.add(package_temp);
			}
		}
		
		//pass2: Check if all these packages were installed, if not then remove corresponding keys and packages from the array.
		
		
		boolean found = false;
		ArrayList<String> keys_temp = (ArrayList<String>) Keys.clone();
		ArrayList<String> set_Packages_temp = (ArrayList<String>) set_Packages.clone();
		
		for(String package_temp1 : set_Packages_temp) {
			found = isAppInstalled(package_temp1, context); 
	        
	        
	        if (!found){
	        	
	        	set_Packages.remove(package_temp1);
	        	
	        	for(String key_temp1 : keys_temp) {
	        		String package_temp2 = key_temp1.split("\\.shared\\.")[0];
	        		if (package_temp1.equals(package_temp2)){
	        			KeysAndValues.put(key_temp1, "App not installed");
	        			Keys.remove(key_temp1);     			
	        		}	        		        	
	        	}
	        }        	
		}
		
		if (Keys.isEmpty()){ 
			//all packages are not installed, all keys have corresponding values as "App not installed"
			return KeysAndValues;
		}
		
		if (set_Packages.isEmpty()){ 
			//all packages are not installed, all keys have corresponding values as "App not installed"
			return KeysAndValues;
		}
		
		Uri providerUri = null;
		Cursor query_cursor = null;
		
		//pass3: Check if all these packages content providers are enabled

		keys_temp = (ArrayList<String>) Keys.clone();
		set_Packages_temp = (ArrayList<String>) set_Packages.clone();
		
		for(String package_temp1 : set_Packages_temp) {

			String authority = package_temp1 + ".provider.shared";  
			providerUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/Values");  
		      
			try{
				query_cursor = context.getContentResolver().query(providerUri, null, null, null, null);
		        
		        if (query_cursor == null){
		        	//content provider not enabled
		        	
		        	set_Packages.remove(package_temp1);
		        	
		        	for(String key_temp1 : keys_temp) {
		        		String package_temp2 = key_temp1.split("\\.shared\\.")[0];
		        		if (package_temp1.equals(package_temp2)){
		        			KeysAndValues.put(key_temp1, "Content provider not registered");
		        			Keys.remove(key_temp1);
		        		}	        		        	
		        	}
		        }
		        else{ //content provider enabled
		        	query_cursor.close();
		        }
		        
			}
			
			catch(SecurityException e) {
				//content provider  limited permissions to retrieve values
				
	        	set_Packages.remove(package_temp1);
	        	
	        	for(String key_temp1 : keys_temp) {
	        		String package_temp2 = key_temp1.split("\\.shared\\.")[0];
	        		if (package_temp1.equals(package_temp2)){
	        			KeysAndValues.put(key_temp1, "Security Exception thrown");
	        			Keys.remove(key_temp1);
	        		}	        		        	
	        	}
			}

		}
		
		if (Keys.isEmpty()){ 
			//no keys left to look up, all keys already have an error value
			return KeysAndValues;
		}
		
		if (set_Packages.isEmpty()){ 
			//no usable content providers left, all keys already have an error value
			return KeysAndValues;
		}
		
		//pass4: Retrieve key value pairs from a given providers content provider.
		for(String key_temp1 : Keys) {
        	String package_temp1 = key_temp1.split("\\.shared\\.")[0];
			String authority = package_temp1 + ".provider.shared";  
			providerUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/Values");  
			
			//prepare the where clause
		      String strWhere = "";
		      if (strWhere.equals("")){
		    	  strWhere = SharedValuesContentProvider.NAME + " = " + DatabaseUtils.sqlEscapeString(key_temp1);
		      }
		      
	        Cursor cursor = context.getContentResolver().query(providerUri, null, strWhere, null, null);
	        
	        // if no results add only the expected key
	        if (!cursor.moveToFirst()) {
	        	KeysAndValues.put(key_temp1, "");
	        }
	        
	        //if there are results add key value pairs
			else {
	            do {
	            	KeysAndValues.put(cursor.getString(cursor.getColumnIndex(SharedValuesContentProvider.NAME)), cursor.getString(cursor.getColumnIndex(SharedValuesContentProvider.VALUE))); 
	            	
					
	            } 
	            while (cursor.moveToNext());
				}
				cursor.close();
		}
		
		return KeysAndValues;
		
	}
	
	private static boolean isAppInstalled(String uri, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
		    pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
		    installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	
	//Delete Values method
	static public void delValues(ArrayList<String> Keys, Context context){

		//Filter out all keys which belong to other packages 
		ArrayList<String> keys_temp = (ArrayList<String>) Keys.clone();
		
		for(String key_temp1 : keys_temp) {
			
			String package_temp1 = key_temp1.split("\\.shared\\.")[0];
			if (!package_temp1.equals(context.getPackageName())){
				Keys.remove(key_temp1); 
			}
		}
		
		if (Keys.isEmpty()){
			//all keys belong to other packages, nothing to delete
			return;
		}
		
		//First check that the content provider answers a query for every key
		for(String key_temp1 : Keys) {

			String authority = key_temp1.split("\\.shared\\.")[0] + ".provider.shared";  
			Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/Values");
			
			//use the key to query on name
	        Cursor cursor = context.getContentResolver().query(uri, null, SharedValuesContentProvider.NAME + " = " + DatabaseUtils.sqlEscapeString(key_temp1), null, null);
	        if (cursor == null){
	        	//content provider not available
	        	return;
	        }
	        
	        cursor.close();
		}

		//Second, delete the row for each key
			
		for(String key_temp1 : Keys) {
				
			String authority = key_temp1.split("\\.shared\\.")[0] + ".provider.shared";  
			Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/Values");
			String strWhere = "";
			//Check if strWhere needs initialization
			if (strWhere.equals("")){
				strWhere = SharedValuesContentProvider.NAME + " = " + DatabaseUtils.sqlEscapeString(key_temp1);
			}
            context.getContentResolver().delete(uri, strWhere, null);  
		}
	}
}
