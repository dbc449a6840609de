/*
 * Checks the hotel order detail screen in two tests. The first reads the room, price and guest
 * labels. It fills in the room's second guest and presses 更新 while the phone field still has the
 * focus. After confirming, it checks that the server stored every typed value. The second opens
 * the detail, lets the payment reminder fire, opens the list again from the notification's tap,
 * and opens the same order again. It checks that the room list still has one row. type is the
 * shared helper that focuses a field and sets its text.
 */
package com.privobex.android.activity.order.hotel;

import static com.privobex.android.AppHost.day;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.order.OrdersListActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HOrderDetailActivityTest {

    @Test
    public void hotelOrderShowsItsDetailAndSendsTheGuestsEdited() throws Exception {
        JSONObject hotel = OrdersListActivityTest.bookHotel("");
        OrdersListActivity list = OrdersListActivityTest.openList();
        HOrderDetailActivity detail = OrdersListActivityTest.openDetail(list, hotel, HOrderDetailActivity.class);
        ListView guests = (ListView) detail.findViewById(R.id.hotel_order_detail_person_list);
        // Exactly one row shows that the server's single room has been bound to the guest list.
        assertTrue(AppHost.waitFor(() -> guests.getChildCount() == 1));

        assertEquals("彌敦酒店", text(detail, R.id.hotel_order_detail_name));
        assertEquals("地區:\n九龍", text(detail, R.id.hotel_order_detail_address));
        assertEquals("星級：四星級", text(detail, R.id.hotel_order_detail_star));
        assertEquals("入住房間類型：標準雙人房", text(detail, R.id.hotel_order_detail_room_type));
        assertEquals("房間數量：1", text(detail, R.id.hotel_order_detail_select_room_num));
        assertEquals("入住日期：" + day(4), text(detail, R.id.hotel_order_detail_check_in_date));
        assertEquals("入住晚數：2", text(detail, R.id.hotel_order_detail_day_num));
        assertEquals("X $80/份", text(detail, R.id.hotel_order_detail_breakfast_price));
        // The breakfast total is $160 against $80 per serving, so this booking has two servings.
        assertEquals("$160", text(detail, R.id.hotel_order_detail_breakfast_unit_price));
        assertEquals("X $200/張 X 2晚", text(detail, R.id.hotel_order_detail_add_bed_price));
        // The extra bed costs $200 a night × 2 nights = $400, which matches the label above.
        assertEquals("$400", text(detail, R.id.hotel_order_detail_add_bed_unit_price));
        assertEquals("$1,160", text(detail, R.id.hotel_order_detail_just_room_pirce));
        // The total label puts the dollar sign before the colon, so the expected text keeps that
        // order.
        assertEquals("總費用 $：1,960", text(detail, R.id.hotel_order_detail_total_pirce));

        // the room's guests: the named one is locked, the second one is filled in here
        View room = guests.getChildAt(0);
        assertEquals("第1間房標準雙人房的住客名單:", text(room, R.id.item_order_detail_hotel_person_title));
        EditText name1 = (EditText) room.findViewById(R.id.item_order_detail_hotel_person_name_01);
        assertEquals("陳大文", name1.getText().toString());
        // The first guest's name came with the booking and is disabled. type would fail on it
        // because it asserts the field is enabled.
        assertFalse(name1.isEnabled());
        type(room, R.id.item_order_detail_hotel_person_name_02, "李小明");
        // The title is chosen from a dialog rather than typed, so the test taps the field and then
        // picks 女士.
        room.findViewById(R.id.item_order_detail_hotel_person_call_02).performClick();
        OrdersListActivityTest.pick(ShadowDialog.getLatestDialog(), "女士");
        type(room, R.id.item_order_detail_hotel_person_phone_02, "98765432");

        // 更新 while the phone field still has the focus
        detail.findViewById(R.id.hotel_order_detail_btn_update).performClick();
        // alert() returns the latest alert's message. The update asks for confirmation before
        // anything is sent.
        assertEquals("確定更新訂單嗎？", OrdersListActivityTest.alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success message only appears after the server replies, so the test waits on it
        // rather than asserting at once.
        assertTrue(AppHost.waitFor(() -> "訂單資料已更新成功。".equals(OrdersListActivityTest.alert())));

        // stored(hotel) reads what the server holds for this booking. Entry 0 of "applicants" is
        // the first room, with numbered fields for each guest.
        JSONObject guest = OrdersListActivityTest.stored(hotel).getJSONArray("applicants").getJSONObject(0);
        assertEquals("陳大文", guest.getString("name1"));
        assertEquals("李小明", guest.getString("name2"));
        assertEquals("女士", guest.getString("title2"));
        assertEquals("98765432", guest.getString("telNo2"));
    }

    @Test
    public void detailOpenedAgainFromTheReminderShowsEachRoomOnce() throws Exception {
        // The second guest is named in the booking, so the reopened detail can be checked by that
        // name.
        JSONObject hotel = OrdersListActivityTest.bookHotel("李小明");
        OrdersListActivity list = OrdersListActivityTest.openList();
        HOrderDetailActivity first = OrdersListActivityTest.openDetail(list, hotel, HOrderDetailActivity.class);
        ListView rooms = (ListView) first.findViewById(R.id.hotel_order_detail_person_list);
        assertTrue(AppHost.waitFor(() -> rooms.getChildCount() == 1));

        // the payment reminder comes while the detail is open; its tap opens the list again
        OrdersListActivityTest.alarmGoesOff(hotel);
        NotificationManager notifications = (NotificationManager) first.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.waitFor(() -> shadowOf(notifications).size() == 1));
        // The notification's PendingIntent holds the intent that a tap would start. Starting it
        // gives a second orders list.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        OrdersListActivity again = AppHost.start(OrdersListActivity.class, tap);
        // A non-null adapter shows that the second list has loaded its orders, so openDetail can
        // find the booking.
        assertTrue(AppHost.waitFor(() -> again.getListAdapter() != null));
        HOrderDetailActivity second = OrdersListActivityTest.openDetail(again, hotel, HOrderDetailActivity.class);
        ListView rooms2 = (ListView) second.findViewById(R.id.hotel_order_detail_person_list);
        assertTrue(AppHost.waitFor(() -> rooms2.getChildCount() > 0));
        // After the same order is opened a second time, the adapter still counts one room and not
        // more.
        assertEquals(1, rooms2.getAdapter().getCount());
        assertEquals("李小明", text(rooms2.getChildAt(0), R.id.item_order_detail_hotel_person_name_02));
    }

    /** Taps into a field and types, as a user does; the field keeps the focus. */
    private static void type(View row, int id, String text) {
        // Besides focusing and typing, the helper asserts the field is enabled and that
        // requestFocus succeeded. Either failure stops the test.
        EditText field = (EditText) row.findViewById(id);
        assertTrue(field.isEnabled());
        assertTrue(field.requestFocus());
        field.setText(text);
    }
}
