// Stand-in for the Hyphenate chat SDK (a chat service that can't be reached here): the client options.
package com.hyphenate.chat;

/**
 * 聊天选项；替身只保存，不据此改变行为
 */
public class EMOptions {
	private boolean acceptInvitationAlways;
	private boolean requireAck;
	private boolean requireDeliveryAck;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setRequireAck(boolean value) {
		requireAck = value;
	}

	public void setRequireDeliveryAck(boolean value) {
		requireDeliveryAck = value;
	}
}
