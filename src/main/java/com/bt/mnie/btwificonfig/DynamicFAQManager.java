/*
 * Refreshes four FAQ files, each fetched from its own URL, using the same rules as the error
 * manager but per URL. Every URL maps to its own timestamp key, version keys and private file name
 * through matching if-chains. For each URL in turn, the code checks whether it is due, downloads
 * it, parses its version, stores the check time, and saves the file only when its version is
 * newer.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class DynamicFAQManager {

	private static final String CONSULATE_FAQ_URL = "https://wifi-config.example/static/wa/wifi/config/android_faq_content_consulate.xml";
	private static final String BUS_FAQ_URL = "https://wifi-config.example/static/wa/wifi/config/android_faq_content_bus.xml";
	private static final String SUB_FAQ_URL = "https://wifi-config.example/static/wa/wifi/config/android_faq_content_sub.xml";
	private static final String FAQ_URL = "https://wifi-config.example/static/wa/wifi/config/android_faq_content.xml";
	/**
	 * 14 days is 1,209,600,000 ms, which fits in an int, so the product is exact.
	 */
	private static final long RELEASE_TIMEOUT_TWO_WEEKS = (14 * 24 * 60 * 60 * 1000);
	private static DynamicFAQManager Instance;
	private long timeout = RELEASE_TIMEOUT_TWO_WEEKS;

	private DynamicFAQManager() {

	}

	/**
	 * The instance is created lazily on first use and shared by every caller.
	 */
	public static DynamicFAQManager getInstance() {

		if (Instance == null) {

			Instance = new DynamicFAQManager();

		}

		return Instance;

	}

	public void checkForUpdatedFAQs(Context context) {
		
		try {
			
			// URLs are processed in this fixed order, and each one keeps its own state, so one can
			// be refreshed while others are not yet due.
			String URLArray[]= new String[]{FAQ_URL, CONSULATE_FAQ_URL, BUS_FAQ_URL, SUB_FAQ_URL};
			
			for(String URLElement:URLArray){
			
				if (isCheckPastDue(context, URLElement)) {
	
					XMLFileParser xMLFileParser = new XMLFileParser(context, URLElement);
					HashMap<String, Integer> hashMap = null;
					String fileOffline = null;
	
					fileOffline = xMLFileParser.downloadAsString();
					hashMap = xMLFileParser.parse(fileOffline);
	
					// This return leaves the whole loop, not just the current URL. The remaining
					// URLs wait for a later call, and this URL's timestamp stays unset so it
					// retries first.
					if (hashMap == null) {
						return;
					}
	
					// The check time is recorded before comparing versions, so an unchanged file
					// still postpones that URL's next check by the full timeout.
					storeLastUpdateCheckTimestamp(context, URLElement);
	
					if (shouldUpdate(context, hashMap.get("fileMajor"),
							hashMap.get("fileDot"), URLElement)) {
	
						storeVersion(context, hashMap.get("fileMajor"),
								hashMap.get("fileDot"), URLElement);
	
						saveFile(fileOffline, context, URLElement);
	
					}
	
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * The URL selects the target file; for example, BUS_FAQ_URL writes "bus_faqs". Each save
	 * overwrites that file in private storage.
	 */
	private void saveFile(String data, Context context, String URLElement) {

		String fileName = "";

		if(URLElement.equals(FAQ_URL)){
			fileName = "faqs";
		}else if(URLElement.equals(CONSULATE_FAQ_URL)){
			fileName = "consulate_faqs";
		}else if(URLElement.equals(BUS_FAQ_URL)){
			fileName = "bus_faqs";
		}else if(URLElement.equals(SUB_FAQ_URL)){
			fileName = "sub_faqs";
		}
		
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);

			out.write(data.getBytes());
			out.close();

			out = null;

		} catch (IOException e) {

			e.printStackTrace();
			// The version is reset only for this URL, so its next due check re-downloads any file
			// whose version is above 0.0.
			storeVersion(context, 0, 0, URLElement);

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The key must follow the same mapping as storeLastUpdateCheckTimestamp so that a stored time
	 * is read back. A missing key reads as -1, which makes the first check for each URL due.
	 */
	private boolean isCheckPastDue(Context context, String URLElement) {

		long lastUpdated;
		boolean isTimestampTooOld = false;
		String preferenceKey = "";
		
		if(URLElement.equals(FAQ_URL)){
			preferenceKey = "faq_timestamp";
		}else if(URLElement.equals(CONSULATE_FAQ_URL)){
			preferenceKey = "consulate_faq_timestamp";
		}else if(URLElement.equals(BUS_FAQ_URL)){
			preferenceKey = "bus_faq_timestamp";
		}else if(URLElement.equals(SUB_FAQ_URL)){
			preferenceKey = "sub_faq_timestamp";
		}
		
		lastUpdated = PreferenceManager.getDefaultSharedPreferences(context)
				.getLong(preferenceKey, -1);

		isTimestampTooOld = (lastUpdated < (new Date().getTime() - timeout));

		return isTimestampTooOld;

	}

	private void storeLastUpdateCheckTimestamp(Context context, String URLElement) {

		SharedPreferences.Editor settings;
		String preferenceKey = "";
		
		if(URLElement.equals(FAQ_URL)){
			preferenceKey = "faq_timestamp";
		}else if(URLElement.equals(CONSULATE_FAQ_URL)){
			preferenceKey = "consulate_faq_timestamp";
		}else if(URLElement.equals(BUS_FAQ_URL)){
			preferenceKey = "bus_faq_timestamp";
		}else if(URLElement.equals(SUB_FAQ_URL)){
			preferenceKey = "sub_faq_timestamp";
		}

		settings = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		settings.putLong(preferenceKey, new Date().getTime());

		settings.commit();

	}

	/**
	 * The key pairs match those read in shouldUpdate, so a stored version is what the next
	 * comparison sees.
	 */
	private void storeVersion(Context context, int major, int dot, String URLElement) {

		SharedPreferences.Editor settings;
		String preferenceKeyMajor = "";
		String preferenceKeyDot = "";
		
		
		if(URLElement.equals(FAQ_URL)){
			preferenceKeyMajor = "faq_major_version";
			preferenceKeyDot = "faq_dot_version";
		}else if(URLElement.equals(CONSULATE_FAQ_URL)){
			preferenceKeyMajor = "consulate_faq_major_version";
			preferenceKeyDot = "consulate_faq_dot_version";
		}else if(URLElement.equals(BUS_FAQ_URL)){
			preferenceKeyMajor = "bus_faq_major_version";
			preferenceKeyDot = "bus_faq_dot_version";
		}else if(URLElement.equals(SUB_FAQ_URL)){
			preferenceKeyMajor = "sub_faq_major_version";
			preferenceKeyDot = "sub_faq_dot_version";
		}
		
		settings = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		settings.putInt(preferenceKeyMajor, major);
		settings.putInt(preferenceKeyDot, dot);

		settings.commit();

	}

	private boolean shouldUpdate(Context context, int major, int dot, String URLElement) {

		int storedMajor, storedDot;
		String preferenceKeyMajor = "";
		String preferenceKeyDot = "";
		
		if(URLElement.equals(FAQ_URL)){
			preferenceKeyMajor = "faq_major_version";
			preferenceKeyDot = "faq_dot_version";
		}else if(URLElement.equals(CONSULATE_FAQ_URL)){
			preferenceKeyMajor = "consulate_faq_major_version";
			preferenceKeyDot = "consulate_faq_dot_version";
		}else if(URLElement.equals(BUS_FAQ_URL)){
			preferenceKeyMajor = "bus_faq_major_version";
			preferenceKeyDot = "bus_faq_dot_version";
		}else if(URLElement.equals(SUB_FAQ_URL)){
			preferenceKeyMajor = "sub_faq_major_version";
			preferenceKeyDot = "sub_faq_dot_version";
		}
		
		
		storedMajor = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(preferenceKeyMajor, 0);

		storedDot = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(preferenceKeyDot, 0);

		// For example, with stored 1.4 for a URL: 2.0 and 1.5 update, while 1.4 and 0.9 do not. A
		// URL never saved before compares against 0.0.
		if (major > storedMajor) {
			return true;
		}

		if (major == storedMajor) {

			if (dot > storedDot) {
				return true;
			}

		}

		return false;

	}

}
