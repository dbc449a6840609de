/*
 * Robolectric test of the notifications list opened from the left menu. It waits for the server's
 * seven messages, checks the first row, taps it and checks the detail screen that opens. The
 * expected time is yesterday's date at 09:30, so the server must date that message one day back.
 */
package com.privobex.android.activity.notify;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Test
    public void notificationsFromTheServerOpenTheirMessage() {
        NewsActivity news = AppHost.openMenuRow(AppHost.home(), R.id.btn_left_menu_my_notify_layout, NewsActivity.class);
        ListView list = (ListView) news.findViewById(R.id.push_msg_list_view);
        assertTrue(AppHost.waitFor(() -> list.getChildCount() > 0));
        assertEquals(7, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("主題樂園三天遊特價", text(first, R.id.item_push_msg_title));
        assertEquals("十日後出發的主題樂園三天遊特價 $1099。", text(first, R.id.item_push_msg_content));

        // The click passes the adapter's own id for position 0.
        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        NewsDetailActivity detail = AppHost.next(NewsDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("主題樂園三天遊特價", text(root, R.id.news_detail_title));
        assertEquals(LocalDate.now().minusDays(1) + " 09:30", text(root, R.id.news_detail_time));
        assertEquals("十日後出發的主題樂園三天遊特價 $1099。", text(root, R.id.news_detail_content));
        // This message shows both an image and a link button.
        assertEquals(View.VISIBLE, root.findViewById(R.id.news_detail_image).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.news_detail_btn_web_details).getVisibility());
    }
}
