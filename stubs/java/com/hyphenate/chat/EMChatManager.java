// Stand-in for the Hyphenate chat SDK (a chat service that can't be reached here): the chat manager.
// Messages stay in memory; receiveMessage stands for what the server pushes.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话与消息监听
 */
public class EMChatManager {
	private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();
	/** 按最近一条消息排序，最新的在最后 */
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	EMChatManager() {
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 发送：存入与对方的会话（替身没有服务器，不投递）
	 */
	public void sendMessage(EMMessage message) {
		store(message);
	}

	/**
	 * 替身的入口，代表服务器推送来的消息：在主线程存入会话，再交给每个监听的 onMessageReceived。
	 * 已在主线程时立即执行，否则投递到主线程。
	 */
	public void receiveMessage(final EMMessage message) {
		Runnable deliver = new Runnable() {
			public void run() {
				store(message);
				List<EMMessage> messages = Collections.singletonList(message);
				for (EMMessageListener listener : new ArrayList<EMMessageListener>(listeners)) {
					listener.onMessageReceived(messages);
				}
			}
		};
		// Listeners always run on the main thread here, while the real SDK calls them on a
		// background thread, so EaseChatFragment's onMessageReceived calls into its message list
		// without switching threads.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			new Handler(Looper.getMainLooper()).post(deliver);
		}
	}

	/** 与 username 的会话，没有消息时为 null */
	public EMConversation getConversation(String username) {
		return conversations.get(username);
	}

	public Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	void clear() {
		conversations.clear();
	}

	private void store(EMMessage message) {
		EMConversation conversation = conversations.remove(message.getUserName());
		if (conversation == null) {
			conversation = new EMConversation(message.getUserName());
		}
		conversation.appendMessage(message);
		conversations.put(conversation.getUserName(), conversation);
	}
}
