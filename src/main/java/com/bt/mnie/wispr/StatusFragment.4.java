/*
 * Drives the hotspot status screen: it inflates the layout, shows a one-time auto-login failure
 * notice, renders the international opt-in and availability panels, and fills the nearest-hotspot
 * view from the last known location. initialise registers the result receiver on the application
 * context, loads preferences and asks the login service to start. onDestroyView unregisters that
 * receiver on the same context. startLoginService ignores requests made less than two seconds
 * after the previous start, so repeated banner or refresh taps are throttled. stopLoginService
 * stops the service and turns the status banner into a refresh control that restarts it.
 */
package com.bt.mnie.wispr;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.APTypeUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.velralin.wispr.util.LocateServiceUtil;

/**
 * Receives the "view help" and "update login details" callbacks from IncorrectDetailsPopUp.
 */
public class StatusFragment extends Fragment implements IncorrectDetailsPopUp.OnViewHelpClickedListener, IncorrectDetailsPopUp.OnUpdateLoginDetailsClickedListener
{
	/**
	 * Decides in onResume whether the contextual help icon is made visible or invisible.
	 */
	private boolean showHelpIcon = false;
	/*****************************************HOTSPOT*************************************/
	private View layout;
	private StatusBanner statusBanner;
	private View autoLoginFailureView;
	private RelativeLayout internationalAvailabilityView, fonOptin;
	private Button internationalAvailabilityOptInButton;
	private ImageView close_auto_login_button,revealHideIcon;

	private StatusBarHandler handler;
	/**
	 * Wall-clock milliseconds of the last login-service start, used by startLoginService for its
	 * two-second throttle.
	 */
	private long lastConnect;
	private Boolean connecting;
	private Boolean turnedoff;
	/**
	 * Application context, used for system services and for registering and unregistering the
	 * receiver; both must go through this same object.
	 */
	private Context c;
	private ListView hotspots;
	/*****************************************END HOTSPOT*************************************/
	private ConnectivityManager connectManager;

	/**
	 * Editor taken from mPreferences in initialise.
	 */
	private android.content.SharedPreferences.Editor e;
	private SharedPreferences mPreferences;
	private DetailsActivity.ContextualHelpIconManager contextHelpManager;
	private TextView nearest_hotspot_info;

	private View.OnClickListener fonInternationalOptInListener;
	private View.OnClickListener fonAgreeClickListener;
	private View.OnClickListener fonDisagreeClickListener;

	private final BroadcastReceiver wisprManagerReceiver;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The application context outlives the activity, so the receiver registration made through
		// it stays valid until onDestroyView removes it.
		c = getActivity().getApplicationContext();
		/*****************************************HOTSPOT*********************************************/
		Log.d("StatusFragment", "onCreateView started");
		layout = inflater.inflate(R.layout.fragment_status, container,
				false);
		handler = new StatusBarHandler();
		Log.d("StatusFragment", "inflated");
		if(layout == null){Log.d("StatusFragment", "inflated view is null");}
		statusBanner = (StatusBanner) layout.findViewById(R.id.status_banner);
		autoLoginFailureView = layout.findViewById(R.id.auto_login_incorrect_info);
		close_auto_login_button = (ImageView) layout.findViewById(R.id.auto_login_incorrect_info_close_image);
		//Accessibility label for the close image
		close_auto_login_button.setContentDescription("close");
		//define layout for international availability view and opt in button
		internationalAvailabilityView = (RelativeLayout) layout.findViewById(R.id.fon_international_availability);
		internationalAvailabilityOptInButton = (Button) layout.findViewById(R.id.fon_international_availability_optin);
		internationalAvailabilityOptInButton.setOnClickListener(fonInternationalOptInListener);

