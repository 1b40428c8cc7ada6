/*
 * Parses the FAQ file in the constructor, then in onCreate adds a question-and-answer row for each
 * question of every category whose name equals the topic. When no row is added, an empty-state
 * view is shown instead. The close button only dismisses the dialog.
 */
package com.bt.mnie.helpScreens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.customfont.CustomTextRobotoBold;
import com.bt.mnie.wispr.R;

import java.util.Vector;

/**
 * Dialog with the help for one page: the questions and answers of the FAQ category named by the
 * topic. Without a user group the FAQ file follows the stored user type; with one it follows the
 * group typed in (0 home, 2 business, 3 subscription, as FAQParser.ParseFAQXml(Context,int)).
 */
public class ContextualHelpDialog extends Dialog {

    /**
     * The topic is both the dialog title and the key matched, case-sensitively, against each
     * categoryName.
     */
    private String topic;
    private Vector<FAQParser.FAQCategory> categories;

    public ContextualHelpDialog(Context context, String topic) {
        super(context);
        this.topic = topic;
        // Parsing happens once per dialog, before onCreate, so later changes to the FAQ file do
        // not reach an open dialog.
        categories = new FAQParser().ParseFAQXml(context);
    }

    public ContextualHelpDialog(Context context, String topic, int userGroup) {
        super(context);
        this.topic = topic;
        categories = new FAQParser().ParseFAQXml(context, userGroup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contextual_help);
        ((CustomTextRobotoBold) findViewById(R.id.contextual_help_title)).setText(topic);
        LinearLayout content = (LinearLayout) findViewById(R.id.contextual_help_content);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FAQParser.FAQCategory category : categories) {
            // Every category with this name contributes its questions, in order, so duplicate
            // categories are merged rather than replaced.
            if (topic.equals(category.categoryName)) {
                for (FAQParser.FAQQuestion question : category.questions) {
                    // Inflated without attaching, so the row gets content's layout params, and
                    // then added explicitly.
                    View entry = inflater.inflate(R.layout.contextual_help_item, content, false);
                    ((CustomTextRobotoBold) entry.findViewById(R.id.faq_question_text)).setText(question.question);
                    ((CustomTextRoboto) entry.findViewById(R.id.faq_answer_text)).setText(question.answer);
                    content.addView(entry);
                }
            }
        }
        // This counts all children of content, so it acts as an "added nothing" check only when
        // the layout itself puts no children there.
        if (content.getChildCount() == 0)
            findViewById(R.id.contextual_help_empty).setVisibility(View.VISIBLE);
        findViewById(R.id.contextual_help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
