/*
 * Shows one info fragment chosen by the "More_info_page" extra: "pay_sub", "corp_sub", "Mobile"
 * and "PersonalMobile" each pick their own fragment, and any other value falls back to
 * BB_T2R_more_info. Phones are held in portrait, as on the other setup screens.
 */
package com.bt.mnie.welcomescreens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;

public class TR_more_info extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tr_more_info);

		if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTablet", GenericUtils.isTablet(getApplicationContext()))){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// extras name which info page to show
		Bundle b = this.getIntent().getExtras();
		// Callers must supply this key; with no extras, or without the key, the lookups below
		// throw NullPointerException.
		String string = b.getString("More_info_page");

		// The keys are tested in order with exact, case-sensitive equals. Example: "homeBB" or
		// "mobile" matches none of them and yields BB_T2R_more_info.
		getSupportFragmentManager().beginTransaction()
		.add(R.id.t2rmoreinfofragment, string.equals("pay_sub")?new pay_sub_T2R_more_info():string.equals("corp_sub")?new corp_sub_T2R_more_info():string.equals("Mobile")?new BTOnePhone_T2R_more_info():string.equals("PersonalMobile")?new BTOnePhone_T2R_consumer_info():new BB_T2R_more_info()).commit();	
	}
}
