/*
 * A ViewPager that ignores touch input, so pages change only through code. It keeps a stack of
 * previously shown pages for navigateBack, and tells an optional, weakly held listener the target
 * page before each change.
 */
package com.bt.mnie.wispr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class NonSwipeableViewPager extends ViewPager{
    /**
     * Weakly held so the pager does not keep the listener alive; once it is collected,
     * notifications stop.
     */
    private WeakReference<PageChangeEventListener> listener;

    /**
     * Used as a stack: add appends, and navigateBack reads and removes the last entry.
     */
    private LinkedList<Integer> history;

    public NonSwipeableViewPager(Context context) {
        super(context);
        history = new LinkedList<Integer>();
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        history = new LinkedList<Integer>();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // The page being left is pushed before the move, and the listener hears of the new page
        // before the superclass changes it.
        history.add(getCurrentItem());
        notifyPageChangeListener(item);
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        history.add(getCurrentItem());
        notifyPageChangeListener(item);
        super.setCurrentItem(item, smoothScroll);
    }

    // A fresh navigation clears the back history instead of recording the current page
    public void setCurrentItem(int item, boolean smoothScroll, boolean fresh) {
        // With fresh true the history is emptied, so hasHistory is false and back navigation
        // cannot go before this page.
        if (fresh) {
            clearHistory();
        } else {
            history.add(getCurrentItem());
        }
        notifyPageChangeListener(item);
        super.setCurrentItem(item, smoothScroll);
    }

    public boolean hasHistory() {
        return history.size() > 0;
    }

    public void navigateBack() {
        // Requires hasHistory; on an empty list getLast throws. Example: 0 to 2 to 3 leaves [0,
        // 2]; back goes to 2 and leaves [0]. The call goes to super directly, so the page being
        // left is not pushed.
        notifyPageChangeListener(history.getLast());
        super.setCurrentItem(history.pollLast(), false);
    }

    private void clearHistory() {
        history.clear();
    }

    private void notifyPageChangeListener(int item) {
        if (listener != null && listener.get() != null) {
            listener.get().onPageChanged(item);
        }
    }

    public void setOnPageChangeEventListener(PageChangeEventListener listener) {
        this.listener = new WeakReference<PageChangeEventListener>(listener);
    }

    public interface PageChangeEventListener {
        public void onPageChanged(int pageNumber);
    }
}
