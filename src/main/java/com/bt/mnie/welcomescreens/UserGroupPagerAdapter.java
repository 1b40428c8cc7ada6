/*
 * Feeds the view pager five UserGroupFragment pages. Each page is created through newInstance, so
 * its pager position becomes that fragment's layout flag.
 */
package com.bt.mnie.welcomescreens;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class UserGroupPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = "MyPagerAdapter";
	
	private SelectUserGroupActivity context;
	private FragmentManager fm;
	
	public UserGroupPagerAdapter(SelectUserGroupActivity context, FragmentManager fm)	{
		super(fm);
    	this.fm = fm;
    	this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		return UserGroupFragment.newInstance(context, position);
	}
	
	@Override
    public float getPageWidth(int position) {
        // Uses the default width of 1.0, so each page fills the pager.
        return(super.getPageWidth(position));
    }
	
	@Override
	public int getCount() {
		return UserGroupFragment.USER_TYPES;
	}
}
