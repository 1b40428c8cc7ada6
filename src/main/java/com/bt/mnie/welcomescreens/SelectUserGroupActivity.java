package com.bt.mnie.welcomescreens;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bt.mnie.wispr.R;

/**
 * Activity that provides swipe access to a horizontally scrolling list of
 * user group descriptions
 * 
 * 
 */
public class SelectUserGroupActivity extends FragmentActivity {
	private UserGroupPagerAdapter mUserTypeAdapter;
	private PagerContainer mUserTypeContainer;
	private ViewPager mUserTypePager;
	private LinearLayout mNextButton;
	private LinearLayout mPreviousButton;
	private FragmentPagerIndicator mPagerIndicator;

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            mPagerIndicator.setSelected(index);
            reviewButtonVisibility();

        }
    };

	private View.OnClickListener nextButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stops the pager at the last page. The previous button is guarded the same way at the
            // first.
            if (!showingLastPage()) {
                mUserTypePager.setCurrentItem(mUserTypePager.getCurrentItem() + 1, true);
            }
        }

    };

	private View.OnClickListener previousButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!showingFirstPage()) {
                mUserTypePager.setCurrentItem(mUserTypePager.getCurrentItem() - 1, true);
            }
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_type);
		// The error buttons put "layout" as a String, the other callers as an int.
		String layoutParameter = this.getIntent().getStringExtra("layout");
		initialisePaging(layoutParameter != null ? Integer.parseInt(layoutParameter) : this.getIntent().getIntExtra("layout", 0));
		initialiseButtons();
	}

	/**
	 * Initialisation method for the horizontal view pager that supports swipe
	 * iteration
	 */
	private void initialisePaging(int startPosition) {
		mUserTypeContainer = (PagerContainer) findViewById(R.id.pager_container);
		// Children may draw outside their bounds, so neighbouring pages can show beside the
		// current one.
		mUserTypeContainer.setClipChildren(false);
		mUserTypeContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The indicator is initialised before the change listener is attached, since
		// onPageSelected calls into it.
		mPagerIndicator = (FragmentPagerIndicator) findViewById(R.id.pager_indicators);
		// Five pages here and index 4 in showingLastPage must agree. startPosition comes from the
		// "layout" extra (0 if absent) and must be 0 to 4.
		mPagerIndicator.initialise(5, startPosition);
		mUserTypeAdapter = new UserGroupPagerAdapter(
				SelectUserGroupActivity.this,
				SelectUserGroupActivity.super.getSupportFragmentManager());
		mUserTypePager = mUserTypeContainer.getViewPager();
		mUserTypePager.setAdapter(mUserTypeAdapter);
		mUserTypePager.setOnPageChangeListener(onPageChangeListener);
		// When startPosition is not 0 this can fire onPageSelected before initialiseButtons has
		// run.
		mUserTypePager.setCurrentItem(startPosition);
		// Keeps three pages on either side alive, so with five pages at most one is ever outside
		// that range.
		mUserTypePager.setOffscreenPageLimit(3);
		mUserTypePager.setPageMargin(50);
		mUserTypePager.setClipChildren(false);
	}

	/**
	 * Initialisation method for the next and previous buttons
	 */
	private void initialiseButtons() {
		mNextButton = (LinearLayout) findViewById(R.id.button_next);
		mNextButton.setOnClickListener(nextButtonListener);
		mPreviousButton = (LinearLayout) findViewById(R.id.button_previous);
		mPreviousButton.setOnClickListener(previousButtonListener);
		// Any page change during initialisePaging was skipped because the buttons were still null,
		// so the starting state is set here.
		reviewButtonVisibility();
	}

	/**
	 * Function used to access this activities ViewPager responsible for
	 * supporting the swipe navigation
	 * 
	 * @return The populated ViewPager for the user group list
	 */
	public ViewPager getUsertypePager() {
		return mUserTypePager;
	}

	/**
	 * Method to determine if we are showing the last page of the view pager
	 * 
	 * @return True if we are showing the last page, otherwise false
	 */
	private boolean showingLastPage() {
		return mUserTypePager.getCurrentItem() == 4;
	}

	/**
	 * Method to determine if we are showing the first page of the view pager
	 * 
	 * @return True if we are showing the first page, otherwise false
	 */
	private boolean showingFirstPage() {
		return mUserTypePager.getCurrentItem() == 0;
	}

	/**
	 * Method to adjust the button visibility based upon the pager scroll
	 * position
	 */
	private void reviewButtonVisibility() {
		// The buttons are null while initialisePaging runs, since initialiseButtons comes after
		// it.
		if (mPreviousButton != null && mNextButton != null) {
			if (showingFirstPage()) {
				// INVISIBLE rather than GONE keeps the button's space, so the layout does not
				// shift.
				mPreviousButton.setVisibility(View.INVISIBLE);
				mNextButton.setVisibility(View.VISIBLE);
			} else if (showingLastPage()) {
				mPreviousButton.setVisibility(View.VISIBLE);
				mNextButton.setVisibility(View.INVISIBLE);
			} else {
				mPreviousButton.setVisibility(View.VISIBLE);
				mNextButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
