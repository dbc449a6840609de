/*
 * Opens the survey screen from the home grid entry of typeID 8 and categoryID 82. Its web view
 * must load the survey page, or, with no active network, load nothing and show the no-network
 * toast.
 */
package com.privobex.android.activity.huifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuiFangWebActivityTest {

    /**
     * Takes the home screen as an argument, so a test can change device state such as the network
     * between reaching home and opening the entry.
     */
    private static WebView openSurvey(MainActivity main) {
        AppHost.openCategory(main, 8, 82);
        return (WebView) AppHost.next(HuiFangWebActivity.class).findViewById(R.id.link_webview);
    }

    @Test
    public void surveyEntryLoadsTheSurveyPage() {
        WebView page = openSurvey(AppHost.home());
        assertEquals("https://gh.tours.example/home/TicketSurvey", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutANetworkOnlyAToastShows() {
        MainActivity main = AppHost.home();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared only after home() has returned, so reaching the home screen is
        // not affected.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebView page = openSurvey(main);
        assertNull(shadowOf(page).getLastLoadedUrl());
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
