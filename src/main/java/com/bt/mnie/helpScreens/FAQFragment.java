/*
 * Builds one flat list in which each category header is followed by its questions, and shows it in
 * a single ListView. Headers are bold and not clickable. A tap on a question passes its question
 * and answer text in a Bundle to fragRequester. The FAQ file is parsed again each time the view is
 * created.
 */
package com.bt.mnie.helpScreens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the FAQ categories and questions for the user's type (FAQParser picks the file). Tapping a
 * question asks fragRequester for the answer page with the question and answer as arguments.
 */
public class FAQFragment extends Fragment {

    private Context context;
    private DetailsActivity.FragmentRequester fragRequester;

    /**
     * Android uses this constructor to recreate the fragment; it leaves fragRequester null, so
     * taps are then ignored.
     */
    public FAQFragment() {
    }

    public FAQFragment(Context context, DetailsActivity.FragmentRequester fragRequester) {
        this.context = context;
        this.fragRequester = fragRequester;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        ListView list = (ListView) rootView.findViewById(R.id.faq_list);

        // Each category is followed by its questions; only the questions can be tapped.
        final List<FAQParser.FAQComponent> items = new ArrayList<FAQParser.FAQComponent>();
        // The FAQ file is read through the activity, not the stored context, so the fragment must
        // be attached here.
        for (FAQParser.FAQCategory category : new FAQParser().ParseFAQXml(getActivity())) {
            items.add(category);
            items.addAll(category.questions);
        }

        // Without a text view id, ArrayAdapter needs faq_list_item's root to be a TextView;
        // otherwise super.getView throws IllegalStateException.
        list.setAdapter(new ArrayAdapter<FAQParser.FAQComponent>(getActivity(), R.layout.faq_list_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                FAQParser.FAQComponent item = getItem(position);
                // Replaces the toString text that ArrayAdapter puts in the row.
                row.setText(item.getLabel());
                // The typeface is set on every bind because rows are recycled; without the NORMAL
                // case, a question reusing a header's row would stay bold.
                row.setTypeface(null, item instanceof FAQParser.FAQCategory ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                // ListView delivers no clicks for disabled positions, so the listener below only
                // ever receives questions.
                return getItem(position) instanceof FAQParser.FAQQuestion;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly because the adapter wraps this same list and
                // no header views are added.
                FAQParser.FAQQuestion question = (FAQParser.FAQQuestion) items.get(position);
                Bundle args = new Bundle();
                args.putString(DetailsActivity.FragmentRequester.QUESTION_FLAG, question.question);
                args.putString(DetailsActivity.FragmentRequester.ANSWER_FLAG, question.answer);
                // A fragment without a requester ignores the tap.
                if (fragRequester != null) {
                    fragRequester.requestFragment(DetailsActivity.FragmentRequester.FAQ_ANSWER_FRAGMENT, args);
                }
            }
        });
        return rootView;
    }
}
