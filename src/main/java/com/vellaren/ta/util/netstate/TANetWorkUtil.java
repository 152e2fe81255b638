/*
 * A container for the netType enum, with no other members.
 */
package com.vellaren.ta.util.netstate;

/**
 * 网络状态
 */
public class TANetWorkUtil {
	/**
	 * 连接类型：wifi、移动网络、无网络
	 */
	public enum netType {
		wifi, mobile, none
	}
}
