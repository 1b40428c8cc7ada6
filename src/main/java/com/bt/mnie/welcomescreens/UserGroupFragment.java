/*
 * Builds one of five welcome pages for choosing a user group, picked by an integer kept in the
 * fragment's arguments. newInstance stores the position, and onCreateView reads it back and hands
 * off to one setup method per group. That setup method inflates the group's layout and binds its
 * buttons and links to the listener fields. Each listener either opens a web address with
 * ACTION_VIEW or starts TR_more_info with a "More_info_page" extra that names the help page. The
 * listeners reach the host through getActivity() when clicked, so they only work while the
 * fragment is attached to an activity.
 */
package com.bt.mnie.welcomescreens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bt.mnie.wispr.R;
import com.bt.reporting.omniture.AMCHelper;

public class UserGroupFragment extends Fragment {
	private static final String TAG = "UserGroupFragment";
	public static final String LAYOUT_FLAG = "layout";
	
	/**
	 * Number of pages, which the pager adapter returns as its count, so pager positions 0 to 4
	 * line up one to one with the five flags below.
	 */
	public static final int USER_TYPES = 5;
	public static final int HOME_BROADBAND_FLAG = 0;
	public static final int MOBILE_OPERATOR_FLAG = 1;
	public static final int BUSINESS_BROADBAND_FLAG = 2;
	public static final int WIFI_SUBSCRIPTION_FLAG = 3;
	public static final int NEVER_USED_FLAG = 4;
	
	/**
	 * Create a new instance of this fragment.
	 */
	public static Fragment newInstance(SelectUserGroupActivity context, int pos)	{
		Bundle args = new Bundle();
		args.putInt(LAYOUT_FLAG, pos);
		// Fragment.instantiate creates the fragment through its no-argument constructor and
		// attaches args. The flag therefore lives in the arguments bundle and is still there when
		// the system recreates the fragment after a configuration change.
		return Fragment.instantiate(context, UserGroupFragment.class.getName(), args);
	}
	
	//Layout setup
	@Override	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
    
    	// A null container means the view will not be placed in a parent, so no layout is inflated
    	// and no listeners are bound.
    	if (container == null) {
            return null;
        }
    	
    	//Create view by setting the following based on flag...
    	RelativeLayout rl;
    	
    	// Reads back the position passed to newInstance; for example, position 3 matches
    	// WIFI_SUBSCRIPTION_FLAG and builds the Wi-Fi subscription page.
    	int layout_flag = getArguments().getInt(LAYOUT_FLAG);
    	Log.d(TAG, "LAYOUT_FLAG: " + layout_flag);
        
