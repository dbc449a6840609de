/*
 * Exercises the ferry-ticket form under Robolectric. One test fills it in the expected order and
 * checks the extras handed to the review screen. The other feeds the form a non-JSON route reply
 * and walks through each guard it raises when a step is skipped or a count goes out of range. The
 * static helpers below are also used by ChuanPiaoSureOrderActivityTest, and they lean on
 * BaoTuanActivityTest's calendar and list-dialog helpers. Steps that reach the server end in
 * settle or a waitFor, because the next assertion only holds once the reply has been applied.
 */
package com.privobex.android.activity.kind.chuanpiao;

import static com.privobex.android.AppHost.text;
import static com.privobex.android.activity.kind.baotuan.BaoTuanActivityTest.calendar;
import static com.privobex.android.AppHost.day;
import static com.privobex.android.activity.kind.baotuan.BaoTuanActivityTest.enter;
import static com.privobex.android.activity.kind.baotuan.BaoTuanActivityTest.itemCount;
import static com.privobex.android.activity.kind.baotuan.BaoTuanActivityTest.pick;
import static com.privobex.android.activity.kind.baotuan.BaoTuanActivityTest.tapDay;
import static com.privobex.android.activity.kind.baotuan.BaoTuanActivityTest.withNonJsonReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.Contact;
import com.privobex.android.ui.KCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChuanPiaoActivityTest {

    @Test
    public void formTakesRouteSailingsAndPriceAndOpensReview() {
        ChuanPiaoActivity form = open();
        assertEquals("港澳來回船票", text(form, R.id.chuanpiao_name));
        assertEquals("出發地：香港上環", text(form, R.id.chuanpiao_start_location));
        assertEquals("目的地：澳門外港", text(form, R.id.chuanpiao_return_location));

        // Takes the first go and return days from the form's lists, with 08:00 out and 15:00 back;
        // the ticket count starts at 1, so both price fields read 175.
        String[] dates = sail(form, 0, "08:00", 1, "15:00");
        assertEquals("$ 175", text(form, R.id.chuanpiao_price));
        assertEquals("總費用：$ 175", text(form, R.id.chuanpiao_total_price));
        // Two taps on plus take the count from 1 to 3, giving 3 × 175 = 525; one minus then leaves
        // 2.
        form.findViewById(R.id.chuanpiao_btn_num_plus).performClick();
        form.findViewById(R.id.chuanpiao_btn_num_plus).performClick();
        assertEquals("總費用：$ 525", text(form, R.id.chuanpiao_total_price));
        form.findViewById(R.id.chuanpiao_btn_num_minus).performClick();
        assertEquals("2", text(form, R.id.chuanpiao_btn_num));
        // Tapping the count opens a list dialog, and choosing 4 gives 4 × 175 = 700.
        form.findViewById(R.id.chuanpiao_btn_num).performClick();
        pick("4");
        assertEquals("總費用：$ 700", text(form, R.id.chuanpiao_total_price));
        contact(form, "陳大文", "91234567");
        form.findViewById(R.id.chuanpiao_btn_sure).performClick();

        Intent review = AppHost.nextIntent();
        assertEquals(ChuanPiaoSureOrderActivity.class.getName(), review.getComponent().getClassName());
        // The review gets the ferry name, departure and destination joined by %@% in one string,
        // not as three extras.
        assertEquals("港澳來回船票%@%香港上環%@%澳門外港", review.getStringExtra("chuanPiaoMsg"));
        assertEquals(4, review.getIntExtra("piaoNum", 0));
        assertEquals(700.0, review.getDoubleExtra("totalPrice", 0), 0.001);
        assertEquals(dates[0], review.getStringExtra("goDate"));
        assertEquals("08:00", review.getStringExtra("goTime"));
        assertEquals(dates[1], review.getStringExtra("backDate"));
        assertEquals("15:00", review.getStringExtra("backTime"));
        Contact contact = (Contact) review.getSerializableExtra("contact");
        assertEquals("陳大文", contact.contactName);
        assertEquals("91234567", contact.contactPhone);
    }

    @Test
    public void eachStepWaitsForTheOneBeforeAndConfirmChecksTheRest() {
        // The route comes back as something that is not JSON: the screen shows it empty and goes on.
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 5, 0);
        ChuanPiaoActivity form = withNonJsonReplies(() -> AppHost.next(ChuanPiaoActivity.class));
        // settle waits until no progress dialog is showing, so the route request has finished
        // before the location fields are read.
        settle();
        assertEquals("出發地：", text(form, R.id.chuanpiao_start_location));
        assertEquals("目的地：", text(form, R.id.chuanpiao_return_location));

        // With no go date, each later field and both count buttons answer with a toast instead of
        // opening; confirm has its own wording.
        toast(form, R.id.chuanpiao_go_time, "請先選擇去程日期");
        toast(form, R.id.chuanpiao_back_data, "請先選擇去程日期");
        toast(form, R.id.chuanpiao_back_time, "請先選擇返程日期");
        toast(form, R.id.chuanpiao_btn_num_plus, "請先選擇日期和時間");
        toast(form, R.id.chuanpiao_btn_num_minus, "請先選擇日期和時間");
        toast(form, R.id.chuanpiao_btn_num, "請先選擇日期和時間");
        toast(form, R.id.chuanpiao_btn_sure, "請選擇日期和時間");

        // in 3 days the 12:30 sailing is full (data.txt): it shows 滿 and can't be taken
        pickDate(form, R.id.chuanpiao_go_data, day(3));
        // A go date alone does not unlock the return date: the go time must come first.
        toast(form, R.id.chuanpiao_back_data, "請先選擇去程時間");
        form.findViewById(R.id.chuanpiao_go_time).performClick();
        // The time list comes from the server, so it waits until the dialog holds the three
        // sailings of that day.
        assertTrue(AppHost.waitFor(() -> itemCount() == 3));
        // The full sailing's item text carries HTML markup and is matched as written; tapping it
        // only toasts and leaves the dialog open, so 08:00 can be picked from the same list.
        pick("12:30 \t<font color='red'>滿</font>");
        assertEquals("已滿", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pick("08:00");
        pickDate(form, R.id.chuanpiao_back_data, day(4));
        pickTime(form, R.id.chuanpiao_back_time, "10:00");

        // at most the ferry's 10 tickets an order; never below 1
        for (int i = 1; i < 10; i++) {
            form.findViewById(R.id.chuanpiao_btn_num_plus).performClick();
        }
        toast(form, R.id.chuanpiao_btn_num_plus, "最大可供選擇10張");
        assertEquals("總費用：$ 1,750", text(form, R.id.chuanpiao_total_price));
        form.findViewById(R.id.chuanpiao_btn_num).performClick();
        // Setting 1 through the list and then pressing minus checks the lower bound: the count
        // stays at 1.
        pick("1");
        form.findViewById(R.id.chuanpiao_btn_num_minus).performClick();
        assertEquals("1", text(form, R.id.chuanpiao_btn_num));

        // another go time drops the return picked for the old one
        pickTime(form, R.id.chuanpiao_go_time, "17:00");
        // With the return date cleared, confirm fails again until a return day and time are picked
        // anew.
        assertEquals("", text(form, R.id.chuanpiao_back_data));
        toast(form, R.id.chuanpiao_btn_sure, "請選擇日期和時間");
        pickDate(form, R.id.chuanpiao_back_data, day(4));
        pickTime(form, R.id.chuanpiao_back_time, "21:00");

        // Confirm checks the contact only after the dates, one field at a time: name, then phone
        // presence, then phone format, where 1234 is rejected and 91234567 accepted.
        toast(form, R.id.chuanpiao_btn_sure, "聯絡人姓名不能為空");
        ((EditText) form.findViewById(R.id.public_contact_name)).setText("陳大文");
        toast(form, R.id.chuanpiao_btn_sure, "聯絡人電話不能為空");
        ((EditText) form.findViewById(R.id.public_contact_phone)).setText("1234");
        toast(form, R.id.chuanpiao_btn_sure, "聯絡人電話號碼格式不正確");
        ((EditText) form.findViewById(R.id.public_contact_phone)).setText("91234567");
        form.findViewById(R.id.chuanpiao_btn_sure).performClick();

        ChuanPiaoSureOrderActivity review = AppHost.next(ChuanPiaoSureOrderActivity.class);
        // The review carries the empty route through, along with the new go time 17:00 rather than
        // 08:00.
        assertEquals("出發地：", text(review, R.id.chuanpiao_sure_start_location));
        assertEquals("17:00", text(review, R.id.chuanpiao_sure_go_time));
    }

    // ---- shared with ChuanPiaoSureOrderActivityTest

    /** The app from its start: home, the ferry entry of the menu, the route shown. */
    static ChuanPiaoActivity open() {
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 5, 0);
        ChuanPiaoActivity form = AppHost.next(ChuanPiaoActivity.class);
        // The name field stays empty until the route reply is applied, so a non-empty name marks
        // the form as ready.
        AppHost.waitFor(() -> text(form, R.id.chuanpiao_name).length() > 0);
        return form;
    }

    /** Picks the go and return days (by their place in the server's lists, -1 the last) and times; returns the days. */
    static String[] sail(ChuanPiaoActivity form, int go, String goTime, int back, String backTime) {
        form.findViewById(R.id.chuanpiao_go_data).performClick();
        KCalendar calendar = calendar(form);
        // Any negative index picks the last day of the list, so -1 on a list of 5 gives index 4;
        // the lists are the form's own fields, read directly from this package.
        String goDate = form.goDateList.get(go < 0 ? form.goDateList.size() - 1 : go);
        // tapDay selects the day in the popup calendar and enter confirms it; the date field must
        // then show that day.
        tapDay(calendar, goDate);
        enter(calendar);
        assertEquals(goDate, text(form, R.id.chuanpiao_go_data));
        pickTime(form, R.id.chuanpiao_go_time, goTime);
        // The return date only opens once the go time is set, which is why pickTime runs in
        // between.
        form.findViewById(R.id.chuanpiao_back_data).performClick();
        calendar = calendar(form);
        String backDate = form.backDateList.get(back < 0 ? form.backDateList.size() - 1 : back);
        tapDay(calendar, backDate);
        enter(calendar);
        pickTime(form, R.id.chuanpiao_back_time, backTime);
        assertEquals(backTime, text(form, R.id.chuanpiao_back_time));
        return new String[] {goDate, backDate};
    }

    /**
     * Fills only name and phone, so the contact title is left as the form sets it.
     */
    static void contact(ChuanPiaoActivity form, String name, String phone) {
        ((EditText) form.findViewById(R.id.public_contact_name)).setText(name);
        ((EditText) form.findViewById(R.id.public_contact_phone)).setText(phone);
    }

    /**
     * Same steps as the date picks in sail, for any date field and a date given as text.
     */
    private static void pickDate(ChuanPiaoActivity form, int field, String date) {
        form.findViewById(field).performClick();
        KCalendar calendar = calendar(form);
        tapDay(calendar, date);
        enter(calendar);
        assertEquals(date, text(form, field));
    }

    private static void pickTime(ChuanPiaoActivity form, int field, String time) {
        form.findViewById(field).performClick();
        // The times are filled in from the server, so it waits for at least one item before
        // picking, then settles any request the pick starts.
        AppHost.waitFor(() -> itemCount() > 0);
        pick(time);
        settle();
    }

    /** Runs the main looper until no request of the screen is pending (its progress dialog is gone). */
    static void settle() {
        AppHost.waitFor(() -> {
            // Any showing ProgressDialog means a request is still running; with none, the
            // condition holds and waitFor stops.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    private static void toast(Activity form, int view, String message) {
        // Clicks the view and compares the latest toast with the expected message.
        form.findViewById(view).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
