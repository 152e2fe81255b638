/*
 * Handles incoming messages while a conversation is open: each message from the current chat
 * refreshes the list, scrolling to the newest entry with a tone and vibration, and any other
 * message goes to the notifier as a new-message alert.
 */
package com.vellaren.owners.fragment;

import android.util.Log;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;

import java.util.List;

public class ChatFragment extends EaseChatFragment {
	static final String TAG = "ChatFragment";

	/**
	 * 接收到消息
	 */
	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		for (EMMessage message : messages) {
			// Set to the group or room id for group traffic and to the sender for one-to-one
			// messages, so one equality test below covers both kinds.
			String username = null;
			// 群组消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
				username = message.getTo();
				EaseUser user = new EaseUser(message.getFrom());
				user.setAvatar(message.getStringAttribute("fromAvatar", ""));
				user.setNick(message.getStringAttribute("fromNickname", ""));
			} else {
				// 单聊消息
				username = message.getFrom();
				EaseUser user = new EaseUser(message.getFrom());
				user.setAvatar(message.getStringAttribute("fromAvatar", ""));
				user.setNick(message.getStringAttribute("fromNickname", ""));
			}

			Log.i(TAG, message.getStringAttribute("fromAvatar", ""));
			Log.i(TAG, message.getStringAttribute("fromNickname", ""));
			Log.i(TAG, message.getStringAttribute("toAvatar", ""));
			Log.i(TAG, message.getStringAttribute("toNickname", ""));
			// 如果是当前会话的消息，刷新聊天页面
			if (username.equals(toChatUsername) || message.getTo().equals(toChatUsername)) {
				messageList.refreshSelectLast();
				// 声音和震动提示有新消息
				EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
			} else {
				// 如果消息不是和当前聊天ID的消息
				EaseUI.getInstance().getNotifier().onNewMsg(message);
			}
		}
	}


}
