/*
 * Shows the corp_sub_tr_more_info layout as a fragment with no listeners or state. The view is
 * inflated unattached so the fragment manager can add it to container.
 */
package com.bt.mnie.welcomescreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bt.mnie.wispr.R;

public class corp_sub_T2R_more_info extends Fragment {

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	                             Bundle savedInstanceState) {

			
			//Layout
				View v;
				v = inflater.inflate(R.layout.corp_sub_tr_more_info, container, false);
				return v;
		}

}
