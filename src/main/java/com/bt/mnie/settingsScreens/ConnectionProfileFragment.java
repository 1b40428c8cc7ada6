/*
 * Lets the user replace the stored hotspot log-in with a typed username and password, then checks,
 * stores and reports it. The activate button or the keyboard's Done key goes through
 * checkIfUserDowngrading, which may warn about a change of user group before calling
 * doCredentialsCheck. Usernames that GenericUtils marks ineligible are saved at once by
 * saveSettings. Eligible ones start a CheckInternetConnection task, whose callback starts a
 * WisprInfoHandler task, whose callback stores the returned credentials or shows an error. Both
 * saving paths end in showSavedDialogue, which starts the login service and either returns to the
 * app named by returnUri or asks the host for the status fragment. Typed text is cached in
 * tempUsername/tempPassword across pause and resume, and setmode can seed that cache before
 * onStart runs.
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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
 * Acts as the listener for its own connectivity check, its credential download and the host
 * activity's help button, so each async result comes back to one of the callback methods below.
 */
public class ConnectionProfileFragment extends Fragment implements WisprInfoListener, CheckInternetConnectionListener, DetailsActivity.UpdateCredsHelpPressedListener {
	private View view;
	private SharedPreferences prefs;
	private Button activateButton;
	private EditText emailBox;
	private EditText passBox;
	private SharedPreferences.Editor editor;
	/**
	 * Kept so onDestroy can cancel a credential download that is still running.
	 */
	private WisprInfoHandler getDevApiCredsTask;
	/**
	 * Progress dialog for the credential download; dismissed in onWisprInfoDownloadComplete or
	 * onDestroy.
	 */
	private ProgressDialog wifiinfodialog;
	/**
	 * Progress dialog for the connectivity check; dismissed in CheckInternetConnectionResult or
	 * onDestroy.
	 */
	private ProgressDialog info;
	private CheckInternetConnection internetConnectionTest;
	/**
	 * Request map built from the lower-cased username and the password just before the
	 * connectivity check, then handed to WisprInfoHandler once connectivity is confirmed.
	 */
	private HashMap<String, String> meMap;
	private CustomTextRoboto updateInformation;
	private ImageView wifiLogo;
	/**
	 * Set to true before every connectivity check; a true value makes
	 * CheckInternetConnectionResult start the credential download, and it is also passed to the
	 * no-connection error.
	 */
	private boolean wispr = true;
	private TextView needHelpText;
	private boolean loaded=false;
	private boolean verify_credentials=false;
	private TextView usernameLabel;
	private TextView passwordLabel;
	/**
	 * Set to true when the saved username falls in a different user group from oldUsername; reset
	 * to false on each onStart.
	 */
	private Boolean different_username;
	/**
	 * Username loaded from storage in onStart; checkIfUserDowngrading compares the typed
	 * username's group against this one.
	 */
	private String email;
	private String tempPassword;
	private String tempUsername;
	/**
	 * Stored username as it was at onStart, whatever is typed later; used by the group comparison
	 * in both saving paths.
	 */
	private String oldUsername;
	private static String FORGOTTEN_ADDRESS = "http://www.provider.example/password";
	private static final long INTERNET_TIMEOUT_MS = 20000L;
	/**
	 * Counts "31703" error codes since the last reset. It goes back to 0 when the view is created,
	 * on a "31716" code, and when it reaches 3.
	 */
	private int attempt;
	/**
	 * Set by setmode and read once in onStart, which clears it after showing the forgotten-details
	 * popup.
	 */
	private boolean came_from_link = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();
		view = inflater.inflate(R.layout.rebranded_cred_upgrade_frag, container, false);
		
