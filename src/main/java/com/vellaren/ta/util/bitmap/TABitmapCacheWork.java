/*
 * Loads network images into ImageViews through the Universal Image Loader singleton, with memory
 * and disk caching. The placeholder comes from the callback handler and the target size from the
 * download handler. Both handlers must be set before loadFormCache runs, because it reads their
 * fields directly.
 */
package com.vellaren.ta.util.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 图片加载：交给 Universal Image Loader（BaseApplication 中已初始化），内存和磁盘缓存
 */
public class TABitmapCacheWork {
	private TADownloadBitmapHandler mProcessDataHandler;
	private TABitmapCallBackHanlder mCallBackHandler;

	/**
	 * The context is not kept; the loader's global configuration is used instead.
	 */
	public TABitmapCacheWork(Context context) {
	}

	public void setProcessDataHandler(TADownloadBitmapHandler processDataHandler) {
		mProcessDataHandler = processDataHandler;
	}

	public void setCallBackHandler(TABitmapCallBackHanlder callBackHandler) {
		mCallBackHandler = callBackHandler;
	}

	/**
	 * 先显示加载中的图片，再显示按处理器宽高缩放的网络图片（内存中有则直接取）
	 */
	public void loadFormCache(String url, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mCallBackHandler.loadingImageResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// The image is decoded for this width and height in pixels, not for the view's own size.
		ImageSize size = new ImageSize(mProcessDataHandler.width, mProcessDataHandler.height);
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options, size, null, null);
	}
}
