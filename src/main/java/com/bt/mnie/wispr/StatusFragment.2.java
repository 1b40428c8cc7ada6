/*
 * Shows the progress and outcome of a hotspot login on a status banner, driven by result
 * broadcasts. The receiver reads a result string and an SSID from each broadcast's extras and
 * picks one branch per result. Most branches set the banner's state, label, action button and
 * expandable text, and attach click handlers that either reveal that text or call
 * startLoginService to retry. Most final results also cancel message 0 on handler, dismiss
 * reestablishdialog, call locationUpdate and report the new link state to
 * connectionChangeListener. Credential and reply-code failures also open popups, activities or a
 * dialog built from parsed error data, and the opt-in listeners at the end store a preference
 * before retrying.
 */
package com.bt.mnie.wispr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.bt.mnie.btwificonfig.DynamicErrorInfo;
import com.bt.mnie.btwificonfig.ErrorButton;
import com.bt.mnie.btwificonfig.ErrorFileParser;
import com.bt.mnie.welcomescreens.SelectUserGroupActivity;
import com.bt.mnie.welcomescreens.SelectUserGroupActivityTablet;
import com.bt.mnie.welcomescreens.TR_more_info;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.APTypeUtils;
import com.bt.reporting.omniture.AMCHelper;

import java.util.ArrayList;

/**
 * Receives the broadcast results through its receiver and also serves as both listeners of the
 * incorrect-details popup, which the credentials-error branch builds with this fragment passed
 * twice.
 */
