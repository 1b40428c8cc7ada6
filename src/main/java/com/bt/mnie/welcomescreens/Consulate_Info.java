/*
 * Shows the consulate information layout and, when GenericUtils.canMakePhoneCall allows it, turns
 * the support number inside the fourth paragraph into a tappable span that starts a call and
 * closes this screen. Devices not flagged as tablets are held in portrait. The static act field
 * exposes the live instance to other code until it is destroyed.
 */
package com.bt.mnie.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bt.mnie.customfont.NonUnderlinedClickableSpan;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;

/**
 * 
 * Information screen for consulate connections. Where the device can make
 * phone calls, the support number in the text can be tapped to call it.
 * 
 */
public class Consulate_Info extends Activity {
	// variable for referring to this activity
	public static Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		act = this;

		// A window feature must be requested before setContentView, or Android throws, so this
		// runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulate__info);
		// Get app default values for this device
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A stored isTablet preference wins; the GenericUtils check is only the default when
		// nothing is stored.
		if (!prefs.getBoolean("isTablet",
				(GenericUtils.isTablet(getApplicationContext())))) {

			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (GenericUtils.canMakePhoneCall(this)) {
			NonUnderlinedClickableSpan moreinfo = new NonUnderlinedClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:01632960000"));
                    Consulate_Info.this.startActivity(intent);
                    Consulate_Info.this.finish();
                }
            };

			TextView tv4 = (TextView) findViewById(R.id.ConsulatetextView4);
			String originalText = tv4.getText().toString();
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					getResources().getText(
							R.string.consulate_wait_paragraph_four));
			// The offsets come from the TextView's current text but are applied to the resource
			// string, so the number must appear at the same position in both; if it is absent,
			// indexOf returns -1 and setSpan rejects the range.
			ssb.setSpan(
					moreinfo,
					originalText.indexOf("01632960000"),
					originalText.indexOf("01632960000")
							+ "01632960000"
									.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv4.setText(ssb);
			// Without LinkMovementMethod the span would be drawn but taps would not reach its
			// onClick.
			tv4.setMovementMethod(LinkMovementMethod.getInstance());
		}
		AMCHelper.getInstance(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when it still points here, so destroying an older instance does not drop a
		// newer instance's reference.
		if (act == this) {
			act = null;
		}
	}
}
