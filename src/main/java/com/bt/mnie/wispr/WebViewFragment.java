/*
 * Hosts a WebView that either rotates through an array of URLs, with a page indicator, or shows
 * one URL given directly. The host drives it through the StatusFragment.RotaryWebview methods
 * setUrls and loadUrlAtPosition, or through loadUrl. Horizontal flings on the page step to the
 * next or previous URL and wrap around at the ends. The fields currentUrl, urls, nonRotary,
 * storedUrl and clearHistory carry the choice across view recreation. The WebViewClient reads
 * clearHistory, so after a requested page change, back navigation starts at the new page.
 */
package com.bt.mnie.wispr;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.bt.mnie.welcomescreens.FragmentPagerIndicator;
import com.bt.reporting.omniture.AMCHelper;

public class WebViewFragment extends Fragment implements StatusFragment.RotaryWebview {

    private static final String TAG = "WebViewFragment";
    private FragmentPagerIndicator indicator;
    private View contentView;
    private WebView mWebView;
    /**
     * True only between onCreateView and onDestroyView. getWebView returns null outside that
     * window.
     */
    private boolean mIsWebViewAvailable;
    private int currentUrl;
    private String[] urls;
    /**
     * Set by loadUrlAtPosition and loadUrl, and consumed by the next onPageFinished.
     */
    private boolean clearHistory = false;
    /**
     * When true, onCreateView loads storedUrl instead of the rotary list. loadUrlAtPosition and
     * onPause reset it.
     */
    private boolean nonRotary = false;
    private String storedUrl;
    private GestureDetector mDetector;
    /**
     * Mirrors the last position passed to loadUrlAtPosition, for getPosition. Flings also update
     * it because they go through loadUrlAtPosition.
     */
    private int webview_position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_news, null);
        indicator = (FragmentPagerIndicator) contentView
                .findViewById(R.id.pager_indicators);

        // If the view is recreated while the fragment lives, the old WebView is destroyed before
        // the new layout's one replaces it.
        if (mWebView != null) {
            mWebView.destroy();
        }

        mWebView = (WebView) contentView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(client);

        // A single stored URL takes priority over the list. If neither is set, nothing is loaded
        // until setUrls or loadUrl is called. currentUrl must be a valid index into urls.
        if (nonRotary) {
            mWebView.loadUrl(storedUrl);
        } else if (urls != null) {
            indicator.initialise(urls.length, currentUrl);
            mWebView.loadUrl(urls[currentUrl]);
        }
        mIsWebViewAvailable = true;
        mDetector = new GestureDetector(this.getActivity(), new MyGestureListener());
        // Touches on the page are passed to the gesture detector so flings can switch pages.
        mWebView.setOnTouchListener(touchListener);

        return contentView;
    }

    @Override
    public void onPause() {
        if (AMCHelper.getInstance() != null) {
            AMCHelper.getInstance().pauseCollectingLifecycleData();
        }
        super.onPause();
        mWebView.onPause();
        // Pausing drops a single URL shown through loadUrl, so the next onCreateView returns to
        // the rotary list.
        this.nonRotary = false;
        this.storedUrl = null;
    }

    @Override
    public void onResume() {
        // Lifecycle data collection is resumed before the WebView and the fragment resume. It is
        // skipped when the helper has no instance.
        if (AMCHelper.getInstance() != null) {
            AMCHelper.getInstance().collectLifecycleData(this.getActivity());
        }
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The WebView itself is kept here and only destroyed in onDestroy or when the view is next
        // created.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Keeps navigation inside the WebView, clears the history after a
     * requested page change and shows a local error page on load errors.
     */
    private WebViewClient client = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this same WebView, so navigation never leaves the fragment.
            view.loadUrl(url);
            return false; // then it is not handled by default action
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished");
            // The history is cleared only after the requested page finishes, which leaves that
            // page as the first history entry.
            if (clearHistory) {
                Log.d(TAG, "Clearing history");
                clearHistory = false;
                mWebView.clearHistory();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any load error replaces the page with the bundled error page from the app's assets.
            mWebView.loadUrl("file:///android_asset/bt-error/error.html");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    };

    /**
     * Returns the WebView.
     */
    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    private void setCurrentUrl(int position) {
        currentUrl = position;
        // Selecting a position also makes the indicator visible again after loadUrl hid it.
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setSelected(position);
        }
    }

    @Override
    public void setUrls(String[] urls) {
        this.urls = null;
        this.urls = urls;
        if (indicator != null && mWebView != null) {
            // Reloads only when the views exist and no single URL is being shown. It loads
            // urls[currentUrl], so currentUrl must be a valid index into the new array.
            if(storedUrl == null) {
                mWebView.loadUrl(urls[currentUrl]);
                indicator.initialise(urls.length, currentUrl);
            }
        }
    }

    @Override
    public void loadUrlAtPosition(int position) {
        // Switches back to rotary mode. position must be a valid index into urls. If the WebView
        // does not exist yet, only the index is recorded, and onCreateView loads it later.
        this.nonRotary = false;
        this.storedUrl = null;
        if (mWebView != null) {
            clearHistory = true;
            mWebView.loadUrl(urls[position]);
        }
        setCurrentUrl(position);
        webview_position = position;
    }

    public void loadUrl(String url) {
        // Switches to single-URL mode and hides the indicator. This assumes the indicator exists
        // whenever the WebView does, since onCreateView sets both. Without a WebView, the URL is
        // stored for onCreateView.
        this.nonRotary = true;
        this.storedUrl = url;
        if (mWebView != null) {
            clearHistory = true;
            indicator.setVisibility(View.GONE);
            mWebView.loadUrl(url);

        }
    }

    public int getPosition() {
        return webview_position;
    }

    public String[] getUrlArray() {
        return urls;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's answer is returned, so a fling that onFling handles consumes the
            // touch event.
            return mDetector.onTouchEvent(event);
        }
    };

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {

                // A vertical movement of more than 250 px is not treated as a page swipe and is
                // left unconsumed.
                if (Math.abs(e1.getY() - e2.getY()) > 250)
                    return false;

                // right to left swipe .. go to next webview
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {

                    // A swipe of more than 120 px at over 200 px/s moves forward and wraps. For
                    // example, with 4 URLs and current 3, the next item is (3 + 1) % 4 = 0.
                    int nextItem = (currentUrl + 1) % urls.length;

                    loadUrlAtPosition(nextItem);

                }

                // left to right swipe .. go to prev webview
                else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    int prevItem = 0;
                    // Moving back from 0 wraps to the last item: with 4 URLs, (0 - 1) + 4 = 3.
                    // Otherwise it is simply current minus 1.
                    if (currentUrl - 1 < 0) {
                        prevItem = (currentUrl - 1) + urls.length;
                    } else {
                        prevItem = (currentUrl - 1) % urls.length;
                    }

                    loadUrlAtPosition(prevItem);

                }
            } catch (Exception e) {
                // Errors such as a missing urls array are logged. The method still returns true,
                // as it does for any fling that passed the vertical check.
                Log.e(TAG, e.getMessage());
            }
            return true;
        }

    }
}
