/*
 * Tests the tour booking form across normal, high-speed rail and plane tours. It covers fares and
 * totals after loading and after a new date, applicant rows with their phone-based member checks
 * and contact sync, the order of the submit checks, group pricing, and passport photo upload. Each
 * test opens the form through NormalSureOrderActivityTest.openForm, or through the product page
 * when no boarding points exist, and keeps it in the form field. The After method presses back so
 * the form's static lists, such as appNormalList and appPlaneList, do not carry into the next
 * test. Helpers let work finish before asserting: click, pick and enterPhone wait until no
 * ProgressDialog is showing, and typeName and setBirthday idle the main looper.
 */
package com.privobex.android.activity.kind.normal;

import static com.privobex.android.AppHost.day;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.MediaStoreStandIn;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrdersListActivityTest;
import com.privobex.android.bean.Contact;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.util.Util;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tour booking form, reached from the home screen through a category, its list and a tour's page. */
@RunWith(RobolectricTestRunner.class)
public class NormalYuDingActivityTest {

    /**
     * The form under test, read by every helper and by leave. It is replaced when a test opens a
     * second form.
     */
    private NormalYuDingActivity form;

    /** The user leaves the form with back, which clears what it keeps for the next booking. */
    @After
    public void leave() {
        // Skipped when no form was opened or the form is already finishing, so back is never
        // pressed twice on one screen.
        if (form != null && !form.isFinishing()) form.onBackPressed();
    }

