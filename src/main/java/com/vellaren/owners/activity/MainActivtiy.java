/*
 * Main screen with four bottom tabs. Clicking a tab shows the matching fragment in tab_content,
 * creating it the first time, and hides the others in one transaction. TAB_IDS order and the
 * newTab switch are matched by index, so both must change together.
 */
package com.vellaren.owners.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.vellaren.base.BaseA;
import com.vellaren.owners.R;
import com.vellaren.owners.fragment.TabFragment2;
import com.vellaren.owners.fragment.TabFragment3;
import com.vellaren.owners.fragment.TabFragment4;
import com.vellaren.owners.fragment.TabFragment5;

/**
 * 启动页：底部四个标签 上门检测、正品直购、消息、我的
 */
public class MainActivtiy extends BaseA {
	protected static final String TAG = "MainActivtiy";
	/**
	 * The order here sets tab indexes 0 to 3, and index 0 is shown at start.
	 */
	private static final int[] TAB_IDS = { R.id.tab2, R.id.tab5, R.id.tab3, R.id.tab4 };
	/**
	 * Fragments are created lazily, in the same length and order as TAB_IDS. A null slot means
	 * that tab has never been shown.
	 */
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		getVersonInfo();
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(0);
	}

	/**
	 * 显示第 index 个标签，隐藏其它；标签页在第一次显示时创建
	 */
	public void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				if (tabs[i] == null) {
					tabs[i] = newTab(i);
					ft.add(R.id.tab_content, tabs[i]);
				}
				// Show runs on every call, so a newly added fragment and one hidden earlier are
				// both made visible.
				ft.show(tabs[i]);
			} else if (tabs[i] != null) {
				ft.hide(tabs[i]);
			}
			// Only the clicked index is marked selected, which drives each tab button's look.
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		ft.commit();
	}

	private Fragment newTab(int i) {
		switch (i) {
		case 0:
			return new TabFragment2();
		case 1:
			return new TabFragment5();
		case 2:
			return new TabFragment3();
		default:
			// Index 3 and any other value fall through to this case.
			return new TabFragment4();
		}
	}
}
