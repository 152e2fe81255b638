/*
 * Converts dip to pixels by the display density, rounding to nearest: 3 dip at density 1.5 gives
 * 5.
 */
package com.vellaren.ta.util.extend.draw;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {
	/**
	 * dip 换算为当前屏幕密度下的像素
	 */
	public static int dipTopx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
