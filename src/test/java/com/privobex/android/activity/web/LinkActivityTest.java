/*
 * Switches the first home ad in the server data to category 4, then checks two things. The home
 * screen's ad dialog loads that ad's page into its WebView, and the dialog's positive button opens
 * LinkActivity with the ad's title, the same URL and JavaScript enabled. The finally block puts
 * the old category back so other tests see the default ad.
 */
package com.privobex.android.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

    @Test
    public void pageAdOpensItsPageWithItsTitle() {
        // the data file's ad shows a picture; this one is a page
        String category = AppHost.server().setData("homeAd", 0, "category", "4");
        try {
            AppHost.home();
            // The ad dialog only appears once the home screen has loaded the ad, so the test waits
            // for it.
            assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
            WebView adPage = (WebView) ad.findViewById(R.id.home_ad_webview);
            assertEquals("http://www.tours.example/revamp/tour.php?TourID=101", shadowOf(adPage).getLastLoadedUrl());

            // The positive button is the dialog's way on to the full page.
            ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LinkActivity link = AppHost.next(LinkActivity.class);
            assertEquals("主題樂園三天遊限時優惠", ((TextView) link.findViewById(R.id.web_head_title)).getText().toString());
            WebView page = (WebView) link.findViewById(R.id.link_webview);
            assertEquals("http://www.tours.example/revamp/tour.php?TourID=101", shadowOf(page).getLastLoadedUrl());
            assertTrue(page.getSettings().getJavaScriptEnabled());
        } finally {
            AppHost.server().setData("homeAd", 0, "category", category);
        }
    }
}
