/*
 * Shrinks an image file in three stages: a bounds-only decode measures it, a power-of-two
 * subsampled decode loads it close to the target box, and an exact rescale fits it before it is
 * compressed at quality 80 into the cache directory. If the file cannot be decoded or the output
 * cannot be written, the source file is returned instead.
 */
package com.privobex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件压缩
 */
public class FileSizeUtil {

    /**
     * 把 srcPath 的图片缩小到不超过 maxWidth x maxHeight，按 format 压缩后写到缓存目录的新文件。
     *
     * @param keepRatio true 时按原图比例缩放到框内；false 时拉伸为正好 maxWidth x maxHeight
     * @return 压缩后的文件；原图无法解码或写入失败时返回原文件
     */
    public static File compressBitmapToFile(Context context, String srcPath, Bitmap.CompressFormat format,
                                            int maxWidth, int maxHeight, boolean keepRatio) {
        File srcFile = new File(srcPath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; both stay
        // non-positive when the file cannot be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return srcFile;
        }

        // Decode at the largest power-of-two reduction that still covers the target box.
        int sampleSize = 1;
        // The sample size doubles only while both halved edges still reach the box, e.g. 4000x3000
        // into 1000x1000: 2000x1500 passes, then 1000x750 fails on height, so decoding uses 2.
        while (srcWidth / (sampleSize * 2) >= maxWidth && srcHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
        if (decoded == null) {
            return srcFile;
        }

        int targetWidth;
        int targetHeight;
        if (keepRatio) {
            // The scale is capped at 1, so an image smaller than the box is never enlarged;
            // 2000x1500 into 1000x1000 gives min(0.5, 0.667) = 0.5, i.e. 1000x750, and each edge
            // is kept at least one pixel.
            float scale = Math.min(1f, Math.min((float) maxWidth / decoded.getWidth(), (float) maxHeight / decoded.getHeight()));
            targetWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
            targetHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
        } else {
            targetWidth = maxWidth;
            targetHeight = maxHeight;
        }
        Bitmap scaled = decoded;
        // A new bitmap is made only when the size changes, and the decoded one is recycled at
        // once; otherwise scaled is the same object and is recycled in the finally block.
        if (targetWidth != decoded.getWidth() || targetHeight != decoded.getHeight()) {
            scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
            decoded.recycle();
        }

        String name = srcFile.getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension, so a name like .hidden is kept whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        // The name depends only on the source base name and the format, so compressing the same
        // file again overwrites the earlier result.
        File outFile = new File(context.getCacheDir(), "compress_" + name + ext);

        OutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            scaled.compress(format, 80, out);
            out.flush();
            return outFile;
        } catch (IOException e) {
            e.printStackTrace();
            return srcFile;
        } finally {
            // The bitmap is recycled whether the write succeeded or failed.
            scaled.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
