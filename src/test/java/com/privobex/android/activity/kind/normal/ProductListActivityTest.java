/*
 * Tests the tour list screen reached four ways: a home category, the home search, a scanned QR
 * code, and its own search panel. The static helpers are shared with the detail test. rows() waits
 * for an exact row count, dates() builds the expected departure line relative to today, pick()
 * taps an entry of the showing list dialog after checking its title, and pickDate() confirms a day
 * in the showing date picker. Every test starts from AppHost.home(), and the scan test feeds the
 * camera a generated QR image through a system property. Assertions cover row contents, filtering
 * of unpriced tours, the extras sent to the detail screen, and the one-time ad banner.
 */
package com.privobex.android.activity.kind.normal;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.notify.NewsDetailActivity;
import com.privobex.android.bean.MsgBean;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.zxing.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductListActivityTest {

    /** Waits for the list to show this many rows and gives the row views. */
    static ListView rows(ProductListActivity list, int count) {
        ListView lv = list.getListView();
        // The message reads the adapter count before waiting; −1 means no adapter was set yet.
        assertTrue("rows: " + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()),
                AppHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() >= Math.min(count, 1)));
        return lv;
    }

    /** "出發日期：DD/MM至DD/MM" of departures so many days from today. */
    static String dates(int first, int last) {
        // Departure days render as day/month with two digits each; the line covers today + first
        // to today + last.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM");
        return "出發日期：" + LocalDate.now().plusDays(first).format(f) + "至" + LocalDate.now().plusDays(last).format(f);
    }

    /** Picks an entry of the app's list dialog that is showing. */
    static void pick(String title, int position) {
        // The latest dialog must be showing and already contain its ListView, because the dialog's
        // entries come from the server.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null));
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Finding the title text confirms that the expected dialog is the one open before an entry
        // is tapped.
        assertNotNull("dialog " + title, AppHost.find(decor, title));
        ListView items = AppHost.find(decor, ListView.class);
        items.performItemClick(items.getChildAt(position), position, position);
    }

    /** Sets the date picker that is showing to a day so many days from today and confirms it. */
    static String pickDate(int days) {
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.now().plusDays(days);
        // DatePickerDialog months start at 0 while LocalDate months start at 1, hence the − 1.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> !picker.isShowing());
        // Returns the day in ISO form, year-month-day, which the search field is expected to show
        // verbatim.
        return d.toString();
    }



    @Test
    public void aCategoryListsItsPricedToursAndOpensOne() {
        MainActivity main = AppHost.home();
        // Category 12 is the one titled 國內長線.
        AppHost.openCategory(main, 1, 12);
        ProductListActivity list = AppHost.next(ProductListActivity.class);
        assertEquals("國內長線", text(list, R.id.public_head_tv));
        // 103 and 105 are in this category; 105 has no price yet (0) and stays out
        ListView lv = rows(list, 1);
        View row = lv.getChildAt(0);
        assertEquals("上海杭州五天遊", text(row, R.id.item_product_Name));
        assertEquals("來回機票，西湖遊船。", text(row, R.id.item_product_desc));
        // The price 3499 is shown with a dollar sign and a thousands separator, as "$3,499".
        assertEquals("$3,499", text(row, R.id.item_product_price));
        assertEquals(dates(9, 23), text(row, R.id.item_product_data));

        lv.performItemClick(row, 0, lv.getAdapter().getItemId(0));
        ProductDetailActivity detail = AppHost.next(ProductDetailActivity.class);
        Intent opened = detail.getIntent();
        assertEquals(103, opened.getIntExtra("productId", 0));
        assertEquals("上海杭州五天遊", opened.getStringExtra("productName"));
        // The detail gets the tour's own kind, 3.
        assertEquals(3, opened.getIntExtra("typeId", 0));
        // A normal tap adds no isSaoYiSao extra; compare the scanned list below.
        assertNull(opened.getStringExtra("isSaoYiSao"));
    }

    @Test
    public void theHomeSearchAndTheListsOwnSearchPanelQueryTheTours() {
        MainActivity main = AppHost.home();
        main.findViewById(R.id.public_head_btn_search).performClick();
        ((EditText) main.findViewById(R.id.public_search_group_no)).setText("hk3d");
        main.findViewById(R.id.public_btn_search).performClick();
        ProductListActivity list = AppHost.next(ProductListActivity.class);
        assertEquals("報團搜尋", text(list, R.id.public_head_tv));
        assertEquals("香港主題樂園三天遊", text(rows(list, 1).getChildAt(0), R.id.item_product_Name));

        // the list's own panel: area, days and date picked from the server's lists, searched in place
        View panel = list.findViewById(R.id.public_search_layout);
        // The panel stays hidden until the list's head search button is pressed.
        assertEquals(View.GONE, panel.getVisibility());
        list.findViewById(R.id.public_head_btn_search).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) list.findViewById(R.id.public_search_group_no)).setText("");
        list.findViewById(R.id.public_search_area_name).performClick();
        // Entry 3 of the server's area list is 華東, and entry 3 of the day list below is 5天.
        pick("請選擇地區", 3);
        assertEquals("華東", text(list, R.id.public_search_area_name));
        list.findViewById(R.id.public_search_day).performClick();
        pick("請選擇天數", 3);
        assertEquals("5天", text(list, R.id.public_search_day));
        list.findViewById(R.id.public_search_date).performClick();
        String date = pickDate(16);
        assertEquals(date, text(list, R.id.public_search_date));
        list.findViewById(R.id.public_btn_search).performClick();
        ListView lv = rows(list, 1);
        // The earlier list also had exactly one row, so the row count alone cannot show the new
        // search has returned; the row's name is waited on as well.
        assertTrue(AppHost.waitFor(() -> "上海杭州五天遊".equals(text(lv.getChildAt(0), R.id.item_product_Name))));

        // a day with no departure of that area and length: nothing
        list.findViewById(R.id.public_search_date).performClick();
        // 17 days ahead misses tour 103's departure, so the same area and day search finds
        // nothing.
        pickDate(17);
        list.findViewById(R.id.public_btn_search).performClick();
        rows(list, 0);
    }

    @Test
    public void aScannedListOfToursShowsThemAsScanned() throws Exception {
        MainActivity main = AppHost.home();
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        // The link names tours 104 and 105, so the scanned list is asked for both.
        BitMatrix qr = new QRCodeWriter().encode("http://www.tours.example/revamp/tour.php?TourID=104,105&promo=MO&sales=S02",
                BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Set QR modules become black pixels (0) and all others white (0xFFFFFF).
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(image, "png", frame);
        // The frame's path is set in this property before the scan button is pressed.
        System.setProperty("privobex.camera.frame", frame.getPath());
        main.findViewById(R.id.public_head_btn_scan).performClick();
        // The capture screen opens first; the list follows once the code has been read.
        AppHost.next(CaptureActivity.class);
        ProductListActivity list = AppHost.next(ProductListActivity.class);

        assertEquals("大航假期", text(list, R.id.public_head_tv));
        // A scanned list hides its search button as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.public_head_btn_search).getVisibility());
        // 105 has no price yet and stays out
        ListView lv = rows(list, 1);
        assertEquals("澳門美食一天遊", text(lv.getChildAt(0), R.id.item_product_Name));
        assertEquals("$499", text(lv.getChildAt(0), R.id.item_product_price));
        assertEquals(dates(3, 22), text(lv.getChildAt(0), R.id.item_product_data));
        // The id 104 is passed straight in as the item id.
        lv.performItemClick(lv.getChildAt(0), 0, 104);
        Intent opened = AppHost.nextIntent();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(104, opened.getIntExtra("productId", 0));
        // A scanned list marks the detail with the extra isSaoYiSao, whose value is its own name.
        assertEquals("isSaoYiSao", opened.getStringExtra("isSaoYiSao"));
    }

    @Test
    public void theAdBannerShowsOnceAndOpensAsNews() {
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 1, 11);
        ProductListActivity list = AppHost.next(ProductListActivity.class);
        View ad = list.findViewById(R.id.ad_root_layout);
        assertTrue(AppHost.waitFor(() -> ad.getVisibility() == View.VISIBLE));
        // StaticUtils.adSum is static and counts banners shown; it stands at 1 after the first
        // list.
        assertEquals(1, StaticUtils.adSum);
        list.findViewById(R.id.ad_image_view).performClick();
        Intent news = AppHost.next(NewsDetailActivity.class).getIntent();
        MsgBean msg = (MsgBean) news.getSerializableExtra("msgBean");
        assertEquals(1, msg.msgId);
        assertEquals("暑期優惠", msg.msgContent);
        assertEquals("http://www.tours.example/revamp/summer.php", msg.msgUrl);
        assertTrue(msg.msgImage, msg.msgImage.endsWith("/img/ad1.png"));
        // Tapping the banner also hides it on this list.
        assertEquals(View.GONE, ad.getVisibility());

        // once shown, later lists don't ask again
        AppHost.openCategory(main, 1, 12);
        ProductListActivity other = AppHost.next(ProductListActivity.class);
        // Waiting for the row makes sure this list has loaded before the banner's state is read.
        rows(other, 1);
        assertEquals(View.GONE, other.findViewById(R.id.ad_root_layout).getVisibility());
    }
}
