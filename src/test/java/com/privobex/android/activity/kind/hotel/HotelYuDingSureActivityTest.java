/*
 * Carries hotel bookings past the confirm screen. One test fills two guests and a contact, checks
 * the summary rows, confirms, and then checks the locally stored order, the server's copy, the
 * reminder alarm, and that every hotel screen finishes. The other test prices a stay, then changes
 * the server's closed day while the confirm screen is open, so submission is refused. It then
 * walks the failure dialog's retry and leave buttons. Both reuse the form helpers of
 * HotelYuDingActivityTest and hand openForm a list, so the grid, list and form can be checked for
 * finishing at the end. The server is read through AppHost.get and changed through
 * AppHost.server().setData between steps, so the order of steps matters.
 */
package com.privobex.android.activity.kind.hotel;

import static com.privobex.android.AppHost.get;
import static com.privobex.android.activity.kind.hotel.HotelGVActivityTest.pick;
import static com.privobex.android.AppHost.text;
import static com.privobex.android.activity.kind.hotel.HotelYuDingActivityTest.chooseDate;
import static com.privobex.android.activity.kind.hotel.HotelYuDingActivityTest.edit;
import static com.privobex.android.activity.kind.hotel.HotelYuDingActivityTest.money;
import static com.privobex.android.activity.kind.hotel.HotelYuDingActivityTest.openForm;
import static com.privobex.android.activity.kind.hotel.HotelYuDingActivityTest.stay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.order.OrderSubmitOKActivity;
import com.privobex.android.bean.Order;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.util.AlarmReceiver;
import com.privobex.android.util.StaticUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelYuDingSureActivityTest {

    @Test
    public void submitStoresTheOrderSetsTheReminderAndClosesTheHotelScreens() throws Exception {
        // Filled by openForm with the area grid, hotel list and form, so each can be checked for
        // finishing after submission.
        List<Activity> screens = new ArrayList<>();
        HotelYuDingActivity form = openForm(1, 0, screens);
        // Tomorrow, with the form's default of one night and one room.
        LocalDate day = LocalDate.now().plusDays(1);
        chooseDate(form, day);
        ListView guests = (ListView) form.findViewById(R.id.hotel_yuding_person_list);
        // One room gives two guest rows. Both must be laid out before getChildAt can reach them.
        AppHost.waitFor(() -> guests.getChildCount() >= 2);
        // type first requests focus in the field, as a tap would, and asserts that the request
        // succeeded.
        type(guests.getChildAt(0), R.id.item_hotel_person_name, "陳小明");
        type(guests.getChildAt(0), R.id.item_hotel_person_phone, "61234567");
        type(guests.getChildAt(1), R.id.item_hotel_person_name, "李美玲");
        // Only the second guest's title is chosen, so the first guest keeps the form's starting
        // title, which the server copy later shows.
        guests.getChildAt(1).findViewById(R.id.item_hotel_person_call).performClick();
        pick("稱呼", "小姐");
        type(guests.getChildAt(1), R.id.item_hotel_person_phone, "62345678");
        edit(form, R.id.public_contact_name, "陳大文");
        edit(form, R.id.public_contact_phone, "91234567");
        // With one room, one night and no extras, this room price is also the whole total the
        // confirm screen shows.
        double room = stay(day, 1, 780, 980);
        AppHost.waitFor(() -> text(form, R.id.hotel_yuding_just_room_pirce).equals("$" + money(room)));

        // The last guest field still has the focus when the user taps the confirm button.
        form.findViewById(R.id.hotel_yuding_btn_sure).performClick();
        HotelYuDingSureActivity sure = AppHost.next(HotelYuDingSureActivity.class);
        assertEquals("確認訂單信息", text(sure, R.id.public_head_tv));
        assertEquals("入住房間類型：標準雙人房", text(sure, R.id.hotel_yuding_sure_room_type));
        assertEquals("入住日期：" + day, text(sure, R.id.hotel_yuding_sure_check_in_date));
        assertEquals("總費用 $：" + money(room), text(sure, R.id.hotel_yuding_sure_total_pirce));
        ListView shown = (ListView) sure.findViewById(R.id.hotel_yuding_sure_person_list);
        // Rows are read from laid-out children, so both must exist before rowText is used.
        AppHost.waitFor(() -> shown.getChildCount() >= 2);
        // Row 0 carries the room heading. Row 1 shows the second guest's phone and chosen title,
        // including the phone typed just before the button was tapped.
        assertEquals("第1間房標準雙人房的住客名單:", rowText(shown, 0, R.id.item_hotel_sure_person_title));
        assertEquals("電話：62345678", rowText(shown, 1, R.id.item_hotel_sure_person_phone));
        assertEquals("稱呼：小姐", rowText(shown, 1, R.id.item_hotel_sure_person_call));

        sure.findViewById(R.id.hotel_yuding_sure_btn_sure).performClick();
        // Confirming first asks in an alert dialog, and only its positive button submits.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("確定提交訂單嗎？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrderSubmitOKActivity ok = AppHost.next(OrderSubmitOKActivity.class);
        // The success screen receives the order number, which is used below to match the local
        // record and the server's copy.
        String orderNo = ok.getIntent().getStringExtra("orderNo");

        // The local order store is read through OrderMgr. Its first entry must carry the same
        // number as the success screen.
        Order saved = new OrderMgr(sure).getOrderList().get(0);
        assertEquals(orderNo, saved.orderNo);
        // The server copy is fetched by the local record's orderId, and its bookingNo ties it back
        // to the order number.
        JSONObject order = new JSONObject(get("/api/GetOrderInfo.php?action=Detail&bookingID=" + saved.orderId));
        assertEquals(orderNo, order.getString("bookingNo"));
        assertEquals(302, order.getInt("hotelID"));
        assertEquals(day.toString(), order.getString("date"));
        assertEquals(room, order.getDouble("totalPrice"), 0);
        // applicants is itself a JSON string inside the response, so it is parsed again. One
        // object holds the room's two guests as fields numbered 1 and 2.
        JSONObject pair = new JSONArray(order.getString("applicants")).getJSONObject(0);
        assertEquals("陳小明 61234567 先生 李美玲 62345678 小姐", pair.getString("name1") + " " + pair.getString("telNo1") + " "
                + pair.getString("title1") + " " + pair.getString("name2") + " " + pair.getString("telNo2") + " " + pair.getString("title2"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) sure.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The reminder is due StaticUtils.twoHours after now. The 60-second slack absorbs the time
        // the test takes between scheduling and this check.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - StaticUtils.twoHours) < 60_000);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(sure.getString(R.string.send_alarm_receiver), reminder.getAction());
        assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        // The alarm's saved intent carries both the server order id and the order number, joined
        // so one assert checks both.
        assertEquals(saved.orderId + " " + orderNo, reminder.getStringExtra("bookId") + " " + reminder.getStringExtra("bookNo"));

        assertTrue(sure.isFinishing());
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        // The form's static guest list is emptied, so the next booking starts without these
        // guests.
        assertEquals(0, HotelYuDingActivity.hotelPersonList.size());
    }

    @Test
    public void aRefusedOrderShowsTheFailureDialogToRetryOrLeaveToTheHomeScreen() {
        List<Activity> screens = new ArrayList<>();
        // Area 0 this time, whose first hotel's room type has a closed day the server data can
        // move.
        HotelYuDingActivity form = openForm(0, 0, screens);
        // Four days ahead, so a two-night stay reaches the closed day.
        LocalDate day = LocalDate.now().plusDays(4);
        chooseDate(form, day);
        AppHost.waitFor(() -> text(form, R.id.hotel_yuding_just_room_pirce).length() > 1);
        // The second night falls on the day the room type is closed: the server prices the stay 0, so the day is cleared.
        form.findViewById(R.id.hotel_yuding_btn_day_num).performClick();
        pick("選擇入住晚數", "2");
        // Adding the second night makes the server price the stay 0, and the form empties the date
        // and total instead of showing a price.
        assertTrue(AppHost.waitFor(() -> text(form, R.id.hotel_yuding_btn_check_in_date).isEmpty()));
        assertEquals("總費用：", text(form, R.id.hotel_yuding_total_pirce));
        // Starting a day earlier keeps both nights clear of the closed day, so the stay is priced
        // again.
        chooseDate(form, day.minusDays(1));
        AppHost.waitFor(() -> text(form, R.id.hotel_yuding_just_room_pirce).length() > 1);
        edit(form, R.id.public_contact_name, "陳大文");
        edit(form, R.id.public_contact_phone, "91234567");
        form.findViewById(R.id.hotel_yuding_btn_sure).performClick();
        HotelYuDingSureActivity sure = AppHost.next(HotelYuDingSureActivity.class);
        // Meanwhile the first closed day moves up to the second night: the server refuses the order.
        AppHost.server().setData("hotelRoom", 0, "closed", "+4");
        sure.findViewById(R.id.hotel_yuding_sure_btn_sure).performClick();
        // Accepts the confirmation dialog. The submission then fails on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Any failure dialog will do the first time. Its title is checked before its buttons are
        // used.
        AlertDialog failed = failure(null);
        assertEquals("溫馨提示", shadowOf(failed).getTitle().toString());
        // The positive button retries. The server still refuses, so a fresh failure dialog
        // appears.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // failure(failed) waits for a dialog other than the first. Its negative button leaves for
        // the home screen and closes the booking screens.
        failure(failed).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        assertTrue(sure.isFinishing());
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        // A refused order leaves nothing in the local store and schedules no alarm.
        assertEquals(0, new OrderMgr(sure).getSum());
        assertEquals(0, shadowOf((AlarmManager) sure.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    /** Waits for a failure dialog other than the one given. */
    private static AlertDialog failure(AlertDialog before) {
        // A one-element array lets the lambda keep the dialog it last saw, so it can be returned
        // after the wait.
        AlertDialog[] dialog = new AlertDialog[1];
        // Reassigned on every poll. It succeeds only on a showing dialog that differs from before
        // and whose message is the failure text.
        assertTrue(AppHost.waitFor(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && dialog[0].isShowing()
                && "訂單提交失敗".equals(String.valueOf(shadowOf(dialog[0]).getMessage()))));
        return dialog[0];
    }

    private static void type(View row, int id, String value) {
        EditText field = (EditText) row.findViewById(id);
        // Asserting the focus request keeps the typing step close to a real tap. The last call
        // leaves focus in that field, which the confirm step relies on.
        assertTrue(field.requestFocus());
        field.setText(value);
    }

    private static String rowText(ListView list, int row, int id) {
        // Reads a laid-out child, so the row must already be drawn.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
