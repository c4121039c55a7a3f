/*
 * Returns the cache copy that DeviceUtil.getPath makes of the picked Uri.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class Utils {

    public static String getPath(Context context, Uri uri) throws IOException {
        return DeviceUtil.getPath(context, uri);
    }
}
