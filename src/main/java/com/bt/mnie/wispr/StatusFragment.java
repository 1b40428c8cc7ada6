/*
 * Shows the progress and result of a hotspot login service in a status banner, and lists hotspots
 * near the device. The login service is started with an intent. It reports back by broadcasting
 * "com.bt.mnie.wispr.RESULT" with a query_result string. wisprManagerReceiver turns each string
 * into a banner state, a pair of click handlers, an optional ConnectionChangeListener call and a
 * help-icon visibility. Most outcome replies also call locationUpdate, which gets a location
 * (asking for permission first where needed) and passes it to setupHotspotContainer to download
 * and list nearby hotspots. onCreateView must assign statusBanner, handler and layout before
 * initialise registers the receiver, because every broadcast path uses them.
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
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.bt.mnie.btwificonfig.Bubbledata;
import com.bt.mnie.btwificonfig.DynamicErrorInfo;
import com.bt.mnie.btwificonfig.ErrorButton;
import com.bt.mnie.btwificonfig.ErrorFileParser;
import com.bt.mnie.welcomescreens.CheckInternetConnection;
import com.bt.mnie.welcomescreens.SelectUserGroupActivity;
import com.bt.mnie.welcomescreens.SelectUserGroupActivityTablet;
import com.bt.mnie.welcomescreens.TR_more_info;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.APTypeUtils;
import com.bt.reporting.omniture.AMCHelper;

import java.util.ArrayList;
import android.Manifest;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import androidx.core.content.ContextCompat;
import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.helpScreens.ContextualHelpDialog;
import com.peltario.common.LocalLocationProvider;
import com.velralin.wispr.util.LocateServiceUtil;
import java.util.Collections;

/**
 * Implements both IncorrectDetailsPopUp callbacks so that the pop-up's two buttons come back here.
 * Both callbacks reset the static dialogShown, which lets the pop-up open again on a later
 * credentials error.
 */
public class StatusFragment extends Fragment implements IncorrectDetailsPopUp.OnViewHelpClickedListener, IncorrectDetailsPopUp.OnUpdateLoginDetailsClickedListener {

    private static final String TAG = "StatusFragment";

    public static View selectedViewHotspt;
    private WifiManager wifi;
    private ConnectivityManager connectManager;
    private Context c;
    /**
     * Only message 0 is used. STEP_ONE posts it with a LAST_CONNECT_TIMEOUT delay, and every
     * outcome reply except STATE_RESETTING removes it. As a result the stop button appears only
     * when an attempt is still in progress two seconds after it began.
     */
    private StatusBarHandler handler;

    /**
     * Holds the last argument passed to locationUpdate: true after success, private-hotspot and
     * some mobile-data replies, false otherwise.
     */
    private boolean connected = false;
    private Boolean connecting;
    private Boolean turnedoff;
    /**
     * Time in milliseconds of the last login-service launch, used by startLoginService to drop
     * repeat launches. onCreateView sets it to 0, so the launch made from initialise is never
     * throttled.
     */
    private long lastConnect;
    private ProgressDialog info = null;
    /**
     * Dismissed and set back to null by most outcome replies. Each of those branches checks it for
     * null first, so a missing dialog is simply skipped.
     */
    private ProgressDialog reestablishdialog = null;

    /**
     * Static, so one value is shared by every instance. It stops the incorrect-details prompt from
     * opening again on repeated THREE_CREDENTIALS_ERROR replies. It is reset by any constructor
     * and by both pop-up callbacks.
     */
    public static boolean dialogShown;
    /**
     * Set to false at the start of every broadcast and to true only in the THREE_CREDENTIALS_ERROR
     * branch. onResume reads it to restore the help icon after the fragment returns to the screen.
     */
    private boolean showHelpIcon = false;

    /**
     * 2 * 60 * 1000 = 120000 milliseconds, which is two minutes.
     */
    private final int LOCATE_TIMEOUT_MS = 2 * 60 * 1000;
    /**
     * 2000 milliseconds, used for two things: the window in which startLoginService ignores repeat
     * launches, and the delay before StatusBarHandler shows the stop button.
     */
    private final int LAST_CONNECT_TIMEOUT = 2000;
    private StatusBanner statusBanner;
    /**
     * Set from the tapped list row in setupHotspotContainer's item-click listener, then read by
     * routeToGoogleMap to build the map intent.
     */
    private LocalHotspot selectedHotspot;
    private String currentLat;
    private String currentLng;
    private double latitude;
    private double longitude;
    private ListView hotspots;
    private TextView nearest_hotspot_info;
    private Bubbledata hotspotSelectedBubleData;
    /**
     * The most recent download started by setupHotspotContainer; each new call replaces it.
     * onDestroy cancels whichever task it holds at that point.
     */
    private DownloadNearestHotspots hotspotTask;
    private View hotSpotContainer;
    private String hotspotSelectedName;
    private CheckInternetConnection internetConnectionTest;
    private View autoLoginFailureView;
    private View layout;
    private Button internationalAvailabilityOptInButton;
    private RelativeLayout fonOptin;
    private RelativeLayout internationalAvailabilityView;
    private ImageView close_auto_login_button;
    /**
     * Default shared preferences, assigned in initialise. The receiver's THREE_CREDENTIALS_ERROR
     * branch and the auto-login check in onCreateView both write through it, so initialise has to
     * run before either of them.
     */
    private SharedPreferences mPreferences;
    private ImageView revealHideIcon;
    private RelativeLayout tabletNoConnect;
    private RotaryWebview rotateWebview;
    private SharedPreferences.Editor e;

    /**
     * The first argument is true when the reply leaves the device with some connection (success, a
     * private hotspot, or mobile data on the ONE_* replies). The second argument is true only for
     * THREE_CREDENTIALS_ERROR. Calls are made only when both the listener and revealHideIcon are
     * non-null.
     */
    public interface ConnectionChangeListener {
        public void ConnectionChange(boolean connected, boolean onUserHotspot);
    }

    public interface RotaryWebview {
        public void setUrls(String[] url);

        public void loadUrlAtPosition(int pos);
    }

