/*
 * Checks that a ferry booking's detail screen shows the order, and that a receipt taken with the
 * camera is uploaded. Before any receipt exists, tapping the order image opens ImagePagerActivity
 * with the server's payment-method picture. After a green picture is "taken" through the camera
 * intent and its result is delivered, the test waits for the server to hold the receipt and for
 * the list behind to reload. It then compares the uploaded bytes with the file and checks that the
 * image now opens the receipt. bigImage does the wait, tap and intent check for both image checks.
 */
package com.privobex.android.activity.order.chuanpiao;

import static com.privobex.android.AppHost.day;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;

import com.privobex.android.AppHost;
import com.privobex.android.MediaStoreStandIn;
import com.privobex.android.R;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.order.OrdersListActivityTest;
import com.privobex.android.image.ImagePagerActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class COrderDetailActivityTest {

    @Test
    public void ferryOrderShowsItsDetailAndPaymentMethodAndTakesAReceipt() throws Exception {
        JSONObject ferry = OrdersListActivityTest.bookFerry();
        OrdersListActivity list = OrdersListActivityTest.openList();
        COrderDetailActivity detail = OrdersListActivityTest.openDetail(list, ferry, COrderDetailActivity.class);
        assertEquals(ferry.getString("bookingID"), detail.getIntent().getStringExtra("orderId"));
        // The list passes the order state as an int extra. With 0 as the default, a missing extra
        // fails here.
        assertEquals(2, detail.getIntent().getIntExtra("orderState", 0));

        assertTrue(AppHost.waitFor(() -> text(detail, R.id.chuanpiao_order_detail_name).length() > 0));
        assertEquals("港澳來回船票", text(detail, R.id.chuanpiao_order_detail_name));
        assertEquals(day(6), text(detail, R.id.chuanpiao_order_detail_go_data));
        assertEquals("08:00", text(detail, R.id.chuanpiao_order_detail_go_time));
        assertEquals(day(7), text(detail, R.id.chuanpiao_order_detail_back_data));
        assertEquals("15:00", text(detail, R.id.chuanpiao_order_detail_back_time));
        assertEquals("數量：2", text(detail, R.id.chuanpiao_order_detail_total_piao_num));
        assertEquals("總費用：$350", text(detail, R.id.chuanpiao_order_detail_total_price));
        assertEquals("聯絡人姓名：陳大文", text(detail, R.id.public_contact_sure_name));

        // no receipt yet: the image is the payment method, shown large on a tap
        String server = System.getProperty("privobex.server");
        assertEquals(server + "/img/paymethod.png", bigImage(detail));

        // the receipt taken with the camera goes to the server and replaces the image
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        detail.findViewById(R.id.chuanpiao_order_detail_btn_up_img).performClick();
        OrdersListActivityTest.pick(ShadowDialog.getLatestDialog(), "拍照");
        // nextIntent takes the camera intent that the detail started after 拍照 was picked.
        Intent camera = AppHost.nextIntent();
        // shoot plays the camera's part for that intent with a green picture. Its returned file is
        // compared byte for byte with the upload below.
        File shot = OrdersListActivityTest.shoot(camera, Color.GREEN);
        // The current adapter object is kept so that a reload can be spotted by identity (!=)
        // rather than by content.
        Object shown = list.getListAdapter();
        // The result carries null data. The activity therefore has to find the picture without
        // reading it from the result intent.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);

        // receipt(ferry) is empty until the upload has been stored for this booking, so the test
        // waits on it.
        assertTrue(AppHost.waitFor(() -> !OrdersListActivityTest.receipt(ferry).isEmpty()));
        // once the order has it, the list behind loads the orders again
        assertTrue(AppHost.waitFor(() -> list.getListAdapter() != shown));
        String receipt = OrdersListActivityTest.receipt(ferry);
        // Equal bytes show the server holds exactly the picture file that was shot.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), OrdersListActivityTest.bytes(receipt));
        // After the upload, the same tap opens the receipt's URL instead of the payment-method
        // picture.
        assertEquals(receipt, bigImage(detail));
    }

    /**
     * Waits until the activity's imageUrl field is set, taps the image, and checks that the next
     * intent targets ImagePagerActivity. It returns the first URL in "big_smail_images", which is
     * the URL the viewer would open.
     */
    private static String bigImage(COrderDetailActivity detail) {
        assertTrue(AppHost.waitFor(() -> detail.imageUrl != null && !detail.imageUrl.isEmpty()));
        detail.findViewById(R.id.chuanpiao_order_detail_image).performClick();
        Intent big = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), big.getComponent().getClassName());
        return big.getStringArrayListExtra("big_smail_images").get(0);
    }
}
