/*
 * Turns login-status broadcasts into the look and behaviour of a status banner, and holds the
 * click handlers for an international opt-in panel. wisprManagerReceiver reads a status string and
 * an SSID from each broadcast and first matches three STATE_ values. It then sends STEP_ strings
 * to progress displays and every other string to a branch that sets the banner, rewires its button
 * and banner taps, notifies connectionChangeListener, calls locationUpdate and adjusts
 * contextHelpManager. A delayed handler message armed at STEP_ONE is cancelled by every named
 * branch except STATE_RESETTING. statusBanner, handler, connectManager and mPreferences are used
 * without null checks, so they must be set before a broadcast arrives.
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
 * Class StatusFragment
 * This fragment manages the display of status and the status bar input
 * It handles status update messages from the wisprmanager through a broadcast receiver.
 */
public class StatusFragment extends Fragment implements IncorrectDetailsPopUp.OnViewHelpClickedListener, IncorrectDetailsPopUp.OnUpdateLoginDetailsClickedListener {


    /**
     * Static, so every StatusFragment instance shares it. The constructor resets it to false, and
     * THREE_CREDENTIALS_ERROR sets it to true just before opening either credentials popup. A
     * repeat of that error therefore opens no second popup until another instance is constructed.
     */
    public static boolean dialogShown = false; //shows if the pop-up to update wispr details has been shown
    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    private final int LOCATE_TIMEOUT_MS = 2 * 60 * 1000;
    /**
     * Carries message what 0. STEP_ONE posts it with a LAST_CONNECT_TIMEOUT delay, and each
     * terminal branch calls removeMessages(0), so a result that arrives within that delay keeps it
     * from firing. STEP_TWO and STEP_THREE neither post nor remove it.
     */
    private StatusBarHandler handler;
    /**
     * Delay of 2000 ms for the message 0 posted at STEP_ONE.
     */
    private final int LAST_CONNECT_TIMEOUT = 2000;
    /**
     * Boxed Boolean. Every status that is not a STEP_ string sets it to false in the else branch,
     * and STATE_FAILED, STATE_STOPPED and THREE_CREDENTIALS_ERROR also set it in their own
     * branches.
     */
    private Boolean connecting;
    /**
     * Queried for the active network in the ONE_NO_CONNECTION, ONE_NO_AP and ONE_WIFI_OFF
     * branches, to tell a live mobile-data link from no usable network. It must be set before
     * those statuses arrive.
     */
    private ConnectivityManager connectManager;
    /**
     * Each branch that uses it dismisses it and then sets it to null. The null check lets a later
     * terminal status skip the dismissal, so the same dialog is never dismissed twice from here.
     */
    private ProgressDialog reestablishdialog = null;
    /**
     * Stored from the constructor argument.
     */
    private GoToHotspot goToHotspot;
    /**
     * Receives (connected, dataAvailable) pairs from the receiver. It gets (true, false) on a live
     * mobile-data link, a connected hotspot or a private hotspot, (false, true) only on
     * THREE_CREDENTIALS_ERROR, and (false, false) on the other failures. Every call also requires
     * revealHideIcon to be non-null.
     */
    private ConnectionChangeListener connectionChangeListener;
    private Context c;
    /**
     * Holds the credentials-error flag and the international opt-in flag. The credentials branch
     * reads the stored log-in details from the default shared preferences instead, through its own
     * lookup.
     */
    private SharedPreferences mPreferences;
    /**
     * Reset to false at the start of each broadcast and set to true only at the end of
     * THREE_CREDENTIALS_ERROR, so it reflects only the most recent status.
     */
    private boolean showHelpIcon = false;

    /**
     * Asked for fragment 9 when a stored user name and password exist but no serviceID does.
     */
    private DetailsActivity.FragmentRequester fragRequester;
    /**
     * Opt-in panel. fonInternationalOptInListener shows it, and the agree and disagree listeners
     * hide it.
     */
    private RelativeLayout fonOptin;

    /**
     * May be null; every use is guarded. Most branches call modifyVisibility(View.INVISIBLE,
     * View.VISIBLE). Only the credentials-error case with incomplete stored details passes
     * View.VISIBLE as the first argument.
     */
    private DetailsActivity.ContextualHelpIconManager contextHelpManager;

    /**
     * status banner
     * StatusBanner
     */
    private StatusBanner statusBanner;
    /**
     * Hidden once the user agrees in the opt-in panel. Disagreeing leaves it as it is.
     */
    private Button internationalAvailabilityOptInButton;
    /**
     * Read here only as a gate: while it is null, the receiver makes no connectionChangeListener
     * calls at all.
     */
    private ImageView revealHideIcon;

