/*
 * Collects a username and password on a setup screen, pre-fills them from stored credentials, and
 * sends each submission down one of two paths. Usernames that GenericUtils does not accept for the
 * DevAPI call are saved locally, and the screen jumps straight to SetupSuccessScreen. Other
 * usernames go through CheckInternetConnection and then WisprInfoHandler, which report back
 * through CheckInternetConnectionResult and onWisprInfoDownloadComplete. The shared preferences
 * editor e, the request map meMap and the wispr flag carry state between those asynchronous steps.
 * Failures end in throttling, repeated-failure, file-driven or generic error dialogs.
 */
package com.bt.mnie.welcomescreens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bt.mnie.btwificonfig.DynamicErrorInfo;
import com.bt.mnie.btwificonfig.ErrorButton;
import com.bt.mnie.btwificonfig.ErrorFileParser;
import com.bt.mnie.settingsScreens.SettingsMainFrag;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.WisprLoginManager;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.velralin.wispr.oreo.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both listener interfaces so the connectivity task and the credential download task
 * can hand their results straight back to this fragment.
 */
public class SetupScreenFragment extends Fragment implements WisprInfoListener, CheckInternetConnectionListener {

    /**
     * Root view inflated in onCreateView; the keyboard listener compares its height with the root
     * view's height.
     */
    private View view;
    /**
     * Filled from the fragment arguments under INITIAL_SETUP_KEY, and true when the key is absent.
     */
    private boolean initialSetup = false;
    /**
     * When false, closing the saved-settings dialog replaces the content area with
     * SettingsMainFrag; when true, the dialog only closes.
     */
    private boolean verify_credentials = false;
    /**
     * Read from the argument key "came_from_Link", with a capital L, so a caller must use that
     * exact spelling.
     */
    private boolean came_from_link = false;
    /**
     * Bound in onStart through getActivity().findViewById, which searches the whole activity
     * hierarchy and not only this fragment's view.
     */
    private Button activateButton;
    private EditText passBox;
    private EditText emailBox;
    private TextView passwordLabel;
    private TextView usernameLabel;
    /**
     * May still be null while the keyboard listener runs, because onCreateView registers the
     * listener before onStart binds this view.
     */
    private RelativeLayout wifiLogo;
    /**
     * One editor is shared by saveSettings, onWisprInfoDownloadComplete and
     * CheckInternetConnectionResult; nothing put through it is persisted until a commit call.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor e;
    /**
     * Advice panel that dismissPermissionsExplanation hides.
     */
    private RelativeLayout permissionsAdvice;

    /**
     * Created only after a successful connectivity check while wispr is true; onDestroy cancels it
     * if it exists.
     */
    private WisprInfoHandler getDevApiCredsTask;
    /**
     * Request parameters built before the connectivity check and handed to WisprInfoHandler once
     * the check reports success.
     */
    private HashMap<String, String> meMap;
    //Bundle
    private Bundle tempBundle;
    // SharedPref values
    private String email;

    /**
     * Username exactly as it was loaded in onStart, before any user edits.
     */
    private String oldUsername;


    /**
     * Set to true at the end of onStart, after all widgets are bound.
     */
    private boolean loaded = false;

    /**
     * Value read from the content provider in onCreateView; showSavedDialogue treats the empty
     * string and three fixed status texts as "no return target".
     */
    private String returnUri;

    private static final String TAG = SetupScreenFragment.class.getName();

    /**
     * Set to true before every connectivity check; CheckInternetConnectionResult starts the
     * credential download only while it is true.
     */
    private boolean wispr = true;


    /**
     * Reset to false in each onStart.
     */
    private Boolean different_username;
    /**
     * Snapshot of the two text boxes, taken from restored state in onStart or in
     * onSaveInstanceState, and written back into the boxes by onResume.
     */
    private String tempUsername;
    private String tempPassword;

    //Used connection check
    private CheckInternetConnection internetConnectionTest;
    /**
     * Progress dialog shown during the connectivity check; dismissed in
     * CheckInternetConnectionResult or onDestroy.
     */
    private ProgressDialog info;
    /**
     * Progress dialog shown while credentials download; dismissed in onWisprInfoDownloadComplete
     * or onDestroy.
     */
    private ProgressDialog wifiinfodialog;
    /**
     * Twenty seconds expressed in milliseconds.
     */
    private static final long INTERNET_TIMEOUT_MS = 20000L;
    /**
     * Argument key for initialSetup.
     */
    private static final String INITIAL_SETUP_KEY = "initialSetup";
    /**
     * Counts responses with HTTP error code 31703; it is reset to 0 in onCreateView and again when
     * it reaches 3.
     */
    private int attempt;
    private TextView needHelpText;

    /**
     * Address opened through ACTION_VIEW by the forgotten-details dialog.
     */
    private static String FORGOTTEN_ADDRESS = "http://www.bt.com/password";

