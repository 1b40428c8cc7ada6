/*
 * Downloads the version file and turns it into one CheckerEnum for the installed app, which goes
 * to the listener. checkVersion chooses the thread. check reads the app's versionName, downloads
 * the body, and maps each kind of failure to its own error status. evaluate then applies its rules
 * in a fixed order, and the first match wins: mandatory update, expiry reminder, unsupported
 * device, minimum OS, listed OS, deprecated OS, otherwise NoUpdates. Texts come from the file's
 * messages object, keyed by status name, and fall back to the app's string resources.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bt.mnie.wispr.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief - Checks the installed app version against the version file and answers a CheckerEnum.
 *
 * The version file is JSON:
 * <pre>
 * {"android": {
 *    "minimumVersion": "1.0",              required: older versions must update
 *    "latestVersion": "1.2",               optional: must not be below minimumVersion
 *    "expiryDates": {"1.0": "2027-03-31"}, optional: the day (UTC) a version stops working
 *    "minimumOS": 21, "deprecatedOS": 23,  optional API levels
 *    "unsupportedOS": [25], "unsupportedDevices": ["Model X"],
 *    "messages": {"UpdateMandatory": "...", "VersionUpdateReminder": "... %d days ..."}}}
 * </pre>
 * An expired or too old version always answers UpdateMandatory. Within 28 days of its expiry it
 * answers VersionUpdateReminder, whose message names the 28, 14 or 7 day mark reached.
 */
public class VersionChecker {

	/**
	 * One day in milliseconds, used to turn the time left before expiry into whole days, rounded
	 * up.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	/**
	 * Must stay ascending, because evaluate returns the first mark with daysLeft <= mark. For
	 * example, with 10 days left the 7 mark fails and the 14 mark matches, so the reminder names
	 * 14.
	 */
	private static final int[] REMINDER_DAYS = {7, 14, 28};

	private Context mContext;
	private String mUrl;
	private IVersionResult mListener;

