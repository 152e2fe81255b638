// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here): a
// chat user with nickname and avatar (stored with Gson in the "userlist" preference).
package com.hyphenate.easeui.domain;

import android.text.TextUtils;

/**
 * 聊天用户
 */
public class EaseUser {
	private String username;
	private String nick;
	private String avatar;
	private String initialLetter;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	/** 昵称，没有时为用户名 */
	public String getNickname() {
		return TextUtils.isEmpty(nick) ? username : nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getInitialLetter() {
		return initialLetter;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}

	@Override
	public String toString() {
		return "EaseUser{username:" + username + ", nick:" + nick + ", avatar:" + avatar + "}";
	}
}
