/*
 * Presents the international roaming opt-in choice. Agree reveals a confirmation panel whose
 * confirm button stores true under the pref_fonInternational key, while disagree stores false at
 * once; both routes then call doneClick, which opens SetupSuccessScreen and finishes this screen.
 * onCreate also marks the upgrade screen as seen, makes the links in two paragraphs tappable, and
 * fills two columns with up to fourteen countries from a comma-separated preference.
 */
package com.bt.mnie.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.GenericUtils;

import java.util.ArrayList;

/**
 * This activity launches the user opt-in/opt-out page for the international
 * roaming (FON) feature.
 * 
 * 
 */
public class FONWelcome extends Activity {
	private static final String TAG = FONWelcome.class.getName();
	/**
	 * Set in onCreate before the country list is read through it, so that read depends on this
	 * assignment happening first.
	 */
	private static Activity mActivity;
	/**
	 * Assigned in onCreate; the listeners below use it and only run after the layout exists, by
	 * which point it is set.
	 */
	private SharedPreferences mPrefs;

	/**
	 * Wires the panel's confirm and cancel buttons each time agree is tapped, then shows the
	 * panel; no preference is written until confirm.
	 */
	private View.OnClickListener optinButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RelativeLayout optinLayout = (RelativeLayout) findViewById(R.id.welcome_international_optin);

            Button confirmOptin = (Button) findViewById(R.id.welcome_international_optin_button);
            Button cancelOptin = (Button) findViewById(R.id.welcome_international_cancel_button);

            confirmOptin.setOnClickListener(confirmOptinButtonClickListener);
            cancelOptin.setOnClickListener(cancelButtonClickListener);

            optinLayout.setVisibility(View.VISIBLE);
        }
    };

	/**
	 * Only hides the panel, leaving the stored choice untouched.
	 */
	private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RelativeLayout optinLayout = (RelativeLayout) findViewById(R.id.welcome_international_optin);
            optinLayout.setVisibility(View.GONE);
        }
    };

	private View.OnClickListener confirmOptinButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the value is visible to the next screen.
            mPrefs.edit().putBoolean(getResources().getString(R.string.pref_fonInternational), true).apply();
            doneClick();
        }
    };

	private View.OnClickListener optoutButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPrefs.edit().putBoolean(getResources().getString(R.string.pref_fonInternational), false).apply();
            doneClick();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fon_welcome);
		mActivity = this;

		// Get app default values for this device
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("isTablet",
				(GenericUtils.isTablet(getApplicationContext())))) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Written on every creation, whatever the user later chooses.
		mPrefs.edit().putBoolean("upgradeScreenSeen", true).apply();

		Button optinButton = (Button) findViewById(R.id.international_welcome_agree_button);
		Button cancelOptin = (Button) findViewById(R.id.welcome_international_cancel_button);
		CustomTextRoboto optoutButton = (CustomTextRoboto) findViewById(R.id.international_welcome_disagree_button);

		optinButton.setOnClickListener(optinButtonClickListener);
		optoutButton.setOnClickListener(optoutButtonClickListener);

		// make the links in paragraph 3 clickable
		CustomTextRoboto ctr = (CustomTextRoboto) findViewById(R.id.international_paragraph3);
		// The cast requires the layout text to be a plain String; styled text would come back as a
		// different CharSequence type and fail here.
		String internationalRoaming = (String) ctr.getText();

		ctr.setClickable(true);
		ctr.setMovementMethod(LinkMovementMethod.getInstance());
		// fromHtml turns anchor tags into URL spans, which the movement method set above makes
		// tappable.
		ctr.setText(Html.fromHtml(internationalRoaming));

		// make the links in paragraph 2 clickable
		ctr = (CustomTextRoboto) findViewById(R.id.international_paragraph2);
		String paragraph2Html = (String) ctr.getText();

		ctr.setClickable(true);
		ctr.setMovementMethod(LinkMovementMethod.getInstance());
		ctr.setText(Html.fromHtml(paragraph2Html));

		// read list of countries from shared preferences
		String listOfCountries = PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						mActivity
								.getResources()
								.getString(
										com.synevio.engine.R.string.dynamic_country_list),
						null);
		// Null means no list has been stored yet, so the columns keep whatever text the layout
		// gives them.
		if (listOfCountries != null) {
			// populate the two columns of countries
			CustomTextRoboto col1 = (CustomTextRoboto) this
					.findViewById(R.id.fon_international_availability_column1);
			CustomTextRoboto col2 = (CustomTextRoboto) this
					.findViewById(R.id.fon_international_availability_column2);
			String col1content = "";
			String col2content = "";
			// Example: "France,Spain" gives two entries; any spaces after commas are kept in the
			// names.
			String countries[] = listOfCountries.split(",");
			int i = 0;
			int col1limit = 7;
			int col2limit = 14;
			for (String country : countries) {
				// With 16 countries, indices 0 to 6 fill column one, 7 to 13 fill column two, and
				// 14 and 15 are not shown.
				if (i < col1limit) {
					// Each entry ends with a newline, so each column text also ends with one.
					col1content += "\u2022 " + country + "\n";
				} else if (i < col2limit) {
					col2content += "\u2022 " + country + "\n";
				}
				i++;
			}
			col1.setText(col1content);
			col2.setText(col2content);
		} else {
			Log.w(TAG, "Countries not yet downloaded.");
		}
	}

	/**
	 * Reads the return target shared through ContentProviderAccessor and opens the success screen
	 * with it when it is usable.
	 */
	private void doneClick() {
		ArrayList<String> valKeyList = new ArrayList<String>();
		valKeyList.add("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");

		String returnUri = ContentProviderAccessor.getValues(
				valKeyList, this.getApplicationContext())
				.get("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");

		// These values mean no return target is available, so the success screen is opened without
		// a returnUri extra; any other value is passed on.
		if (returnUri.equals("") || returnUri.equals("App not installed") 
				|| returnUri.equals("Content provider not registered")
				|| returnUri.equals("Security Exception thrown")) {
			Intent nextActivity = new Intent();
			nextActivity.setClass(getApplicationContext(),
					SetupSuccessScreen.class);
			startActivity(nextActivity);
		} else {
			Intent nextActivity = new Intent();
			nextActivity.setClass(getApplicationContext(),
					SetupSuccessScreen.class);
			nextActivity.putExtra("returnUri", returnUri);
			startActivity(nextActivity);
		}
		// Finishing removes this screen so Back from the success screen does not return to the
		// choice.
		FONWelcome.this.finish();
	}
}
