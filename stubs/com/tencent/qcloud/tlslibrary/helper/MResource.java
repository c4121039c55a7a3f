// Stands in for Tencent's TLS account library: resource ids by name.
package com.tencent.qcloud.tlslibrary.helper;

import android.content.Context;

public class MResource {

    private MResource() {
    }

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
