/*
 * Drives the help pages of DetailsActivity the way a user reaches them. Each test writes sign-in
 * prefs with signIn, starts the app through the launcher with launch, opens Help from the status
 * menu with menu, and then taps rows with tap and back. The checks read views, or the intents
 * recorded by the shadow application, in the order the taps made them. png only writes pictures
 * for people to look at and asserts nothing. The class uses phone qualifiers, and the tablet test
 * overrides them with its own @Config.
 */
package com.bt.mnie.helpScreens;

import static com.bt.mnie.settingsScreens.DetailsPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bt.mnie.wispr.AppRun;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.StatusFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** Help (page 3), FAQ (7), answer (8), accessibility (6) and feedback, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpPagesTest {

    /**
     * As a JUnit rule, the servers from StandInServer.all() are set up around each test method, so
     * the network calls the help page makes, such as those behind the online rows awaited below,
     * have something to answer them.
     */
    @Rule
    public final StandInServer servers = StandInServer.all();

    /**
     * This is the Robolectric application of the running test. shadowOf(app) reads its queue of
     * started activities in the intent assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void faqListsTheUsersQuestionsAndOpensAnAnswer() throws Exception {
        // With devApi false, the typed pair goes into pref_username and pref_password and both
        // WISPr fields stay empty. Per the comment below, this user is not a home user, which is
        // why the community row is expected to be GONE.
        signIn("wifiuser01", "secret1", false);
        // a subscription user's downloaded FAQ wins over the bundled one
        try (FileOutputStream out = app.openFileOutput("sub_faqs", 0)) {
            // The file holds one category with one question, so the FAQ list built from it later
            // has exactly 2 rows: the category at position 0 and the question at 1. Mode 0 is
            // MODE_PRIVATE, which overwrites any earlier file. The answer's leading tab is absent
            // from the text asserted at the end.
            out.write("<faqs><category name=\"Vouchers\">\n\t<question title=\"Where do I buy one?\">\tAt the counter.</question></category></faqs>".getBytes("UTF-8"));
        }
        // launch also dismisses the first dialogs and cancels the location permission request, so
        // the menu icon can be tapped straight away.
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_help);
        // online: the online help row shows, the community row only for a home user
        AppRun.await(() -> a.findViewById(R.id.online_help_row).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.ask_community_row).getVisibility());
        png(a.getWindow().getDecorView(), "help");
        tap(a, R.id.faq_row);
        png(a.getWindow().getDecorView(), "faq");
        ListView list = a.findViewById(R.id.faq_list);
        // The count is 2 (the category plus its single question), not the length of a bundled
        // list, which shows that the downloaded file was used.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Vouchers", ((FAQParser.FAQComponent) list.getAdapter().getItem(0)).getLabel());
        // Position 1 is the question row. performItemClick with a null view still reaches the
        // list's item-click listener, and idling the looper lets the answer page's fragment
        // transaction run before its texts are read.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        png(a.getWindow().getDecorView(), "faq-answer");
        assertEquals("Where do I buy one?", text(a, R.id.faq_question_text));
        assertEquals("At the counter.", text(a, R.id.faq_answer_text));
    }

    @Test
    public void onlineHelpCommunityAccessibilityAndFeedback() throws Exception {
        // With devApi true, pref_password stays empty and the WISPr pair becomes "wispr-pw1" /
        // "pw1". This is the home user, for whom the community row shows.
        signIn("jo@home.example", "pw1", true);
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_help);
        // Here the await is on the community row, because that row is the one this test needs on
        // screen before tapping.
        AppRun.await(() -> a.findViewById(R.id.ask_community_row).isShown());
        png(a.getWindow().getDecorView(), "help-online");
        tap(a, R.id.online_help_row);
        // getNextStartedActivity removes the oldest recorded intent, so each tap is followed by
        // one read, in tap order, and no intent left over from launch can be mistaken for this
        // one.
        assertEquals(a.getString(R.string.URL21), shadowOf(app).getNextStartedActivity().getDataString());
        tap(a, R.id.ask_community_row);
        Intent community = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals(a.getString(R.string.URL22), community.getDataString());
        // The accessibility row opens a page in place of the help page, and back returns to the
        // help page so that the feedback row below can be found.
        tap(a, R.id.accessibility_row);
        png(a.getWindow().getDecorView(), "accessibility");
        assertEquals(a.getString(R.string.accessibility_label), text(a, R.id.header_label));
        back(a);

        tap(a, R.id.feedback_row);
        // The feedback row starts a chooser. The mail intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The data is a bare "mailto:". The recipient comes only from EXTRA_EMAIL, checked next.
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{a.getString(R.string.feedback_email_live)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Only the text up to "Current date - " is matched, because the date that follows changes
        // from run to run.
        assertTrue(body, body.contains("Your username - jo@home.example\nCurrent date - "));
        // Under this test setup, both the app version and the SSID version in the body read 1.0.
        assertTrue(body, body.contains("App version - 1.0\nSSID version - 1.0\n"));
        assertTrue(body, body.contains("Android version - " + android.os.Build.VERSION.RELEASE));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land-mdpi")
    public void tabletShowsTheQuestionsBesideTheAnswer() throws Exception {
        signIn("jo@home.example", "pw1", true);
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_help);
        tap(a, R.id.faq_row);
        ListView list = a.findViewById(R.id.faq_list);
        // Position 1 is the first question under the first category, whatever the bundled FAQ
        // holds.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        png(a.getWindow().getDecorView(), "tablet-faq-answer");
        // The expected text is taken from the adapter's item, not a fixed string, so the check
        // holds for any bundled FAQ content.
        assertEquals(((FAQParser.FAQQuestion) list.getAdapter().getItem(1)).question, text(a, R.id.faq_question_text));
        // the web container sits beside the side panel that holds the questions, not over it
        assertTrue(list.isShown());
        // The web container's left edge at or past the side container's right edge means the two
        // do not overlap horizontally.
        assertTrue(a.findViewById(R.id.webViewFragmentContainer).getLeft() >= a.findViewById(R.id.sideFragmentContainer).getRight());
        // turned round, the tablet shows the questions again; back on its status panel, that panel still opens update details
        Bundle saved = new Bundle();
        // Saving state and then building a fresh activity from the same intent with that Bundle
        // stands in for a rotation. From here on, a refers to the new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
        a = Robolectric.buildActivity(DetailsActivity.class, a.getIntent()).setup(saved).get();
        ShadowLooper.idleMainLooper();
        assertTrue(a.findViewById(R.id.faq_list).isShown());
        // Two back presses leave the FAQ pages for the status panel, whose StatusFragment is then
        // asked directly to open the update details page.
        back(a);
        back(a);
        ((StatusFragment) a.getSupportFragmentManager().findFragmentById(R.id.statusFragment)).OnUpdateLoginDetailsClicked();
        ShadowLooper.idleMainLooper();
        // Idling after the call lets the update details page commit before its header is read.
        assertEquals(a.getString(R.string.update_details_label), text(a, R.id.header));
    }
}
