/*
 * Gives the screen width in pixels and converts dp through Util.dip2Px.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;

import com.zenmeza.qcst.view.pullrefresh.Util;

public class ScreenSizeUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The cast drops the fraction, so 1.5f dp is converted as 1.
     */
    public static int Dp2Px(Context context, float dp) {
        return Util.dip2Px(context, (int) dp);
    }
}
