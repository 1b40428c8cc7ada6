/*
 * Builds the settings screen and keeps its checkboxes in step with the default shared preferences,
 * writing each toggle back with a synchronous commit. onCreateView inflates the layout, wires rows
 * and checkboxes to listener fields, and then shows optional rows based on stored account data and
 * SDK level. Rows that open other screens do so only through the fragment requester from the
 * two-argument constructor. Resending the text runs as a chain: a permission check, resendSMS, an
 * internet check that calls back CheckInternetConnectionResult, then a download that calls back
 * onConsulateWisprInfoDownloadComplete. The consulate and smsReceived flags carry state between
 * those callbacks.
 */
package com.bt.mnie.settingsScreens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.ssidprioritisation.SSIDPrioritisationService;
import com.bt.mnie.welcomescreens.CheckInternetConnection;
import com.bt.mnie.welcomescreens.CheckInternetConnectionListener;
import com.bt.mnie.welcomescreens.ConsulateWisprInfoHandler;
import com.bt.mnie.welcomescreens.ConsulatewisprInfoListener;
import com.bt.mnie.welcomescreens.WisprInfo;
import com.bt.mnie.wispr.ConsulateIncorrectDetailsPopUp;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.peltario.oreo.ForeGroundService;

import java.util.List;

/**
 * Implements both listener interfaces so the internet check and the account download started from
 * here deliver their results back to this same instance.
 */
public class SettingsFragment extends Fragment implements CheckInternetConnectionListener, ConsulatewisprInfoListener {
    private static final String STATUS = "com.velralin.wispr.SMS_STATUS";
    private BroadcastReceiver receiver;
    private final String TAG = this.getClass().getSimpleName();
    private View playSoundRow;
    private View vibrateRow;
    private View connectionProfileRow;
    private CustomTextRoboto connectionProfileText;
    private View fonInternationalRow;
    private View fonTermsConditionsRow;
    private CheckBox autoLoginCheckBox;
    private Button fonInternationalAgreeButton;
    private Button fonInternationalDisagreeButton;
    private View resendSMSRow;
    private View updateDetailsRow;
    private View autoConnectRow;
    private View aboutRow;
    private SharedPreferences prefs;
    private CheckBox soundCheckBox;
    private CheckBox vibrateCheckBox;
    private CheckBox autoConnectCheckBox;
    private CheckBox fonInternationalCheckBox;
    private RelativeLayout autoLoginLayout;
    private Context context;
    /**
     * info is shown while the internet check runs and dismissed when its result arrives; smsdialog
     * is shown while the account download runs and dismissed when that completes.
     */
    private ProgressDialog info,smsdialog;
    private DetailsActivity.FragmentRequester fragRequester;
    /**
     * consulate is set by resendSMS and cleared on most failure paths; it tells the download
     * callback whether to show the resend confirmation or store credentials. mIsInForegroundMode
     * is true between onResume and onPause and chooses between showing a dialog and recording text
     * in state.
     */
    private boolean consulate,smsReceived,mIsInForegroundMode;
    /**
     * decodedUrl is the download target used when smsReceived is set; state receives a short
     * description of an outcome that arrived while the fragment was paused.
     */
    private String decodedUrl, state;
    private Resources res;
    private Handler Alerthandler;


    /**
     * A public no-argument constructor lets the framework re-create the fragment. An instance made
     * this way gets its context from the activity in onCreateView, but fragRequester stays null,
     * so the update-details, about and install-profile rows do nothing.
     */
    public SettingsFragment() {

    }


