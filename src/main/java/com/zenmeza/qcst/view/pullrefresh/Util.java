/*
 * Converts a dip value to pixels by scaling it by the display density and rounding to the nearest
 * integer.
 */
package com.zenmeza.qcst.view.pullrefresh;

import android.content.Context;

public class Util {
	
	/**
	 * 把dip转化为px单位
	 */
	public static int dip2Px(Context context, int dip) {
		int px = dip;
		try {
			// If reading the density throws, the catch leaves px at the raw dip value.
			final float scale = context.getResources().getDisplayMetrics().density;  
			// Adding 0.5 before truncating rounds: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so
			// 5.
			px = (int) (dip * scale + 0.5f); // 四舍五入
		} catch (Exception e) {
			e.printStackTrace();
		}
		return px;
	}

}
