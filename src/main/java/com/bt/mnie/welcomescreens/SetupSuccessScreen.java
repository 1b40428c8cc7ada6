/*
 * Shows the end-of-setup screen, using the voucher layout when the "voucher" extra is true. It
 * takes a return address from the "returnUri" extra or, failing that, from the shared content
 * provider. When that address is usable, the done button is relabelled as a return button, and
 * dismiss opens the address instead of DetailsActivity. The title and message depend on where the
 * address came from, on the upgrade flag and on the verified-credentials flag. The done button,
 * onDoneButtolClicked and a granted permission result all lead to dismiss, which finishes the
 * screen.
 */
package com.bt.mnie.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;

import java.util.ArrayList;

public class SetupSuccessScreen extends Activity {
	public static Activity act;
	TextView voucherMessage;
	private String returnUri;
	private Button doneButton;
	private Boolean credsverified;
	private Boolean upgradeScreen;
	private Boolean voucher;
	private TextView title, message;
	private SharedPreferences prefs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		act = this;
		super.onCreate(savedInstanceState);		
		// Runs after super.onCreate but before setContentView, which is where the framework
		// requires it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Intent intent = getIntent();
		returnUri = intent.getStringExtra("returnUri");
		credsverified = intent.getBooleanExtra("creds_verified", false);
		upgradeScreen = intent.getBooleanExtra("upgradeScreen", false);
		voucher = intent.getBooleanExtra("voucher", false);
		// canReturn records whether the address came from the intent, before the provider value
		// replaces a null returnUri.
		boolean canReturn = true;
		if(!voucher) {
			setContentView(R.layout.welcome_success);	
		}else {
			setContentView(R.layout.voucher_welcome_success);	
		}
		
			if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTablet", GenericUtils.isTablet(getApplicationContext()))){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		if(returnUri==null){
			canReturn = false;
		}
		doneButton = (Button)findViewById(R.id.doneButton);
		if(returnUri==null){
			ArrayList<String> getData = new ArrayList<String>();
			getData.add("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
			// Besides real addresses, the provider can return the marker strings "App not
			// installed", "Content provider not registered" and "Security Exception thrown", which
			// the checks below reject.
			returnUri = ContentProviderAccessor.getValues(getData, getApplicationContext()).get("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
		} 
		title = (TextView) findViewById(R.id.setupCompleteTitle);
		message = (TextView) findViewById(R.id.setupCompleteMessage);
		// An address is usable only when it is non-empty and not one of the three markers. Only an
		// address from the intent blanks the title and shows the update text; an address from the
		// provider keeps the layout's texts but still relabels the button.
		if(!returnUri.equals("")&&!returnUri.equals("App not installed")&&!returnUri.equals("Content provider not registered")&&!returnUri.equals("Security Exception thrown")){
			if(canReturn){
				title.setText("");
				message.setText(getResources().getString(R.string.springUpdateCompleteText));

				AMCHelper.getInstance();
			}
			doneButton.setText(getResources().getString(R.string.springReturnButtonText));
			doneButton.setContentDescription(getResources().getString(R.string.springReturnButtonText));
		} else if(upgradeScreen){
			title.setText(getResources().getString(R.string.update_complete_title));
			message = (TextView) findViewById(R.id.setupCompleteMessage);

		} else if(!credsverified){
			title.setText(getResources().getString(R.string.other_setup_complete_title));
			message.setText(getResources().getString(R.string.other_setup_complete_message));
		} else {
			title = (TextView) findViewById(R.id.setupCompleteTitle);
			message = (TextView) findViewById(R.id.setupCompleteMessage);
		}
		doneButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void onDoneButtolClicked(View v) {
		dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (act == this) {
			act = null;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant of the first permission dismisses the screen; a denial or an empty result leaves
		// it open.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			dismiss();
		}
	}

	private void dismiss(){
		// The route is chosen by the button label, so the address opens only when onCreate
		// relabelled the button. Example: with upgradeScreen true and the provider returning "App
		// not installed", the label stays unchanged and DetailsActivity starts.
		if(doneButton.getText().equals(getResources().getString(R.string.springReturnButtonText))&&!returnUri.equals("") && !returnUri.equals("App not installed") && !returnUri.equals("Content provider not registered") && !returnUri.equals("Security Exception thrown")){
			startActivity(new Intent("android.intent.action.VIEW",Uri.parse(returnUri)));
		} else {
			Intent dash = new Intent();
			dash.setClass(this, DetailsActivity.class);
			startActivity(dash);
		}
		// Finishing after either start keeps this screen off the back stack.
		finish();
	}

}
