// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here): its
// common helpers.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 通用工具
 */
public class EaseCommonUtils {
	/**
	 * 首字母：昵称的第一个字符，大写；昵称为空时为 "#"
	 */
	public static void setUserInitialLetter(EaseUser user) {
		String name = user.getNickname();
		if (name == null || name.isEmpty()) {
			user.setInitialLetter("#");
		} else {
			user.setInitialLetter(new String(Character.toChars(Character.toUpperCase(name.codePointAt(0)))));
		}
	}
}