    /**
     * Requires non-null fragment arguments, since three boolean flags are read from them with no
     * null check. Widgets are not bound here; that waits for onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The editor is created once per view and kept in e for every later write.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        e = prefs.edit();
        initialSetup = getArguments().getBoolean(INITIAL_SETUP_KEY, true);
        verify_credentials = getArguments().getBoolean("verify_credentials", false);
        came_from_link = getArguments().getBoolean("came_from_Link", false);
        view = inflater.inflate(R.layout.rebranded_cred_input_frag, container, false);
        // Asks the content provider for one column and takes back the value stored under that same
        // column name.
        ArrayList<String> columnsToGet = new ArrayList<String>();
        columnsToGet.add("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
        returnUri = ContentProviderAccessor.getValues(columnsToGet, getActivity().getApplicationContext()).get("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
        // Paired with the removal in onDestroyView, so the listener lives only as long as the
        // view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        // Starting the counter at zero means failed attempts counted in an earlier view are not
        // carried over.
        attempt = 0;
        // Kept because the text boxes only exist after onStart, where this bundle is applied.
        tempBundle = savedInstanceState;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the same listener instance added in onCreateView; the null check covers a view
        // that was never inflated.
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        super.onDestroyView();
    }

    /**
     * Cancels both background tasks and closes their progress dialogs so neither outlives the
     * fragment; a dialog is dismissed only when its task field is set.
     */
    @Override
    public void onDestroy() {
        if (internetConnectionTest != null) {
            internetConnectionTest.cancel(true);
            if (info != null) {
                info.dismiss();
            }
        }
        if (getDevApiCredsTask != null) {
            getDevApiCredsTask.cancel(true);
            if (wifiinfodialog != null) {
                wifiinfodialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Binds every widget, then fills the text boxes. Stored credentials are looked up in a fixed
     * order: the encrypted pair first, then the encrypted username alone, then the plain
     * preferences. Saved instance state, when present, overrides all of them.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Looked up in the activity, so the layout holding this id must already be attached when
        // onStart runs.
        wifiLogo = (RelativeLayout) getActivity().findViewById(R.id.imageView1_container);
        activateButton = (Button) getActivity().findViewById(R.id.activateButton);
        activateButton.setOnClickListener(buttonListener);
        // The activate button and the help text both use buttonListener, which tells them apart by
        // view id.
        activateButton.setContentDescription("Log in");
        TextView slaText = (TextView) getActivity().findViewById(R.id.softwareLicenseText);
        slaText.setOnClickListener(showSLA);
        // Turns the layout's HTML-formatted text into styled spans; the LinkMovementMethod on the
        // next line makes the embedded links clickable.
        slaText.setText(Html.fromHtml(slaText.getText().toString()));
        slaText.setMovementMethod(LinkMovementMethod.getInstance());

        permissionsAdvice = (RelativeLayout) getActivity().findViewById(R.id.permissionsDialog);

        TextView privacyPolicyBlurb = (TextView) getActivity().findViewById(R.id.privacyPolicy);
        privacyPolicyBlurb.setText(Html.fromHtml(privacyPolicyBlurb.getText().toString()));
        privacyPolicyBlurb.setMovementMethod(LinkMovementMethod.getInstance());

        passBox = (EditText) getActivity().findViewById(R.id.passwordBox);
        // A single Typeface loaded from the assets is shared by both text boxes and both labels.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        passBox.setTypeface(tf);

        usernameLabel = (TextView) getActivity().findViewById(R.id.usernameLabel);
        passwordLabel = (TextView) getActivity().findViewById(R.id.passwordLabel);

        needHelpText = (TextView) getActivity().findViewById(R.id.needHelpText);
        needHelpText.setOnClickListener(buttonListener);
        needHelpText.setContentDescription("Need help");

        email = "";
        String password = "";

        // fill the text boxes from the encrypted credentials, the encrypted username or the plain preferences
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.nwsmpse), "").equals("")) {
            // Used when the preference keyed by R.string.nwsmpse is non-empty; if decryption
            // returns null, both fields keep their empty defaults.
            HashMap<String, String> credentials = CredentialStorageAndRetrieval.retieveAndDecrypt(getActivity().getApplicationContext());
            if (credentials != null) {
                email = credentials.get(getString(R.string.HashMapUsernameKey));
                password = credentials.get(getString(R.string.HashMapPasswordKey));

            }
        } else if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.smune), "").equals("")) {
            // Only the username is recovered on this branch, so the password box starts empty.
            email = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getActivity().getApplicationContext(), R.string.nwsmune);
            password = "";

        } else {
            // Plain-text fallback; each value defaults to the empty string when its key is
            // missing.
            email = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.pref_username), "");
            password = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.pref_password), "");
        }

        passBox.setText(password);

        emailBox = (EditText) getActivity().findViewById(R.id.emailAddressBox);
        emailBox.setTypeface(tf);
        emailBox.setText(email);
        emailBox.getTextSize();
        // Puts the cursor in the username box.
        emailBox.requestFocus();

        // Taken before any restored state is applied, so it reflects stored credentials rather
        // than the last values typed.
        oldUsername = email;

        usernameLabel.setTypeface(tf);
        passwordLabel.setTypeface(tf);

        // setTextSize(float) uses scaled pixels, so 18 follows the user's font-size setting.
        usernameLabel.setTextSize(18);
        passwordLabel.setTextSize(18);

