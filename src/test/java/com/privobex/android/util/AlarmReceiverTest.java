/*
 * Books a hotel order and uploads a receipt for it, then books a ferry order that stays unpaid. It
 * fires each order's two-hour alarm in turn. The paid order gets an answer from the server but no
 * notification. The unpaid one gets a reminder naming its booking number, and tapping that
 * reminder opens OrdersListActivity, which lists both orders. answered() counts log lines as the
 * sign that the receiver has heard from the server.
 */
package com.privobex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privobex.android.AppHost;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.order.OrdersListActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the notification manager whose shadow records every notification posted during the
     * test.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void twoHoursAfterBookingAnUnpaidOrderIsRemindedAndAPaidOneIsNot() throws Exception {
        JSONObject paid = OrdersListActivityTest.bookHotel("");
        // Uploading a receipt image for the booking is what counts as paid.
        OrdersListActivityTest.post("/api/GetOrderInfo.php?action=Upload", "bookingID", paid.getString("bookingID"),
                "paymentImage", System.getProperty("privobex.server") + "/img/receipt.png");
        JSONObject unpaid = OrdersListActivityTest.bookFerry();

        OrdersListActivityTest.alarmGoesOff(paid);
        // The wait is on the answer rather than on zero notifications, which would hold at once
        // before the receiver had even decided.
        assertTrue(AppHost.waitFor(() -> answered() == 1));
        assertEquals(0, shadowOf(notifications).size());

        OrdersListActivityTest.alarmGoesOff(unpaid);
        assertTrue(AppHost.waitFor(() -> shadowOf(notifications).size() == 1));
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        String no = unpaid.getString("bookingNo");
        // The booking number appears twice in the text: once after the label and once inside the
        // sentence.
        assertEquals("訂單編號：" + no + ",訂單 " + no + " 尚未付款，請盡快付款並上傳收據。",
                shadowOf(reminder).getContentText().toString());

        // a tap opens the orders list, which shows the order
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(OrdersListActivity.class.getName(), open.getComponent().getClassName());
        OrdersListActivity list = AppHost.start(OrdersListActivity.class, open);
        // Both bookings, paid and unpaid, are listed.
        assertTrue(AppHost.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2));
    }

    /** How often the receiver has had the server's answer (it logs that before it decides). */
    private static int answered() {
        // The count of log lines under this tag shows how many times the receiver has had the
        // server's answer.
        return ShadowLog.getLogsForTag("111111").size();
    }
}
