/*
 * Rescales a bitmap by drawing it, with bitmap filtering, stretched onto a new bitmap of the
 * requested size.
 */
package com.privobex.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片处理工具
 */
public class ImageTools {

    /**
     * 把图片缩放到 width x height，总是返回一张新的 Bitmap（调用方随后会回收原图）。
     * 调用方传入 原宽/10 这类值，不足 1 的边按 1 像素处理。
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        // getConfig can return null, but createBitmap needs a config, so ARGB_8888 is used then.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap newBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A null source rect draws the whole source, stretched to fill the destination rect.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        return newBitmap;
    }
}
