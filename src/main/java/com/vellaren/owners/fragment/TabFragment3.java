/*
 * Hosts the conversation list inside this tab and opens a ChatActivity for the tapped
 * conversation, passing the sender avatar and name from InitClass alongside the peer's. The list
 * fragment is made and placed in onCreateView, and a CatMsgRefresh event from EventBus redraws it
 * afterwards.
 */
package com.vellaren.owners.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaren.base.BaseFragment;
import com.vellaren.owners.R;
import com.vellaren.owners.activity.ChatActivity;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.utils.InitClass;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.utils.EaseUserUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class TabFragment3 extends BaseFragment {
	static final String TAG = "TabFragment3";
	/**
	 * Stays null until onCreateView runs, which the event handler checks before refreshing.
	 */
	private EaseConversationListFragment conversationListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabfragment3, container, false);
		// A fresh list fragment is made on each view creation; the commit below runs
		// asynchronously, after this view carrying R.id.containerlist is returned and attached.
		conversationListFragment = new EaseConversationListFragment();
		// 注册会话列表的点击回调
		conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {

			@Override
			public void onListItemClicked(EMConversation conversation) {
				// Defaults used when no EaseUser is known for the peer: an empty avatar and the
				// raw conversation user name.
				String toavatar = "";
				String toname = conversation.getUserName();
				EaseUser user = EaseUserUtils.getUserInfo(conversation.getUserName());
				if (user != null) {
					toavatar = user.getAvatar();
					toname = user.getNickname();
				}
				// An empty NICKNAME falls back to USERNAME; NICKNAME itself must not be null or
				// isEmpty() throws.
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", conversation.getUserName()).putExtra("fromAvatar", InitClass.AVATAR)
						.putExtra("fromNickname", InitClass.NICKNAME.isEmpty() ? InitClass.USERNAME : InitClass.NICKNAME).putExtra("toAvatar", toavatar).putExtra("toNickname", toname));
			}
		});
		// 将会话列表加入对应的容器；视图重建时换下上一次加入的会话列表
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerlist, conversationListFragment).show(conversationListFragment).commit();
		return view;
	}

	/**
	 * CatMsgRefresh redraws the conversation list whatever the page name is, once onCreateView has
	 * built it; other event types are ignored.
	 */
	@Subscribe
	public void onEventMainThread(WebViewEvent event) {
		Log.d(TAG, "onEventMainThread:" + event.GetType() + event.GetData());
		if (event.GetPageNmae().equals(TAG)) {
			if (event.GetType().equals("CatMsgRefresh") && conversationListFragment != null) {
				conversationListFragment.refresh();
			}
		} else {
			if (event.GetType().equals("CatMsgRefresh") && conversationListFragment != null) {
				conversationListFragment.refresh();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered only here, so CatMsgRefresh events keep arriving after the view is
		// destroyed, for as long as the fragment lives.
		EventBus.getDefault().unregister(this);
	}

}
