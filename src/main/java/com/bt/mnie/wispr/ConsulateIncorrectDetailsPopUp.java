package com.bt.mnie.wispr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bt.mnie.helpScreens.ContextualHelpDialog;
import com.bt.mnie.wispr.util.GenericUtils;

/**
 * Shown as a dialog-styled activity when the hotspot rejects the credentials of a service-account
 * user (serviceID set). Like IncorrectDetailsPopUp it offers updating the details or help, and
 * also a call to the helpdesk where the device can dial. Closing it clears
 * StatusFragment.dialogShown.
 */
public class ConsulateIncorrectDetailsPopUp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulate_incorrect_details_popup);

		((Button) findViewById(R.id.update_details)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ConsulateIncorrectDetailsPopUp.this, DetailsActivity.class);
				intent.putExtra("UpdateDetails", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		((Button) findViewById(R.id.view_help)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ContextualHelpDialog(ConsulateIncorrectDetailsPopUp.this, "Problems logging into hotspots").show();
			}
		});

		Button callHelpdesk = (Button) findViewById(R.id.call_helpdesk);
		if (GenericUtils.canMakePhoneCall(this)) {
			callHelpdesk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GenericUtils.callHelpdesk(ConsulateIncorrectDetailsPopUp.this);
					finish();
				}
			});
		} else {
			callHelpdesk.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		StatusFragment.dialogShown = false;
		super.onDestroy();
	}
}