    /**
     * onCreateView reads context straight away and falls back to the activity when it is null.
     * The no-argument one leaves context and fragRequester null.
     */
    public SettingsFragment(Context context, DetailsActivity.FragmentRequester mfragRequester) {
        this.context = context;
        this.fragRequester = mfragRequester;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null)
            context = getActivity();
        // The default preferences file is resolved by package, so this and the
        // getDefaultSharedPreferences(getActivity()) calls below read and write the same file.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        res = context.getResources();
        ViewGroup rootView = null;
        // With no parent to attach to, no view is built and none of the view fields are assigned,
        // although prefs and res already are.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        if (rootView != null) {
            playSoundRow = rootView.findViewById(R.id.play_sound_row);
            playSoundRow.setOnClickListener(playSoundClickListener);
            vibrateRow = rootView.findViewById(R.id.vibrate_row);
            vibrateRow.setOnClickListener(playSoundClickListener);
            resendSMSRow = rootView.findViewById(R.id.resend_sms_row);
            autoConnectRow = rootView.findViewById(R.id.auto_connect_row);
            autoConnectRow.setOnClickListener(playSoundClickListener);
            connectionProfileRow = rootView.findViewById(R.id.connection_profile_row);
            connectionProfileText = rootView.findViewById(R.id.connection_profile_label);
            // Also called from onResume, so the row is set up again whenever the fragment returns
            // to the foreground.
            setUpConnectionProfileRow();
            // Content descriptions give each clickable row a spoken label for accessibility
            // services.
            playSoundRow.setContentDescription(getActivity().getResources().getString(R.string.play_sound_label));
            vibrateRow.setContentDescription(getActivity().getResources().getString(R.string.vibrate_label));
            autoConnectRow.setContentDescription(getActivity().getResources().getString(R.string.auto_connect_label));
            updateDetailsRow = rootView.findViewById(R.id.update_login_row);
            aboutRow = rootView.findViewById(R.id.about_row);
            updateDetailsRow.setOnClickListener(updateLoginDetailsCaretOnClickListener);
            resendSMSRow.setOnClickListener(resendSMSCaretOnClickListener);
            connectionProfileRow.setOnClickListener(connectionProfileClickListener);
            aboutRow.setOnClickListener(aboutCaretOnClickListener);
            soundCheckBox = (CheckBox) rootView.findViewById(R.id.play_sound_checkbox);
            soundCheckBox.setOnCheckedChangeListener(soundCheckBoxListener);

