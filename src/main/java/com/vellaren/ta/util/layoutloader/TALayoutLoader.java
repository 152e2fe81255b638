/*
 * Process-wide singleton created on the first getInstance call. The context argument is not used,
 * and the class has no other behaviour.
 */
package com.vellaren.ta.util.layoutloader;

import android.content.Context;

/**
 * layout 加载器，每个进程一个
 */
public class TALayoutLoader implements TAILayoutLoader {
	private static TALayoutLoader instance;

	private TALayoutLoader() {
	}

	public static synchronized TALayoutLoader getInstance(Context context) {
		if (instance == null) {
			instance = new TALayoutLoader();
		}
		return instance;
	}
}
