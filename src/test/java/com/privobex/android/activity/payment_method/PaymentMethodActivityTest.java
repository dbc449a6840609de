/*
 * Checks PaymentMethodActivity, which is opened from the main menu. The first test waits until the
 * server's picture has replaced the placeholder and then taps it. It checks that
 * ImagePagerActivity gets exactly one URL, at position 0, pointing at the local server's
 * paymethod.png, and that its pager shows one page. The second test turns the screen before the
 * server replies. It checks that the new activity still gets the picture and that the loading
 * dialog does not stay open.
 */
package com.privobex.android.activity.payment_method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.image.ImagePagerActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodActivityTest {

    @Test
    public void paymentPictureFromTheServerOpensInTheViewer() {
        // openMenuRow opens the given row of the home screen's side menu and returns the activity
        // started for it.
        PaymentMethodActivity pay = AppHost.openMenuRow(AppHost.home(), R.id.btn_left_menu_payment_method_layout, PaymentMethodActivity.class);
        ImageView image = (ImageView) pay.findViewById(R.id.payment_method_image);
        // the placeholder is a plain bitmap; Glide's result replaces it once the picture has come
        assertTrue(AppHost.waitFor(() -> {
            Drawable d = image.getDrawable();
            return d != null && !(d instanceof BitmapDrawable);
        }));

        image.performClick();
        ImagePagerActivity viewer = AppHost.next(ImagePagerActivity.class);
        Intent intent = viewer.getIntent();
        // With -1 as the default, a missing "image_position" extra fails rather than reading as 0.
        assertEquals(0, intent.getIntExtra("image_position", -1));
        ArrayList<String> urls = intent.getStringArrayListExtra("big_smail_images");
        assertEquals(1, urls.size());
        // The URL is on the loopback address with any port. It is also passed as the failure
        // message, so a mismatch shows the actual URL.
        assertTrue(urls.get(0), urls.get(0).matches("http://127\\.0\\.0\\.1:\\d+/img/paymethod\\.png"));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_big_smail_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // The pager has one child only once its single page has been created.
        assertTrue(AppHost.waitFor(() -> pager.getChildCount() == 1));
    }

    @Test
    public void turningTheScreenBeforeThePictureComesClosesItsDialogAndTheNewOneShowsIt() {
        MainActivity main = AppHost.home();
        // The header's left button opens the side menu before the payment-method row is clicked.
        main.findViewById(R.id.public_head_btn_left).performClick();
        main.findViewById(R.id.btn_left_menu_payment_method_layout).performClick();
        // turnBeforeReplies starts the activity from the intent and turns the screen before any
        // server reply arrives, returning the new instance.
        PaymentMethodActivity pay = AppHost.turnBeforeReplies(PaymentMethodActivity.class, AppHost.nextIntent());
        // the first screen's reply comes now that it is destroyed, then the new one's
        ImageView image = (ImageView) pay.findViewById(R.id.payment_method_image);
        assertTrue(AppHost.waitFor(() -> image.getDrawable() != null && !(image.getDrawable() instanceof BitmapDrawable)));
        // The latest dialog must not be showing. A loading dialog left open by the destroyed first
        // screen would fail this check.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
