// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here): the
// list of a conversation's messages, built in code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个会话的消息列表：自己的消息靠右，对方的靠左
 */
public class EaseChatMessageList extends ListView {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView == null ? new TextView(getContext()) : (TextView) convertView;
			EMMessage message = messages.get(position);
			boolean mine = message.getFrom() != null && message.getFrom().equals(EMClient.getInstance().getCurrentUser());
			row.setGravity(mine ? Gravity.END : Gravity.START);
			row.setPadding(24, 16, 24, 16);
			row.setText(message.getText());
			return row;
		}
	};

	/**
	 * @param username 会话对方（群聊为群 id）
	 */
	public EaseChatMessageList(Context context, String username) {
		// This stub is itself a ListView that is given the username in its constructor and shows
		// text-only rows, unlike the UI kit, which wraps a list in a RelativeLayout and takes the
		// chat partner through init().
		super(context);
		this.username = username;
		setAdapter(adapter);
	}

	/**
	 * 重新读取会话并选中最后一条
	 */
	public void refreshSelectLast() {
		messages.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
		}
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			setSelection(messages.size() - 1);
		}
	}
}
