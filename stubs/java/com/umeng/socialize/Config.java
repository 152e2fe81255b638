// Stand-in for the Umeng share SDK (a sharing service that can't be reached here): its debug switch.
package com.umeng.socialize;

public class Config {
	public static boolean DEBUG = false;
}