    /**
     * Receiver for login status messages from the wispr manager
     */
    private final BroadcastReceiver wisprManagerReceiver = new BroadcastReceiver() {
        // Two independent checks run on each broadcast: first the STATE_ chain, then the STEP_
        // versus everything-else split. A STATE_FAILED message therefore also reaches the else
        // branch below, where it only clears connecting, because no inner comparison matches it.
        public void onReceive(final Context vcontext, Intent i) {
            showHelpIcon = false;
            // The intent must carry extras with a non-null query_result, because text is compared
            // without a check. ssid_result is used for hotspot wording and shown as the
            // private-hotspot detail text.
            final String text = i.getExtras().getString("query_result");
            final String ssid = i.getExtras().getString("ssid_result");
            i.getExtras().getString("response_code");
            // STATE_ values are compared ignoring case, so "state_failed" lands here too. The
            // later comparisons use equals and startsWith, which are case-sensitive.
            if (text.equalsIgnoreCase("STATE_FAILED")) {
                // The (false, false) call is made only when both revealHideIcon and the listener
                // are set.
                if (revealHideIcon != null && connectionChangeListener != null) {
                    connectionChangeListener.ConnectionChange(false, false);
                }
                // Cancels the STEP_ONE delayed message so it cannot fire after the failure is
                // already on screen.
                handler.removeMessages(0);
                statusBanner.noConnectionState();
                statusBanner.statusLabel.setText("No connection to hotspot");
                statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                // In this state the button always restarts login. When extraInfo is open it first
                // restores the refresh icon and hides the text, then calls startLoginService;
                // otherwise it calls startLoginService directly.
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                            startLoginService(c);
                        }
                        else {
                            startLoginService(c);
                        }
                    }
                });
                // Undoes the setClickable(false) applied during the STEP_ progress displays.
                statusBanner.setClickable(true);
                // A banner tap only opens extraInfo. The button is not swapped to a close icon
                // here, so it keeps its refresh role while the text shows. Taps while the text is
                // already open do nothing.
                statusBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner.extraInfo.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use refresh to connect again.");
                        }
                    }
                });
                connecting = false;
                clearNotification();
                // Failures pass false to locationUpdate; connected states pass true.
                locationUpdate(false);
                if (contextHelpManager != null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                }

            } else if (text.equalsIgnoreCase("STATE_STOPPED")) {
                // Same display as STATE_FAILED, except that the status label is left as
                // noConnectionState sets it. setClickable(true) is not called, but
                // View.setOnClickListener makes the banner clickable when the listener is attached
                // below.
                if (revealHideIcon != null && connectionChangeListener != null) {
                    connectionChangeListener.ConnectionChange(false, false);
                }
                handler.removeMessages(0);
                clearNotification();
                connecting = false;
                statusBanner.noConnectionState();
                statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                // Always restarts login, hiding any open text first, just as in STATE_FAILED.
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                            startLoginService(c);
                        }
                        else {
                            startLoginService(c);
                        }
                    }
                });
                statusBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner.extraInfo.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use Refresh to connect again.");
                        }
                    }
                });
                locationUpdate(false);
                if (contextHelpManager != null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                }

            } else if (text.equalsIgnoreCase("STATE_RESETTING")) {
                // STATE_RESETTING only clears the notification and resets the help icon. It leaves
                // the banner, the button and any pending STEP_ONE message unchanged.
                clearNotification();
                if (contextHelpManager != null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                }
            }
            // STEP_ strings are progress updates. Each one keeps the banner unclickable with a
            // spinner and a hidden button. A STEP_ string other than the three below reaches only
            // the help-icon update.
            if (text.startsWith("STEP")) {
                if (text.equals("STEP_ONE")) {
                    statusBanner.privateHotspotState();
                    statusBanner.statusLabel.setText("Checking network conditions");
                    statusBanner.hotspotLabel.setText("");
                    statusBanner.statusIcon.setVisibility(View.GONE);
                    statusBanner.progressBar.setVisibility(View.VISIBLE);
                    // Stays unclickable until a terminal status arrives. Most of those make it
                    // clickable again; the success branch keeps it off.
                    statusBanner.setClickable(false);
                    statusBanner.imageButton.setVisibility(View.GONE);
                    statusBanner.extraInfo.setVisibility(View.GONE);
                    // Posts message 0 after 2000 ms. If STEP_ONE arrives twice within that window,
                    // two copies are queued, and a single removeMessages(0) in a terminal branch
                    // removes both.
                    handler.sendEmptyMessageDelayed(0, LAST_CONNECT_TIMEOUT);
                } else if (text.equals("STEP_TWO")) {
                    statusBanner.privateHotspotState();
                    statusBanner.setClickable(false);
                    // The label wording depends on APTypeUtils.isFonSSID(ssid). STEP_THREE makes
                    // the same choice.
                    if (APTypeUtils.isFonSSID(ssid)) {
                        statusBanner.statusLabel.setText("Connecting to FON Wi-fi hotspot");
                    }
                    else {
                        statusBanner.statusLabel.setText("Connecting to BT Wi-fi hotspot");
                    }

                    statusBanner.hotspotLabel.setText("");
                    statusBanner.statusIcon.setVisibility(View.GONE);
                    statusBanner.progressBar.setVisibility(View.VISIBLE);
                    statusBanner.extraInfo.setVisibility(View.GONE);
                    statusBanner.imageButton.setVisibility(View.GONE);
                } else if (text.equals("STEP_THREE")) {
                    statusBanner.setClickable(false);
                    statusBanner.privateHotspotState();
                    statusBanner.hotspotLabel.setText("");
                    if (APTypeUtils.isFonSSID(ssid)) {
                        statusBanner.statusLabel.setText("Connecting to FON Wi-fi hotspot");
                    }
                    else {
                        statusBanner.statusLabel.setText("Connecting to BT Wi-fi hotspot");
                    }

                    statusBanner.statusIcon.setVisibility(View.GONE);
                    statusBanner.progressBar.setVisibility(View.VISIBLE);
                    statusBanner.extraInfo.setVisibility(View.GONE);
                    statusBanner.imageButton.setVisibility(View.GONE);
                }
                // Runs for every STEP_ string, including ones that match none of the three cases
                // above.
                if (contextHelpManager != null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                }

            } else {
                // Every non-STEP status clears connecting before the comparisons, including the
                // STATE_ strings already handled above. A string that matches none of the
                // comparisons changes nothing else.
                connecting = false;
                // ONE_NO_CONNECTION, ONE_NO_AP and ONE_WIFI_OFF use the same test. A connected
                // active network of TYPE_MOBILE gets the data-connection banner, white explanatory
                // text and locationUpdate(true). Anything else, including a null active network,
                // gets the no-connection banner, black text and locationUpdate(false).
                if (text.equals("ONE_NO_CONNECTION")) {
                    handler.removeMessages(0);
                    NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
                    // Example: with wi-fi off and mobile data up, activeNetInfo is TYPE_MOBILE and
                    // connected, so this branch runs and the listener gets (true, false). With no
                    // default network, getActiveNetworkInfo returns null, the null check fails and
                    // the else branch runs.
                    if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (revealHideIcon != null && connectionChangeListener != null) {
                            connectionChangeListener.ConnectionChange(true, false);
                        }
                        statusBanner.dataConnectionState();
                        statusBanner.setClickable(true);
                        statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                        statusBanner.imageButton.setContentDescription("Refresh");
                        statusBanner.imageButton.setVisibility(View.VISIBLE);
                        statusBanner.imageButton.setClickable(true);
                        // Here and in most later branches the button plays two roles. When
                        // extraInfo is shown, a tap only hides the text and restores the refresh
                        // icon, without starting login. When the text is hidden, a tap calls
                        // startLoginService.
                        statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                    statusBanner.imageButton.setContentDescription("Refresh");
                                    statusBanner.extraInfo.setVisibility(View.GONE);
                                }
                                else {
                                    startLoginService(c);
                                }
                            }
                        });
                        // A banner tap while extraInfo is hidden swaps the button to the cross
                        // icon with a Close description and opens the text. The button's next tap
                        // then closes it, as above. Taps while the text is open do nothing.
                        statusBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                    statusBanner.imageButton.setContentDescription("Close");
                                    statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                    statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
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
                        statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                        statusBanner.imageButton.setVisibility(View.VISIBLE);
                        statusBanner.imageButton.setClickable(true);
                        // Same two-role button as in the mobile-data case: close while the text is
                        // open, refresh otherwise.
                        statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                    statusBanner.imageButton.setContentDescription("Refresh");
                                    statusBanner.extraInfo.setVisibility(View.GONE);
                                }
                                else {
                                    startLoginService(c);
                                }
                            }
                        });
                        statusBanner.setClickable(true);
                        // The black text fits the no-connection banner, where the mobile-data case
                        // uses white.
                        statusBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                    statusBanner.imageButton.setContentDescription("Close");
                                    statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                    statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                    statusBanner.extraInfo.setText("Check that your mobile's wi-fi is turned on and connected, or that you've got a mobile data signal.");
                                }
                            }
                        });
                        locationUpdate(false);
                    }
                    // Runs for both outcomes of the network test.
                    clearNotification();
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.equals("ONE_NO_AP")) {
                    // Same network test and button roles as ONE_NO_CONNECTION. The no-network text
                    // here points to the Settings app instead, and this branch also dismisses
                    // reestablishdialog.
                    handler.removeMessages(0);
                    NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (revealHideIcon != null && connectionChangeListener != null) {
                            connectionChangeListener.ConnectionChange(true, false);
                        }
                        statusBanner.dataConnectionState();
                        statusBanner.setClickable(true);
                        statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                        statusBanner.imageButton.setContentDescription("Refresh");
                        statusBanner.imageButton.setVisibility(View.VISIBLE);
                        statusBanner.imageButton.setClickable(true);
                        statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                    statusBanner.imageButton.setContentDescription("Refresh");
                                    statusBanner.extraInfo.setVisibility(View.GONE);
                                }
                                else {
                                    startLoginService(c);
                                }
                            }
                        });
                        statusBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                    statusBanner.imageButton.setContentDescription("Close");
                                    statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                    statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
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
                        statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                        statusBanner.imageButton.setVisibility(View.VISIBLE);
                        statusBanner.imageButton.setClickable(true);
                        statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                    statusBanner.imageButton.setContentDescription("Refresh");
                                    statusBanner.extraInfo.setVisibility(View.GONE);
                                }
                                else {
                                    startLoginService(c);
                                }
                            }
                        });
                        statusBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                    statusBanner.imageButton.setContentDescription("Close");
                                    statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                    statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                    statusBanner.extraInfo.setText("You're not connected to a wi-fi network. Go to the Settings app and select a wi-fi network to get connected.");
                                }
                            }
                        });
                        locationUpdate(false);
                    }
                    // Runs after either outcome of the network test, so the progress dialog closes
                    // whether or not mobile data is up.
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    clearNotification();
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.equals("ONE_WIFI_OFF")) {
                    // Same display and texts as ONE_NO_CONNECTION, plus the reestablishdialog
                    // dismissal that ONE_NO_AP also does.
                    handler.removeMessages(0);
                    NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (revealHideIcon != null && connectionChangeListener != null) {
                            connectionChangeListener.ConnectionChange(true, false);
                        }
                        statusBanner.dataConnectionState();
                        statusBanner.setClickable(true);
                        statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                        statusBanner.imageButton.setContentDescription("Refresh");
                        statusBanner.imageButton.setVisibility(View.VISIBLE);
                        statusBanner.imageButton.setClickable(true);
                        statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                    statusBanner.imageButton.setContentDescription("Refresh");
                                    statusBanner.extraInfo.setVisibility(View.GONE);
                                }
                                else {
                                    startLoginService(c);
                                }
                            }
                        });
                        statusBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                    statusBanner.imageButton.setContentDescription("Close");
                                    statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                    statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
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
                        statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                        statusBanner.imageButton.setVisibility(View.VISIBLE);
                        statusBanner.imageButton.setClickable(true);
                        statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                    statusBanner.imageButton.setContentDescription("Refresh");
                                    statusBanner.extraInfo.setVisibility(View.GONE);
                                }
                                else {
                                    startLoginService(c);
                                }
                            }
                        });
                        statusBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!statusBanner.extraInfo.isShown()) {
                                    statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                    statusBanner.imageButton.setContentDescription("Close");
                                    statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                    statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                    statusBanner.extraInfo.setText("Check that your mobile's wi-fi is turned on and connected, or that you've got a mobile data signal.");
                                }
                            }
                        });
                        locationUpdate(false);
                    }
                    // Dismissed for both outcomes of the network test.
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    clearNotification();
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.equals("ONE_HOTSPOT_BUSY")) {
                    // A busy hotspot is handled like STATE_FAILED. The refresh button always
                    // restarts login, and a banner tap only opens the text, with no close icon.
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(false, false);
                    }
                    handler.removeMessages(0);
                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.statusLabel.setText("No connection to hotspot");
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    // Starts login in both cases; the first case also hides the open text and
                    // restores the icon.
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                                startLoginService(c);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("The hotspot you are trying to use is too busy for you to connect. Use refresh to try to connect again.");
                            }
                        }
                    });
                    // Closes any progress dialog before the notification is cleared.
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    clearNotification();
                    locationUpdate(false);
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.equals("THREE_CREDENTIALS_ERROR")) {
                    // The only place the listener receives (false, true).
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(false, true);
                    }

                    // commit() writes synchronously, storing false under the "AutoLogin failed"
                    // key before the rest of the branch runs.
                    mPreferences.edit().putBoolean("AutoLogin failed", false).commit();

                    handler.removeMessages(0);
                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.statusLabel.setText("No connection to hotspot");
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    // Two-role button: close while the text is open, refresh otherwise.
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });

                    // The stored log-in comes from the default shared preferences, not
                    // mPreferences. The keys come from R.string.smune and R.string.smpse, and the
                    // code falls back to WisprUsername and WisprPassword only when both values are
                    // empty. Example: smune holds "u" and smpse is empty, so there is no fallback,
                    // password stays empty, and the last branch below runs.
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
                    String serviceID = pref.getString("serviceID", "");
                    String userName = pref.getString(getString(R.string.smune), "");
                    String password = pref.getString(getString(R.string.smpse), "");
                    if (userName.equals("") && password.equals("")) {
                        userName = pref.getString("WisprUsername", "");
                        password = pref.getString("WisprPassword", "");
                    }

                    // Three outcomes. If user name, password and serviceID are all present,
                    // ConsulateIncorrectDetailsPopUp starts as an activity. A user name and
                    // password without serviceID request fragment 9. Anything else shows
                    // IncorrectDetailsPopUp. Example: smune and smpse empty, WisprUsername "u",
                    // WisprPassword "p" and serviceID empty lead to the fragment request.
                    if (!userName.equals("") && !password.equals("") && !serviceID.equals("")) {
                        statusBanner.extraInfo.setText("There's a problem using the BT One Phone log-in details stored in the app to connect to the hotspot. See help for more information.");
                        // The flag is set before the activity starts, so a second credentials
                        // error opens nothing until the constructor resets the flag.
                        if (!dialogShown) {
                            dialogShown = true;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ConsulateIncorrectDetailsPopUp.class);
                            getActivity().startActivity(intent);
                        }
                        if (contextHelpManager != null) {
                            contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                        }

                    }
                    else if (!userName.equals("") && !password.equals("")) {
                        AMCHelper.getInstance();

                        // Fragment 9 gets came_from_Link false and verify_credentials true. This
                        // path sets no extraInfo text and leaves contextHelpManager untouched.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("came_from_Link", false);
                        bundle.putBoolean("verify_credentials", true);

                        fragRequester.requestFragment(9, bundle);
                    }
                    else {
                        statusBanner.extraInfo.setText("There's a problem using the log-in details stored in the app to connect to the hotspot. See Help for more information.");
                        if (!dialogShown) {
                            dialogShown = true;
                            // The fragment registers itself as both the view-help and the
                            // update-details listener of the popup.
                            IncorrectDetailsPopUp updatePopup = new IncorrectDetailsPopUp(getActivity(), StatusFragment.this,
                                    StatusFragment.this);
                            updatePopup.showDialog();
                        }
                        if (contextHelpManager != null) {
                            // The only call in the receiver that makes the first modifyVisibility
                            // argument View.VISIBLE.
                            contextHelpManager.modifyVisibility(View.VISIBLE, View.VISIBLE);
                        }
                    }

                    // This banner listener sets no text of its own. It opens whatever extraInfo
                    // text the branch above set, and in the fragment-request case whatever text
                    // extraInfo already held.
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            }
                        }
                    });

                    connecting = false;
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    locationUpdate(false);
                    // Set last, after every display change, and cleared again by the next
                    // broadcast.
                    showHelpIcon = true;
                } else if (text.startsWith("REPLY_")) {
                    // REPLY_ statuses carry an error code after the prefix. The banner is set up
                    // like the other failures, and then the code is looked up for an optional
                    // dialog.
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(false, false);
                    }
                    handler.removeMessages(0);
                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    // Two-role button: close while the text is open, refresh otherwise.
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setText("There's a problem using the log-in details stored in the app to connect to the hotspot. See Help for more information.");
                            }
                        }
                    });

                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    locationUpdate(false);

                    // split("_") makes the segment after REPLY_ the lookup key: "REPLY_42" gives
                    // ["REPLY", "42"], and "REPLY_42_X" still looks up "42". That segment must be
                    // non-empty, because split drops trailing empty strings and a bare "REPLY_"
                    // yields a one-element array.
                    final String statusArray[] = text.split("_");
                    // Looks up the code in the "HotspotReplyErrors" group. A null result means no
                    // dialog, only the banner.
                    final DynamicErrorInfo errorDetailObject = ErrorFileParser.getErrorDetail(
                            c, statusArray[1], "HotspotReplyErrors");

                    if (errorDetailObject != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        // Title and message are each set only when non-null and non-empty, so the
                        // dialog may show neither.
                        if (errorDetailObject.getAlertTitle() != null && !errorDetailObject.getAlertTitle().equals("")) {
                            alert.setTitle(errorDetailObject.getAlertTitle());
                        }

                        if (errorDetailObject.getAlertMessage() != null && !errorDetailObject.getAlertMessage().equals("")) {
                            alert.setMessage(errorDetailObject.getAlertMessage());
                        }

                        // Up to three buttons are mapped by position: index 0 becomes the negative
                        // button, 1 the positive and 2 the neutral. Further entries are ignored,
                        // and a null or empty list leaves the dialog without buttons.
                        final ArrayList<ErrorButton> errorButtons = errorDetailObject.getErrorButton();

                        if (errorButtons != null && !errorButtons.isEmpty()) {
                            alert.setNegativeButton(errorButtons.get(0).getButtonLabel(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each button dispatches on its action string. OpenURL with a
                                    // non-empty URL dismisses and opens it with ACTION_VIEW. T2R
                                    // with a parameter opens the user-group screen, tablet or
                                    // phone by GenericUtils.isTablet, with the parameter as the
                                    // "layout" extra. ShowView with a parameter maps it to a page;
                                    // any other case just dismisses.
                                    if (errorButtons.get(0).getButtonAction().equals("OpenURL")
                                            && !errorButtons.get(0).getButtonURLAction().equals("")) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(errorButtons.get(0).getButtonURLAction()));
                                        getActivity().startActivity(intent);
                                    } else if (errorButtons.get(0).getButtonAction().equals("T2R")
                                            && !errorButtons.get(0).getButtonParameter().equals("")) {
                                        Intent intent;
                                        if (GenericUtils.isTablet(getActivity())) {
                                            intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                        }
                                        else {
                                            intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                        }

                                        intent.putExtra("layout", errorButtons.get(0).getButtonParameter());
                                        getActivity().startActivity(intent);
                                    } else if (errorButtons.get(0).getButtonAction().equals("ShowView")
                                            && !errorButtons.get(0).getButtonParameter().equals("")) {
                                        // Only four parameters map to a TR_more_info page:
                                        // consBBMoreHelp to homeBB, BTOMoreHelp to Mobile,
                                        // BSubMoreHelp to corp_sub and PaySubMoreHelp to pay_sub.
                                        // Any other parameter leaves intent null, and the dialog
                                        // is dismissed instead.
                                        Intent intent = null;

                                        // More Help
                                        if (errorButtons.get(0).getButtonParameter().equals("consBBMoreHelp")) {
                                            intent = new Intent(getActivity(), TR_more_info.class);
                                            intent.putExtra("More_info_page", "homeBB");
                                        } else if (errorButtons.get(0).getButtonParameter().equals("BTOMoreHelp")) {
                                            intent = new Intent(getActivity(), TR_more_info.class);
                                            intent.putExtra("More_info_page", "Mobile");
                                        } else if (errorButtons.get(0).getButtonParameter().equals("BSubMoreHelp")) {
                                            intent = new Intent(getActivity(), TR_more_info.class);
                                            intent.putExtra("More_info_page", "corp_sub");
                                        } else if (errorButtons.get(0).getButtonParameter().equals("PaySubMoreHelp")) {
                                            intent = new Intent(getActivity(), TR_more_info.class);
                                            intent.putExtra("More_info_page", "pay_sub");
                                        }

                                        if (intent != null) {
                                            getActivity().startActivity(intent);
                                        } else {
                                            dialog.dismiss();
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            // The positive button repeats the same dispatch for
                            // errorButtons.get(1), reading the final list captured when the dialog
                            // was built.
                            if (errorButtons.size() > 1) {
                                alert.setPositiveButton(
                                        errorButtons.get(1).getButtonLabel(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (errorButtons.get(1).getButtonAction().equals("OpenURL")
                                                        && !errorButtons.get(1).getButtonURLAction().equals("")) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(errorButtons.get(1).getButtonURLAction()));
                                                    getActivity().startActivity(intent);
                                                } else if (errorButtons.get(1).getButtonAction().equals("T2R")
                                                        && !errorButtons.get(1).getButtonParameter().equals("")) {
                                                    Intent intent;
                                                    if (GenericUtils.isTablet(getActivity())) {
                                                        intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                                    }
                                                    else {
                                                        intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                                    }
                                                    intent.putExtra("layout", errorButtons.get(1).getButtonParameter());
                                                    getActivity().startActivity(intent);
                                                } else if (errorButtons.get(1).getButtonAction().equals("ShowView")
                                                        && !errorButtons.get(1).getButtonParameter().equals("")) {
                                                    // Same four-way page mapping as the first button; an
                                                    // unknown parameter dismisses the dialog.
                                                    Intent intent = null;

                                                    if (errorButtons.get(1).getButtonParameter().equals("consBBMoreHelp")) {
                                                        intent = new Intent(getActivity(), TR_more_info.class);
                                                        intent.putExtra("More_info_page", "homeBB");
                                                    } else if (errorButtons.get(1).getButtonParameter().equals("BTOMoreHelp")) {
                                                        intent = new Intent(getActivity(), TR_more_info.class);
                                                        intent.putExtra("More_info_page", "Mobile");
                                                    } else if (errorButtons.get(1).getButtonParameter().equals("BSubMoreHelp")) {
                                                        intent = new Intent(getActivity(), TR_more_info.class);
                                                        intent.putExtra("More_info_page", "corp_sub");
                                                    } else if (errorButtons.get(1).getButtonParameter().equals("PaySubMoreHelp")) {
                                                        intent = new Intent(getActivity(), TR_more_info.class);
                                                        intent.putExtra("More_info_page", "pay_sub");
                                                    }

                                                    if (intent != null) {
                                                        getActivity().startActivity(intent);
                                                    } else {
                                                        dialog.dismiss();
                                                    }
                                                } else {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                            }

                            // The neutral button repeats the dispatch for errorButtons.get(2) and
                            // exists only when the list has at least three entries.
                            if (errorButtons.size() > 2) {
                                alert.setNeutralButton(errorButtons.get(2).getButtonLabel(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (errorButtons.get(2).getButtonAction().equals("OpenURL")
                                                && !errorButtons.get(2).getButtonURLAction().equals("")) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(errorButtons.get(2).getButtonURLAction()));
                                            getActivity().startActivity(intent);
                                        } else if (errorButtons.get(2).getButtonAction().equals("T2R")
                                                && !errorButtons.get(2).getButtonParameter().equals("")) {
                                            Intent intent;
                                            if (GenericUtils.isTablet(getActivity())) {
                                                intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                            }
                                            else {
                                                intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                            }
                                            intent.putExtra("layout", errorButtons.get(2).getButtonParameter());
                                            getActivity().startActivity(intent);
                                        } else if (errorButtons.get(2).getButtonAction().equals("ShowView")
                                                && !errorButtons.get(2).getButtonParameter().equals("")) {
                                            Intent intent = null;

                                            if (errorButtons.get(2).getButtonParameter().equals("consBBMoreHelp")) {
                                                intent = new Intent(getActivity(), TR_more_info.class);
                                                intent.putExtra("More_info_page", "homeBB");
                                            } else if (errorButtons.get(2).getButtonParameter().equals("BTOMoreHelp")) {
                                                intent = new Intent(getActivity(), TR_more_info.class);
                                                intent.putExtra("More_info_page", "Mobile");
                                            } else if (errorButtons.get(2).getButtonParameter().equals("BSubMoreHelp")) {
                                                intent = new Intent(getActivity(), TR_more_info.class);
                                                intent.putExtra("More_info_page", "corp_sub");
                                            } else if (errorButtons.get(2).getButtonParameter().equals("PaySubMoreHelp")) {
                                                intent = new Intent(getActivity(), TR_more_info.class);
                                                intent.putExtra("More_info_page", "pay_sub");
                                            }
                                            if (intent != null) {
                                                getActivity().startActivity(intent);
                                            } else {
                                                dialog.dismiss();
                                            }
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                        // Built and shown whenever the lookup returned an object, even if it ended
                        // up with no title, message or buttons.
                        AlertDialog alert1 = alert.create();
                        alert1.show();
                    }
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.startsWith("TWO_ALREADY_CONNECTED")
                        || text.startsWith("THREE_LOGIN_SUCCESS")
                        || text.equals("ONE_CONNECTED_BT8021X")) {
                    // Success statuses: two matched by prefix and ONE_CONNECTED_BT8021X by exact
                    // match. The banner is set unclickable, and the button calls startLoginService
                    // unconditionally, with no close role.
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(true, false);
                    }

                    handler.removeMessages(0);

                    // isFonSSID chooses between fonHotspotState and btHotspotState for the
                    // connected banner.
                    if (APTypeUtils.isFonSSID(ssid)) {
                        statusBanner.fonHotspotState();
                    }
                    else {
                        statusBanner.btHotspotState();
                    }
                    statusBanner.setContentDescription("Currently connected to BT Wi-fi hotspot");
                    statusBanner.setClickable(false);
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoginService(c);
                        }
                    });

                    // Closes any progress dialog once the connection succeeds.
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }

                    // Connected states pass true to locationUpdate, as the mobile-data and
                    // private-hotspot cases also do.
                    locationUpdate(true);
                    // update the state of the contextual help icon
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.startsWith("ONE_PRIVATE_HOTSPOT")) {
                    // Counts as connected for the listener, but the banner stays tappable. A tap
                    // shows the SSID in white in extraInfo, and the button's close role then hides
                    // it.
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

                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setClickable(true);
                    // Two-role button: close while the SSID text is open, refresh otherwise.
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
                                statusBanner.extraInfo.setText(ssid);
                            }
                        }
                    });

                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.startsWith("ONE_CORP_HOTSPOT")) {
                    // Reported to the listener as a failure, (false, false), with
                    // locationUpdate(false). The text explains that the network has no internet
                    // connection.
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(false, false);
                    }
                    handler.removeMessages(0);
                    clearNotification();
                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    // Two-role button: close while the text is open, refresh otherwise.
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("The wi-fi network you're connected to doesn't have an internet connection. See Help for more information on what might be wrong.");
                            }
                        }
                    });
                    locationUpdate(false);
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.startsWith("TWO_ROGUE_HOTSPOT")) {
                    // TWO_ROGUE_HOTSPOT and TWO_CERT_ERROR show the same text. This branch swaps
                    // the button to a close icon on a banner tap and clears the notification; the
                    // certificate branch does neither.
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(false, false);
                    }
                    handler.removeMessages(0);
                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    // Two-role button: close while the text is open, refresh otherwise.
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("We've been unable to identify this hotspot. For security, we won't use your log-in details to try and connect.");
                            }
                        }
                    });
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    clearNotification();
                    locationUpdate(false);
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.equals("TWO_CERT_ERROR")) {
                    // Same text as the rogue-hotspot case. A banner tap opens it without swapping
                    // the button, so the button keeps the refresh icon, but a tap on it while the
                    // text is open only hides the text.
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(false, false);
                    }
                    handler.removeMessages(0);
                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("We've been unable to identify this hotspot. For security, we won't use your log-in details to try and connect.");
                            }
                        }
                    });
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    locationUpdate(false);
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                } else if (text.equals("THREE_LOGIN_FAILED")) {
                    // Same text as STATE_STOPPED. The refresh button always restarts login, while
                    // a banner tap still swaps in the close icon, so tapping that cross both hides
                    // the text and starts login.
                    if (revealHideIcon != null && connectionChangeListener != null) {
                        connectionChangeListener.ConnectionChange(false, false);
                    }

                    handler.removeMessages(0);
                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(vcontext.getResources().getDrawable(R.drawable.icn_status_refresh));
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                                startLoginService(c);
                            }
                            else {
                                startLoginService(c);
                            }
                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use Refresh to connect again.");
                            }
                        }
                    });
                    // Closes any progress dialog before locationUpdate(false).
                    if (reestablishdialog != null) {
                        reestablishdialog.dismiss();
                        reestablishdialog = null;
                    }
                    locationUpdate(false);
                    if (contextHelpManager != null) {
                        contextHelpManager.modifyVisibility(View.INVISIBLE, View.VISIBLE);
                    }

                }

            }
        }
    };

    /**
     * Only shows the opt-in panel; storing the choice is left to the agree listener.
     */
    private View.OnClickListener fonInternationalOptInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fonOptin.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Stores true under the pref_fonInternational key using apply(), which writes asynchronously,
     * hides the panel and the opt-in button, then calls startLoginService(c). getActivity() must
     * be non-null when the tap happens, since it supplies the key string.
     */
    private View.OnClickListener fonAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPreferences.edit().putBoolean(getActivity().getResources().getString(R.string.pref_fonInternational), true).apply();
            fonOptin.setVisibility(View.GONE);
            internationalAvailabilityOptInButton.setVisibility(View.GONE);
            startLoginService(c);

        }
    };
    /**
     * Only hides the panel. No preference is written, and internationalAvailabilityOptInButton
     * stays visible.
     */
    private View.OnClickListener fonDisagreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fonOptin.setVisibility(View.GONE);
        }
    };

    /**
     * Callback for the receiver's connection outcome; connectionChangeListener lists which
     * statuses send which pair.
     */
    public interface ConnectionChangeListener {
        void ConnectionChange(boolean connected, boolean dataAvailable);
    }

    /**
     * Method StatusFragment Constructor
     */
    public StatusFragment(GoToHotspot goToHotspot, ConnectionChangeListener connectionListener,
                          DetailsActivity.FragmentRequester fragRequester,
                          DetailsActivity.ContextualHelpIconManager contextHelpManager) {
        Log.d("StatusFragment", "constructor");
        // Stores the collaborators that the receiver and the popup callbacks use later.
        this.goToHotspot = goToHotspot;
        this.connectionChangeListener = connectionListener;
        this.fragRequester = fragRequester;
        this.contextHelpManager = contextHelpManager;
        // Resetting the static flag lets this new instance show a credentials popup again, even if
        // an earlier instance already showed one.
        dialogShown = false;
    }


}
