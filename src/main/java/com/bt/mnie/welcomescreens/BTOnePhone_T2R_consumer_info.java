/*
 * Shows a personal-information screen whose four paragraphs hold HTML markup in their layout text.
 * After inflating the layout, the code parses each paragraph's displayed text with Html.fromHtml
 * so that tags become spans such as links. It then attaches LinkMovementMethod so those links
 * respond to taps.
 */
package com.bt.mnie.welcomescreens;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.wispr.R;

public class BTOnePhone_T2R_consumer_info extends Fragment {

	 private LayoutInflater layoutInflater;
	 private ViewGroup vg;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {		
		 
		 this.layoutInflater = inflater;
		 this.vg = container;
		 
		 View view = inflater.inflate(R.layout.mobile_tr_personal_info, container, false);
		 CustomTextRoboto blurb2pt4 = (CustomTextRoboto)view.findViewById(R.id.blurb2pt4);
		 // getText().toString() drops any spans the view already has, so the layout must carry the
		 // markup as literal characters for fromHtml to find it.
		 blurb2pt4.setText(Html.fromHtml(blurb2pt4.getText().toString()));
		 blurb2pt4.setMovementMethod(LinkMovementMethod.getInstance());
	        
		 CustomTextRoboto blurb2pt3 = (CustomTextRoboto)view.findViewById(R.id.blurb2pt3);
		 blurb2pt3.setText(Html.fromHtml(blurb2pt3.getText().toString()));
		 blurb2pt3.setMovementMethod(LinkMovementMethod.getInstance());
	        
		 CustomTextRoboto blurb3pt3 = (CustomTextRoboto)view.findViewById(R.id.blurb3pt3);
		 blurb3pt3.setText(Html.fromHtml(blurb3pt3.getText().toString()));
		 blurb3pt3.setMovementMethod(LinkMovementMethod.getInstance());
			        
		 CustomTextRoboto blurb4 = (CustomTextRoboto)view.findViewById(R.id.blurb4);
		 blurb4.setText(Html.fromHtml(blurb4.getText().toString()));
		 blurb4.setMovementMethod(LinkMovementMethod.getInstance());
			        
			        return view;
	
	    } 
	
	final String clickableString1 = "0845 1548844";
}
