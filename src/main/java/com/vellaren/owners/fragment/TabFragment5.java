/*
 * Shows the InitClass.ZPZGUrl page in a pull-to-refresh web view under a fixed title. Pull-down
 * reloads whatever page is showing. A Refresh event from EventBus, or resuming with the shared
 * static InitClass.isWebLoadBoolean set, loads ZPZGUrl again, and resuming clears that flag so the
 * reload happens once per setting. The fragment listens from onCreate to onDestroy.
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

public class TabFragment5 extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView> {
	static final String TAG = "TabFragment5";

	private PullToRefreshBaseWebView mPullRefreshWebView;
	/**
	 * Built in onCreateView and null before it; webViewReload and onResume test it because events
	 * can arrive first.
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
		// Uses the same tabfragment4 layout as TabFragment2 and TabFragment4, with its own title
		// shown.
		TextView title = (TextView) view.findViewById(R.id.apptitle);
		title.setVisibility(View.VISIBLE);
		title.setText("正品直购");
		mPullRefreshWebView = (PullToRefreshBaseWebView) view.findViewById(R.id.pull_refresh_webview);
		initclass = new InitClass(objContent);
		initclass.IS_AUTO_GET_WEB_TITLE = false;
		mPullRefreshWebView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
		initclass.initWebView(mPullRefreshWebView, InitClass.ZPZGUrl, "");
		return view;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// The pull-to-refresh header shows when this refresh happened, with date and time
		// abbreviated.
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
		if (InitClass.isWebLoadBoolean && initclass != null && initclass.baseWebView != null) {
			initclass.setBaseUserAgent();
			Log.d(TAG, initclass.baseWebView.getUrl());
			initclass.baseWebView.loadUrl(InitClass.ZPZGUrl);
			// Cleared here, so a later resume of this or another web tab skips the reload until
			// the flag is set again.
			InitClass.isWebLoadBoolean = false;
		}
		super.onResume();
	}

	@Subscribe
	public void onEventMainThread(WebViewEvent event) {
		Log.d(TAG, "onEventMainThread:" + event.GetType() + event.GetData());
		// The page name makes no difference: both branches reload on Refresh.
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
			// Skipped quietly when the view was never built.
			initclass.baseWebView.loadUrl(InitClass.ZPZGUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
