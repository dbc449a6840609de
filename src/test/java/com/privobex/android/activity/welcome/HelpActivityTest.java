/*
 * Walks the first-run guide pager with its previous, next and cancel buttons, checking that the 11
 * pages do not move past either end. It also checks that the cancel label changes on the last
 * page, and that cancel finishes the guide and leads to StartActivity.
 */
package com.privobex.android.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void guidePagesStopAtTheEndsAndLeadToTheStaffNumber() {
        AppHost.start(WelcomeActivity.class);
        HelpActivity help = AppHost.next(HelpActivity.class);
        ViewPager pages = (ViewPager) help.findViewById(R.id.welcome_help_page);
        TextView pre = (TextView) help.findViewById(R.id.welcome_help_btn_pre);
        TextView next = (TextView) help.findViewById(R.id.welcome_help_btn_next);
        TextView cancel = (TextView) help.findViewById(R.id.welcome_help_btn_cancel);
        assertEquals(11, pages.getAdapter().getCount());
        assertEquals("略過", cancel.getText().toString());

        // Previous on the first page leaves the pager at 0.
        pre.performClick();
        assertEquals(0, pages.getCurrentItem());
        // Twelve clicks are more than the ten steps needed, which shows next stops at the last
        // page, index 10.
        for (int i = 0; i < 12; i++) next.performClick();
        assertEquals(10, pages.getCurrentItem());
        assertEquals("進入", cancel.getText().toString());
        // Stepping back from the last page turns the label back from the last-page text.
        pre.performClick();
        assertEquals(9, pages.getCurrentItem());
        assertEquals("略過", cancel.getText().toString());

        cancel.performClick();
        assertTrue(help.isFinishing());
        // Cancel leads on to the staff-number screen.
        AppHost.next(StartActivity.class);
    }
}
