/*
 * Decodes an image file scaled down for upload in two passes: first the bounds only, then the
 * pixels at a power-of-two sample size.
 */
package com.vellaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传前的图片缩放
 */
public class Bimp {
	/** 长和宽的上限（像素） */
	private static final int MAX_SIZE = 1000;

	/**
	 * 按 2 的幂缩小解码，使长和宽都不超过 MAX_SIZE
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode returns no bitmap but fills outWidth and outHeight.
		decode(path, options);
		int sampleSize = 1;
		// Doubles until both sides fit. For example, 4000x3000 tries 2 (2000x1500), then 4
		// (1000x750), and stops.
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(path, options);
		// An unreadable or non-image file gives null here and becomes an IOException.
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
