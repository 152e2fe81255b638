// Stand-in for the Umeng analytics SDK (an analytics service that can't be reached here): the
// members the app calls; nothing is recorded or sent, in debug mode each call writes a log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debug = false;

	/** 统计场景类型 */
	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void openActivityDurationTrack(boolean track) {
		log("openActivityDurationTrack " + track);
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		log("setScenarioType " + type);
	}

	public static void onPageStart(String page) {
		log("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		log("onPageEnd " + page);
	}

	public static void onResume(Context context) {
		log("onResume " + context);
	}

	public static void onPause(Context context) {
		log("onPause " + context);
	}

	private static void log(String msg) {
		if (debug) Log.d(TAG, msg);
	}
}
