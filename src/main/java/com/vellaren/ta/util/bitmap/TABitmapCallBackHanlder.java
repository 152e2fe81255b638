/*
 * Holds the drawable resource id that TABitmapCacheWork shows while an image loads.
 */
package com.vellaren.ta.util.bitmap;

import android.content.Context;

/**
 * 图片显示回调：加载中显示的图片
 */
public class TABitmapCallBackHanlder {
	int loadingImageResId;

	public void setLoadingImage(Context context, int resId) {
		loadingImageResId = resId;
	}
}
