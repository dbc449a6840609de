/*
 * Walks the check-in screen through a blank entry, a number the server has no check-in for, and a
 * tourist number whose check-in the server reports, ending on the tour card. submit types a phone
 * and taps submit; qrText reads the bitmap in qr_iv and decodes it with ZXing's QRCodeReader, so
 * the test compares the code's real content with an AES-encrypted, upper-case hex string built
 * from the number, Build.BRAND and the login device id. Polling is followed through the activity's
 * private mHandler and Robolectric's main-looper clock.
 */
package com.privobex.android.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.util.AESUtils;
import com.privobex.android.util.DeviceIdUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SingActivityTest {

    /**
     * Does not wait; callers await whatever the click starts.
     */
    private static void submit(SingActivity sing, String phone) {
        ((EditText) sing.findViewById(R.id.phone_et)).setText(phone);
        sing.findViewById(R.id.submit).performClick();
    }

    /** The text the QR code on the screen carries. */
    private static String qrText(SingActivity sing) throws Exception {
        // Throws ClassCastException if no bitmap has been set, which is why the blank case checks
        // for a BitmapDrawable instead of calling this.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) sing.findViewById(R.id.qr_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows are packed one after another as the luminance
        // source expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the ARGB pixels into black and white before decoding; decode
        // throws if no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void phoneBecomesQrCodeAndPollingOpensTheTourCardOnceCheckedIn() throws Exception {
        SingActivity sing = CheckIn.openSignIn(AppHost.home());
        View step = sing.findViewById(R.id.step_layout);

        // no number: a message, no code
        submit(sing, " ");
        assertEquals("請輸入號碼", ShadowToast.getTextOfLatestToast());
        assertFalse(((ImageView) sing.findViewById(R.id.qr_iv)).getDrawable() instanceof BitmapDrawable);

        // a number in no tour group: the code shows, but the server has no check-in for it
        submit(sing, "90000000");
        // A valid submit hides the step instructions.
        assertEquals(View.GONE, step.getVisibility());
        String login = DeviceIdUtil.getLoginDeviceId(RuntimeEnvironment.getApplication());
        // The payload is rebuilt from the parts the screen joins with commas after a leading Y, so
        // a change in order, key or hex case fails the test.
        assertEquals(AESUtils.toHexString(AESUtils.encrypt("Y,90000000," + Build.BRAND + "," + login, "AES_KEY_PLACEHOLDER")).toUpperCase(),
                qrText(sing));
        // Captured before the tap so the wait below detects a new dialog, not one already showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        sing.findViewById(R.id.enter).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        assertEquals("你尚未簽到，請讓導遊掃描你的二維碼。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        // a tourist of a group on tour: editing brings the steps back; the next poll, 10 s after the last, finds the check-in
        assertTrue(AppHost.waitFor(() -> ((Handler) ReflectionHelpers.getField(sing, "mHandler")).hasMessages(17)));
        ((EditText) sing.findViewById(R.id.phone_et)).setText("91234567");
        // Editing the text alone, before any submit, shows the steps again.
        assertEquals(View.VISIBLE, step.getVisibility());
        sing.findViewById(R.id.submit).performClick();
        // Drains every activity start queued so far, so the peek below sees only what the poll
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the permission request on entry
        }
        // Nine seconds of looper time is short of the 10 s interval, so nothing may start yet; one
        // more second makes the poll due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SingAfterActivity after = CheckIn.next(SingAfterActivity.class).get();
        // Opening the tour card finishes the check-in screen.
        assertTrue(sing.isFinishing());
        assertEquals("HK3D101", ((TextView) after.findViewById(R.id.tourId)).getText().toString());
    }
}