		// FON opt in prompt
		fonOptin= (RelativeLayout) layout.findViewById(R.id.international_optin);
		// The layout text is read back as a plain String and re-parsed as HTML so its links become
		// tappable; the cast only works while the layout text has no styling.
		CustomTextRoboto optInPara3= (CustomTextRoboto) layout.findViewById(R.id.international_paragraph3);
		String para3 = (String) optInPara3.getText();
		optInPara3.setClickable(true);
		optInPara3.setMovementMethod(LinkMovementMethod.getInstance());
		optInPara3.setText(Html.fromHtml(para3));
		CustomTextRoboto optInPara2= (CustomTextRoboto) layout.findViewById(R.id.international_paragraph2);
		String para2 = (String)optInPara2.getText();
		optInPara2.setClickable(true);
		optInPara2.setMovementMethod(LinkMovementMethod.getInstance());
		optInPara2.setText(Html.fromHtml(para2));
		Button fonAgreeButton= (Button)layout.findViewById(R.id.international_agree_button);
		Button fonDisagreeButton= (Button)layout.findViewById(R.id.international_disagree_button);
		fonAgreeButton.setOnClickListener(fonAgreeClickListener);
		fonDisagreeButton.setOnClickListener(fonDisagreeClickListener);

		statusBanner.setVisibility(View.VISIBLE);

		// Reset before initialise so that the startLoginService call inside it is not throttled:
		// with 0 here, the elapsed time is far above 2000 ms.
		lastConnect = 0;

		connecting = false;
		// Must run before the preference check below, because initialise is what assigns
		// mPreferences.
		initialise(c);

		nearest_hotspot_info = (TextView)layout.findViewById(R.id.nearest_hotspot_info);
		// Placeholder shown until hotspot results replace it.
		nearest_hotspot_info.setText(getResources().getString(R.string.retrieving_local_hotspots));
		turnedoff = true;
		autoLoginFailureView.setVisibility(View.GONE);
		// locationUpdate is started first; expediteNearestHotspotView then fills the list at once
		// from a cached fix, if there is one.
		locationUpdate(true);
		expediteNearestHotspotView();

