/*
 * Declares an activity that registers as a click listener but ignores every click.
 */
package com.bt.mnie.settingsScreens;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class SettingsMain extends FragmentActivity implements View.OnClickListener
{
	@Override
	public void onClick(View arg0) {
	}
}
