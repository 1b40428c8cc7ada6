/*
 * Runs a dialog in which the user turns category filtering on and picks among nine venue
 * categories, then turns the committed choice into a query string. Edits go into temporary copies
 * (filtersEnabledTemporary and enabledFiltersTemporary). OK copies them into the committed fields
 * and notifies the listener, and Cancel copies the committed values back. The list adapter is
 * given the temporary array itself, so checkbox changes write straight into it. getFilterString
 * reads only the committed state, so it reflects the last OK.
 */
package com.bt.mnie.wispr;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

public class FilterTypeDialogManager {
    private static final String TAG = "FilterTypeDialogManager";
    private Context context;
    private Dialog dialog;
    private View closeButton;
    private View okButton;
    private Switch enableSwitch;
    private boolean filtersEnabledTemporary;
    /**
     * Edit buffer, indexed like FILTERS. Its length must match FILTERS (nine entries) because
     * getView indexes it by list position.
     */
    private boolean[] enabledFiltersTemporary = new boolean[]{false, false, false, false, false, false, false, false, false};
    private boolean filtersEnabled;
    /**
     * Committed selection, changed only by OK; getFilterString turns it into 1-based codes.
     */
    private boolean[] enabledFilters = new boolean[]{false, false, false, false, false, false, false, false, false};
    private ListView filterList;
    private OnFiltersAlteredListener listener;
    private static final String[] FILTERS = new String[] {
            "Cafes and coffee shops",
            "Pubs and bars",
            "Restaurants",
            "Shops and shopping centres",
            "Transport",
            "Leisure facilities",
            "Payphone and outdoor wi-fi",
            "Hotels",
            "Uncategorised premium venues"
    };

    /**
     * Cancel discards edits by restoring the buffers from the committed state. Resetting the
     * switch fires enableSwitchListener when the state actually changes, which greys out or
     * re-enables the list to match.
     */
    private View.OnClickListener closeButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();
            filtersEnabledTemporary = filtersEnabled;
            for (int i = 0; i < enabledFilters.length; i++) {
                enabledFiltersTemporary[i] = enabledFilters[i];
            }
            enableSwitch.setChecked(filtersEnabled);
        }
    };

    /**
     * OK commits the buffers before notifying, so a listener that calls getFilterString sees the
     * new selection.
     */
    private View.OnClickListener okButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();
            filtersEnabled = filtersEnabledTemporary;
            for (int i = 0; i < enabledFilters.length; i++) {
                enabledFilters[i] = enabledFiltersTemporary[i];
            }
            if (listener != null){
                listener.onFiltersAltered();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener enableSwitchListener =
        new CompoundButton.OnCheckedChangeListener() {
            // Turning the switch off greys out the list, and the next redraw of the rows clears
            // their selections in the buffer.
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                setFilterlistEnabled(checked);
                filtersEnabledTemporary = checked;
            }
        };

    public FilterTypeDialogManager(Context c, OnFiltersAlteredListener listener){
        context = c;
        this.listener = listener;
        buildDialog();
    }

    private void buildDialog(){
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hotspot_filters);
        filterList = (ListView) dialog.findViewById(R.id.filters_listview);
        // The adapter receives enabledFiltersTemporary itself, not a copy, so its writes land in
        // the edit buffer.
        FilterListAdapter adapter = new FilterListAdapter(context, FILTERS, enabledFiltersTemporary);
        filterList.setAdapter(adapter);
        // The list starts disabled to match the unchecked switch, because setChecked with an
        // unchanged state does not fire the listener.
        filterList.setEnabled(false);
        closeButton = dialog.findViewById(R.id.cancel_button_container);
        closeButton.setOnClickListener(closeButtonListener);
        okButton = dialog.findViewById(R.id.ok_button_container);
        okButton.setOnClickListener(okButtonListener);
        enableSwitch = (Switch) dialog.findViewById(R.id.enableSwitch);
        enableSwitch.setOnCheckedChangeListener(enableSwitchListener);
        enableSwitch.setChecked(filtersEnabled);
    }

    private void setFilterlistEnabled(boolean enabled){
        filterList.setEnabled(enabled);
        // notifyDataSetChanged redraws the rows, so text colour and checkbox visibility follow the
        // new state.
        FilterListAdapter adapter = ((FilterListAdapter)filterList.getAdapter());
        adapter.setStateEnabled(enabled);
        adapter.notifyDataSetChanged();
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Lists the 1-based positions of checked categories, comma-separated. With filtering on and
     * the first and third checked, the result is "1,3" once the trailing comma is removed. The
     * result is empty when filtering is off or nothing is checked.
     */
    public String getFilterString(){
        StringBuilder filter = new StringBuilder();
        if (filtersEnabled) {
            for (int i = 0; i < this.enabledFilters.length; i++) {
                if (enabledFilters[i]) {
                    filter.append(i + 1);
                    filter.append(",");
                }
            }
            if (filter.length() > 0) {
                filter.deleteCharAt(filter.length() - 1);
            }
        }
        return filter.toString();
    }

    /**
     * Draws one row per category, shows checkboxes only while enabled, and receives checkbox
     * changes through onFilterStateChanged.
     */
    private class FilterListAdapter extends ArrayAdapter<String> implements OnFilterStateChangedListener {

        private boolean enabled = false;
        private Context context;
        private String[] filterNames;
        private boolean[] enabledFilters;

        public FilterListAdapter(Context context, String[] filterNames, boolean[] enabledItems) {
            super(context, R.layout.list_item_filter, filterNames);
            this.context = context;
            this.filterNames = filterNames;
            this.enabledFilters = enabledItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item_filter, parent, false);
            ImageView icon = (ImageView)rowView.findViewById(R.id.filter_icon);
            TextView textView = (TextView) rowView.findViewById(R.id.filterLabel);
            textView.setText(filterNames[position]);
            if(this.enabled)
                textView.setTextColor(context.getResources().getColor(R.color.black));
            else
                textView.setTextColor(context.getResources().getColor(R.color.detail_list_header));
            CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.selection_checkbox);
            // The position-bound listener is attached after setChecked, so restoring the saved
            // state on a new checkbox reports no change back.
            if(this.enabled) {
                checkBox.setChecked(this.enabledFilters[position]);
                checkBox.setOnCheckedChangeListener(new FilterCheckBoxListener(this, position));
                checkBox.setClickable(this.enabled);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
                this.enabledFilters[position] = false;
                enabledFiltersTemporary[position] = false;
            }
            if(enabled)
                rowView.setContentDescription(textView.getText().toString());
            else
                rowView.setContentDescription("Filter button not enabled");
            return rowView;
        }

        public void setStateEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onFilterStateChanged(int component, boolean state) {
            this.enabledFilters[component] = state;
        }
    }

    public interface OnFilterStateChangedListener {
        public void onFilterStateChanged(int component, boolean state);
    }

    /**
     * Forwards a checkbox change together with the row position it was created for.
     */
    private class FilterCheckBoxListener implements  CompoundButton.OnCheckedChangeListener{
        private OnFilterStateChangedListener listener;
        private int filter;

        public FilterCheckBoxListener(OnFilterStateChangedListener listener, int filter){
            this.listener = listener;
            this.filter = filter;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (this.listener != null){
                this.listener.onFilterStateChanged(filter, isChecked);
            }
        }
    }
}