    /**
     * The receiver registered for changes in the wispr state
     */
    private final BroadcastReceiver wisprManagerReceiver = new BroadcastReceiver() {

        // Dispatches on the query_result string in three stages. First, the STATE_* values are
        // matched case-insensitively; these branches do not return. Second, STEP_* progress
        // replies update the banner and return early. Third, connecting is cleared and the outcome
        // replies are matched exactly or by prefix. A STATE_* value matches nothing in the third
        // stage, and an unknown reply only clears connecting.
        @Override
        public void onReceive(Context context, Intent intent) {

            showHelpIcon = false;
            // Precondition: the broadcast must carry extras containing a non-null query_result,
            // because reply is dereferenced straight away. ssid_result may be absent; it is passed
            // only to APTypeUtils.isFonSSID and, for private hotspots, to a TextView.
            String reply = intent.getExtras().getString("query_result");
            String ssid = intent.getExtras().getString("ssid_result");
            intent.getExtras().getString("response_code");

            if (reply.equalsIgnoreCase("STATE_FAILED")) {
                // This guard recurs in every outcome branch. Without a reveal/hide icon in the
                // activity, the listener is not told about the change, even when one was supplied.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);
                // Cancels the pending stop-button message. Otherwise, StatusBarHandler could
                // replace the refresh button set below up to two seconds later.
                handler.removeMessages(0);
                statusBanner.noConnectionState();
                statusBanner.statusLabel.setText("No connection to hotspot");
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                // In this branch both paths restart the login service. When the explanation is
                // open, the tap also closes it first. Most later branches differ: there the first
                // tap only closes the explanation.
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                            startLoginService(c);
                        } else startLoginService(c);
                    }
                });
                statusBanner.setClickable(true);
                // Tapping the banner opens the explanation only while it is hidden. Further taps
                // do nothing until the image button hides it again.
                statusBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner
                                    .extraInfo
                                    .setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use refresh to connect again.");
                        }
                    }
                });

                connecting = false;
                clearNotification();
                // Refreshes the nearby-hotspot list after the failure. The false argument is
                // recorded in connected.
                locationUpdate(false);
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            } else if (reply.equalsIgnoreCase("STATE_STOPPED")) {
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);

                handler.removeMessages(0);
                clearNotification();
                connecting = false;
                statusBanner.noConnectionState();
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                            startLoginService(c);
                        } else startLoginService(c);
                    }
                });
                // Same handlers as STATE_FAILED. However, the banner's clickable flag and status
                // label are left as noConnectionState and earlier replies set them.
                statusBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner
                                    .extraInfo
                                    .setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use Refresh to connect again.");
                        }

                    }
                });
                locationUpdate(false);
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            } else if (reply.equalsIgnoreCase("STATE_RESETTING")) {
                clearNotification();
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            }


            // Progress replies show the spinner and hide the buttons and explanation. The early
            // return below skips clearing connecting and skips every outcome branch.
            if (reply.startsWith("STEP")) {
                if (reply.equals("STEP_ONE")) {
                    statusBanner.privateHotspotState();
                    statusBanner.statusLabel.setText("Checking network conditions");
                    statusBanner.hotspotLabel.setText("");
                    statusBanner.statusIcon.setVisibility(View.GONE);
                    statusBanner.progressBar.setVisibility(View.VISIBLE);
                    statusBanner.setClickable(false);
                    statusBanner.imageButton.setVisibility(View.GONE);
                    statusBanner.extraInfo.setVisibility(View.GONE);

                    // Example timeline: STEP_ONE at t=0 posts the message. If STEP_TWO arrives at
                    // 0.5 s, it hides the button again, and at 2 s StatusBarHandler shows the stop
                    // button. If an outcome reply arrives at 1 s instead, it removes the message
                    // and the stop button never appears.
                    handler.sendEmptyMessageDelayed(0, LAST_CONNECT_TIMEOUT);

                } else if (reply.equals("STEP_TWO")) {
                    statusBanner.privateHotspotState();
                    statusBanner.setClickable(false);
                    // The label depends only on whether APTypeUtils.isFonSSID accepts the SSID
                    // carried by the broadcast.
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

                } else if (reply.equals("STEP_THREE")) {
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
                if(contextHelpManager!=null)
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                return;
            }

            // Reached by every reply that is not STEP_*, including STATE_* values and unrecognised
            // strings.
            connecting = false;

            if (reply.equals("ONE_NO_CONNECTION")) {
                handler.removeMessages(0);
                // The banner text depends on what else is connected. If the active network is
                // mobile data, dataConnectionState is shown and the listener is told the device is
                // connected. Any other case, including no active network at all, falls to
                // noConnectionState.
                NetworkInfo mDataNetwork = connectManager.getActiveNetworkInfo();
                if (mDataNetwork != null && mDataNetwork.isConnected() && mDataNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //mobile data
                    if (revealHideIcon != null && connectionChangeListener != null)
                        connectionChangeListener.ConnectionChange(true, false);

                    statusBanner.dataConnectionState();//mobile data connected
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    // In this and most later branches, the image button has two roles. While the
                    // explanation is open it works as a close button, because the banner tap
                    // swapped in the cross icon. Otherwise it restarts the login service.
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            } else startLoginService(c);

                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                // The banner tap swaps the image button to a cross before opening
                                // the explanation, which turns the next button tap into "close".
                                // The text is white on the mobile-data banner and black on the
                                // no-connection banner.
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
                                statusBanner.extraInfo.setText("You have no wi-fi connection. Check that your mobile's wi-fi is turned on and connect to a BT Wi-fi network");
                            }

                        }
                    });

                    // Unlike the ONE_NO_AP mobile-data case, which passes false, this marks the
                    // device as connected for locationUpdate.
                    locationUpdate(true);
                } else {

                    if (revealHideIcon != null && connectionChangeListener != null)
                        connectionChangeListener.ConnectionChange(false, false);

                    statusBanner.noConnectionState();
                    statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            } else startLoginService(c);

                        }
                    });
                    statusBanner.setClickable(true);
                    statusBanner.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {

                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("Check that your mobile's wi-fi is turned on and connected, or that you've got a mobile data signal.");
                            }

                        }
                    });

                    locationUpdate(false);
                }

                clearNotification();
                if(contextHelpManager!=null)
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
            } else if (reply.equals("ONE_NO_AP")) {
                handler.removeMessages(0);
                NetworkInfo mDataNetwork = connectManager.getActiveNetworkInfo();
                // Same mobile-data check as ONE_NO_CONNECTION. Here, though, locationUpdate
                // receives false in both cases, and the no-wifi text points the user to the
                // Settings app.
                if (mDataNetwork != null && mDataNetwork.isConnected() && mDataNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //mobile data
                    if (revealHideIcon != null && connectionChangeListener != null)
                        connectionChangeListener.ConnectionChange(true, false);

                    statusBanner.dataConnectionState();//mobile data connected
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            } else startLoginService(c);

                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
                                statusBanner.extraInfo.setText("You have no wi-fi connection. Check that your mobile's wi-fi is turned on and connect to a BT Wi-fi network");
                            }

                        }
                    });
                    locationUpdate(false);
                } else {
                    if (revealHideIcon != null && connectionChangeListener != null)
                        connectionChangeListener.ConnectionChange(false, false);

                    statusBanner.noConnectionState();//wifi is disconnected
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            } else startLoginService(c);

                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("You're not connected to a wi-fi network. Go to the Settings app and select a wi-fi network to get connected.");
                            }

                        }
                    });

                    locationUpdate(false);
                }
                // Unlike ONE_NO_CONNECTION, this branch also closes any re-establish dialog before
                // clearing the notification.
                if (reestablishdialog != null) {
                    reestablishdialog.dismiss();
                    reestablishdialog = null;
                }
                clearNotification();
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            } else if (reply.equals("ONE_WIFI_OFF")) {
                handler.removeMessages(0);
                NetworkInfo mDataNetwork = connectManager.getActiveNetworkInfo();
                // Mirrors ONE_NO_CONNECTION, including locationUpdate(true) for mobile data, and
                // also closes the re-establish dialog.
                if (mDataNetwork != null && mDataNetwork.isConnected() && mDataNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //mobile data
                    if (revealHideIcon != null && connectionChangeListener != null)
                        connectionChangeListener.ConnectionChange(true, false);

                    statusBanner.dataConnectionState();//mobile connected
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                    statusBanner.imageButton.setContentDescription("Refresh");
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            } else startLoginService(c);

                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
                                statusBanner.extraInfo.setText("You have no wi-fi connection. Check that your mobile's wi-fi is turned on and connect to a BT Wi-fi network");
                            }

                        }
                    });
                    locationUpdate(true);
                } else {
                    if (revealHideIcon != null && connectionChangeListener != null)
                        connectionChangeListener.ConnectionChange(false, false);

                    statusBanner.noConnectionState();
                    statusBanner.setClickable(true);
                    statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                    statusBanner.imageButton.setVisibility(View.VISIBLE);
                    statusBanner.imageButton.setClickable(true);
                    statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                                statusBanner.imageButton.setContentDescription("Refresh");
                                statusBanner.extraInfo.setVisibility(View.GONE);
                            } else startLoginService(c);

                        }
                    });
                    statusBanner.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (!statusBanner.extraInfo.isShown()) {
                                statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                                statusBanner.imageButton.setContentDescription("Close");
                                statusBanner.extraInfo.setVisibility(View.VISIBLE);
                                statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                                statusBanner.extraInfo.setText("Check that your mobile's wi-fi is turned on and connected, or that you've got a mobile data signal.");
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
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            } else if (reply.equals("ONE_HOTSPOT_BUSY")) {
                // A busy hotspot gets the same refresh behaviour as STATE_FAILED: either tap path
                // restarts the login service, and the banner tap only adds the explanation.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);


                handler.removeMessages(0);

                statusBanner.noConnectionState();
                statusBanner.setClickable(true);
                statusBanner.statusLabel.setText("No connection to hotspot");
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                            startLoginService(c);
                        } else startLoginService(c);

                    }
                });
                statusBanner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner
                                    .extraInfo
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
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            } else if (reply.equals("THREE_CREDENTIALS_ERROR")) {
                // The only reply that passes true as the second ConnectionChange argument. It then
                // opens one of three prompts, chosen by which credentials are stored.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, true);

                // Clears the flag that makes onCreateView show the auto-login failure notice.
                // commit writes synchronously, so the flag is already false if the view is rebuilt
                // straight after.
                mPreferences.edit().putBoolean("AutoLogin failed", false).commit();
                handler.removeMessages(0);
                statusBanner.noConnectionState();
                statusBanner.setClickable(true);
                statusBanner.statusLabel.setText("No connection to hotspot");
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                        } else startLoginService(c);

                    }
                });
                // The username and password keys come from string resources. Only when both values
                // are empty does the lookup fall back to WisprUsername and WisprPassword. For
                // example, a stored username with an empty password skips the fallback and ends in
                // the final else branch.
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(c);
                String serviceID = preference.getString("serviceID", "");
                String username = preference.getString(getString(R.string.smune), "");
                String password = preference.getString(getString(R.string.smpse), "");
                if (username.equals("") && password.equals("")) {
                    username = preference.getString("WisprUsername", "");
                    password = preference.getString("WisprPassword", "");
                }
                // Example with all three values non-empty: the ConsulateIncorrectDetailsPopUp
                // activity opens. With username and password but an empty serviceID, the
                // update-details fragment is requested with verify_credentials set to true. If
                // either credential is empty, IncorrectDetailsPopUp opens and the help icon is
                // made visible.
                if ((!username.equals("")) && (!password.equals("")) && (!serviceID.equals(""))) {
                    statusBanner.extraInfo.setText("There's a problem using the BT One Phone log-in details stored in the app to connect to the hotspot. See help for more information.");
                    // Display an alertDailog asking for user to update the login
                    if (!dialogShown) {
                        // Set before the launch, so a second credentials error arriving while the
                        // pop-up is up does not open another one.
                        dialogShown = true;
                        Intent popUpIntent = new Intent();
                        popUpIntent.setClass(getActivity(), ConsulateIncorrectDetailsPopUp.class);
                        getActivity().startActivity(popUpIntent);
                    }
                    if(contextHelpManager!=null)
                        contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);

                } else if ((!username.equals("")) && (!password.equals(""))) {


                    AMCHelper.getInstance();
                    Bundle b = new Bundle();
                    b.putBoolean("came_from_Link", false);
                    b.putBoolean("verify_credentials", true);
                    // fragRequester is null in a fragment that the framework re-created; then
                    // nothing opens. This branch shows no pop-up and leaves dialogShown unchanged.
                    if (fragRequester != null) fragRequester.requestFragment(DetailsActivity.FragmentRequester.UPDATE_DETAILS_FRAGMENT, b);

                } else {
                    statusBanner.extraInfo.setText("There's a problem using the log-in details stored in the app to connect to the hotspot. See Help for more information.");
                    // Display an alertDailog asking for user to update the login
                    if (!dialogShown) {
                        dialogShown = true;
                        // Passes this fragment as both listeners, so OnViewHelpClicked and
                        // OnUpdateLoginDetailsClicked below handle the pop-up's buttons.
                        new IncorrectDetailsPopUp(getActivity(), StatusFragment.this, StatusFragment.this).showDialog();
                    }
                    if(contextHelpManager!=null)
                        contextHelpManager.modifyVisibility(View.VISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }

                // The listener sets no text. The explanation shows whatever extraInfo holds, which
                // the credential branches above set.
                statusBanner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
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
                // Lets onResume show the help icon again if the user leaves and comes back before
                // another broadcast arrives and resets the flag.
                showHelpIcon = true;
                return;
            } else if (reply.startsWith("REPLY_")) {
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);

                handler.removeMessages(0);

                statusBanner.noConnectionState();//Hotspot error
                statusBanner.setClickable(true);
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                        } else startLoginService(c);

                    }
                });
                statusBanner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                            statusBanner.imageButton.setContentDescription("Close");
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner
                                    .extraInfo
                                    .setText("There's a problem using the log-in details stored in the app to connect to the hotspot. See Help for more information.");
                        }

                    }
                });

                if (reestablishdialog != null) {
                    reestablishdialog.dismiss();
                    reestablishdialog = null;
                }
                locationUpdate(false);

                String[] errorCode = reply.split("_");
                DynamicErrorInfo errorData = ErrorFileParser.getErrorDetail(c, errorCode[1], "HotspotReplyErrors");
                // With no entry for the code, only the banner changes and no dialog appears.
                if (errorData != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                    // The title and message are each applied only when non-null and non-empty, so
                    // an entry may supply only one of them.
                    if (errorData.getAlertTitle() != null && !errorData.getAlertTitle().equals("")) {
                        builder.setTitle(errorData.getAlertTitle());
                    }
                    if (errorData.getAlertMessage() != null && !errorData.getAlertMessage().equals("")) {
                        builder.setMessage(errorData.getAlertMessage());
                    }
                    // Up to three configured buttons are shown: index 0 as negative, 1 as
                    // positive, 2 as neutral. Any entries past index 2 are ignored. With an empty
                    // or null list, the dialog has no buttons at all.
                    final ArrayList<ErrorButton> errorButtons = errorData.getErrorButton();
                    if (errorButtons != null && !errorButtons.isEmpty()) {

                        builder.setNegativeButton(errorButtons.get(0).getButtonLabel(), new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Actions are matched in this order. OpenURL with a non-empty URL
                                // opens it with ACTION_VIEW. T2R with a parameter opens the tablet
                                // or phone user-group screen, passing the parameter as "layout".
                                // ShowView opens a help page. Anything else just dismisses.
                                // Standard AlertDialog buttons close the dialog after onClick in
                                // any case.
                                if (errorButtons.get(0).getButtonAction().equals("OpenURL") && !errorButtons.get(0).getButtonURLAction().equals("")) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(errorButtons.get(0).getButtonURLAction()));
                                    getActivity().startActivity(intent);
                                } else if (errorButtons.get(0).getButtonAction().equals("T2R") && !errorButtons.get(0).getButtonParameter().equals("")) {
                                    Intent intent;
                                    if (GenericUtils.isTablet(getActivity())) {
                                        intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                    } else {
                                        intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                    }

                                    intent.putExtra("layout", errorButtons.get(0).getButtonParameter());
                                    getActivity().startActivity(intent);
                                } else if (errorButtons.get(0).getButtonAction().equals("ShowView") && !errorButtons.get(0).getButtonParameter().equals("")) {

                                    Intent help = null;
                                    // Maps the parameter to a More_info_page value: consBBMoreHelp
                                    // to homeBB, BTOMoreHelp to Mobile, BSubMoreHelp to corp_sub,
                                    // PaySubMoreHelp to pay_sub. Any other name leaves help null,
                                    // and the dialog is only dismissed.
                                    if (errorButtons.get(0).getButtonParameter().equals("consBBMoreHelp")) {
                                        help = new Intent(getActivity(), TR_more_info.class);
                                        help.putExtra("More_info_page", "homeBB");
                                    } else if (errorButtons.get(0).getButtonParameter().equals("BTOMoreHelp")) {
                                        help = new Intent(getActivity(), TR_more_info.class);
                                        help.putExtra("More_info_page", "Mobile");
                                    } else if (errorButtons.get(0).getButtonParameter().equals("BSubMoreHelp")) {
                                        help = new Intent(getActivity(), TR_more_info.class);
                                        help.putExtra("More_info_page", "corp_sub");
                                    } else if (errorButtons.get(0).getButtonParameter().equals("PaySubMoreHelp")) {
                                        help = new Intent(getActivity(), TR_more_info.class);
                                        help.putExtra("More_info_page", "pay_sub");
                                    }

                                    if (help != null) {
                                        getActivity().startActivity(help);
                                    } else
                                        dialog.dismiss();
                                } else
                                    dialog.dismiss();
                            }
                        });
                        if (errorButtons.size() > 1) {
                            // Same dispatch as the first button, reading entry 1 of errorButtons.
                            builder.setPositiveButton(errorButtons.get(1).getButtonLabel(), new DialogInterface.OnClickListener() {



                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (errorButtons.get(1).getButtonAction().equals("OpenURL") && !errorButtons.get(1).getButtonURLAction().equals("")) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(errorButtons.get(1).getButtonURLAction()));
                                        getActivity().startActivity(intent);
                                    } else if (errorButtons.get(1).getButtonAction().equals("T2R") && !errorButtons.get(1).getButtonParameter().equals("")) {
                                        Intent intent;
                                        if (GenericUtils.isTablet(getActivity())) {
                                            intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                        } else {
                                            intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                        }

                                        intent.putExtra("layout", errorButtons.get(1).getButtonParameter());
                                        getActivity().startActivity(intent);
                                    } else if (errorButtons.get(1).getButtonAction().equals("ShowView") && !errorButtons.get(1).getButtonParameter().equals("")) {

                                        Intent help = null;
                                        if (errorButtons.get(1).getButtonParameter().equals("consBBMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "homeBB");
                                        } else if (errorButtons.get(1).getButtonParameter().equals("BTOMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "Mobile");
                                        } else if (errorButtons.get(1).getButtonParameter().equals("BSubMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "corp_sub");
                                        } else if (errorButtons.get(1).getButtonParameter().equals("PaySubMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "pay_sub");
                                        }

                                        if (help != null) {
                                            getActivity().startActivity(help);
                                        } else
                                            dialog.dismiss();
                                    } else
                                        dialog.dismiss();
                                }
                            });
                        }
                        if (errorButtons.size() > 2) {
                            // Same dispatch again, reading entry 2.
                            builder.setNeutralButton(errorButtons.get(2).getButtonLabel(), new DialogInterface.OnClickListener() {



                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (errorButtons.get(2).getButtonAction().equals("OpenURL") && !errorButtons.get(2).getButtonURLAction().equals("")) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(errorButtons.get(2).getButtonURLAction()));
                                        getActivity().startActivity(intent);
                                    } else if (errorButtons.get(2).getButtonAction().equals("T2R") && !errorButtons.get(2).getButtonParameter().equals("")) {
                                        Intent intent;
                                        if (GenericUtils.isTablet(getActivity())) {
                                            intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                        } else {
                                            intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                        }

                                        intent.putExtra("layout", errorButtons.get(2).getButtonParameter());
                                        getActivity().startActivity(intent);
                                    } else if (errorButtons.get(2).getButtonAction().equals("ShowView") && !errorButtons.get(2).getButtonParameter().equals("")) {

                                        Intent help = null;
                                        if (errorButtons.get(2).getButtonParameter().equals("consBBMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "homeBB");
                                        } else if (errorButtons.get(2).getButtonParameter().equals("BTOMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "Mobile");
                                        } else if (errorButtons.get(2).getButtonParameter().equals("BSubMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "corp_sub");
                                        } else if (errorButtons.get(2).getButtonParameter().equals("PaySubMoreHelp")) {
                                            help = new Intent(getActivity(), TR_more_info.class);
                                            help.putExtra("More_info_page", "pay_sub");
                                        }
                                        if (help != null) {
                                            getActivity().startActivity(help);
                                        } else
                                            dialog.dismiss();
                                    } else
                                        dialog.dismiss();
                                }
                            });
                        }

                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
                if(contextHelpManager!=null)
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                return;
            } else if ((reply.startsWith("TWO_ALREADY_CONNECTED")) || (reply.startsWith("THREE_LOGIN_SUCCESS"))
                    || (reply.equals("ONE_CONNECTED_BT8021X"))) {

                // Success is matched by prefix for TWO_ALREADY_CONNECTED and THREE_LOGIN_SUCCESS,
                // and exactly for ONE_CONNECTED_BT8021X. The banner style depends on
                // APTypeUtils.isFonSSID.
                if (revealHideIcon != null && connectionChangeListener != null)

                    connectionChangeListener.ConnectionChange(true, false);

                handler.removeMessages(0);

                if (APTypeUtils.isFonSSID(ssid))
                    statusBanner.fonHotspotState();
                else statusBanner.btHotspotState();

                statusBanner.setContentDescription("Currently connected to BT Wi-fi hotspot");

                // The banner is not clickable when connected, so there is no explanation to show.
                // The image button therefore always restarts the login service.
                statusBanner.setClickable(false);
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        startLoginService(c);

                    }
                });
                if (reestablishdialog != null) {
                    reestablishdialog.dismiss();
                    reestablishdialog = null;

                }
                locationUpdate(true);
                if(contextHelpManager!=null)
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                return;
            } else if (reply.startsWith("ONE_CORP_HOTSPOT")) {
                // Treated as a failure: the listener gets false, and the explanation says the
                // network has no internet connection.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);
                handler.removeMessages(0);
                clearNotification();
                statusBanner.noConnectionState();
                statusBanner.setClickable(true);
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                        } else startLoginService(c);

                    }
                });
                statusBanner.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                            statusBanner.imageButton.setContentDescription("Close");
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner.extraInfo.setText("The wi-fi network you're connected to doesn't have an internet connection. See Help for more information on what might be wrong.");
                        }

                    }
                });
                locationUpdate(false);
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
                return;


            } else if (reply.startsWith("ONE_PRIVATE_HOTSPOT")) {
                // Counted as connected for both the listener and locationUpdate, although the
                // banner shows privateHotspotState.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(true, false);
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
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                        } else startLoginService(c);

                    }
                });


                statusBanner.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                            statusBanner.imageButton.setContentDescription("Close");
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.white));
                            // The explanation is simply the SSID carried by this broadcast,
                            // captured by the listener when the reply arrived.
                            statusBanner.extraInfo.setText(ssid);
                        }

                    }
                });
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
                return;

            } else if (reply.equals("TWO_CERT_ERROR")) {
                // Certificate failures and the TWO_ROGUE_HOTSPOT reply below show the same
                // explanation. In this branch the banner tap leaves the image button's icon as the
                // refresh icon.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);
                handler.removeMessages(0);


                statusBanner.noConnectionState();
                statusBanner.setClickable(true);
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                        } else startLoginService(c);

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
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            } else if (reply.startsWith("TWO_ROGUE_HOTSPOT")) {
                // Unlike TWO_CERT_ERROR, the banner tap also switches the button to the cross
                // icon, and the notification is cleared.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);
                handler.removeMessages(0);

                statusBanner.noConnectionState();
                statusBanner.setClickable(true);
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                        } else startLoginService(c);

                    }
                });
                statusBanner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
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
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            } else if (reply.equals("THREE_LOGIN_FAILED")) {
                // Same two-path refresh as STATE_FAILED: either button path restarts the login
                // service.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);
                handler.removeMessages(0);

                statusBanner.noConnectionState();
                statusBanner.setClickable(true);
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                            startLoginService(c);
                        } else startLoginService(c);

                    }
                });
                statusBanner.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (!statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_cross));//Cross icon
                            statusBanner.imageButton.setContentDescription("Close");
                            statusBanner.extraInfo.setVisibility(View.VISIBLE);
                            statusBanner.extraInfo.setTextColor(c.getResources().getColor(R.color.black));
                            statusBanner.extraInfo.setText("Either there was a problem preventing you from connecting to the hotspot, or you stopped the connection. Use Refresh to connect again.");
                        }

                    }
                });

                if (reestablishdialog != null) {
                    reestablishdialog.dismiss();
                    reestablishdialog = null;
                }
                locationUpdate(false);
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
                }
            }
        }
    };

    /**
     * Shows the opt-in prompt. Its agree and disagree buttons are wired in onCreateView.
     */
    private View.OnClickListener fonInternationalOptInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fonOptin.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener fonAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Stores the opt-in with apply, which writes asynchronously. It then hides the prompt
            // and button and restarts the login service, subject to startLoginService's two-second
            // throttle.
            mPreferences.edit().putBoolean(getActivity().getResources().getString(R.string.pref_fonInternational),true).apply();
            fonOptin.setVisibility(View.GONE);
            internationalAvailabilityOptInButton.setVisibility(View.GONE);
            startLoginService(c);
        }
    };

    private View.OnClickListener fonDisagreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fonOptin.setVisibility(View.GONE);
        }
    };
    /**
     * Set only through the constructors. All four of these fields stay null for an instance made
     * with the no-argument constructor.
     */
    private DetailsActivity.FragmentRequester fragRequester;
    private DetailsActivity.ContextualHelpIconManager contextHelpManager;
    private GoToHotspot goToHotspot;
    private ConnectionChangeListener connectionChangeListener;

    /**
     * The no-argument constructor leaves every listener and manager null. Such an instance skips
     * ConnectionChange calls, help-icon changes and fragment requests.
     */
    public StatusFragment() {
        // every new instance may show the incorrect-details pop-up again
        dialogShown = false;
    }

    /**
     * Stores the help-icon manager and the fragment requester used by the receiver. It also resets
     * the static dialogShown so a newly created fragment may show the incorrect-details prompt
     * again. Every use of contextHelpManager and fragRequester is null-checked.
     */
    public StatusFragment(DetailsActivity.ContextualHelpIconManager contextualHelpIconManager, DetailsActivity.FragmentRequester fragRequester) {

        // Leaves goToHotspot and connectionChangeListener null, so ConnectionChange is never
        // called for this instance.
        Log.d("StatusFragment","constructor");
        contextHelpManager = contextualHelpIconManager;
        this.fragRequester = fragRequester;
        dialogShown = false;
    }

    /**
     * Method StatusFragment Constructor
     */
    public StatusFragment(GoToHotspot goToHotspot, ConnectionChangeListener connectionListener,
                          DetailsActivity.FragmentRequester fragRequester,
                          DetailsActivity.ContextualHelpIconManager contextHelpManager) {
        // The only constructor that sets connectionChangeListener. Even so, calls also need
        // revealHideIcon, which onCreateView finds in the activity.
        Log.d("StatusFragment", "constructor");
        this.goToHotspot = goToHotspot;
        this.connectionChangeListener = connectionListener;
        this.fragRequester = fragRequester;
        this.contextHelpManager = contextHelpManager;
        dialogShown = false;
    }

    /**
     * Builds the view in this order: inflate the layout, create the handler, find the views, then
     * initialise registers the receiver and starts login. That order ensures the first broadcast
     * finds statusBanner and handler in place. It then starts the hotspot lookup, shows the
     * auto-login failure notice if needed, sets up the international panel and applies the tablet
     * offline state.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The application context is used for the receiver and services so they are not tied to
		// the activity instance.
		// A re-created view registers the receiver again below, so the earlier registration goes.
		if (c != null) c.unregisterReceiver(wisprManagerReceiver);
		c = getActivity().getApplicationContext();
		/*****************************************HOTSPOT*********************************************/
		Log.d("StatusFragment", "onCreateView started");
		layout = inflater.inflate(R.layout.fragment_status, container,
				false);
		// Created on the thread running onCreateView, so its messages run there too. It must exist
		// before initialise, because a STEP_ONE reply posts to it.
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
		CustomTextRoboto optInPara3= (CustomTextRoboto) layout.findViewById(R.id.international_paragraph3);
		// The cast needs the layout text to be a plain String. The text is re-parsed with
		// Html.fromHtml, and LinkMovementMethod makes any links in it respond to taps.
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

		// With lastConnect at 0, the elapsed time in startLoginService is large, so the launch
		// made from initialise just below always passes the two-second check.
		lastConnect = 0;

		connecting = false;
		initialise(c);

		nearest_hotspot_info = (TextView)layout.findViewById(R.id.nearest_hotspot_info);
		nearest_hotspot_info.setText(getResources().getString(R.string.retrieving_local_hotspots));
		turnedoff = true;
		autoLoginFailureView.setVisibility(View.GONE);
		// locationUpdate asks for a fresh fix, while expediteNearestHotspotView uses the last
		// known fix to fill the list sooner. Both can reach setupHotspotContainer, and each call
		// starts its own download.
		locationUpdate(true);
		expediteNearestHotspotView();

		WifiManager wiFiManager;
		String connectedSSID = null;
		// The notice appears when wifi is off, when there is no active network, when wifi is not
		// associated (INVALID_NETWORK_ID), or when the connected SSID fails APTypeUtils.isBTSSID.
		// The flag is cleared afterwards, so each failure shows the notice only once.
		if(mPreferences.getBoolean("AutoLogin failed", false)){
			wiFiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager connManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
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
				// connectedSSID stays null unless the auto-login flag was set and wifi was
				// associated. The international-panel check just below reads it.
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
					autoLoginFailureView.setVisibility(View.GONE);
				}
			}
			mPreferences.edit().putBoolean("AutoLogin failed", false).commit();
		}

		//set up either the normal international availability message or the FON optin prompt
		if(!LocateServiceUtil.insideUK() || APTypeUtils.isFonSSID(connectedSSID)) {
			// Reached when LocateServiceUtil reports a location outside the UK, or when the SSID
			// captured above passes isFonSSID.
			setUpInternationalAccessView();
		} else {
			// Remove FON international message box when connected within UK
			internationalAvailabilityView.setVisibility(View.GONE);
		}
		/***************************HELP ICON****************************************/
		revealHideIcon = (ImageView) getActivity().findViewById(R.id.reveal_hide_icon);
		// Looked up in the activity, not in this layout. When absent, setDisplayNoConnection is
		// skipped here and every ConnectionChange call in the receiver is skipped too.
		if (revealHideIcon != null) {
			if (DetailsActivity.tabletOfflineView){
				setDisplayNoConnection();
			}
		}

		return layout;
	}

	/**
	 * Registers the receiver before starting the login service, so the service's first result
	 * broadcast is caught. It also sets connectManager, which the ONE_* branches need, and
	 * mPreferences, which the THREE_CREDENTIALS_ERROR branch needs.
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
	 * Needs fine-location permission. It tries the GPS provider's last fix first and then the
	 * network provider's. Without a fix, it does nothing and leaves the list to the locationUpdate
	 * request.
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
		// The one-argument form always sends EXTRA_STARTUP_USER. Every caller in this class uses
		// it.
		startLoginService(context, false);
	}

	/**
	 * Returns without doing anything when credentials are missing, or within 2000 ms of the
	 * previous launch. Example: a launch at 10.000 s followed by a tap at 11.500 s gives 1500 <
	 * 2000, so the tap is ignored; a tap at 12.100 s starts the service.
	 */
	private void startLoginService(Context context, boolean forceStart) {
		if (GenericUtils.areCredentialsSet(context) == false) {
			return;
		}

		// Wait 2 seconds before connecting again
		if (System.currentTimeMillis() - lastConnect < LAST_CONNECT_TIMEOUT) {
			return;
		}

		Intent loginIntent = new Intent(context, WisprLoginManager.class);

		if (forceStart) {
			loginIntent.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_UIREFRESH);
		} else {
			loginIntent.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_USER);
		}
		loginIntent.setAction("com.bt.mnie.wispr.LOGIN");
		context.startService(loginIntent);
		// Updated only after a launch actually happens, so ignored taps do not extend the
		// two-second window.
		lastConnect = System.currentTimeMillis();
	}

	@Override
	public void onResume() {
		super.onResume();
		// hotspots is non-null here because locationUpdate, called from onCreateView, always
		// assigns it.
		hotspots.smoothScrollToPosition(0);
		if (contextHelpManager != null) {
			if (showHelpIcon)
				contextHelpManager.modifyVisibility(View.VISIBLE, DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
			else
				contextHelpManager.modifyVisibility(View.INVISIBLE, DetailsActivity.FragmentRequester.STATUS_FRAGMENT);
		}
		if(AMCHelper.getInstance()!=null){
			AMCHelper.getInstance().collectLifecycleData(getActivity());
		}
		// Runs after the help icon is restored and can overwrite the banner that the last
		// broadcast set.
		handleOreoDevices();
	}

	/**
	 * On API 26 and above, when the oreo_autologin preference is not true, replaces the banner
	 * with a tap-to-log-in state whose tap starts the login service. Returns true only when it
	 * made that change; onResume does not use the result.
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
		// Cancels the notification this app posted under id 1; if none is showing, the call has no
		// effect.
		mNM.cancel(1);
	}

	/**
	 * Called from the stop button. It stops the service with the same component and action used to
	 * start it, then shows a no-connection banner whose refresh tap restarts login either way.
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

		RelativeLayout country_container = (RelativeLayout) layout.findViewById(R.id.fon_country_container);

		CustomTextRoboto title = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_title);
		CustomTextRoboto ineligible = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_ineligible);

		// The country list is a comma-separated string in default preferences. If it has not been
		// stored yet, the columns keep their layout text and only a warning is logged.
		String countryListString = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.dynamic_country_list), null);

		if (countryListString != null) {
			// Split the countries over two columns of up to seven entries each
			CustomTextRoboto column1 = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_column1);
			CustomTextRoboto column2 = (CustomTextRoboto) layout.findViewById(R.id.fon_international_availability_column2);

			String[] countryList = countryListString.split(",");

			int i=0;
			String col1 = "", col2 = "";
			for (String country : countryList) {
				// Example with 16 countries: indices 0 to 6 fill column 1, indices 7 to 13 fill
				// column 2, and the last two are not shown.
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
			Log.w("StatusFragment", "Countries not yet downloaded.");
		}

		//Show button if not already opted in and eligible
		if (!mPreferences.getBoolean(getResources().getString(R.string.pref_fonInternational),false) && GenericUtils.usernameEligibleForFONInternational(getActivity().getApplicationContext())) {
			// Can opt in
			// Show title and country list ready to opt in
			title.setVisibility(View.VISIBLE);
			// Eligible and not yet opted in. The opt-in button opens fonOptin, and the agree
			// handler there stores pref_fonInternational, so the next run of this method takes the
			// opted-in branch.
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

	/**
	 * Sorts the list it is given in place by LocalHotspot's natural order, so the caller's list is
	 * reordered too. Only the first 20 entries are ever displayed.
	 */
	private class HotspotListAdapter extends ArrayAdapter<LocalHotspot> {
		private Context context;
		public static final int LIST_ITEMS = 3;
		private ArrayList<LocalHotspot> values;

		public HotspotListAdapter(Context context, ArrayList<LocalHotspot> values) {
			super(context, R.layout.list_item_hotspot_distance, values);
			this.context = context;
			this.values = values;
			Collections.sort(this.values);
		}

		@Override
		public int getCount() {
			// Caps the row count: 35 hotspots show 20 rows, 8 hotspots show 8.
			return values.size() < 20 ? values.size() : 20;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			// Reuses a recycled row when the list offers one and inflates a new one only when it
			// does not.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.list_item_hotspot_distance, parent, false);
			} else {
				itemView = convertView;
			}
			TextView hotspot_name = (TextView) itemView.findViewById(R.id.hotspot_name);

			// Four lines: the hotspot name, then address, town and postcode from its Bubbledata.
			String address = values.get(position).getName() + "\n" + values.get(position).getBubbledata().getAddress() + "\n"
					+ values.get(position).getBubbledata().getTown() + "\n" + values.get(position).getBubbledata().getPc();

			if (itemView.findViewById(R.id.hotspot_address) != null) {
				Log.w("StatusFragment", "There is a address field");
			}

			hotspot_name.setText(address);
			TextView miles_value = (TextView) itemView.findViewById(R.id.miles_value);
			// Formats with one decimal place in the default locale. For example, 0.46 miles
			// becomes "0.5", or "0,5" where the locale uses a comma.
			miles_value.setText(String.format("%.1f", values.get(position).getDistanceInMiles()));

			itemView.setFocusable(false);
			// Read by accessibility services as, for example, "Cafe, 0.5miles away". Rows are not
			// focusable, so the click goes to the list's item-click listener.
			itemView.setContentDescription(values.get(position).getName() + ", "
					+ String.format("%.1f", values.get(position).getDistanceInMiles()) + "miles away");
			return itemView;
		}
	}

	@Override
	public void onDestroy() {
		// c is set and the receiver registered together in onCreateView; a page destroyed before
		// it had a view (a copy the system re-created) has neither.
		if (c != null) c.unregisterReceiver(wisprManagerReceiver);
		if (hotspotTask != null) {
			hotspotTask.cancel(false);
		}
		super.onDestroy();
	}

	private class StatusBarHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				// Turns the refresh button into a stop button. Tapping it shows a spinner with a
				// stopping label, then stopLoginService replaces the banner with the no-connection
				// state.
				statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_stop));
				statusBanner.imageButton.setContentDescription("Stops hotspot connection");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);

				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						statusBanner.noConnectionState();
						statusBanner.setClickable(false);
						statusBanner.statusLabel.setText("Stopping connection to BT Wi-fi hotspot...");
						statusBanner.statusIcon.setVisibility(View.GONE);
						statusBanner.progressBar.setVisibility(View.VISIBLE);
						statusBanner.imageButton.setVisibility(View.GONE);
						stopLoginService();
					}
				});
			}
		}

	}

	private void setupHotspotContainer(View rootView, String mLatitude, String mLongitude) {

		// A detached fragment starts no download. The listener checks getActivity again because
		// the download can finish after the fragment has gone.
		if (getActivity() == null) {
			return;
		}
		hotSpotContainer = rootView.findViewById(R.id.hotspot_container);
		hotspots = (ListView) rootView.findViewById(R.id.nearest_hotspot_list);

		hotspots.setFocusable(false);
		nearest_hotspot_info = (TextView) rootView.findViewById(R.id.nearest_hotspot_info);
		hotspots.setVisibility(View.GONE);
		currentLat = mLatitude;
		currentLng = mLongitude;
		hotspotTask = new DownloadNearestHotspots(getActivity(), mLatitude, mLongitude, 20,
				new DownloadNearestHotspots.NearestHotspotsListener() {

					@Override
					public void onDownloadComplete(ArrayList<LocalHotspot> localHotspots) {
						if (getActivity() == null) {
							return;
						}
						// A null list means the download failed, so the failure text is shown. An
						// empty list still installs an adapter with no rows and hides the info
						// text.
						if (localHotspots == null) {
							nearest_hotspot_info.setText(getResources().getString(R.string.retrieving_local_hotspots_failed));
						} else {
							nearest_hotspot_info.setVisibility(View.GONE);
							hotspots.setVisibility(View.VISIBLE);
							hotspots.setAdapter(new HotspotListAdapter(getActivity(), localHotspots));
							hotspots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> adapter, View view, int position, long row) {
									HotspotListAdapter listAdapter = (HotspotListAdapter) adapter.getAdapter();
									// Gets the row's hotspot through the adapter, which sorted the
									// list, so the position matches the displayed order.
									selectedHotspot = listAdapter.getItem(position);
									routeToGoogleMap();
								}
							});
						}
					}
				});
		hotspotTask.execute();
	};

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
		// Shows the turn-on-location prompt. The shown code makes no call to this method.
		nearest_hotspot_info.setText(R.string.turn_on_location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Called on most outcome broadcasts and from onCreateView. It needs layout to be inflated,
	 * because it looks up the views again each time. It hides the list until a new location has
	 * been turned into a fresh download.
	 */
	public void locationUpdate(boolean connected) {
		this.connected = connected;
		nearest_hotspot_info = (TextView) layout.findViewById(R.id.nearest_hotspot_info);
		nearest_hotspot_info.setVisibility(View.VISIBLE);
		hotSpotContainer = layout.findViewById(R.id.hotspot_container);
		hotspots = (ListView) layout.findViewById(R.id.nearest_hotspot_list);
		hotspots.setVisibility(View.GONE);

		nearest_hotspot_info.setText("Getting your location...");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				nearest_hotspot_info.setText(R.string.locaton_off_prompt_title);
				String permissions[] = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
				// The answer arrives in onRequestPermissionsResult. While the request is pending,
				// the text stays on the location-off prompt.
				requestPermissions(permissions, 0);
			} else {
				requestForLocation();
			}
		} else {
			requestForLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the first result is checked, which is fine location because it is listed first. If
		// it is denied, the prompt text set by locationUpdate stays.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			requestForLocation();
			nearest_hotspot_info.setText("Getting your location...");
		}

	}

	private void routeToGoogleMap() {
		// geo:0,0 with q= searches for the point, and the bracketed part labels the pin, e.g.
		// "geo:0,0?q=51.5,-0.12(Name)&z=10".
		String uriString = "geo:0,0?q=" + selectedHotspot.getLat() + "," + selectedHotspot.getLng() + "(" + Uri.encode(selectedHotspot.getName()) + ")&z=10";
		// Only the name is URI-encoded, so spaces or brackets in it cannot end the label early.
		// The coordinates are inserted as getLat and getLng return them.
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		intent.setPackage("com.google.android.apps.maps");
		// resolveActivity returns null when no installed activity in that package accepts the
		// intent, which selects the web fallback below.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		} else {
			// Google Maps is not installed: open the directions as a web link instead
			intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + selectedHotspot.getLat() + "," + selectedHotspot.getLng()));
			startActivity(intent);
		}
	}

	private void showHotspotDetails(String address, Bubbledata bubbledata) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Hotspot information");
		// Three lines: the given address text, then Bubbledata's address and postcode. Town is not
		// included, unlike in the list rows.
		String hotspotInfo = address + "\n" + bubbledata.getAddress() + "\n" + bubbledata.getPc();

		builder.setMessage(hotspotInfo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	public void setRotaryWebview(RotaryWebview rotateWebview) {
		this.rotateWebview = rotateWebview;
	}

	public void setDisplayNoConnection() {

		// Swaps the hotspot container for the tablet no-connection panel. It does nothing when
		// onCreateView found no reveal/hide icon; setReverseDisplayNoConnection below undoes it.
		if (revealHideIcon != null) {
			hotSpotContainer = layout.findViewById(R.id.hotspot_container);
			tabletNoConnect = (RelativeLayout) layout.findViewById(R.id.tabletNoConnection);
			hotSpotContainer.setVisibility(View.GONE);
			tabletNoConnect.setVisibility(View.VISIBLE);

		}
	}

	public void setReverseDisplayNoConnection() {

		if (revealHideIcon != null) {
			hotSpotContainer = layout.findViewById(R.id.hotspot_container);
			tabletNoConnect = (RelativeLayout) layout.findViewById(R.id.tabletNoConnection);
			hotSpotContainer.setVisibility(View.VISIBLE);
			tabletNoConnect.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnUpdateLoginDetailsClicked() {
		// Resets the guard so a later credentials error can prompt again. It then requests the
		// update-details fragment with verify_credentials false, unlike the receiver's request,
		// which passes true.
		dialogShown = false;
		AMCHelper.getInstance();
		Bundle args = new Bundle();
		args.putBoolean("came_from_Link", false);
		args.putBoolean("verify_credentials", false);
		if (fragRequester != null) fragRequester.requestFragment(DetailsActivity.FragmentRequester.UPDATE_DETAILS_FRAGMENT, args);
	}

	@Override
	public void OnViewHelpClicked() {
		// Resets the guard and opens the help dialog for login problems.
		dialogShown = false;
		new ContextualHelpDialog(getActivity(), "Problems logging into hotspots").show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the collectLifecycleData call in onResume.
		if (AMCHelper.getInstance() != null) {
			AMCHelper.getInstance().pauseCollectingLifecycleData();
		}
	}

	public void scrollHotspotListToTop() {
		if (hotspots != null) {
			hotspots.smoothScrollToPosition(0);
		}
	}

	/**
	 * Creates a new LocalLocationProvider for every call. On failure the turn-on-location text is
	 * shown. A completed request with a null location leaves "Getting your location..." showing,
	 * and a real fix starts a hotspot download.
	 */
	private void requestForLocation() {
		nearest_hotspot_info.setText("Getting your location...");
		new LocalLocationProvider(new LocalLocationProvider.LocationRequestListener() {

			@Override
			public void onLocationRequestFailed() {
				nearest_hotspot_info.setText(R.string.turn_on_location);

			}

			@Override
			public void onLocationRequestCompleted(Location location) {
				if (location != null) {
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						setupHotspotContainer(layout, Double.toString(latitude), Double.toString(longitude));
					}
				}
			}
		}, getActivity());
	}
}
