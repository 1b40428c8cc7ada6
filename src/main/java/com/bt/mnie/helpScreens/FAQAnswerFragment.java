/*
 * Keeps the question and answer in fields. showQAndA copies them into the views only once the
 * views exist, so setQAndA before or after onCreateView ends with the same text shown. The getters
 * return the stored texts whether or not the view exists.
 */
package com.bt.mnie.helpScreens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.customfont.CustomTextRobotoBold;
import com.bt.mnie.wispr.R;

/**
 * Shows one FAQ question with its answer. setQAndA may be called before or after the view exists,
 * so the texts are kept and shown when the view is created.
 */
public class FAQAnswerFragment extends Fragment {

    private Context context;
    /**
     * These stay empty until setQAndA is called.
     */
    private String question = "";
    private String answer = "";
    /**
     * Null until onCreateView runs. showQAndA relies on this null to tell whether the view exists
     * yet.
     */
    private CustomTextRobotoBold questionText;
    private CustomTextRoboto answerText;

    public FAQAnswerFragment() {
    }

    public FAQAnswerFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq_answer, container, false);
        questionText = (CustomTextRobotoBold) rootView.findViewById(R.id.faq_question_text);
        answerText = (CustomTextRoboto) rootView.findViewById(R.id.faq_answer_text);
        // Shows any texts that setQAndA stored before the view existed.
        showQAndA();
        return rootView;
    }

    public void setQAndA(String question, String answer) {
        this.question = question;
        this.answer = answer;
        // When the view already exists, the change is shown at once; otherwise it is only stored.
        showQAndA();
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    private void showQAndA() {
        // Only questionText is checked, because onCreateView assigns both views together.
        if (questionText != null) {
            questionText.setText(question);
            answerText.setText(answer);
        }
    }
}
