/*
 * Lets code on any thread do UI work. On the main thread the Runnable completes before run
 * returns.
 */
package com.vellaren.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行
 */
public class AsyncRun {
	/**
	 * 已在主线程时立即执行，否则投递到主线程
	 */
	public static void run(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
