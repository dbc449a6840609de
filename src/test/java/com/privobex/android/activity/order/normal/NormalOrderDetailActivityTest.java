/*
 * Checks the detail screen of a flight tour order in two tests. The first reads the tour and
 * applicant labels and uploads a passport photo picked from the album. The photo's URL is stored
 * on entry 0 of the static NormalOrderDetailActivity.appPlaneList. The test checks that the
 * order's own image still opens the payment-method picture. It then edits the English given name,
 * confirms the update, and checks the applicant the server stored. The second test first triggers
 * a phone-format error, which stops the update before the confirmation. It then clears the first
 * applicant's Chinese name, which is refused after the confirmation, and checks that the server
 * still holds the booking's values.
 */
package com.privobex.android.activity.order.normal;

import static com.privobex.android.AppHost.day;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.order.OrdersListActivityTest;
import com.privobex.android.image.ImagePagerActivity;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NormalOrderDetailActivityTest {

    @Test
    public void flightTourOrderSendsTheApplicantEditedWithItsPassportPhoto() throws Exception {
        // The argument is the applicant's phone. "91234567" passes the update's phone check, while
        // the second test's "1234" does not.
        JSONObject tour = OrdersListActivityTest.bookTour("91234567");
        OrdersListActivity list = OrdersListActivityTest.openList();
        NormalOrderDetailActivity detail = OrdersListActivityTest.openDetail(list, tour, NormalOrderDetailActivity.class);
        // The list passes the product type as an int extra. With 0 as the default, a missing extra
        // fails.
        assertEquals(3, detail.getIntent().getIntExtra("orderProductType", 0));
        ListView applicants = (ListView) detail.findViewById(R.id.normal_order_detail_applicant_list);
        assertTrue(AppHost.waitFor(() -> applicants.getChildCount() == 1));

        assertEquals("上海杭州五天遊", text(detail, R.id.normal_order_detail_tuan_name));
        assertEquals(day(9), text(detail, R.id.normal_order_detail_btn_select_date));
        assertEquals("成人:1", text(detail, R.id.normal_order_detail_man_sum));
        assertEquals("共1人", text(detail, R.id.normal_order_detail_total_person_sum));
        assertEquals("兩人一房", text(detail, R.id.normal_order_detail_room_type));
        // For this booking the discount row is hidden rather than shown empty.
        assertEquals(View.GONE, detail.findViewById(R.id.normal_order_detail_discount_price).getVisibility());
        // trim() drops leading and trailing spaces from the label before it is compared.
        assertEquals("$420", text(detail, R.id.normal_order_detail_tax_price).trim());
        assertEquals("總費用：$4,379", text(detail, R.id.normal_order_detail_total_price));

        View applicant = applicants.getChildAt(0);
        assertEquals("第1個報名者信息:", text(applicant, R.id.item_app_plane_title));
        assertEquals("陳大文", text(applicant, R.id.item_app_plane_name));
        assertEquals("CHAN", text(applicant, R.id.item_app_plane_eng_first_name));
        assertEquals("K1234567", text(applicant, R.id.item_app_plane_passport));
        assertEquals("2030-01-31", text(applicant, R.id.item_app_plane_credentials_validity_date));
        assertEquals("香港國際機場一號客運大樓 B 櫃位", text(applicant, R.id.item_app_plane_geton_place));

        // the passport photo picked in the album is uploaded for this applicant
        applicant.findViewById(R.id.item_app_plane_passport_img).performClick();
        // Picking 相冊 leads to PhotoSelectorActivity, not the camera, and the next assertion checks
        // that target.
        OrdersListActivityTest.pick(ShadowDialog.getLatestDialog(), "相冊");
        Intent picker = AppHost.nextIntent();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File passport = OrdersListActivityTest.picture("passport.png", Color.YELLOW);
        // photos(passport) builds the picker's result data from the yellow file. It is delivered
        // to the detail as if the picker had returned it.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, OrdersListActivityTest.photos(passport));
        // The upload result lands on the static appPlaneList, in the entry for the first
        // applicant. The test waits until that entry's passport URL is non-empty.
        assertTrue(AppHost.waitFor(() -> NormalOrderDetailActivity.appPlaneList.get(0).appPlanePassportImg.length() > 0));
        String passportImage = NormalOrderDetailActivity.appPlaneList.get(0).appPlanePassportImg;
        // Equal bytes show the server received the picked file unchanged.
        assertArrayEquals(Files.readAllBytes(passport.toPath()), OrdersListActivityTest.bytes(passportImage));

        // the order's own image is still the payment method, not the passport
        ImageView image = (ImageView) detail.findViewById(R.id.normal_order_detail_image);
        assertTrue(AppHost.waitFor(() -> image.getDrawable() != null)); // the payment methods' picture is coming
        image.performClick();
        Intent big = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(System.getProperty("privobex.server") + "/img/paymethod.png",
                big.getStringArrayListExtra("big_smail_images").get(0));

        // the English given name typed in, then 更新
        EditText given = (EditText) applicant.findViewById(R.id.item_app_plane_eng_last_name);
        // As in the hotel test, 更新 is pressed while this field still has the focus. The typed name
        // must still reach the server.
        assertTrue(given.requestFocus());
        given.setText("TAI MAN");
        detail.findViewById(R.id.normal_order_detail_btn_update).performClick();
        assertTrue(AppHost.waitFor(() -> "確定更新訂單嗎？".equals(OrdersListActivityTest.alert())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "訂單資料已更新成功。".equals(OrdersListActivityTest.alert())));

        // stored(tour) reads what the server holds. The name and passport number are unchanged,
        // givenName is the typed text, and passportImage is the URL uploaded above.
        JSONObject sent = OrdersListActivityTest.stored(tour).getJSONArray("applicants").getJSONObject(0);
        assertEquals("陳大文", sent.getString("name"));
        assertEquals("TAI MAN", sent.getString("givenName"));
        assertEquals(passportImage, sent.getString("passportImage"));
        assertEquals("K1234567", sent.getString("passportNo"));
    }

    @Test
    public void updateChecksEachPhoneAndTheFirstApplicantsName() throws Exception {
        JSONObject tour = OrdersListActivityTest.bookTour("1234");
        OrdersListActivity list = OrdersListActivityTest.openList();
        NormalOrderDetailActivity detail = OrdersListActivityTest.openDetail(list, tour, NormalOrderDetailActivity.class);
        ListView applicants = (ListView) detail.findViewById(R.id.normal_order_detail_applicant_list);
        assertTrue(AppHost.waitFor(() -> applicants.getChildCount() == 1));
        View applicant = applicants.getChildAt(0);

        // a phone in the wrong format stays editable and stops the update
        EditText phone = (EditText) applicant.findViewById(R.id.item_app_plane_phone);
        // The stored phone is not locked, so the wrong value can be corrected in the row itself.
        assertTrue(phone.isEnabled());
        detail.findViewById(R.id.normal_order_detail_btn_update).performClick();
        // texts() collects the dialog's strings. The problems dialog is recognised by its 提示
        // title, not by its type.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && OrdersListActivityTest.texts(ShadowDialog.getLatestDialog()).contains("提示")));
        Dialog problems = ShadowDialog.getLatestDialog();
        // Joining every string with "|" lets one contains() check find the message wherever it
        // sits. The message numbers the applicant from 1.
        assertTrue(String.join("|", OrdersListActivityTest.texts(problems)).contains("第1個報名者電話格式不正確"));
        OrdersListActivityTest.press(problems, "確定");
        assertFalse(problems.isShowing());
        // After the problems dialog is closed, no confirmation is asked. The phone check therefore
        // runs before the confirmation.
        assertFalse("確定更新訂單嗎？".equals(OrdersListActivityTest.alert()));

        // a right phone, but no Chinese name for the first applicant (the row as redrawn)
        AppHost.waitFor(() -> true);
        // The row and its fields are fetched again, because the earlier views may have been
        // replaced when the list was redrawn.
        applicant = applicants.getChildAt(0);
        phone = (EditText) applicant.findViewById(R.id.item_app_plane_phone);
        assertTrue(phone.requestFocus());
        phone.setText("61234567");
        EditText name = (EditText) applicant.findViewById(R.id.item_app_plane_name);
        assertTrue(name.requestFocus());
        name.setText("");
        // With a valid phone, the confirmation now appears. The empty name is only refused after
        // the positive button is pressed, as a toast.
        detail.findViewById(R.id.normal_order_detail_btn_update).performClick();
        assertTrue(AppHost.waitFor(() -> "確定更新訂單嗎？".equals(OrdersListActivityTest.alert())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("第一個報名者中文姓名不能為空", ShadowToast.getTextOfLatestToast());
        // The stored applicant still has the booking's name and "1234". Neither refused update was
        // sent.
        JSONObject kept = OrdersListActivityTest.stored(tour).getJSONArray("applicants").getJSONObject(0);
        assertEquals("陳大文", kept.getString("name"));
        assertEquals("1234", kept.getString("telNo"));
    }
}
