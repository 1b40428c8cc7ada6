/*
 * Inflates the accessibility layout and wires its one link row; the fragment loads nothing itself
 * and leaves opening the page to fragRequester.
 */
package com.bt.mnie.helpScreens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;

/**
 * Accessibility help page. Its link row opens the accessibility web page in the app's web view
 * through fragRequester; back from that web view returns here.
 */
public class AccessibilityFragment extends Fragment {

    private Context context;
    private DetailsActivity.FragmentRequester fragRequester;

    /**
     * Android needs a public no-argument constructor to recreate a fragment; a fragment made this
     * way has no fragRequester, so its link row does nothing.
     */
    public AccessibilityFragment() {
    }

    public AccessibilityFragment(Context context, DetailsActivity.FragmentRequester fragRequester) {
        this.context = context;
        this.fragRequester = fragRequester;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accessibility, container, false);
        rootView.findViewById(R.id.accessibility_link_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Both strings are read at tap time through getString, which needs the fragment to
                // be attached.
                args.putString(DetailsActivity.FragmentRequester.URL_FLAG, getString(R.string.accessibility_url));
                args.putString(DetailsActivity.FragmentRequester.LABEL_FLAG, getString(R.string.accessibility_label));
                // Without a requester, for example after the system recreates the fragment, the
                // tap is ignored.
                if (fragRequester != null) {
                    fragRequester.requestFragment(DetailsActivity.FragmentRequester.WEBVIEW_FRAGMENT, args);
                }
            }
        });
        return rootView;
    }
}
