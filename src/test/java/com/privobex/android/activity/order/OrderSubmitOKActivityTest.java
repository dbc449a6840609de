/*
 * Robolectric tests of the booking-submitted screen, reached by filling in and submitting the
 * booking form rather than starting the activity directly. submitTour104 fills the form for one
 * adult and enters phone and birthday through their dialogs. It then confirms the review screen,
 * and bookTour104 takes the OrderSubmitOKActivity that started. The first test checks the order
 * number, both messages, the payment picture and the two taps. The second recreates the screen
 * before its replies come, then checks that the new instance still fills in and no dialog is left
 * open.
 */
package com.privobex.android.activity.order;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.NormalSureOrderActivity;
import com.privobex.android.activity.kind.normal.NormalSureOrderActivityTest;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.image.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screen shown once a tour booking has been submitted, reached by booking a tour from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OrderSubmitOKActivityTest {

    @Test
    public void showsTheOrderNumberTheMessageAndThePaymentMethods() {
        OrderSubmitOKActivity done = bookTour104();
        String orderNo = done.getIntent().getStringExtra("orderNo");
        // The number is T, then six digits, then at least one more, as in T1234567. orderNo is the
        // assert message, so a failure shows it.
        assertTrue(orderNo, orderNo.matches("T\\d{6}\\d+"));
        assertEquals("您的訂單已成功提交，我們會盡快與您聯絡。\n訂單編號：" + orderNo, text(done, R.id.submit_order_ok_text));
        // The first text is built from the intent's orderNo, but this one comes from the server
        // and has to be waited for.
        assertTrue(AppHost.waitFor(() -> text(done, R.id.submit_order_ok_text_msg).length() > 0));
        assertEquals("多謝預訂！職員會盡快與你聯絡確認訂單，請於確認後兩小時內付款並上傳收據。", text(done, R.id.submit_order_ok_text_msg));

        ImageView payment = (ImageView) done.findViewById(R.id.submit_order_ok_payment_method_image);
        assertTrue(AppHost.waitFor(() -> payment.getDrawable() != null)); // the payment methods' picture is coming
        // A tap on the payment picture opens it in the image pager.
        payment.performClick();
        Intent pager = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager receives the payment picture's address under big_smail_images.
        assertTrue(pager.getStringArrayListExtra("big_smail_images").get(0).endsWith("/img/paymethod.png"));
        done.findViewById(R.id.submit_order_ok_btn_sure).performClick();
        // The confirm button leads on to the orders list.
        assertEquals(OrdersListActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
    }

    @Test
    public void turningTheScreenBeforeTheRepliesComeClosesItsDialogAndTheNewOneShowsThem() {
        submitTour104();
        // turnBeforeReplies recreates the screen from the submit intent before any reply arrives,
        // and returns the new instance.
        OrderSubmitOKActivity done = AppHost.turnBeforeReplies(OrderSubmitOKActivity.class, AppHost.nextIntent());
        // the first screen's replies come now that it is destroyed, then the new one's
        assertTrue(AppHost.waitFor(() -> text(done, R.id.submit_order_ok_text_msg).length() > 0));
        ImageView payment = (ImageView) done.findViewById(R.id.submit_order_ok_payment_method_image);
        assertTrue(AppHost.waitFor(() -> payment.getDrawable() != null));
        // The latest dialog must not still be showing once the new screen has its replies.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static OrderSubmitOKActivity bookTour104() {
        submitTour104();
        return AppHost.next(OrderSubmitOKActivity.class);
    }

    /** Home, a category, the tour, its booking form filled for one adult, the review, then the submit. */
    private static void submitTour104() {
        // Opens the booking form of tour 104 from home through a category.
        NormalYuDingActivity form = NormalSureOrderActivityTest.openForm(1, 11, 104, false);
        ListView apps = form.findViewById(R.id.normal_yuding_applicant_list);
        EditText name = apps.getChildAt(0).findViewById(R.id.item_app_normal_name);
        // Focus leaves the name after it is typed, as when a user moves on to another field.
        name.requestFocus();
        name.setText("陳大文");
        form.findViewById(R.id.public_contact_email).requestFocus();
        // The phone is entered through a dialog opened from the row, not typed in place.
        apps.getChildAt(0).findViewById(R.id.item_app_normal_phone).performClick();
        AlertDialog phone = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.dialog_et)).setText("91234567");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor's result is ignored; it only lets the dialog close before the next tap.
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        apps.getChildAt(0).findViewById(R.id.item_app_normal_birthday).performClick();
        DatePickerDialog born = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so this is 1 January 1980.
        born.updateDate(1980, 0, 1);
        born.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> !born.isShowing());
        // The form's confirm opens the review screen, and the review's confirm submits the
        // booking.
        form.findViewById(R.id.normal_yuding_btn_sure).performClick();
        NormalSureOrderActivity review = AppHost.next(NormalSureOrderActivity.class);
        review.findViewById(R.id.normal_sure_btn_sure).performClick();
    }
}
