/*
 * Drives the group-booking flow under Robolectric from form to saved order. The form from
 * BaoTuanActivityTest is filled, the review screen's fields are checked, and the order is
 * confirmed through its dialog. The result is then checked in three places: the success screen's
 * order number, the first order in the local OrderMgr list, and the booking the server returns for
 * that order's id. Both the review and the form must end up finishing.
 */
package com.privobex.android.activity.kind.baotuan;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrderSubmitOKActivity;
import com.privobex.android.bean.Order;
import com.privobex.android.db.OrderMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaoTuanSureActivityTest {

    @Test
    public void submitStoresOrderAndClosesGroupScreens() throws Exception {
        // Grants READ_PHONE_STATE to the test application before any screen opens, so the submit
        // runs with it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BaoTuanActivity form = BaoTuanActivityTest.open();
        // fill returns the date it chose, which the review screen and the stored booking must both
        // echo; no title is among its arguments, yet 女士 is expected in both places.
        String date = BaoTuanActivityTest.fill(form, "25", "九龍", "3", "陳大文", "91234567");
        BaoTuanSureActivity review = AppHost.next(BaoTuanSureActivity.class);

        assertEquals("包團人數：25人", text(review, R.id.baotuan_sure_person_num));
        assertEquals("九龍", text(review, R.id.baotuan_sure_area));
        assertEquals(date, text(review, R.id.baotuan_sure_date));
        assertEquals("3天", text(review, R.id.baotuan_sure_day_num));
        assertEquals("聯絡人姓名：陳大文", text(review, R.id.public_contact_sure_name));
        assertEquals("聯絡人稱呼：女士", text(review, R.id.public_contact_sure_call));

        review.findViewById(R.id.baotuan_sure_btn_sure).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確定提交訂單嗎？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        OrderSubmitOKActivity ok = AppHost.next(OrderSubmitOKActivity.class);
        String orderNo = ok.getIntent().getStringExtra("orderNo");
        assertTrue(text(ok, R.id.submit_order_ok_text).endsWith("訂單編號：" + orderNo));
        // The new order is expected first in OrderMgr's list, and its orderId, not the order
        // number, keys the server lookup.
        Order saved = new OrderMgr(review).getOrderList().get(0);
        assertEquals(orderNo, saved.orderNo);
        JSONObject stored = new JSONObject(AppHost.get("/api/GetOrderInfo.php?action=Detail&bookingID=" + saved.orderId));
        assertEquals(orderNo, stored.getString("bookingNo"));
        assertEquals(25, stored.getInt("totalPerson"));
        assertEquals("九龍", stored.getString("district"));
        assertEquals(date, stored.getString("date"));
        assertEquals(3, stored.getInt("totalDays"));
        assertEquals("女士", stored.getString("contactTitle"));
        assertEquals("91234567", stored.getString("contactTel"));
        assertTrue(review.isFinishing());
        // The form may finish only after queued work runs, so this check goes through waitFor
        // rather than a direct assert.
        assertTrue(AppHost.waitFor(form::isFinishing));
    }
}
