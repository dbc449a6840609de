/*
 * Tests the photo upload from the tour card: a camera photo shown, compressed, uploaded into the
 * activity's album and shared, and a gallery photo passed on after a refused camera permission.
 * Photos are written as real JPEG files with javax.imageio, and results are fed back with
 * shadowOf(card).receiveResult in place of the camera or picker screen. NATIVE graphics mode makes
 * bitmap decoding and scaling run for real, so the shown and stored sizes can be checked. newest
 * reads the server's album history to find the uploaded file's name.
 */
package com.privobex.android.activity.sign.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.MediaStoreStandIn;
import com.privobex.android.R;
import com.privobex.android.activity.sign.CheckIn;
import com.privobex.android.activity.sign.SingAfterActivity;
import com.privobex.android.util.Util;
import com.zxm.photoselector.model.PhotoModel;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpLoadPicActivityTest {

    /** A photo of this size, as a camera or the gallery would leave it. */
    private static File photo(File file, int width, int height) throws Exception {
        // Creates missing parent folders, since the camera file's folder may not exist yet.
        file.getParentFile().mkdirs();
        // A blank black image of the given size; only its dimensions matter to the checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** "Photo upload" on the tour card, with the camera allowed: the choice of camera or gallery. */
    private static Dialog chooser(SingAfterActivity card) {
        // MediaStoreStandIn is registered under MediaStore's authority, so the app's media-store
        // calls reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // With CAMERA granted, the click shows the chooser dialog; without it, the second test
        // shows a permission request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        card.findViewById(R.id.camera_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cameraPhotoIsShownCompressedUploadedIntoTheAlbumAndShared() throws Exception {
        SingAfterActivity card = CheckIn.tourCard(AppHost.home(), "91234567");
        chooser(card).findViewById(R.id.choose_by_camera).performClick();
        Intent camera = AppHost.nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Written after the capture intent and before the result, as a camera would fill
        // Util.cameraFile.
        photo(Util.cameraFile, 1200, 1600);
        // The result intent is empty, so the screen has to use the file it named itself.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK, new Intent());
        UpLoadPicActivity upload = CheckIn.next(UpLoadPicActivity.class).get();
        assertEquals(Util.cameraFile.getAbsolutePath(), upload.getIntent().getStringExtra("imagePath"));

        // The aspect check allows width × 4 and height × 3 to differ by less than 8, so scaling
        // rounding does not fail it; the 1200 × 1600 source gives 4800 and 4800.
        ImageView shown = (ImageView) upload.findViewById(R.id.up_load_image);
        // the 3:4 photo fitted into the view, faded in over the placeholder
        assertTrue(AppHost.waitFor(() -> shown.getDrawable() instanceof TransitionDrawable
                && Math.abs(shown.getDrawable().getIntrinsicWidth() * 4 - shown.getDrawable().getIntrinsicHeight() * 3) < 8));
        TextView button = (TextView) upload.findViewById(R.id.up_load_pic);
        button.performClick();
        // The button's text changing to the retake label marks a finished upload.
        assertTrue(AppHost.waitFor(() -> "重新拍照".equals(button.getText().toString())));
        assertEquals("上傳成功", ShadowToast.getTextOfLatestToast());
        // the album of the tour's activity has it, newest first, at most 560 x 960
        assertTrue(AppHost.waitFor(() -> newest("701").startsWith("up")));
        // Fetched straight from the test server's /img/ path under the name the album lists.
        BufferedImage stored = ImageIO.read(new URL(System.getProperty("privobex.server") + "/img/" + newest("701")));
        // 560 × 747 is the 3:4 photo scaled to 560 wide: 1600 × 560 / 1200 ≈ 746.7, rounded to
        // 747, inside the 960 limit.
        assertEquals(560, stored.getWidth());
        assertEquals(747, stored.getHeight());

        upload.findViewById(R.id.share_pic).performClick();
        Intent chooser = AppHost.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a file URI of the camera file, not the compressed upload.
        assertEquals(Uri.fromFile(Util.cameraFile), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryPhotoGoesToTheUploadAndARefusedCameraLeadsToTheSettings() throws Exception {
        SingAfterActivity card = CheckIn.tourCard(AppHost.home(), "91234568");

        // the camera refused: only a way to the settings
        card.findViewById(R.id.camera_layout).performClick();
        // Without CAMERA granted, the click starts the platform's permission-request action
        // instead of the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(card).getNextStartedActivity().getAction());
        // The denial is fed back with the screen's request code 200.
        card.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您需要打開「攝像機」的權限！", shadowOf(help).getMessage().toString());
        // The positive button opens this app's details in the settings, named by the package: URI.
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("package:com.privobex.android", AppHost.nextIntent().getDataString());

        chooser(card).findViewById(R.id.choose_by_local).performClick();
        Intent pick = AppHost.nextIntent();
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // key_max of 1 limits the picker to one photo; the default 0 would mean the extra was
        // missing.
        assertEquals(1, pick.getIntExtra("key_max", 0));
        PhotoModel chosen = new PhotoModel();
        // An 800 × 600 JPEG in the app's files folder plays the gallery photo; only its path
        // travels on.
        chosen.setOriginalPath(photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg"), 800, 600).getAbsolutePath());
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(chosen);
        // The picker's result carries an ArrayList of PhotoModel under photos; the chosen entry's
        // original path becomes the upload screen's imagePath.
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        UpLoadPicActivity upload = CheckIn.next(UpLoadPicActivity.class).get();
        assertEquals(chosen.getOriginalPath(), upload.getIntent().getStringExtra("imagePath"));
    }

    /** The newest picture of an activity's album, as the stand-in keeps it. */
    private static String newest(String activityId) {
        try {
            // Reads data[0].Items[0].imgPath from the album's history, the entry the test treats
            // as newest.
            return new JSONObject(AppHost.get("/TouristApi_Lv/GetTourImagesHistory?lastId=0&activityId=" + activityId)).getJSONArray("data").getJSONObject(0)
                    .getJSONArray("Items").getJSONObject(0).getString("imgPath");
        } catch (Exception e) {
            // Any network or JSON failure becomes an AssertionError, so callers, the waitFor
            // lambda included, need no checked-exception handling.
            throw new AssertionError(e);
        }
    }
}
