/*
 * Checks that a group-tour booking opened from the orders list shows its details as the server
 * sends them. The booking JSON comes from OrdersListActivityTest.bookGroup, and the same helper
 * class opens the list and then the detail screen for that booking. The test first checks that the
 * detail was started with the booking's ID. It then waits until the server reply has filled the
 * screen before comparing each label.
 */
package com.privobex.android.activity.order.baotuan;

import static com.privobex.android.AppHost.day;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.order.OrdersListActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOrderDetailActivityTest {

    @Test
    public void groupTourOrderShowsItsDetailFromTheServer() throws Exception {
        JSONObject group = OrdersListActivityTest.bookGroup();
        OrdersListActivity list = OrdersListActivityTest.openList();
        BOrderDetailActivity detail = OrdersListActivityTest.openDetail(list, group, BOrderDetailActivity.class);
        Intent opened = detail.getIntent();
        // The detail screen gets its order through the "orderId" extra, so that extra must carry
        // the booking's bookingID.
        assertEquals(group.getString("bookingID"), opened.getStringExtra("orderId"));

        // The labels stay empty until the server replies. Waiting on the person count first keeps
        // the checks below from reading blank text. If waitFor returns false, assertTrue fails the
        // test.
        assertTrue(AppHost.waitFor(() -> text(detail, R.id.baotuan_order_detail_person_num).length() > 0));
        assertEquals("訂單詳情", text(detail, R.id.public_head_tv));
        assertEquals("包團人數：25人", text(detail, R.id.baotuan_order_detail_person_num));
        assertEquals("九龍", text(detail, R.id.baotuan_order_detail_area));
        // The expected date comes from AppHost.day(5) rather than a fixed string.
        assertEquals(day(5), text(detail, R.id.baotuan_order_detail_date));
        assertEquals("3天", text(detail, R.id.baotuan_order_detail_day_num));
        // The contact rows are a shared block (public_contact_sure_*). Each label includes its
        // caption text as well as the value.
        assertEquals("聯絡人姓名：陳大文", text(detail, R.id.public_contact_sure_name));
        assertEquals("聯絡人稱呼：女士", text(detail, R.id.public_contact_sure_call));
        assertEquals("聯絡人電話：91234567", text(detail, R.id.public_contact_sure_phone));
        assertEquals("聯絡人郵箱：tai@example.com", text(detail, R.id.public_contact_sure_email));
        assertEquals("跟進職員號碼：S001", text(detail, R.id.public_contact_sure_work_number));
        assertEquals("備註：要素食", text(detail, R.id.public_contact_sure_remark));
    }
}
