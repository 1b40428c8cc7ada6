/*
 * Start-up activity that prepares shared state and then decides which screen the user lands on.
 * onCreate checks Google Play Services, migrates or refreshes the stored dynamic SSID list and
 * starts a remote version check. onResult either blocks on a mandatory-update dialog or calls
 * dismissSplash, which schedules a repeating WisprLoginManager alarm and posts a delayed message
 * to SplashHandler. The handler reads default SharedPreferences, the launch intent's data string
 * and the SIM state to open login, setup, details or welcome screens, finishing open setup
 * activities through their static act references. Some paths first check connectivity and download
 * credentials, ending in one of the two download-complete callbacks, which store results through
 * CredentialStorageAndRetrieval.
 */
package com.bt.mnie.wispr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.bt.engine.ssid.DynamicSSIDHandler;
import com.bt.mnie.btwificonfig.CheckNewErrorMessages;
import com.bt.mnie.btwificonfig.DynamicErrorInfo;
import com.bt.mnie.btwificonfig.ErrorFileParser;
import com.bt.mnie.btwificonfig.IVersionResult;
import com.bt.mnie.btwificonfig.VersionChecker;
import com.bt.mnie.btwificonfig.VersionCheckerResult;
import com.bt.mnie.welcomescreens.CheckInternetConnection;
import com.bt.mnie.welcomescreens.CheckInternetConnectionListener;
import com.bt.mnie.welcomescreens.ConsulateWisprInfoHandler;
import com.bt.mnie.welcomescreens.Consulate_Info;
import com.bt.mnie.welcomescreens.ConsulatewisprInfoListener;
import com.bt.mnie.welcomescreens.FONWelcome;
import com.bt.mnie.welcomescreens.SetupMain;
import com.bt.mnie.welcomescreens.SetupSuccessScreen;
import com.bt.mnie.welcomescreens.Upgrade_Screen;
import com.bt.mnie.welcomescreens.WisprInfo;
import com.bt.mnie.welcomescreens.WisprInfoHandler;
import com.bt.mnie.welcomescreens.WisprInfoListener;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.peltario.login.LoginActivity;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements four listener interfaces so the asynchronous helpers it starts can call back into it;
 * the wispr and consulate flags choose which path CheckInternetConnectionResult follows.
 */
public class Splash extends Activity implements CheckInternetConnectionListener, WisprInfoListener, ConsulatewisprInfoListener, IVersionResult {
	private static final String TAG = Splash.class.getName();
	/**
	 * Delay in milliseconds between dismissSplash and the routing in SplashHandler, so the splash
	 * stays visible for two seconds.
	 */
	private static final int splashTime = 2000;
	/**
	 * wispr and consulate are set together by the handler around a connectivity check and pick the
	 * download flow; appUpgraded is first computed in onCreate without saving, then recomputed and
	 * saved in the handler.
	 */
	private boolean wispr = true, consulate = false, appUpgraded = false;
	/**
	 * Request parameters built by GenericUtils.constructHashMap from the stored username and
	 * password, handed to WisprInfoHandler once connectivity is confirmed.
	 */
	private HashMap<String, String> meMap;
	/**
	 * Result of GenericUtils.decrypt on the url parameter of the launch link; passed to
	 * ConsulateWisprInfoHandler once connectivity is confirmed.
	 */
	private String decodedUrl;
	/**
	 * Progress dialog shown while a credential download runs; both download-complete callbacks
	 * dismiss it, so it is set in CheckInternetConnectionResult alongside each download it starts.
	 */
	private ProgressDialog wifiinfodialog;
	private SharedPreferences prefs;
	/**
	 * True only while a VersionChecker request is outstanding; mVersionCheckingComplete holds the
	 * opposite value on every assignment in this class.
	 */
	private boolean mVersionChecking = false;
	private boolean mVersionCheckingComplete = false;
	/**
	 * Created with the activity, so its no-argument Handler binds to the looper of the thread
	 * constructing it and handles messages there; onDestroy removes its pending messages.
	 */
	private final SplashHandler mSplashHandler = new SplashHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// for rebrand purpose
		loadDynamicLogo();

		// For Firebase logging; analytics; and push
		FirebaseApp.initializeApp(getApplicationContext());
		initialiseLogger();

		// Overwrite the stored device type with the current one before reading it back.
		PreferenceManager.getDefaultSharedPreferences(Splash.this).edit()
				.putBoolean("isTablet", GenericUtils.isTablet(getApplicationContext())).commit();
		// Because of the commit above, this read returns the current device's value; phones are
		// locked to portrait while tablets keep free rotation.
		if (!PreferenceManager.getDefaultSharedPreferences(Splash.this).getBoolean("isTablet", GenericUtils.isTablet(getApplicationContext())))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// init receives the activity; getInstance is then called with the application context, as
		// it is at several outcomes below.
		AMCHelper.init(this);
		AMCHelper.getInstance(getApplicationContext());

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Marked complete before the Play Services check so that the early return below leaves no
		// version check flagged as running.
		mVersionChecking = false;
		mVersionCheckingComplete = true;

