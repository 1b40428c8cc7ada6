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

/**
 * Shows the wispr connection state in a status banner and reacts to state broadcasts. It
 * implements both IncorrectDetailsPopUp listener interfaces because it passes itself as both when
 * opening that pop-up.
 */
public class StatusFragment extends Fragment implements IncorrectDetailsPopUp.OnViewHelpClickedListener, IncorrectDetailsPopUp.OnUpdateLoginDetailsClickedListener {

    private static final String TAG = "StatusFragment";

    public static View selectedViewHotspt;
    private WifiManager wifi;
    private ConnectivityManager connectManager;
    private Context c;
    private StatusBarHandler handler;

    private boolean connected = false;
    private Boolean connecting;
    private Boolean turnedoff;
    private long lastConnect;
    private ProgressDialog info = null;
    private ProgressDialog reestablishdialog = null;

    /**
     * Static, so the flag is shared by all instances. It is set just before the incorrect-details
     * pop-up is shown and cleared only by the constructor.
     */
    public static boolean dialogShown;
    private boolean showHelpIcon = false;

    /**
     * 2 * 60 * 1000 = 120,000 ms, which is two minutes.
     */
    private final int LOCATE_TIMEOUT_MS = 2 * 60 * 1000;
    /**
     * 2,000 ms. This is the delay for the message 0 posted at STEP_ONE.
     */
    private final int LAST_CONNECT_TIMEOUT = 2000;
    private StatusBanner statusBanner;
    private LocalHotspot selectedHotspot;
    private String currentLat;
    private String currentLng;
    private double latitude;
    private double longitude;
    private ListView hotspots;
    private TextView nearest_hotspot_info;
    private Bubbledata hotspotSelectedBubleData;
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
    private SharedPreferences mPreferences;
    private ImageView revealHideIcon;
    private RelativeLayout tabletNoConnect;
    private RotaryWebview rotateWebview;
    private SharedPreferences.Editor e;

