/*
 * Lets the user replace their saved login credentials, optionally checking them online before
 * storing them. onCreateView reads a return URI from a shared content provider. onStart fills the
 * two fields from stored credentials. The activate button, or the keyboard's done action, runs
 * checkIfUserDowngrading, which may ask for confirmation and then calls doCredentialsCheck. That
 * either saves locally through saveSettings, or builds meMap and runs a connectivity check
 * followed by a WisprInfoHandler lookup whose result arrives in onWisprInfoDownloadComplete. The
 * shared preference editor, meMap, attempt and the temp fields carry state between these steps,
 * and between pause and resume.
 */
package com.bt.mnie.settingsScreens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bt.mnie.btwificonfig.DynamicErrorInfo;
import com.bt.mnie.btwificonfig.ErrorButton;
import com.bt.mnie.btwificonfig.ErrorFileParser;
import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.helpScreens.ContextualHelpDialog;
import com.bt.mnie.welcomescreens.CheckInternetConnection;
import com.bt.mnie.welcomescreens.CheckInternetConnectionListener;
import com.bt.mnie.welcomescreens.SelectUserGroupActivity;
import com.bt.mnie.welcomescreens.SelectUserGroupActivityTablet;
import com.bt.mnie.welcomescreens.TR_more_info;
import com.bt.mnie.welcomescreens.WisprInfo;
import com.bt.mnie.welcomescreens.WisprInfoHandler;
import com.bt.mnie.welcomescreens.WisprInfoListener;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.WisprLoginManager;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements four listener interfaces so this one object receives the connectivity result, the
 * credential lookup result, help presses from the hosting activity, and text edits on both input
 * fields.
 */
