// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here): the
// conversation list, views built in code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表，最新的在前；每行为对方昵称（经用户资料提供者）和最后一条消息
 */
public class EaseConversationListFragment extends Fragment {
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private BaseAdapter adapter;
	private EaseConversationListItemClickListener listItemClickListener;

	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		// This stub returns a bare ListView, unlike the UI kit, which inflates a layout with a
		// title bar and search box.
		ListView listView = new ListView(context);
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return conversations.size();
			}

			@Override
			public Object getItem(int position) {
				return conversations.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(context);
					row.setOrientation(LinearLayout.VERTICAL);
					row.setPadding(24, 16, 24, 16);
					row.addView(new TextView(context));
					row.addView(new TextView(context));
				}
				EMConversation conversation = conversations.get(position);
				EaseUser user = EaseUserUtils.getUserInfo(conversation.getUserName());
				((TextView) row.getChildAt(0)).setText(user == null ? conversation.getUserName() : user.getNickname());
				((TextView) row.getChildAt(1)).setText(conversation.getLastMessage().getText());
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listItemClickListener != null) {
					listItemClickListener.onListItemClicked(conversations.get(position));
				}
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 重新读取会话
	 */
	public void refresh() {
		// This stub lists every conversation in the reverse of the map's order, unlike the UI kit,
		// which skips conversations without messages and sorts the rest by last message time,
		// newest first.
		conversations.clear();
		conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
		Collections.reverse(conversations);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		listItemClickListener = listener;
	}
}
