/* Stand-in for lib_zxing's CaptureFragment (not available here). There is no camera here, so the
 * frame it reads is a still picture: the file named by the system property
 * privobex.camera.frame. When the fragment is first resumed it decodes that picture with zxing
 * core and reports the text found through the AnalyzeCallback, or onAnalyzeFailed when there is no
 * picture or no code in it. Written from the callers in this app. */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {

    /** System property naming the picture that stands in for the camera frame. */
    private static final String FRAME_PROPERTY = "privobex.camera.frame";

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private boolean scanned;

    public CaptureFragment() {
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() != null ? getArguments().getInt(CodeUtils.LAYOUT_ID, 0) : 0;
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!scanned) {
            scanned = true;
            scan();
        }
    }

    /** Decodes the frame off the main thread and reports back on it. */
    private void scan() {
        final String path = System.getProperty(FRAME_PROPERTY);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
                final String text = frame == null ? null : decode(frame);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (analyzeCallback == null || !isAdded()) {
                            return;
                        }
                        if (text != null) {
                            analyzeCallback.onAnalyzeSuccess(frame, text);
                        } else {
                            analyzeCallback.onAnalyzeFailed();
                        }
                    }
                });
            }
        }.start();
    }

    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
