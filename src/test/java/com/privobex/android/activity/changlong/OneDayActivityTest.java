/*
 * Opens the one-day plan from the guide's first tile and checks its list: five entries, plus the
 * first row's title, time, description, description colour and picture. The button below must
 * start the web page screen with its title and the site's main address.
 */
package com.privobex.android.activity.changlong;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneDayActivityTest {

    @Test
    public void oneDayPlanListsTheAssetsEntries() {
        AppHost.openCategory(AppHost.home(), 8, 81);
        AppHost.next(ChangLongRaidersActivity.class).findViewById(R.id.category01).performClick();
        OneDayActivity oneDay = AppHost.next(OneDayActivity.class);
        ListView list = (ListView) oneDay.findViewById(R.id.listView);
        // Rows exist as child views only once the list has laid them out; before that,
        // getChildAt(0) gives null.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() > 0));
        // The adapter's count covers every entry, while child views exist only for the rows that
        // were laid out.
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("入園", text(first, R.id.title_tv));
        assertEquals("09:30", text(first, R.id.time_tv));
        assertEquals("建議提早到達", text(first, R.id.desc_tv));
        assertEquals(Color.parseColor("#4BB050"), ((TextView) first.findViewById(R.id.desc_tv)).getCurrentTextColor());
        // A non-null drawable shows the row's picture was set; the picture itself is not compared.
        assertNotNull(((ImageView) first.findViewById(R.id.image_iv)).getDrawable());

        oneDay.findViewById(R.id.sub_button).performClick();
        Intent more = AppHost.nextIntent();
        assertEquals(ChanglongWebViewActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("了解更多", more.getStringExtra("title"));
        assertEquals("http://zh.chimelong.com/Oceankingdom/", more.getStringExtra("link"));
    }
}
