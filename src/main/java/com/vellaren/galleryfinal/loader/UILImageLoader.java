/*
 * Implements the gallery picker's image-loading interface by passing each local file path to the
 * Universal Image Loader singleton, which decodes it at the requested size.
 */
package com.vellaren.galleryfinal.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 图片选择器的图片加载，交给 Universal Image Loader
 */
public class UILImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

	@Override
	public void displayImage(String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
		// Caching is off in memory and on disk, so picker thumbnails are never cached. RGB_565
		// uses 2 bytes per pixel instead of 4. One placeholder covers loading, an empty URI and
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(false)
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable)
				.showImageOnFail(defaultDrawable)
				.build();
		ImageLoader.getInstance().displayImage("file://" + path, new ImageViewAware(imageView), options,
				new ImageSize(width, height), null, null);
	}
}
