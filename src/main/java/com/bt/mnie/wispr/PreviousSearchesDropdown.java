package com.bt.mnie.wispr;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Popup listing stored searches. The list is read once in the constructor and does not show
 * searches added later.
 */
class PreviousSearchesDropdown extends PopupWindow {

    private ListView historyList;

    private Context context;

    private static final String TAG = "PreviousSearchesDropdown";

    /**
     * Constructor
     * @param contentView contentView to be applied to popup window
     * @param context window context
     * @param onClickListener listeners associated with searching views
     */
    public PreviousSearchesDropdown(View contentView, Context context, AdapterView.OnItemClickListener onClickListener) {
        super(contentView);
        this.context = context;

        // contentView must contain a ListView with id history_list.
        historyList = (ListView) contentView.findViewById(R.id.history_list);
        historyList.setAdapter(new HistoryListAdapter(context, getRecentSearches()));

        historyList.setOnItemClickListener(onClickListener);
    }

    /**
     * Get list of previous searches to display to the user
     * @return previous searches
     */
    private String[] getRecentSearches() {
        // Entries come back in reverse slot order from SearchHistoryManager.
        return new SearchHistoryManager(context).getHistory();
    }
}
