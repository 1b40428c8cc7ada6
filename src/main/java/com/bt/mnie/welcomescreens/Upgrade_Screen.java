/*
 * Shows an upgrade notice, records in preferences that it was seen, and bolds three phrases in the
 * rebrand text. On done, it goes to SetupSuccessScreen with a return address from the shared
 * content provider, or to DetailsActivity when no usable address exists. The static act points at
 * the live instance until it is destroyed.
 */
package com.bt.mnie.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;

import java.util.ArrayList;

public class Upgrade_Screen extends Activity {
	public static Activity act;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(com.bt.mnie.wispr.R.layout.activity_upgrade__screen);
		act = this;
		if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTablet", GenericUtils.isTablet(getApplicationContext()))){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// commit writes synchronously, so "upgradeScreenSeen" is stored before the screen is
		// built.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("upgradeScreenSeen",true).commit();
		TextView errMsg = (TextView)findViewById(R.id.blurb);
		// base and ssb hold the same text, so an index found in base is a valid position in ssb.
		String base = getResources().getString(R.string.rebrandUpgradeInfo);
		SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.rebrandUpgradeInfo));
			// Each span covers only the first occurrence of its phrase. Example: if "heat map"
			// starts at index 12, the bold runs from 12 to 20, end exclusive.
			ssb.setSpan(
			        new StyleSpan(Typeface.BOLD), // Span to be inserted
			        base.indexOf("heat map"),                         // Start of the span (inclusive)
			        base.indexOf("heat map")+"heat map".length(),                     // End of the span (exclusive)
			        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(
			        new StyleSpan(Typeface.BOLD), // Span to be inserted
			        base.indexOf("filter"),                         // Start of the span (inclusive)
			        base.indexOf("filter")+"filter".length(),                     // End of the span (exclusive)
			        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(
			        new StyleSpan(Typeface.BOLD), // Span to be inserted
			        base.indexOf("nearest hotspots"),                         // Start of the span (inclusive)
			        base.indexOf("nearest hotspots")+"nearest hotspots".length(),                     // End of the span (exclusive)
			        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		errMsg.setText(ssb);
		AMCHelper.getInstance(getApplicationContext());
	}
	
	/**
	 * Takes a View argument so it fits the android:onClick handler signature.
	 */
	public void doneClick(View v){
		ArrayList<String> getData = new ArrayList<String>();
		getData.add("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
		String returnUri = ContentProviderAccessor.getValues(getData, getApplicationContext()).get("com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
		// Applies the same usability test as SetupSuccessScreen. Passing the address as
		// "returnUri" gives that screen canReturn true, so it shows the update text and a return
		// button.
		if(!returnUri.equals("") && !returnUri.equals("App not installed") && !returnUri.equals("Content provider not registered") && !returnUri.equals("Security Exception thrown")){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SetupSuccessScreen.class);
			intent.putExtra("returnUri", returnUri);
			startActivity(intent);
		} else {
			Intent dash = new Intent();
			dash.setClass(this, DetailsActivity.class);
			startActivity(dash);
		}
		// Finishing after either start keeps this screen off the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears act only when it still refers to this instance, not to a newer one.
		if (act == this) {
			act = null;
		}
	}
}
