/*
 * Tests the group-tour booking form reached from the home grid entry of typeID 4, and offers
 * helpers that drive its calendar popup and list dialogs as a user would. One test fills every
 * field and checks the extras of the review intent. The other presses confirm with each field
 * missing in turn and checks the toast that names it. The calendar helpers find the popup among
 * the window manager's views, page to a month with the arrows and tap a day cell by its touch
 * coordinates.
 */
package com.privobex.android.activity.kind.baotuan;

import static com.privobex.android.AppHost.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrdersListActivityTest;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.Contact;
import com.privobex.android.ui.KCalendar;

import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BaoTuanActivityTest {

    @Test
    public void formTakesServerDateAndDaysAndOpensReview() {
        BaoTuanActivity form = open();
        // fill returns the date it picked, the first in the form's dateList, since that date
        // depends on the server's data and on today.
        String date = fill(form, "25", "九龍", "3", "陳大文", "91234567");

        Intent review = AppHost.nextIntent();
        assertEquals(BaoTuanSureActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("25", review.getStringExtra("totalPerson"));
        assertEquals("九龍", review.getStringExtra("district"));
        assertEquals(date, review.getStringExtra("date"));
        assertEquals("3", review.getStringExtra("totalDays"));
        Contact contact = (Contact) review.getSerializableExtra("contact");
        assertEquals("陳大文", contact.contactName);
        assertEquals("女士", contact.contactCall);
        assertEquals("91234567", contact.contactPhone);
    }

    @Test
    public void confirmChecksEachFieldInTurn() {
        BaoTuanActivity form = open();
        confirm(form, "請填寫包團人數");
        ((EditText) form.findViewById(R.id.baotuan_person_num)).setText("25");
        confirm(form, "請填寫地區");
        ((EditText) form.findViewById(R.id.baotuan_area)).setText("九龍");
        confirm(form, "請選擇出發日期");

        // a reply that is not JSON gives a calendar where no day can be taken; the next tap asks again
        withNonJsonReplies(() -> form.findViewById(R.id.baotuan_date).performClick());
        KCalendar calendar = calendar(form);
        tapDay(calendar, day(3));
        enter(calendar);
        assertEquals("", ((TextView) form.findViewById(R.id.baotuan_date)).getText().toString());
        confirm(form, "請選擇出發日期");
        // a day the server did not list (today) is not taken; a listed one is
        form.findViewById(R.id.baotuan_date).performClick();
        calendar = calendar(form);
        tapDay(calendar, day(0));
        enter(calendar);
        assertEquals("", ((TextView) form.findViewById(R.id.baotuan_date)).getText().toString());
        pickDate(form, form.dateList.get(0));
        confirm(form, "請選擇天數");

        form.findViewById(R.id.baotuan_day_num).performClick();
        // itemCount is -1 while no list dialog shows, so this waits for the day dialog to show
        // with exactly 12 items; the last one is then picked.
        assertTrue(AppHost.waitFor(() -> itemCount() == 12));
        pick("12");
        confirm(form, "聯絡人姓名不能為空");
        ((EditText) form.findViewById(R.id.public_contact_name)).setText("陳大文");
        confirm(form, "聯絡人電話不能為空");
        ((EditText) form.findViewById(R.id.public_contact_phone)).setText("1234");
        confirm(form, "聯絡人電話號碼格式不正確");

        // Thirteen digits go in and the field keeps the first 11, toasting as it cuts them.
        EditText staff = (EditText) form.findViewById(R.id.public_contact_work_number);
        staff.setText("1234567890123");
        assertEquals("職員號碼最多11位", ShadowToast.getTextOfLatestToast());
        assertEquals("12345678901", staff.getText().toString());
    }

    // ---- shared with BaoTuanSureActivityTest

    /** The app from its start: home, the group-tour entry of the menu. */
    static BaoTuanActivity open() {
        // A categoryID of 0 matches any entry, so the first menu entry of typeID 4 is tapped.
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 4, 0);
        return AppHost.next(BaoTuanActivity.class);
    }

    /** Fills the form as a user would (first date the server offers) and confirms; returns the date. */
    static String fill(BaoTuanActivity form, String persons, String area, String days, String name, String phone) {
        ((EditText) form.findViewById(R.id.baotuan_person_num)).setText(persons);
        ((EditText) form.findViewById(R.id.baotuan_area)).setText(area);
        form.findViewById(R.id.baotuan_date).performClick();
        KCalendar calendar = calendar(form);
        String date = form.dateList.get(0);
        tapDay(calendar, date);
        enter(calendar);
        assertEquals(date, ((TextView) form.findViewById(R.id.baotuan_date)).getText().toString());
        form.findViewById(R.id.baotuan_day_num).performClick();
        // itemCount is -1 with no showing dialog and 0 with an empty list, so this waits for a
        // showing dialog that has items.
        assertTrue(AppHost.waitFor(() -> itemCount() > 0));
        pick(days);
        assertEquals(days, ((TextView) form.findViewById(R.id.baotuan_day_num)).getText().toString());
        // The form of address is picked from a list dialog by its text; that text later reaches
        // the contact's contactCall.
        form.findViewById(R.id.public_contact_call).performClick();
        pick("女士");
        ((EditText) form.findViewById(R.id.public_contact_name)).setText(name);
        ((EditText) form.findViewById(R.id.public_contact_phone)).setText(phone);
        form.findViewById(R.id.baotuan_btn_sure).performClick();
        return date;
    }

    /**
     * Compares the latest toast, so each call expects the press to show a toast with this message.
     */
    private static void confirm(BaoTuanActivity form, String message) {
        form.findViewById(R.id.baotuan_btn_sure).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void pickDate(Activity form, String date) {
        form.findViewById(R.id.baotuan_date).performClick();
        KCalendar calendar = calendar(form);
        tapDay(calendar, date);
        enter(calendar);
    }

    // ---- calendar popup and list dialogs, used as a user would (also by the ferry tests)

    /** Runs r while the stand-in answers every path with a picture, a reply that is not JSON. */
    public static <T> T withNonJsonReplies(Supplier<T> r) {
        // The finally block puts the base address back even when r throws. Only requests made
        // while r runs see the changed address.
        String server = System.getProperty("privobex.server");
        System.setProperty("privobex.server", server + "/img");
        try {
            return r.get();
        } finally {
            System.setProperty("privobex.server", server);
        }
    }

    /** The calendar of the popup the screen shows (waits for it). */
    public static KCalendar calendar(Activity activity) {
        KCalendar[] found = new KCalendar[1];
        assertTrue("calendar popup shown", AppHost.waitFor(() -> (found[0] = popupCalendar(activity)) != null));
        return found[0];
    }

    private static KCalendar popupCalendar(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // Walks from the newest window backwards, so the latest popup wins. A calendar that is
        // detached, or not yet measured (width 0), is passed over.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(R.id.popupwindow_calendar);
            if (v != null && v.isAttachedToWindow() && v.getWidth() > 0) {
                return (KCalendar) v;
            }
        }
        return null;
    }

    /** Turns the page to the day's month with the arrows and taps the day's cell. */
    public static void tapDay(KCalendar calendar, String date) {
        View root = calendar.getRootView();
        // date must read yyyy-MM-dd, as day() writes it: characters 0–4 hold the year, 5–7 the
        // month and 8–10 the day.
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        // Months compare as year*12+month, so paging crosses a year's end. For example, year 5
        // month 12 gives 72 and year 6 month 1 gives 73, so one tap of next.
        while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth() < year * 12 + month) {
            root.findViewById(R.id.popupwindow_calendar_next_month).performClick();
        }
        while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth() > year * 12 + month) {
            root.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        }
        // clear() zeroes the time fields, so set() gives the first of the month, whose weekday
        // sets the grid offset.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        // Sunday sits in column 0. If the 1st is a Tuesday (DAY_OF_WEEK 3, offset 2), the 15th has
        // index 2+15-1 = 16, giving row 1+16/7 = 3 and column 16%7 = 2. The 1+ skips the
        // calendar's first child.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Integer.parseInt(date.substring(8, 10)) - 1;
        ViewGroup row = (ViewGroup) calendar.getChildAt(1 + index / 7);
        View cell = row.getChildAt(index % 7);
        // x adds the row's and the cell's left edges because the cell sits inside the row. y uses
        // the row's top plus half the cell's height.
        float x = row.getLeft() + cell.getLeft() + cell.getWidth() / 2f;
        float y = row.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point, 50 ms apart, form one tap on the calendar.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void enter(KCalendar calendar) {
        calendar.getRootView().findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
        // Waits until the popup has closed, so the form's date field is read only after the popup
        // is gone.
        AppHost.waitFor(() -> !calendar.isAttachedToWindow());
    }

    private static ListView list() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return AppHost.find(dialog.getWindow().getDecorView(), ListView.class);
    }


    public static int itemCount() {
        ListView list = list();
        // -1 marks that no list dialog is showing, kept apart from 0 for an empty list.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    /** Taps the item of the open list dialog that reads text. */
    public static void pick(String text) {
        OrdersListActivityTest.pick(ShadowDialog.getLatestDialog(), text);
    }
}
