/*
 * One shared set of ImageLoader options: cache in memory and on disk, honour EXIF orientation, and
 * decode as RGB_565, which uses 2 bytes per pixel and drops alpha.
 */
package com.zenmeza.qcst.Utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {
    private static final DisplayImageOptions listOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public static DisplayImageOptions getListOptions() {
        return listOptions;
    }
}
