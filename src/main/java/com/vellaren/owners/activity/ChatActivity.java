package com.vellaren.owners.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaren.base.BaseA;
import com.vellaren.owners.R;
import com.vellaren.owners.fragment.ChatFragment;

/**
 * Chat screen: hosts a ChatFragment whose arguments are the intent's extras (userId, chatType,
 * fromAvatar, fromNickname, toAvatar, toNickname); the title is the peer's nickname.
 */
public class ChatActivity extends BaseA {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatactivity);

		RelativeLayout button_back = (RelativeLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.apptitle);
		title.setVisibility(View.VISIBLE);
		title.setText(getIntent().getStringExtra("toNickname"));
		button_back.setVisibility(View.VISIBLE);

		/**
		 * 返回上一页
		 */
		button_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// 重建时 FragmentManager 会恢复原来的 ChatFragment
		if (savedInstanceState == null) {
			ChatFragment chatFragment = new ChatFragment();
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
		}
	}
}
