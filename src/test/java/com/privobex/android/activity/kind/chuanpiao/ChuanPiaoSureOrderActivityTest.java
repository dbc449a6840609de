/*
 * Checks the ferry review screen's submit under Robolectric, reaching it through the helpers of
 * ChuanPiaoActivityTest. The first test confirms an order and follows it to the success screen,
 * the local OrderMgr store, the server's booking detail and a payment reminder set through
 * AlarmManager. The second lets another booking fill the sailings first. Its submit fails, a retry
 * fails again, and cancel returns home with no order or alarm left behind. submit and failure hold
 * the dialog steps both tests share.
 */
package com.privobex.android.activity.kind.chuanpiao;

import static com.privobex.android.AppHost.get;
import static com.privobex.android.AppHost.post;
import static com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivityTest.contact;
import static com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivityTest.open;
import static com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivityTest.sail;
import static com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivityTest.settle;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.order.OrderSubmitOKActivity;
import com.privobex.android.bean.Order;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.util.AlarmReceiver;
import com.privobex.android.util.StaticUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChuanPiaoSureOrderActivityTest {

    @Before
    public void phoneStateGranted() {
        // Runs before each test, so both submits happen with READ_PHONE_STATE granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void submitStoresOrderSetsPaymentReminderAndClosesFerryScreens() throws Exception {
        ChuanPiaoActivity form = open();
        // First go and return days, 08:00 out and 21:00 back; one plus tap makes 2 tickets, so the
        // total below is 2 × 175 = 350.
        String[] dates = sail(form, 0, "08:00", 0, "21:00");
        form.findViewById(R.id.chuanpiao_btn_num_plus).performClick();
        contact(form, "陳大文", "91234567");
        form.findViewById(R.id.chuanpiao_btn_sure).performClick();
        ChuanPiaoSureOrderActivity review = AppHost.next(ChuanPiaoSureOrderActivity.class);

        assertEquals("港澳來回船票", text(review, R.id.chuanpiao_sure_name));
        assertEquals("出發地：香港上環", text(review, R.id.chuanpiao_sure_start_location));
        assertEquals("目的地：澳門外港", text(review, R.id.chuanpiao_sure_return_location));
        // Date and time sit in separate fields; joining them checks both in one assertion.
        assertEquals(dates[0] + "08:00", text(review, R.id.chuanpiao_sure_go_data) + text(review, R.id.chuanpiao_sure_go_time));
        assertEquals(dates[1] + "21:00", text(review, R.id.chuanpiao_sure_back_data) + text(review, R.id.chuanpiao_sure_back_time));
        assertEquals("數量：2", text(review, R.id.chuanpiao_sure_total_piao_num));
        assertEquals("總費用：$350", text(review, R.id.chuanpiao_sure_total_price));
        assertEquals("聯絡人姓名：陳大文", text(review, R.id.public_contact_sure_name));

        // Taken before submitting, so it bounds the alarm's trigger time from below.
        long before = System.currentTimeMillis();
        submit(review);
        OrderSubmitOKActivity ok = AppHost.next(OrderSubmitOKActivity.class);
        String orderNo = ok.getIntent().getStringExtra("orderNo");
        assertTrue(text(ok, R.id.submit_order_ok_text).endsWith("訂單編號：" + orderNo));

        Order saved = new OrderMgr(review).getOrderList().get(0);
        assertEquals(orderNo, saved.orderNo);
        JSONObject stored = new JSONObject(get("/api/GetOrderInfo.php?action=Detail&bookingID=" + saved.orderId));
        assertEquals(orderNo, stored.getString("bookingNo"));
        assertEquals(2, stored.getInt("totalPerson"));
        assertEquals(350.0, stored.getDouble("totalAmt"), 0.001);
        assertEquals(dates[0] + " 08:00 " + dates[1] + " 21:00", stored.getString("departDate") + " " + stored.getString("departTime")
                + " " + stored.getString("returnDate") + " " + stored.getString("returnTime"));
        // contact sets no title, and the stored booking has 先生.
        assertEquals("先生", stored.getString("contactTitle"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms(review).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The reminder is set during submit for two hours after that moment, so its time must fall
        // between before + twoHours and the current time + twoHours.
        assertTrue(alarm.triggerAtTime >= before + StaticUtils.twoHours
                && alarm.triggerAtTime <= System.currentTimeMillis() + StaticUtils.twoHours);
        // The alarm's PendingIntent must target AlarmReceiver with the action from
        // R.string.send_alarm_receiver and carry the order's id and number as bookId and bookNo.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        assertEquals(review.getString(R.string.send_alarm_receiver), reminder.getAction());
        assertEquals(saved.orderId, reminder.getStringExtra("bookId"));
        assertEquals(orderNo, reminder.getStringExtra("bookNo"));

        assertTrue(review.isFinishing());
        assertTrue(AppHost.waitFor(form::isFinishing));
    }

    @Test
    public void refusedOrderOffersRetryAndCancelLeavesForHome() throws Exception {
        ChuanPiaoActivity form = open();
        // -1 picks the last day of each list, with the 17:00 and 21:00 sailings that the booking
        // below fills.
        String[] dates = sail(form, -1, "17:00", -1, "21:00");
        contact(form, "陳大文", "91234567");
        form.findViewById(R.id.chuanpiao_btn_sure).performClick();
        ChuanPiaoSureOrderActivity review = AppHost.next(ChuanPiaoSureOrderActivity.class);

        // meanwhile another customer takes all 50 seats of these sailings (data.txt)
        post("/api/doBookFerry.php", "totalPerson=50&departDate=" + dates[0] + "&departTime=17:00&returnDate=" + dates[1] + "&returnTime=21:00");

        submit(review);
        AlertDialog failed = failure();
        // The positive button retries the submit; the sailings are still full, so it fails again
        // and a new failure dialog, not the same instance, must show.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(failure() != failed);
        // The negative button gives up: the next started activity is MainActivity, both ferry
        // screens finish, and nothing is stored locally or scheduled.
        failure().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent home = AppHost.nextIntent();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(review.isFinishing());
        assertTrue(AppHost.waitFor(form::isFinishing));
        assertEquals(0, new OrderMgr(review).getSum());
        assertEquals(null, alarms(review).peekNextScheduledAlarm());
    }

    private static void submit(ChuanPiaoSureOrderActivity review) {
        // Confirm asks before sending; only the positive button submits, and settle then waits for
        // the request's progress dialog to close.
        review.findViewById(R.id.chuanpiao_sure_btn_sure).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確定提交訂單嗎？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The failure dialog the screen shows. */
    private static AlertDialog failure() {
        // Reads the latest dialog, which must be showing and carry the failure message; a second
        // call after a retry therefore returns the new dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("訂單提交失敗", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static ShadowAlarmManager alarms(Context context) {
        // The shadow of the app's AlarmManager lists what the screen scheduled;
        // peekNextScheduledAlarm is null when nothing was.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
