// Stand-in for the Hyphenate chat SDK (a chat service that can't be reached here): the client, one per
// process, keeping the signed-in user in memory.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * 聊天客户端：登录即记住用户，状态只在内存中
 */
public class EMClient {
	/** 用户名无效（与 SDK 的错误码相同） */
	private static final int INVALID_USER_NAME = 101;

	private static EMClient instance;
	private final EMChatManager chatManager = new EMChatManager();
	private String currentUser;

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	/** 替身不写日志 */
	public void setDebugMode(boolean debugMode) {
	}

	/**
	 * 登录：接受任何非空用户名（不校验密码），在调用线程上回调
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			callback.onError(INVALID_USER_NAME, "username is empty");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	/**
	 * 退出：忘记用户及其会话
	 */
	public void logout(boolean unbindToken) {
		currentUser = null;
		chatManager.clear();
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
