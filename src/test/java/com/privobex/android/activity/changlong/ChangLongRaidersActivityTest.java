/*
 * Drives the guide screen reached from the home grid entry of typeID 8 and categoryID 81. Each
 * tile must start the right screen with its title and page link. A page opened with no active
 * network must load nothing and show a toast instead.
 */
package com.privobex.android.activity.changlong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangLongRaidersActivityTest {

    /**
     * Every expected link is this base plus a relative path.
     */
    private static final String PAGES = "http://zh.chimelong.com/Oceankingdom/";

    /**
     * home() waits for the menu grid to fill, which openCategory then taps by index.
     */
    private static ChangLongRaidersActivity openGuide() {
        AppHost.openCategory(AppHost.home(), 8, 81);
        return AppHost.next(ChangLongRaidersActivity.class);
    }

    @Test
    public void tilesOpenTheirPages() {
        ChangLongRaidersActivity guide = openGuide();
        // Unlike the other seven tiles, the first opens a native screen rather than the web page
        // screen.
        guide.findViewById(R.id.category01).performClick();
        assertEquals(OneDayActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());

        // tiles, titles and links are parallel arrays: entry i of each belongs to the same tile,
        // so they must keep the same order and the same length of 7.
        int[] tiles = {R.id.category02, R.id.category03, R.id.category04, R.id.category05, R.id.category06,
                R.id.category07, R.id.category08};
        String[] titles = {"花車巡遊中心湖景演藝", "主題區域", "大型劇場表演", "特色餐飲", "珍惜動物展館", "動感遊戲設施", "世界之最"};
        String[] links = {"zone/hqh_byjc02.shtml", "zone/index.shtml", "service/time.shtml", "about/restaurant03.shtml",
                "zone/htw_dwzg02.shtml", "zone/hxs.shtml", "about/index.shtml"};
        for (int i = 0; i < tiles.length; i++) {
            guide.findViewById(tiles[i]).performClick();
            // Only the intent is taken from the queue and no activity is started, so the loop
            // stays on the guide screen.
            Intent page = AppHost.nextIntent();
            assertEquals(ChanglongWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("title"));
            assertEquals(PAGES + links[i], page.getStringExtra("link"));
        }

        // One tile is then really started, to check that the web screen shows the title from its
        // extras and loads the link.
        guide.findViewById(R.id.category04).performClick();
        ChanglongWebViewActivity show = AppHost.next(ChanglongWebViewActivity.class);
        assertEquals("大型劇場表演", ((TextView) show.findViewById(R.id.title)).getText().toString());
        WebView web = (WebView) show.findViewById(R.id.link_webview);
        assertEquals(PAGES + "service/time.shtml", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageWithoutANetworkOnlyShowsAToast() {
        ChangLongRaidersActivity guide = openGuide();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the web screen still opens with its title, but it loads no URL
        // and shows the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        guide.findViewById(R.id.category03).performClick();
        ChanglongWebViewActivity page = AppHost.next(ChanglongWebViewActivity.class);
        assertEquals("主題區域", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertNull(shadowOf((WebView) page.findViewById(R.id.link_webview)).getLastLoadedUrl());
        assertEquals(guide.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
