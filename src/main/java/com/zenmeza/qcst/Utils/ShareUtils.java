/*
 * One process-wide wrapper around the private "qcst" SharedPreferences file. Writes use apply, so
 * they are saved asynchronously, and getString gives "" for a missing key.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {
    private static ShareUtils instance;
    private SharedPreferences sp;

    /**
     * The preferences are looked up from the given context's application at every call.
     */
    public static synchronized ShareUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtils();
        }
        instance.sp = context.getApplicationContext().getSharedPreferences("qcst", Context.MODE_PRIVATE);
        return instance;
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    /**
     * Removes every key in the file, including the token and userid that SplashActivity checks.
     */
    public void clearShared() {
        sp.edit().clear().apply();
    }
}