            // auto-login
            autoLoginLayout = (RelativeLayout) rootView.findViewById(R.id.auto_login_row);
            autoLoginCheckBox = (CheckBox) rootView.findViewById(R.id.auto_login_checkbox);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The listener is removed before restoring the saved value so that setChecked does not
            // fire the handler and start or stop the foreground service every time the view is
            // created.
            autoLoginCheckBox.setOnCheckedChangeListener(null);
            autoLoginCheckBox.setChecked(sharedPreferences.getBoolean("oreo_autologin",false));
            autoLoginCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //store the auto-login choice in shared prefs
                    sharedPreferences.edit().putBoolean("oreo_autologin", isChecked).commit();
                    //enable auto-login here based on above value
                    if (isChecked) {
                        // Checking starts the foreground service with the start action. Unchecking
                        // calls stopService, which stops the service by its component whatever
                        // action the intent carries.
                        Intent startIntent = new Intent(context, ForeGroundService.class);
                        startIntent.setAction("com.bt.wispr.fgs.start");
                        context.startService(startIntent);
                    } else {
                        Intent startIntent = new Intent(context, ForeGroundService.class);
                        startIntent.setAction("com.bt.wispr.fgs.stop");
                        context.stopService(startIntent);
                    }
                }
            });

            vibrateCheckBox = (CheckBox) rootView.findViewById(R.id.vibrate_checkbox);
            vibrateCheckBox.setOnCheckedChangeListener(vibrateCheckBoxListener);
            fonInternationalRow = rootView.findViewById(R.id.fon_international_row);
            fonInternationalRow.setContentDescription(getActivity().getResources().getString(R.string.fon_international_label));
            fonTermsConditionsRow = rootView.findViewById(R.id.international_optin);
            fonInternationalAgreeButton = rootView.findViewById(R.id.international_agree_button);
            fonInternationalAgreeButton.setOnClickListener(internationalAgreeListener);
            fonInternationalDisagreeButton = rootView.findViewById(R.id.international_disagree_button);
            fonInternationalDisagreeButton.setOnClickListener(internationalDisagreeListener);
            fonInternationalCheckBox = (CheckBox) rootView.findViewById(R.id.fon_international_checkbox);
            // The saved value is restored before the listener is attached, so a stored true does
            // not reopen the terms panel when the screen is built.
            fonInternationalCheckBox.setChecked(prefs.getBoolean(res.getString(R.string.pref_fonInternational), false));
            fonInternationalCheckBox.setOnCheckedChangeListener(fonInternationalCheckBoxListener);
            // The paragraph text in the layout holds HTML markup; it is re-parsed with
            // Html.fromHtml so the anchors become spans, and LinkMovementMethod lets a tap on a
            // span open its link.
            CustomTextRoboto textView = (CustomTextRoboto) rootView.findViewById(R.id.international_paragraph3);
            String link3 = (String) textView.getText();
            textView.setClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(link3));

            textView = (CustomTextRoboto) rootView.findViewById(R.id.international_paragraph2);
            String link2 = (String) textView.getText();
            textView.setClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(link2));
            if (prefs.getBoolean("appUpgrade", false)) {

                vibrateCheckBox.setChecked(prefs.getBoolean(getString(R.string.pref_connectionVibrate), false));
                soundCheckBox.setChecked(prefs.getBoolean(getString(R.string.pref_connectionRingtone), false));
            } else {

                vibrateCheckBox.setChecked(prefs.getBoolean(getString(R.string.pref_connectionVibrate), false));
                soundCheckBox.setChecked(prefs.getBoolean(getString(R.string.pref_connectionRingtone), false));

            }
            // Writing the displayed values back makes both keys hold an explicit value even when
            // they were absent and the false defaults were used.
            prefs.edit().putBoolean(getString(R.string.pref_connectionVibrate), vibrateCheckBox.isChecked()).commit();
            prefs.edit().putBoolean(getString(R.string.pref_connectionRingtone), soundCheckBox.isChecked()).commit();

            autoConnectCheckBox = (CheckBox) rootView.findViewById(R.id.auto_connect_checkbox);
            // An absent key defaults to true, so the box starts checked. The listener is attached
            // afterwards so restoring the value does not ask the prioritisation service to
            // refresh.
            autoConnectCheckBox.setChecked(prefs.getBoolean("Disconnect BT SSID", true));
            autoConnectCheckBox.setOnCheckedChangeListener(autoConnectCheckBoxListener);
            // Runs last because it reads preferences and needs every row view to be assigned
            // already.
            adjustRowVisibility();
        }

        return rootView;
    }

    private View.OnClickListener playSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * A tap takes one of three paths: offer to delete an installed profile, ask the user to set a
     * secure lock screen, or open the install-profile screen with install_profile set true.
     */
    private View.OnClickListener connectionProfileClickListener = new View.OnClickListener() {
        @Override
        @RequiresApi(api = 16)
        public void onClick(View v) {
            // True when any configured network's SSID contains the profile's network name (see
            // userHasConnectionProfileInstalled).
            if (userHasConnectionProfileInstalled()) {

                new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle(R.string.connection_profile_delete_profile_title)
                        .setMessage(R.string.connection_profile_delete_profile_body)
                        .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.connection_profile_delete_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // WifiConfiguration stores UTF-8 SSIDs wrapped in double quotes,
                                // so the name is passed with its quotes to match the stored form.
                                boolean isRemoved = removeEapConfig("\"BTWifi-X\"");
                                if (isRemoved) {

                                    // On success the requester moves to the status screen and this
                                    // fragment is removed; because the removal is added to the
                                    // back stack, Back reverses it and shows this fragment again.
                                    if (fragRequester != null) fragRequester.requestFragment(DetailsActivity.FragmentRequester.STATUS_FRAGMENT, null);
                                    getActivity().getSupportFragmentManager().beginTransaction().remove(SettingsFragment.this).addToBackStack(null).commit();

                                } else {
                                    // Complain to the user :)
                                    new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                                            .setTitle(R.string.connection_profile_delete_profile_title)
                                            .setMessage(R.string.connection_profile_delete_failed)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                // If the platform refused to remove the network, OK
                                                // opens the system Wi-Fi settings, where the user
                                                // can remove it by hand.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                }
                                            }).create().show();
                                }
                            }
                        })
                        .show();
            } else {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // isKeyguardSecure is true only when a PIN, pattern, password or locked SIM
                // protects the device; without one the user is sent to set a lock before the
                // install screen is offered.
                if (!km.isKeyguardSecure()) {

                    new AlertDialog.Builder(context)
                            .setTitle(R.string.connection_profile_unlocked_device_title)
                            .setMessage(R.string.connection_profile_unlocked_device_body)
                            .setPositiveButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton(R.string.connection_profile_settings_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // One manufacturer is sent to the top-level settings screen
                                    // and every other device to the security settings screen.
                                    // Request code 0 is not read back by this class.
                                    if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                                        startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
                                    } else
                                        startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 0);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // The same two flags as the update-details bundle, plus install_profile, tell
                    // the requested screen to install the profile rather than verify credentials.
                    Bundle b = new Bundle();
                    b.putBoolean("came_from_Link", false);
                    b.putBoolean("verify_credentials", false);
                    b.putBoolean("install_profile", true);
                    if (fragRequester != null) fragRequester.requestFragment(DetailsActivity.FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT, b);
                }
            }
        }
    };

    private OnClickListener internationalAgreeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The checkbox is already checked when this panel is visible, so setChecked(true)
            // fires no listener. This is the only place the opt-in preference is stored as true.
            fonInternationalCheckBox.setChecked(true);
            prefs.edit().putBoolean(res.getString(R.string.pref_fonInternational), true).commit();
            fonTermsConditionsRow.setVisibility(View.GONE);
        }
    };

    private OnClickListener internationalDisagreeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // setChecked(false) fires fonInternationalCheckBoxListener, which hides the panel and
            // stores false, so declining also clears the saved preference.
            fonInternationalCheckBox.setChecked(false);
            fonTermsConditionsRow.setVisibility(View.GONE);
        }
    };

    private OnClickListener updateLoginDetailsCaretOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both flags are false, which marks that the update screen was opened from settings
            // and need not verify credentials.
            Bundle b1 = new Bundle();
            b1.putBoolean("came_from_Link", false);
            b1.putBoolean("verify_credentials", false);
            if (fragRequester != null) fragRequester.requestFragment(DetailsActivity.FragmentRequester.UPDATE_DETAILS_FRAGMENT, b1 );
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is ever requested, so only the first result is checked. An empty
        // array, as when the request is cancelled, or a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            resendSMS();
        }
    }

    private OnClickListener resendSMSCaretOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runtime permission checks exist only from API 23 (M); on older versions the
            // permission is granted at install time, so the resend starts directly.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.RECEIVE_SMS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Now request the permission
                    requestPermissions(
                            new String[]{Manifest.permission.RECEIVE_SMS},
                            0);

                } else {
                    // Permission has already been granted
                    resendSMS();
                }
            }else
                resendSMS();
        }
    };

    private OnClickListener aboutCaretOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (fragRequester != null) fragRequester.requestFragment(DetailsActivity.FragmentRequester.ABOUT_FRAGMENT, null);
        }
    };

    /**
     * Scans the configured networks for the first SSID that equals the argument ignoring case or
     * contains it (case-sensitive), and asks the platform to remove it. Returns true only when a
     * match was found and removeNetwork succeeded; a null list, no match or a refused removal
     * gives false. Only the first match is removed, because the loop breaks after it.
     */
    public boolean removeEapConfig(String ssid) {
        Log.d(TAG, "removeEapConfig() called with: ssid = [" + ssid + "]");
        boolean isNetworkRemoved = false;
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
        if (configList == null) {
            Log.d(TAG, "removeEapConfig null configList");
            return false;
        }
        Log.d(TAG, "configList.size:" + configList.size());
        for (int i = 0; i < configList.size(); i++) {
            Log.d(TAG, "configList.get(" + i + "):" + configList.get(i).SSID);
            // The argument is already quoted, so with an argument of "\"NET\"" a stored SSID of
            // "\"NET\"" matches by equality, and a stored value containing that quoted text
            // matches through contains.
            if (configList.get(i).SSID.equalsIgnoreCase(ssid) || configList.get(i).SSID.contains(ssid)) {
                Log.d(TAG, "ssid:" + configList.get(i).SSID);
                // remove the matching network
                WifiConfiguration config;
                config = configList.get(i);
                WifiManager wifiManager2 = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                boolean removeNetwork = wifiManager2.removeNetwork(config.networkId);
                Log.d(TAG, "removeNetwork:" + removeNetwork);
                if (removeNetwork) {
                    isNetworkRemoved = true;
                }
                break;
            }
        }
        return isNetworkRemoved;
    }

    /**
     * Matches on the bare name without quotes, so contains finds it inside the quoted stored SSID:
     * a stored "\"NET\"" matches "NET". Any longer SSID containing the name also counts as
     * installed. A null list counts as not installed.
     */
    private boolean userHasConnectionProfileInstalled() {
        Log.d(TAG, "userHasConnectionProfileInstalled() called");
        boolean availableNetwork = false;
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
        if (configList != null) {
            Log.d(TAG, "Configured AP list");
            for (int i = 0; i < configList.size(); i++) {
                Log.d(TAG, "configList.get(" + i + "):" + configList.get(i).SSID);
                if (configList.get(i).SSID.equalsIgnoreCase("BTWifi-X") || configList.get(i).SSID.contains("BTWifi-X")) {
                    Log.d(TAG, "SSID:" + configList.get(i).SSID);
                    availableNetwork = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isConnectionProfileInstalled : " + availableNetwork);
        return availableNetwork;
    }

    /**
     * Sets consulate and clears smsReceived before the asynchronous check starts, so that
     * CheckInternetConnectionResult takes the branch that downloads from the fixed endpoint. The
     * progress dialog shown next is dismissed when that result arrives.
     */
    private void resendSMS() {
        consulate = true;
        smsReceived = false;
        new CheckInternetConnection(this, getActivity(), true).execute();
        info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");

    }

    /**
     * Only ever sets rows VISIBLE and never hides one. A user with a serviceID gets the resend row
     * and is not considered for the auto-connect row, which also needs an SDK below O. The
     * auto-login row appears on O and above regardless of account.
     */
    private void adjustRowVisibility() {
        if (isUserConsulateUser()) {
            resendSMSRow.setVisibility(View.VISIBLE);
        } else if (isUserAuthenticated()) {
            //do nothing on Oreo and above devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                autoConnectRow.setVisibility(View.VISIBLE);
            }
        }

        if (isUserFonInternationalUser())
            fonInternationalRow.setVisibility(View.VISIBLE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            autoLoginLayout.setVisibility(View.VISIBLE);

    }

    private CompoundButton.OnCheckedChangeListener soundCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

           // Each change is committed synchronously, so the new value is on disk before the
           // listener returns.
           prefs.edit().putBoolean(res.getString(R.string.pref_connectionRingtone), isChecked).commit();
        }
    };

    private CompoundButton.OnCheckedChangeListener vibrateCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            prefs.edit().putBoolean(res.getString(R.string.pref_connectionVibrate), isChecked).commit();
        }
    };

    /**
     * Checking only reveals the terms panel and stores nothing; true is stored only by the agree
     * button. Unchecking hides the panel and stores false.
     */
    private CompoundButton.OnCheckedChangeListener fonInternationalCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                fonTermsConditionsRow.setVisibility(View.VISIBLE);
            else {
                fonTermsConditionsRow.setVisibility(View.GONE);
                prefs.edit().putBoolean(res.getString(R.string.pref_fonInternational), false).commit();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener autoConnectCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The value is stored on every change, but only checking asks the prioritisation
            // service to refresh. Unchecking just saves false.
            prefs.edit().putBoolean("Disconnect BT SSID", isChecked).commit();

            /**
             * Ask the SSID prioritisation service to refresh.
             */
           if(isChecked) {
            	// The REFRESH action, with PRIORITISATIONCHANGED set true, is sent to
            	// SSIDPrioritisationService through startService.
            	Intent intent=new Intent(context,SSIDPrioritisationService.class);
            	intent.setAction("REFRESH");
            	intent.putExtra("PRIORITISATIONCHANGED",true);
            	context.startService(intent);
			}
        }
    };

    /**
     * Picks the account name to test. If the preference keyed by R.string.nwsmune is non-empty,
     * its value is decrypted through CredentialStorageAndRetrieval; otherwise the plain username
     * preference is used, defaulting to an empty string. GenericUtils decides eligibility.
     */
    private boolean isUserFonInternationalUser() {
        String accNum = !PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.nwsmune), "").equals("") ?
                CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getActivity().getApplicationContext(), R.string.nwsmune)
                : PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.pref_username), "");

        if (GenericUtils.usernameEligibleForFONInternational(accNum))
            return true;
        else
            return false;
    }

    private boolean isUserConsulateUser() {
        String serviceID = "";
        // serviceID is written by the download success path in
        // onConsulateWisprInfoDownloadComplete, so a successful download makes this return true
        // the next time the view is built.
        serviceID = prefs.getString("serviceID", "");

        if (!serviceID.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses the account name the same way as isUserFonInternationalUser, then passes it with
     * prefs to GenericUtils.usernameEligibleforDevApiCall.
     */
    private boolean isUserAuthenticated() {
        String accNum = !PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.nwsmune), "").equals("") ?
                CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getActivity().getApplicationContext(), R.string.nwsmune)
                : PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.pref_username), "");
        if (GenericUtils.usernameEligibleforDevApiCall(prefs,accNum))
            return true;
        else
            return false;
    }

    /**
     * Shares its layout with the other error dialogs: when the device can place calls there are
     * Close and Call buttons, otherwise a single Close; every version can be dismissed with Back.
     */
    private void showDecodeError(){
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());
        alertDialog1.setMessage(getString(R.string.callHelpdeskMessage)
        );
        if(GenericUtils.canMakePhoneCall(getActivity())){
            alertDialog1.setNegativeButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog1.setPositiveButton("Call 5555", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    GenericUtils.callHelpdesk(getActivity()) ;
                }

            });
        }else{
            alertDialog1.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog1.setCancelable(true);
        AlertDialog alert = alertDialog1.create();
        alert.show();
    }

    /**
     * Same button layout as showDecodeError, with a message suited to an unreachable server.
     */
    private void showServerdownError(){
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());
        alertDialog1.setMessage("Please check your internet connection and try again, or alternatively contact customer service on 01632960000 or 5555 from your mobile.");

        if(GenericUtils.canMakePhoneCall(getActivity())){
            alertDialog1.setNegativeButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog1.setPositiveButton("Call 5555", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    GenericUtils.callHelpdesk(getActivity()) ;
                }

            });
        }else{
            alertDialog1.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog1.setCancelable(true);
        AlertDialog alert = alertDialog1.create();
        alert.show();
    }

    /**
     * Same button layout as showDecodeError, with a generic retry message.
     */
    private void showUnknownError(){
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());
        alertDialog1.setMessage("Please try again later, or alternatively contact customer service on 01632960000 or 5555 from your mobile.");

        if(GenericUtils.canMakePhoneCall(getActivity())){
            alertDialog1.setNegativeButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog1.setPositiveButton("Call 5555", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    GenericUtils.callHelpdesk(getActivity()) ;
                }

            });
        }else{
            alertDialog1.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog1.setCancelable(true);
        AlertDialog alert = alertDialog1.create();
        alert.show();
    }

    /**
     * Titled download failure dialog, shown when account details could not be fetched; the call
     * button uses the helpdesk call helper.
     */
    private void showCredError(){
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());

        alertDialog1.setTitle("Download failed");
        alertDialog1.setMessage("We've been unable to download your Example Phone account details into the app. Please call customer services on 01632 960000.");
        if(GenericUtils.canMakePhoneCall(getActivity())){
            alertDialog1.setNegativeButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog1.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    GenericUtils.callHelpdesk(getActivity());
                }
            });
        }
        else
        {
            alertDialog1.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog1.setCancelable(true);

        AlertDialog alert = alertDialog1.create();
        alert.show();
    }

    /**
     * Shown when storing the downloaded credentials fails; uses Cancel rather than Close beside
     * the call button.
     */
    private void showCredEncodingError(){
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());

        alertDialog1.setMessage(getActivity().getString(R.string.ConsulateCredentialStorageError));
        if(GenericUtils.canMakePhoneCall(getActivity())){
            alertDialog1.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog1.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    GenericUtils.callHelpdesk(getActivity());
                }

            });
        }
        else
        {
            alertDialog1.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog1.setCancelable(true);
        AlertDialog alert = alertDialog1.create();
        alert.show();
    }

    /**
     * A single OK dialog that reports that the text message could not be detected.
     */
    private void showNoSMSError(){
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());

        alertDialog1.setTitle("Text message detection failed");
        alertDialog1.setMessage(getActivity().getResources().getString(R.string.sms_detection_failed));
        alertDialog1.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog1.setCancelable(true);
        AlertDialog alert = alertDialog1.create();
        alert.show();
    }

    /**
     * An empty error string means success. On success with consulate set, the resend confirmation
     * is shown; without it, the credentials are stored. Errors are sorted by whether the error is
     * "http error" and by substrings of its description, and each case either shows a dialog while
     * in the foreground or writes a message to state when paused.
     */
    @Override
    public void onConsulateWisprInfoDownloadComplete(WisprInfo wisprInfo) {

        // Dismissed first, whatever the outcome, so the progress dialog never stays over an error
        // or confirmation dialog.
        if (smsdialog != null) {
            smsdialog.dismiss();
        }
        if(wisprInfo.getError().equals("")){
            AMCHelper.getInstance(context);
            if(smsdialog!=null) {
                smsdialog.dismiss();
            }
            if(consulate){
                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());
                alertDialog1.setTitle(R.string.sms_sent_confirmation_title);
                alertDialog1.setMessage(getActivity().getResources().getString(R.string.sms_sent_confirmation));
                alertDialog1.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog1.setCancelable(true);
                AlertDialog alert = alertDialog1.create();
                alert.show();
            }else {

                // encodeAndStore returning false means the credentials were not saved, so both
                // flags are reset and the encoding error is reported.
                if (!CredentialStorageAndRetrieval.encodeAndStore(wisprInfo.getUsername(), wisprInfo.getPassword(), "", getActivity().getApplicationContext(), "Consulate")) {
                    consulate = false;
                    smsReceived = false;
                    if (mIsInForegroundMode)
                        showCredEncodingError();
                    else
                        state = "Problem encoding credentials";

                } else {

                    // With the credentials stored in encoded form, the plain username and password
                    // keys, including the Wispr ones, are blanked. Setting serviceID also marks
                    // the user as a consulate user for adjustRowVisibility.
                    Editor editor = prefs.edit();
                    editor.putString("SecurityURL", wisprInfo.getUrl());
                    editor.putString("serviceID", wisprInfo.getServiceID());
                    editor.putString(getString(R.string.pref_username), "");
                    editor.putString(getString(R.string.pref_password), "");
                    editor.putString("WisprUsername", "");
                    editor.putString("WisprPassword", "");
                    editor.commit();

                    if (mIsInForegroundMode)
                        GenericUtils.showSuccessConfigured(getActivity());
                    else
                        state = "credentials saved";
                }
            }
        }
        else{

            AMCHelper.getInstance(context);
            // For example, error "http error" with a description containing "Server down" shows
            // showCredError when consulate is set and showServerdownError otherwise while in the
            // foreground, or sets state to "server down known" when paused.
            if (wisprInfo.getError().equals("http error"))
            {
                if (wisprInfo.getError_description().contains("Incorrect username and/or password"))
                {
                    if (mIsInForegroundMode) {
                        if (consulate) {
                            Intent i = new Intent();
                            i.setClass(getActivity(), ConsulateIncorrectDetailsPopUp.class);
                            getActivity().startActivity(i);
                        } else
                            showCredError();
                        // Returning here, and in the server-down branch below, skips the flag
                        // reset at the end of the method, so consulate and smsReceived keep their
                        // values after these two foreground cases.
                        return;
                    }else
                        state = "Incorrect credentials";

                }
                else if (wisprInfo.getError_description().contains("Server down"))
                {
                    if (mIsInForegroundMode) {
                        if (consulate)
                            showCredError();
                        else
                            showServerdownError();
                        return;
                    }else
                        state = "server down known";

                }
                else
                {
                    if (mIsInForegroundMode) {
                        if (consulate)
                            showCredError();
                        else
                            showUnknownError();
                    }else
                        state = "server down";

                }
            }
            else
            {
                if (mIsInForegroundMode) {
                    if (consulate)
                        showCredError();
                    else
                        showUnknownError();

                }else
                    state = "server down";

            }
            // Every other error path ends here with both flags cleared.
            consulate = false;
            smsReceived = false;

        }

    }

    @Override
    public void CheckInternetConnectionResult(boolean result) {

        // info is dismissed before the detached check so it does not stay visible. If the fragment
        // is no longer attached, nothing else runs and the flags keep their values.
        if (info != null)
            info.dismiss();
        if(getActivity()==null)
            return;

        if (result) {
            // smsReceived takes precedence: the download uses decodedUrl. Otherwise consulate
            // selects the fixed endpoint, and with neither flag set a successful check starts
            // nothing.
            if (smsReceived) {
                (new ConsulateWisprInfoHandler(this, getActivity().getApplicationContext())).execute(decodedUrl);
                // Any earlier dialog is dismissed before the field is replaced, so it is not left
                // on screen with no reference.
                if (smsdialog != null) {
                    smsdialog.dismiss();
                }
                smsdialog = ProgressDialog.show(getActivity(), "", "Setting up the app for your Example Phone account...");

            } else if (consulate) {

                (new ConsulateWisprInfoHandler(this, getActivity().getApplicationContext())).execute("https://api.example/vas/wispr/v1/triggerXml.xml");
                smsdialog = ProgressDialog.show(getActivity(), "", "Checking log-in details...");
            }
        } else {
            // No connection: an error is shown in the foreground or recorded in state when paused,
            // and both flags are cleared so a later result cannot resume the abandoned flow.
            if (mIsInForegroundMode)
                GenericUtils.noInternetConnectionError(getActivity(), true);
            else
                state = "Connection Error";
            consulate = false;
            smsReceived = false;

        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle data is collected only when the helper returns an instance for this context.
        if(AMCHelper.getInstance(context)!=null){
            AMCHelper.getInstance(context).collectLifecycleData(getActivity());
        }
        // Set after super.onResume, so results delivered from here until onPause show dialogs
        // rather than only writing to state.
        mIsInForegroundMode = true;
        setUpConnectionProfileRow();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onResume, download and connectivity results are recorded in
        // state instead of opening dialogs on a paused screen.
        mIsInForegroundMode = false;
    }

    public void setUpConnectionProfileRow() {
    }
}
