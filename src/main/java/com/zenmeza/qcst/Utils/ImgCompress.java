/*
 * Shrinks images in two stages. getimage first downsamples on decode by a power-of-two sample.
 * Both public methods then go through toJpeg, which lowers JPEG quality until the data fits
 * MAX_BYTES or quality reaches 10.
 */
package com.zenmeza.qcst.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgCompress {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * Decodes path sampled down to at most MAX_SIDE px, then JPEG-compressed to about MAX_BYTES.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // For a 4000x3000 image, 4000/1 and 4000/2 exceed 1280 but 4000/4=1000 does not, so sample
        // is 4 and the decode is about 1000x750. If bounds decoding failed, the sizes are -1,
        // sample stays 1, and the null check below returns.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        byte[] jpeg = toJpeg(bitmap);
        // Re-decoding the JPEG bytes returns the image with its compression applied, while its
        // memory use still follows the pixel count.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    public static void saveBitmap2file(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(toJpeg(bitmap));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 100, 90, … 10, and at 10 the loop stops even if the data is still
        // above MAX_BYTES.
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
