// Stand-in for the Hyphenate chat SDK (a chat service that can't be reached here): a conversation with one
// peer, held in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个对方的会话，消息按到达顺序
 */
public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	void appendMessage(EMMessage message) {
		messages.add(message);
	}
}
