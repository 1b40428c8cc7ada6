/*
 * Shows a tablet help screen whose broadband, business, mobile, voucher and never-used sections
 * sit in one scroll view, scrolls to the section named by the "layout" extra, and wires each help
 * button or link to a click listener. Listeners either open a web address through ACTION_VIEW, so
 * the system picks the viewing app, or start TR_more_info with a "More_info_page" key that selects
 * its info fragment. After starting the activity, every listener except
 * mBusinessBroadbandOnlineHelp also calls AMCHelper.getInstance with the application context. The
 * section fields are filled in onCreate before the posted scroll runnable reads their positions.
 */
package com.bt.mnie.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bt.mnie.wispr.R;
import com.bt.reporting.omniture.AMCHelper;

public class SelectUserGroupActivityTablet extends Activity {

    /**
     * Section containers whose getTop offsets within the scroll content serve as scroll targets.
     */
    private RelativeLayout broadbandLayout, businessLayout, mobileLayout, voucherLayout, neverUsedLayout;
    /**
     * Section code from the launching intent: 0 is broadband, 1 mobile, 2 business, 3 voucher and
     * 4 never used; values outside -1 to 4 leave the scroll position at the top.
     */
    private int layout;
    private ScrollView sv;
	
	@Override
	protected void onCreate(Bundle arg0) {
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.t2r_tablet);

        sv = (ScrollView)findViewById(R.id.scrollView1);

        // Both branches of the parse below assign a value, so this -1 never survives onCreate.
        layout = -1;

        // A missing extra gives 0, which scrolls to the broadband section.
        // The error buttons put "layout" as a String, the other callers as an int.
        String layoutParameter = getIntent().getStringExtra("layout");
        // Bundle.getString returns null when the key holds an int, so int callers fall through to
        // getIntExtra. Example: a String extra "3" parses to 3 and scrolls to voucher, and an int
        // extra 2 scrolls to business. A non-numeric String makes Integer.parseInt throw
        // NumberFormatException.
        layout = layoutParameter != null ? Integer.parseInt(layoutParameter) : getIntent().getIntExtra("layout", 0);

        broadbandLayout = (RelativeLayout)findViewById(R.id.broadbandLayout);
        businessLayout = (RelativeLayout)findViewById(R.id.businessLayout);
        mobileLayout = (RelativeLayout)findViewById(R.id.mobileLayout);
        voucherLayout = (RelativeLayout)findViewById(R.id.voucherLayout);
        neverUsedLayout = (RelativeLayout)findViewById(R.id.neverUsedLayout);

        // scroll to the requested section once the layout has been measured
        sv.post(new Runnable()
        {
            @Override
            public void run()
            {
                // -1 and 0 both go to broadband, and 1 maps to mobile while 2 maps to business,
                // which is not the order the section fields are declared in.
                if (layout == -1) {
                    sv.scrollTo(0, broadbandLayout.getTop());
                } else if (layout == 0) {
                    sv.scrollTo(0, broadbandLayout.getTop());
                } else if (layout == 2) {
                    sv.scrollTo(0, businessLayout.getTop());
                } else if (layout == 1) {
                    sv.scrollTo(0, mobileLayout.getTop());
                } else if (layout == 3) {
                    sv.scrollTo(0, voucherLayout.getTop());
                } else if (layout == 4) {
                    sv.scrollTo(0, neverUsedLayout.getTop());
                }


            }
        });


