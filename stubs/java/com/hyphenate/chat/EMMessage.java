// Stand-in for the Hyphenate chat SDK (a chat service that can't be reached here): a text message with
// string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本消息
 */
public class EMMessage {
	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private final String from;
	private final String to;
	private final String text;
	private final boolean received;
	private ChatType chatType = ChatType.Chat;
	private final Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Messages here carry no id or timestamp, unlike the SDK's messages, so only object identity
	 * tells two otherwise equal messages apart.
	 */
	private EMMessage(String from, String to, String text, boolean received) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.received = received;
	}

	/** 当前用户发给 to 的文本消息 */
	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), to, content, false);
	}

	/**
	 * 替身专用：from 发给当前用户的文本消息，交给 EMChatManager.receiveMessage 表示它到达
	 */
	public static EMMessage createTxtReceiveMessage(String content, String from) {
		return new EMMessage(from, EMClient.getInstance().getCurrentUser(), content, true);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	/**
	 * 会话的名字：群聊为 to，单聊为对方
	 */
	public String getUserName() {
		if (chatType != ChatType.Chat || !received) {
			return to;
		}
		return from;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", type:" + chatType + ", body:txt:\"" + text + "\", attributes:" + attributes + "}";
	}
}
