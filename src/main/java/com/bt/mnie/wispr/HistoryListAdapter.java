/*
 * Shows past searches as a list, one string per row, using the list_item_previous_search layout.
 */
package com.bt.mnie.wispr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class HistoryListAdapter extends ArrayAdapter<String> {
    private String[] searches;
    private Context context;
    public HistoryListAdapter(Context context, String[] searches) {
        super(context, R.layout.list_item_previous_search, searches);
        this.context = context;
        this.searches = searches;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        View rowView = convertView;
        // A row is inflated only when the list offers no recycled view; a recycled row just has
        // its label replaced, so row views are reused while scrolling.
        if(rowView == null){
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_previous_search, null, true);
        }
        TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
        txtTitle.setText(this.searches[position]);
        return rowView;
    }
}
