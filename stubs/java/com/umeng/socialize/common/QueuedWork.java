// Stand-in for the Umeng share SDK (a sharing service that can't be reached here): its thread-pool switch.
package com.umeng.socialize.common;

public class QueuedWork {
	public static boolean isUseThreadPool = true;
}
