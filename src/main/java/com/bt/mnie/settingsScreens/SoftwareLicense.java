/*
 * Reads the license agreement from the app assets line by line, parses the text as HTML and shows
 * it in a text view with clickable links.
 */
package com.bt.mnie.settingsScreens;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.wispr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SoftwareLicense extends Fragment
{
	private static final String TAG = SoftwareLicense.class.getName();
	public static final String VIEW = "com.bt.mnie.settingsScreens.SoftwareLicense";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.settings_software_license, null);
		
		StringBuilder text = new StringBuilder();

	    BufferedReader br = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("SoftwareAgreement.txt")));
			
		    String line;
		    while ((line = br.readLine()) != null) {
		        text.append(line);
		        // readLine drops line terminators, so one newline is appended after each line to
		        // keep the line breaks of the file.
		        text.append('\n');
		    }
		    br.close();
		    
		}
		catch (IOException e) {
			
			// When the asset can't be opened or read, the layout is returned with no license text
			// set.
			return v;
		}
		
        CustomTextRoboto licenseText = (CustomTextRoboto) v.findViewById(R.id.licenseText);
        licenseText .setText(Html.fromHtml(text.toString()), TextView.BufferType.SPANNABLE);
        // LinkMovementMethod makes the link spans produced by the HTML parse respond to taps.
        licenseText.setMovementMethod(LinkMovementMethod.getInstance());
		
		return v;
	}

}