// return key functionality for password field
        passBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action on the password box submits the form just like the
                // activate button. Returning false lets the framework's default handling of the
                // action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doCredentialsCheck();

                }
                return false;
            }
        });

        // Ask for location permission if it's not already granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Requests fine and coarse location together under request code 0, and only when fine
            // location is not already granted.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
        }

        // Restored values win over stored credentials, and they are also copied into tempUsername
        // and tempPassword for onResume.
        loaded = true;
        different_username = false;
        if (tempBundle != null) {
            emailBox.setText(tempBundle.getString("user_name"));
            passBox.setText(tempBundle.getString("password"));
            tempUsername = emailBox.getText().toString();
            tempPassword = passBox.getText().toString();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

    private void showPermissionsAdviceIfApplicable() {
    }




    /**
     * Show popup to help if details are forgotten
     */
    private void showForgottenDetailsPopUp() {

        // The OK button only closes the dialog; the other button also opens FORGOTTEN_ADDRESS in
        // whatever app handles ACTION_VIEW.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Update details");
        dialog.setMessage(getActivity().getString(R.string.forgottenDetailsPopup));
        dialog.setCancelable(false);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Visit bt.com", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent myIntent = new Intent();
                myIntent.setAction(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(FORGOTTEN_ADDRESS));
                startActivity(myIntent);

            }
        });
        dialog.setCancelable(true);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Show alert dialog
     *
     * @param message
     */
    private void showAlertDialog1(String message) {
        // Builds a cancelable dialog with a single OK button; a null listener means OK simply
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Show alert dialog
     *
     * @param message
     */
    private void showAlertDialog(int message) {
        // Turns a string resource id into text and passes it to showAlertDialog1.
        String msgString = getActivity().getString(message);
        showAlertDialog1(msgString);
    }

    /**
     * Shared click handler. The activate button runs doCredentialsCheck; the help text opens the
     * user-group screen, picking the tablet or phone activity.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.activateButton) {
                doCredentialsCheck();
            } else if (v.getId() == R.id.needHelpText) {
                AMCHelper.getInstance();
                Intent intent = null;
                if (GenericUtils.isTablet(getActivity())) {
                    intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                } else {
                    intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                }

                if (emailBox.getText().toString().isEmpty()) {
                    intent.putExtra("layout", 0);
                    AMCHelper.getInstance();
                } else {
                    if (!GenericUtils.isValidEmail(emailBox.getText().toString())) {
                        intent.putExtra("layout", 3);
                        AMCHelper.getInstance();
                    } else if (emailBox.getText().toString().endsWith("@btconnect.com")) {
                        intent.putExtra("layout", 2);
                        AMCHelper.getInstance();
                    }
                }

                // Launched from the host activity, so the new screen sits on top of the setup
                // screen.
                getActivity().startActivity(intent);
            }

        }
    };

    /**
     * Treats a gap of more than 100 pixels between the root view's height and this fragment's view
     * height as an open soft keyboard, and hides the logo to make room. For example, a root of
     * 1920 and a view of 1100 give 820, so the logo is hidden. A gap of 60 shows it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            int heightDiff = view.getRootView().getHeight() - view.getHeight();

            if (heightDiff > 100) {

                Log.d("keyboard", "keyboard shown: " + heightDiff);

                // The null checks are needed because layout passes can happen before onStart binds
                // wifiLogo.
                if (wifiLogo != null) {
                    wifiLogo.setVisibility(View.GONE);

                }
            } else {

                Log.d("keyboard", "keyboard hidden: " + heightDiff);

                if (wifiLogo != null) {
                    wifiLogo.setVisibility(View.VISIBLE);

                }

            }
        }
    };

    /**
     * Checks run in order: empty username, empty password, the domain suffix that opens a warning
     * dialog, and DevAPI eligibility. Only then does the connectivity check start. Each failed
     * step returns early, before any network work.
     */
    @SuppressLint("NewApi")
    private void doCredentialsCheck() {

        // Only zero length is rejected; a username made of spaces passes this check.
        if (emailBox.getText().length() == 0) {
            showAlertDialog(R.string.setup_emailError);
            return;
        }

        if (passBox.getText().length() == 0) {
            showAlertDialog(R.string.setup_passwordError);
            return;
        }

// if it's a BtOpenworld subscription show a dialog
        if (emailBox.getText().toString().endsWith("@btopenworld.com")) {
            // The warning dialog's "No thanks" button repeats the remaining steps of this method
            // itself, so the flow carries on from that dialog.
            showBTOpenworldDialog();
            return;
        } else {
            // validate username against Dev Api
            if (!GenericUtils.usernameEligibleforDevApiCall(prefs, emailBox.getText().toString())) {
                // Commits the typed credentials before leaving, because this path never reaches
                // onWisprInfoDownloadComplete.
                saveSettings();
                Logger.w(TAG, "Username not DevAPI.");
                // creds_verified is false because nothing was checked online; voucher is true only
                // when the username is not a valid email address.
                Intent intent = new Intent();
                intent.putExtra("creds_verified", false);
                if (!GenericUtils.isValidEmail(emailBox.getText().toString())) {
                    intent.putExtra("voucher", true);
                } else {
                    intent.putExtra("voucher", false);
                }
                intent.setClass(getActivity(), SetupSuccessScreen.class);
                // Starts the success screen with request code 1 and then finishes the host
                // activity straight away, which ends this setup screen.
                getActivity().startActivityForResult(intent, 1);
                getActivity().finish();
                return;
            }
        }
        // now we have to attempt Network Connectivity check

        String username = emailBox.getText().toString().toLowerCase();

        // The map is built from the lowercased username and the password exactly as typed; the
        // username box keeps its original case.
        meMap = new HashMap<String, String>();
        meMap = GenericUtils.constructHashMap(getActivity(), username, passBox.getText().toString(), meMap);

        // The result comes back through CheckInternetConnectionResult on this fragment.
        internetConnectionTest = new CheckInternetConnection(this, getActivity(), true);
        internetConnectionTest.execute();
        // Shown after execute; whichever comes first, the callback or onDestroy, dismisses it.
        info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
        // Lets CheckInternetConnectionResult go on to start the credential download.
        wispr = true;
    }

    private void showBTOpenworldDialog() {
        // The negative button carries on with the setup flow. The positive button opens the
        // R.string.URL1 address instead and stops the flow.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());


        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.BTOWarningTitle));
        dialogBuilder.setMessage(getActivity().getResources().getString(R.string.BTOWarningMessage));
        dialogBuilder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AMCHelper.getInstance();
