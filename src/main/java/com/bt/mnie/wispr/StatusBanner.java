/*
 * Shows the device's connection status as a coloured banner with an icon, two text labels, a
 * divider and a progress spinner. When the layout has been inflated, the child views are looked up
 * and the banner is put into a "checking" look with the spinner showing and the icon hidden. Each
 * public state method then recolours the background, picks an icon and label text, hides the
 * spinner, shows the icon and divider, and records a code in `state`. A state method only changes
 * the views it names, so anything it leaves alone keeps the value from the state before. Because
 * of that, results can depend on the order in which the methods are called.
 */
package com.bt.mnie.wispr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.customfont.CustomTextRobotoBold;

public class StatusBanner extends RelativeLayout {

    private static final String TAG = "StatusBanner";
    /**
     * Codes written to `state` by the state methods: 0 no connection, 1 mobile data, 2 private
     * hotspot, 3 and 4 the two green connected states, 5 the login prompt.
     */
    private static final int MOBILE_DATA = 1;
    private static final int NO_CONNECTION = 0;
    private static final int PRIVATE_HOTSPOT = 2;
    private static final int BT_WIFI = 3;
    private static final int FON_WIFI = 4;
    private static final int NO_AUTO_LOGIN = 5;
    /**
     * The child views are public and stay null until onFinishInflate fills them, so calling a
     * state method before inflation finishes throws a NullPointerException.
     */
    public ImageView statusIcon, imageButton;
    public ProgressBar progressBar;
    public CustomTextRoboto statusLabel, extraInfo;
    public CustomTextRobotoBold hotspotLabel;
    private View divider;
    private Context context;
    /**
     * Starts at 0, but onFinishInflate calls privateHotspotState, so right after inflation the
     * value is 2 even though the banner shows "Checking network conditions".
     */
    private int state = 0;

    public StatusBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public StatusBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StatusBanner(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.d(TAG, "onFinishInflate");
        // This runs once inflation has added the child views, so lookups by id work here and would
        // not work in the constructors.
        statusIcon = (ImageView) findViewById(R.id.connection_status_icon);
        statusLabel = (CustomTextRoboto) findViewById(R.id.status_label);
        hotspotLabel = (CustomTextRobotoBold) findViewById(R.id.hotspot_label);
        divider = findViewById(R.id.banner_divider);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.MULTIPLY);
        imageButton = (ImageView) findViewById(R.id.imageButton1);
        extraInfo = (CustomTextRoboto) findViewById(R.id.extra_info_text);
        // Called first to get the purple background, the icon and the white text colours. The
        // lines below then replace its texts and visibilities with the checking look: the icon is
        // hidden and the spinner is shown.
        privateHotspotState();
        statusLabel.setText("Checking network conditions");
        hotspotLabel.setText("");
        statusIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The banner starts out not clickable, and none of the state methods change this.
        this.setClickable(false);
        // The image button and extra info text start hidden. Of the state methods, only
        // dataConnectionState touches extraInfo, and it hides it again.
        imageButton.setVisibility(View.GONE);
        extraInfo.setVisibility(View.GONE);
        Log.d(TAG, "onFinishInflate done");
    }

    /**
     * Orange background with the alert icon and purple label text. The hotspot label text is
     * cleared but its colour is not set, so it keeps whatever colour the previous state gave it.
     */
    public void noConnectionState() {
        Log.d(TAG, "noConnectionState");
        this.setBackgroundColor(getResources().getColor(
                R.color.status_banner_orange));
        statusIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.icn_alert));
        statusLabel.setText(R.string.status_banner_no_connection);
        statusLabel.setTextColor(getResources().getColor(
                R.color.background_purple));
        hotspotLabel.setText("");
        divider.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        Log.d(TAG, "noConnectionState done");
        state = NO_CONNECTION;

    }

    /**
     * The only state method that also hides extraInfo. Like noConnectionState, it clears the
     * hotspot label without setting its colour.
     */
    public void dataConnectionState() {
        Log.d(TAG, "dataConnectionState");
        this.setBackgroundColor(getResources().getColor(
                R.color.background_purple));
        statusIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.icn_info));
        statusLabel.setText(R.string.status_banner_mobile_data);
        statusLabel.setTextColor(getResources().getColor(R.color.white));
        hotspotLabel.setText("");
        divider.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        extraInfo.setVisibility(View.GONE);
        Log.d(TAG, "genericHotspotState done");
        state = MOBILE_DATA;

    }

    /**
     * The plain label shows the "connected to" text, and the bold hotspot label names the network.
     * Both are set to white on purple.
     */
    public void privateHotspotState() {
        Log.d(TAG, "privateHotspotState");
        this.setBackgroundColor(getResources().getColor(
                R.color.background_purple));
        statusIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.icn_info));
        statusLabel.setText(R.string.status_banner_connected_to);
        statusLabel.setTextColor(getResources().getColor(R.color.white));
        hotspotLabel.setText(R.string.status_banner_private_wifi);
        hotspotLabel.setTextColor(getResources().getColor(R.color.white));
        divider.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        Log.d(TAG, "genericHotspotState done");
        state = PRIVATE_HOTSPOT;

    }

    /**
     * The same layout as fonHotspotState, with a green background and the connection icon. Only
     * the hotspot label string and the state code (3 here, 4 there) are different.
     */
    public void btHotspotState() {
        Log.d(TAG, "btHotspotState");
        this.setBackgroundColor(getResources().getColor(
                R.color.status_banner_green));
        statusIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.icn_connection_white));
        statusLabel.setText(R.string.status_banner_connected_to);
        statusLabel.setTextColor(getResources().getColor(R.color.white));
        hotspotLabel.setText(R.string.status_banner_bt_wifi);
        hotspotLabel.setTextColor(getResources().getColor(R.color.white));
        divider.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        Log.d(TAG, "bthostpotState done");
        state = BT_WIFI;

    }

    public void fonHotspotState() {
        Log.d(TAG, "fonHotspotState");
        this.setBackgroundColor(getResources().getColor(
                R.color.status_banner_green));
        statusIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.icn_connection_white));
        statusLabel.setText(R.string.status_banner_connected_to);
        statusLabel.setTextColor(getResources().getColor(R.color.white));
        hotspotLabel.setText(R.string.status_banner_fon_wifi);
        hotspotLabel.setTextColor(getResources().getColor(R.color.white));
        divider.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        Log.d(TAG, "fonhostpotState done");
        state = FON_WIFI;

    }

    /**
     * The status label is emptied and the login prompt goes in the bold hotspot label on an orange
     * background. The hotspot label's colour is carried over from the previous state.
     */
    public void noAutoLoginState() {
        Log.d(TAG, "noAutoLoginState");
        this.setBackgroundColor(getResources().getColor(
                R.color.status_banner_orange));
        statusIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.icn_info));
        statusLabel.setText("");
        statusLabel.setTextColor(getResources().getColor(
                R.color.background_purple));
        hotspotLabel.setText(R.string.status_banner_click_login);
        divider.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        Log.d(TAG, "noConnectionState done");
        state = NO_AUTO_LOGIN;

    }


}
