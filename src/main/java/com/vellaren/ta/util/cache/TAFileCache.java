/*
 * Creates a named folder under the app's cache directory when constructed. mkdirs does nothing if
 * the folder already exists, and its result is ignored.
 */
package com.vellaren.ta.util.cache;

import android.content.Context;

import java.io.File;

/**
 * 磁盘缓存：应用缓存目录下的同名文件夹
 */
public class TAFileCache {
	public TAFileCache(TACacheParams cacheParams) {
		cacheParams.diskCacheDir.mkdirs();
	}

	/**
	 * 缓存参数：缓存文件夹
	 */
	public static class TACacheParams {
		final File diskCacheDir;

		public TACacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}
	}
}