// continue
                if (!GenericUtils.usernameEligibleforDevApiCall(prefs, emailBox.getText().toString())) {
                    // Repeats doCredentialsCheck's branch for usernames not eligible for DevAPI;
                    // here return only leaves the click handler.
                    saveSettings();
                    Intent intent = new Intent();
                    intent.putExtra("creds_verified", false);
                    if (!GenericUtils.isValidEmail(emailBox.getText().toString())) {
                        intent.putExtra("voucher", true);
                    } else {
                        intent.putExtra("voucher", false);
                    }
                    intent.setClass(getActivity(), SetupSuccessScreen.class);
                    getActivity().startActivityForResult(intent, 1);
                    getActivity().finish();
                    return;
                }

                // now we have to attempt Network Connectivity check

                String username = emailBox.getText().toString().toLowerCase();

                // Built the same way as in doCredentialsCheck, with a lowercased username and the
                // password as typed.
                meMap = new HashMap<String, String>();
                meMap = GenericUtils.constructHashMap(getActivity(), username, passBox.getText().toString(), meMap);


                // The outer fragment is named explicitly because "this" here would be the
                // anonymous click listener.
                internetConnectionTest = new CheckInternetConnection(SetupScreenFragment.this, getActivity(), true);
                internetConnectionTest.execute();
                info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
                wispr = true;
            }

        });
        dialogBuilder.setPositiveButton("Create BT ID", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the R.string.URL1 address through ACTION_VIEW; the setup flow does not
                // continue from this button.
                Intent myIntent = new Intent();
                myIntent.setAction(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(getResources().getString(R.string.URL1)));
                startActivity(myIntent);
            }
        });


        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
    }

    /**
     * This function prompts users to manually go back into their settings and re-enable permissions.
     */
    private void showPermissionsManualEnableTip(String message) {
        // The positive button opens this app's system settings page; the negative button closes
        // the host activity.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.permissions_manual_enable_title)
                .setMessage(message)
                .setPositiveButton(R.string.permissions_manual_enable_go_to_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A "package" URI built from this app's package name makes the
                                // settings intent open this app's details page.
                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                intent.setData(uri);
                                getContext().startActivity(intent);
                            }
                        }
                )
                .setNegativeButton(R.string.permissions_manual_enable_exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Finishing the activity ends the setup screen entirely.
                                getActivity().finish();
                            }
                        }
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    // Show Voucher Saved Dialogue
    private void showSavedDialogue() {

        // Starts WisprLoginManager with the LOGIN action and the UI-refresh startup type before
        // the dialog appears.
        Intent intent1 = new Intent(getActivity().getApplicationContext(), WisprLoginManager.class);
        intent1.setAction("com.bt.mnie.wispr.LOGIN");
        intent1.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_UIREFRESH);
        getActivity().startService(intent1);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Settings saved");

        // returnUri must be non-null here, since equals is called on it. Any value other than the
        // empty string and the three status texts counts as a return target, and the dialog then
        // cannot be cancelled.
        if (!returnUri.equals("") && !returnUri.equals("App not installed") && !returnUri.equals("Content provider not registered") && !returnUri.equals("Security Exception thrown")) {
            dialog.setCancelable(false);
        }

        // Cancelling does the same as OK on the no-return-target branch: when verify_credentials
        // is false, the content area is replaced with a new SettingsMainFrag.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (verify_credentials == false) {
                    // Create the fragment
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    SettingsMainFrag details = new SettingsMainFrag();

                    // perform the transaction

                    FragmentTransaction ft = fm.beginTransaction();

                    ft.replace(R.id.fragment_content, details);
                    ft.commit();
                }
            }
        });

        // Without a return target, OK closes the dialog and may open SettingsMainFrag. With one,
        // the button opens returnUri and finishes the activity.
        if (returnUri.equals("") || returnUri.equals("App not installed") || returnUri.equals("Content provider not registered") || returnUri.equals("Security Exception thrown")) {
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (verify_credentials == false) {
                        // Create the fragment
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        SettingsMainFrag details = new SettingsMainFrag();

                        // perform the transaction

                        FragmentTransaction ft = fm.beginTransaction();

                        ft.replace(R.id.fragment_content, details);
                        ft.commit();
                    }
                }
            });
        } else {
            dialog.setPositiveButton(getResources().getString(R.string.springReturnButtonText), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    // Hands returnUri to whatever app handles ACTION_VIEW for it, then closes this
                    // activity.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(returnUri)));
                    getActivity().finish();
                }
            });
        }

        dialog.show();

    }

    // save the settings
    private void saveSettings() {
        // Writes flags first, then the authentication type to the content provider, then the
        // credentials in encrypted or plain form. A blank serviceID comes last, and a single
        // commit at the end persists everything.
        e.putBoolean(getString(R.string.pref_first_launch), false);
        e.putBoolean(getActivity().getString(R.string.pref_btcust), true);
        e.putBoolean("Login_Connection_Fail", false);

// store in content provider
        HashMap<String, String> data = new HashMap<String, String>();

        // Lowercasing applies only to this local copy when it is a valid email; the stored
        // credentials below use the box text unchanged.
        String username = emailBox.getText().toString();
        if (GenericUtils.isValidEmail(username)) {
            username = username.toLowerCase();
            // Any valid email is recorded as "email" authentication; everything else, such as a
            // subscription number, as "subscription".
            data.put("com.bt.mnie.wispr.shared.AuthenticationType", "email");
            ContentProviderAccessor.setValues(getActivity().getApplicationContext(), data);
        } else {
            data.put("com.bt.mnie.wispr.shared.AuthenticationType", "subscription");
            ContentProviderAccessor.setValues(getActivity().getApplicationContext(), data);
        }

        if (username.contains("@btconnect.com")) {
            AMCHelper.getInstance();
        } else {
            AMCHelper.getInstance();
        }

        // When encryption succeeds, the plain username and password preferences are blanked. When
        // it fails, they hold the typed values, and all four encrypted preferences are blanked so
        // that onStart falls through to its plain-preference branch next time.
        if (CredentialStorageAndRetrieval.encodeAndStore(emailBox.getText().toString(), passBox.getText().toString(), "", getActivity().getApplicationContext(), "non dev api")) {
            e.putString(getActivity().getString(R.string.pref_username), "");
            e.putString(getActivity().getString(R.string.pref_password), "");

        } else {
            e.putString(getActivity().getString(R.string.pref_username), emailBox.getText().toString());
            e.putString(getActivity().getString(R.string.pref_password), passBox.getText().toString());

            // clear the encrypted username and password
            e.putString(getActivity().getString(R.string.nwsmune), "");
            e.putString(getActivity().getString(R.string.nwsmpse), "");
            e.putString(getActivity().getString(R.string.smune), "");
            e.putString(getActivity().getString(R.string.smpse), "");

        }


        e.putString("serviceID", "");
        // Nothing put through e since the last commit is saved before this line.
        e.commit();

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        // Lifecycle data collection is paused only when an AMCHelper instance exists.
        if (AMCHelper.getInstance() != null) {
            AMCHelper.getInstance().pauseCollectingLifecycleData();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        // Re-applies the snapshot taken in onStart or onSaveInstanceState, so values typed before
        // a configuration change come back.
        if (tempUsername != null) {
            emailBox.setText(tempUsername);
            passBox.setText(tempPassword);
        }

        // Track Activity
        if (AMCHelper.getInstance() != null) {
            // Resumes lifecycle data collection for the current activity, matching the pause in
            // onPause.
            AMCHelper.getInstance().collectLifecycleData(getActivity());
        }


        super.onResume();
    }

    /**
     * Callback from WisprInfoHandler. An empty error string means success; any other value goes to
     * the error handling below. getError must not return null.
     */
    @Override
    public void onWisprInfoDownloadComplete(WisprInfo wi) {

        // The progress dialog is closed before either outcome is handled.
        if (wifiinfodialog != null) {
            wifiinfodialog.dismiss();
        }

        // The first-launch flag is cleared and committed whatever the outcome.
        e.putBoolean(getString(R.string.pref_first_launch), false);
        e.commit();
        if (wi.getError().equals("")) {

            e.putBoolean("Login_Connection_Fail", false);

            AMCHelper.getInstance();

            // Stores the downloaded credentials together with the typed username in "dev api"
            // mode. On success, every plain copy is blanked. On failure, the downloaded pair is
            // kept in plain keys, the typed username in pref_username with an empty password, and
            // all four encrypted preferences are blanked.
            if (CredentialStorageAndRetrieval.encodeAndStore(wi.getUsername(), wi.getPassword(), emailBox.getText().toString(), getActivity().getApplicationContext(), "dev api")) {
                e.putString("WisprUsername", "");
                e.putString("WisprPassword", "");
                e.putString(getActivity().getString(R.string.pref_username), "");
                e.putString(getActivity().getString(R.string.pref_password), "");


            } else {
                e.putString("WisprUsername", wi.getUsername());
                e.putString("WisprPassword", wi.getPassword());

                e.putString(getActivity().getString(R.string.pref_username), emailBox.getText().toString());
                e.putString(getActivity().getString(R.string.pref_password), "");
                // clear the encrypted username and password
                e.putString(getActivity().getString(R.string.nwsmune), "");
                e.putString(getActivity().getString(R.string.nwsmpse), "");
                e.putString(getActivity().getString(R.string.smune), "");
                e.putString(getActivity().getString(R.string.smpse), "");
            }
            // Keeps the URL returned with the credentials under SecurityURL.
            e.putString("SecurityURL", wi.getUrl());

            e.putString("serviceID", "");
            e.putBoolean(getActivity().getString(R.string.pref_btcust), true);

            HashMap<String, String> data = new HashMap<String, String>();

            // Same authentication-type rule as saveSettings: a valid email means "email", anything
            // else means "subscription".
            String username = emailBox.getText().toString();
            if (GenericUtils.isValidEmail(username)) {
                username = username.toLowerCase();
                data.put("com.bt.mnie.wispr.shared.AuthenticationType", "email");
                ContentProviderAccessor.setValues(getActivity().getApplicationContext(), data);
            } else {
                data.put("com.bt.mnie.wispr.shared.AuthenticationType", "subscription");
                ContentProviderAccessor.setValues(getActivity().getApplicationContext(), data);
            }


            // This one commit persists every put made since the success branch began.
            e.commit();


            if (username.contains("@btopenworld.com")) {
                AMCHelper.getInstance();
            } else if (username.contains("@btinternet.com")) {
                AMCHelper.getInstance();
            } else {
                AMCHelper.getInstance();
            }


            // Opens the success screen with creds_verified true and closes this activity; unlike
            // the non-DevAPI path, no result is requested.
            Intent intent = new Intent();
            intent.putExtra("creds_verified", true);
            intent.setClass(getActivity().getApplicationContext(), SetupSuccessScreen.class);
            startActivity(intent);
            getActivity().finish();

        } else {
            // Marks the failed login and commits it before any error dialog is shown.
            e.putBoolean("Login_Connection_Fail", true);
            e.commit();
// check if the throttling or not.
            if (wi.getError().equals("http error")) {

                // Only code 31703 increments the counter. Three such responses in a row within
                // this view give attempt 1, 2 and 3; the third shows the help dialog and resets
                // the counter to 0. Code 31716 always shows the throttling dialog.
                if (wi.getHttp_error_code().equals("31703")) {
                    attempt++;
                }
                if (wi.getHttp_error_code().equals("31716")) {
                    showThrottlingDialog();
                } else if (wi.getHttp_error_code().equals("31703") && attempt >= 3) {
                    attempt = 0;
                    showIncorrectDetailsHelpDialog();
                    AMCHelper.getInstance();
                } else {

                    // Looks up how to present this HTTP error code in the "DEVAPI" section of the
                    // error file; a null result falls back to the generic HTTP error with the
                    // server's description.
                    DynamicErrorInfo error = ErrorFileParser.getErrorDetail(getActivity().getApplicationContext(), wi.getHttp_error_code(), "DEVAPI");
                    if (error != null) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        // Title and message are set only when present and non-empty, so the
                        // builder's defaults apply otherwise.
                        if (error.getAlertTitle() != null && !error.getAlertTitle().equals("")) {
                            dialog.setTitle(error.getAlertTitle());
                        }
                        if (error.getAlertMessage() != null && !error.getAlertMessage().equals("")) {
                            dialog.setMessage(error.getAlertMessage());
                        }
                        // Up to three buttons from the error definition are used, in list order,
                        // as the negative, positive and neutral buttons; any further entries are
                        // ignored.
                        final ArrayList<ErrorButton> errorButtons = error.getErrorButton();
                        if (errorButtons != null && !errorButtons.isEmpty()) {
                            dialog.setNegativeButton(errorButtons.get(0).getButtonLabel(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Actions are handled as follows. OpenURL with a non-empty URL
                                    // opens that address. T2R with a non-empty parameter opens the
                                    // user-group screen. ShowView opens one of four TR_more_info
                                    // pages. Any other action, or an empty value, just closes the
                                    // dialog.
                                    if (errorButtons.get(0).getButtonAction().equals("OpenURL") && !errorButtons.get(0).getButtonURLAction().equals("")) {
                                        dialog.dismiss();
                                        // open the URL
                                        Intent myIntent = new Intent();
                                        myIntent.setAction(Intent.ACTION_VIEW);
                                        myIntent.setData(Uri.parse(errorButtons.get(0).getButtonURLAction()));
                                        getActivity().startActivity(myIntent);
                                    } else if (errorButtons.get(0).getButtonAction().equals("T2R") && !errorButtons.get(0).getButtonParameter().equals("")) {
                                        Intent intent = null;
                                        if (GenericUtils.isTablet(getActivity())) {
                                            intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                        } else {
                                            intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                        }
                                        // Here the layout extra is the button's parameter string,
                                        // whereas the other launches of this screen in this
                                        // fragment put an int.
                                        intent.putExtra("layout", errorButtons.get(0).getButtonParameter());
                                        getActivity().startActivity(intent);
                                    } else if (errorButtons.get(0).getButtonAction().equals("ShowView") && !errorButtons.get(0).getButtonParameter().equals("")) {
                                        Intent intent = null;
                                        // Maps the view name to a More_info_page value; for
                                        // example, BTOMoreHelp opens the "Mobile" page.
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
                                        // The intent is still null when the parameter matched none
                                        // of the four view names, and then the dialog is only
                                        // closed.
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
                            // The second entry becomes the positive button, with the same action
                            // rules as the first.
                            if (errorButtons.size() > 1) {
                                dialog.setPositiveButton(errorButtons.get(1).getButtonLabel(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (errorButtons.get(1).getButtonAction().equals("OpenURL") && !errorButtons.get(1).getButtonURLAction().equals("")) {
                                            dialog.dismiss();
                                            // open the URL
                                            Intent myIntent = new Intent();
                                            myIntent.setAction(Intent.ACTION_VIEW);
                                            myIntent.setData(Uri.parse(errorButtons.get(1).getButtonURLAction()));
                                            getActivity().startActivity(myIntent);
                                        } else if (errorButtons.get(1).getButtonAction().equals("T2R") && !errorButtons.get(1).getButtonParameter().equals("")) {
                                            Intent intent = null;
                                            if (GenericUtils.isTablet(getActivity())) {
                                                intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                            } else {
                                                intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                            }
                                            intent.putExtra("layout", errorButtons.get(1).getButtonParameter());
                                            getActivity().startActivity(intent);
                                        } else if (errorButtons.get(1).getButtonAction().equals("ShowView") && !errorButtons.get(1).getButtonParameter().equals("")) {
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
                            // The third entry becomes the neutral button, again with the same
                            // action rules.
                            if (errorButtons.size() > 2) {
                                dialog.setNeutralButton(errorButtons.get(2).getButtonLabel(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (errorButtons.get(2).getButtonAction().equals("OpenURL") && !errorButtons.get(2).getButtonURLAction().equals("")) {
                                            dialog.dismiss();
                                            // open the URL
                                            Intent myIntent = new Intent();
                                            myIntent.setAction(Intent.ACTION_VIEW);
                                            myIntent.setData(Uri.parse(errorButtons.get(2).getButtonURLAction()));
                                            getActivity().startActivity(myIntent);
                                        } else if (errorButtons.get(2).getButtonAction().equals("T2R") && !errorButtons.get(2).getButtonParameter().equals("")) {
                                            Intent intent = null;
                                            if (GenericUtils.isTablet(getActivity())) {
                                                intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                                            } else {
                                                intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                                            }
                                            intent.putExtra("layout", errorButtons.get(2).getButtonParameter());
                                            getActivity().startActivity(intent);
                                        } else if (errorButtons.get(2).getButtonAction().equals("ShowView") && !errorButtons.get(2).getButtonParameter().equals("")) {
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
                        // Shown even when the definition supplied no title, message or buttons.
                        dialog.create().show();
                    } else {
                        GenericUtils.showGenericHttpError(getActivity(), wi.getError_description());
                    }
                }

            } else {
                // Errors other than "http error" always get the default WISPr error dialog.
                GenericUtils.showDefaultWisprErrorDialog(getActivity());
            }

        }

    }

// throttling dialog

    private void showThrottlingDialog() {
        // Shown for code 31716. OK opens the tablet or phone user-group screen with layout 0.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.service_throttled_error_title));
        dialogBuilder.setMessage(getActivity().getResources().getString(R.string.service_throttled_error_message));

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = null;
                if (GenericUtils.isTablet(getActivity())) {
                    intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                } else {
                    intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                }

                intent.putExtra("layout", 0);
                getActivity().startActivity(intent);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void showIncorrectDetailsHelpDialog() {
        // Shown after the third 31703 response in a row. OK opens the user-group screen with
        // layout 0.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.Incorrect_Details_three_times_title));
        dialogBuilder.setMessage(getActivity().getResources().getString(R.string.Incorrect_Details_three_times_message));
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = null;
                if (GenericUtils.isTablet(getActivity())) {
                    intent = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
                } else {
                    intent = new Intent(getActivity(), SelectUserGroupActivity.class);
                }
                intent.putExtra("layout", 0);
                getActivity().startActivity(intent);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Callback from CheckInternetConnection. It closes the progress dialog first, then either
     * starts the credential download or reports that there is no connection.
     */
    @Override
    public void CheckInternetConnectionResult(boolean bool) {

//clear internet dialog
        if (info != null) {
            info.dismiss();
        }
        // The fragment may be detached by the time the check finishes, and every step below needs
        // the activity.
        if (getActivity() == null) {
            return;
        }

        if (bool) {
            if (wispr) {
                // Passes the meMap built at submission time, so later edits to the boxes do not
                // change this request.
                getDevApiCredsTask = new WisprInfoHandler(this, meMap);
                getDevApiCredsTask.execute();
                // Shown only after the task has been started; onWisprInfoDownloadComplete or
                // onDestroy dismisses it.
                wifiinfodialog = ProgressDialog.show(getActivity(), "Getting credentials", "Please wait...");
            }
        } else {
            // Shows the no-connection error, then records the first-launch and connection-failure
            // flags with two separate commits.
            GenericUtils.noInternetConnectionError(getActivity(), wispr);

            e.putBoolean(getString(R.string.pref_first_launch), false);
            e.commit();
            e.putBoolean("Login_Connection_Fail", true);
            e.commit();

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clearing tempBundle stops onStart from re-applying an older bundle over the values saved
        // here.
        tempBundle = null;
        // These keys are the ones onStart reads back from the restored bundle.
        outState.putString("user_name", emailBox.getText().toString());
        outState.putString("password", passBox.getText().toString());
        // Also kept in fields so onResume can restore the boxes when the fragment instance
        // survives.
        tempUsername = emailBox.getText().toString();
        tempPassword = passBox.getText().toString();

    }

    /**
     * Reads SoftwareAgreement.txt from the assets, renders it as HTML in the agreement panel and
     * shows that panel; tapping the panel header hides it again.
     */
    private View.OnClickListener showSLA = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                // read the software agreement
                BufferedReader buf = new BufferedReader(new InputStreamReader(getActivity().getAssets().open
                        ("SoftwareAgreement.txt")));

                String line = null;
                StringBuilder builder = new StringBuilder();
                // Each line is followed by a newline, so a file of three lines yields three
                // newline-terminated lines.
                while ((line = buf.readLine()) != null) {
                    builder.append(line).append('\n');
                }

                // The reader is closed only after a complete read; an IOException skips the rest
                // of the block, and the panel stays hidden.
                buf.close();

                final RelativeLayout slaView = (RelativeLayout) getActivity().findViewById(R.id.sla);
                TextView slaText = (TextView) getActivity().findViewById(R.id.slaBody);
                // BufferType.SPANNABLE keeps the spans editable, as LinkMovementMethod needs for
                // clickable links.
                slaText.setText(Html.fromHtml(builder.toString()), TextView.BufferType.SPANNABLE);
                slaText.setMovementMethod(LinkMovementMethod.getInstance());

                ((RelativeLayout) getActivity().findViewById(R.id.slaHead)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Hides the agreement panel again.
                        slaView.setVisibility(View.GONE);
                    }
                });

                slaView.setVisibility(View.VISIBLE);

            } catch (IOException ignored) {
            }


        }
    };

    /**
     * Dismiss the permissions advice when user clicks the dismiss button
     */
    private View.OnClickListener dismissPermissionsExplanation = new View.OnClickListener() {
        // Hides the advice panel, then asks for location permission again on Android 6.0 and later
        // when fine location is still not granted.
        @Override
        public void onClick(View v) {
            permissionsAdvice.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);
            }
        }
    };
}
