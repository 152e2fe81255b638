// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here): the
// chat screen, views built in code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList;

import java.util.List;

/**
 * 聊天页面。参数：userId, chatType (EMMessage.ChatType，默认单聊), fromAvatar, fromNickname, toAvatar,
 * toNickname；发送的消息带上这四个属性。恢复期间监听新消息。
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {
	protected String toChatUsername;
	protected EMMessage.ChatType chatType;
	protected String fromAvatar;
	protected String fromNickname;
	protected String toAvatar;
	protected String toNickname;
	protected EaseChatMessageList messageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		toChatUsername = args.getString("userId");
		// The chatType argument must be a ChatType value here, while the kit's fragment takes an
		// int under this key.
		chatType = (EMMessage.ChatType) args.getSerializable("chatType");
		if (chatType == null) {
			chatType = EMMessage.ChatType.Chat;
		}
		fromAvatar = args.getString("fromAvatar");
		fromNickname = args.getString("fromNickname");
		toAvatar = args.getString("toAvatar");
		toNickname = args.getString("toNickname");

		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		messageList = new EaseChatMessageList(context, toChatUsername);
		root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(context);
		final EditText inputText = new EditText(context);
		inputText.setHint("输入消息");
		inputBar.addView(inputText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button sendButton = new Button(context);
		sendButton.setText("发送");
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = inputText.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					inputText.setText("");
					sendTextMessage(content);
				}
			}
		});
		inputBar.addView(sendButton);
		root.addView(inputBar);
		return root;
	}

	/**
	 * 发给 toChatUsername 的文本消息，带双方头像和昵称
	 */
	protected void sendTextMessage(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		message.setChatType(chatType);
		message.setAttribute("fromAvatar", fromAvatar);
		message.setAttribute("fromNickname", fromNickname);
		message.setAttribute("toAvatar", toAvatar);
		message.setAttribute("toNickname", toNickname);
		EMClient.getInstance().chatManager().sendMessage(message);
		messageList.refreshSelectLast();
	}

	@Override
	public void onResume() {
		super.onResume();
		EMClient.getInstance().chatManager().addMessageListener(this);
		messageList.refreshSelectLast();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}

	/**
	 * Refreshes on an incoming message from any peer; the kit's fragment refreshes only for this
	 * conversation and hands other peers' messages to the notifier.
	 */
	public void onMessageReceived(List<EMMessage> messages) {
		messageList.refreshSelectLast();
	}

	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	public void onMessageChanged(EMMessage message, Object change) {
	}

	public void onMessageReadAckReceived(List<EMMessage> messages) {
	}

	public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
	}
}