        // The listeners are field initializers, so they are already set when onCreate runs. Each
        // id must exist in t2r_tablet, or findViewById returns null and the call throws.
        findViewById(R.id.BB_button_show_more_help).setOnClickListener(mHomeBroadbandMoreHelp);
		findViewById(R.id.BBlink_one).setOnClickListener(mHomeBroadbandForgottenPassword);
		findViewById(R.id.BBlink_two).setOnClickListener(mHomeBroadbandUnknownBTID);
		findViewById(R.id.bus_button_online_help).setOnClickListener(mBusinessBroadbandOnlineHelp);
		findViewById(R.id.bus_link_one).setOnClickListener(mBusinessBroadbandUnknownLogin);
		findViewById(R.id.bus_link_two).setOnClickListener(mBusinessBroadbandForgottenPassword);
        findViewById(R.id.mob_button_show_me_help).setOnClickListener(mMobileShowMeHelp);
		findViewById(R.id.button_personal_mobile_help).setOnClickListener(mMobileShowMePersonalHelp);
		findViewById(R.id.button_business_subscription).setOnClickListener(mWifiBusinessSubscription);
		findViewById(R.id.button_payed_access).setOnClickListener(mWifiPersonalSubscription);
		findViewById(R.id.button_go_to_site).setOnClickListener(mGotoSite);
        findViewById(R.id.non_wifi_link_one).setOnClickListener(BBPackages);
        findViewById(R.id.non_wifi_link_two).setOnClickListener(MobPackages);
	}
	
	
	/**
	 * Opens the address in string resource URL6; if no installed app handles it, startActivity
	 * throws ActivityNotFoundException.
	 */
	private OnClickListener mHomeBroadbandForgottenPassword = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.URL6)));
			startActivity(intent);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
		}
		
	};
	
	/**
	 * Opens the address in string resource URL9.
	 */
	private OnClickListener mHomeBroadbandUnknownBTID = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.URL9)));
			startActivity(intent);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
		}
		
	};
	
	/**
	 * "homeBB" matches none of the keys TR_more_info tests, so that screen falls back to
	 * BB_T2R_more_info.
	 */
	private OnClickListener mHomeBroadbandMoreHelp = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent moreHomeBB = new Intent(SelectUserGroupActivityTablet.this, TR_more_info.class);
			moreHomeBB.putExtra("More_info_page", "homeBB");
			startActivity(moreHomeBB);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
			
		}
		
	};
	
	/**
	 * Opens the address in string resource URL17.
	 */
	private OnClickListener mBusinessBroadbandUnknownLogin = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.URL17)));
			startActivity(intent);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
		}
		
	};
	
	/**
	 * Unlike its neighbours, this listener takes its address from a literal instead of a string
	 * resource.
	 */
	private OnClickListener mBusinessBroadbandForgottenPassword = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://www.provider.example/busremindusername?redirectURL=null&backURL=null"));
			startActivity(intent);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
		}
		
	};
	
	/**
	 * Opens URL10 and, unlike the other listeners, makes no AMCHelper call.
	 */
	private OnClickListener mBusinessBroadbandOnlineHelp = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.URL10)));
			startActivity(intent);
			
		}
		
	};
	
	/**
	 * "Mobile" makes TR_more_info show BTOnePhone_T2R_more_info.
	 */
	private OnClickListener mMobileShowMeHelp = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent moreMobile = new Intent(SelectUserGroupActivityTablet.this, TR_more_info.class);
			moreMobile.putExtra("More_info_page", "Mobile");
			startActivity(moreMobile);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
			
		}
		
	};
	
	/**
	 * "PersonalMobile" makes TR_more_info show BTOnePhone_T2R_consumer_info.
	 */
	private OnClickListener mMobileShowMePersonalHelp = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent morePersonalMobile = new Intent(SelectUserGroupActivityTablet.this, TR_more_info.class);
			morePersonalMobile.putExtra("More_info_page", "PersonalMobile");
			startActivity(morePersonalMobile);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
			
		}
		
	};
	
	/**
	 * "corp_sub" makes TR_more_info show corp_sub_T2R_more_info.
	 */
	private OnClickListener mWifiBusinessSubscription = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent moreBusinessSub = new Intent(SelectUserGroupActivityTablet.this, TR_more_info.class);
			moreBusinessSub.putExtra("More_info_page", "corp_sub");
			startActivity(moreBusinessSub);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
			
		}
		
	};
	
	/**
	 * "pay_sub" makes TR_more_info show pay_sub_T2R_more_info.
	 */
	private OnClickListener mWifiPersonalSubscription = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent morePersonalSub = new Intent(SelectUserGroupActivityTablet.this, TR_more_info.class);
			morePersonalSub.putExtra("More_info_page", "pay_sub");
			startActivity(morePersonalSub);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
			
		}
		
	};

    /**
     * Bound to non_wifi_link_one; it opens the address in URL14.
     */
    private OnClickListener BBPackages = new OnClickListener(){

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.URL14)));
            startActivity(intent);
            AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
        }

    };

    /**
     * Bound to non_wifi_link_two; it opens the address in URL15.
     */
    private OnClickListener MobPackages = new OnClickListener(){

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.URL15)));
            startActivity(intent);
            AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
        }

    };
	
	
	/**
	 * Bound to button_go_to_site; it opens the address in URL16.
	 */
	private OnClickListener mGotoSite = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.URL16)));
			startActivity(intent);
			AMCHelper.getInstance(SelectUserGroupActivityTablet.this.getApplicationContext());
			
		}
		
	};

}