    /**
     * The first argument reports some connection, which may be mobile data. The second is true
     * only for THREE_CREDENTIALS_ERROR. It is called only when both revealHideIcon and the
     * listener are non-null.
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

        // Runs for every wispr state broadcast. The intent must carry extras with a non-null
        // "query_result", or the first test throws. handler, statusBanner, connectManager and
        // mPreferences are dereferenced unchecked, so they must be set before this receiver is
        // registered. Several branches call getActivity(), so the fragment must still be attached
        // when those replies arrive.
        @Override
        public void onReceive(Context context, Intent intent) {

            showHelpIcon = false;
            String reply = intent.getExtras().getString("query_result");
            String ssid = intent.getExtras().getString("ssid_result");
            intent.getExtras().getString("response_code");

            // The STATE_* tests ignore case, but the later reply tests are case-sensitive. This
            // first chain has no return, so STATE_* replies also run the second chain. None of its
            // tests match them, so the only further effect is connecting = false.
            if (reply.equalsIgnoreCase("STATE_FAILED")) {
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, false);
                // Cancels the STEP_ONE timeout message, so it cannot fire after this result.
                handler.removeMessages(0);
                statusBanner.noConnectionState();
                statusBanner.statusLabel.setText("No connection to hotspot");
                statusBanner.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                statusBanner.imageButton.setContentDescription("Refresh");
                statusBanner.imageButton.setVisibility(View.VISIBLE);
                statusBanner.imageButton.setClickable(true);
                // Click listeners are replaced on every broadcast, so the banner always behaves
                // according to the latest reply. In this branch both paths start a new login.
                statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusBanner.extraInfo.isShown()) {
                            statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_refresh));//refresh icon
                            statusBanner.imageButton.setContentDescription("Refresh");
                            statusBanner.extraInfo.setVisibility(View.GONE);
                            // In this variant, refresh collapses the extra text and reconnects in
                            // one tap. In most other branches, a tap while the text is shown only
                            // collapses it.
                            startLoginService(c);
                        } else startLoginService(c);
                    }
                });
                statusBanner.setClickable(true);
                // The banner click only ever expands the extra text. Collapsing it is left to the
                // image button.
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

                // connecting is also cleared after the STATE chain for every non-STEP reply.
                // Setting it here only makes the state explicit within this branch.
                connecting = false;
                clearNotification();
                locationUpdate(false);
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            } else if (reply.equalsIgnoreCase("STATE_RESETTING")) {
                clearNotification();
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            }


            // STEP_* replies are progress updates. They return before connecting is cleared, so an
            // attempt in progress stays marked as connecting. An unknown STEP_ value still reaches
            // the help-icon update and the return, leaving the banner unchanged.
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

                    // Posts message 0 to fire after 2000 ms. Every terminal reply below calls
                    // handler.removeMessages(0) first, so the delayed message only reaches the
                    // handler if no result arrives within that time.
                    handler.sendEmptyMessageDelayed(0, LAST_CONNECT_TIMEOUT);

                } else if (reply.equals("STEP_TWO")) {
                    statusBanner.privateHotspotState();
                    statusBanner.setClickable(false);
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                return;
            }

            // Any reply that is not a STEP_* update ends the connecting phase, including replies
            // that match no branch below.
            connecting = false;

            if (reply.equals("ONE_NO_CONNECTION")) {
                handler.removeMessages(0);
                // getActiveNetworkInfo() returns null when there is no active network, hence the
                // null test before the mobile-data check.
                NetworkInfo mDataNetwork = connectManager.getActiveNetworkInfo();
                // An active mobile-data connection is reported as connected but not on the user's
                // hotspot. Wi-fi and no-network cases fall to the else branch.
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
                                // Expanding the text swaps the refresh icon for a cross, so the
                                // next button tap closes the text instead of reconnecting.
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
            } else if (reply.equals("ONE_NO_AP")) {
                handler.removeMessages(0);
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
                    // Unlike the mobile-data branches for ONE_NO_CONNECTION and ONE_WIFI_OFF, this
                    // one passes false.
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
                // The field is nulled after dismissal, so later replies skip this block rather
                // than dismissing the same dialog again.
                if (reestablishdialog != null) {
                    reestablishdialog.dismiss();
                    reestablishdialog = null;
                }
                clearNotification();
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            } else if (reply.equals("ONE_WIFI_OFF")) {
                handler.removeMessages(0);
                NetworkInfo mDataNetwork = connectManager.getActiveNetworkInfo();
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            } else if (reply.equals("ONE_HOTSPOT_BUSY")) {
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            } else if (reply.equals("THREE_CREDENTIALS_ERROR")) {
                // This is the only reply that reports onUserHotspot as true.
                if (revealHideIcon != null && connectionChangeListener != null)
                    connectionChangeListener.ConnectionChange(false, true);

                // commit() writes synchronously and returns only after the write completes.
                // Elsewhere this class uses apply().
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
                // Credentials are read from the default preferences. The primary keys come from
                // string resources. The Wispr keys are used only when both primary values are
                // empty. For example, a stored username with an empty password gets no fallback
                // and counts as incomplete.
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(c);
                String serviceID = preference.getString("serviceID", "");
                String username = preference.getString(getString(R.string.smune), "");
                String password = preference.getString(getString(R.string.smpse), "");
                if (username.equals("") && password.equals("")) {
                    username = preference.getString("WisprUsername", "");
                    password = preference.getString("WisprPassword", "");
                }
                // There are three outcomes. Username, password and serviceID all present opens the
                // ConsulateIncorrectDetailsPopUp activity. Username and password without a
                // serviceID request fragment 9 to verify the credentials. Anything else shows the
                // IncorrectDetailsPopUp dialog.
                if ((!username.equals("")) && (!password.equals("")) && (!serviceID.equals(""))) {
                    statusBanner.extraInfo.setText("There's a problem using the BT One Phone log-in details stored in the app to connect to the hotspot. See help for more information.");
                    // Display an alertDailog asking for user to update the login
                    if (!dialogShown) {
                        dialogShown = true;
                        Intent popUpIntent = new Intent();
                        popUpIntent.setClass(getActivity(), ConsulateIncorrectDetailsPopUp.class);
                        getActivity().startActivity(popUpIntent);
                    }
                    if(contextHelpManager!=null)
                        contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);

                } else if ((!username.equals("")) && (!password.equals(""))) {


                    AMCHelper.getInstance();
                    Bundle b = new Bundle();
                    b.putBoolean("came_from_Link", false);
                    b.putBoolean("verify_credentials", true);
                    // fragRequester is not null-checked here, unlike contextHelpManager. It must
                    // be set before a credentials error can arrive with a stored username and
                    // password. This branch shows no pop-up and leaves dialogShown unchanged.
                    fragRequester.requestFragment(9, b);

                } else {
                    statusBanner.extraInfo.setText("There's a problem using the log-in details stored in the app to connect to the hotspot. See Help for more information.");
                    // Display an alertDailog asking for user to update the login
                    if (!dialogShown) {
                        dialogShown = true;
                        // This fragment is passed as both the view-help listener and the
                        // update-login listener, which is why the class implements both
                        // interfaces.
                        new IncorrectDetailsPopUp(getActivity(), StatusFragment.this, StatusFragment.this).showDialog();
                    }
                    if(contextHelpManager!=null)
                        contextHelpManager.modifyVisibility(View.VISIBLE,View.VISIBLE);
                }

                // The banner click here sets no text. It reveals the text assigned earlier in this
                // branch.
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
                // showHelpIcon is reset to false at the start of every broadcast. It stays true
                // only after this branch, which returns right after setting it.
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

                // The second "_" segment is the lookup key. For example, "REPLY_42" gives
                // ["REPLY", "42"] and looks up "42", while "REPLY_42_X" also uses only "42". A
                // bare "REPLY_" splits to a single element, because trailing empty strings are
                // dropped, and errorCode[1] then throws.
                String[] errorCode = reply.split("_");
                DynamicErrorInfo errorData = ErrorFileParser.getErrorDetail(c, errorCode[1], "HotspotReplyErrors");
                // If no entry exists for the code, no dialog is shown. The banner, click handlers
                // and location update above have already been applied, so the failure is still
                // visible.
                if (errorData != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                    if (errorData.getAlertTitle() != null && !errorData.getAlertTitle().equals("")) {
                        builder.setTitle(errorData.getAlertTitle());
                    }
                    if (errorData.getAlertMessage() != null && !errorData.getAlertMessage().equals("")) {
                        builder.setMessage(errorData.getAlertMessage());
                    }
                    // The error file's buttons map to dialog slots by position: index 0 becomes
                    // the negative button, 1 the positive and 2 the neutral. Entries past the
                    // third are never shown. Each button's action and parameter must be non-null,
                    // because equals() is called on them.
                    final ArrayList<ErrorButton> errorButtons = errorData.getErrorButton();
                    if (errorButtons != null && !errorButtons.isEmpty()) {

                        // Actions are checked in order. OpenURL with a non-empty URL opens it with
                        // ACTION_VIEW. T2R with a parameter opens the user-group screen, choosing
                        // the tablet or phone variant, with the parameter passed as "layout".
                        // ShowView opens TR_more_info for one of four known parameters. Anything
                        // else just closes the dialog.
                        builder.setNegativeButton(errorButtons.get(0).getButtonLabel(), new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // AlertDialog buttons close the dialog after their listener
                                // returns, so the branches that only start an activity also leave
                                // the dialog closed.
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

                                    // help stays null for any ShowView parameter outside the four
                                    // listed. In that case nothing is opened and the dialog is
                                    // only dismissed.
                                    Intent help = null;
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
                    // The dialog is created and shown whenever errorData is non-null, even if its
                    // title, message and buttons are all empty.
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
                if(contextHelpManager!=null)
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                return;
            } else if ((reply.startsWith("TWO_ALREADY_CONNECTED")) || (reply.startsWith("THREE_LOGIN_SUCCESS"))
                    || (reply.equals("ONE_CONNECTED_BT8021X"))) {

                // TWO_ALREADY_CONNECTED and THREE_LOGIN_SUCCESS match by prefix, while
                // ONE_CONNECTED_BT8021X must match exactly.
                if (revealHideIcon != null && connectionChangeListener != null)

                    connectionChangeListener.ConnectionChange(true, false);

                handler.removeMessages(0);

                // The banner style depends on the SSID: FON SSIDs get the FON style, and all
                // others get the BT style.
                if (APTypeUtils.isFonSSID(ssid))
                    statusBanner.fonHotspotState();
                else statusBanner.btHotspotState();

                statusBanner.setContentDescription("Currently connected to BT Wi-fi hotspot");

                // The banner is not clickable while connected, so the extra text cannot be
                // expanded. The refresh button below always restarts login.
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                return;
            } else if (reply.startsWith("ONE_CORP_HOTSPOT")) {
                // Matched by prefix, so any suffix after ONE_CORP_HOTSPOT is accepted.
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
                return;


            } else if (reply.startsWith("ONE_PRIVATE_HOTSPOT")) {
                // A private hotspot counts as connected but not as the user's hotspot. Location
                // updates stay enabled, as for other connected states.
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
                            // Shows the SSID captured from the broadcast that set this listener,
                            // not the network current at the time of the click.
                            statusBanner.extraInfo.setText(ssid);
                        }

                    }
                });
                if(contextHelpManager!=null) {
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
                return;

            } else if (reply.equals("TWO_CERT_ERROR")) {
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            } else if (reply.startsWith("TWO_ROGUE_HOTSPOT")) {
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            } else if (reply.equals("THREE_LOGIN_FAILED")) {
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
                    contextHelpManager.modifyVisibility(View.INVISIBLE,View.VISIBLE);
                }
            }
        }
    };

    private View.OnClickListener fonInternationalOptInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fonOptin.setVisibility(View.VISIBLE);
        }
    };

    /**
     * apply() updates the in-memory preferences immediately, so a login started on the next line
     * that reads this preference through the same SharedPreferences sees the opt-in as true.
     */
    private View.OnClickListener fonAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            mPreferences.edit().putBoolean(getActivity().getResources().getString(R.string.pref_fonInternational),true).apply();
            fonOptin.setVisibility(View.GONE);
            internationalAvailabilityOptInButton.setVisibility(View.GONE);
            startLoginService(c);
        }
    };

    /**
     * Declining only hides the panel. The preference is untouched and the opt-in button stays
     * visible, so the user can choose again.
     */
    private View.OnClickListener fonDisagreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fonOptin.setVisibility(View.GONE);
        }
    };
    private DetailsActivity.FragmentRequester fragRequester;
    /**
     * May be null. Every use in this class checks it first.
     */
    private DetailsActivity.ContextualHelpIconManager contextHelpManager;
    private GoToHotspot goToHotspot;
    private ConnectionChangeListener connectionChangeListener;

    /**
     * Fragments need a public no-argument constructor for the system to recreate them, so this
     * reset also runs when a fragment is restored. The field is static, so the reset affects every
     * instance.
     */
    public StatusFragment() {
        // every new instance may show the incorrect-details pop-up again
        dialogShown = false;
    }
}
