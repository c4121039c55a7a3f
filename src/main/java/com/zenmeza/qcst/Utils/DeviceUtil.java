package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DeviceUtil {

    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * Size of everything under Constants.BASE_CACHE, as "N KB" below 1 MB, else "N.N MB".
     */
    public static String getCache() {
        long size = folderSize(new File(Constants.BASE_CACHE));
        if (size < 1024 * 1024) {
            return size / 1024 + " KB";
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
    }

    private static long folderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : children) {
            size += folderSize(f);
        }
        return size;
    }

    /**
     * Deletes everything under dirPath, sub-folders included, but keeps dirPath itself.
     */
    public static void delAllFile(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                delAllFile(f.getPath());
            }
            f.delete();
        }
    }

    /**
     * file:// gives its path; content:// gives the MediaStore _data path when the provider has one,
     * otherwise the content is copied to a file under Constants.BASE_CACHE/upload.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            // the provider has no _data column: copy the stream below
        }
        File out = new File(Constants.BASE_CACHE + "/upload", System.currentTimeMillis() + ".jpg");
        FileUtil.copy(context, uri, out);
        return out.getAbsolutePath();
    }
}
