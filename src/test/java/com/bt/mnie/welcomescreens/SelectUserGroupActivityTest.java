/*
 * Walks from sign-in to the help screen, SelectUserGroupActivity, through the problems-logging-in
 * link with a user name typed first, and checks which section opens. A business-style address
 * opens pager item 2, and on a large screen a voucher-style name opens the tablet variant scrolled
 * to the voucher section. The last test starts each of five more-info pages directly and checks
 * that its fragment has a view.
 */
package com.bt.mnie.welcomescreens;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ScrollView;

import com.bt.mnie.wispr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playservices.ShadowGooglePlayServicesUtil;

/** "Need help" from the sign-in screen, on phones and tablets, and the more-info pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class SelectUserGroupActivityTest {

    /** From the start to sign-in, then "need help" with that user name typed. */
    private static Activity needHelp(String user) {
        // launch(null) lets the launcher route to the sign-in screen, which next() starts.
        launch(null);
        Activity login = next();
        ((EditText) login.findViewById(R.id.email)).setText(user);
        tap(login.findViewById(R.id.problems_logging_in));
        return next();
    }

    @Test
    public void opensOnTheBusinessPageAndItsLinks() {
        Activity help = needHelp("pat.lee@business-mail.example");
        assertTrue(help instanceof SelectUserGroupActivity);
        // The business section is pager item 2.
        assertEquals(2, ((PagerContainer) help.findViewById(R.id.pager_container)).getViewPager().getCurrentItem());
        help.findViewById(R.id.button_online_help).performClick();
        Intent link = nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app().getString(R.string.URL10), link.getDataString());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletScrollsToTheVoucherSection() {
        Activity help = needHelp("WIFI-7731-KQ");
        assertTrue(help instanceof SelectUserGroupActivityTablet);
        ScrollView scroll = help.findViewById(R.id.scrollView1);
        assertTrue(scroll.getScrollY() > 0);
        // The expected scroll is the voucher layout's top, capped at the largest possible scroll;
        // for example, a top of 900 with content 1500 high in a 800 high view expects 700.
        assertEquals(Math.min(help.findViewById(R.id.voucherLayout).getTop(),
                scroll.getChildAt(0).getHeight() - scroll.getHeight()), scroll.getScrollY());
        help.findViewById(R.id.mob_button_show_me_help).performClick();
        // next() starts the more-info activity, so its intent's extra can be read.
        assertEquals("Mobile", next().getIntent().getStringExtra("More_info_page"));
    }

    @Test
    public void moreInfoPagesOpen() {
        for (String page : new String[] {"homeBB", "pay_sub", "corp_sub", "Mobile", "PersonalMobile"}) {
            TR_more_info info = (TR_more_info) start(new Intent(app(), TR_more_info.class).putExtra("More_info_page", page));
            // The page name is the failure message, so a failing page is named.
            assertNotNull(page, info.getSupportFragmentManager().findFragmentById(R.id.t2rmoreinfofragment).getView());
        }
    }
}
