package com.bt.mnie.wispr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import com.bt.engine.login.UserSetUpHandler;
import com.bt.engine.utils.Utils;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Static helpers shared by the screens: device checks, the stored-username rules and the plain
 * dialogs.
 */
public class GenericUtils {

	/** True on screens of size LARGE or more, the same test that picks res/layout-large/. */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidEmail(String email) {
		return email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** True when any credential pair is stored. */
	public static boolean areCredentialsSet(Context context) {
		return UserSetUpHandler.isUserSetUp(context);
	}

	public static boolean canMakePhoneCall(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
				&& new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")).resolveActivity(pm) != null;
	}

	public static void callHelpdesk(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + activity.getString(R.string.helpdesk_number)));
		activity.startActivity(intent);
	}

	/**
	 * Fills the dev API request fields read by WisprInfoHandler, creating the map when null. The
	 * values stay plain: WisprInfoHandler escapes each one as it writes the request.
	 */
	public static HashMap<String, String> constructHashMap(Context context, String username, String password,
			HashMap<String, String> map) {
		if (map == null) map = new HashMap<String, String>();
		map.put("userName", username);
		map.put("password", password);
		map.put("make", Build.MANUFACTURER);
		map.put("model", Build.MODEL);
		map.put("deviceId", Utils.getDeviceID(context));
		map.put("packageId", context.getPackageName());
		map.put("version", Build.VERSION.RELEASE);
		map.put("friendlyname", Build.MODEL);
		return map;
	}

	/**
	 * Decodes the url parameter of a btwifi:// link: percent-decoding, then Base64 (DEFAULT flags,
	 * as the credential store uses) of the UTF-8 URL. Returns null unless the result is an http(s)
	 * URL.
	 */
	public static String decrypt(String encoded) {
		try {
			String base64 = URLDecoder.decode(encoded, "UTF-8");
			String url = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8").trim();
			Uri uri = Uri.parse(url);
			if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null)
				return url;
		} catch (Exception e) {
			// not a valid link
		}
		return null;
	}

	/** A "no network" dialog whose OK button opens the Wi-Fi settings. */
	public static void noInternetConnectionError(final Activity activity, boolean wispr) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.message_no_network_title))
				.setMessage(activity.getString(R.string.message_no_network_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}).create().show();
	}

	public static void showAlertDialog(Context context, int messageId) {
		showAlertDialog(context, context.getString(messageId));
	}

	public static void showAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
	}

	public static void showDefaultWisprErrorDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.generic_error_title))
				.setMessage(context.getString(R.string.default_wispr_error_message))
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
	}

	public static void showGenericHttpError(Context context, String description) {
		String message = (description == null || description.length() == 0)
				? context.getString(R.string.generic_http_error_message) : description;
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.generic_error_title))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
	}

	public static void showSuccessConfigured(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.success_configured_title))
				.setMessage(context.getString(R.string.success_configured_message))
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
	}

	/** The stored username: decrypted nwsmune when set, otherwise pref_username. */
	private static String storedUsername(SharedPreferences prefs, Context context) {
		if (!prefs.getString(context.getString(R.string.nwsmune), "").equals(""))
			return CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(context.getApplicationContext(), R.string.nwsmune);
		return prefs.getString(context.getString(R.string.pref_username), "");
	}

	public static boolean usernameEligibleForFONInternational(Context context) {
		return usernameEligibleForFONInternational(storedUsername(PreferenceManager.getDefaultSharedPreferences(context), context));
	}

	/** Home broadband accounts: an email address outside the business domain. */
	public static boolean usernameEligibleForFONInternational(String username) {
		return isValidEmail(username) && !username.toLowerCase().endsWith(DetailsActivity.BUSINESS_EMAIL_DOMAIN);
	}

	/** Accounts whose Wi-Fi credentials come from the dev API: the home broadband accounts. */
	public static boolean usernameEligibleforDevApiCall(SharedPreferences prefs, String username) {
		return usernameEligibleForFONInternational(username);
	}

	public static boolean usernameEligibleforDevApiCall(SharedPreferences prefs, Context context) {
		return usernameEligibleforDevApiCall(prefs, storedUsername(prefs, context));
	}
}