	public VersionChecker(Context context, String url, IVersionResult listener) {
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	/**
	 * Called on the main thread, the check runs on its own thread and the answer comes back on the
	 * main thread; called on any other thread, it runs there and answers before returning.
	 */
	public void checkVersion() {
		// Off the main thread the check blocks and answers at once. On the main thread it must not
		// run, because Android forbids network access there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mListener.onResult(check());
			return;
		}
		// This Handler is bound to the main looper, so a caller on the main thread also gets
		// onResult on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final VersionCheckerResult result = check();
				handler.post(new Runnable() {
					public void run() {
						mListener.onResult(result);
					}
				});
			}
		}).start();
	}

	VersionCheckerResult check() {
		// Checked first because every later step, including the resource strings in evaluate,
		// reads mContext.
		if (mContext == null) {
			return new VersionCheckerResult(CheckerEnum.ErrorNoContext, "");
		}
		int[] appVersion;
		try {
			// Any failure here gives ErrorVersionNumberNotFound: a missing package, a null
			// versionName, or a name such as "1.2-beta" that parseVersion rejects.
			appVersion = parseVersion(mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return new VersionCheckerResult(CheckerEnum.ErrorVersionNumberNotFound, "");
		}
		String body = download();
		// download answers null both for a status other than 200 and for any I/O error.
		if (body == null) {
			return new VersionCheckerResult(CheckerEnum.ErrorConnection, "");
		}
		// JSONException (no "android" object, no minimumVersion, wrong types) gives
		// ErrorInvalidJSON. IllegalArgumentException (a bad version string, minimum above latest,
		// an unparseable expiry day) gives JSONLogicError. Anything else gives ErrorUnknown.
		try {
			return evaluate(new JSONObject(body).getJSONObject("android"), appVersion,
					new Date().getTime());
		} catch (JSONException e) {
			return new VersionCheckerResult(CheckerEnum.ErrorInvalidJSON, "");
		} catch (IllegalArgumentException e) {
			return new VersionCheckerResult(CheckerEnum.JSONLogicError, "");
		} catch (Exception e) {
			return new VersionCheckerResult(CheckerEnum.ErrorUnknown, "");
		}
	}

	VersionCheckerResult evaluate(JSONObject config, int[] appVersion, long now)
			throws JSONException {
		// minimumVersion is required, since getString throws JSONException when it is absent.
		int[] minimum = parseVersion(config.getString("minimumVersion"));
		// latestVersion is only checked for consistency here. For example, minimum 1.3 with latest
		// 1.2 throws, and check reports JSONLogicError.
		if (config.has("latestVersion")
				&& compare(minimum, parseVersion(config.getString("latestVersion"))) > 0) {
			throw new IllegalArgumentException("minimumVersion above latestVersion");
		}
		JSONObject messages = config.optJSONObject("messages");

		long expiry = expiryOf(config.optJSONObject("expiryDates"), appVersion);
		// The expiry is 00:00 UTC at the start of the listed day, so a version is already
		// mandatory throughout that day.
		if (compare(appVersion, minimum) < 0 || (expiry >= 0 && now >= expiry)) {
			return result(CheckerEnum.UpdateMandatory, messages,
					mContext.getString(R.string.version_check_mandatory_message), 0);
		}
		if (expiry >= 0) {
			// Ceiling division. For example, 10 days plus 1 ms left gives 11, so the 14 mark is
			// named, while exactly 7 days gives 7. More than 28 days left falls through to the
			// device and OS rules.
			long daysLeft = (expiry - now + DAY_MS - 1) / DAY_MS;
			for (int days : REMINDER_DAYS) {
				if (daysLeft <= days) {
					return result(CheckerEnum.VersionUpdateReminder, messages,
							mContext.getString(R.string.version_check_reminder_message), days);
				}
			}
		}

		JSONArray devices = config.optJSONArray("unsupportedDevices");
		for (int i = 0; devices != null && i < devices.length(); i++) {
			// The model name is matched case-insensitively against Build.MODEL. This runs before
			// any OS rule, so a listed device is reported even on an unsupported OS.
			if (devices.getString(i).equalsIgnoreCase(Build.MODEL)) {
				return result(CheckerEnum.DeviceNotSupported, messages,
						mContext.getString(R.string.version_check_device_message), 0);
			}
		}
		// An absent minimumOS reads as 0, which no API level is below.
		if (Build.VERSION.SDK_INT < config.optInt("minimumOS", 0)) {
			return result(CheckerEnum.OSNotSupported, messages,
					mContext.getString(R.string.version_check_os_message), 0);
		}
		JSONArray osList = config.optJSONArray("unsupportedOS");
		for (int i = 0; osList != null && i < osList.length(); i++) {
			// Exact API levels only. An entry that is not a number makes getInt throw, which check
			// reports as ErrorInvalidJSON.
			if (osList.getInt(i) == Build.VERSION.SDK_INT) {
				return result(CheckerEnum.SpecificOSNotSupportedMandatory, messages,
						mContext.getString(R.string.version_check_os_message), 0);
			}
		}
		// Only a reminder, and reached only when no blocking rule above matched.
		if (Build.VERSION.SDK_INT < config.optInt("deprecatedOS", 0)) {
			return result(CheckerEnum.OSDeprecatedReminder, messages,
					mContext.getString(R.string.version_check_os_deprecated_message), 0);
		}
		return new VersionCheckerResult(CheckerEnum.NoUpdates, "");
	}

	/** The expiry instant of this version, -1 when none is listed. */
	private static long expiryOf(JSONObject expiryDates, int[] appVersion) throws JSONException {
		// Keys are compared as versions, so the key "1.0" matches an app version of 1.0.0. A key
		// that is not a version number throws as soon as the loop reaches it, even when it belongs
		// to another version.
		if (expiryDates == null) {
			return -1;
		}
		JSONArray names = expiryDates.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			if (compare(parseVersion(names.getString(i)), appVersion) == 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Non-lenient parsing rejects an out-of-range month or day instead of rolling it
				// into the next month, and the ParseException is rethrown as
				// IllegalArgumentException.
				format.setLenient(false);
				try {
					return format.parse(expiryDates.getString(names.getString(i))).getTime();
				} catch (ParseException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return -1;
	}

	private static VersionCheckerResult result(CheckerEnum status, JSONObject messages,
			String fallback, int days) {
		String message = fallback;
		// The file's text replaces the fallback only when its key equals the status name, for
		// example "VersionUpdateReminder".
		if (messages != null && messages.has(status.name())) {
			message = messages.optString(status.name(), fallback);
		}
		// Only reminders pass days > 0. In that case the text is a format string, so "Update
		// within %d days" with 14 becomes "Update within 14 days". Every other text is returned
		// literally.
		return new VersionCheckerResult(status,
				days > 0 ? String.format(Locale.US, message, days) : message);
	}

	/** "1.2.3" as {1, 2, 3}; throws IllegalArgumentException on anything else. */
	static int[] parseVersion(String version) {
		// The string is trimmed, and only digits separated by single dots pass, so "", "1..2" and
		// "v1.2" are rejected. A part too large for an int makes parseInt throw
		// NumberFormatException, which is itself an IllegalArgumentException.
		if (version == null || !version.trim().matches("\\d+(\\.\\d+)*")) {
			throw new IllegalArgumentException("Bad version number: " + version);
		}
		String[] parts = version.trim().split("\\.");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Integer.parseInt(parts[i]);
		}
		return numbers;
	}

	static int compare(int[] a, int[] b) {
		// The shorter array is padded with zeros, so {1, 2} equals {1, 2, 0}. Parts compare as
		// numbers, so 1.10 is above 1.9.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? a[i] : 0;
			int y = i < b.length ? b[i] : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private String download() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			// Each timeout is 15 s, and hitting either one ends in the catch block below.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early null return and the exceptions.
				connection.disconnect();
			}
		}
	}
}