public class UpdateCredsFragment extends Fragment implements  WisprInfoListener, CheckInternetConnectionListener,
        DetailsActivity.UpdateCredsHelpPressedListener, TextWatcher {

    public static final String INITIAL_SETUP_KEY = "initialSetup";
    /**
     * Progress dialog for the connectivity check. CheckInternetConnectionResult dismisses it, and
     * onDestroy dismisses it too if a check task exists.
     */
    private ProgressDialog info;
    /**
     * Default shared preferences. They are assigned in onCreateView, so any method that reads them
     * must run after the view is created.
     */
    private SharedPreferences prefs;
    private Button activateButton;
    private EditText emailBox;
    private EditText passBox;
    /**
     * Set to true at the end of onStart.
     */
    private boolean loaded = false;
    private static final long INTERNET_TIMEOUT_MS = 20000;
    private CheckInternetConnection internetConnectionTest;
    /**
     * Filled from the bundle passed to setmode; defaults to false when the key is absent.
     */
    private boolean verify_credentials = false;
    /**
     * Boxed flag that stays null until onStart sets it to false. saveSettings and the successful
     * lookup path set it to true when getUserbase gives a different result for oldUsername and the
     * new username.
     */
    private Boolean different_username;
    /**
     * Username that was stored when onStart ran, not the text currently typed. It is the baseline
     * for the userbase comparison after saving.
     */
    private String oldUsername;
    /**
     * Set by setmode. onStart shows the forgotten-details popup once when it is true and then
     * clears it, so later onStart calls do not repeat the popup.
     */
    private boolean came_from_link = false;
    /**
     * Stored username loaded in onStart. checkIfUserDowngrading classifies it as the original
     * userbase.
     */
    private String email;
    /**
     * Value read from the content provider in onCreateView. Code elsewhere treats it as a usable
     * return target only when it is non-empty and is none of the three failure strings it is
     * compared against.
     */
    private String returnUri;
    /**
     * Typed username kept across pause and resume, and optionally preset by setmode. onStart only
     * prefills the field from storage when this is null or empty.
     */
    private String tempUsername;
    /**
     * Typed password kept across pause and resume, and optionally preset by setmode. It follows
     * the same prefill rule as tempUsername.
     */
    private String tempPassword;
    /**
     * Single editor created in onCreateView and reused by every write. Changes only reach the
     * preferences when commit is called.
     */
    private SharedPreferences.Editor prefsEditor;
    private TextView usernameLabel;
    private TextView needHelpText;
    private TextView passwordLabel;
    private CustomTextRoboto updateInformation;
    /**
     * Running credential lookup task. onDestroy cancels it and dismisses wifiinfodialog.
     */
    private WisprInfoHandler getDevApiCredsTask;
    /**
     * Progress dialog shown while the credential lookup runs. It is dismissed when the result
     * arrives or when the fragment is destroyed.
     */
    private ProgressDialog wifiinfodialog;
    private ImageView wifiLogo;
    /**
     * Counts responses carrying error code 31703. It is zeroed in onCreateView, on a 31716
     * response, and when it reaches 3, at which point the incorrect-details help dialog is shown.
     */
    private int attempt;
    /**
     * Gates whether a successful connectivity result starts the credential lookup. It is also
     * passed to the no-connection error helper. Every path that starts a check sets it to true.
     */
    private boolean wispr = true;
    /**
     * Request parameters for the credential lookup, built by GenericUtils.constructHashMap from
     * the lowercased username and the password as typed. It must be filled before
     * CheckInternetConnectionResult receives a connected result.
     */
    private HashMap<String, String> meMap;
    /**
     * Opened in a browser by the second button of showForgottenDetailsPopUp.
     */
    private static String FORGOTTEN_ADDRESS = "http://www.provider.example/password";
    /**
     * Only the three-argument constructor sets this, so it stays null when the no-argument
     * constructor is used. showSavedDialogue, the permission check and the analytics calls all
     * read it.
     */
    private Context context;
    private View view;
    private DetailsActivity.FragmentRequester fragmentRequester;
    private DetailsActivity.ContextualHelpIconManager contextHelpManager;
    /**
     * One listener serves both the activate button and the help text, and tells them apart by view
     * id.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.activateButton) {
                // Activation always passes through the userbase comparison before any validation
                // or saving.
                checkIfUserDowngrading();
            } else if (v.getId() == R.id.needHelpText) {
                AMCHelper.getInstance();
                Intent selectSpecificGroup;
                if (GenericUtils.isTablet(getActivity())) {
                    selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                } else {
                    selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivity.class);
                }
                // Chooses the help layout extra from the typed username: empty gives 0, text that
                // GenericUtils.isValidEmail rejects gives 3, and a valid address ending in the
                // domain tested here gives 2. Any other valid address adds no layout extra at all,
                // so the started activity gets no "layout" value.
                if (emailBox.getText().toString().isEmpty()) {
                    selectSpecificGroup.putExtra("layout", 0);
                    AMCHelper.getInstance();
                } else if (!GenericUtils.isValidEmail(emailBox.getText().toString())) {
                    selectSpecificGroup.putExtra("layout", 3);
                    AMCHelper.getInstance();
                } else if (emailBox.getText().toString().endsWith("@btconnect.com")) {
                    selectSpecificGroup.putExtra("layout", 2);
                    AMCHelper.getInstance();
                }
                getActivity().startActivity(selectSpecificGroup);
            }
        }
    };

    /**
     * Leaves context, fragmentRequester and contextHelpManager null. Of these, only
     * fragmentRequester and contextHelpManager are null-checked before use.
     */
    public UpdateCredsFragment() {
    }

    /**
     * Supplies the context used for intents and permission checks, the callback that switches to
     * the status fragment, and the manager for the contextual help icon.
     */
    public UpdateCredsFragment(Context con, DetailsActivity.FragmentRequester caller,
            DetailsActivity.ContextualHelpIconManager helpCaller) {
        context = con;
        fragmentRequester = caller;
	contextHelpManager = helpCaller;
    }

    /**
     * Inflates the layout and attaches this fragment as text watcher. Button and label lookups are
     * left to onStart because they go through the activity's view hierarchy.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        view = inflater.inflate(R.layout.rebranded_cred_upgrade_frag, container, false);

        // Asks the shared content provider for a single key and keeps the value returned for it in
        // returnUri.
        ArrayList<String> spring = new ArrayList<String>();
        spring.add("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
        returnUri = ContentProviderAccessor.getValues(spring, getActivity().getApplicationContext()).get("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");

        // A new view starts the consecutive-error count at zero.
        attempt = 0;
        emailBox = (EditText) view.findViewById(R.id.emailAddressBox);
        // Both fields feed afterTextChanged, so the button state is recomputed on every edit to
        // either field.
        emailBox.addTextChangedListener(this);
        passBox = (EditText) view.findViewById(R.id.passwordBox);
        passBox.addTextChangedListener(this);
        return view;

    }

    @Override
    public void onDestroy() {
        // Cancels the connectivity check if one was started and hides its progress dialog. The
        // dialog is only dismissed when the task field is non-null.
        if (internetConnectionTest != null) {
            internetConnectionTest.cancel(true);
            if (info != null) {
                info.dismiss();
            }
        }
        // Cancels the credential lookup if one was started and hides its progress dialog.
        if (getDevApiCredsTask != null) {
            getDevApiCredsTask.cancel(true);
            if (wifiinfodialog != null) {
                wifiinfodialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button, labels and help text are found through the activity, so they must already be
        // in its layout by the time onStart runs.
        activateButton = (Button) getActivity().findViewById(R.id.activateButton);
        activateButton.setOnClickListener(buttonListener);
        Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        passBox.setTypeface(roboto);
        usernameLabel = (TextView) getActivity().findViewById(R.id.usernameLabel);
        passwordLabel = (TextView) getActivity().findViewById(R.id.passwordLabel);
        updateInformation = (CustomTextRoboto) getActivity().findViewById(R.id.update_cred_info);
        String password = "";
        email = "";
        needHelpText = (TextView) getActivity().findViewById(R.id.needHelpText);
        needHelpText.setOnClickListener(buttonListener);
        needHelpText.setContentDescription("Need help?");
        SharedPreferences sprefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Picks the credential source in priority order. If the preference under nwsmpse is
        // non-empty, the full pair is decrypted. Otherwise, if the one under smune is non-empty,
        // only the username is decrypted and the password stays empty. Otherwise the plain
        // username and password preferences are used.
        if (!sprefs.getString(getString(R.string.nwsmpse), "").equals("")) {
            HashMap<String, String> creds = CredentialStorageAndRetrieval.retieveAndDecrypt(getActivity().getApplicationContext());
            // A null result leaves both email and password as empty strings.
            if (creds != null) {
                email = creds.get(getString(R.string.HashMapUsernameKey));
                password = creds.get(getString(R.string.HashMapPasswordKey));
            }
        } else if (!sprefs.getString(getString(R.string.smune), "").equals("")) {
            email = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getActivity().getApplicationContext(), R.string.nwsmune);
            password = "";
        } else {
            email = sprefs.getString(getString(R.string.pref_username), "");
            password = sprefs.getString(getString(R.string.pref_password), "");
        }
        // Text preset by setmode or saved in onPause takes precedence over stored credentials.
        // Because tempPassword is then set, a second onStart also keeps the user's edits.
        if (tempPassword == null || tempPassword.equals("")) {
            passBox.setText(password);
            tempPassword = password;
        }
        emailBox.setTypeface(roboto);
        if (tempUsername == null || tempUsername.equals("")) {
            emailBox.setText(email);
            tempUsername = email;
        }
        // Records the stored username, whatever is shown in the field, as the baseline for
        // saveSettings' comparison.
        oldUsername = email;
        usernameLabel.setTypeface(roboto);
        passwordLabel.setTypeface(roboto);
        usernameLabel.setTextSize(18);
        passwordLabel.setTextSize(18);
        // The keyboard's done action takes the same route as the activate button, even while the
        // button is set unclickable. Returning false leaves the editor's default handling in
        // place.
        passBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkIfUserDowngrading();
                }
                return false;
            }

        });
        //This has been called by Spring to ask for updated creds into the model app
        if (came_from_link && !returnUri.equals("") && !returnUri.equals("App not installed") &&
                !returnUri.equals("Content provider not registered") &&
                !returnUri.equals("Security Exception thrown")) {
            showForgottenDetailsPopUp();
            came_from_link = false;
        }
        // Resets different_username on every start, so the flag only reflects saves made since the
        // fragment was last started.
        loaded = true;
        different_username = false;
    }

    /**
     * Two-button prompt: OK closes it, and the other button opens FORGOTTEN_ADDRESS in a browser.
     */
    private void showForgottenDetailsPopUp() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setTitle("Update details");
        alt_bld.setMessage(getActivity().getString(R.string.forgottenDetailsPopup));
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Action for 'OK' Button
                dialog.dismiss();
            }
        });
        alt_bld.setNegativeButton("Visit provider.example", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Action for the website Button
                dialog.dismiss();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(FORGOTTEN_ADDRESS));
                startActivity(i);
            }
        });
        // This later call overrides the earlier setCancelable(false), so the popup can be
        // cancelled with back.
        alt_bld.setCancelable(true);
        AlertDialog alert = alt_bld.create();
        // Show the alert or error notification
        alert.show();
    }


    /**
     * Plain message dialog with a single OK button that closes it.
     */
    private void showAlertDialog1(String message) {
        AlertDialog.Builder builder4 = new AlertDialog.Builder(getActivity());
        builder4.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", null);
        builder4.create().show();
    }

    /**
     * Resolves a string resource id and shows it through showAlertDialog1.
     */
    private void showAlertDialog(int messageID) {
        showAlertDialog1(getActivity().getString(messageID));
    }

    @SuppressLint("NewApi")
    private void doCredentialsCheck() {
        // Checks run in order: an empty username is reported before an empty password, and only
        // one message is shown.
        if (emailBox.getText().length() == 0) {
            showAlertDialog(R.string.setup_emailError);
        } else if (passBox.getText().length() == 0) {
            showAlertDialog(R.string.setup_passwordError);
        } else {
            // Addresses ending in this domain are diverted to a prompt whose "No thanks" button
            // repeats the save-or-lookup decision below.
            if (emailBox.getText().toString().endsWith("@btopenworld.com")) {
                showBTOpenworldDialog();
            } else {
                // When GenericUtils.usernameEligibleforDevApiCall rejects the username, the
                // credentials are stored without an online check and the unverified variant of the
                // saved dialog is shown.
                if (!GenericUtils.usernameEligibleforDevApiCall(prefs, emailBox.getText().toString())) {
                    saveSettings();
                    showSavedDialogue(false);
                } else {
                    // The username is lowercased for the request, but the password is sent exactly
                    // as typed.
                    String newUser = emailBox.getText().toString().toLowerCase();
                    meMap = new HashMap<String, String>();
                    meMap = GenericUtils.constructHashMap(getActivity(), newUser, passBox.getText().toString() , meMap);
                    wispr = true;
                    // Runs the connectivity handler directly with the synchronous network check
                    // instead of starting a CheckInternetConnection task. Here info may be null,
                    // in which case its dismiss is skipped.
                    CheckInternetConnectionResult(GenericUtils.isNetworkAvailable(getActivity().getApplicationContext()));
                }
            }
        }
    }

    /**
     * Prompt for addresses in the domain checked in doCredentialsCheck. "No thanks" continues with
     * the normal save or lookup, and "Create BT ID" opens the URL1 string resource.
     */
    private void showBTOpenworldDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setTitle(getActivity().getResources().getString(R.string.BTOWarningTitle));
        alt_bld.setMessage(getActivity().getResources().getString(R.string.BTOWarningMessage));
        alt_bld.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Action for 'No thanks' Button
                dialog.dismiss();
                // Same eligibility split as doCredentialsCheck: ineligible usernames are saved
                // locally and reported as unverified.
                if (!GenericUtils.usernameEligibleforDevApiCall(prefs, emailBox.getText().toString())) {
                    saveSettings();
                    showSavedDialogue(false);
                } else {
                    // On API 23 and above, fine location must already be granted before the lookup
                    // starts. Otherwise both location permissions are requested, and
                    // onRequestPermissionsResult repeats this setup when the result comes back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                        } else {
                            String newUser = emailBox.getText().toString().toLowerCase();
                            meMap = new HashMap<String, String>();
                            meMap = GenericUtils.constructHashMap(getActivity(), newUser, passBox.getText().toString(), meMap);
                            // The connectivity check runs as a task, and its result arrives in
                            // CheckInternetConnectionResult, which dismisses info.
                            internetConnectionTest = new CheckInternetConnection(UpdateCredsFragment.this, getActivity(), true);
                            internetConnectionTest.execute();
                            info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
                            wispr = true;
                        }
                    }else {
                        // Below API 23 the permission step is skipped and the same setup runs
                        // straight away.
                        String newUser = emailBox.getText().toString().toLowerCase();
                        meMap = new HashMap<String, String>();
                        meMap = GenericUtils.constructHashMap(getActivity(), newUser, passBox.getText().toString(), meMap);
                        internetConnectionTest = new CheckInternetConnection(UpdateCredsFragment.this, getActivity(), true);
                        internetConnectionTest.execute();
                        info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
                        wispr = true;
                    }
                }
            }
        });
        alt_bld.setPositiveButton("Create BT ID", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Action for 'Create BT ID' Button
                dialog.dismiss();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.URL1)));
                startActivity(i);

            }
        });
        AlertDialog alert = alt_bld.create();
        // Show the alert or error notification
        alert.show();
    }

    /**
     * Shows the outcome of a save. verified picks between the verified and unverified title and
     * message, but a usable returnUri replaces both with the return-to-app variant.
     */
    private void showSavedDialogue(boolean verified) {
        // Asks WisprLoginManager to refresh with the LOGIN action before the dialog appears,
        // whichever variant is shown. The intent is built from the context field.
        Intent i = new Intent(context, WisprLoginManager.class);
        i.setAction("com.bt.mnie.wispr.LOGIN");
        i.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_UIREFRESH);
        getActivity().startService(i);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());

        if (verified) {
            alt_bld.setTitle("Log-in details updated");
            alt_bld.setMessage(getActivity().getResources().getString(R.string.updated_creds_verified_message));
        } else {
            alt_bld.setTitle("Updated log-in details saved");
            alt_bld.setMessage(getActivity().getResources().getString(R.string.updated_creds_not_verified_message));
        }

        // When there is a usable return target, the dialog cannot be cancelled, so the user has to
        // press its button.
        if (!returnUri.equals("") && !returnUri.equals("App not installed") &&
                !returnUri.equals("Content provider not registered") &&
                !returnUri.equals("Security Exception thrown")) {
            alt_bld.setCancelable(false);
        }
        alt_bld.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only closes the dialog; no navigation happens.
                dialog.dismiss();
                if (verify_credentials) {
                }
            }

        });
        // With a usable returnUri, the positive button opens that URI and finishes the hosting
        // activity.
        if (!returnUri.equals("") && !returnUri.equals("App not installed") &&
                !returnUri.equals("Content provider not registered") &&
                !returnUri.equals("Security Exception thrown")) {
            alt_bld.setTitle("Log-in details updated");
            alt_bld.setMessage(getActivity().getResources().getString(R.string.updated_creds_bt_mobile_message));
            alt_bld.setPositiveButton(getResources().getString(R.string.springReturnButtonText), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action for 'Return to app' Button
                    dialog.dismiss();
                    Intent toSpring = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUri));
                    startActivity(toSpring);
                    getActivity().finish();
                }
            });

        } else {
            // Without a return target, OK asks the host for the status fragment and removes this
            // fragment, adding the removal to the back stack. Both steps run only when WifiManager
            // and its connection info are non-null.
            alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action for 'OK' Button
                    dialog.dismiss();
                    WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            // Just go to initial screen as assume not connected
                            if (fragmentRequester != null) fragmentRequester.requestFragment(DetailsActivity.FragmentRequester.STATUS_FRAGMENT, null);
                            getActivity().getSupportFragmentManager().beginTransaction().remove(UpdateCredsFragment.this).addToBackStack(null).commit();
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog alert = alt_bld.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // -1 is DialogInterface.BUTTON_POSITIVE. On phones, if its label is the
                // return-to-app text, the button is made single-line and its width set to wrap its
                // content.
                Button myButton = alert.getButton(-1);
                if (myButton.getText().toString().equals(getResources().getString(R.string.springReturnButtonText)) &&
                        !GenericUtils.isTablet(getActivity().getApplicationContext())) {
                    // if the dialogue is for 'Return to App' and if it is not a tablet
                    // shrink the button width to prevent text from wrapping 
                    myButton.setSingleLine();
                    ViewGroup.LayoutParams newparams = myButton.getLayoutParams();
                    newparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    myButton.setLayoutParams(newparams);
                }
            }
        });
        alert.show();
    }

    /**
     * Stores the typed credentials without an online check and updates the related flags.
     * Everything is committed together at the end.
     */
    private void saveSettings() {
        prefsEditor.putBoolean(getString(R.string.pref_first_launch), false);
        prefsEditor.putBoolean(getActivity().getString(R.string.pref_btcust), true);
        prefsEditor.putBoolean("Login_Connection_Fail", false);
        HashMap<String, String> auth_type = new HashMap<String, String>();
        String newUser = emailBox.getText().toString();
        // Publishes an authentication type through the content provider: "email" when
        // GenericUtils.isValidEmail accepts the username, otherwise "subscription".
        if (GenericUtils.isValidEmail(newUser)) {
            newUser = newUser.toLowerCase();
            auth_type.put("com.bt.mnie.wispr.shared.AuthenticationType", "email");
            ContentProviderAccessor.setValues(getActivity().getApplicationContext(), auth_type);
        } else {
            auth_type.put("com.bt.mnie.wispr.shared.AuthenticationType", "subscription");
            ContentProviderAccessor.setValues(getActivity().getApplicationContext(), auth_type);
        }
        // For example, an old username with no '@' gives "NBT", and a new one ending in
        // "@example.org" gives "Con"; since these differ, different_username becomes true.
        if (!(getUserbase(oldUsername)).equals(getUserbase(newUser))) {
            different_username = true;
        }
        // encodeAndStore reports whether secure storage succeeded. On success, the plain-text
        // preference copies are blanked.
        if (CredentialStorageAndRetrieval.encodeAndStore(emailBox.getText().toString(),
                passBox.getText().toString(), "", getActivity().getApplicationContext(), "non dev api")) {
            // pref credentials have been stored in the security libraries so blank the ones in the prefs
            prefsEditor.putString(getActivity().getString(R.string.pref_username), "");
            prefsEditor.putString(getActivity().getString(R.string.pref_password), "");
        } else {
            // credentials have not been stored in the security libraries so ensure individual components are not there
            prefsEditor.putString(getActivity().getString(R.string.pref_username),
                    emailBox.getText().toString());
            prefsEditor.putString(getActivity().getString(R.string.pref_password),
                    passBox.getText().toString());
            prefsEditor.putString(getActivity().getString(R.string.nwsmune), "");
            prefsEditor.putString(getActivity().getString(R.string.nwsmpse), "");
            prefsEditor.putString(getActivity().getString(R.string.smune), "");
            prefsEditor.putString(getActivity().getString(R.string.smpse), "");
        }
        // Clearing serviceID makes isUserConsulateUser return false from now on.
        prefsEditor.putString("serviceID", "");
        // commit writes synchronously, so the stored values are in place before showSavedDialogue
        // starts the login service.
        prefsEditor.commit();
    }

    public void onStop() {
        super.onStop();
    }


    /**
     * Saves the typed text so onResume, and any later onStart, can put it back.
     */
    public void onPause() {
        if (AMCHelper.getInstance(context) != null) {
            AMCHelper.getInstance(context).pauseCollectingLifecycleData();
        }
        tempUsername = emailBox.getText().toString();
        tempPassword = passBox.getText().toString();
        super.onPause();
    }

    /**
     * Makes the contextual help icon visible for this fragment, restores the saved text and
     * resumes analytics lifecycle collection.
     */
    public void onResume() {
	if (contextHelpManager != null)
		contextHelpManager.modifyVisibility(View.VISIBLE, DetailsActivity.FragmentRequester.UPDATE_DETAILS_FRAGMENT);

        // Runs after onStart, so these values replace whatever onStart loaded.
        emailBox.setText(tempUsername);
        passBox.setText(tempPassword);
        if (AMCHelper.getInstance(context) != null) {
            AMCHelper.getInstance(context).collectLifecycleData(getActivity());
        }
	super.onResume();
    }

    ///////////////// wisprinfolisteners ////////////////////////
    @Override
    public void onWisprInfoDownloadComplete(WisprInfo info) {
        // Hides the lookup progress dialog before handling any outcome.
        if (wifiinfodialog != null) {
            wifiinfodialog.dismiss();
        }

        // The first-launch flag is cleared and committed even when the lookup reports an error.
        prefsEditor.putBoolean(getString(R.string.pref_first_launch), false);
        prefsEditor.commit();

        // An empty error string means success. The returned username and password are stored
        // together with the typed username under the "dev api" mode.
        if (info.getError().equals("")) {
            AMCHelper.getInstance(context);
            // Same storage rule as saveSettings: secure storage success blanks the plain copies,
            // and failure keeps the returned pair in WisprUsername and WisprPassword.
            if (CredentialStorageAndRetrieval.encodeAndStore(info.getUsername(),
                    info.getPassword(), emailBox.getText().toString(),
                    getActivity().getApplicationContext(), "dev api")) {
                // pref credentials have been stored in the security libraries so blank the ones in the prefs
                prefsEditor.putString("WisprUsername", "");
                prefsEditor.putString("WisprPassword", "");
                prefsEditor.putString(getActivity().getString(R.string.pref_username), "");
                prefsEditor.putString(getActivity().getString(R.string.pref_password), "");
            } else {
                prefsEditor.putString("WisprUsername", info.getUsername());
                prefsEditor.putString("WisprPassword", info.getPassword());
                prefsEditor.putString(getActivity().getString(R.string.pref_username),
                        emailBox.getText().toString());
                prefsEditor.putString(getActivity().getString(R.string.pref_password), "");
                prefsEditor.putString(getActivity().getString(R.string.nwsmune), "");
                prefsEditor.putString(getActivity().getString(R.string.nwsmpse), "");
                prefsEditor.putString(getActivity().getString(R.string.smune), "");
                prefsEditor.putString(getActivity().getString(R.string.smpse), "");
            }
            // Stores the URL returned with the credentials and clears serviceID, so
            // isUserConsulateUser becomes false.
            prefsEditor.putString("SecurityURL", info.getUrl());
            prefsEditor.putString("serviceID", "");
            prefsEditor.putBoolean(getActivity().getString(R.string.pref_btcust), true);
            // ContentProvider
            HashMap<String, String> auth_type = new HashMap<String, String>();
            String newUser = emailBox.getText().toString();
            if (GenericUtils.isValidEmail(newUser)) {
                newUser = newUser.toLowerCase();
                auth_type.put("com.bt.mnie.wispr.shared.AuthenticationType", "email");
                ContentProviderAccessor.setValues(getActivity().getApplicationContext(), auth_type);
            } else {
                auth_type.put("com.bt.mnie.wispr.shared.AuthenticationType", "subscription");
                ContentProviderAccessor.setValues(getActivity().getApplicationContext(), auth_type);
            }
            // Same userbase comparison as saveSettings, using the typed username, lowercased when
            // it is a valid email.
            if (!(getUserbase(oldUsername)).equals(getUserbase(newUser))) {
                different_username = true;
            }

            // Commits the batched success writes, then shows the verified variant of the saved
            // dialog.
            prefsEditor.commit();
            showSavedDialogue(true);
        } else if (info.getError().equals("http error")) {
            // Trace for repeated 31703 responses: the first two raise attempt to 1 and 2 and fall
            // through to the error-file dialog, and the third raises it to 3, shows the help
            // dialog and resets it to 0.
            if (info.getHttp_error_code().equals("31703")) {
                attempt++;
            }
            // A 31716 response resets the counter and shows the throttling dialog, whatever the
            // count was.
            if (info.getHttp_error_code().equals("31716")) {
                attempt = 0;
                showThrottlingDialog();
            } else if ((info.getHttp_error_code().equals("31703") && (attempt >= 3))) {
                attempt = 0;
                showIncorrectDetailsHelpDialog();
            } else {
                // Any other code, including 31703 below the threshold, is looked up in the error
                // file under "DEVAPI".
                final DynamicErrorInfo error = ErrorFileParser
                        .getErrorDetail(getActivity().getApplicationContext(), info.getHttp_error_code(), "DEVAPI");
                if (error != null) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                    // Title and message are set only when the error entry supplies non-empty text.
                    if (error.getAlertTitle() != null && !error.getAlertTitle().equals("")) {
                        alt_bld.setTitle(error.getAlertTitle());
                    }
                    if (error.getAlertMessage() != null && !error.getAlertMessage().equals("")) {
                        alt_bld.setMessage(error.getAlertMessage());
                    }
                    final ArrayList<ErrorButton> errorButtons = error.getErrorButton();

                    // Up to three buttons come from the error entry: index 0 becomes the negative
                    // button, 1 the positive and 2 the neutral. Any further entries are ignored.
                    if (errorButtons != null && !errorButtons.isEmpty()) {
                        alt_bld.setNegativeButton(
                                errorButtons.get(0).getButtonLabel(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each error-file button runs one action. "OpenURL" with a
                                        // non-empty URL opens a browser. "T2R" with a non-empty
                                        // parameter opens the user-group screen with the parameter
                                        // as a string "layout" extra. "ShowView" maps four
                                        // parameter names to pages. Anything else just closes the
                                        // dialog.
                                        if (errorButtons.get(0).getButtonAction().equals("OpenURL") && !errorButtons.get(0).getButtonURLAction().equals("")) {
                                            // Open the button's URL
                                            dialog.dismiss();
                                            Intent i = new Intent();
                                            i.setAction(Intent.ACTION_VIEW);
                                            i.setData(Uri
                                                    .parse(errorButtons.get(0).getButtonURLAction()));
                                            getActivity().startActivity(i);
                                        } else if (errorButtons.get(0).getButtonAction().equals("T2R") && !errorButtons.get(0).getButtonParameter().equals("")) {
                                            Intent selectSpecificGroup;
                                            if (GenericUtils.isTablet(getActivity())) {
                                                selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                            } else {
                                                selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivity.class);
                                            }
                                            selectSpecificGroup.putExtra("layout", errorButtons.get(0).getButtonParameter());
                                            getActivity().startActivity(selectSpecificGroup);
                                        } else if (errorButtons.get(0).getButtonAction().equals("ShowView") && !errorButtons.get(0).getButtonParameter().equals("")) {
                                            // Only the four parameter names below map to a
                                            // more-info page. An unknown name leaves moreInfoPage
                                            // null, and the dialog is then dismissed.
                                            Intent moreInfoPage = null;
                                            if (errorButtons.get(0).getButtonParameter().equals("consBBMoreHelp")) {
                                                moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                moreInfoPage.putExtra("More_info_page", "homeBB");
                                            } else if (errorButtons.get(0).getButtonParameter().equals("BTOMoreHelp")) {
                                                moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                moreInfoPage.putExtra("More_info_page", "Mobile");
                                            } else if (errorButtons.get(0).getButtonParameter().equals("BSubMoreHelp")) {
                                                moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                moreInfoPage.putExtra("More_info_page", "corp_sub");
                                            } else if (errorButtons.get(0).getButtonParameter().equals("PaySubMoreHelp")) {
                                                moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                moreInfoPage.putExtra("More_info_page", "pay_sub");
                                            }
                                            if (moreInfoPage != null) {
                                                getActivity().startActivity(moreInfoPage);
                                            } else {
                                                dialog.dismiss();
                                            }
                                        } else {
                                            // Action for 'OK' Button
                                            dialog.dismiss();
                                        }
                                    }
                                }
                        );
                        if (errorButtons.size() > 1) {
                            alt_bld.setPositiveButton(
                                    errorButtons.get(1).getButtonLabel(),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same action handling as the first button, applied to
                                            // the second error-file entry.
                                            if (errorButtons.get(1).getButtonAction().equals("OpenURL") && !errorButtons.get(1).getButtonURLAction().equals("")) {
                                                // Open the button's URL
                                                dialog.dismiss();
                                                Intent i = new Intent();
                                                i.setAction(Intent.ACTION_VIEW);
                                                i.setData(Uri
                                                        .parse(errorButtons.get(1).getButtonURLAction()));
                                                getActivity().startActivity(i);
                                            } else if (errorButtons.get(1).getButtonAction().equals("T2R") && !errorButtons.get(1).getButtonParameter().equals("")) {
                                                Intent selectSpecificGroup;
                                                if (GenericUtils.isTablet(getActivity())) {
                                                    selectSpecificGroup = new Intent(
                                                            getActivity(),
                                                            SelectUserGroupActivityTablet.class);
                                                } else {
                                                    selectSpecificGroup = new Intent(
                                                            getActivity(),
                                                            SelectUserGroupActivity.class);
                                                }
                                                selectSpecificGroup.putExtra("layout", errorButtons.get(1).getButtonParameter());
                                                getActivity().startActivity(selectSpecificGroup);
                                            } else if (errorButtons.get(1).getButtonAction().equals("ShowView") && !errorButtons.get(1).getButtonParameter().equals("")) {
                                                // Same parameter-to-page mapping as for the first
                                                // button.
                                                Intent moreInfoPage = null;
                                                if (errorButtons.get(1).getButtonParameter().equals("consBBMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "homeBB");
                                                } else if (errorButtons.get(1).getButtonParameter().equals("BTOMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "Mobile");
                                                } else if (errorButtons.get(1).getButtonParameter().equals("BSubMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "corp_sub");
                                                } else if (errorButtons.get(1).getButtonParameter().equals("PaySubMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "pay_sub");
                                                }
                                                if (moreInfoPage != null) {
                                                    getActivity().startActivity(moreInfoPage);
                                                } else {
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                // Action for 'OK' Button
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                            );
                        }
                        if (errorButtons.size() > 2) {
                            alt_bld.setNeutralButton(
                                    errorButtons.get(2).getButtonLabel(),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same action handling as the first button, applied to
                                            // the third error-file entry.
                                            if (errorButtons.get(2).getButtonAction().equals("OpenURL") && !errorButtons.get(2).getButtonURLAction().equals("")) {
                                                // Open the button's URL
                                                dialog.dismiss();
                                                Intent i = new Intent();
                                                i.setAction(Intent.ACTION_VIEW);
                                                i.setData(Uri
                                                        .parse(errorButtons.get(2).getButtonURLAction()));
                                                getActivity().startActivity(i);
                                            } else if (errorButtons.get(2).getButtonAction().equals("T2R") && !errorButtons.get(2).getButtonParameter().equals("")) {
                                                Intent selectSpecificGroup;
                                                if (GenericUtils.isTablet(getActivity())) {
                                                    selectSpecificGroup = new Intent(
                                                            getActivity(),
                                                            SelectUserGroupActivityTablet.class);
                                                } else {
                                                    selectSpecificGroup = new Intent(
                                                            getActivity(),
                                                            SelectUserGroupActivity.class);
                                                }
                                                selectSpecificGroup.putExtra("layout", errorButtons.get(2).getButtonParameter());
                                                getActivity().startActivity(selectSpecificGroup);
                                            } else if (errorButtons.get(2).getButtonAction().equals("ShowView") && !errorButtons.get(2).getButtonParameter().equals("")) {
                                                // Same parameter-to-page mapping as for the first
                                                // button.
                                                Intent moreInfoPage = null;
                                                if (errorButtons.get(2).getButtonParameter().equals("consBBMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "homeBB");
                                                } else if (errorButtons.get(2).getButtonParameter().equals("BTOMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "Mobile");
                                                } else if (errorButtons.get(2).getButtonParameter().equals("BSubMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "corp_sub");
                                                } else if (errorButtons.get(2).getButtonParameter().equals("PaySubMoreHelp")) {
                                                    moreInfoPage = new Intent(getActivity(), TR_more_info.class);
                                                    moreInfoPage.putExtra("More_info_page", "pay_sub");
                                                }
                                                if (moreInfoPage != null) {
                                                    getActivity().startActivity(moreInfoPage);
                                                } else {
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                // Action for 'OK' Button
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                    AlertDialog alert = alt_bld.create();
                    // Show the alert or error notification
                    alert.show();
                } else {
                    // With no matching error-file entry, a generic dialog shows the response's
                    // error description.
                    GenericUtils.showGenericHttpError(getActivity(), info.getError_description());
                }
            }
        } else {
            // Errors other than "http error" get the default dialog.
            GenericUtils.showDefaultWisprErrorDialog(getActivity());
        }
    }

    /**
     * Explains the 31716 response. OK opens the user-group screen with layout extra 0.
     */
    private void showThrottlingDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setTitle(getActivity().getResources().getString(R.string.service_throttled_error_title));
        alt_bld.setMessage(getActivity().getResources().getString(R.string.service_throttled_error_message));
        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent selectSpecificGroup;
                if (GenericUtils.isTablet(getActivity())) {
                    selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                } else {
                    selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivity.class);
                }
                selectSpecificGroup.putExtra("layout", 0);
                getActivity().startActivity(selectSpecificGroup);
            }
        });
        AlertDialog alert1 = alt_bld.create();
        // Show the alert or error notification
        alert1.show();
    }

    /**
     * Shown after the third 31703 response. OK opens the user-group screen with layout extra 0.
     */
    private void showIncorrectDetailsHelpDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setTitle(getActivity().getResources().getString(R.string.Incorrect_Details_three_times_title));
        alt_bld.setMessage(getActivity().getResources().getString(R.string.Incorrect_Details_three_times_message));
        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent selectSpecificGroup;
                if (GenericUtils.isTablet(getActivity())) {
                    selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                } else {
                    selectSpecificGroup = new Intent(getActivity(), SelectUserGroupActivity.class);
                }
                selectSpecificGroup.putExtra("layout", 0);
                getActivity().startActivity(selectSpecificGroup);
            }
        });
        AlertDialog alert1 = alt_bld.create();
        // Show the alert or error notification
        alert1.show();
    }

    /**
     * Receives both the asynchronous connectivity result and the direct call from
     * doCredentialsCheck. It dismisses info first, so a progress dialog never outlives the check.
     */
    @Override
    public void CheckInternetConnectionResult(boolean connected) {
        if (info != null) {
            info.dismiss();
        }
        // A detached fragment cannot show dialogs or start the lookup, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        if (connected) {
            if (wispr) {
                // Starts the lookup with meMap prepared by the caller. Its result comes back
                // through onWisprInfoDownloadComplete, which dismisses wifiinfodialog.
                getDevApiCredsTask = new WisprInfoHandler(this, meMap);
                getDevApiCredsTask.execute();
                wifiinfodialog = ProgressDialog.show(getActivity(), "", "Checking log-in details...");
            }
        } else {
            // No connection shows an error dialog, and no lookup is started.
            GenericUtils.noInternetConnectionError(getActivity(), wispr);
        }
    }

    private String getUserbase(String username) {
        int i;
        if (username.length() == 0) {
            return "Unknown";
        } else {
            i = username.indexOf('@');
            String domain = "";
            if (i != -1) {
                domain = username.substring(i, username.length());
            }
            if (domain.equalsIgnoreCase("@btinternet.com") || domain.equalsIgnoreCase("@btopenworld.com")) {
                return "Con";
            } else if (domain.equalsIgnoreCase("@btconnect.com") || domain.equalsIgnoreCase("@btopenzone.com")) {
                return "BTB";
            } else if (domain.equalsIgnoreCase("@btrbmobile.com")) {
                return "BTM";
            } else if (!domain.equals("")) {
                return "Con";
            }
            else {
                return "NBT";
            }
        }

    }

    /**
     * Check downgrade
     */
    private void checkIfUserDowngrading() {
        String originaluserbase = getUserbase(email);
        String newUserbase = getUserbase(emailBox.getText().toString());
        String message = "";
        if (originaluserbase.equals("Con")) {
            if (newUserbase.equals("BTB")) {
                message = getActivity().getResources().getString(R.string.change_to_bus_creds_message);
            } else if (newUserbase.equals("NBT")) {
                message = getActivity().getResources().getString(R.string.change_to_voucher_creds_message);
            }
        } else if (isUserConsulateUser()) {
            if (newUserbase.equals("NBT")) {
                message = getActivity().getResources().getString(R.string.change_to_voucher_creds_message);
            }
        }
        if ((originaluserbase.equals("BTB")) || (originaluserbase.equals("NBT")) || (originaluserbase.equals("Unknown"))) {
            if (!newUserbase.equals("Con")) {
                if (newUserbase.equals("BTM")) {
                }
            }
        }
        // No message means no confirmation is needed. Otherwise, Continue proceeds and Cancel
        // stops, and the dialog cannot be dismissed any other way.
        if (message.equals("")) {
            doCredentialsCheck();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(message);
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doCredentialsCheck();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Replace existing log-in details?");
            alertDialog.create().show();
        }
    }

    /**
     * Presets the flags and typed text from a bundle. It must run before onStart, which reads
     * came_from_link and the temp fields. Missing keys give false or an empty string.
     */
    public void setmode(Bundle mode) {
        verify_credentials = mode.getBoolean(
                "verify_credentials", false);
        came_from_link = mode.getBoolean("came_from_Link", false);
        tempUsername = mode.getString("tempUsername", "");
        tempPassword = mode.getString("tempPassword", "");
    }

    /**
     * True when the serviceID preference is non-empty. saveSettings and the successful lookup both
     * clear it.
     */
    private boolean isUserConsulateUser() {
        return !(prefs.getString("serviceID", "").equals(""));
    }

    /**
     * Hides the soft keyboard for both fields as the view is torn down.
     */
    public void onDestroyView() {
        super.onDestroyView();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(emailBox.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passBox.getWindowToken(), 0);
    }

    /**
     * Acts only on the first result, which matches fine location because it comes first in the
     * request. When it is granted, the lookup setup from the dialog path is repeated; otherwise
     * nothing happens. requestCode is not checked.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            String newUser = emailBox.getText().toString().toLowerCase();
            meMap = new HashMap<String, String>();
            meMap = GenericUtils.constructHashMap(getActivity(), newUser, passBox.getText().toString(), meMap);
            internetConnectionTest = new CheckInternetConnection(UpdateCredsFragment.this, getActivity(), true);
            internetConnectionTest.execute();
            info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
            wispr = true;
        }
    }

    /**
     * Picks the help layout like the help text does, except that a valid address outside the
     * tested domain gives layout 0 here instead of no value.
     */
    @Override
    public void UpdateCredsHelpPressed() {
        int layout = 0;
        if (!emailBox.getText().toString().isEmpty()) {
            if (!GenericUtils.isValidEmail(emailBox.getText().toString())) {
                layout = 3;
            } else if (emailBox.getText().toString().endsWith("@btconnect.com")) {
                layout = 2;
            }
        }
        new ContextualHelpDialog(getActivity(), "Update log-in details", layout).show();
    }

    /**
     * Current text in the username field.
     */
    public String getUsernameTypedIn() {
        return emailBox.getText().toString();
    }

    /**
     * Current text in the password field.
     */
    public String getPasswordTypedIn() {
        return passBox.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Runs before onStart has found the button, for example on early edits, so the null check
     * skips styling until then.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (activateButton == null) {
            return;
        }
        // The button is styled active and made clickable only when both fields hold text. The
        // keyboard's done action ignores this state, so doCredentialsCheck repeats the empty-field
        // checks.
        if(emailBox.getText().length() > 0 && passBox.getText().length() > 0) {
            activateButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.primary_button_background));
            activateButton.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            activateButton.setClickable(true);
        } else {
            activateButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.inactive_primary_button));
            activateButton.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            activateButton.setClickable(false);
        }
    }
}
