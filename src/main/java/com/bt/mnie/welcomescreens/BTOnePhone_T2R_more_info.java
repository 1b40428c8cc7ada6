/*
 * Shows a more-information screen and, once a runtime permission is granted, turns a phone number
 * in its third paragraph into a tap-to-call link. onCreateView only inflates the layout. The link
 * is added in onRequestPermissionsResult, which rebuilds the paragraph from its string resource,
 * places a span over clickableString1 and installs LinkMovementMethod. A tap then starts an
 * ACTION_CALL intent, which places the call directly and is allowed only with the phone-call
 * permission.
 */
package com.bt.mnie.welcomescreens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.NonUnderlinedClickableSpan;
import com.bt.mnie.wispr.R;

public class BTOnePhone_T2R_more_info extends Fragment {

	 private LayoutInflater layoutInflater;
	 private ViewGroup vg;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		

		this.layoutInflater = inflater;
		 this.vg = container;
		 
        View view = inflater.inflate(R.layout.mobile_tr_more_info, container, false);
                
	    TextView blurb3 = (TextView)view.findViewById(R.id.blurb3);
	 
        
        String mainTextString2 = blurb3.getText().toString();                
        SpannableStringBuilder mainText2 = new SpannableStringBuilder(getResources().getText(R.string.BT_ONEPHONE_info3));   
              
       
        return view;
	}
	
	private final String clickableString1 = "0845 1548844";

	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    	// Only the first result is checked and requestCode is ignored, so any granted request
	    	// reaches this branch. An empty array, as from a cancelled request, leaves the
	    	// paragraph without a link.
	    	if (grantResults.length > 0
	        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The fragment's view must still exist here, because getView() is dereferenced
				// without a check.
				View v = getView();
		        TextView blurb3 = (TextView)v.findViewById(R.id.blurb3); 
		        
		      
		        
		        String blurb3TextString = blurb3.getText().toString();                
		        SpannableStringBuilder blurb3Text = new SpannableStringBuilder(getResources().getText(R.string.BT_ONEPHONE_info3));  
		        NonUnderlinedClickableSpan clickableSpanBT = new NonUnderlinedClickableSpan() {
		            public void onClick(View textView) {
		                Intent intent = new Intent(Intent.ACTION_CALL);
	                    intent.setData(Uri.parse("tel:"+clickableString1));
	                    startActivity(intent);
		               
		            }       
		        };

            blurb3Text.setSpan(clickableSpanBT, blurb3TextString.indexOf(clickableString1), (blurb3TextString.indexOf(clickableString1)+clickableString1.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       
		        blurb3.setText(blurb3Text);
		        blurb3.setMovementMethod(LinkMovementMethod.getInstance()); 	    	}
	    } 
	
}