        switch (layout_flag) {
        	case HOME_BROADBAND_FLAG:
        		rl = setupHomeBroadband(inflater, container);
        		break;
        	case MOBILE_OPERATOR_FLAG:
        		rl = setupMobileOperator(inflater, container);
        		break;
        	case BUSINESS_BROADBAND_FLAG:
        		rl = setupBusinessBroadband(inflater, container);
        		break;
        	case WIFI_SUBSCRIPTION_FLAG:
        		rl = setupWifiSubscription(inflater, container);
        		break;
        	case NEVER_USED_FLAG:
        		rl = setupNeverUsed(inflater, container);
        		break;
        	// Any value outside 0 to 4 falls back to the home broadband page, so rl is always
        	// assigned before it is returned.
        	default:
        		rl = setupHomeBroadband(inflater, container);
        }
        return rl;
    }

	//ClickListeners
	//Home Broadband
	private OnClickListener mHomeBroadbandForgottenPassword = new OnClickListener()	{
		// Bound to link_one on the home broadband page; it views the address held in string
		// resource URL6, so the target can change without touching this code.
		@Override public void onClick(View v)	{
			Intent i =new Intent();
     		i.setAction(Intent.ACTION_VIEW);
     		i.setData(Uri.parse(getResources().getString(R.string.URL6)));
     		getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	/**
	 * Bound to link_two on the home broadband page and opens the address in string resource URL9
	 * the same way.
	 */
	private OnClickListener mHomeBroadbandUnknownBTID = new OnClickListener()	{
		@Override public void onClick(View v)	{
			Intent i =new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getResources().getString(R.string.URL9)));
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	private OnClickListener mHomeBroadbandMoreHelp = new OnClickListener()	{
		@Override public void onClick(View v)	{
			Log.d(TAG, "Home Broadband: Show More Help clicked");
			// Starts TR_more_info inside the app, not a browser; the only thing that selects its
			// content is the key "homeBB" sent under "More_info_page".
			Intent i = new Intent(getActivity(), TR_more_info.class);
			i.putExtra("More_info_page", "homeBB");
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	//Business Broadband
	private OnClickListener mBusinessBroadbandUnknownLogin = new OnClickListener()	{
		// Bound to link_one on the business page, which reuses the same view id as the home page
		// but points at string resource URL17.
		@Override public void onClick(View v)	{
			Intent i =new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getResources().getString(R.string.URL17)));
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	private OnClickListener mBusinessBroadbandForgottenPassword = new OnClickListener()	{
		@Override public void onClick(View v)	{
			Intent i =new Intent();
			i.setAction(Intent.ACTION_VIEW);
			// Unlike every other web link here, this address is written into the code instead of
			// read from a string resource, so changing it means editing this line.
			i.setData(Uri.parse("https://www.provider.example/busremindusername?redirectURL=null&backURL=null"));
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	private OnClickListener mBusinessBroadbandOnlineHelp = new OnClickListener() {
		// Bound to button_online_help on the business page and opens string resource URL10.
		@Override public void onClick(View v)	{
			
			
			Intent i =new Intent();
			i.setAction(Intent.ACTION_VIEW);
			
		   
			i.setData(Uri.parse(getResources().getString(R.string.URL10)));
			getActivity().startActivity(i);
			
			
		}
	};
	
	//Mobile Operator
	private OnClickListener mMobileShowMePersonalHelp = new OnClickListener()	{
		@Override public void onClick(View v)	{
			// The two mobile buttons share TR_more_info and differ only in the key they send:
			// "PersonalMobile" here and "Mobile" in the next listener.
			Intent i = new Intent(getActivity(), TR_more_info.class);
			i.putExtra("More_info_page", "PersonalMobile");
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	private OnClickListener mMobileShowMeHelp = new OnClickListener()	{
		@Override public void onClick(View v)	{
			Intent i = new Intent(getActivity(), TR_more_info.class);
			i.putExtra("More_info_page", "Mobile");
			getActivity().startActivity(i);
		}
	};
	//Wifi Subscription
	private OnClickListener mWifiBusinessSubscription = new OnClickListener()	{
		@Override public void onClick(View v)	{
			// "corp_sub" and "pay_sub" are the keys for the business and pay-as-you-go
			// subscription buttons on the Wi-Fi page.
			Intent i = new Intent(getActivity(), TR_more_info.class);
			i.putExtra("More_info_page", "corp_sub");
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	private OnClickListener mWifiPersonalSubscription = new OnClickListener()	{
		@Override
		public void onClick(View v)	{
			Intent i = new Intent(getActivity(), TR_more_info.class);
			i.putExtra("More_info_page", "pay_sub");
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
	};
	
	
	private OnClickListener BBPackages = new OnClickListener(){

		

		
		// Bound to link_one on the never-used page; it opens string resource URL14.
		@Override
		public void onClick(View v) {
			Intent i =new Intent();
			i.setAction(Intent.ACTION_VIEW);
			
			i.setData(Uri.parse(getResources().getString(R.string.URL14)));
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		
		}
		
	};
	
	
private OnClickListener MobPackages= new OnClickListener(){

		

		
		// Bound to link_two on the never-used page; it opens string resource URL15.
		@Override
		public void onClick(View v) {
			Intent i =new Intent();
			i.setAction(Intent.ACTION_VIEW);
			
			i.setData(Uri.parse(getResources().getString(R.string.URL15)));
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
		
	};

	
	//Never Used
	private OnClickListener mGotoSite = new OnClickListener(){

		// Bound to button_go_to_site on the never-used page; it opens string resource URL16.
		@Override
		public void onClick(View v) {
			Intent i =new Intent();
			i.setAction(Intent.ACTION_VIEW);
			
			i.setData(Uri.parse(getResources().getString(R.string.URL16)));
			getActivity().startActivity(i);
			AMCHelper.getInstance();
		}
		
	};
	
	//Initialize layout
	//---Home Broadband---------------------------------------------------------
	private RelativeLayout setupHomeBroadband(LayoutInflater inflater, ViewGroup container)	{
		RelativeLayout rl;
		Log.d(TAG, "Inflating Home Broadband Fragment");
    	// attachToRoot is false because the fragment manager adds the returned view to container
    	// itself. The cast needs the layout's root to be a RelativeLayout, otherwise a
    	// ClassCastException is thrown here.
    	rl = (RelativeLayout) inflater.inflate(R.layout.fragment_home_broadband, container, false);
    	
    	//Set clickListeners
    	rl.findViewById(R.id.button_show_more_help).setOnClickListener(mHomeBroadbandMoreHelp);
    	// The ids link_one and link_two occur in several layouts. Each setup method binds them to
    	// its own group's listeners, so the same id opens a different address on each page.
    	rl.findViewById(R.id.link_one).setOnClickListener(mHomeBroadbandForgottenPassword);
    	rl.findViewById(R.id.link_two).setOnClickListener(mHomeBroadbandUnknownBTID);
    	return rl;
	}
	//--------------------------------------------------------------------------
	
	//---Business Broadband-----------------------------------------------------
	private RelativeLayout setupBusinessBroadband(LayoutInflater inflater, ViewGroup container)	{
		RelativeLayout rl;
		Log.d(TAG, "Inflating Business Broadband Fragment");
    	rl = (RelativeLayout) inflater.inflate(R.layout.fragment_business_broadband, container, false);
    	
    	//Set clickListeners
    	rl.findViewById(R.id.button_online_help).setOnClickListener(mBusinessBroadbandOnlineHelp);
    	rl.findViewById(R.id.link_one).setOnClickListener(mBusinessBroadbandUnknownLogin);
    	rl.findViewById(R.id.link_two).setOnClickListener(mBusinessBroadbandForgottenPassword);
    	return rl;
	}
	//--------------------------------------------------------------------------
	
	//---Mobile Operator--------------------------------------------------------
	private RelativeLayout setupMobileOperator(LayoutInflater inflater, ViewGroup container)	{
		RelativeLayout rl;
    	// This is the only setup method that logs nothing before inflating.
    	rl = (RelativeLayout) inflater.inflate(R.layout.fragment_mobile_operator, container, false);
    	
    	//Set clickListeners
    	rl.findViewById(R.id.button_show_me_help).setOnClickListener(mMobileShowMeHelp);
    	rl.findViewById(R.id.button_personal_mobile_help).setOnClickListener(mMobileShowMePersonalHelp);
    	return rl;
	}
	//--------------------------------------------------------------------------
	
	//---Wifi Subscription------------------------------------------------------
	private RelativeLayout setupWifiSubscription(LayoutInflater inflater, ViewGroup container)	{
		RelativeLayout rl;
		Log.d(TAG, "Inflating Wifi Subscription Fragment");
    	rl = (RelativeLayout) inflater.inflate(R.layout.fragment_wifi_subscription, container, false);
    	
    	//Set clickListeners
    	rl.findViewById(R.id.button_business_subscription).setOnClickListener(mWifiBusinessSubscription);
    	// The id button_payed_access must match the id in fragment_wifi_subscription exactly as
    	// spelled, or findViewById returns null.
    	rl.findViewById(R.id.button_payed_access).setOnClickListener(mWifiPersonalSubscription);
    	return rl;
	}
	//--------------------------------------------------------------------------
	
	//---Never Used-------------------------------------------------------------
	private RelativeLayout setupNeverUsed(LayoutInflater inflater, ViewGroup container)	{
		RelativeLayout rl;
		Log.d(TAG, "Inflating Never Used Fragment");
    	rl = (RelativeLayout) inflater.inflate(R.layout.fragment_never_used, container, false);
    	
    	//Set clickListeners
    	rl.findViewById(R.id.button_go_to_site).setOnClickListener(mGotoSite);
    	// On this page link_one and link_two lead to the broadband and mobile package addresses
    	// rather than to account help.
    	rl.findViewById(R.id.link_one).setOnClickListener(BBPackages);
    	rl.findViewById(R.id.link_two).setOnClickListener(MobPackages);
    	return rl;
	}
	//--------------------------------------------------------------------------
}
