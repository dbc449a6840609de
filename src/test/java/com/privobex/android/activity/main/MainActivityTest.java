/*
 * Robolectric tests of MainActivity's own behaviour. These cover the home ad popup and its image
 * and button, the search panel and the extras it sends to ProductListActivity, and the permission
 * chain: storage (code 200), then phone state (code 300), with a settings dialog when one is
 * refused. They also cover the two-press back exit and the update offer for a newer server
 * version. Expected values are read from the same server answers through AppHost.get, and the
 * update test changes server data and restores it in finally.
 */
package com.privobex.android.activity.main;

import static com.privobex.android.AppHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.image.ImagePagerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Waits for the list dialog the tap opens and picks its entry at that position. */
    private static void pick(int position) {
        // The lambda cannot assign a local, so a one-element array carries the found list out.
        // ProgressDialog is skipped so that a loading spinner is never taken for the choice
        // dialog.
        ListView[] list = new ListView[1];
        assertTrue(AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog)
                    && (list[0] = AppHost.find(d.getWindow().getDecorView(), ListView.class)) != null;
        }));
        // Clicks the row view the adapter builds for that position, passing the position as the id
        // as well.
        list[0].performItemClick(list[0].getAdapter().getView(position, null, list[0]), position, position);
    }


    @Test
    public void homeAdPopupShowsThePictureAndItsDetails() throws Exception {
        MainActivity main = AppHost.home();
        JSONObject ad = new JSONObject(get("/TouristApi/GetHomeAd")).getJSONArray("data").getJSONObject(0);
        // Precondition: the first home ad belongs to category 1.
        assertEquals(1, ad.getInt("categoryId"));
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();

        // Tapping the picture opens ImagePagerActivity with just that one image.
        popup.findViewById(R.id.home_ad_image).performClick();
        Intent picture = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), picture.getComponent().getClassName());
        ArrayList<String> images = picture.getStringArrayListExtra("big_smail_images");
        assertEquals(ad.getString("image"), images.get(0));
        assertEquals(1, images.size());

        // The positive button opens the same image list and closes the popup.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(images, AppHost.nextIntent().getStringArrayListExtra("big_smail_images"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void searchPanelOpensTheTourListWithTheChosenFilters() throws Exception {
        MainActivity main = AppHost.home();
        View panel = main.findViewById(R.id.public_search_layout);
        assertEquals(View.GONE, panel.getVisibility());
        main.findViewById(R.id.public_head_btn_search).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // nothing chosen: any area, no day count, any date
        main.findViewById(R.id.public_btn_search).performClick();
        Intent any = AppHost.nextIntent();
        assertEquals(ProductListActivity.class.getName(), any.getComponent().getClassName());
        assertEquals("main", any.getStringExtra("page"));
        assertEquals("search", any.getStringExtra("search"));
        assertEquals("-1", any.getStringExtra("districtID"));
        assertNull(any.getStringExtra("dayNo"));
        assertEquals("", any.getStringExtra("date"));
        assertEquals("", any.getStringExtra("tourNo"));

        JSONObject area = new JSONArray(get("/api/GetTour.php?action=GetDistrict")).getJSONObject(1);
        JSONObject days = new JSONArray(get("/api/GetTour.php?action=GetDayNo")).getJSONObject(0);
        main.findViewById(R.id.public_search_area_name).performClick();
        pick(1);
        assertEquals(area.getString("districtName"), ((TextView) main.findViewById(R.id.public_search_area_name)).getText().toString());
        main.findViewById(R.id.public_search_day).performClick();
        pick(0);
        assertEquals(days.getString("dayName"), ((TextView) main.findViewById(R.id.public_search_day)).getText().toString());
        main.findViewById(R.id.public_search_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the field reads 2030-03-05.
        date.updateDate(2030, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks still pending, so the date callback has written the field
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-03-05", ((TextView) main.findViewById(R.id.public_search_date)).getText().toString());
        ((EditText) main.findViewById(R.id.public_search_group_no)).setText("HK3D101");

        main.findViewById(R.id.public_btn_search).performClick();
        Intent search = AppHost.nextIntent();
        assertEquals(ProductListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("search", search.getStringExtra("search"));
        // The area is sent as its server districtID in string form, not as its list position.
        assertEquals(String.valueOf(area.getInt("districtID")), search.getStringExtra("districtID"));
        assertEquals(String.valueOf(days.getInt("dayNo")), search.getStringExtra("dayNo"));
        assertEquals("2030-03-05", search.getStringExtra("date"));
        assertEquals("HK3D101", search.getStringExtra("tourNo"));

        // A second tap on the head search button hides the panel again.
        main.findViewById(R.id.public_head_btn_search).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void permissionRequestsAndTheirAnswers() {
        MainActivity main = AppHost.home();
        ShadowActivity.PermissionsRequest storage = shadowOf(main).getLastRequestedPermission();
        // Storage is asked first, with request code 200.
        assertEquals(200, storage.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        // storage granted: the phone state is asked for next
        main.onRequestPermissionsResult(200, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.PermissionsRequest phone = shadowOf(main).getLastRequestedPermission();
        assertEquals(300, phone.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, phone.requestedPermissions[0]);

        // phone state refused: a dialog offers the settings
        main.onRequestPermissionsResult(300, phone.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("請打開電話權限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // storage refused: a dialog leads to the app's settings page
        main.onRequestPermissionsResult(200, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您需要打開「存儲空間」的權限！", shadowOf(dialog).getMessage().toString());
        // The positive button opens this app's details page in the system settings, addressed by a
        // package: URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = AppHost.nextIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = AppHost.home();
        // The first press only shows the toast and keeps the activity open.
        main.onBackPressed();
        assertEquals("再按一次退出應用程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After more than two seconds the next press counts as a first press again. So it shows a
        // second toast and does not finish.
        Thread.sleep(2100); // the wait is measured on the wall clock
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A third press, this one within two seconds of the second, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() {
        // Storage is granted before start, so the version check runs with that permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setData returns the old value, which the finally block puts back so later tests see the
        // original server data.
        String version = AppHost.server().setData("app", 0, "version", "2");
        try {
            MainActivity main = AppHost.home();
            AlertDialog[] update = new AlertDialog[1];
            assertTrue(AppHost.waitFor(() -> {
                // The home ad popup is also an AlertDialog, so all shown dialogs are scanned by
                // title rather than taking only the latest.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && "升級新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                        update[0] = (AlertDialog) d;
                    }
                }
                return update[0] != null;
            }));
            assertTrue(shadowOf(update[0]).getMessage().toString().contains("新增每週精選"));
            // "立即更新" hands the download to DownloadManager, whose host stand-in refuses the app's
            // own folder (privobex_cache/apk), so the test stops at the offer
            assertEquals("立即更新", update[0].getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            AppHost.server().setData("app", 0, "version", version);
        }
    }
}
