/*
 * Robolectric tests of the orders list, plus helpers that the order detail tests share. Bookings
 * are made straight against the server through book. book posts the form, requires result 1 and
 * saves the returned id and number with OrderMgr, so the list finds them among the app's own
 * bookings. openList reaches the list from home through the left menu. row lays the ListView out
 * at 720 by 4000 so each row has a child view to inspect. The receipt tests hand the activity a
 * photo picker or camera result, poll the server until the order's paymentImage is set, then
 * compare the uploaded bytes with the file written.
 */
package com.privobex.android.activity.order;

import static com.privobex.android.AppHost.day;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.MediaStoreStandIn;
import com.privobex.android.R;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.util.AlarmReceiver;
import com.privobex.android.util.Util;
import com.zxm.photoselector.model.PhotoModel;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersListActivityTest {

    @Test
    public void listShowsTheStoredOrdersFromTheServerNewestFirst() throws Exception {
        // Four bookings are made in this order, and the list shows newest first, so the hotel is
        // row 0 and the tour is row 3.
        JSONObject tour = bookTour("91234567");
        JSONObject group = bookGroup();
        JSONObject ferry = bookFerry();
        JSONObject hotel = bookHotel("");

        OrdersListActivity list = openList();
        ListView rows = list.getListView();
        assertEquals("訂單", text(list, R.id.public_head_tv));
        // One row for each order saved with OrderMgr.
        assertEquals(4, rows.getCount());

        View hotelRow = row(list, 0);
        assertEquals("訂單編號：" + hotel.getString("bookingNo"), text(hotelRow, R.id.item_order_no));
        // A hotel row counts rooms instead of people.
        assertEquals("房間數量：1", text(hotelRow, R.id.item_order_person_num));
        // The total 1960.0 is shown with a thousands separator and no decimals.
        assertEquals("總費用： $1,960", text(hotelRow, R.id.item_order_total_price));
        TextView state = (TextView) hotelRow.findViewById(R.id.item_order_state);
        assertEquals("已確認，請付款", state.getText().toString());
        // The confirmed state is drawn in green, #00AA00.
        assertEquals(Color.parseColor("#00AA00"), state.getCurrentTextColor());
        assertEquals(View.VISIBLE, hotelRow.findViewById(R.id.item_order_image).getVisibility());

        View ferryRow = row(list, 1);
        assertEquals("訂單編號：" + ferry.getString("bookingNo"), text(ferryRow, R.id.item_order_no));
        assertEquals("人數：2", text(ferryRow, R.id.item_order_person_num));
        assertEquals("總費用： $350", text(ferryRow, R.id.item_order_total_price));

        View groupRow = row(list, 2);
        assertEquals("訂單編號：" + group.getString("bookingNo"), text(groupRow, R.id.item_order_no));
        assertEquals("人數：25", text(groupRow, R.id.item_order_person_num));
        // The group booking sent no total price. Its row hides the price with INVISIBLE, which
        // keeps its space, and the receipt image with GONE, which does not.
        assertEquals(View.INVISIBLE, groupRow.findViewById(R.id.item_order_total_price).getVisibility());
        assertEquals(View.GONE, groupRow.findViewById(R.id.item_order_image).getVisibility());

        View tourRow = row(list, 3);
        assertEquals("訂單編號：" + tour.getString("bookingNo"), text(tourRow, R.id.item_order_no));
        assertEquals("人數：1", text(tourRow, R.id.item_order_person_num));
        // Only the start is checked: today's date must follow the label.
        assertTrue(text(tourRow, R.id.item_order_date).startsWith("訂單日期：" + day(0)));
    }

    @Test
    public void receiptPickedWithThePhotoPickerIsUploadedAndSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject ferry = bookFerry();
        OrdersListActivity list = openList();

        // With only the ferry booked, its order is row 0.
        row(list, 0).findViewById(R.id.item_order_image).performClick();
        Dialog ways = ShadowDialog.getLatestDialog();
        // An order without a receipt offers two ways to add one.
        assertEquals(2, dialogList(ways).getCount());
        pick(ways, "相冊");
        Intent picker = AppHost.nextIntent();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked for at most one photo.
        assertEquals(1, picker.getIntExtra("key_max", 0));

        File photo = picture("receipt.png", Color.RED);
        // The picker's answer reaches the list as its activity result, with the one photo ticked.
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, photos(photo));
        String image = waitForReceipt(ferry);
        // The address lies under the server named by the privobex.server system property.
        assertTrue(image.startsWith(System.getProperty("privobex.server") + "/img/"));
        // The bytes served at that address equal the picked file, so the picture was uploaded
        // unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), bytes(image));
        // The list's own order model picks up the same address.
        assertTrue(AppHost.waitFor(() -> image.equals(list.orderList.get(0).orderImage)));

        // the order now has a receipt: a third choice shows it large
        row(list, 0).findViewById(R.id.item_order_image).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Once a receipt is stored, the dialog offers a third item.
        assertEquals(3, dialogList(again).getCount());
        pick(again, "查看大圖");
        Intent big = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), big.getComponent().getClassName());
        // The pager opens at position 0 with the receipt as its first image.
        assertEquals(0, big.getIntExtra("image_position", -1));
        assertEquals(image, big.getStringArrayListExtra("big_smail_images").get(0));
    }

    @Test
    public void cameraReceiptNeedsThePermissionAndATakenPhoto() throws Exception {
        JSONObject ferry = bookFerry();
        OrdersListActivity list = openList();

        // no camera permission: it is asked for, and a refusal explains where to turn it on
        takePhoto(list);
        // 200 is the request code the permission result is then returned with.
        assertEquals(200, shadowOf(list).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, a refusal.
        list.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("您需要打開「攝像機」的權限！", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = AppHost.nextIntent();
        // The alert's button opens this app's page in the system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + list.getPackageName()), settings.getData());

        // granted: the camera writes the photo where the app asked, and it is sent as the receipt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // MediaStoreStandIn is registered under MediaStore.AUTHORITY before the camera path runs.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        takePhoto(list);
        Intent camera = AppHost.nextIntent();
        File shot = shoot(camera, Color.BLUE);
        // The camera is asked to write to Util.cameraFile.
        assertEquals(Util.cameraFile, shot);
        // The camera returns no data intent, so the receipt has to come from the written file.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        String image = waitForReceipt(ferry);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), bytes(image));
        assertTrue(AppHost.waitFor(() -> image.equals(list.orderList.get(0).orderImage)));
    }

    private static void takePhoto(OrdersListActivity list) {
        // Opens row 0's receipt dialog and picks the camera item.
        row(list, 0).findViewById(R.id.item_order_image).performClick();
        pick(ShadowDialog.getLatestDialog(), "拍照");
    }

    /** Waits until the stand-in holds a receipt for the order; returns its address. */
    private static String waitForReceipt(JSONObject order) {
        // Polls the server's search answer until paymentImage is non-empty, then asks once more
        // for the value it returns.
        assertTrue("receipt stored", AppHost.waitFor(() -> !receipt(order).isEmpty()));
        return receipt(order);
    }

    // ---- shared with the detail screens' tests

    /** The app from its start: home, the left menu's orders row. */
    public static OrdersListActivity openList() {
        OrdersListActivity list = AppHost.openMenuRow(AppHost.home(), R.id.btn_left_menu_order_layout, OrdersListActivity.class);
        // The adapter is waited for, so callers get a list whose orders have been set.
        assertTrue("orders listed", AppHost.waitFor(() -> list.getListAdapter() != null));
        return list;
    }

    /** Taps the row of this booking and starts the detail screen the list opens. */
    public static <T extends Activity> T openDetail(OrdersListActivity list, JSONObject booking, Class<T> screen) throws Exception {
        ListView rows = list.getListView();
        // Rows are matched by the booking's id in orderList, whose indexes follow the list rows.
        // The first match is clicked, with its position also used as the id.
        String id = booking.getString("bookingID");
        for (int i = 0; i < rows.getCount(); i++) {
            if (id.equals(list.orderList.get(i).orderId)) {
                rows.performItemClick(row(list, i), i, i);
                return AppHost.next(screen);
            }
        }
        // If no row has the id, the test fails with that id in the message.
        throw new AssertionError("no row for booking " + id);
    }

    /** The row view of a position, laid out as the list shows it. */
    public static View row(OrdersListActivity list, int position) {
        ListView rows = list.getListView();
        // Measuring and laying out at 720 by 4000 gives the ListView room to create its rows'
        // views.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        // Children are indexed from the first visible position, so a row that was not laid out
        // gives null.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    public static JSONObject bookGroup() throws Exception {
        // A 25-person package with no total price.
        return book("/api/doBookPackage.php", "totalPerson", "25", "district", "九龍", "date", day(5), "totalDays", "3",
                "contactName", "陳大文", "contactTitle", "女士", "contactTel", "91234567", "contactEmail", "tai@example.com",
                "remark", "要素食", "staffNo", "S001", "deviceId", "robolectric", "version", "android 1.0");
    }

    public static JSONObject bookFerry() throws Exception {
        // Two people on a return trip on set days, with a total of 350.0.
        return book("/api/doBookFerry.php", "totalPerson", "2", "departDate", day(6), "departTime", "08:00",
                "returnDate", day(7), "returnTime", "15:00", "totalPrice", "350.0",
                "contactName", "陳大文", "contactTitle", "先生", "contactTel", "91234567", "contactEmail", "",
                "remark", "", "staffNo", "", "deviceId", "robolectric", "version", "android 1.0");
    }

    /** A hotel room for two nights with one guest named; name2 is left to fill in. */
    public static JSONObject bookHotel(String name2) throws Exception {
        // name2 goes into the applicants JSON text as it is, so it must not contain a quote or
        // backslash.
        return book("/api/doBookHotel.php", "hotelID", "302", "date", day(4), "totalNight", "2", "totalRoom", "1",
                "roomType", "1", "roomTypeName", "標準雙人房", "breakfastPrice", "80.0", "breakfastNum", "2",
                "extraBedPrice", "200.0", "bedNum", "1", "roomPrice", "1160.0", "totalPrice", "1960.0",
                "applicants", "[{\"roomNo\":\"01\",\"name1\":\"陳大文\",\"telNo1\":\"91234567\",\"title1\":\"先生\","
                        + "\"name2\":\"" + name2 + "\",\"telNo2\":\"\",\"title2\":\"先生\"}]",
                "contactName", "陳大文", "contactTitle", "先生", "contactTel", "91234567", "contactEmail", "",
                "remark", "", "staffNo", "", "deviceId", "robolectric", "version", "android 1.0");
    }

    /** The flight tour 103 (tour type 3) for one adult with this phone. */
    public static JSONObject bookTour(String phone) throws Exception {
        // typeID=1 travels on the path and the rest in the form. phone is spliced into the
        // applicants JSON text the same way as name2 in bookHotel.
        return book("/api/doBookTour.php?typeID=1", "tourID", "103", "tourType", "3", "date", day(9), "totalPerson", "1",
                "memberNum", "0", "childNum", "0", "babyNum", "0", "insuranceAmt", "60.0", "discountAmt", "0.0",
                "optionalAmt", "420.0", "roomRule", "1", "isPackage", "0", "totalAmt", "4379.0",
                "applicants", "[{\"name\":\"陳大文\",\"surname\":\"CHAN\",\"givenName\":\"TAI\",\"isChild\":\"0\","
                        + "\"isMember\":\"0\",\"dob\":\"1980-01-02\",\"telNo\":\"" + phone + "\",\"title\":\"先生\",\"getOnId\":\"4\","
                        + "\"passportNo\":\"K1234567\",\"expiryDate\":\"2030-01-31\",\"passportImage\":\"\"}]",
                "contactName", "陳大文", "contactTitle", "先生", "contactTel", "91234567", "contactEmail", "",
                "remark", "", "staffNo", "", "deviceId", "robolectric", "version", "android 1.0");
    }

    /**
     * The reminder alarm the booking screens set (explicit receiver, the booking's id and number)
     * going off: the system delivers its broadcast to the receiver it names.
     */
    public static void alarmGoesOff(JSONObject booking) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The action is the receiver's string resource and the class is set explicitly, matching
        // the alarm the booking screens set.
        Intent fired = new Intent(app.getString(R.string.send_alarm_receiver));
        fired.putExtra("bookId", booking.getString("bookingID"));
        fired.putExtra("bookNo", booking.getString("bookingNo"));
        fired.setClass(app, AlarmReceiver.class);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(fired, 0);
        // Exactly one receiver must resolve. It is then created by reflection and called directly
        // with the application.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, fired);
    }

    /** Books as the Sure screens do: the form to the stand-in, then the id and number kept with OrderMgr. */
    private static JSONObject book(String path, String... form) throws Exception {
        // bookingID and bookingNo are saved with OrderMgr, so the list treats the booking as one
        // of the app's own.
        JSONObject booked = new JSONObject(post(path, form));
        assertEquals(1, booked.getInt("result"));
        ContentValues values = new ContentValues();
        values.put("order_id", booked.getString("bookingID"));
        values.put("order_no", booked.getString("bookingNo"));
        new OrderMgr(RuntimeEnvironment.getApplication()).save(values);
        return booked;
    }

    /** What the stand-in answers to a form POST. */
    public static String post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form holds name, value pairs, and only values are URL-encoded as UTF-8. For example,
        // ("a", "x y", "b", "1") gives a=x+y&b=1. An odd-length form throws at the last name.
        for (int i = 0; i < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return AppHost.post(path, body.toString());
    }

    /** The receipt the stand-in holds for the booking ("" when none), as the list path answers it. */
    public static String receipt(JSONObject booking) {
        try {
            // The search action takes a JSON array of objects with the id inserted unquoted, and
            // paymentImage is read from the first answer.
            return new JSONArray(post("/api/GetOrderInfo.php?action=Search", "bookingID",
                    "[{\"bookingID\":" + booking.getString("bookingID") + "}]")).getJSONObject(0).getString("paymentImage");
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so receipt needs no throws clause and can be
            // called from the waitFor lambda.
            throw new AssertionError(e);
        }
    }

    /** The camera app: writes a photo where the app asked it to (EXTRA_OUTPUT). */
    public static File shoot(Intent camera, int color) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The path of the EXTRA_OUTPUT Uri is taken as the file the camera writes.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(shot, color);
        return shot;
    }

    /** The stored order as the detail path answers it. */
    public static JSONObject stored(JSONObject booking) throws Exception {
        // The detail action takes the id as a query parameter and answers with one JSON object.
        return new JSONObject(AppHost.get("/api/GetOrderInfo.php?action=Detail&bookingID=" + booking.getString("bookingID")));
    }

    public static byte[] bytes(String url) throws IOException {
        // try-with-resources closes the stream once every byte has been read.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A small picture file, as a gallery holds one. */
    public static File picture(String name, int color) throws Exception {
        // The file goes under the app's external files directory; write creates the parent
        // directories.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        write(f, color);
        return f;
    }

    private static void write(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        // An 8 by 6 bitmap of one color, saved as PNG; the quality value 100 is ignored for PNG.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The photo picker's answer with one picture ticked. */
    public static Intent photos(File photo) {
        // The picker's result is a Serializable ArrayList of PhotoModel under "photos". Here it
        // holds one ticked photo with its original path.
        PhotoModel model = new PhotoModel();
        model.setOriginalPath(photo.getAbsolutePath());
        model.setChecked(true);
        ArrayList<PhotoModel> list = new ArrayList<>();
        list.add(model);
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", list);
        return new Intent().putExtras(bundle);
    }

    /** The message of the latest alert dialog shown ("" when none has one). */
    public static String alert() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // No alert, or an alert with no message, gives "".
        CharSequence message = latest == null ? null : shadowOf(latest).getMessage();
        return message == null ? "" : message.toString();
    }

    /** The texts one of the app's own dialogs shows (title, message or items, buttons). */
    public static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        // collect walks the decor view depth first, parent before children, so texts come in
        // view-tree order. Buttons are TextViews, so their labels are included.
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the button with this text in one of the app's own dialogs. */
    public static void press(Dialog dialog, String button) {
        // The button is found by its text anywhere in the dialog's views.
        AppHost.find(dialog.getWindow().getDecorView(), button).performClick();
    }


    /** The list inside one of the app's item dialogs. */
    public static ListView dialogList(Dialog dialog) {
        ListView found = AppHost.find(dialog.getWindow().getDecorView(), ListView.class);
        // Fails the test when the dialog holds no ListView.
        assertNotNull("item list in dialog", found);
        return found;
    }

    /** Taps the item with this text in the latest item dialog, as a user would. */
    public static void pick(Dialog dialog, String item) {
        // Only a dialog that is showing is searched.
        assertTrue(dialog.isShowing());
        ListView items = dialogList(dialog);
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared through String.valueOf, so an item's shown text must be its
            // toString.
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                AppHost.waitFor(() -> true);
                return;
            }
        }
        // If no item matches, the test fails with the item's text in the message.
        throw new AssertionError("no item " + item);
    }

}
