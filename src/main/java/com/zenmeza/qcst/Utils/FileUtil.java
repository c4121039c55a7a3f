/*
 * Stream-copying helpers. Both public methods funnel into the private copy, which drains the input
 * in 8 KB chunks and closes both streams when it finishes or fails.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The bytes are decoded as UTF-8 only after the whole stream has been read.
        return out.toString("UTF-8");
    }

    /**
     * Copies what the Uri holds (a gallery picture, a recorded video) into the file.
     */
    public static void copy(Context context, Uri uri, File file) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // ContentResolver.openInputStream can return null for some providers, and that case is
        // turned into an IOException here.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        file.getParentFile().mkdirs();
        copy(in, new FileOutputStream(file));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream is = in; OutputStream os = out) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        }
    }
}
