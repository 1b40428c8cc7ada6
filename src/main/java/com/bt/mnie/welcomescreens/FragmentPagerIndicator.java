package com.bt.mnie.welcomescreens;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bt.mnie.wispr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to represent the dot indicator views used to indicate the progress
 * through a uses a swipe between screens to navigate style of iteration
 */
public class FragmentPagerIndicator extends LinearLayout {
	private static final String TAG = "FragmentPagerIndicator";
	private Context context;
	private List<IndicatorView> indicators;
	private int indicatorWidth;
	private int selected;

	/**
	 * One dot. Its width is set so the dot plus its margins fill an equal share of the screen.
	 */
	private class IndicatorView extends AppCompatImageView {
		private static final String TAG = "IndicatorView";
		/**
		 * Margins are in pixels, as setMargins takes them.
		 */
		private static final int LEFT_MARGIN = 4;
		private static final int TOP_MARGIN = 2;
		private static final int RIGHT_MARGIN = 4;
		private static final int BOTTOM_MARGIN = 2;

		public IndicatorView(Context context) {
			super(context);
			this.setUnselected();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
			this.setLayoutParams(lp);
		}

		@SuppressWarnings("deprecation")
		public void setSelected() {
			Log.d(TAG, "setting selected");
			super.setImageDrawable(getResources().getDrawable(
					R.drawable.selected_indicator));
		}

		@SuppressWarnings("deprecation")
		public void setUnselected() {
			Log.d(TAG, "setting unselected");
			super.setImageDrawable(getResources().getDrawable(
					R.drawable.unselected_indicator));
		}

		public void setWidth(int width) {

			// Subtracting both side margins keeps view plus margins equal to the given width, so
			// 216 gives a 208-pixel view.
			this.getLayoutParams().width = (width - LEFT_MARGIN - RIGHT_MARGIN);

		}

	}

	public FragmentPagerIndicator(Context context) {
		super(context);
		this.context = context;
		Log.d(TAG, "FragmentPagerIndicator(Context)");
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public FragmentPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Log.d(TAG, "FragmentPagerIndicator(Context,AttributeSet)");
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public FragmentPagerIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Log.d(TAG, "FragmentPagerIndicator(Context,AttributeSet,int)");
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

    /**
     * Field initialisers run before constructor bodies, so this is non-null when the constructors
     * register it.
     */
    @SuppressWarnings("deprecation")
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            try {
                // Removes itself after the first layout pass and does nothing else.
                // removeOnGlobalLayoutListener exists only from API 16, so older platforms throw
                // NoSuchMethodError and use the deprecated name.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } catch (NoSuchMethodError e) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

	private int getScreenWidth() {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x - 8; // because it looks like size does not include
							// the padding and margin of this view
	}

	private void calculateIndicatorWidth() {
		// Integer division, so 1080 pixels over 5 dots gives 216 each and any remainder goes
		// unused. There must be at least one dot, or this divides by zero.
		indicatorWidth = (getScreenWidth() / indicators.size());
		Log.d(TAG, "Indicator Width: " + indicatorWidth);
		for (IndicatorView i : indicators) {
			i.setWidth(indicatorWidth);
		}
	}

	/**
	 * Initialise this indicator
	 * 
	 * @param number
	 *            Total number of indicators in this pagers set
	 */
	private void initialise(int number) {
		Log.d(TAG, "initialise(" + number + ")");
		indicators = new ArrayList<IndicatorView>(number);
		for (int i = 0; i < number; i++) {
			IndicatorView iv = new IndicatorView(context);
			indicators.add(iv);
			addView(iv);

		}
		calculateIndicatorWidth();
	}

	/**
	 * Initialise this indicator
	 * 
	 * @param number
	 *            Total number of indicators in this pagers set
	 * @param selected
	 *            Particular indicator that should be indicated as selected
	 */
	public void initialise(int number, int selected) {
		Log.d(TAG, "initialise(" + number + "," + selected + ")");
		// selected must be in 0..number-1, or get throws IndexOutOfBoundsException.
		this.selected = selected;
		this.initialise(number);
		indicators.get(selected).setSelected();
	}

	/**
	 * Set the indicator selected
	 * 
	 * @param index
	 *            The index of the indicator to select
	 */
	public void setSelected(int index) {
		// The previous dot is cleared before the new one is set. initialise must have run first,
		// or indicators is null.
		indicators.get(selected).setUnselected();
		selected = index;
		indicators.get(selected).setSelected();
	}

}
