/*
 * Tests that a scanned QR code is routed by its kind: a short link opens product detail and saves
 * promo and sales codes, another web address fires a view intent, and other text shows an error
 * dialog. All three scans run in turn on the same home screen, each through the scan helper.
 */
package com.privobex.android.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.ProductDetailActivity;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.util.SharedPreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The camera stand-in reads its frame from the picture named by privobex.camera.frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /**
     * Renders the code as a 240 by 240 QR picture in a temporary PNG, points the frame property at
     * it, taps the home scan button and returns the capture screen AppHost reports next.
     */
    private static CaptureActivity scan(MainActivity main, String code) throws Exception {
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Matrix and image share one size, so each module maps to one pixel: set modules
                // are black, the rest white.
                image.setRGB(x, y, qr.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", frame);
        // Set before the click so the new capture screen reads this frame rather than the previous
        // scan's.
        System.setProperty("privobex.camera.frame", frame.getPath());
        main.findViewById(R.id.public_head_btn_scan).performClick();
        return AppHost.next(CaptureActivity.class);
    }

    @Test
    public void scannedCodesAreHandledByKind() throws Exception {
        MainActivity main = AppHost.home();

        // a short link: the server resolves it to a tour link, promo and sales are kept
        CaptureActivity capture = scan(main, "http://sl.example/a1b2c3");
        ProductDetailActivity detail = AppHost.next(ProductDetailActivity.class);
        // A missing productId extra reads as the default 0 and fails here.
        assertEquals(101, detail.getIntent().getIntExtra("productId", 0));
        assertTrue(capture.isFinishing());
        assertEquals("SUMMER", SharedPreferencesUtils.getSaoYiSao_promo(main));
        assertEquals("S01", SharedPreferencesUtils.getSaoYiSao_sales(main));

        // another web address: the browser
        scan(main, "https://www.example.org/page");
        Intent browser = AppHost.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/page", browser.getDataString());

        // anything else: the error dialog
        scan(main, "not a tour");
        assertTrue(AppHost.waitFor(() -> {
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into text that cannot match, so the wait keeps
            // polling instead of throwing.
            return error != null && "找不到旅行團,請重新掃描正確的團號二維碼!".equals(String.valueOf(shadowOf(error).getMessage()));
        }));
    }
}