		// When Play Services are missing or need an update and a resolution dialog exists,
		// start-up stops here: no version check or routing runs, and dismissing the non-cancelable
		// dialog closes the splash. If getErrorDialog returns null, start-up continues as if the
		// check had passed.
		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, Splash.this, 10);
			if (dialog != null) {
				dialog.setCancelable(false);
				dialog.show();
				//When this is dismissed, the splash activity has no Google Play Services, so no point in opening
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						finish();
					}
				});
				return;
			}
		}

		// Put the new format flag in so we know we're using the new format
		// and also so we don't clear the default values.
		boolean newFormatUsed = PreferenceManager.getDefaultSharedPreferences(Splash.this).getBoolean(getString(R.string.dynamic_ssid_new_format), false);
		boolean addedNewRange = PreferenceManager.getDefaultSharedPreferences(Splash.this).getBoolean("addedNewRange", false);
		// If either flag is false, the stored SSID list is dropped and default_loaded cleared,
		// which makes defaultLoaded below read false and forces loadDefaultValues. For example, a
		// first install has neither flag, so both read false and the defaults are loaded.
		if (!newFormatUsed || !addedNewRange) {
			// Clear out the old format values so we don't have to worry about handling old/new versions
			Editor editor = PreferenceManager.getDefaultSharedPreferences(Splash.this).edit();
			editor.remove(getString(R.string.dynamic_ssid_list));
			editor.putBoolean(getString(R.string.dynamic_ssid_default_loaded), false);

			// New default values
			editor.putBoolean(getString(R.string.dynamic_ssid_new_format), true);
			editor.commit();
		}

		boolean defaultLoaded = PreferenceManager.getDefaultSharedPreferences(Splash.this).getBoolean(getString(R.string.dynamic_ssid_default_loaded), false);

		// If the defaults haven't been loaded yet or the app was upgraded, load the default dynamic network list.
		// Otherwise check for updated values.
		String appVersion = getAppVersion();
		// Compares against the saved version without saving it; hasAppUpgraded in the handler
		// writes it later. Example: on first install the saved value is empty and the current name
		// is not, so appUpgraded is true. An empty current version, from a failed lookup, never
		// counts as an upgrade.
		appUpgraded = !appVersion.equals("") && !appVersion.equals(PreferenceManager.getDefaultSharedPreferences(Splash.this).getString("Saved version of app", ""));
		if (appUpgraded) {
			Log.d(TAG, "This is an app upgrade.");
		}

		// Defaults load synchronously on the main thread; the update check runs on a new
		// background thread so onCreate does not wait for it.
		if (!defaultLoaded || appUpgraded) {
			Log.d(TAG, "Loading default values.");
			DynamicSSIDHandler.getInstance().loadDefaultValues(getApplicationContext());
		} else {
			// Check for updated json values
			Log.d(TAG, "Checking for new values.");
			(new Thread(new Runnable() {
				public void run() {
					DynamicSSIDHandler.getInstance().checkForUpdatedValues(getApplicationContext());
				}
			})).start();
		}

		try {

			// The flags flip before checkVersion so they describe the request while it runs;
			// onResult resets them.
			mVersionChecking = true;
			mVersionCheckingComplete = false;
			// This activity is passed as the IVersionResult listener, so start-up continues in
			// onResult.
			new VersionChecker(this, getString(R.string.fon_config_url_test), this).checkVersion();

		} catch (Exception VersionCheckerException) {
			// If the checker cannot even start, routing proceeds without a version result, after
			// the usual two-second delay.
			mVersionChecking = false;
			mVersionCheckingComplete = true;
			dismissSplash();
		}

	}

	/*
	 * 	Start the WISPr login service
	 */
	private void dismissSplash() {
		// what = 1 is the only code SplashHandler acts on and the one onDestroy removes, so all
		// three must stay in step.
		Message msg = new Message();
		msg.what = 1;
		mSplashHandler.sendMessageDelayed(msg, splashTime);

		// Setup the regular WISPr login service
		Intent i = new Intent(getApplicationContext(), WisprLoginManager.class);
		i.setAction("com.bt.mnie.wispr.LOGIN");
		i.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_USER);
		// Request code 0 and an intent equal to the one in onRequestPermissionsResult yield the
		// same PendingIntent, so setRepeating replaces any earlier alarm for it rather than adding
		// a second one.
		PendingIntent p = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager a = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MINUTE, 10);
		// First run is ten minutes from now, then every 600000 ms (10 * 60 * 1000); RTC_WAKEUP
		// wakes the device for each run.
		a.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10 * 60 * 1000, p);
	}

	/**
	 * This is called by the OS after trying to gain permissions from the user.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first entry is checked and requestCode is ignored; an empty result array, which
		// Android delivers when the request is interrupted, schedules nothing. When granted, it
		// schedules the same ten-minute alarm as dismissSplash, replacing rather than duplicating
		// it.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			// Setup the regular WISPr login service
			Intent i = new Intent(getApplicationContext(), WisprLoginManager.class);
			i.setAction("com.bt.mnie.wispr.LOGIN");
			i.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_USER);
			PendingIntent p = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

			AlarmManager a = (AlarmManager) getSystemService(ALARM_SERVICE);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.MINUTE, 10);
			a.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10 * 60 * 1000, p);

		}
	}

	/**
	 * Result of the check for internet connectivity.
	 *
	 * @see CheckInternetConnectionListener#CheckInternetConnectionResult(boolean)
	 */
	@Override
	public void CheckInternetConnectionResult(boolean result) {
		// Called after the handler starts a CheckInternetConnection; the handler's flags pick the
		// download, with wispr using meMap and consulate using decodedUrl. Each branch shows the
		// progress dialog that the matching completion callback dismisses.
		if (result) {
			if (wispr) {
				new WisprInfoHandler(this, meMap).execute();
				wifiinfodialog = ProgressDialog.show(Splash.this, "",
						"Updating your log-in details...");
			} else if (consulate) {
				new ConsulateWisprInfoHandler(this, getApplicationContext()).execute(decodedUrl);
				wifiinfodialog = ProgressDialog.show(Splash.this, "",
						"Setting up the app for your BT One Phone account...");
			}
		} else {
			// Offline in the consulate flow offers the wi-fi settings screen; both buttons finish
			// the splash.
			if (consulate) {

				AlertDialog.Builder noInternetAlert = new AlertDialog.Builder(Splash.this);
				noInternetAlert.setTitle("No network connection");
				noInternetAlert.setMessage("Go to Settings to connect to a wi-fi network, or try again when you have a mobile data connection.");
				noInternetAlert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(
								Settings.ACTION_WIFI_SETTINGS));
						finish();
					}
				});

				noInternetAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

				noInternetAlert.setCancelable(true);
				AlertDialog noInterNetAlertDialog = noInternetAlert.create();
				noInterNetAlertDialog.show();


			} else {
				// Other flows pass the wispr flag to the shared no-connection error.
				GenericUtils.noInternetConnectionError(Splash.this, wispr);

			}
		}
	}

	/**
	 * Download of Wispr credentials is complete
	 *
	 * @see com.bt.mnie.welcomescreens.WisprInfoListener#onWisprInfoDownloadComplete(com.bt.mnie.welcomescreens.WisprInfo)
	 */
	@Override
	public void onWisprInfoDownloadComplete(WisprInfo wisprInfo) {

		// Dismisses the dialog shown in CheckInternetConnectionResult; an empty error string means
		// the download succeeded.
		wifiinfodialog.dismiss();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Editor prefsEditor = settings.edit();
		if (wisprInfo.getError().equals("")) {
			AMCHelper.getInstance(getApplicationContext());
			// encodeAndStore returns true on success, so errorOccurred is its negation; the stored
			// plain username is passed as well.
			boolean errorOccurred = !CredentialStorageAndRetrieval.encodeAndStore(wisprInfo.getUsername(), wisprInfo.getPassword(),
					settings.getString(getString(R.string.pref_username), ""), getApplicationContext(), "dev api");

			// On success the plain-text copies are blanked so only the encrypted store holds
			// credentials.
			if (!errorOccurred) {
				prefsEditor.putString("WisprUsername", "");
				prefsEditor.putString("WisprPassword", "");
				prefsEditor.putString(getString(R.string.pref_password), "");
				prefsEditor.putString(getString(R.string.pref_username), "");
			} else {
				// On failure the downloaded pair stays in the WisprUsername and WisprPassword
				// fields and the encrypted fields are blanked; the handler's last credential
				// branch retries encryption from these fields on a later launch.
				prefsEditor.putString("WisprUsername", wisprInfo.getUsername());
				prefsEditor.putString("WisprPassword", wisprInfo.getPassword());
				//Need to store separately due to failed encryption
				prefsEditor.putString(getString(R.string.pref_password), "");
				prefsEditor.putString(getString(R.string.nwsmune), "");
				prefsEditor.putString(getString(R.string.nwsmpse), "");
				prefsEditor.putString(getString(R.string.smune), "");
				prefsEditor.putString(getString(R.string.smpse), "");
			}

			// SecurityURL, an empty serviceID and the customer flag are written after either
			// storage outcome, then one commit persists the whole batch.
			prefsEditor.putString("SecurityURL", wisprInfo.getUrl());
			prefsEditor.putString("serviceID", "");
			prefsEditor.putBoolean(getString(R.string.pref_btcust), true);
			prefsEditor.commit();

			Intent inte = new Intent();
			inte.setClass(getApplicationContext(), FONWelcome.class);
			startActivity(inte);

			finish();

		} else {
			new AlertDialog.Builder(this);

			// Only "http error" carries a code for ErrorFileParser to map; a non-null mapping
			// leads to a fixed dialog that restarts setup, otherwise the server's description is
			// shown.
			if (wisprInfo.getError().equals("http error")) {
				AMCHelper.getInstance(getApplicationContext());
				DynamicErrorInfo l = ErrorFileParser.getErrorDetail(getApplicationContext(), wisprInfo.getHttp_error_code(), "DEVAPI");

				//If the HTTP error code has a known error mapping
				if (l != null) {

					AlertDialog.Builder eligibilityAlert = new AlertDialog.Builder(Splash.this);
					eligibilityAlert.setTitle(getResources().getString(R.string.Update_cred_problem_title));
					eligibilityAlert.setMessage(getResources().getString(R.string.Update_cred_problem_message));
					eligibilityAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closes each setup screen that still has a live static reference
							// before opening LoginActivity for initial setup.
							if (SetupMain.act != null) SetupMain.act.finish();
							if (Consulate_Info.act != null) Consulate_Info.act.finish();

							if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
							if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
							if (DetailsActivity.act != null) DetailsActivity.act.finish();

							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), LoginActivity.class);
							intent.putExtra(getString(R.string.initialSetup), true);
							intent.putExtra(getString(R.string.Voucherpath), false);
							startActivity(intent);

							finish();
						}
					});

					eligibilityAlert.setCancelable(false);
					AlertDialog d = eligibilityAlert.create();
					d.show();

				} else {
					AMCHelper.getInstance(getApplicationContext());

					GenericUtils.showGenericHttpError(Splash.this, wisprInfo.getError_description());
				}
				//For any other errors.
			} else {
				// Any other error string gets the default dialog, and the splash stays open behind
				// it.
				GenericUtils.showDefaultWisprErrorDialog(Splash.this);
				AMCHelper.getInstance(getApplicationContext());
			}


		}

	}

	/**
	 * Completion of the ConsulateWisprInfoHandler started from CheckInternetConnectionResult with
	 * decodedUrl.
	 */
	@Override
	public void onConsulateWisprInfoDownloadComplete(WisprInfo wisprInfo) {
		wifiinfodialog.dismiss();

		if (wisprInfo.getError().equals("")) {
			AMCHelper.getInstance(getApplicationContext());
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			Editor prefsEditor = settings.edit();
			// Only staged here; the commit in the stored-successfully branch below persists it, so
			// after a failed store the flag keeps its previous value.
			prefsEditor.putBoolean(getString(R.string.pref_first_launch), false);
			// This path has no plain-text fallback: a failed store shows an error and closes the
			// splash.
			boolean errorOccurred = !CredentialStorageAndRetrieval.encodeAndStore(wisprInfo.getUsername(), wisprInfo.getPassword(), "", getApplicationContext(), "Consulate");
			if (errorOccurred) {
				AlertDialog.Builder consulateErrorAlert = new AlertDialog.Builder(Splash.this);
				consulateErrorAlert.setTitle(this.getString(R.string.consulate_cred_problem_title));
				consulateErrorAlert.setMessage(this.getString(R.string.consulate_cred_problem_message));

				// The Call button only appears when the device can place calls; otherwise a single
				// OK closes the splash.
				if (GenericUtils.canMakePhoneCall(Splash.this)) {
					consulateErrorAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Splash.this.finish();
						}
					});
					consulateErrorAlert.setPositiveButton("Call", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GenericUtils.callHelpdesk(Splash.this);
							Splash.this.finish();
						}
					});
				} else {
					consulateErrorAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Splash.this.finish();
						}
					});
				}
				consulateErrorAlert.setCancelable(false);
				AlertDialog consulateErrorAlertDialog = consulateErrorAlert.create();
				consulateErrorAlertDialog.show();

			} else {
				// Stored successfully: the service ID comes from the download and every plain-text
				// credential field is blanked.
				prefsEditor.putString("SecurityURL", wisprInfo.getUrl());
				prefsEditor.putString("serviceID", wisprInfo.getServiceID());
				prefsEditor.putBoolean(getString(R.string.pref_btcust), true);
				prefsEditor.putString(getString(R.string.pref_username), "");
				prefsEditor.putString(getString(R.string.pref_password), "");
				prefsEditor.putString("WisprUsername", "");
				prefsEditor.putString("WisprPassword", "");
				prefsEditor.commit();

				Intent inte = new Intent();
				inte.putExtra("creds_verified", true);
				inte.setClass(this, SetupSuccessScreen.class);
				startActivityForResult(inte, 1);

				finish();
			}
		} else {
			// A download error shows the same dialog as a failed store.
			AMCHelper.getInstance(getApplicationContext());
			AlertDialog.Builder consulateErrorAlert = new AlertDialog.Builder(Splash.this);
			consulateErrorAlert.setTitle(getString(R.string.consulate_cred_problem_title));
			consulateErrorAlert.setMessage(getString(R.string.consulate_cred_problem_message));

			if (GenericUtils.canMakePhoneCall(Splash.this)) {

				consulateErrorAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Splash.this.finish();

					}
				});

				consulateErrorAlert.setPositiveButton("Call", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GenericUtils.callHelpdesk(Splash.this);
						Splash.this.finish();
					}
				});
			} else {
				consulateErrorAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Splash.this.finish();
					}
				});

			}
			consulateErrorAlert.setCancelable(false);
			AlertDialog consulateErrorAlertDialog = consulateErrorAlert.create();
			consulateErrorAlertDialog.show();
		}

	}

	/*
	 * Compare current app version with version stored in
	 * shared preferencess to determine if an upgrade has been performed.
	 */
	private boolean hasAppUpgraded(SharedPreferences prefs) {
		// Unlike the check in onCreate, this saves the current version when it differs, so it
		// reports an upgrade only until that save; an empty current version is never saved or
		// reported.
		boolean result = false;
		String savedVersion = prefs.getString("Saved version of app", "");
		String currentVersion = getAppVersion();

		Log.d(TAG, "VERSION OF APP SAVED TO STORAGE: " + savedVersion);
		Log.d(TAG, "VERSION OF APP AS REPORTED BY DEVICE: " + currentVersion);

		// If we have not set the version or it has changed, then compare with what we have saved,
		// set as upgrade where appropriate and the save the latest version
		if (!currentVersion.equals("") && !currentVersion.equals(savedVersion)) {
			result = true;
			prefs.edit().putString("Saved version of app", currentVersion).commit();
		}

		return result;
	}

	private String getAppVersion() {
		// Returns the manifest versionName, or an empty string if the package lookup fails;
		// callers treat empty as unknown and never as an upgrade.
		String versionName = "";
		try {
			versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// Intentionally blank as we're happy with default empty string
		}
		return versionName;
	}

	private String getMNCOfSim() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = "",
				networkType = "";

		// Only a ready SIM yields a value; every other state, including states not listed, leaves
		// the empty string.
		switch (tm.getSimState()) {
			case TelephonyManager.SIM_STATE_ABSENT:
				networkType = "";
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				networkType = "";
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				networkType = "";
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				networkType = "";
				break;
			case TelephonyManager.SIM_STATE_READY:
				simOperator = tm.getSimOperator();
				// getSimOperator returns the MCC followed by the MNC, and substring(3) drops the
				// three-digit MCC, so "12345" gives "45".
				networkType = simOperator.substring(3);
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				networkType = "";
				break;
		}

		return networkType;
	}

	@Override
	public void onResult(VersionCheckerResult result) {

		// Clears the running flags first, so they are reset on every outcome.
		mVersionCheckingComplete = true;
		mVersionChecking = false;
		boolean hasExpired = false; //false by default...if there was an error assume this and don't update variable

		if (result != null) {

			//Something has gone wrong, so just continue on.
			if ((result.result != null)) {

				Log.w("VersionChecker", "Result: " + result.result.name());

				switch (result.result) {
					// A mandatory update marks the app expired and never calls dismissSplash, so
					// the splash stays behind a dialog whose only button opens the store.
					case UpdateMandatory:
						showMandatoryAlertDialog(this, result.message);
						hasExpired = true;
						break;
					// The reminder defers routing to the dialog: only its later button calls
					// dismissSplash.
					case VersionUpdateReminder:
						showReminderAlertDialog(this, result.message);
						break;
					// Error results continue start-up but return before the expired flag is
					// written, so the previously stored value is kept.
					case ErrorInvalidJSON: case JSONLogicError: case ErrorConnection:
					case ErrorNoContext: case ErrorVersionNumberNotFound: case ErrorUnknown:
						dismissSplash();
						return;
					default:
						// Any other result continues start-up and then records the app as not
						// expired.
						dismissSplash();
						break;

				}

			} else {

				// A result without a status, or no result at all, is handled like an error and
				// also leaves the stored flag untouched.
				dismissSplash();
				return;
			}
		} else {

			dismissSplash();
			return;
		}

		//Store whether the app version has expired.
		PreferenceManager.getDefaultSharedPreferences(this).
				edit().
				putBoolean(this.getString(R.string.app_expired_key), hasExpired).commit();
	}

	//The alertDialog with the extra 'not now' button.
	private void showReminderAlertDialog(final Context alertContext, final String message) {
		// The store link is the configured prefix followed by the package id.
		final String urlPrefix = alertContext.getResources().getString(R.string.google_play_store_url_prefix);
		final String packageId = alertContext.getResources().getString(R.string.bt_wifi_package_id);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(alertContext);
		// Not cancelable, so back cannot dismiss it; download opens the link and closes the dialog
		// without routing, leaving the splash on screen.
		builder1.setMessage(message).setCancelable(false).setPositiveButton(R.string.expiry_download, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String link = urlPrefix + packageId;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				alertContext.startActivity(i);

				dialog.dismiss();
			}
		}).setNegativeButton(R.string.expiry_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dismissSplash();
			}
		});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Same dialog as the reminder minus the later button, so the user cannot continue past a
	 * mandatory update.
	 */
	private void showMandatoryAlertDialog(final Context alertContext, final String message) {
		final String urlPrefix = alertContext.getResources().getString(R.string.google_play_store_url_prefix);
		final String packageId = alertContext.getResources().getString(R.string.bt_wifi_package_id);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(alertContext);
		builder1.setMessage(message).setCancelable(false).setPositiveButton(R.string.expiry_download, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String link = urlPrefix + packageId;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				alertContext.startActivity(i);
				dialog.dismiss();
			}
		});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Decides, from stored preferences, the launch link and the SIM state, which screen follows
	 * the splash.
	 */
	private class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what = 1, as posted by dismissSplash, triggers routing.
			if (msg.what == 1) {
				prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				SharedPreferences.Editor prefsEditor = prefs.edit();

				// Find out whether we're logging in via Intent instead of the onboarding...
				String dataString = getIntent().getDataString();

				//and find our whether the app has recently been updated
				appUpgraded = hasAppUpgraded(prefs);
				if (appUpgraded) {
					// Upgraded from an older version. Always reload default dynamic ranges
					Log.d(TAG, "App has upgraded, load those values");
					DynamicSSIDHandler.getInstance().loadDefaultValues(getApplicationContext());
				}

				String authenticationType = "";
				HashMap<String, String> map = new HashMap<>();
				// Placeholder shared through the content provider when the package lookup fails.
				String versionName = "error while getting version name";
				try {
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (NameNotFoundException e) {
					// Intentionally blank
				}

				// An encrypted username wins if present; the type is "email" for a valid address,
				// "subscription" for any other non-empty name, and empty when no name is found or
				// credentials are unset.
				if (GenericUtils.areCredentialsSet(Splash.this)) {
					String username = "";
					if (!PreferenceManager.getDefaultSharedPreferences(Splash.this).getString(getString(R.string.nwsmune), "").equals("")) {
						username = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getApplicationContext(), R.string.nwsmune);
					} else {
						//Otherwise the credentials have been set by Consulate, so get the other variable.
						username = PreferenceManager.getDefaultSharedPreferences(Splash.this).getString(getString(R.string.pref_username), "");
					}
					if (username.equals(""))
						authenticationType = "";
					else if (GenericUtils.isValidEmail(username))
						authenticationType = "email";
					else
						authenticationType = "subscription";
				}
				map.put("com.bt.mnie.wispr.shared.version", versionName);
				map.put("com.bt.mnie.wispr.shared.AuthenticationType", authenticationType);

				// Publishes the version and authentication type under shared keys before any
				// routing decision is made.
				ContentProviderAccessor.setValues(Splash.this, map);

				String[] stringArray = null;
				String[] stringArray1 = null;
				if (dataString != null) {
					// split drops trailing empty strings, so a link ending in "?url=" yields one
					// element and fails the length test below, while "app-link?url=abc" yields
					// ["app-link", "abc"]. Only the text between the first marker and any second
					// one is used.
					stringArray = dataString.split("\\?url=");
					stringArray1 = dataString.split("\\?view=");
				}
				// Link with a url parameter: save the version, close setup screens and run the
				// consulate flow with the decrypted parameter.
				if ((dataString != null)
						&& dataString.contains("btwifi://")
						&& dataString.contains("?url=")
						&& ((stringArray.length >= 2))
						&& !stringArray[1].equals("")) {
					prefsEditor.putString("Saved version of app", getAppVersion()).commit();

					if (SetupMain.act != null) SetupMain.act.finish();
					if (Consulate_Info.act != null) Consulate_Info.act.finish();

					if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
					if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
					if (DetailsActivity.act != null) DetailsActivity.act.finish();

					// A null result means the parameter could not be decrypted; the error dialog
					// then closes the splash.
					decodedUrl = GenericUtils.decrypt(stringArray[1]);
					if (decodedUrl == null) {
						AlertDialog.Builder invalidURLAlert = new AlertDialog.Builder(Splash.this);
						invalidURLAlert.setTitle(Splash.this.getString(R.string.consulate_cred_problem_title));
						invalidURLAlert.setMessage(Splash.this.getString(R.string.consulate_cred_problem_message));

						if (GenericUtils.canMakePhoneCall(Splash.this)) {

							invalidURLAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									Splash.this.finish();
								}
							});

							invalidURLAlert.setPositiveButton("Call", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									GenericUtils.callHelpdesk(Splash.this);
									Splash.this.finish();
								}
							});
						} else {
							invalidURLAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Splash.this.finish();
								}
							});

						}
						invalidURLAlert.setCancelable(false);
						AlertDialog consulateInvalidURLAlert = invalidURLAlert.create();
						consulateInvalidURLAlert.show();
						return;
					}

					//If email credentials are already set and the user isn't a BT One Phone customer, confirm replacing them
					if (authenticationType.equals("email") &&
							!prefs.getString("serviceID", "").equals("btonephone")) {

						AlertDialog.Builder credsalertDialogBuilder = new AlertDialog.Builder(Splash.this);
						credsalertDialogBuilder.setTitle(getResources().getString(R.string.Consulate_replacing_high_creds_title));
						credsalertDialogBuilder.setMessage(getResources().getString(R.string.Consulate_replacing_high_creds_message));

						// Cancel keeps the existing email credentials and goes to DetailsActivity.
						credsalertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), DetailsActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

								finish();

							}
						});

						credsalertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Continue runs the connectivity check; the flags set next steer
								// CheckInternetConnectionResult to the consulate download.
								new CheckInternetConnection(Splash.this, Splash.this, true).execute();
								consulate = true;
								wispr = false;
							}
						});

						credsalertDialogBuilder.setCancelable(false);
						AlertDialog lowCredsAlertDialog = credsalertDialogBuilder.create();
						lowCredsAlertDialog.show();

					} else {
						new CheckInternetConnection(Splash.this, Splash.this, true).execute();
						consulate = true;
						wispr = false;
					}
					// Routing stops here on this path; the dialogs or the download callbacks
					// decide the next screen.
					return;
				} else if ((dataString != null) &&
						dataString.contains("btwifi://") &&
						dataString.contains("?view=") &&
						(stringArray1.length >= 2) &&
						!stringArray1[1].equals("") &&
						GenericUtils.areCredentialsSet(getApplicationContext())) {

					// Setup screens close for any non-empty view value, but only "updateDetails"
					// leaves here; other values fall through to the normal routing below.
					if (SetupMain.act != null) SetupMain.act.finish();
					if (Consulate_Info.act != null) Consulate_Info.act.finish();

					if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
					if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
					if (DetailsActivity.act != null) DetailsActivity.act.finish();

					// Open the update details view
					if (stringArray1[1].equals("updateDetails")) {
						Intent intent = new Intent();
						intent.setClass(Splash.this, DetailsActivity.class);
						intent.putExtra("UpdateDetails", true);

						startActivity(intent);
						// Result code 2 goes to whichever activity started the splash for a
						// result, if any.
						setResult(2);
						finish();
						return;
					}

				}

				// pref_first_launch defaults to true, so a fresh install takes the else branch at
				// the end.
				if (!prefs.getBoolean(getString(R.string.pref_first_launch), true)) {
					//If a previous login connection failed, reload the error messages and go back to setup.
					if (prefs.getBoolean("Login_Connection_Fail", false)) {
						prefs.edit().putString("Saved version of app", getAppVersion()).commit();
						// getMNCOfSim returns empty unless the SIM is ready, so without a ready
						// SIM the login screen is chosen.
						final String networkType = getMNCOfSim();
						new CheckNewErrorMessages(Splash.this).execute();

						//If Consulate MNC
						if (networkType.equals("08")) {

							if (SetupMain.act != null) SetupMain.act.finish();
							if (Consulate_Info.act != null) Consulate_Info.act.finish();

							if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
							if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
							if (DetailsActivity.act != null) DetailsActivity.act.finish();

							Intent consulateSetupIntent = new Intent();
							consulateSetupIntent.setClass(getApplicationContext(), Consulate_Info.class);

							startActivity(consulateSetupIntent);

							finish();
						} else {

							if (SetupMain.act != null) SetupMain.act.finish();
							if (Consulate_Info.act != null) Consulate_Info.act.finish();

							if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
							if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
							if (DetailsActivity.act != null) DetailsActivity.act.finish();

							Intent intent = new Intent();
							intent.setClass(Splash.this, LoginActivity.class);
							intent.putExtra("initialSetup", true);
							intent.putExtra("Voucherpath", false);

							startActivity(intent);

							finish();
						}

						//If there wasn't a previous error, simply retain normal running procedure
					} else {

						// Plain-text credentials; once encrypted storage has succeeded they are
						// empty and the encrypted fields are read instead.
						String username = prefs.getString(getString(R.string.pref_username), "");
						String password = prefs.getString(getString(R.string.pref_password), "");

						//If there are no set credentials or the user is not a BT Customer, proceed to Onboarding.
						if ((!GenericUtils.areCredentialsSet(getApplicationContext()) ||
								!prefs.getBoolean(getString(R.string.pref_btcust), false))) {
							new CheckNewErrorMessages(Splash.this).execute();


							if (SetupMain.act != null) SetupMain.act.finish();
							if (Consulate_Info.act != null) Consulate_Info.act.finish();

							if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
							if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
							if (DetailsActivity.act != null) DetailsActivity.act.finish();

							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), LoginActivity.class);
							intent.putExtra(getString(R.string.initialSetup), true);
							intent.putExtra(getString(R.string.Voucherpath), false);

							startActivity(intent);

							// Resets the first-launch flag, so the next start takes the
							// first-launch branch until the consulate success path clears it
							// again.
							prefsEditor.putBoolean(getString(R.string.pref_first_launch), true);

							prefsEditor.commit();

							finish();

							return;

						} else if (GenericUtils.usernameEligibleforDevApiCall(prefs, getApplicationContext()) &&
								(password.length() > 0 || prefs.getString(getString(R.string.nwsmpse), "").length() > 0)) {

							if (prefs.getString(getString(R.string.nwsmpse), "").length() > 0) {

								//Read the stored username and password
								final HashMap<String, String> userNameAndPassword = CredentialStorageAndRetrieval.retieveAndDecrypt(getApplicationContext());
								// A null map means decryption failed, and the user is sent back to
								// setup.
								if (userNameAndPassword == null) {
									new CheckNewErrorMessages(Splash.this).execute();

									if (SetupMain.act != null) SetupMain.act.finish();
									if (Consulate_Info.act != null) Consulate_Info.act.finish();

									if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
									if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
									if (DetailsActivity.act != null) DetailsActivity.act.finish();

									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), LoginActivity.class);
									intent.putExtra(getString(R.string.initialSetup), true);
									intent.putExtra(getString(R.string.Voucherpath), false);

									startActivity(intent);

									finish();

									return;
								}

								username = userNameAndPassword.get(getString(R.string.HashMapUsernameKey));
								password = userNameAndPassword.get(getString(R.string.HashMapPasswordKey));
							}


							// The result is kept in meMap for CheckInternetConnectionResult to
							// hand to WisprInfoHandler.
							meMap = GenericUtils.constructHashMap(Splash.this, username, password, meMap);

							new CheckInternetConnection(Splash.this, Splash.this, true).execute();

							wispr = true;
							consulate = false;
							return;
						} else //Store credentials on the phone in encrypted format.
							if (!password.equals("")) {
								prefs.edit().putString("serviceID", "").commit();
								// Moves a plain password into encrypted storage: success blanks
								// the plain fields, failure blanks the encrypted ones so the plain
								// copy remains the one in use.
								final boolean errorOccurred = !CredentialStorageAndRetrieval.encodeAndStore(username, password, "", getApplicationContext(), "non dev api");
								if (!errorOccurred) {
									prefs.edit().putString(getString(R.string.pref_username), "").commit();
									prefs.edit().putString(getString(R.string.pref_password), "").commit();
								} else {
									prefs.edit().putString(getString(R.string.nwsmune), "").commit();
									prefs.edit().putString(getString(R.string.nwsmpse), "").commit();
									prefs.edit().putString(getString(R.string.smune), "").commit();
									prefs.edit().putString(getString(R.string.smpse), "").commit();
								}
							} else if (!prefs.getString("WisprUsername", "").equals("") && !prefs.getString("WisprPassword", "").equals("")) {
								prefs.edit().putString("serviceID", "").commit();
								final boolean errorOccurred = !CredentialStorageAndRetrieval.encodeAndStore(prefs.getString("WisprUsername", ""),
										prefs.getString("WisprPassword", ""), username, getApplicationContext(), "dev api");
								if (!errorOccurred) {
									prefs.edit().putString("WisprUsername", "").commit();
									prefs.edit().putString("WisprPassword", "").commit();
									prefs.edit().putString(getString(R.string.pref_username), "").commit();
								} else {
									prefs.edit().putString(getString(R.string.nwsmune), "").commit();
									prefs.edit().putString(getString(R.string.nwsmpse), "").commit();
									prefs.edit().putString(getString(R.string.smune), "").commit();
									prefs.edit().putString(getString(R.string.smpse), "").commit();
								}
							}

						// DetailsActivity is left open here; the CLEAR_TOP start below brings an
						// existing instance forward and closes activities above it.
						if (SetupMain.act != null) SetupMain.act.finish();
						if (Consulate_Info.act != null) Consulate_Info.act.finish();

						if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
						if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();

						if (appUpgraded && GenericUtils.usernameEligibleForFONInternational(Splash.this)) {
							//If FONWelcome hasn't already been seen, this will redirect to there
							Intent inte = new Intent();
							inte.setClass(getApplicationContext(), FONWelcome.class);
							startActivity(inte);
						} else {
							// Don't start DetailsActivity if this activity is already finishing.
							if (Splash.this.isFinishing()) {
								return;
							}
							Intent inte = new Intent();
							inte.setClass(getApplicationContext(), DetailsActivity.class);
							inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(inte);

						}

						// finish runs after either start so the splash does not stay in the back
						// stack.
						finish();

					}

					//First launch...first thing to do is set up the app credentials.
				} else {
					// First-launch path: save the version, refresh error messages, then choose
					// consulate setup or the login screen by the SIM's MNC.
					prefs.edit().putString("Saved version of app", getAppVersion()).commit();
					final String networkType = getMNCOfSim();

					new CheckNewErrorMessages(Splash.this).execute();

					//If Consulate MNC
					if (networkType.equals("08")) {

						if (SetupMain.act != null) SetupMain.act.finish();
						if (Consulate_Info.act != null) Consulate_Info.act.finish();

						if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
						if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
						if (DetailsActivity.act != null) DetailsActivity.act.finish();
						Intent consulateSetupIntent = new Intent();
						consulateSetupIntent.setClass(getApplicationContext(), Consulate_Info.class);

						startActivity(consulateSetupIntent);

						finish();
					} else {

						AMCHelper.getInstance(getApplicationContext());

						if (SetupMain.act != null) SetupMain.act.finish();
						if (Consulate_Info.act != null) Consulate_Info.act.finish();

						if (SetupSuccessScreen.act != null) SetupSuccessScreen.act.finish();
						if (Upgrade_Screen.act != null) Upgrade_Screen.act.finish();
						if (DetailsActivity.act != null) DetailsActivity.act.finish();

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						intent.putExtra(getString(R.string.initialSetup), true);
						intent.putExtra(getString(R.string.Voucherpath), false);

						startActivity(intent);

						finish();
					}
				}
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * Looks up the brand icon in the splash layout, so it depends on setContentView having run
	 * first, as onCreate ensures.
	 */
	private void loadDynamicLogo() {
		ImageView imageViewBrandIcon = (ImageView) findViewById(R.id.brand_icon_imageview);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the base class; Android calls this instead of recreating the activity
		// only for changes the manifest declares as handled.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending routing message so the handler does not start screens after this
		// activity is gone.
		mSplashHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Called from onCreate right after Firebase is initialised.
	 */
	private void initialiseLogger() {
	}
}
