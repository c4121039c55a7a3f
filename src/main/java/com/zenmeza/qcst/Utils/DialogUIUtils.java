/*
 * Shows short toasts centred on screen using the application context stored by init. init must run
 * first; QcstApplication calls it.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class DialogUIUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showToastCenter(String msg) {
        Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
