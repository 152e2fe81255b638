// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here): the
// kit's entry point, holding the profile provider and the notifier.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

/**
 * 聊天界面库入口
 */
public class EaseUI {
	private static EaseUI instance;
	private EaseUserProfileProvider userProvider;
	private EaseNotifier notifier;

	/**
	 * 提供用户头像和昵称
	 */
	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	/**
	 * 初始化；替身无需连接，准备好提醒器即返回 true
	 */
	public synchronized boolean init(Context context, EMOptions options) {
		if (notifier == null) {
			notifier = new EaseNotifier(context.getApplicationContext());
		}
		return true;
	}

	public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
		this.userProvider = userProvider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
