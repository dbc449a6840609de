/*
 * Walks a plane tour booking from the home grid to the review screen and through submission. It
 * checks the review texts, the local order record, the reminder alarm, and the server's copy read
 * through the order detail path. openForm finds the tour in the product list by its item id rather
 * than by position, and NormalYuDingActivityTest also uses it to open every booking form. row
 * scrolls the applicant list so that the wanted row has a view before its fields are looked up.
 * type moves the focus to the contact e-mail field after setting text, as a user leaving the field
 * would.
 */
package com.privobex.android.activity.kind.normal;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrderSubmitOKActivity;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.util.AlarmReceiver;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The review of a tour booking and its submission, reached through the booking form from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NormalSureOrderActivityTest {

    @Test
    public void confirmingStoresTheOrderSetsTheReminderAndClosesTheBooking() throws Exception {
        // Category 13 of type 3, tour 103, booked personally.
        NormalYuDingActivity form = openPlaneForm();
        View row = row(form, 0);
        // The row is looked up again before each field, so the view used is the one currently laid
        // out rather than a recycled one.
        type(form, row.findViewById(R.id.item_app_plane_name), "陳大文");
        type(form, row(form, 0).findViewById(R.id.item_app_plane_eng_first_name), "CHAN");
        type(form, row(form, 0).findViewById(R.id.item_app_plane_eng_last_name), "TAIMAN");
        type(form, row(form, 0).findViewById(R.id.item_app_plane_passport), "K1234567");
        // The phone field opens an input dialog. Its positive button sends the number for a member
        // check.
        row(form, 0).findViewById(R.id.item_app_plane_phone).performClick();
        AlertDialog phone = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.dialog_et)).setText("61234567");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait is on the static applicant list, since the member check answers asynchronously.
        // personKind 1 is what the review later shows as one member.
        AppHost.waitFor(() -> NormalYuDingActivity.appPlaneList.get(0).personKind == 1);
        row(form, 0).findViewById(R.id.item_app_plane_birthday).performClick();
        DatePickerDialog born = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is the fifth month, which is the month the stored dob
        // carries.
        born.updateDate(1980, 4, 6);
        born.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> !born.isShowing());
        ((EditText) form.findViewById(R.id.public_contact_email)).setText("chan@mail.example");
        // The tap reaches the review screen, and AppHost.next returns it.
        form.findViewById(R.id.normal_yuding_btn_sure).performClick();

        NormalSureOrderActivity review = AppHost.next(NormalSureOrderActivity.class);
        // The tour's default date is nine days ahead. The booking keeps it, since no date is
        // picked here.
        String date = LocalDate.now().plusDays(9).toString();
        assertEquals("上海杭州五天遊", text(review, R.id.normal_sure_tuan_name));
        assertEquals(date, text(review, R.id.normal_sure_btn_select_date));
        assertEquals("會員:1", text(review, R.id.normal_sure_member_sum));
        assertEquals("共1人", text(review, R.id.normal_sure_total_person_sum));
        // member fare 3699, insurance 60, tax 420
        assertEquals("總費用：$4,179", text(review, R.id.normal_sure_total_price));
        assertEquals("聯絡人姓名：陳大文", text(review, R.id.public_contact_sure_name));
        ListView people = review.findViewById(R.id.normal_sure_applicant_list);
        AppHost.waitFor(() -> people.getChildCount() > 0);
        assertEquals("第1個報名者信息:(會員)", text(people.getChildAt(0), R.id.item_app_plane_sure_title));
        // The English name is the first and last name fields joined with no space.
        assertEquals("CHANTAIMAN", text(people.getChildAt(0), R.id.item_app_plane_sure_eng_name));
        assertEquals("香港國際機場一號客運大樓 B 櫃位", text(people.getChildAt(0), R.id.item_app_plane_sure_geton_place));

        // Submitting from the review goes straight to the success screen. No confirmation dialog
        // is handled here.
        review.findViewById(R.id.normal_sure_btn_sure).performClick();
        Intent done = AppHost.nextIntent();
        assertEquals(OrderSubmitOKActivity.class.getName(), done.getComponent().getClassName());
        String orderNo = done.getStringExtra("orderNo");
        // Both the form and the review finish, and the form's static applicant list is emptied.
        assertTrue(form.isFinishing() && review.isFinishing());
        assertEquals(0, NormalYuDingActivity.appPlaneList.size());

        OrderMgr orders = new OrderMgr(RuntimeEnvironment.getApplication());
        assertEquals(orderNo, orders.getOrderList().get(0).orderNo);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        assertEquals(orderNo, reminder.getStringExtra("bookNo"));
        // Two hours in milliseconds, with a 60-second slack for the time the test takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 2 * 3600_000L) < 60_000);

        // The server copy is fetched by the local record's orderId.
        JSONObject stored = detail(orders.getOrderList().get(0).orderId);
        assertEquals(orderNo, stored.getString("bookingNo"));
        assertEquals(103, stored.getInt("tourID"));
        assertEquals(date, stored.getString("date"));
        // totalAmt comes back as a double, hence the small tolerance against 4179.
        assertEquals(4179, stored.getDouble("totalAmt"), 0.001);
        assertEquals("chan@mail.example", stored.getString("contactEmail"));
        JSONObject applicant = stored.getJSONArray("applicants").getJSONObject(0);
        assertEquals("陳大文", applicant.getString("name"));
        assertEquals("CHAN", applicant.getString("surname"));
        assertEquals("K1234567", applicant.getString("passportNo"));
        assertEquals("1980-05-06", applicant.getString("dob"));
        assertEquals(1, applicant.getInt("isMember"));
        assertEquals(4, applicant.getInt("getOnId"));
    }

    /** Home, the plane tours of the home grid, the tour, its personal booking button. */
    private static NormalYuDingActivity openPlaneForm() {
        // Type 3, category 13, tour 103, with the personal button.
        return openForm(3, 13, 103, false);
    }

    /** Home, a category of the home grid, one of its tours, its personal (or group) booking button. */
    public static NormalYuDingActivity openForm(int typeId, int categoryId, long tourId, boolean group) {
        // Opens the category from the home screen. The product list that follows is returned by
        // AppHost.next.
        AppHost.openCategory(AppHost.home(), typeId, categoryId);
        ProductListActivity products = AppHost.next(ProductListActivity.class);
        ListView tours = products.getListView();
        AppHost.waitFor(() -> tours.getCount() > 0);
        int at = -1;
        // Scans adapter positions, not only the visible children. The last position whose item id
        // equals tourId is kept.
        for (int i = 0; i < tours.getCount(); i++) if (tours.getItemIdAtPosition(i) == tourId) at = i;
        // The click carries tourId as its id, as a real tap on that row would.
        tours.performItemClick(tours.getChildAt(at), at, tourId);
        ProductDetailActivity detail = AppHost.next(ProductDetailActivity.class);
        View button = detail.findViewById(group ? R.id.product_detail_btn_yuding_by_tuan : R.id.product_detail_btn_yuding_by_my);
        // The booking buttons become visible only after the detail page has loaded, so the wait
        // guards the click.
        assertTrue(AppHost.waitFor(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        NormalYuDingActivity form = AppHost.next(NormalYuDingActivity.class);
        // Returns only after the boarding point list has filled, so rows already show a default
        // boarding point.
        assertTrue(AppHost.waitFor(() -> NormalYuDingActivity.getOnPlaceList.size() > 0));
        return form;
    }

    private static View row(NormalYuDingActivity form, int position) {
        ListView apps = form.findViewById(R.id.normal_yuding_applicant_list);
        // setSelection scrolls the row into view. The wait then confirms it lies between the first
        // and last visible positions.
        apps.setSelection(position);
        AppHost.waitFor(() -> apps.getFirstVisiblePosition() <= position && position <= apps.getLastVisiblePosition());
        // Children are indexed from the first visible row. Position 5 with first visible 3 is
        // child 2.
        return apps.getChildAt(position - apps.getFirstVisiblePosition());
    }

    private static void type(NormalYuDingActivity form, EditText field, String value) {
        field.requestFocus();
        field.setText(value);
        // Moving focus to the e-mail field ends editing of the row field, as a user leaving it
        // would.
        form.findViewById(R.id.public_contact_email).requestFocus();
    }

    /** The booking as the server keeps it, read through the order detail path the app's order screens use. */
    private static JSONObject detail(String bookingId) throws Exception {
        return new JSONObject(AppHost.get("/api/GetOrderInfo.php?action=Detail&bookingID=" + bookingId));
    }
}
