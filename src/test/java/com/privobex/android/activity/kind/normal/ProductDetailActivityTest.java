/*
 * Drives the tour detail screen end to end on Robolectric, always entering through the home screen
 * and the 港澳遊 category list so the detail activity gets the same extras a real tap would give. The
 * shared helpers are chained in order: open() walks home, list and row and then blocks until the
 * detail has loaded, book() taps a booking button and hands back the booking screen's intent, and
 * visibility() reads a view's state. The tests check the title and leaflet pages, the booking
 * buttons and insurance toggle set by the server, and the share intent built from the leaflet
 * images once they are saved.
 */
package com.privobex.android.activity.kind.normal;

import static com.privobex.android.activity.kind.normal.ProductListActivityTest.rows;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.util.DownImageUtils;
import com.privobex.android.util.VersionUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailActivityTest {

    /**
     * Description text of tour 101 as the server returns it; open() compares against it to know
     * the detail has finished loading.
     */
    static final String TERMS = "報名須知：1. 報名時須繳付全數團費。 2. 出發前七日內取消，團費恕不退還。 3. 旅客須自行確保旅遊證件有效。";

    /** Home, the 港澳遊 list (101, 102, 104), then the tour of that row. */
    static ProductDetailActivity open(int row) {
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 1, 11);
        ProductListActivity list = AppHost.next(ProductListActivity.class);
        ListView lv = rows(list, 3);
        // The item id comes from the list's own adapter, so the list's click handler receives the
        // same id a real tap would give.
        lv.performItemClick(lv.getChildAt(row), row, lv.getAdapter().getItemId(row));
        ProductDetailActivity detail = AppHost.next(ProductDetailActivity.class);
        // Detail content arrives asynchronously, so this waits for three signs together: the share
        // button is visible, the leaflet adapter is set, and the description matches TERMS.
        assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.product_detail_btn_share).getVisibility() == View.VISIBLE
                && detail.getListAdapter() != null && TERMS.equals(text(detail, R.id.product_detail_des))));
        return detail;
    }

    static int visibility(ProductDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    /** Taps a booking button; NormalYuDingActivity opens with what it reads. */
    static Intent book(ProductDetailActivity detail, int button) {
        // The click is synchronous, so the booking activity is already queued when AppHost.next
        // looks for it.
        detail.findViewById(button).performClick();
        return AppHost.next(NormalYuDingActivity.class).getIntent();
    }

    @Test
    public void theLeafletAndTermsOfATourAreShown() {
        ProductDetailActivity detail = open(0);
        assertEquals("香港主題樂園三天遊", text(detail, R.id.public_head_tv));
        assertEquals(View.GONE, visibility(detail, R.id.public_head_btn_search));
        ListView pages = detail.getListView();
        // Tour 101 has a two-page leaflet, one adapter entry per page.
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(AppHost.waitFor(() -> pages.getChildCount() > 0));
        // the pages are full width and keep the leaflet's 768:1086 shape
        View page = pages.getChildAt(0).findViewById(R.id.item_pdf_image);
        // Height is derived as (int)(1086 × width / 768); for a width of 1080 that gives 1086 ×
        // 1080 / 768 = 1527.1875, truncated to 1527.
        assertEquals((int) (1086f * page.getLayoutParams().width / 768f), page.getLayoutParams().height);

        // The view is child 0 but the position is 1; the viewer's image_position follows the
        // position argument, not the view.
        pages.performItemClick(pages.getChildAt(0), 1, 1);
        Intent viewer = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("image_position", -1));
        ArrayList<String> urls = viewer.getStringArrayListExtra("big_smail_images");
        assertEquals(2, urls.size());
        // The port is left open in the pattern because the local test server's port changes from
        // run to run.
        assertTrue(urls.get(0), urls.get(0).matches("http://127\\.0\\.0\\.1:\\d+/img/lf101a\\.png"));
        assertTrue(urls.get(1), urls.get(1).endsWith("/img/lf101b.png"));
    }

    @Test
    public void theBookingButtonsOpenTheBookingWithWhatTheServerAllows() {
        ProductDetailActivity detail = open(0);
        assertEquals(View.VISIBLE, visibility(detail, R.id.product_detail_btn_yuding_by_my));
        assertEquals(View.VISIBLE, visibility(detail, R.id.product_detail_btn_yuding_by_tuan));
        assertEquals(View.VISIBLE, visibility(detail, R.id.product_detail_buy_safe));

        Intent my = book(detail, R.id.product_detail_btn_yuding_by_my);
        assertEquals(1, my.getIntExtra("typeId", 0));
        assertEquals(101, my.getIntExtra("productId", 0));
        assertEquals("香港主題樂園三天遊", my.getStringExtra("productName"));
        assertEquals("yuding_by_my", my.getStringExtra("yuding_method"));
        // Insurance is on by default, so the first booking carries isBuySafe true.
        assertTrue(my.getBooleanExtra("isBuySafe", false));

        // ticking 不購買旅遊保險 books without insurance; ticking it off again with
        detail.findViewById(R.id.product_detail_buy_safe).performClick();
        Intent group = book(detail, R.id.product_detail_btn_yuding_by_tuan);
        assertEquals("yuding_by_tuan", group.getStringExtra("yuding_method"));
        assertEquals(101, group.getIntExtra("productId", 0));
        assertFalse(group.getBooleanExtra("isBuySafe", true));
        // A second click turns the insurance checkbox back on, and the next booking carries
        // isBuySafe true again.
        detail.findViewById(R.id.product_detail_buy_safe).performClick();
        assertTrue(book(detail, R.id.product_detail_btn_yuding_by_my).getBooleanExtra("isBuySafe", false));
    }

    @Test
    public void theKindAndOptionsOfABookingComeFromTheServer() {
        // 102 is a rail tour listed under 港澳遊, whose list sends the tapped tour's own kind (2)
        ProductDetailActivity rail = open(1);
        // The detail received kind 2 even though it was reached from category 1.
        assertEquals(2, rail.getIntent().getIntExtra("typeId", 0));
        assertEquals(View.GONE, visibility(rail, R.id.product_detail_btn_yuding_by_tuan));
        assertEquals(View.VISIBLE, visibility(rail, R.id.product_detail_buy_safe));
        Intent booking = book(rail, R.id.product_detail_btn_yuding_by_my);
        // The booking passes on the kind the detail received rather than the category it was
        // listed under.
        assertEquals(2, booking.getIntExtra("typeId", 0));
        assertEquals(102, booking.getIntExtra("productId", 0));

        // 104: no group booking, no insurance offered
        ProductDetailActivity macau = open(2);
        assertEquals(View.VISIBLE, visibility(macau, R.id.product_detail_btn_yuding_by_my));
        assertEquals(View.GONE, visibility(macau, R.id.product_detail_btn_yuding_by_tuan));
        assertEquals(View.GONE, visibility(macau, R.id.product_detail_buy_safe));
    }

    @Test
    public void sharingSendsTheTourLinkWithItsLeaflet() {
        ProductDetailActivity detail = open(0);
        ArrayList<String> urls = new ArrayList<>();
        // Adapter items are the leaflet image URLs as strings; the share check compares saved
        // files built from this same list.
        for (int i = 0; i < detail.getListAdapter().getCount(); i++) urls.add((String) detail.getListAdapter().getItem(i));
        // the leaflet is saved on the device in the background when it is shown
        assertTrue(AppHost.waitFor(() -> DownImageUtils.getImages(detail, urls, VersionUtil.getImgFiles()).size() == 2));

        detail.findViewById(R.id.product_detail_btn_share).performClick();
        Intent chooser = AppHost.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("香港主題樂園三天遊", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the tour name, three spaces, then the tour's web link with TourID 101.
        assertEquals("香港主題樂園三天遊   http://www.tours.example/revamp/tour.php?TourID=101", share.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The streamed URIs must match getImages for the same URLs, in the same order, so both
        // leaflet pages are attached.
        assertEquals(DownImageUtils.getImages(detail, urls, VersionUtil.getImgFiles()), images);
    }
}