		// Asks the shared content provider for one key; the value becomes returnUri.
		ArrayList<String> keyArray = new ArrayList<String>();
		keyArray.add("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
	      
	      HashMap<String, String> hashmap = ContentProviderAccessor.getValues(keyArray, getActivity().getApplicationContext());
	      // returnUri is treated as a return target only when it is non-empty and matches none of
	      // the three marker strings that onStart and showSavedDialogue compare against.
	      returnUri = hashmap.get("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
		// Each new view starts with a fresh count of repeated error codes.
		attempt = 0;

		return view;
		
	}
	private String returnUri;
	@Override
	public void onDestroy() {
		// Each running task is cancelled and its progress dialog dismissed, so that no dialog
		// outlives the fragment.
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
	
	public static final String INITIAL_SETUP_KEY = "initialSetup";
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The views are looked up through the activity, which finds them because the fragment's
		// layout is attached by the time onStart runs.
		activateButton = (Button) getActivity().findViewById(R.id.activateButton);
		activateButton.setOnClickListener(buttonListener);
		
		
		passBox = (EditText) getActivity().findViewById(R.id.passwordBox);
		Typeface robotoRegular = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		passBox.setTypeface(robotoRegular);
		
		
		usernameLabel = (TextView) getActivity().findViewById(R.id.usernameLabel);
		passwordLabel = (TextView) getActivity().findViewById(R.id.passwordLabel);
		updateInformation = (CustomTextRoboto) getActivity().findViewById(R.id.update_cred_info);
		String password="";
		
		
		email="";
		needHelpText = (TextView) getActivity().findViewById(R.id.needHelpText);
		needHelpText.setOnClickListener(buttonListener);
		needHelpText.setContentDescription("Need help?");

		
		// Checking if we have the credentials saved
		if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.nwsmpse), "").equals("")){
			
			HashMap<String, String> values = CredentialStorageAndRetrieval.retieveAndDecrypt(this.getActivity().getApplicationContext());
			// A null result from decryption leaves both values empty.
			if (values!=null){
				email = values.get(getString(R.string.HashMapUsernameKey));
				password = values.get(getString(R.string.HashMapPasswordKey));
			}
		}
		else if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.smune), "").equals("")){
			email = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(this.getActivity().getApplicationContext(), R.string.nwsmune);
			password="";
		}
		else{
			email = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.pref_username), "");
			password = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.pref_password), "");
		}
		
			//Cache the credentials so that we can reinstate them
			if (tempPassword == null || tempPassword.equals("")){
				passBox.setText(password);	
				tempPassword = password;
			}
			
			emailBox = (EditText) getActivity().findViewById(R.id.emailAddressBox);	
			emailBox.setTypeface(robotoRegular);
			if (tempUsername == null || tempUsername.equals("")){
				emailBox.setText(email);
				tempUsername = email;
			}
			
			oldUsername = email;
			

		
		usernameLabel.setTypeface(robotoRegular);
		passwordLabel.setTypeface(robotoRegular);
		usernameLabel.setTextSize(18.0f);
		passwordLabel.setTextSize(18.0f);

        // The keyboard's Done action takes the same path as the activate button. Returning false
        // leaves the event unconsumed, so the keyboard's default handling still runs.
        passBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            	
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	
                    checkIfUserDowngrading();
                }
                return false;
            }
        });
        // Shows the popup only when the fragment was opened through a link and returnUri is
        // usable, then clears the flag so a later onStart does not repeat it.
        if (came_from_link && !returnUri.equals("") && !returnUri.equals("App not installed") && !returnUri.equals("Content provider not registered") && !returnUri.equals("Security Exception thrown")){
    		showForgottenDetailsPopUp();
    		came_from_link = false;
    	}
        
		loaded = true;
		different_username = false;
	}
	
	/**
	 * Explains how to update forgotten details and offers to open FORGOTTEN_ADDRESS in a viewer.
	 */
	private void showForgottenDetailsPopUp(){
		AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
		lBuilder.setTitle("Update details");
		lBuilder.setMessage(getActivity().getString(R.string.forgottenDetailsPopup));
		lBuilder.setCancelable(false);
		lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		
		lBuilder.setNegativeButton("Visit provider.example", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(FORGOTTEN_ADDRESS));
				startActivity(intent);
				
			}
		});
		
		lBuilder.setCancelable(true);
		lBuilder.create().show();
	}
	
	/**
	 * Plain message dialog; the OK button has a null listener, so it only closes the dialog.
	 */
	private void showAlertDialog1(String title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(title).setCancelable(true).setPositiveButton("OK", null);
		builder.create().show();
	}
	
	/**
	 * Resolves a string resource id into the message text.
	 */
	private void showAlertDialog(int showError)
	{
		showAlertDialog1(getActivity().getString(showError));
	}
	
	/**
	 * Shared click handler for the activate button and the help text, told apart by view id.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			if (v.getId() == R.id.activateButton){

				checkIfUserDowngrading();
				
				
				
			}
			else if (v.getId() == R.id.needHelpText){
				AMCHelper.getInstance();
				Intent helpFlow;
				// Tablets get the tablet variant of the user-group screen.
				if(GenericUtils.isTablet(getActivity())){
					helpFlow = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
				}else{
					helpFlow = new Intent(getActivity(), SelectUserGroupActivity.class);
				}
				if(emailBox.getText().toString().isEmpty()){
					helpFlow.putExtra("layout", 0);
					AMCHelper.getInstance();
				}else if(!GenericUtils.isValidEmail(emailBox.getText().toString())){
					helpFlow.putExtra("layout", 3);
					AMCHelper.getInstance();
				}else if(emailBox.getText().toString().endsWith("@business.example")){
					helpFlow.putExtra("layout", 2);
					AMCHelper.getInstance();
				}
				getActivity().startActivity(helpFlow);
			}
			
		}
	};
	/**
	 * Checks run in a fixed order and the first match wins: empty username, empty password,
	 * legacy-domain suffix, ineligible for the remote check (saved without verification), and
	 * finally the connectivity check followed by the credential download.
	 */
	@SuppressLint("NewApi")
	private void doCredentialsCheck(){
		if (emailBox.getText().length() == 0)
		{
			showAlertDialog(R.string.setup_emailError);
		}
		else if (passBox.getText().length() == 0)
		{
			showAlertDialog(R.string.setup_passwordError);
		}
		else if(emailBox.getText().toString().endsWith("@legacy.example")){
			showBTOpenworldDialog();
		}
		else if (!GenericUtils.usernameEligibleforDevApiCall(prefs, emailBox.getText().toString())){
			saveSettings();
			showSavedDialogue(false);
		}
		else
		{
			// The username is lower-cased for the remote request, while saveSettings stores the
			// text as typed.
			String user_name = emailBox.getText().toString().toLowerCase();
			meMap = new HashMap<String, String>();
			meMap = GenericUtils.constructHashMap(getActivity(), user_name, passBox.getText().toString(), meMap);
			internetConnectionTest = new CheckInternetConnection(this, getActivity(), true);
			internetConnectionTest.execute();
			info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
			wispr = true;
		}
	}
	/**
	 * Set by the three-argument constructor, or from getActivity in onResume when still null. Used
	 * to start the login service, for analytics and for the permission check.
	 */
	private Context context;
	
	/**
	 * Shown for usernames with the legacy suffix. Declining continues into the same save-or-verify
	 * branches as doCredentialsCheck, with a location-permission gate added; accepting opens the
	 * URL1 resource in a viewer.
	 */
	private void showBTOpenworldDialog(){
		AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
		lBuilder.setTitle(getActivity().getResources().getString(R.string.BTOWarningTitle));
		lBuilder.setMessage(getActivity().getResources().getString(R.string.BTOWarningMessage));
		lBuilder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if (!GenericUtils.usernameEligibleforDevApiCall(prefs, emailBox.getText().toString())){
					saveSettings();
					showSavedDialogue(false);
				}
				else
				{
					// From API 23 on, the fine location permission must be granted before the
					// connectivity check starts. If it is missing, both location permissions are
					// requested with code 0 and onRequestPermissionsResult carries on. Earlier
					// versions skip the runtime check.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

							requestPermissions(
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
									0);
						} else {
							String user_name = emailBox.getText().toString().toLowerCase();
							meMap = new HashMap<String, String>();

							meMap = GenericUtils.constructHashMap(getActivity(), user_name, passBox.getText()
									.toString(), meMap);

							internetConnectionTest = new CheckInternetConnection((CheckInternetConnectionListener) ConnectionProfileFragment.this, getActivity(), true);

							internetConnectionTest.execute();
							info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
							wispr = true;

						}
					}
					else {
						String user_name = emailBox.getText().toString().toLowerCase();
						meMap = new HashMap<String, String>();

						meMap = GenericUtils.constructHashMap(getActivity(), user_name, passBox.getText()
								.toString(), meMap);

						internetConnectionTest = new CheckInternetConnection((CheckInternetConnectionListener) ConnectionProfileFragment.this, getActivity(), true);

						internetConnectionTest.execute();
						info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
						wispr = true;
					}
				}
				
			}
		});
		lBuilder.setPositiveButton("Create BT ID", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.URL1)));
				startActivity(intent);
			}
		});
		lBuilder.create().show();
	}
	
	
	/**
	 * Starts the login service with a UI-refresh startup type before the dialog appears. The
	 * verified flag only picks the wording between the verified and unverified messages.
	 */
	private void showSavedDialogue(boolean verified){
		Intent intent3 = new Intent(context, WisprLoginManager.class);
		intent3.setAction("com.bt.mnie.wispr.LOGIN");
		intent3.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_UIREFRESH);
		getActivity().startService(intent3);
		
		final android.app.AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
		
		if (verified){
			lBuilder.setTitle("Log-in details updated");
			lBuilder.setMessage(getActivity().getResources().getString(R.string.updated_creds_verified_message));
		}else{
			lBuilder.setTitle("Updated log-in details saved");
			lBuilder.setMessage(getActivity().getResources().getString(R.string.updated_creds_not_verified_message));
		}
		// When returnUri is usable, the dialog cannot be cancelled, so the user has to take the
		// return button.
		if(!returnUri.equals("") && !returnUri.equals("App not installed") && !returnUri.equals("Content provider not registered") && !returnUri.equals("Security Exception thrown")){
			lBuilder.setCancelable(false);
		}
		
		lBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
				if (verify_credentials){
				}
			}
		});
		
		// A usable returnUri replaces the title and message set above and swaps the OK button for
		// one that returns to the calling app.
		if(!returnUri.equals("") && !returnUri.equals("App not installed") && !returnUri.equals("Content provider not registered") && !returnUri.equals("Security Exception thrown")){
			lBuilder.setTitle("Log-in details updated");
			lBuilder.setMessage(getActivity().getResources().getString(R.string.updated_creds_bt_mobile_message));
			lBuilder.setPositiveButton(getResources().getString(R.string.springReturnButtonText), new DialogInterface.OnClickListener() // return to the calling app
			{
				
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					
					// Opens returnUri as a view intent and finishes the host activity.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(returnUri)));
					getActivity().finish();
				}
			});
			
		}else{
			lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface arg0, int arg1)
				{
					
					arg0.dismiss();
					WifiManager wifiManager;
					wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					
					// Only when the WifiManager and its connection info are available does the OK
					// button ask the host for the status fragment and remove this fragment,
					// recording the removal on the back stack.
					if(wifiManager!=null&&wifiManager.getConnectionInfo()!=null){
						if (fragmentRequester != null) fragmentRequester.requestFragment(DetailsActivity.FragmentRequester.STATUS_FRAGMENT, null);
						getActivity().getSupportFragmentManager().beginTransaction().remove(ConnectionProfileFragment.this).addToBackStack(null).commit();
					}
					arg0.dismiss();
					
					
				}
				
			});
		}
		
		AlertDialog alert = lBuilder.create();
		
		// The positive button exists only once the dialog is shown, so it is looked up in onShow.
		// On phones, when it carries the return label, it is set to a single line with
		// wrap-content width.
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			
			public void onShow(DialogInterface dialogInterface) {
				
				Button b = ((AlertDialog)alert).getButton(AlertDialog.BUTTON_POSITIVE);
				
		        if (b.getText().toString().equals(getResources().getString(R.string.springReturnButtonText)) && !GenericUtils.isTablet(getActivity().getApplicationContext())) {
		            //Prevent text from wrapping on button.
		            b.setSingleLine();
		            ViewGroup.LayoutParams lp = b.getLayoutParams();
		            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		            b.setLayoutParams(lp);
		        }
				
			}
		});
		
		alert.show();
	}

	
	
	/**
	 * Records that first launch is done, sets the customer flag and clears the connection-failure
	 * flag. It then publishes the authentication type ("email" for a valid email, otherwise
	 * "subscription") through the content provider before storing the credentials.
	 */
	private void saveSettings()
	{
		editor.putBoolean(getString(R.string.pref_first_launch), false);
		editor.putBoolean(getActivity().getString(R.string.pref_btcust), true);
		editor.putBoolean("Login_Connection_Fail", false);
		HashMap<String, String> authTypeHashMap = new HashMap<String,String>();
		String local_pref_username = emailBox.getText().toString();
		if (GenericUtils.isValidEmail(local_pref_username)){
			local_pref_username = local_pref_username.toLowerCase();
			authTypeHashMap.put("com.bt.mnie.wispr.shared.AuthenticationType", "email");
			ContentProviderAccessor.setValues(getActivity().getApplicationContext(), authTypeHashMap);
			
		}else{
			authTypeHashMap.put("com.bt.mnie.wispr.shared.AuthenticationType", "subscription");
			ContentProviderAccessor.setValues(getActivity().getApplicationContext(), authTypeHashMap);
		}

		if (!getUserbase(oldUsername).equals(getUserbase(local_pref_username))){
			different_username = true;
		}
		
		// When encrypted storage succeeds, the plaintext preferences are blanked. When it fails,
		// the plaintext preferences hold the credentials and the encrypted keys are blanked, so
		// the next onStart falls through to its plaintext branch.
		if(CredentialStorageAndRetrieval.encodeAndStore(emailBox.getText().toString(), passBox.getText().toString(), "", getActivity().getApplicationContext(), "non dev api")){
			editor.putString(getActivity().getString(R.string.pref_username), "");
			editor.putString(getActivity().getString(R.string.pref_password), "");
		}else{
			editor.putString(getActivity().getString(R.string.pref_username),emailBox.getText().toString());
			editor.putString(getActivity().getString(R.string.pref_password), passBox.getText().toString());
			editor.putString(getActivity().getString(R.string.nwsmune), "");
			editor.putString(getActivity().getString(R.string.nwsmpse), "");
			editor.putString(getActivity().getString(R.string.smune), "");
			editor.putString(getActivity().getString(R.string.smpse), "");
		}
		// Clearing serviceID makes isUserConsulateUser return false afterwards.
		editor.putString("serviceID", "");
		editor.commit();
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public void onPause() {
		if (AMCHelper.getInstance(context)!=null){
			AMCHelper.getInstance(context).pauseCollectingLifecycleData();
		}
		// Caches the typed text so onResume can put it back after the fragment returns to the
		// foreground.
		tempUsername = emailBox.getText().toString();
		tempPassword = passBox.getText().toString();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		// Falls back to the activity when the no-argument constructor was used.
		if (context == null) {
			context = getActivity();
		}
		if (contextHelpManager != null) {
			contextHelpManager.modifyVisibility(View.VISIBLE, DetailsActivity.FragmentRequester.UPDATE_DETAILS_FRAGMENT);
		}
		// Runs after onStart, so the cached text replaces whatever onStart loaded.
		emailBox.setText(tempUsername);
		passBox.setText(tempPassword);
		if (AMCHelper.getInstance(context)!=null){
			AMCHelper.getInstance(context).collectLifecycleData(getActivity());
		}
		super.onResume();
	}

	private DetailsActivity.FragmentRequester fragmentRequester;
	private DetailsActivity.ContextualHelpIconManager contextHelpManager;
	/**
	 * No-argument constructor, usable when the framework recreates the fragment. The requester and
	 * help manager then stay null, which the null checks elsewhere allow for.
	 */
	public ConnectionProfileFragment(){}
	public ConnectionProfileFragment(Context context,DetailsActivity.FragmentRequester fragmentRequester, DetailsActivity.ContextualHelpIconManager contextHelpManager) {
		this.context = context;
		this.fragmentRequester = fragmentRequester;
		this.contextHelpManager = contextHelpManager;
		
	}

	
	
	/**
	 * Callback from WisprInfoHandler; an empty error string means the download succeeded.
	 */
	public void onWisprInfoDownloadComplete(WisprInfo data)
	{
		if (wifiinfodialog != null)
		{
			wifiinfodialog.dismiss();
		}
		editor.putBoolean(getString(R.string.pref_first_launch), false);
		editor.commit();
		if (data.getError().equals(""))
		{
			AMCHelper.getInstance(context);
			// Stores the returned credentials encrypted, together with the typed username. If that
			// fails, they go into plaintext preferences with the typed username and a blank
			// password, and the encrypted keys are cleared.
			if(CredentialStorageAndRetrieval.encodeAndStore(data.getUsername(), data.getPassword(), emailBox.getText().toString(), getActivity().getApplicationContext(), "dev api")){
				editor.putString("WisprUsername", "");
				editor.putString("WisprPassword", "");
				editor.putString(getActivity().getString(R.string.pref_username),"");
				editor.putString(getActivity().getString(R.string.pref_password), "");


			}else{
				editor.putString("WisprUsername", data.getUsername());
				editor.putString("WisprPassword", data.getPassword());
				editor.putString(getActivity().getString(R.string.pref_username),emailBox.getText().toString());
				editor.putString(getActivity().getString(R.string.pref_password), "");
				editor.putString(getActivity().getString(R.string.nwsmune), "");
				editor.putString(getActivity().getString(R.string.nwsmpse), "");
				editor.putString(getActivity().getString(R.string.smune), "");
				editor.putString(getActivity().getString(R.string.smpse), "");
			}
			// The security URL from the response is kept alongside the credentials.
			editor.putString("SecurityURL", data.getUrl());
			editor.putString("serviceID", "");
			editor.putBoolean(getActivity().getString(R.string.pref_btcust), true);
			HashMap<String, String> authTypeHashMap = new HashMap<String,String>();
			String local_pref_username = emailBox.getText().toString();
			if (GenericUtils.isValidEmail(local_pref_username)){
				
				local_pref_username = local_pref_username.toLowerCase();
				authTypeHashMap.put("com.bt.mnie.wispr.shared.AuthenticationType", "email");
				ContentProviderAccessor.setValues(getActivity().getApplicationContext(), authTypeHashMap);
				
			}else{
				authTypeHashMap.put("com.bt.mnie.wispr.shared.AuthenticationType", "subscription");
				ContentProviderAccessor.setValues(getActivity().getApplicationContext(), authTypeHashMap);
			}

			if (!getUserbase(oldUsername).equals(getUserbase(local_pref_username))){
				different_username = true;
			}
			// One commit writes all the edits above before the confirmation dialog appears.
			editor.commit();
			
			showSavedDialogue(true);
			
		}
		else
		{
			// HTTP errors are routed by code. "31716" shows the throttling dialog. The third
			// "31703" shows the incorrect-details help dialog; the first two go to the error-file
			// lookup. For example, three failures in a row move attempt to 1, 2 and 3, and the
			// third shows the help dialog and resets attempt to 0.
			if(data.getError().equals("http error")){
				if(data.getHttp_error_code().equals("31703")){
					attempt++;
				}
				if(data.getHttp_error_code().equals("31716")){
					attempt = 0;
					showThrottlingDialog();
				}else if(data.getHttp_error_code().equals("31703") && attempt>=3){
					attempt = 0;
					showIncorrectDetailsHelpDialog();
				}else{
					// Looks up dialog content for this code under the "DEVAPI" group; a null
					// result falls back to the generic HTTP error dialog.
					DynamicErrorInfo errorDetailObject = ErrorFileParser.getErrorDetail(getActivity().getApplicationContext(), data.getHttp_error_code(), "DEVAPI");
					if(errorDetailObject==null){
						GenericUtils.showGenericHttpError(getActivity(), data.getError_description());
					}else{
						AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
						if(errorDetailObject.getAlertTitle()!=null && !errorDetailObject.getAlertTitle().equals("")){
							errorDialog.setTitle(errorDetailObject.getAlertTitle());
						}
						if(errorDetailObject.getAlertMessage()!=null && !errorDetailObject.getAlertMessage().equals("")){
							errorDialog.setMessage(errorDetailObject.getAlertMessage());
						}
						// Up to three configured buttons become the negative, positive and neutral
						// buttons in list order. Each one acts on its action: OpenURL opens a
						// non-empty URL; T2R starts the user-group screen with the parameter as a
						// String "layout" extra; ShowView maps four known parameters to pages of
						// TR_more_info. Anything else just dismisses the dialog.
						final ArrayList<ErrorButton> errorButtons = errorDetailObject.getErrorButton();
						if(errorButtons!=null && !errorButtons.isEmpty()){
							errorDialog.setNegativeButton(errorButtons.get(0).getButtonLabel(), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(errorButtons.get(0).getButtonAction().equals("OpenURL") && !errorButtons.get(0).getButtonURLAction().equals("")){
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(errorButtons.get(0).getButtonURLAction()));
										getActivity().startActivity(intent);
									}else if(errorButtons.get(0).getButtonAction().equals("T2R") && !errorButtons.get(0).getButtonParameter().equals("")){
										Intent helpFlow;
										if(GenericUtils.isTablet(getActivity())){
											helpFlow = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
										}else{
											helpFlow = new Intent(getActivity(), SelectUserGroupActivity.class);
										}
										helpFlow.putExtra("layout", errorButtons.get(0).getButtonParameter());
										getActivity().startActivity(helpFlow);
									}else if(errorButtons.get(0).getButtonAction().equals("ShowView") && !errorButtons.get(0).getButtonParameter().equals("")){
										Intent intent = null;
										if(errorButtons.get(0).getButtonParameter().equals("consBBMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "homeBB");
										}else if(errorButtons.get(0).getButtonParameter().equals("BTOMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "Mobile");
										}else if(errorButtons.get(0).getButtonParameter().equals("BSubMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "corp_sub");
										}else if(errorButtons.get(0).getButtonParameter().equals("PaySubMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "pay_sub");
										}
										if(intent!=null){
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
						// The second configured button becomes the positive button and uses the
						// same action rules as the first.
						if(errorButtons!=null && errorButtons.size()>1){
							errorDialog.setPositiveButton(errorButtons.get(1).getButtonLabel(), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									//Button 1 at index 1
									if(errorButtons.get(1).getButtonAction().equals("OpenURL") && !errorButtons.get(1).getButtonURLAction().equals("")){
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(errorButtons.get(1).getButtonURLAction()));
										getActivity().startActivity(intent);
									}else if(errorButtons.get(1).getButtonAction().equals("T2R") && !errorButtons.get(1).getButtonParameter().equals("")){
										Intent helpFlow;
										if(GenericUtils.isTablet(getActivity())){
											helpFlow = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
										}else{
											helpFlow = new Intent(getActivity(), SelectUserGroupActivity.class);
										}
										helpFlow.putExtra("layout", errorButtons.get(1).getButtonParameter());
										getActivity().startActivity(helpFlow);
									}else if(errorButtons.get(1).getButtonAction().equals("ShowView") && !errorButtons.get(1).getButtonParameter().equals("")){
										Intent intent = null;
										if(errorButtons.get(1).getButtonParameter().equals("consBBMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "homeBB");
										}else if(errorButtons.get(1).getButtonParameter().equals("BTOMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "Mobile");
										}else if(errorButtons.get(1).getButtonParameter().equals("BSubMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "corp_sub");
										}else if(errorButtons.get(1).getButtonParameter().equals("PaySubMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "pay_sub");
										}
										if(intent!=null){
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
						// The third configured button becomes the neutral button; any buttons
						// after the third are ignored.
						if(errorButtons!=null && errorButtons.size()>2){
							errorDialog.setNeutralButton(errorButtons.get(2).getButtonLabel(), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									//Button 2 at index 2
									if(errorButtons.get(2).getButtonAction().equals("OpenURL") && !errorButtons.get(2).getButtonURLAction().equals("")){
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(errorButtons.get(2).getButtonURLAction()));
										getActivity().startActivity(intent);
									}else if(errorButtons.get(2).getButtonAction().equals("T2R") && !errorButtons.get(2).getButtonParameter().equals("")){
										Intent helpFlow;
										if(GenericUtils.isTablet(getActivity())){
											helpFlow = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
										}else{
											helpFlow = new Intent(getActivity(), SelectUserGroupActivity.class);
										}
										helpFlow.putExtra("layout", errorButtons.get(2).getButtonParameter());
										getActivity().startActivity(helpFlow);
									}else if(errorButtons.get(2).getButtonAction().equals("ShowView") && !errorButtons.get(2).getButtonParameter().equals("")){
										Intent intent = null;
										if(errorButtons.get(2).getButtonParameter().equals("consBBMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "homeBB");
										}else if(errorButtons.get(2).getButtonParameter().equals("BTOMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "Mobile");
										}else if(errorButtons.get(2).getButtonParameter().equals("BSubMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "corp_sub");
										}else if(errorButtons.get(2).getButtonParameter().equals("PaySubMoreHelp")){
											intent = new Intent(getActivity(), TR_more_info.class);
											intent.putExtra("More_info_page", "pay_sub");
										}
										if(intent!=null){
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
						errorDialog.create().show();
					}
				}
			}
			else
			{
				// Errors that are not HTTP errors get the default dialog.
				GenericUtils.showDefaultWisprErrorDialog(getActivity());
			}
		
				
			
				
		}
	}
	/**
	 * After the throttling message, OK opens the user-group help screen with layout 0.
	 */
	private void showThrottlingDialog(){
		AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
		lBuilder.setTitle(getActivity().getResources().getString(R.string.service_throttled_error_title));
		lBuilder.setMessage(getActivity().getResources().getString(R.string.service_throttled_error_message));
		lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Intent helpFlow;
				if(GenericUtils.isTablet(getActivity())){
					helpFlow = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
				}else{
					helpFlow = new Intent(getActivity(), SelectUserGroupActivity.class);
				}
				helpFlow.putExtra("layout", 0);
				getActivity().startActivity(helpFlow);
			}
		});
		lBuilder.create().show();
	}
	
	/**
	 * Shown after the third "31703" code; OK opens the same help screen with layout 0.
	 */
	private void showIncorrectDetailsHelpDialog(){
		AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
		lBuilder.setTitle(getActivity().getResources().getString(R.string.Incorrect_Details_three_times_title));
		lBuilder.setMessage(getActivity().getResources().getString(R.string.Incorrect_Details_three_times_message));
		lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Intent helpFlow;
				if(GenericUtils.isTablet(getActivity())){
					helpFlow = new Intent(getActivity(), SelectUserGroupActivityTablet.class);
				}else{
					helpFlow = new Intent(getActivity(), SelectUserGroupActivity.class);
				}
				helpFlow.putExtra("layout", 0);
				getActivity().startActivity(helpFlow);
			}
		});
		lBuilder.create().show();
	}

	/**
	 * The progress dialog is dismissed before the activity check, so it is closed even when the
	 * fragment has already left its activity.
	 */
	public void CheckInternetConnectionResult(boolean result)
	{
		if (info != null)
		{
			info.dismiss();
		}
		
		if(getActivity() == null){
			return;	// We may have been destroyed shortly when we receive this message...
		}
		if (result) 
		{
			if (wispr)
			{
				 // Uses the meMap built just before the connectivity check started.
				 getDevApiCredsTask = new WisprInfoHandler((WisprInfoListener) ConnectionProfileFragment.this, meMap);
				 getDevApiCredsTask.execute();
				wifiinfodialog = ProgressDialog.show(getActivity(), "", "Checking log-in details...");
			}
		}

		else 
		{
			// A failed check shows the no-connection error and leaves all stored credentials
			// untouched.
			GenericUtils.noInternetConnectionError(getActivity(), wispr);
		}
	}
	private String getUserbase(String passedValue){
		if(passedValue.length()==0)return "Unknown";
		int atPosition = passedValue.indexOf('@');
		String extension = "";
		if(atPosition!=-1){
			extension = passedValue.substring(atPosition, (passedValue.length()));
		}
		if(extension.equalsIgnoreCase("@consumer.example") || extension.equalsIgnoreCase("@legacy.example") ){
			return "Con";
		}else if(extension.equalsIgnoreCase("@business.example") || extension.equalsIgnoreCase("@hotspot.example")){
			return "BTB";
		} else if(extension.equalsIgnoreCase("@handset.example")){
			return "BTM";
		} else if(!extension.equals("")){
			// email so already BTID user.
			return "Con";
		} else {
			// username so NBT
			return "NBT";
		}

	}
	
	private void checkIfUserDowngrading(){
		String oldUserbase = getUserbase(email);
		String newUserbase = getUserbase(emailBox.getText().toString());
		String warningMessage ="";
		if(oldUserbase.equals("Con")){
			//con to btb, con to nbt
			if(newUserbase.equals("BTB")){
				warningMessage = getActivity().getResources().getString(R.string.change_to_bus_creds_message);
			}else if (newUserbase.equals("NBT")){
				warningMessage = getActivity().getResources().getString(R.string.change_to_voucher_creds_message);
			}
		}else{
			// if consulate user, can change from any to NBT
			if(isUserConsulateUser()&&newUserbase.equals("NBT")){
				warningMessage = getActivity().getResources().getString(R.string.change_to_voucher_creds_message);
			}
		}
		
		if((oldUserbase.equals("BTB") || oldUserbase.equals("NBT") || oldUserbase.equals("Unknown"))&& !newUserbase.equals("Con")){
			if(newUserbase.equals("BTM")){
			}
		}
		
		if(warningMessage.equals("")){
			doCredentialsCheck();
		}else{
			AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
			lBuilder.setMessage(warningMessage);
			lBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			lBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					doCredentialsCheck();
				}
			});
			// Not cancelable, so the user must choose Cancel or Continue.
			lBuilder.setCancelable(false);
			lBuilder.setTitle("Replace existing log-in details?");
			lBuilder.create().show();
		}
		
	}
	
	/**
	 * Takes effect at the next onStart, which reads came_from_link and uses the two cached strings
	 * instead of the stored values. Note that the link flag is read from the key "came_from_Link".
	 */
	public void setmode(Bundle args){
		
		verify_credentials = args.getBoolean("verify_credentials", false);
		came_from_link = args.getBoolean("came_from_Link", false);
		tempUsername = args.getString("tempUsername", "");
		tempPassword = args.getString("tempPassword", "");
		}
	
	/**
	 * True exactly when a non-empty serviceID is stored; both saving paths clear it.
	 */
	private boolean isUserConsulateUser(){
		if(prefs.getString("serviceID", "").equals("")){
			return false;
		}else{
			return true;
		}
			
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the soft keyboard for both fields once the view is gone.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailBox.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passBox.getWindowToken(), 0);
		
	}
	/**
	 * Only the first result, the fine location permission, is checked, and requestCode is not
	 * examined. A grant starts the same connectivity check as doCredentialsCheck; a denial does
	 * nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		{
			String user_name = emailBox.getText().toString().toLowerCase();
			meMap = new HashMap<String, String>();

			meMap = GenericUtils.constructHashMap(getActivity(), user_name, passBox.getText().toString(),meMap);

			internetConnectionTest = new CheckInternetConnection((CheckInternetConnectionListener) ConnectionProfileFragment.this, getActivity(), true);
			internetConnectionTest.execute();
			info = ProgressDialog.show(getActivity(), "Checking internet connectivity", "Please wait...");
			wispr = true;

		}
	}
	@Override
	public void UpdateCredsHelpPressed() {
		// Uses the same option mapping as the help link in buttonListener, except that any other
		// valid email stays at 0 instead of sending no value.
		int option = 0;
			if(emailBox.getText().toString().isEmpty()){
				option = 0;
			}else if(!GenericUtils.isValidEmail(emailBox.getText().toString())){
				option = 3;
			}else if(emailBox.getText().toString().endsWith("@business.example")){
				option = 2;
			}
		ContextualHelpDialog helpDialog = new ContextualHelpDialog(getActivity(), "Update log-in details", option);
		helpDialog.show();
		
	}
	
	/**
	 * Both getters return the current text of the input boxes, not the stored credentials.
	 */
	public String getUsernameTypedIn(){
		return emailBox.getText().toString();
	}
	public String getPasswordTypedIn(){
		return passBox.getText().toString();
	}

}
