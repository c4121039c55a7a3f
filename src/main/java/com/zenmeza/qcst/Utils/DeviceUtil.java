/*
 * Static helpers for checking phone numbers and for sizing, clearing and copying files under
 * Constants.BASE_CACHE. folderSize and delAllFile both recurse through sub-folders.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DeviceUtil {

    /**
     * True only for 11 digits that start with 1 followed by 3-9: 13812345678 passes, while
     * 12812345678 and null fail.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * Size of everything under Constants.BASE_CACHE, as "N KB" below 1 MB, else "N.N MB".
     */
    public static String getCache() {
        long size = folderSize(new File(Constants.BASE_CACHE));
        if (size < 1024 * 1024) {
            // Whole kilobytes, truncated: 1023 bytes gives "0 KB", while 1,572,864 bytes takes the
            // MB branch and gives "1.5 MB".
            return size / 1024 + " KB";
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
    }

    /**
     * listFiles returns null for a plain file or an unreadable folder, which then counts as its
     * own length or 0.
     */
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
            // Runs after the recursive call, so a folder is already empty by the time its own
            // delete is tried.
            f.delete();
        }
    }

    /**
     * A copy of the picked picture under Constants.BASE_CACHE/upload: the screens compress it in
     * place, which must leave the user's own file as it is.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        File dir = new File(Constants.BASE_CACHE, "upload");
        dir.mkdirs();
        // createTempFile picks a new pick*.jpg name on each call, so earlier copies are never
        // overwritten.
        File out = File.createTempFile("pick", ".jpg", dir);
        FileUtil.copy(context, uri, out);
        return out.getAbsolutePath();
    }
}
