// Stand-in for the Umeng share SDK (a sharing service that can't be reached here): platform keys
// are accepted and only logged.
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {
	public static void setWeixin(String id, String secret) {
		Log.d("PlatformConfig", "setWeixin " + id);
	}
}
