/*
 * Tests the help views directly on a bare FragmentActivity, without the launcher or
 * DetailsActivity. The tests cover ContextualHelpDialog for a topic and an optional user group,
 * FAQFragment's list together with the callback it calls with a fragment id and arguments, and
 * FAQAnswerFragment showing texts set before it has a view. setUp stores only a username, which
 * the dialog uses to choose its FAQ file when no group is given.
 */
package com.bt.mnie.helpScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * The activity is rebuilt by setUp before each test, so fragments and dialogs never carry over
     * between tests.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed onto android.R.id.content.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commit() writes synchronously, so the username is stored before any dialog reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_username), "jo@home.example").commit();
    }

    /**
     * This helper reads the answer text of the first question view in the dialog. It fails if the
     * topic produced no views.
     */
    private static String firstAnswer(ContextualHelpDialog dialog) {
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.contextual_help_content);
        return ((TextView) content.getChildAt(0).findViewById(R.id.faq_answer_text)).getText().toString();
    }

    @Test
    public void contextualHelpShowsTheTopicOfTheUsersFile() {
        // "Using Maps" yields two child views, one per question, and the first one's question text
        // is checked.
        ContextualHelpDialog dialog = new ContextualHelpDialog(activity, "Using Maps");
        dialog.show();
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.contextual_help_content);
        assertEquals(2, content.getChildCount());
        assertEquals("How do I find a hotspot near me?",
                ((TextView) content.getChildAt(0).findViewById(R.id.faq_question_text)).getText().toString());

        ContextualHelpDialog home = new ContextualHelpDialog(activity, "Getting started");
        home.show();
        assertTrue(firstAnswer(home).contains("home broadband"));
        // a user group typed in picks that group's file over the stored user
        ContextualHelpDialog business = new ContextualHelpDialog(activity, "Getting started", 2);
        business.show();
        assertTrue(firstAnswer(business).contains("business broadband"));

        // For a topic the file lacks, no question views are added and the empty-state view is made
        // visible instead.
        ContextualHelpDialog none = new ContextualHelpDialog(activity, "No such topic");
        none.show();
        assertEquals(0, ((LinearLayout) none.findViewById(R.id.contextual_help_content)).getChildCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.contextual_help_empty).getVisibility());
    }

    @Test
    public void faqListOpensTheAnswerOfTheTappedQuestion() {
        // One-element arrays let the lambda record what it is called with, because a lambda can
        // only capture effectively final locals.
        int[] requested = {-1};
        Bundle[] requestArgs = new Bundle[1];
        FAQFragment faq = new FAQFragment(activity, (id, args) -> {
            requested[0] = id;
            requestArgs[0] = args;
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, faq).commitNow();
        ListView list = (ListView) faq.getView().findViewById(R.id.faq_list);
        // four categories, each followed by its two questions; only questions can be tapped
        assertEquals(12, list.getAdapter().getCount());
        assertFalse(list.getAdapter().isEnabled(0));
        // Position 4 is the first question of the second category: category 0, questions 1 and 2,
        // category 3, question 4.
        list.performItemClick(null, 4, 4);
        assertEquals(DetailsActivity.FragmentRequester.FAQ_ANSWER_FRAGMENT, requested[0]);
        assertEquals("Why can't I log in at a hotspot?", requestArgs[0].getString(DetailsActivity.FragmentRequester.QUESTION_FLAG));
        String answer = requestArgs[0].getString(DetailsActivity.FragmentRequester.ANSWER_FLAG);
        // The answer arrives with its tabs stripped, as the FAQ file's indentation would otherwise
        // show through.
        assertTrue(answer.startsWith("Check that Wi-Fi is on") && !answer.contains("\t"));

        // the answer page shows texts set before its view exists
        FAQAnswerFragment page = new FAQAnswerFragment(activity);
        // setQAndA is called before the fragment is committed, so the page must hold the texts
        // until its view exists.
        page.setQAndA("Q?", answer);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        assertEquals("Q?", ((TextView) page.getView().findViewById(R.id.faq_question_text)).getText().toString());
        assertEquals(answer, ((TextView) page.getView().findViewById(R.id.faq_answer_text)).getText().toString());
    }
}
