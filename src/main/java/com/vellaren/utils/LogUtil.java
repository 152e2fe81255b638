package com.vellaren.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {
	/**
	 * 输出一行调试日志；msg 为 null 时输出 "null"（Log 不接受 null）
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
