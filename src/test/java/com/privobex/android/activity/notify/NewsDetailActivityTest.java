/*
 * Robolectric tests of the message detail screen, reached two ways. One is the app's posted news
 * notification, which carries only a message id, so the screen fetches the message itself. The
 * other is a row of the notifications list. openNotification posts the notification, sends its
 * content PendingIntent and takes the detail activity that starts. link opens one list row, taps
 * its link button and returns the intent that starts. The second test walks positions 0 to 6 with
 * a different target at each, so it relies on the server's seven messages keeping that order.
 */
package com.privobex.android.activity.notify;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.kind.baotuan.BaoTuanActivity;
import com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivity;
import com.privobex.android.activity.kind.hotel.HotelGVActivity;
import com.privobex.android.activity.kind.normal.ProductDetailActivity;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.activity.kind.normal.WeekChoiceActivity;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.util.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    /** Taps the news notification the app posts for a message id, as the user would. */
    private static NewsDetailActivity openNotification(MainActivity main, String msgId) throws Exception {
        NotificationUtils.pushNotificationNews(main, "", "新消息", msgId);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by R.id.notification_news, so that must be the id
        // pushNotificationNews posts it under.
        PendingIntent tap = shadowOf(nm).getNotification(R.id.notification_news).contentIntent;
        // send() fires the tap as the system would, starting the detail screen.
        tap.send();
        return AppHost.next(NewsDetailActivity.class);
    }

    @Test
    public void notificationWithOnlyAnIdFetchesThatMessage() throws Exception {
        MainActivity main = AppHost.home();
        NewsDetailActivity detail = openNotification(main, "2");
        // The title starts empty and fills once the fetch returns.
        assertTrue(AppHost.waitFor(() -> text(detail, R.id.news_detail_title).length() > 0));
        assertEquals("每週精選已更新", text(detail, R.id.news_detail_title));
        assertEquals("本週精選行程已經上架。", text(detail, R.id.news_detail_content));
        detail.findViewById(R.id.news_detail_btn_web_details).performClick();
        // Message 2's link leads to the weekly choice screen.
        assertEquals(WeekChoiceActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());

        // an id the list no longer holds
        NewsDetailActivity gone = openNotification(main, "99");
        // An unknown id ends in the failure toast, and the title is left empty.
        assertTrue(AppHost.waitFor(() -> "獲取消息失敗".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(gone, R.id.news_detail_title));
    }

    @Test
    public void linkButtonOpensTheScreenItsLinkNames() {
        NewsActivity news = AppHost.openMenuRow(AppHost.home(), R.id.btn_left_menu_my_notify_layout, NewsActivity.class);
        ListView list = (ListView) news.findViewById(R.id.push_msg_list_view);
        // All seven rows are needed, since link indexes positions up to 6.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7));

        Intent tour = link(list, 0);
        assertEquals(ProductDetailActivity.class.getName(), tour.getComponent().getClassName());
        // A tour link carries the product id, name and type id to the product screen.
        assertEquals(101, tour.getIntExtra("productId", 0));
        assertEquals("港澳遊", tour.getStringExtra("productName"));
        assertEquals(1, tour.getIntExtra("typeId", 0));

        Intent week = link(list, 1);
        assertEquals(WeekChoiceActivity.class.getName(), week.getComponent().getClassName());
        assertEquals(70, week.getIntExtra("mainMenuId", 0));
        assertEquals("每週精選", week.getStringExtra("mainMenuName"));

        Intent web = link(list, 2);
        // A web link becomes ACTION_VIEW of its address instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.tours.example/notice", web.getDataString());

        assertEquals(BaoTuanActivity.class.getName(), link(list, 3).getComponent().getClassName());
        Intent ferry = link(list, 4);
        assertEquals(ChuanPiaoActivity.class.getName(), ferry.getComponent().getClassName());
        // The ferry screen is told it was opened with page "main".
        assertEquals("main", ferry.getStringExtra("page"));
        assertEquals(HotelGVActivity.class.getName(), link(list, 5).getComponent().getClassName());

        Intent category = link(list, 6);
        assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(12, category.getIntExtra("mainMenuId", 0));
        assertEquals(1, category.getIntExtra("typeId", 0));
        // A category link also passes typeId 1 and search "nosearch".
        assertEquals("nosearch", category.getStringExtra("search"));
    }

    /** Opens a message of the list and taps its link button: the intent it starts. */
    private static Intent link(ListView list, int position) {
        // No row view is passed; position and the adapter's id are enough to open the message.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        NewsDetailActivity detail = AppHost.next(NewsDetailActivity.class);
        View button = detail.findViewById(R.id.news_detail_btn_web_details);
        // The button must be visible before it is tapped, so every message used here has a link.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return AppHost.nextIntent();
    }
}
