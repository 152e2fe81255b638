// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here), with
// the project's own additions: the map of known users (setUserMap/getUserMap) and the profile lookup.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;

/**
 * 已知用户（头像、昵称）
 */
public class EaseUserUtils {
	private static HashMap<String, EaseUser> userMap = new HashMap<String, EaseUser>();

	public static HashMap<String, EaseUser> getUserMap() {
		return userMap;
	}

	/** 已知用户，未知时为 null */
	public static EaseUser getUserMap(String username) {
		return userMap.get(username);
	}

	public static void setUserMap(HashMap<String, EaseUser> map) {
		userMap = map;
	}

	/** 记下（或更新）用户的头像和昵称 */
	public static void setUserMap(String username, String avatar, String nickname) {
		EaseUser user = userMap.get(username);
		if (user == null) {
			user = new EaseUser(username);
			userMap.put(username, user);
		}
		user.setAvatar(avatar);
		user.setNick(nickname);
	}

	/** 通过 EaseUI 的用户资料提供者取用户，没有提供者时为 null */
	public static EaseUser getUserInfo(String username) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		return provider == null ? null : provider.getUser(username);
	}
}
