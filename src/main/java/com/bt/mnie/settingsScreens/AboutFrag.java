/*
 * Inflates the about screen and shows the installed app version and a config version built from
 * two stored integers. Taps on the license row are forwarded to the requester passed in at
 * construction.
 */
package com.bt.mnie.settingsScreens;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;

public class AboutFrag extends Fragment
{
	private DetailsActivity.FragmentRequester fragRequester;
	
	public AboutFrag(DetailsActivity.FragmentRequester fragRequester)
	{
		this.fragRequester = fragRequester;
	}
	
	/**
	 * The no-argument constructor leaves fragRequester null, so tapping the license row then does
	 * nothing.
	 */
	public AboutFrag()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.settings_about, null);
		
		CustomTextRoboto versionText = (CustomTextRoboto) v.findViewById(R.id.about_version);
		CustomTextRoboto ssidVersionText = (CustomTextRoboto) v.findViewById(R.id.ssid_version);
		RelativeLayout softwareLicenseRow = (RelativeLayout) v.findViewById(R.id.software_license_row);
		
		String appVersion = "";
		
        // If the package lookup throws NameNotFoundException, the config version line is skipped
        // as well, because it sits in the same try, so both texts keep their layout values.
        try {
            appVersion = "App version " + 
                    getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionName;
            versionText.setText(appVersion);
            
            // Each number defaults to 0 when its preference is absent, so an unset config shows
            // "Config version 0.0".
            int major_version_num = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt(getActivity().getApplicationContext().getString(R.string.dynamic_ssid_maj_version), 0);
            int min_version_num = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt(getActivity().getApplicationContext().getString(R.string.dynamic_ssid_min_version), 0);
            
            ssidVersionText.setText("Config version " + Integer.toString(major_version_num) + "." + Integer.toString(min_version_num));
            
        } catch (PackageManager.NameNotFoundException e) {
        }
		
        softwareLicenseRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				// 11 requests the software license screen
				if (fragRequester != null)
					fragRequester.requestFragment(DetailsActivity.FragmentRequester.SOFTWARE_LICENSE_FRAGMENT, null);
			}
		});
        
		return v;
	}
}