		WifiManager wiFiManager;
		String connectedSSID = null;
		// One-shot flag: after the notice is evaluated below, it is written back as false, so the
		// notice appears at most once per failure.
		if(mPreferences.getBoolean("AutoLogin failed", false)){
			wiFiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager connManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The notice is shown when there is no usable Wi-Fi link: Wi-Fi is off, there is no
			// active network, or the Wi-Fi connection has no network id.
			if(!wiFiManager.isWifiEnabled() || connManager.getActiveNetworkInfo()==null || wiFiManager.getConnectionInfo().getNetworkId()==WifiConfiguration.INVALID_NETWORK_ID) {
				autoLoginFailureView.setVisibility(View.VISIBLE);
				close_auto_login_button.setClickable(true);
				close_auto_login_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						autoLoginFailureView.setVisibility(View.GONE);
					}
				});
			}else{
				// Only set on this path, so connectedSSID stays null unless the flag was set and
				// Wi-Fi is connected.
				connectedSSID = wiFiManager.getConnectionInfo().getSSID();
				if(!APTypeUtils.isBTSSID(connectedSSID)) {
					autoLoginFailureView.setVisibility(View.VISIBLE);
					close_auto_login_button.setClickable(true);
					close_auto_login_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							autoLoginFailureView.setVisibility(View.GONE);
						}
					});
				}else{
					// Connected to a BT SSID, so the failure notice is hidden.
					autoLoginFailureView.setVisibility(View.GONE);
				}
			}
			// commit writes synchronously, so the cleared flag is stored before the rest of the
			// view is built.
			mPreferences.edit().putBoolean("AutoLogin failed", false).commit();
		}

		//set up either the normal international availability message or the FON optin prompt
		if(!LocateServiceUtil.insideUK() || APTypeUtils.isFonSSID(connectedSSID)) {
			setUpInternationalAccessView();
		} else {
			// Remove FON international message box when connected within UK
			internationalAvailabilityView.setVisibility(View.GONE);
		}
		/***************************HELP ICON****************************************/
		revealHideIcon = (ImageView) getActivity().findViewById(R.id.reveal_hide_icon);
		// The offline display is applied only when the activity contains the reveal/hide icon and
		// DetailsActivity.tabletOfflineView is set.
		if (revealHideIcon != null) {
			if (DetailsActivity.tabletOfflineView){
				setDisplayNoConnection();
			}
		}

		return layout;
	}

	/**
	 * Registers for "com.bt.mnie.wispr.RESULT" broadcasts, initialises APTypeUtils, caches the
	 * connectivity manager, preferences and editor, then requests a non-forced login start.
	 */
	private void initialise(Context context) {
		IntentFilter statusFilter = new IntentFilter(
				"com.bt.mnie.wispr.RESULT");
		context.registerReceiver(wisprManagerReceiver, statusFilter);
		APTypeUtils.Initialise(context);
		connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		e = mPreferences.edit();
		startLoginService(context);
	}
	/**
	 * Tries the GPS cached fix first and falls back to the network provider, only when fine
	 * location permission is granted. A SecurityException shows an alert. With no fix, the
	 * "retrieving" text stays until the location updates arrive.
	 */
	private void expediteNearestHotspotView() {
		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			Location lastKnownLocation = null;
			if (ContextCompat.checkSelfPermission(getContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				try {
					lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (lastKnownLocation == null)
						lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (SecurityException e) {
					GenericUtils.showAlertDialog(getContext(), getString(R.string.find_gps_error));
				}
			}
			if (lastKnownLocation != null) {
				setupHotspotContainer(layout, String.valueOf(lastKnownLocation.getLatitude()),
						String.valueOf(lastKnownLocation.getLongitude()));
			}
		}
	}
	/************************WISPr STUFF **********************************************/
	private void startLoginService(Context context) {
		startLoginService(context, false);
	}

	/**
	 * Does nothing when credentials are not set or the last start was under 2000 ms ago. For
	 * example, with lastConnect 10000 and a call at 11500, 1500 < 2000, so the call is skipped; at
	 * 12000 the start goes ahead. StartupType is 3 when forced and 2 otherwise. lastConnect is
	 * updated only after startService is called.
	 */
	private void startLoginService(Context context, boolean forceStart) {
		if (GenericUtils.areCredentialsSet(context) == false) {
			return;
		}

		// Wait 2 seconds before connecting again
		if (System.currentTimeMillis() - lastConnect < 2000) {
			return;
		}

		Intent loginIntent = new Intent(context, WisprLoginManager.class);

		if (forceStart) {
			loginIntent.putExtra("StartupType", 3);
		} else {
			loginIntent.putExtra("StartupType", 2);
		}
		loginIntent.setAction("com.bt.mnie.wispr.LOGIN");
		context.startService(loginIntent);
		lastConnect = System.currentTimeMillis();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returns the hotspot list to its first entry each time the fragment resumes.
		if (hotspots != null) {
			hotspots.smoothScrollToPosition(0);
		}
		// The help manager is optional; when present, its icon follows showHelpIcon.
		if (contextHelpManager != null) {
			if (showHelpIcon)
				contextHelpManager.modifyVisibility(View.VISIBLE, 0);
			else
				contextHelpManager.modifyVisibility(View.INVISIBLE, 0);
		}
		// Lifecycle data is sent only when an AMCHelper instance exists.
		if(AMCHelper.getInstance()!=null){
			AMCHelper.getInstance().collectLifecycleData(getActivity());
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistered through c, the same context initialise registered on, and before super
		// tears the view down.
		c.unregisterReceiver(wisprManagerReceiver);
		super.onDestroyView();
	}

	/**
	 * Returns false below API 26, and also when "oreo_autologin" is true. Otherwise it puts the
	 * banner in the no-auto-login state, shows a refresh icon and white subtext, and makes a
	 * banner tap start the login service (still throttled), then returns true.
	 */
	private boolean handleOreoDevices(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return false;
		final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(!sharedPreferences.getBoolean("oreo_autologin", false)){
			statusBanner.noAutoLoginState();
			statusBanner.setClickable(true);
			statusBanner.imageButton.setVisibility(View.VISIBLE);
			statusBanner.imageButton.setImageDrawable(getResources().getDrawable(R.drawable
					.icn_status_refresh));

			statusBanner.extraInfo.setVisibility(View.VISIBLE);
			statusBanner.extraInfo.setTextColor(getResources().getColor(R.color.white));
			statusBanner.extraInfo.setText(R.string.status_banner_click_login_subtext);

			statusBanner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoginService(c);
				}
			});
			return true;
		}
		return false;
	}

	private void clearNotification(){
		NotificationManager mNM;
		mNM = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 1 only; other notifications are left.
		mNM.cancel(1);
	}

	/**
	 * Stops the service using the same component and action that startLoginService uses. It then
	 * shows the no-connection banner, whose refresh button restarts login and whose body reveals
	 * an explanation. Finally it calls locationUpdate(false).
	 */
	private void stopLoginService() {
		Intent vIntent = new Intent(getActivity()
				.getApplicationContext(), WisprLoginManager.class);
		vIntent.setAction("com.bt.mnie.wispr.LOGIN");

		c.stopService(vIntent);
		statusBanner.noConnectionState();

		statusBanner.imageButton.setImageDrawable(c.getResources()
				.getDrawable(R.drawable.icn_status_refresh));
		statusBanner.imageButton.setContentDescription("Refresh");
		statusBanner.imageButton.setVisibility(View.VISIBLE);
		statusBanner.imageButton.setClickable(true);
		statusBanner.imageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches start the login service. When the explanation is showing, this
				// branch also hides it and resets the icon first.
				if (statusBanner.extraInfo.isShown() == true) {
					statusBanner.imageButton
							.setImageDrawable(c.getResources()
									.getDrawable(
											R.drawable.icn_status_refresh));
					statusBanner.imageButton.setContentDescription("Refresh");
					statusBanner.extraInfo.setVisibility(View.GONE);
					startLoginService(c);
				} else {
					startLoginService(c);
				}
			}
		});

		statusBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only fills the explanation when it is hidden, so repeated taps do not reset it.
				if (!statusBanner.extraInfo.isShown()) {
					statusBanner.extraInfo.setVisibility(View.VISIBLE);
					statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
					statusBanner.extraInfo
							.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use Refresh to connect again.");
				}
			}
		});

		locationUpdate(false);
	}

	/**************** START INTERNATIONAL AVAILABILITY ************************************/

	/**
	 * Set up the contents of the international availability view for display
	 */

	private void setUpInternationalAccessView() {

		// Fills the country columns from the stored comma-separated list, then chooses one of
		// three states: eligible and not opted in shows the list with the opt-in button; already
		// opted in shows the list without the button; otherwise the ineligible message replaces
		// the list.
		RelativeLayout country_container = (RelativeLayout) layout.findViewById(R.id.fon_country_container);

		CustomTextRoboto title = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_title);
		CustomTextRoboto ineligible = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_ineligible);

		String countryListString = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.dynamic_country_list), null);

		if (countryListString != null) {
			// Split the countries over two columns of up to seven entries each
			CustomTextRoboto column1 = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_column1);
			CustomTextRoboto column2 = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_column2);

			// Entries are placed by index: 0–6 go in column one, 7–13 in column two, and any later
			// ones are dropped. With 16 countries, for example, the last two are not shown.
			String[] countryList = countryListString.split(",");

			int i=0;
			String col1 = "", col2 = "";
			for (String country : countryList) {
				if (i<7) {
					col1 += "\u2022 " + country + "\n";
				}
				else if (i<14) {
					col2 += "\u2022 " + country + "\n";
				}
				i++;
			}

			column1.setText(col1);
			column2.setText(col2);
		}
		else {
			// With no stored list, the columns keep their layout text, but the visibility logic
			// below still runs.
			Log.w("StatusFragment", "Countries not yet downloaded.");
		}

		//Show button if not already opted in and eligible
		if (!mPreferences.getBoolean(getResources().getString(R.string.pref_fonInternational),false) && GenericUtils.usernameEligibleForFONInternational(getActivity().getApplicationContext())) {
			// Can opt in
			// Show title and country list ready to opt in
			title.setVisibility(View.VISIBLE);
			country_container.setVisibility(View.VISIBLE);

			ineligible.setVisibility(View.GONE);
			internationalAvailabilityOptInButton.setVisibility(View.VISIBLE);
		}
		else if (mPreferences.getBoolean(getResources().getString(R.string.pref_fonInternational),false)) {
			// Already opted in, remove button
			title.setVisibility(View.VISIBLE);
			country_container.setVisibility(View.VISIBLE);

			ineligible.setVisibility(View.GONE);
			internationalAvailabilityOptInButton.setVisibility(View.GONE);
		}
		else {
			// Not eligible, remove button and replace countries with message
			title.setVisibility(View.GONE);
			country_container.setVisibility(View.GONE);

			ineligible.setVisibility(View.VISIBLE);
			internationalAvailabilityOptInButton.setVisibility(View.GONE);
		}

		// Display the international availability view
		internationalAvailabilityView.setVisibility(View.VISIBLE);
	}

}