public class StatusFragment extends Fragment implements IncorrectDetailsPopUp.OnViewHelpClickedListener,
		IncorrectDetailsPopUp.OnUpdateLoginDetailsClickedListener {
	/**
	 * Static, so one value is shared by every instance. It is set to true when a credentials popup
	 * or activity is launched, and it is reset by the two-argument constructor. This stops
	 * repeated credential-error broadcasts from stacking several popups on the user.
	 */
	public static boolean dialogShown;
	/**
	 * Context used inside the click handlers to load drawables and colours and to call
	 * startLoginService. The drawables set directly in each branch use the receiver's own context
	 * parameter instead.
	 */
	private Context c;
	/**
	 * Progress dialog that most final results dismiss and then set to null, so a later result
	 * skips the dismiss call instead of dismissing the same dialog twice.
	 */
	private ProgressDialog reestablishdialog = null;
	/**
	 * Receives the auto-login flag on a credentials error and the opt-in flag from
	 * fonAgreeClickListener.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Every branch rewrites this banner's children: statusLabel, hotspotLabel, statusIcon,
	 * progressBar, imageButton and extraInfo. Handlers set by an earlier result stay attached
	 * until a later branch replaces them. The STEP branches only turn off clicking and leave the
	 * old handlers in place.
	 */
	private StatusBanner statusBanner;
	/**
	 * Only read here as a gate: connectionChangeListener is notified only while this view
	 * reference is non-null.
	 */
	private ImageView revealHideIcon;

	/**
	 * Boxed Boolean set to false by the failed and stopped states and by every non-STEP result.
	 * The STEP branches return before that reset, so they leave it unchanged while progress is
	 * shown.
	 */
	private Boolean connecting;
	/**
	 * Cleared at the start of each broadcast and set to true only at the end of the
	 * credentials-error branch, so it reflects only the most recent result.
	 */
	private boolean showHelpIcon = false;

	/**
	 * 2 * 60000 = 120000 milliseconds, which is two minutes.
	 */
	private final int LOCATE_TIMEOUT_MS = 2 * 60000;
	/**
	 * Delay in milliseconds before message 0 reaches handler after STEP_ONE. A final result that
	 * arrives within these 2000 ms removes the message before it is delivered.
	 */
	private final int LAST_CONNECT_TIMEOUT = 2000;

	/**
	 * Used to test whether the active network is a connected mobile data link when no wi-fi
	 * connection is reported.
	 */
	private ConnectivityManager connectManager;

	/**
	 * Only message code 0 is posted to and removed from this handler here. Its handling lives in
	 * StatusBarHandler.
	 */
	private StatusBarHandler handler;
	/**
	 * Opt-in panel. fonInternationalOptInListener shows it, and the agree and disagree listeners
	 * at the end hide it.
	 */
	private RelativeLayout fonOptin;
	/**
	 * Hidden for good once the user agrees in the opt-in panel.
	 */
	private Button internationalAvailabilityOptInButton;

	// Reacts to the state broadcasts of the login process and updates the status banner
	private final BroadcastReceiver wisprManagerReceiver = new BroadcastReceiver() {

		// Dispatches in three passes. First come the STATE_ values, compared case-insensitively.
		// Then STEP_ progress values, which return early. Then the remaining results, compared
		// case-sensitively with equals or startsWith. getExtras() and result are used without null
		// checks, so every broadcast sent here must carry query_result.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reset before handling every result, so only the credentials-error branch can leave
			// it true.
			showHelpIcon = false;
			String result = intent.getExtras().getString("query_result");
			// The SSID picks between the two hotspot wordings and states. It also becomes the
			// expanded text shown for ONE_PRIVATE_HOTSPOT.
			String ssid = intent.getExtras().getString("ssid_result");
			String response_code = intent.getExtras().getString("response_code");

			// After one of the three STATE_ branches runs, control falls through to the checks
			// below. No later test matches a STATE_ value, so only connecting = false runs there.
			if (result.equalsIgnoreCase("STATE_FAILED")) {
				// We've failed - Displayed is error message and help
				// button as last status.

				if (revealHideIcon != null && connectionChangeListener != null) {
					// The second argument is false here. It is true only in the credentials-error
					// branch, which marks a rejected log-in rather than a plain loss of
					// connection.
					connectionChangeListener.ConnectionChange(false, false);
				}

				// Cancels the STEP_ONE timeout message so it cannot arrive after this final state
				// has been drawn.
				handler.removeMessages(0);
				statusBanner.noConnectionState();
				statusBanner.statusLabel.setText("No connection to hotspot");
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				// Retry button. A tap always restarts login; if the explanation is open, it is
				// first collapsed and the icon reset to refresh.
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo.setVisibility(View.GONE);
							startLoginService(c);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setClickable(true);
				// Banner tap only expands the explanation and does nothing when it is already
				// shown. In this branch the button never turns into a close control.
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources().getColor(
									R.color.black));
							statusBanner.extraInfo
									.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use refresh to connect again.");
						}
					}
				});

				// Final-state cleanup shared with most branches below. locationUpdate receives
				// false in every branch that reports false to connectionChangeListener.
				connecting = false;
				clearNotification();
				locationUpdate(false);
				// contextHelpManager is null when the no-argument constructor was used, hence the
				// check. Every branch that calls it passes (4, 0), except one case of the
				// credentials error.
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);
			} else if (result.equalsIgnoreCase("STATE_STOPPED")) {
				// We're in a stopped state - Error message ready for display
				// on banner press

				if (revealHideIcon != null && connectionChangeListener != null) {
					// Same layout as STATE_FAILED, but without the status label text or an
					// explicit setClickable call. setOnClickListener below makes the banner
					// clickable on its own.
					connectionChangeListener.ConnectionChange(false, false);
				}

				handler.removeMessages(0);
				clearNotification();
				connecting = false;

				statusBanner.noConnectionState();
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo.setVisibility(View.GONE);
							startLoginService(c);
						}else {
							startLoginService(c);
						}
					}
				});
				// Android's setOnClickListener also sets the view clickable, so the banner accepts
				// taps even without a setClickable(true) call here.
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources().getColor(
									R.color.black));
							statusBanner.extraInfo
									.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use Refresh to connect again.");
						}
					}
				});

				locationUpdate(false);
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.equalsIgnoreCase("STATE_RESETTING")) {
				// Only clears the notification and the help icon. The banner, connecting and the
				// pending message 0 are left as the previous result set them.
				clearNotification();
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);
			}
            
			// Progress values redraw the banner as busy and return. This skips the reset of
			// connecting and the final-state dispatch below. A STEP_ value other than the three
			// named here still reaches the return.
			if (result.startsWith("STEP") ) {
				if (result.equals("STEP_ONE")) {
					// Checking network environment
					statusBanner.privateHotspotState();
					statusBanner.statusLabel.setText("Checking network conditions");
					statusBanner.hotspotLabel.setText("");
					statusBanner.statusIcon.setVisibility(View.GONE);
					statusBanner.progressBar.setVisibility(View.VISIBLE);
					// Not clickable while checking, so the previous result's banner handler cannot
					// fire. That handler stays attached and works again once a final branch makes
					// the banner clickable.
					statusBanner.setClickable(false);
					statusBanner.imageButton.setVisibility(View.GONE);
					statusBanner.extraInfo.setVisibility(View.GONE);

					// Arms the 2000 ms timeout. Every later final branch except STATE_RESETTING
					// calls removeMessages(0). STEP_TWO and STEP_THREE neither arm nor cancel it.
					handler.sendEmptyMessageDelayed(0, LAST_CONNECT_TIMEOUT);
				} else if (result.equals("STEP_TWO")) {
					// Attempting login
					statusBanner.privateHotspotState();
					statusBanner.setClickable(false);
					// The label wording depends on the SSID check in APTypeUtils. STEP_THREE
					// repeats the same test.
					if (APTypeUtils.isFonSSID(ssid)) {
						statusBanner.statusLabel.setText("Connecting to FON Wi-fi hotspot");
					} else {
						statusBanner.statusLabel.setText("Connecting to BT Wi-fi hotspot");
					}
					
	    			
					statusBanner.hotspotLabel.setText("");
					statusBanner.statusIcon.setVisibility(View.GONE);
					statusBanner.progressBar.setVisibility(View.VISIBLE);
					statusBanner.extraInfo.setVisibility(View.GONE);
					statusBanner.imageButton.setVisibility(View.GONE);
					

				} else if (result.equals("STEP_THREE")) {
					// Attempting login
					statusBanner.setClickable(false);
					statusBanner.privateHotspotState();
					statusBanner.hotspotLabel.setText("");
					if (APTypeUtils.isFonSSID(ssid)) {
						statusBanner.statusLabel.setText("Connecting to FON Wi-fi hotspot");
					} else {
						statusBanner.statusLabel.setText("Connecting to BT Wi-fi hotspot");
					}
	    			
					statusBanner.statusIcon.setVisibility(View.GONE);
					statusBanner.progressBar.setVisibility(View.VISIBLE);
					statusBanner.extraInfo.setVisibility(View.GONE);
					statusBanner.imageButton.setVisibility(View.GONE);

				}
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

				return;
			}

			// Every result that is not a STEP_ value reaches this line, including the STATE_ ones
			// handled above.
			connecting = false;
			// For the three no-wi-fi results, the banner depends on the active network. A
			// connected TYPE_MOBILE network shows the data state and reports a connection.
			// Otherwise the banner shows no connection. A null NetworkInfo counts as no data link.
			if (result.equals("ONE_NO_CONNECTION")) {
				handler.removeMessages(0);
				// getActiveNetworkInfo returns null when there is no active network, and the info
				// != null test covers that case.
				NetworkInfo info = connectManager.getActiveNetworkInfo();
				if (info != null && info.isConnected()
						&& info.getType() == ConnectivityManager.TYPE_MOBILE) {	
					if (revealHideIcon != null && connectionChangeListener != null) {
						connectionChangeListener.ConnectionChange(true, false);
					}

					statusBanner.dataConnectionState();

					statusBanner.setClickable(true);
					statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
					statusBanner.imageButton.setContentDescription("Refresh");
					statusBanner.imageButton.setVisibility(View.VISIBLE);
					statusBanner.imageButton.setClickable(true);
					// Here the button closes the explanation when it is open, collapsing it
					// without a retry. When the explanation is closed, the button restarts login.
					statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown()) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_refresh));
								statusBanner.imageButton.setContentDescription("Refresh");
								statusBanner.extraInfo
										.setVisibility(View.GONE);
							}else {
								startLoginService(c);
							}
						}
					});
					// Banner tap opens the explanation and turns the button into a cross described
					// as Close. That pairs with the button handler above, whose first branch
					// undoes it.
					statusBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown() == false) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_cross));
								statusBanner.imageButton.setContentDescription("Close");
								statusBanner.extraInfo.setVisibility(View.VISIBLE);
								// White text is used in the mobile-data cases and black text in
								// the no-connection cases of these three results.
								statusBanner.extraInfo.setTextColor(c.getResources()
										.getColor(R.color.white));
								statusBanner.extraInfo.setText("You have no wi-fi connection. Check that your mobile's wi-fi is turned on and connect to a BT Wi-fi network");
							}
						}
					});
					
					// Passes true, as the mobile case of ONE_WIFI_OFF does. The mobile case of
					// ONE_NO_AP passes false.
					locationUpdate(true);

				} else {
					if (revealHideIcon != null && connectionChangeListener != null) {
						connectionChangeListener.ConnectionChange(false, false);
					}
					statusBanner.noConnectionState();
					// This no-connection case sets the refresh icon but no content description.
					// The description left from the previous result stays.
					statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
					statusBanner.imageButton.setVisibility(View.VISIBLE);
					statusBanner.imageButton.setClickable(true);
					statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown()) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_refresh));
								statusBanner.imageButton.setContentDescription("Refresh");
								statusBanner.extraInfo
										.setVisibility(View.GONE);
							}else {
								startLoginService(c);
							}
						}
					});
					statusBanner.setClickable(true);
					statusBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown() == false) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_cross));
								statusBanner.imageButton.setContentDescription("Close");
								statusBanner.extraInfo.setVisibility(View.VISIBLE);
								statusBanner.extraInfo.setTextColor(c.getResources()
										.getColor(R.color.black));
								statusBanner.extraInfo.setText("Check that your mobile's wi-fi is turned on and connected, or that you've got a mobile data signal.");
							}
						}
					});
                    
					locationUpdate(false);

				}

				// ONE_NO_CONNECTION leaves reestablishdialog alone. ONE_NO_AP and ONE_WIFI_OFF
				// dismiss it.
				clearNotification();
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.equals("ONE_NO_AP")) {
				handler.removeMessages(0);

				NetworkInfo info = connectManager.getActiveNetworkInfo();
				if (info != null && info.isConnected()
						&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (revealHideIcon != null && connectionChangeListener != null) {
						connectionChangeListener.ConnectionChange(true, false);
					}
					statusBanner.dataConnectionState();
					statusBanner.setClickable(true);
					statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
					statusBanner.imageButton.setContentDescription("Refresh");
					statusBanner.imageButton.setVisibility(View.VISIBLE);
					statusBanner.imageButton.setClickable(true);
					statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown()) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_refresh));
								statusBanner.imageButton.setContentDescription("Refresh");
								statusBanner.extraInfo
										.setVisibility(View.GONE);
							}else {
								startLoginService(c);
							}
						}
					});
					statusBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown() == false) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_cross));
								statusBanner.imageButton.setContentDescription("Close");
								statusBanner.extraInfo.setVisibility(View.VISIBLE);
								statusBanner.extraInfo.setTextColor(c.getResources()
										.getColor(R.color.white));
								statusBanner.extraInfo.setText("You have no wi-fi connection. Check that your mobile's wi-fi is turned on and connect to a BT Wi-fi network");
							}
						}
					});
					// false even though a mobile data link is reported as connected just above.
					locationUpdate(false);

				} else {
					if (revealHideIcon != null && connectionChangeListener != null) {
						connectionChangeListener.ConnectionChange(false, false);
					}
					statusBanner.noConnectionState();
					statusBanner.setClickable(true);
					statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
					statusBanner.imageButton.setVisibility(View.VISIBLE);
					statusBanner.imageButton.setClickable(true);
					statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown()) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_refresh));
								statusBanner.imageButton.setContentDescription("Refresh");
								statusBanner.extraInfo
										.setVisibility(View.GONE);
							}else {
								startLoginService(c);
							}
						}
					});
					statusBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown() == false) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_cross));
								statusBanner.imageButton.setContentDescription("Close");
								statusBanner.extraInfo.setVisibility(View.VISIBLE);
								statusBanner.extraInfo.setTextColor(c.getResources()
										.getColor(R.color.black));
								statusBanner.extraInfo
										.setText("You're not connected to a wi-fi network. Go to the Settings app and select a wi-fi network to get connected.");
							}
						}
					});
					locationUpdate(false);

				}

				// Setting the field to null after dismissing it means a later result skips this
				// step.
				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}

				clearNotification();
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.equals("ONE_WIFI_OFF")) {
				handler.removeMessages(0);
				NetworkInfo info = connectManager.getActiveNetworkInfo();
				if (info != null && info.isConnected()
						&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (revealHideIcon != null && connectionChangeListener != null) {
						connectionChangeListener.ConnectionChange(true, false);
					}
					statusBanner.dataConnectionState();
					statusBanner.setClickable(true);
					statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
					statusBanner.imageButton.setContentDescription("Refresh");
					statusBanner.imageButton.setVisibility(View.VISIBLE);
					statusBanner.imageButton.setClickable(true);
					statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown()) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_refresh));
								statusBanner.imageButton.setContentDescription("Refresh");
								statusBanner.extraInfo
										.setVisibility(View.GONE);
							}else {
								startLoginService(c);
							}
						}
					});
					statusBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown() == false) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_cross));
								statusBanner.imageButton.setContentDescription("Close");
								statusBanner.extraInfo.setVisibility(View.VISIBLE);
								statusBanner.extraInfo.setTextColor(c.getResources()
										.getColor(R.color.white));
								statusBanner.extraInfo.setText("You have no wi-fi connection. Check that your mobile's wi-fi is turned on and connect to a BT Wi-fi network");
							}
						}
					});
					locationUpdate(true);

				} else {
					if (revealHideIcon != null && connectionChangeListener != null) {
						connectionChangeListener.ConnectionChange(false, false);
					}
					statusBanner.noConnectionState();
					statusBanner.setClickable(true);
					statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
					statusBanner.imageButton.setVisibility(View.VISIBLE);
					statusBanner.imageButton.setClickable(true);
					statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown()) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_refresh));
								statusBanner.imageButton.setContentDescription("Refresh");
								statusBanner.extraInfo
										.setVisibility(View.GONE);
							}else {
								startLoginService(c);
							}
						}
					});
					statusBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (statusBanner.extraInfo.isShown() == false) {
								statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
										R.drawable.icn_status_cross));
								statusBanner.imageButton.setContentDescription("Close");
								statusBanner.extraInfo.setVisibility(View.VISIBLE);
								statusBanner.extraInfo.setTextColor(c.getResources()
										.getColor(R.color.black));
								statusBanner.extraInfo
									.setText("Check that your mobile's wi-fi is turned on and connected, or that you've got a mobile data signal.");
							}
						}
					});
					locationUpdate(false);

				}

				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}

				clearNotification();
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.equals("ONE_HOTSPOT_BUSY")) {
				// Hotspot is busy, please try again later
				if (revealHideIcon != null && connectionChangeListener != null) {
					connectionChangeListener.ConnectionChange(false, false);
				}
				handler.removeMessages(0);
				statusBanner.noConnectionState();
				statusBanner.setClickable(true);
				statusBanner.statusLabel.setText("No connection to hotspot");
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo.setVisibility(View.GONE);
							// The retry happens whether or not the explanation was open. In the
							// no-wi-fi branches the same open case only collapses it.
							startLoginService(c);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources().getColor(
									R.color.black));
							statusBanner.extraInfo
									.setText("The hotspot you are trying to use is too busy for you to connect. Use refresh to try to connect again.");
						}
					}
				});
				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}

				clearNotification();
				locationUpdate(false);
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.equals("THREE_CREDENTIALS_ERROR")) {
				// We've failed due to incorrect logins
				if (revealHideIcon != null && connectionChangeListener != null) {
					// true as the second argument marks a credentials failure, unlike every other
					// branch.
					connectionChangeListener.ConnectionChange(false, true);
				}
				// commit writes synchronously on this thread, so the flag is stored before the
				// popups below are launched.
				mPreferences.edit()
						.putBoolean("AutoLogin failed", false)
						.commit();

				handler.removeMessages(0);

				statusBanner.noConnectionState();
				statusBanner.setClickable(true);

				statusBanner.statusLabel.setText("No connection to hotspot");
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				// As in the no-wi-fi branches, an open explanation is only collapsed here. Login
				// restarts only from the closed state.
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo.setVisibility(View.GONE);
							
						}else {
							startLoginService(c);
						}
					}
				});
				// Reads the service ID and the username and password, the latter two stored under
				// the smune and smpse string resources. Missing keys read as empty strings.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
				String serviceId = preferences.getString(
						"serviceID", "");
				String BTUsername = preferences.getString(
						getString(R.string.smune), "");
				String BTPassword = preferences.getString(
						getString(R.string.smpse), "");
				// Fall back to the stored WISPr credentials
				if (BTUsername.equals("") && BTPassword.equals("")) {
					BTUsername = preferences.getString("WisprUsername", "");
					BTPassword = preferences.getString("WisprPassword", "");
				}

                // Three cases. If all three values are non-empty, a separate popup activity is
                // started. If the username and password are present but the service ID is empty,
                // fragRequester is asked for fragment 9 with verify_credentials true. In any other
                // case, for example username "a" with an empty password, the in-app popup is
                // shown.
                if (!BTUsername.equals("") && !BTPassword.equals("") && !serviceId.equals("")) {
                    statusBanner.extraInfo
                            .setText("There's a problem using the BT One Phone log-in details stored in the app to connect to the hotspot. See help for more information.");
                    // The static flag lets only the first credentials error since the last reset
                    // open a popup. Later errors only redraw the banner.
                    if (!dialogShown) {
                        dialogShown=true;
                        Intent download = new Intent();
                        download.setClass(getActivity(), ConsulateIncorrectDetailsPopUp.class);
                        getActivity().startActivity(download);
                    }

                    if (contextHelpManager != null)
                        contextHelpManager.modifyVisibility(4, 0);
                }else if (!BTUsername.equals("") && !BTPassword.equals("")) {
                    // The returned instance is not used here.
                    AMCHelper.getInstance();
                    Bundle b = new Bundle();
                    b.putBoolean("came_from_Link", false);
                    b.putBoolean("verify_credentials", true);
                    // This case sets no extraInfo text and does not touch the help icon. The
                    // banner tap below reveals whatever text extraInfo already holds.
                    fragRequester.requestFragment(9, b);
                }else {
                    statusBanner.extraInfo
                            .setText("There's a problem using the log-in details stored in the app to connect to the hotspot. See Help for more information.");
                    // Same one-popup guard as above, this time for the in-app dialog that calls
                    // back into this fragment.
                    if (!dialogShown) {
                        dialogShown=true;
                        IncorrectDetailsPopUp popup = new IncorrectDetailsPopUp(
                                getActivity(), StatusFragment.this,
                                StatusFragment.this);
                        popup.showDialog();
                    }
					// The only call that passes (0, 0). Every other call in the receiver passes
					// (4, 0).
					if (contextHelpManager != null)
                        contextHelpManager.modifyVisibility(0, 0);
                }
				// The explanation text was set above in the first and last cases. This tap only
				// reveals it and turns the button into a close control.
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_cross));
							statusBanner.imageButton.setContentDescription("Close");
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources().getColor(
									R.color.black));
						}
					}
				});

				connecting = false;
				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}

				locationUpdate(false);
				// Set last, so only this branch leaves the flag true until the next broadcast
				// resets it.
				showHelpIcon = true;

 			} else if (result.startsWith("REPLY_")) {
 				// We've failed reply code - display the reply code message and
				// help button as last status.

				if (revealHideIcon != null && connectionChangeListener != null) {
					// Reply-code failure. The banner shows no connection, and the explanation
					// refers to the stored log-in details.
					connectionChangeListener.ConnectionChange(false, false);
				}

				handler.removeMessages(0);
				statusBanner.noConnectionState();
				statusBanner.setClickable(true);
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo
									.setVisibility(View.GONE);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_cross));
							statusBanner.imageButton.setContentDescription("Close");
							statusBanner.extraInfo.setTextColor(c.getResources().getColor(
									R.color.black));
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo
									.setText("There's a problem using the log-in details stored in the app to connect to the hotspot. See Help for more information.");
						}
					}
				});

				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}
				locationUpdate(false);

				// The reply code follows the first underscore
				String[] keys = result.split("_");

				// Looks up the code in the HotspotReplyErrors error data. A null result means no
				// dialog; only the banner changes above take effect.
				DynamicErrorInfo dfi = ErrorFileParser.getErrorDetail(c, keys[1], "HotspotReplyErrors");
				if(dfi != null)
				{
					// Built on the host activity, so the fragment must be attached when this
					// broadcast arrives.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

					// Title and message are set only when non-empty, so the dialog can show with
					// either one missing.
					if(dfi.getAlertTitle() != null && !dfi.getAlertTitle().equals(""))
					{

						alertDialog.setTitle(dfi.getAlertTitle());
					}

					if(dfi.getAlertMessage() != null && !dfi.getAlertMessage().equals(""))
					{
						alertDialog.setMessage(dfi.getAlertMessage());
					}

					// The parsed buttons fill at most three dialog slots. Index 0 becomes the
					// negative button, 1 the positive and 2 the neutral. Any further entries are
					// ignored.
					ArrayList<ErrorButton> posButtons = (ArrayList<ErrorButton>) dfi.getErrorButton();

					if(posButtons != null && !posButtons.isEmpty())
					{
						// Each slot's handler reads the button's action. OpenURL with a non-empty
						// URL dismisses the dialog and opens the URL with ACTION_VIEW. T2R with a
						// non-empty parameter opens user-group selection. ShowView maps known
						// parameters to a help page. Anything else just dismisses the dialog.
						alertDialog.setNegativeButton(posButtons.get(0).getButtonLabel(), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int btnIndex) {

								// posButtons is effectively final, which lets these anonymous
								// handlers read it when a tap happens.
								if(posButtons.get(0).getButtonAction().equals("OpenURL") && !posButtons.get(0).getButtonURLAction().equals("")){

									dialog.dismiss();
									Intent intent = new Intent();

									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(posButtons.get(0).getButtonURLAction()));
									getActivity().startActivity(intent);


								}else if(posButtons.get(0).getButtonAction().equals("T2R") && !posButtons.get(0).getButtonParameter().equals("")){
									Intent intent = null;

									// Picks the tablet or phone version of the user-group
									// selection screen. Both receive the button parameter as the
									// layout extra.
									if(GenericUtils.isTablet(getActivity()))
									{
										//If Device Type is TABLET
										intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
									}
									else
									{
										//If Device Type is a PHONE
										intent = new Intent(getActivity(), SelectUserGroupActivity.class);
									}				

									intent.putExtra("layout", posButtons.get(0).getButtonParameter());
									
									getActivity().startActivity(intent);

								}else if(posButtons.get(0).getButtonAction().equals("ShowView") && !posButtons.get(0).getButtonParameter().equals("")){

									Intent intent = null;
									// Four parameters map to a More_info_page value. For example,
									// consBBMoreHelp opens TR_more_info with homeBB. An unknown
									// parameter leaves intent null, and the dialog is dismissed
									// instead.
									if(posButtons.get(0).getButtonParameter().equals("consBBMoreHelp"))
									{
										intent = new Intent(getActivity(), TR_more_info.class);
										intent.putExtra("More_info_page", "homeBB");
									}
									else if(posButtons.get(0).getButtonParameter().equals("BTOMoreHelp"))
									{
										intent = new Intent(getActivity(), TR_more_info.class);
										intent.putExtra("More_info_page", "Mobile");
									}
									else if(posButtons.get(0).getButtonParameter().equals("BSubMoreHelp"))
									{
										intent = new Intent(getActivity(), TR_more_info.class);
										intent.putExtra("More_info_page", "corp_sub");
									}
									else if(posButtons.get(0).getButtonParameter().equals("PaySubMoreHelp"))
									{
										intent = new Intent(getActivity(), TR_more_info.class);
										intent.putExtra("More_info_page", "pay_sub");	
									}

									if(intent != null)
									{
										getActivity().startActivity(intent);
									}else{
										dialog.dismiss();
									}



								}else{
									dialog.dismiss();
								}

								
							}
						});



						// The positive button mirrors slot 0 exactly, but reads the entry at index
						// 1.
						if(posButtons.size() > 1){

							alertDialog.setPositiveButton(posButtons.get(1).getButtonLabel(), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int btnIndex) {

									
									if(posButtons.get(1).getButtonAction().equals("OpenURL") && !posButtons.get(1).getButtonURLAction().equals("")){

										dialog.dismiss();
										Intent intent = new Intent();

										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(posButtons.get(1).getButtonURLAction()));
										getActivity().startActivity(intent);


									}else if(posButtons.get(1).getButtonAction().equals("T2R") && !posButtons.get(1).getButtonParameter().equals("")){
										Intent intent = null;

										if(GenericUtils.isTablet(getActivity()))
										{
											//If Device Type is TABLET
											intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
										}
										else
										{
											//If Device Type is a PHONE
											intent = new Intent(getActivity(), SelectUserGroupActivity.class);
										}					
											
										intent.putExtra("layout", posButtons.get(1).getButtonParameter());
										
										getActivity().startActivity(intent);

									}else if(posButtons.get(1).getButtonAction().equals("ShowView") && !posButtons.get(1).getButtonParameter().equals("")){

										Intent intent = null;
										if(posButtons.get(1).getButtonParameter().equals("consBBMoreHelp"))
										{
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "homeBB");
										}
										else if(posButtons.get(1).getButtonParameter().equals("BTOMoreHelp"))
										{
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "Mobile");
										}
										else if(posButtons.get(1).getButtonParameter().equals("BSubMoreHelp"))
										{
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "corp_sub");
										}
										else if(posButtons.get(1).getButtonParameter().equals("PaySubMoreHelp"))
										{
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "pay_sub");	
										}

										if(intent != null)
										{
											getActivity().startActivity(intent);
										}else{
											dialog.dismiss();
										}
									}else{
										dialog.dismiss();
									}
								}
							});

						}

						// The neutral button mirrors slot 0, using the entry at index 2, and is
						// only added when at least three buttons were parsed.
						if(posButtons.size() > 2){

							alertDialog.setNeutralButton(posButtons.get(2).getButtonLabel(), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int btnIndex) {

									if(posButtons.get(2).getButtonAction().equals("OpenURL") && !posButtons.get(2).getButtonURLAction().equals("")){

										dialog.dismiss();
										Intent intent = new Intent();

										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(posButtons.get(2).getButtonURLAction()));
										getActivity().startActivity(intent);


									}else if(posButtons.get(2).getButtonAction().equals("T2R") && !posButtons.get(2).getButtonParameter().equals("")){
										Intent intent = null;
										
										if(GenericUtils.isTablet(getActivity()))
										{
											//If Device Type is TABLET
											intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
										}
										else
										{
											//If Device Type is a PHONE
											intent = new Intent(getActivity(), SelectUserGroupActivity.class);
										}										
																		
										intent.putExtra("layout", posButtons.get(2).getButtonParameter());
										
										getActivity().startActivity(intent);

									}else if(posButtons.get(2).getButtonAction().equals("ShowView") && !posButtons.get(2).getButtonParameter().equals("")){

										Intent intent = null;
										if(posButtons.get(2).getButtonParameter().equals("consBBMoreHelp"))
										{
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "homeBB");
										}
										else if(posButtons.get(2).getButtonParameter().equals("BTOMoreHelp"))
										{
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "Mobile");
										}
										else if(posButtons.get(2).getButtonParameter().equals("BSubMoreHelp"))
										{

											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "corp_sub");
										}
										else if(posButtons.get(2).getButtonParameter().equals("PaySubMoreHelp"))
										{
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "pay_sub");	
										}										
										if(intent != null)
										{
											getActivity().startActivity(intent);
										}else{
											dialog.dismiss();
										}

									}else{
										dialog.dismiss();
									}
								}
							});
						}

					}

					// Shown whenever error details were found, even if no title, message or
					// buttons were set.
					AlertDialog alert = alertDialog.create();
					alert.show();
				}
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.startsWith("TWO_ALREADY_CONNECTED")
					|| result.startsWith("THREE_LOGIN_SUCCESS")
					|| result.equals("ONE_CONNECTED_BT8021X")) {
				// We are already connected

				if (revealHideIcon != null && connectionChangeListener != null) {
					connectionChangeListener.ConnectionChange(true, false);
				}

				handler.removeMessages(0);

				// The SSID check picks between the two connected banner states, as it does for the
				// progress labels.
				if (APTypeUtils.isFonSSID(ssid)) {
					statusBanner.fonHotspotState();
				} else {
					statusBanner.btHotspotState();
				}
				
				// The same accessibility text is used for both connected states.
				statusBanner.setContentDescription("Currently connected to BT Wi-fi hotspot");
				// The banner cannot expand in this state. The button's handler restarts login on
				// every tap without checking extraInfo.
				statusBanner.setClickable(false);
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						startLoginService(c);
						
					}
				});

				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}

				// true, as in every branch that reports a connection, apart from the mobile case
				// of ONE_NO_AP.
				locationUpdate(true);
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.startsWith("ONE_PRIVATE_HOTSPOT")) {
				if (revealHideIcon != null && connectionChangeListener != null) {
					connectionChangeListener.ConnectionChange(true, false);
				}
				handler.removeMessages(0);
				
				statusBanner.privateHotspotState();
				statusBanner.setClickable(true);
				statusBanner.imageButton.setVisibility(View.VISIBLE);

				clearNotification();
				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}
				locationUpdate(true);
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo
									.setVisibility(View.GONE);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_cross));
							statusBanner.imageButton.setContentDescription("Close");
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources()
									.getColor(R.color.white));
							// ssid is an effectively final local from onReceive, so this handler
							// shows the SSID from this broadcast even if later ones arrive.
							statusBanner.extraInfo.setText(ssid);
						}
					}
				});
				
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.startsWith("ONE_CORP_HOTSPOT")) {
				// Network without internet access. Unlike most failures, this branch does not
				// dismiss reestablishdialog.
				if (revealHideIcon != null && connectionChangeListener != null) {
					connectionChangeListener.ConnectionChange(false, false);
				}
				handler.removeMessages(0);

				clearNotification();
				statusBanner.noConnectionState();
				statusBanner.setClickable(true);
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo
									.setVisibility(View.GONE);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_cross));
							statusBanner.imageButton.setContentDescription("Close");
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources()
									.getColor(R.color.black));
							statusBanner.extraInfo
									.setText("The wi-fi network you're connected to doesn't have an internet connection. See Help for more information on what might be wrong.");
						}
					}
				});

				locationUpdate(false);
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.startsWith("TWO_ROGUE_HOTSPOT")) {
				// The hotspot could not be identified. The explanation says stored log-in details
				// will not be sent to it.
				if (revealHideIcon != null && connectionChangeListener != null) {
					connectionChangeListener.ConnectionChange(false, false);
				}
				handler.removeMessages(0);

				statusBanner.noConnectionState();
				statusBanner.setClickable(true);
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo
									.setVisibility(View.GONE);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_cross));
							statusBanner.imageButton.setContentDescription("Close");
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources()
									.getColor(R.color.black));
							statusBanner.extraInfo
									.setText("We've been unable to identify this hotspot. For security, we won't use your log-in details to try and connect.");
						}
					}
				});

                if (reestablishdialog != null) {
                    reestablishdialog.dismiss();
                    reestablishdialog = null;
                }

				clearNotification();
				locationUpdate(false);
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.equals("TWO_CERT_ERROR")) {
				// Same text as the rogue-hotspot branch, but the banner tap does not switch the
				// button to the cross. The button keeps the refresh icon while its first tap only
				// collapses the text. This branch also skips clearNotification.
				if (revealHideIcon != null && connectionChangeListener != null) {
					connectionChangeListener.ConnectionChange(false, false);
				}
				handler.removeMessages(0);

				statusBanner.noConnectionState();
				statusBanner.setClickable(true);
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo
									.setVisibility(View.GONE);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo
									.setTextColor(c.getResources().getColor(R.color.black));
							statusBanner.extraInfo
									.setText("We've been unable to identify this hotspot. For security, we won't use your log-in details to try and connect.");
						}
					}
				});

				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}

				locationUpdate(false);
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			} else if (result.equals("THREE_LOGIN_FAILED")) {
				// Generic login failure. Both button paths restart login, as in STATE_FAILED and
				// ONE_HOTSPOT_BUSY.
				if (revealHideIcon != null && connectionChangeListener != null) {
					connectionChangeListener.ConnectionChange(false, false);
				}
				handler.removeMessages(0);
				statusBanner.noConnectionState();
				statusBanner.setClickable(true);
				statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));
				statusBanner.imageButton.setContentDescription("Refresh");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);
				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown()) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_refresh));
							statusBanner.imageButton.setContentDescription("Refresh");
							statusBanner.extraInfo
									.setVisibility(View.GONE);
							// Collapses the explanation and retries in the same tap, unlike the
							// branches where an open explanation only closes.
							startLoginService(c);
						}else {
							startLoginService(c);
						}
					}
				});
				statusBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (statusBanner.extraInfo.isShown() == false) {
							statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(
									R.drawable.icn_status_cross));
							statusBanner.imageButton.setContentDescription("Close");
							statusBanner.extraInfo.setVisibility(View.VISIBLE);
							statusBanner.extraInfo.setTextColor(c.getResources()
									.getColor(R.color.black));
							statusBanner.extraInfo
									.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use Refresh to connect again.");
						}
					}
				});

				if (reestablishdialog != null) {
					reestablishdialog.dismiss();
					reestablishdialog = null;
				}

				locationUpdate(false);
				if (contextHelpManager != null)
					contextHelpManager.modifyVisibility(4, 0);

			}
		}

	};

	/**
	 * Notified with two flags: whether a connection exists and whether the failure was a
	 * credentials error. Calls are skipped while it or revealHideIcon is null.
	 */
	private ConnectionChangeListener connectionChangeListener;
	/**
	 * Null when the no-argument constructor was used. Every use in the receiver checks for that
	 * first.
	 */
	private DetailsActivity.ContextualHelpIconManager contextHelpManager;
    /**
     * Used only in the credentials-error case to request fragment 9 with a verify_credentials
     * bundle.
     */
    private DetailsActivity.FragmentRequester fragRequester;

    /**
     * Stores the help-icon manager and fragment requester used by the receiver. Resetting the
     * static dialogShown lets this new instance show a credentials popup once.
     */
    public StatusFragment(DetailsActivity.ContextualHelpIconManager contextualHelpIconManager, DetailsActivity.FragmentRequester fragRequester) {

        Log.d("StatusFragment","constructor");
        contextHelpManager = contextualHelpIconManager;
        this.fragRequester = fragRequester;
        dialogShown = false;
    }

    /**
     * Used by the system when it re-creates the fragment.
     */
    public StatusFragment() {
    }

	/**
	 * Opens the opt-in panel. Its agree and disagree buttons are handled by the two listeners
	 * below.
	 */
	private View.OnClickListener fonInternationalOptInListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			fonOptin.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener fonAgreeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// apply updates the in-memory preferences at once and writes to disk in the
			// background. The key comes from a string resource, so the same resource must be used
			// wherever the flag is read.
			mPreferences.edit()
					.putBoolean(getActivity().getResources().getString(R.string.pref_fonInternational), true)
					.apply();
			fonOptin.setVisibility(View.GONE);
			// Hiding the opt-in button after agreement stops the panel from being offered again in
			// this view.
			internationalAvailabilityOptInButton.setVisibility(View.GONE);
			// Retries the login right after the opt-in is stored.
			startLoginService(c);
		}
	};

	private View.OnClickListener fonDisagreeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Declining only hides the panel. No preference is written, so the opt-in button stays
			// available.
			fonOptin.setVisibility(View.GONE);
		}
	};

}
