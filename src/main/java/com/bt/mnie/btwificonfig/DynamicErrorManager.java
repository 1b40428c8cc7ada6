/*
 * Refreshes a downloaded error-message file at most once per timeout period. It keeps a check
 * timestamp and the last saved version in default shared preferences, and writes the file into
 * app-private storage. A refresh needs a due check, a parsed version, and a version newer than the
 * stored one, tested in that order.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class DynamicErrorManager {

	private static final String ERROR_URL = "https://wifi-config.example/static/wa/wifi/config/ErrorHandling.xml";
	/**
	 * The arithmetic is 14 × 86,400,000 ms = 1,209,600,000 ms, which stays below the int maximum,
	 * so the int product does not overflow before widening to long.
	 */
	private static final long RELEASE_TIMEOUT_TWO_WEEKS = (14 * 24 * 60 * 60 * 1000);
	private static DynamicErrorManager Instance;
	private long timeout = RELEASE_TIMEOUT_TWO_WEEKS;

	private DynamicErrorManager() {

	}

	/**
	 * The instance is created lazily on first use and reused afterwards.
	 */
	public static DynamicErrorManager getInstance() {

		if (Instance == null) {

			Instance = new DynamicErrorManager();

		}

		return Instance;

	}

	/**
	 * Any exception ends the check without any change being reported.
	 */
	public void checkForUpdatedErrorMessages(Context context) {

		try {

			if (isCheckPastDue(context)) {

				ErrorFileParser errorFileParser = new ErrorFileParser(context,
						ERROR_URL);
				HashMap<String, Integer> hashMap = null;
				String errorFile = null;

				errorFile = errorFileParser.downloadAsString();
				hashMap = errorFileParser.parseVersion(errorFile);

				// An unreadable version leaves the timestamp untouched, so the next call retries
				// straight away.
				if (hashMap == null) {
					return;
				}

				// The timestamp is stored before the version comparison, so even an unchanged file
				// pushes the next check back by the full timeout.
				storeLastUpdateCheckTimestamp(context);

				if (shouldUpdate(context, hashMap.get("fileMajor"),
						hashMap.get("fileDot"))) {

					storeVersion(context, hashMap.get("fileMajor"),
							hashMap.get("fileDot"));

					saveFile(errorFile, context);

				}

			}

		} catch (Exception e) {

		}

	}

	/**
	 * MODE_PRIVATE replaces any earlier file of the same name.
	 */
	private void saveFile(String data, Context context) {

		String fileName = "error_file";

		FileOutputStream out = null;

		try {
			out = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);

			out.write(data.getBytes());
			out.close();

			out = null;

		} catch (IOException e) {

			e.printStackTrace();
			// Resetting the stored version to 0.0 makes the next due check accept any file whose
			// version is above 0.0, so a failed write gets re-downloaded.
			storeVersion(context, 0, 0);

		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}

		}

	}

	private boolean isCheckPastDue(Context context) {

		long lastUpdated;
		boolean isTimestampTooOld = false;

		lastUpdated = PreferenceManager.getDefaultSharedPreferences(context)
				.getLong("error_timestamp", -1);

		// A missing timestamp reads as -1, so the first check is always due. With a two-week
		// timeout, a check stored 15 days ago is due, and one stored 13 days ago is not.
		isTimestampTooOld = (lastUpdated < (new Date().getTime() - timeout));

		return isTimestampTooOld;

	}

	private void storeLastUpdateCheckTimestamp(Context context) {

		SharedPreferences.Editor settings;

		settings = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		settings.putLong("error_timestamp", new Date().getTime());

		settings.commit();

	}

	private void storeVersion(Context context, int major, int dot) {

		SharedPreferences.Editor settings;

		settings = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		settings.putInt("error_major_version", major);
		settings.putInt("error_dot_version", dot);

		settings.commit();

	}

	/**
	 * Compares major first, then dot within an equal major. For example, with stored 2.5: 3.0 and
	 * 2.6 update, while 2.5 and 1.9 do not. Nothing is stored yet reads as 0.0.
	 */
	private boolean shouldUpdate(Context context, int major, int dot) {

		int storedMajor, storedDot;

		storedMajor = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("error_major_version", 0);

		storedDot = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("error_dot_version", 0);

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
