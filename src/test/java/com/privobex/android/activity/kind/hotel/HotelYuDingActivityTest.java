/*
 * Drives the hotel booking form under Robolectric, reaching it from the area grid through the
 * hotel list. The single test checks the header, the room price fetched once a date is picked, the
 * total built from rooms, nights, breakfasts and extra beds, and the switch to a room type with
 * other stay dates. It then checks the contact rules and the extras handed to the confirm screen.
 * The static helpers openForm, chooseDate, edit, sure, stay and money are shared with the
 * confirm-screen test. chooseDate needs a form from openForm, because it waits on that form's own
 * loading dialog. stay recomputes the expected room price from weekday and weekend rates, so the
 * expected amounts follow the day the test runs.
 */
package com.privobex.android.activity.kind.hotel;

import static com.privobex.android.activity.kind.hotel.HotelGVActivityTest.enterDate;
import static com.privobex.android.activity.kind.hotel.HotelGVActivityTest.pick;
import static com.privobex.android.activity.kind.hotel.HotelGVActivityTest.tapDay;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.bean.Contact;
import com.privobex.android.util.StaticUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotelYuDingActivityTest {

    @Test
    public void formPricesTheStayFromTheServerAndChecksTheContact() {
        // Opens the hotel at list position 0 in the area at grid position 1, and collects no
        // screens.
        HotelYuDingActivity form = openForm(1, 0, null);
        assertEquals("散房/套票訂單", text(form, R.id.public_head_tv));
        assertEquals("彌敦酒店", text(form, R.id.hotel_yuding_name));
        assertEquals("地區:\n九龍尖沙咀彌敦道 88 號", text(form, R.id.hotel_yuding_address));
        assertEquals("星級：四星級", text(form, R.id.hotel_yuding_star));
        assertEquals(2, ((ListView) form.findViewById(R.id.hotel_yuding_room_type_list_view)).getCount());

        // Submitting before any date is picked must stop at the date check, which comes before the
        // contact checks.
        sure(form, "請選擇入住日期");
        // Tomorrow is never in the past, and its weekday decides through stay whether the night
        // costs 780 or 980.
        LocalDate day = LocalDate.now().plusDays(1);
        chooseDate(form, day);
        assertEquals(day.toString(), text(form, R.id.hotel_yuding_btn_check_in_date));
        // The total arrives only after the price request returns, and before that it shows the
        // bare label of four characters. Waiting for a longer text waits for the amount.
        AppHost.waitFor(() -> text(form, R.id.hotel_yuding_total_pirce).length() > 4);
        // One night, one room and no extras, so the total is stay(day, 1, 780, 980). For a Friday
        // that is 980 and for a Monday 780.
        assertEquals("總費用：$" + money(stay(day, 1, 780, 980)), text(form, R.id.hotel_yuding_total_pirce));

        form.findViewById(R.id.hotel_yuding_btn_day_num).performClick();
        pick("選擇入住晚數", "2");
        form.findViewById(R.id.hotel_yuding_btn_select_room_num).performClick();
        pick("選擇房間數量", "2");
        // Two rooms give four guest rows, two for each room.
        assertEquals(4, ((ListView) form.findViewById(R.id.hotel_yuding_person_list)).getCount());
        ((EditText) form.findViewById(R.id.hotel_yuding_breakfast_num)).setText("3");
        form.findViewById(R.id.hotel_yuding_add_bed_num).performClick();
        pick("選擇加床數量", "1");
        // Two nights from day, priced night by night. Starting on a Thursday gives 780 + 980 =
        // 1760, and on a Friday 980 + 980 = 1960.
        double room = stay(day, 2, 780, 980);
        AppHost.waitFor(() -> text(form, R.id.hotel_yuding_just_room_pirce).equals("$" + money(room)));
        // The total is the one-room price times 2 rooms, plus 3 breakfasts at 80, plus one extra
        // bed at 200 for each of the 2 nights. With the Thursday example: 3520 + 240 + 400 = 4160.
        assertEquals("總費用：$" + money(room * 2 + 3 * 80 + 200 * 2), text(form, R.id.hotel_yuding_total_pirce));

        // Another room type clears the date and offers only its own stay dates (家庭房 from the third day on).
        ListView types = (ListView) form.findViewById(R.id.hotel_yuding_room_type_list_view);
        // Position 1 is the second room type. The asserts after this show that choosing it empties
        // the date and leaves only the total label.
        types.performItemClick(types.getChildAt(1), 1, 1);
        assertEquals("", text(form, R.id.hotel_yuding_btn_check_in_date));
        assertEquals("總費用：", text(form, R.id.hotel_yuding_total_pirce));
        // Tomorrow is not among this room type's dates, so the tap leaves the date button empty
        // and submitting still asks for a date.
        chooseDate(form, day);
        assertEquals("", text(form, R.id.hotel_yuding_btn_check_in_date));
        sure(form, "請選擇入住日期");
        LocalDate family = LocalDate.now().plusDays(3);
        chooseDate(form, family);
        // The night count of 2 survives the switch, so the family room is priced for two nights at
        // its own 1180/1380 rates.
        double familyRoom = stay(family, 2, 1180, 1380);
        AppHost.waitFor(() -> text(form, R.id.hotel_yuding_just_room_pirce).equals("$" + money(familyRoom)));
        // Room, breakfast and bed counts also survive the switch, so the same extras are added as
        // before.
        double total = familyRoom * 2 + 3 * 80 + 200 * 2;
        assertEquals("總費用：$" + money(total), text(form, R.id.hotel_yuding_total_pirce));

        // With a priced date in place, submit moves on to the contact checks, in this order: name,
        // phone, then phone format.
        sure(form, "聯絡人姓名不能為空");
        edit(form, R.id.public_contact_name, "陳大文");
        sure(form, "聯絡人電話不能為空");
        edit(form, R.id.public_contact_phone, "12345");
        sure(form, "聯絡人電話號碼格式不正確");
        // Twelve digits in the work number field: the form keeps only the first eleven and reports
        // the limit in a toast.
        edit(form, R.id.public_contact_work_number, "123456789012");
        assertEquals("職員號碼最多11位", ShadowToast.getTextOfLatestToast());
        assertEquals("12345678901", text(form, R.id.public_contact_work_number));
        edit(form, R.id.public_contact_phone, "91234567");
        // The contact title comes from a list dialog, and pick taps the item with the given text.
        form.findViewById(R.id.public_contact_call).performClick();
        pick("稱呼", "女士");

        // Once every check passes, the button starts the confirm screen instead of showing a
        // toast. AppHost.nextIntent reads the intent that was started.
        form.findViewById(R.id.hotel_yuding_btn_sure).performClick();
        Intent next = AppHost.nextIntent();
        assertEquals(HotelYuDingSureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(302, next.getIntExtra("hotelId", 0));
        assertEquals(3, next.getIntExtra("roomTypeId", 0));
        assertEquals("家庭房", next.getStringExtra("roomTypeName"));
        assertEquals(family.toString(), next.getStringExtra("selectDate"));
        assertEquals(2, next.getIntExtra("totalNight", 0));
        assertEquals(2, next.getIntExtra("roomNum", 0));
        assertEquals(3, next.getIntExtra("breakFastNum", 0));
        assertEquals(1, next.getIntExtra("bedNum", 0));
        // roomPrice is the one-room price for the stay and totalPrice the full total. Both are
        // sums of whole amounts, so they are compared exactly.
        assertEquals(familyRoom, next.getDoubleExtra("roomPrice", 0), 0);
        assertEquals(total, next.getDoubleExtra("totalPrice", 0), 0);
        // The contact travels as a Serializable extra. Its four fields are joined so that one
        // assert checks them all.
        Contact contact = (Contact) next.getSerializableExtra("contact");
        assertEquals("陳大文 女士 91234567 12345678901", contact.contactName + " " + contact.contactCall + " "
                + contact.contactPhone + " " + contact.contactWorkNumber);
    }

    /**
     * From the start: the hotel menu, the area at this grid position, the hotel at this list position;
     * the grid and list screens are added to screens when it is given.
     */
    static HotelYuDingActivity openForm(int area, int hotel, List<Activity> screens) {
        HotelGVActivity gv = HotelGVActivityTest.openAreaGrid();
        GridView grid = (GridView) gv.findViewById(R.id.hotel_area_gridview);
        // Tapping the area cell starts the hotel list, which AppHost.next then returns.
        grid.performItemClick(grid.getChildAt(area), area, area);
        HotelListActivity list = AppHost.next(HotelListActivity.class);
        ListView hotels = list.getListView();
        // Both the adapter count and the laid-out children are awaited, because getChildAt returns
        // only rows that have been laid out.
        AppHost.waitFor(() -> hotels.getCount() > 0 && hotels.getChildCount() > 0);
        // The click passes the adapter's own item id, so the list gets the same arguments a real
        // tap would send.
        hotels.performItemClick(hotels.getChildAt(hotel), hotel, hotels.getItemIdAtPosition(hotel));
        HotelYuDingActivity form = AppHost.next(HotelYuDingActivity.class);
        // When a list is given, the caller can later check that the grid, the list and the form
        // all finish.
        if (screens != null) {
            screens.add(gv);
            screens.add(list);
            screens.add(form);
        }
        // Returns only once room types have loaded, so callers can open the calendar and price
        // dates straight away.
        AppHost.waitFor(() -> ((ListView) form.findViewById(R.id.hotel_yuding_room_type_list_view)).getCount() > 0);
        return form;
    }

    static void chooseDate(HotelYuDingActivity form, LocalDate day) {
        form.findViewById(R.id.hotel_yuding_btn_check_in_date).performClick();
        // tapDay works on the latest popup window, so the calendar popup has to be showing before
        // a day is tapped.
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        tapDay(day.toString());
        enterDate();
        // the room price of the day is asked for behind a loading dialog, which the user waits out
        assertTrue(AppHost.waitFor(() -> {
            // Only a ProgressDialog owned by this form holds the wait, so dialogs left on earlier
            // screens cannot block it. The outer assert fails if the dialog never closes.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getOwnerActivity() == form && d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        }));
    }

    static void edit(HotelYuDingActivity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    static void sure(HotelYuDingActivity form, String toast) {
        // The toast shadow is reset first, so a toast from an earlier step cannot satisfy the
        // assert.
        ShadowToast.reset();
        form.findViewById(R.id.hotel_yuding_btn_sure).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** One room for the nights from a day: weekday rate, Friday and Saturday nights at the weekend rate. */
    static double stay(LocalDate day, int nights, double weekday, double weekend) {
        double sum = 0;
        // day moves forward with i, so each night is priced by its own weekday. Zero nights return
        // 0. From a Friday, 2 nights at 780/980 give 980 + 980 = 1960.
        for (int i = 0; i < nights; i++, day = day.plusDays(1)) {
            sum += day.getDayOfWeek() == DayOfWeek.FRIDAY || day.getDayOfWeek() == DayOfWeek.SATURDAY ? weekend : weekday;
        }
        return sum;
    }

    static String money(double value) {
        // Uses the app's own formatter, so expected amounts match the grouping and decimals the
        // screens show.
        return StaticUtils.getDoubleToFormatString(value);
    }
}