    @Test
    public void personalBookingLoadsFaresTakesADateAndGoesToTheReview() {
        // Category 11 of type 1, tour 101, with the personal button.
        open(1, 11, 101, false);
        assertEquals("普通團預訂", text(R.id.public_head_tv));
        assertEquals("香港主題樂園三天遊", text(R.id.normal_yuding_tuan_name));
        // The tour's default date is day(7), and the fares shown are those of that date.
        assertEquals(day(7), text(R.id.normal_yuding_btn_select_date));
        assertEquals("成人:$1,299", text(R.id.normal_yuding_personal_man_price));
        assertEquals("會員:$1,199", text(R.id.normal_yuding_personal_member_price));
        assertEquals("$80\n燃油附加費及稅項", text(R.id.normal_yuding_tax_price));
        // One person gets no group discount, so the discount row stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.normal_yuding_discount_price).getVisibility());
        assertEquals(2, list(R.id.normal_yuding_house_list).getCount());

        // pickDate waits for the total to change, so the fares below are the new date's.
        pickDate(day(10));
        assertEquals(day(10), text(R.id.normal_yuding_btn_select_date));
        assertEquals("成人:$1,099", text(R.id.normal_yuding_personal_man_price));
        click(R.id.normal_yuding_join_man_num_btn_plus);
        assertEquals("共2人", text(R.id.normal_yuding_total_person_sum));
        assertEquals(2, list(R.id.normal_yuding_applicant_list).getCount());
        // Item 1 of the room list, with no view, is the single-room choice.
        list(R.id.normal_yuding_house_list).performItemClick(null, 1, 1);
        // two adults at 1099, single rooms 2 x 450, insurance 2 x 35, tax 2 x 80
        assertEquals("總費用：$3,328", text(R.id.normal_yuding_total_price));

        // Row 0 is the contact row at the start, so its name and phone are copied into the contact
        // fields.
        fillFirstApplicant("陳大文", "91234567", LocalDate.of(1980, 5, 6));
        assertEquals("陳大文", text(R.id.public_contact_name));
        assertEquals("91234567", text(R.id.public_contact_phone));
        click(R.id.normal_yuding_btn_sure);

        Intent review = AppHost.nextIntent();
        assertEquals(NormalSureOrderActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(101, review.getIntExtra("productId", 0));
        assertEquals(day(10), review.getStringExtra("select_date"));
        assertEquals(2, review.getIntExtra("man_num", 0));
        assertEquals(3328, review.getDoubleExtra("total_price", 0), 0.001);
        // The room text carries the room charge for the whole party: 2 x 450 = 900.
        assertEquals("單人一房。\t\t$900", review.getStringExtra("room_type"));
        assertEquals(2, review.getIntExtra("roomRule", 0));
        assertEquals("陳大文", ((Contact) review.getSerializableExtra("contact")).contactName);
        // The applicant list stays static and filled while the review screen is shown. leave
        // clears it afterwards.
        assertEquals(2, NormalYuDingActivity.appNormalList.size());
    }

    @Test
    public void applicantRowsFillTheContactCheckMembersAndTakeABoardingPoint() {
        open(1, 11, 101, false);
        View row0 = row(0);
        // A new row's title shows its kind, here an adult.
        assertEquals("第1個報名者信息:(成人)", AppHost.text(row0, R.id.item_app_normal_title));
        // Rows start with the first boarding point loaded for the tour.
        assertEquals("尖沙咀港鐵站 E 出口", AppHost.text(row0, R.id.item_app_normal_geton_place));
        row0.findViewById(R.id.item_app_normal_call).performClick();
        // A title chosen in the contact row is also copied to the contact.
        pick("女士");
        assertEquals("女士", text(R.id.public_contact_call));

        // A valid member phone shows a toast, turns the row into a member and lowers its fare.
        enterPhone(row0.findViewById(R.id.item_app_normal_phone), "61234567");
        assertEquals("會員狀態正常", ShadowToast.getTextOfLatestToast());
        assertEquals("第1個報名者信息:(會員)", AppHost.text(row(0), R.id.item_app_normal_title));
        // 1299 less the member's 100, insurance 35, tax 80
        assertEquals("總費用：$1,314", text(R.id.normal_yuding_total_price));

        click(R.id.normal_yuding_join_man_num_btn_plus);
        View row1 = row(1);
        enterPhone(row1.findViewById(R.id.item_app_normal_phone), "61234567");
        // A phone already used by another row is refused, and the row's stored phone stays empty.
        assertEquals("報名者電話號碼不能重複", ShadowToast.getTextOfLatestToast());
        assertEquals("", NormalYuDingActivity.appNormalList.get(1).appNormalPhone);
        // row(1) is fetched again, since the dialog and settle may have redrawn the list.
        enterPhone(row(1).findViewById(R.id.item_app_normal_phone), "1234");
        assertEquals("電話號碼格式不正確", ShadowToast.getTextOfLatestToast());
        enterPhone(row(1).findViewById(R.id.item_app_normal_phone), "62345678");
        // An expired member's title adds the expired label. The assert below shows the boarding
        // point is unchanged.
        assertEquals("會員已過期", ShadowToast.getTextOfLatestToast());
        assertEquals("第2個報名者信息:(會員,已过期)", AppHost.text(row(1), R.id.item_app_normal_title));
        assertEquals("尖沙咀港鐵站 E 出口", AppHost.text(row(1), R.id.item_app_normal_geton_place));
        row(1).findViewById(R.id.item_app_normal_geton_place).performClick();
        pick("旺角港鐵站 A2 出口");
        // The chosen boarding point is stored as an object on the applicant, and 2 is the id
        // asserted for it.
        assertEquals(2, NormalYuDingActivity.appNormalList.get(1).getOnPlace.getOnId);
        assertEquals("旺角港鐵站 A2 出口", AppHost.text(row(1), R.id.item_app_normal_geton_place));

        // the contact follows row 0 only while it is ticked
        row(0).findViewById(R.id.item_app_normal_is_contact).performClick();
        typeName(row(0).findViewById(R.id.item_app_normal_name), "李小明");
        assertEquals("", text(R.id.public_contact_name));
        row(0).findViewById(R.id.item_app_normal_is_contact).performClick();
        assertEquals("李小明", text(R.id.public_contact_name));
        assertEquals("61234567", text(R.id.public_contact_phone));

        // The child plus button adds row 2, and its birthday picker opens next.
        click(R.id.normal_yuding_join_child_num_btn_plus);
        row(2).findViewById(R.id.item_app_normal_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's earliest date is eleven years before the default tour date day(7), at local
        // midnight.
        assertEquals(LocalDate.now().plusDays(7).minusYears(11).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(),
                picker.getDatePicker().getMinDate());
        LocalDate born = LocalDate.now().minusYears(5);
        // DatePicker months start at 0, hence the minus one.
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(born.toString(), NormalYuDingActivity.appNormalList.get(2).appNormalBirthday);
        assertEquals("第3個報名者信息:(小童)", AppHost.text(row(2), R.id.item_app_normal_title));
        assertEquals(born.toString(), AppHost.text(row(2), R.id.item_app_normal_birthday));
        // a third adult goes in before the child, in the row that showed the child
        click(R.id.normal_yuding_join_man_num_btn_plus);
        assertEquals("第3個報名者信息:(成人)", AppHost.text(row(2), R.id.item_app_normal_title));
        // The new adult takes row 2 with an empty birthday. The child's birthday moves to row 3.
        assertEquals("", AppHost.text(row(2), R.id.item_app_normal_birthday));
        assertEquals(born.toString(), AppHost.text(row(3), R.id.item_app_normal_birthday));
    }

    @Test
    public void aTourWithoutBoardingPointsStillTakesMorePersons() {
        // Both pickup entries on the test server are set to tour 0, so this tour loads with no
        // boarding points.
        AppHost.server().setData("pickup", 0, "tour", "0");
        AppHost.server().setData("pickup", 1, "tour", "0");
        // The product page is opened directly, because openForm waits for a non-empty boarding
        // point list, which never comes here.
        ProductDetailActivity detail = ProductDetailActivityTest.open(0);
        View book = detail.findViewById(R.id.product_detail_btn_yuding_by_my);
        assertTrue(AppHost.waitFor(() -> book.getVisibility() == View.VISIBLE));
        book.performClick();
        form = AppHost.next(NormalYuDingActivity.class);
        assertTrue(AppHost.waitFor(() -> text(R.id.normal_yuding_total_price).length() > 0));
        // Lets any remaining requests finish before the plus buttons are used.
        settle();
        click(R.id.normal_yuding_join_man_num_btn_plus);
        click(R.id.normal_yuding_join_child_num_btn_plus);
        // Adding people still works with an empty boarding point list: one adult, one more adult
        // and one child make three rows.
        assertEquals("共3人", text(R.id.normal_yuding_total_person_sum));
        assertEquals(3, list(R.id.normal_yuding_applicant_list).getCount());
    }

    @Test
    public void submitChecksStopWithTheirMessages() {
        open(1, 11, 101, false);
        // The checks run in this order: contact name, contact phone, phone format, child and baby
        // birthdays, then each applicant's name, phone and birthday.
        assertSubmitSays("聯絡人姓名不能為空");
        edit(R.id.public_contact_name, "陳大文");
        assertSubmitSays("聯絡人電話不能為空");
        edit(R.id.public_contact_phone, "12345");
        assertSubmitSays("聯絡人電話號碼格式不正確");
        edit(R.id.public_contact_phone, "91234567");
        click(R.id.normal_yuding_join_child_num_btn_plus);
        assertSubmitSays("小童出生日期不能為空");
        // The child takes row 1, and the baby added next takes row 2.
        setBirthday(row(1).findViewById(R.id.item_app_normal_birthday), LocalDate.now().minusYears(5));
        click(R.id.normal_yuding_join_baby_btn_check);
        assertSubmitSays("嬰兒出生日期不能為空");
        setBirthday(row(2).findViewById(R.id.item_app_normal_birthday), LocalDate.now().minusMonths(6));
        assertSubmitSays("第1個報名者中文姓名不能為空");
        typeName(row(0).findViewById(R.id.item_app_normal_name), "陳大文");
        assertSubmitSays("第1個報名者電話/會員號碼不能為空");
        enterPhone(row(0).findViewById(R.id.item_app_normal_phone), "91234567");
        assertSubmitSays("第1個報名者出生日期不能為空");
        setBirthday(row(0).findViewById(R.id.item_app_normal_birthday), LocalDate.of(1980, 1, 1));
        click(R.id.normal_yuding_btn_sure);
        assertEquals(NormalSureOrderActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        // Back clears the form's static lists before a second form is opened in the same test.
        form.onBackPressed();

        // The rail tour's rows use item_app_high fields and add a check on the back_home_number
        // field after the birthday.
        open(2, 14, 102, false);
        assertEquals("高鐵團預訂", text(R.id.public_head_tv));
        View rail = row(0);
        typeName(rail.findViewById(R.id.item_app_high_name), "陳大文");
        enterPhone(rail.findViewById(R.id.item_app_high_phone), "91234567");
        setBirthday(row(0).findViewById(R.id.item_app_high_birthday), LocalDate.of(1980, 1, 1));
        assertSubmitSays("第1個報名者回鄉證號碼不能為空");
        typeName(row(0).findViewById(R.id.item_app_high_back_home_number), "H12345678");
        click(R.id.normal_yuding_btn_sure);
        assertEquals(NormalSureOrderActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
    }

    @Test
    public void totalFollowsFaresCountsRoomsTaxDiscountAndMembers() {
        open(1, 11, 101, false);
        // one adult 1299, insurance 35, tax 80
        assertEquals("總費用：$1,414", text(R.id.normal_yuding_total_price));
        click(R.id.normal_yuding_join_man_num);
        // Picks 3 from the adult count list dialog.
        pick("3");
        click(R.id.normal_yuding_join_child_num_btn_plus);
        // 3 x 1299 + 999, insurance 4 x 35, tax 4 x 80, four people: 3 x 50 off
        assertEquals("$150\n四人或以上每位成人減$50", text(R.id.normal_yuding_discount_price));
        assertEquals("總費用：$5,206", text(R.id.normal_yuding_total_price));
        // A baby adds 335 to the total: 5541 − 5206.
        click(R.id.normal_yuding_join_baby_btn_check);
        assertEquals("共5人", text(R.id.normal_yuding_total_person_sum));
        assertEquals("總費用：$5,541", text(R.id.normal_yuding_total_price));
        // Single rooms add 1800 for this party: 7341 − 5541.
        list(R.id.normal_yuding_house_list).performItemClick(null, 1, 1);
        assertEquals("總費用：$7,341", text(R.id.normal_yuding_total_price));
        enterPhone(row(0).findViewById(R.id.item_app_normal_phone), "61234567");
        // Making row 0 a member takes another 100 off.
        assertEquals("總費用：$7,241", text(R.id.normal_yuding_total_price));
        form.onBackPressed();

        // The group button hides the personal fares and shows a fare table with three rows.
        open(1, 11, 101, true);
        assertEquals(View.GONE, form.findViewById(R.id.normal_yuding_personal_price_layout).getVisibility());
        assertEquals(3, list(R.id.normal_yuding_tuan_price_list).getCount());
        // group fare under 30 people 1250, insurance 35, tax 80
        assertEquals("總費用：$1,365", text(R.id.normal_yuding_total_price));
        enterPhone(row(0).findViewById(R.id.item_app_normal_phone), "61234567");
        // the member pays the group's member fare 1150
        assertEquals("總費用：$1,265", text(R.id.normal_yuding_total_price));
        click(R.id.normal_yuding_join_man_num);
        pick("30");
        // 30 x 1180 less one member's 80, insurance 30 x 35, tax 30 x 80, discount 30 x 50
        assertEquals("總費用：$37,270", text(R.id.normal_yuding_total_price));
        click(R.id.normal_yuding_join_man_num);
        // 41 adults move the count into another fare row of the group table.
        pick("41");
        assertEquals("總費用：$48,515", text(R.id.normal_yuding_total_price));

        pickDate(day(10));
        // the date's fares are 200 lower; the counts start again at one adult
        assertEquals(3, list(R.id.normal_yuding_tuan_price_list).getCount());
        // One adult at the group fare of 1250 − 200 = 1050, plus 35 insurance and 80 tax, gives
        // 1165.
        assertEquals("總費用：$1,165", text(R.id.normal_yuding_total_price));
    }

    @Test
    public void passportPhotosAreTakenOrPickedAndUploaded() throws Exception {
        // Registers MediaStoreStandIn for the MediaStore authority, so media queries made while
        // handling the photo are answered.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        open(3, 13, 103, false);
        assertEquals("飛機團預訂", text(R.id.public_head_tv));
        row(0).findViewById(R.id.item_app_plane_passport_img).performClick();
        // The camera option starts a capture intent. shoot writes a blue picture for it before the
        // result is delivered.
        pick("拍照");
        Intent camera = AppHost.nextIntent();
        OrdersListActivityTest.shoot(camera, Color.BLUE);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppHost.waitFor(() -> NormalYuDingActivity.appPlaneList.get(0).appPlanePassportImg.length() > 0);
        String taken = NormalYuDingActivity.appPlaneList.get(0).appPlanePassportImg;
        // The uploaded photo is served by the local test server at an up<n>.jpg path.
        assertTrue(taken, taken.matches("http://127\\.0\\.0\\.1:\\d+/img/up\\d+\\.jpg"));
        // The served bytes equal those of Util.cameraFile, the file the capture wrote.
        assertArrayEquals(Files.readAllBytes(Util.cameraFile.toPath()), OrdersListActivityTest.bytes(taken));

        row(0).findViewById(R.id.item_app_plane_passport_img).performClick();
        pick("相冊");
        Intent gallery = AppHost.nextIntent();
        assertEquals(PhotoSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery picker is limited to one photo.
        assertEquals(1, gallery.getIntExtra("key_max", 0));
        File picked = OrdersListActivityTest.picture("passport.png", Color.YELLOW);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, OrdersListActivityTest.photos(picked));
        // The local path is stored at once. The uploaded URL arrives later, hence the wait that
        // follows.
        assertEquals(picked.getAbsolutePath(), NormalYuDingActivity.appPlaneList.get(0).appPlanePassportLocalUrl);
        AppHost.waitFor(() -> NormalYuDingActivity.appPlaneList.get(0).appPlanePassportImg.length() > 0);
        String chosen = NormalYuDingActivity.appPlaneList.get(0).appPlanePassportImg;
        assertTrue(chosen, chosen.matches("http://127\\.0\\.0\\.1:\\d+/img/up\\d+\\.png"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), OrdersListActivityTest.bytes(chosen));
    }

    // ---------------------------------------------------------------- helpers

    /** Home, a category of the home grid, the tour in its list, then the tour's personal or group booking button. */
    private void open(int typeId, int categoryId, int tourId, boolean group) {
        form = NormalSureOrderActivityTest.openForm(typeId, categoryId, tourId, group);
        // The total appears once fares have loaded, so callers assert on priced screens.
        assertTrue(AppHost.waitFor(() -> text(R.id.normal_yuding_total_price).length() > 0));
    }

    private void idle() {
        // Runs the tasks posted to the main looper, without waiting for network replies.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the screen's requests have come back: no loading dialog is up any more. */
    private void settle() {
        AppHost.waitFor(() -> {
            // Any showing ProgressDialog holds the wait, whichever screen owns it.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private ListView list(int id) {
        return form.findViewById(id);
    }

    private void click(int id) {
        form.findViewById(id).performClick();
        // Every click settles, so requests it starts have returned before the next assert.
        settle();
    }

    private void edit(int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** The applicant row at this position, scrolled into view. */
    private View row(int position) {
        ListView apps = list(R.id.normal_yuding_applicant_list);
        // Scrolls the row into view and waits until it lies in the visible range.
        apps.setSelection(position);
        AppHost.waitFor(() -> apps.getFirstVisiblePosition() <= position && position <= apps.getLastVisiblePosition());
        // Children are indexed from the first visible row.
        return apps.getChildAt(position - apps.getFirstVisiblePosition());
    }

    /** Taps the item with this text in the app's open list dialog. */
    private void pick(String item) {
        OrdersListActivityTest.pick(ShadowDialog.getLatestDialog(), item);
        // Settles after the pick, since a chosen count or place may start a request.
        settle();
    }


    private void typeName(EditText field, String value) {
        field.requestFocus();
        field.setText(value);
        // The e-mail field takes focus so that editing of the row field ends before the looper is
        // idled.
        form.findViewById(R.id.public_contact_email).requestFocus();
        idle();
    }

    private void enterPhone(View phone, String number) {
        phone.performClick();
        // The phone field opens an input dialog, and its positive button submits the number.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void setBirthday(View birthday, LocalDate date) {
        birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void fillFirstApplicant(String name, String phone, LocalDate born) {
        typeName(row(0).findViewById(R.id.item_app_normal_name), name);
        enterPhone(row(0).findViewById(R.id.item_app_normal_phone), phone);
        setBirthday(row(0).findViewById(R.id.item_app_normal_birthday), born);
    }

    private void assertSubmitSays(String message) {
        ShadowToast.reset();
        // The toast shadow is reset first, so an older toast cannot pass the assert.
        click(R.id.normal_yuding_btn_sure);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the date popup and taps the day in its calendar, turning the month when needed. */
    private void pickDate(String date) {
        click(R.id.normal_yuding_btn_select_date);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        KCalendar calendar = content.findViewById(R.id.popupwindow_calendar);
        LocalDate target = LocalDate.parse(date);
        // Turns months forward until the calendar shows the target month and year. Only forward
        // turns are made.
        while (calendar.getCalendarMonth() != target.getMonthValue() || calendar.getCalendarYear() != target.getYear()) {
            content.findViewById(R.id.popupwindow_calendar_next_month).performClick();
        }
        idle();
        LocalDate first = target.withDayOfMonth(1);
        // getValue gives Monday 1 to Sunday 7, so % 7 maps Sunday to 0 and gridStart is the Sunday
        // on or before the first. If the first is a Wednesday, gridStart is 3 days earlier.
        LocalDate gridStart = first.minusDays(first.getDayOfWeek().getValue() % 7);
        int offset = (int) ChronoUnit.DAYS.between(gridStart, target);
        // Week rows start at child 1. With the first on a Wednesday and a target on the 10th,
        // offset is 12, giving child 2 and cell 5.
        ViewGroup week = (ViewGroup) calendar.getChildAt(1 + offset / 7);
        View cell = week.getChildAt(offset % 7);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = week.getTop() + week.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The total is read between down and up, so it is the old date's total the wait below
        // compares against.
        String total = text(R.id.normal_yuding_total_price);
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(AppHost.waitFor(() -> !popup.isShowing()));
        // the new date's fares differ, so the total changes once they are in
        assertTrue(AppHost.waitFor(() -> !text(R.id.normal_yuding_total_price).equals(total)));
        settle();
    }
}
