/*
 * Holds the target width and height in pixels that TABitmapCacheWork decodes images to.
 */
package com.vellaren.ta.util.bitmap;

import android.content.Context;

/**
 * 下载图片的目标尺寸（像素）
 */
public class TADownloadBitmapHandler {
	final int width;
	final int height;

	public TADownloadBitmapHandler(Context context, int width, int height) {
		this.width = width;
		this.height = height;
	}
}
