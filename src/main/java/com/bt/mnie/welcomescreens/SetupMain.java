/*
 * Hosts one SetupScreenFragment and passes it the "initialSetup" flag (default true) and the
 * "Voucherpath" flag (default false) from the launching intent as arguments. The fragment is
 * created only on a fresh start, because after recreation the fragment manager restores it. The
 * static act points at the live instance. A result code of 2 from a started activity is passed
 * upward and closes this screen.
 */
package com.bt.mnie.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;

public class SetupMain extends FragmentActivity {
	public static Activity act;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		act = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.setupscreenmain);		
		// Locks the screen to portrait when the stored "isTablet" preference is false, or, when it
		// is unset, when device detection reports a phone.
		if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTablet", GenericUtils.isTablet(getApplicationContext()))){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			boolean initialSetup = getIntent().getBooleanExtra("initialSetup", true);
			boolean voucherSetup = getIntent().getBooleanExtra("Voucherpath", false);
			FrameLayout container = (FrameLayout) findViewById(R.id.fragment_content);
			SetupScreenFragment  fragment = new SetupScreenFragment();
			Bundle b = new Bundle();
			b.putBoolean("initialSetup", initialSetup);
			b.putBoolean("Voucherpath", voucherSetup);
			fragment.setArguments(b);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_content, fragment);
			transaction.commit();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other result code is ignored, and the screen stays open.
		if(resultCode== 2){
			setResult(2);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard keeps act on a newer instance when an older one is destroyed after the newer
		// one was created.
		if (act == this) {
			act = null;
		}
	}
}
