/*
 * Deletes single files or whole folder trees, and encodes bitmaps as in-memory JPEG streams.
 */
package com.vellaren.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {
	/**
	 * 删除文件，或文件夹及其中全部内容
	 */
	public static void delFile(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles returns null for plain files and missing paths, which ends the recursion.
		// Children are deleted first because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Failures are ignored, so a missing path does nothing.
		file.delete();
	}

	/**
	 * 图片的 JPEG 字节流
	 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 of 100, and the whole JPEG is held in memory.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
