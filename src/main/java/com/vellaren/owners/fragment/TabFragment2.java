/*
 * Shows a web page in a pull-to-refresh view under a fixed title and keeps it current in three
 * ways. Pull-down reloads the current page, and a Refresh event returns to InitClass.TradeUrl.
 * Resuming also returns to TradeUrl, but only once each time the shared static
 * InitClass.isWebLoadBoolean is set. The fragment stays registered on EventBus from onCreate to
 * onDestroy, longer than its view exists, so the reload paths check that the web view was built.
 */
package com.vellaren.owners.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellaren.base.BaseFragment;
import com.vellaren.models.views.BaseWebView;
import com.vellaren.models.views.PullToRefreshBaseWebView;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.utils.InitClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class TabFragment2 extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView> {
	static final String TAG = "TabFragment2";

	private PullToRefreshBaseWebView mPullRefreshWebView;
	/**
	 * Null until onCreateView; a new InitClass is made each time the view is rebuilt.
	 */
	public InitClass initclass = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabfragment4, container, false);
		TextView title = (TextView) view.findViewById(R.id.apptitle);
		title.setVisibility(View.VISIBLE);
		title.setText("上门检测");
		mPullRefreshWebView = (PullToRefreshBaseWebView) view.findViewById(R.id.pull_refresh_webview);
		initclass = new InitClass(objContent);
		initclass.IS_AUTO_GET_WEB_TITLE = false;
		mPullRefreshWebView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
		initclass.initWebView(mPullRefreshWebView, InitClass.TradeUrl, "");
		return view;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// The label shows the abbreviated date and time of this pull, for the refresh header.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		BaseWebView webview = (BaseWebView) refreshView.getRefreshableView();
		// The user agent is rebuilt before reloading: this tab's base agent with
		// InitClass.getUserAgent() appended.
		initclass.setBaseUserAgent();
		webview.reload();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		// The flag is static and shared with the other web tabs, so whichever tab resumes first
		// with it set reloads and clears it; the rest skip.
		if (InitClass.isWebLoadBoolean && initclass != null && initclass.baseWebView != null) {
			initclass.setBaseUserAgent();
			Log.d(TAG, initclass.baseWebView.getUrl());
			initclass.baseWebView.loadUrl(InitClass.TradeUrl);
			InitClass.isWebLoadBoolean = false;
		}
		super.onResume();
	}

	@Subscribe
	public void onEventMainThread(WebViewEvent event) {
		Log.d(TAG, "onEventMainThread:" + event.GetType() + event.GetData());
		// Both branches act alike: any Refresh event reloads, whatever page name it carries.
		if (event.GetPageNmae().equals(TAG)) {
			if (event.GetType().equals("Refresh")) {
				webViewReload();
			}
		} else {
			if (event.GetType().equals("Refresh")) {
				webViewReload();
			}
		}
	}

	public void webViewReload() {
		Log.d(TAG, "webViewReload");
		if (initclass != null && initclass.baseWebView != null) {
			initclass.setBaseUserAgent();
			// loadUrl of TradeUrl, not reload(), so the tab goes back to its start page instead of
			// the page last shown.
			initclass.baseWebView.loadUrl(InitClass.TradeUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
