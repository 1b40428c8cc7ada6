/*
 * Builds the rich text for five explanatory paragraphs when the fragment's view is created. For
 * each paragraph it reads the text the layout already shows to find phrase positions, copies the
 * matching string resource into a SpannableStringBuilder, lays spans over those positions and puts
 * the result back into the same TextView. Clickable spans start an ACTION_VIEW intent through the
 * host activity, and one paragraph gets a bold span instead. Positions come from the layout text
 * but are applied to the resource text, so the two must hold the same characters for the spans to
 * land on the intended words.
 */
package com.bt.mnie.welcomescreens;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.NonUnderlinedClickableSpan;
import com.bt.mnie.wispr.R;

public class BB_T2R_more_info extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
        View view = inflater.inflate(R.layout.bb_tr_more_info, container, false);
        TextView blurb1 = (TextView)view.findViewById(R.id.blurb1);
        TextView blurb2 = (TextView)view.findViewById(R.id.blurb2);    
        TextView blurb3 = (TextView)view.findViewById(R.id.blurb3);
        TextView blurb4 = (TextView)view.findViewById(R.id.blurb4);
        TextView blurb5 = (TextView)view.findViewById(R.id.blurb5);
        
        // Each phrase is found by its first occurrence only, so a phrase that appears twice in a
        // paragraph is linked once.
        String clickableString = "buy BT Wi-fi access";
        String clickableString2 = "bt.com/broadband";
        String clickableString3 = "business.bt.com/broadband";
        String clickableString4 = "Log in to bt.com";
        String clickableString5 = "btwifi.com";

        // Offsets are taken from this layout text but used on the resource copy built next. If a
        // phrase is absent, indexOf yields -1 and setSpan throws on the negative start, so every
        // phrase must appear in the text.
        String mainTextString = blurb1.getText().toString();                
        SpannableStringBuilder mainText = new SpannableStringBuilder(getResources().getText(R.string.home_broadband_blurb_more_info1));   
        NonUnderlinedClickableSpan clickableSpan = new NonUnderlinedClickableSpan() {
            public void onClick(View textView) {
            	Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.URL8)));
                getActivity().startActivity(i);
            }       
        };
        NonUnderlinedClickableSpan clickableSpan2 = new NonUnderlinedClickableSpan() {
            public void onClick(View textView) {
                // BT Broadband URL
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.bt.com/broadband"));
                getActivity().startActivity(i);           
            }      
        };
        NonUnderlinedClickableSpan clickableSpan3 = new NonUnderlinedClickableSpan() {
            public void onClick(View textView) {
                // BT Business BB URL
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.business.bt.com/broadband"));
                getActivity().startActivity(i);
            }      
        };
        
        // Example: if clickableString, which is 19 characters long, starts at index 8, the span
        // covers [8, 27). EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        mainText.setSpan(clickableSpan, mainTextString.indexOf(clickableString), (mainTextString.indexOf(clickableString)+ clickableString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mainText.setSpan(clickableSpan2, mainTextString.indexOf(clickableString2), (mainTextString.indexOf(clickableString2)+clickableString2.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mainText.setSpan(clickableSpan3, mainTextString.indexOf(clickableString3), (mainTextString.indexOf(clickableString3)+clickableString3.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        blurb1.setText(mainText);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans, so the
        // links would still be drawn but would never fire.
        blurb1.setMovementMethod(LinkMovementMethod.getInstance()); 
        
        
        String mainTextString2 = blurb2.getText().toString();                
        SpannableStringBuilder mainText2 = new SpannableStringBuilder(getResources().getText(R.string.home_broadband_blurb_more_info2));  
        NonUnderlinedClickableSpan clickableSpan9 = new NonUnderlinedClickableSpan() {
            public void onClick(View textView) {
            	Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.URL9)));
                getActivity().startActivity(i);
            }       
        };
        // The phrase literal is written three times here. Changing one copy but not the others
        // moves the span's start or end away from the words.
        mainText2.setSpan(clickableSpan9, mainTextString2.indexOf("Help me find my log in details"), (mainTextString2.indexOf("Help me find my log in details")+"Help me find my log in details".length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        blurb2.setText(mainText2);
        blurb2.setMovementMethod(LinkMovementMethod.getInstance()); 
        
        String mainTextString3 = blurb3.getText().toString();                
        SpannableStringBuilder mainText3 = new SpannableStringBuilder(getResources().getText(R.string.home_broadband_blurb_more_info3));  
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // INCLUSIVE_INCLUSIVE would also make text inserted at either edge of the span bold.
        mainText3.setSpan(boldSpan, mainTextString3.indexOf("You need to log in with the username and password of the BT account holder"), 
        mainTextString3.indexOf("You need to log in with the username and password of the BT account holder")+"You need to log in with the username and password of the BT account holder".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
        // No movement method is set here because this paragraph carries only styling and has
        // nothing clickable.
        blurb3.setText(mainText3);
        
        String mainTextString4 = blurb4.getText().toString();                
        SpannableStringBuilder mainText4 = new SpannableStringBuilder(getResources().getText(R.string.home_broadband_blurb_more_info4));  
        NonUnderlinedClickableSpan clickableSpan10 = new NonUnderlinedClickableSpan() {
            public void onClick(View textView) {
                // Login into bt.com
            	Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.URL2)));
                getActivity().startActivity(i);
            }       
        };
       
        mainText4.setSpan(clickableSpan10, mainTextString4.indexOf(clickableString4), (mainTextString4.indexOf(clickableString4)+clickableString4.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       
        blurb4.setText(mainText4);
        blurb4.setMovementMethod(LinkMovementMethod.getInstance()); 
        
        String mainTextString5 = blurb5.getText().toString();                
        SpannableStringBuilder mainText5 = new SpannableStringBuilder(getResources().getText(R.string.home_broadband_blurb_more_info5));  
        NonUnderlinedClickableSpan clickableSpan11 = new NonUnderlinedClickableSpan() {
            public void onClick(View textView) {
            	Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                // This link and the two in the first paragraph use literal URLs, so they do not
                // follow changes to the string resources the other links read.
                i.setData(Uri.parse("http://www.btwifi.com"));
                getActivity().startActivity(i);
            }       
        };
       
        mainText5.setSpan(clickableSpan11, mainTextString5.indexOf(clickableString5), (mainTextString5.indexOf(clickableString5)+clickableString5.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        blurb5.setText(mainText5);
        blurb5.setMovementMethod(LinkMovementMethod.getInstance());
             
        return view;
	}

}
