/*
 * Shows the pay_sub_tr_more_info help layout and turns two phrases of its blurb1 text into links.
 * The links open web addresses taken from string resources.
 */
package com.bt.mnie.welcomescreens;

import android.content.Intent;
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
import com.bt.reporting.omniture.AMCHelper;

public class pay_sub_T2R_more_info extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Layout
        View v;
        v = inflater.inflate(R.layout.pay_sub_tr_more_info, container, false);

        //Add hyperlinks
        TextView tv = (TextView) v.findViewById(R.id.blurb1);
        // Phrase offsets are found in the TextView's current text but applied to a builder made
        // from a separate string resource. Both texts must contain each phrase at the same
        // offsets, and a missing phrase gives -1, which setSpan rejects.
        String string = tv.getText().toString();

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                getResources().getText(R.string.BT_pay_Sub_info1));

        // link1 opens string resource URL12 and link2 opens URL13, both through ACTION_VIEW
        // started from the host activity.
        NonUnderlinedClickableSpan link1 = new NonUnderlinedClickableSpan() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);

                i.setData(Uri.parse(getResources().getString(R.string.URL12)));
                pay_sub_T2R_more_info.this.getActivity().startActivity(i);
            }
        };

        NonUnderlinedClickableSpan link2 = new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);

                i.setData(Uri.parse(getResources().getString(R.string.URL13)));
                pay_sub_T2R_more_info.this.getActivity().startActivity(i);
                AMCHelper.getInstance();
            }
        };

        // For example, if "log into your account" starts at offset 10, the span covers 10 to 31,
        // which is its 21 characters. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the link.
        spanTxt.setSpan(link1, string.indexOf("log into your account"), string.indexOf("log into your account") + "log into your account".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same calculation applies here, with a phrase 40 characters long.
        spanTxt.setSpan(link2, string.indexOf("I've forgotten my account log in details"), string.indexOf("I've forgotten my account log in details") + "I've forgotten my account log in details".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spanTxt);
        // Without LinkMovementMethod the TextView does not pass touches to its clickable spans, so
        // neither link would respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());


        return v;
    }

}
