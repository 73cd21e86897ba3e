/*
 * Recompresses an image file to JPEG under a size budget by decoding it to a Bitmap and lowering
 * quality in steps.
 */
package com.bm001.jfe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

    /**
     * 把 from 的图片压成不超过 maxKb 的 JPEG 写到 to（质量逐步降低），needsDelete 时删除 from。
     */
    public static void compressAndGenImage(String from, String to, int maxKb, boolean needsDelete)
            throws IOException {
        FileInputStream in = new FileInputStream(from);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode, and this turns that into an
        // IOException.
        if (bitmap == null) {
            throw new IOException("cannot decode " + from);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Example: maxKb 200 gives a limit of 204800 bytes; quality goes 100, 90 and so on until
        // the output fits or reaches 10, and the last attempt is written even if still too large.
        while (out.size() > maxKb * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream file = new FileOutputStream(to);
        try {
            out.writeTo(file);
        } finally {
            file.close();
        }
        if (needsDelete) {
            // The source is deleted only after the output file is written and closed.
            new File(from).delete();
        }
    }
}
