/*
 * Shows the InitClass.MyUrl page in a pull-to-refresh web view with the title hidden, and uses
 * repeated taps on the top bar as a switch between the test and production environments. Pull-down
 * and resume reload the page currently shown, while a Refresh event loads MyUrl again. Resuming
 * reloads only once each time the shared static InitClass.isWebLoadBoolean is set. EventBus
 * registration spans onCreate to onDestroy.
 */
package com.vellaren.owners.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.vellaren.ta.util.config.TAPreferenceConfig;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class TabFragment4 extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView> {
	static final String TAG = "TabFragment4";

	private PullToRefreshBaseWebView mPullRefreshWebView;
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
		title.setVisibility(View.GONE);
		// 连续点击顶部栏切换测试/正式环境并重启应用
		view.findViewById(R.id.include_top_bar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts on the tap that finds six already counted, which is the seventh. For
				// example, seven taps spread over 2000 ms give dtime 2000 > 500 and flip the
				// environment, while seven taps within 500 ms flip nothing. Either way the count
				// restarts and this tap becomes the first of a new series.
				if (firstClickTimes > 5) {
					long secondClickTime = System.currentTimeMillis();
					long dtime = secondClickTime - firstClickTime;
					Log.i(TAG, dtime + " t");
					if (dtime > 500) {
						// Only the exact value "pro" switches to test, and any other value
						// switches to pro; the choice is both stored in preferences and set on the
						// static field.
						if (InitClass.SYSTEM_ENV.equals("pro")) {
							InitClass.SYSTEM_ENV = "test";
							TAPreferenceConfig.getPreferenceConfig(objContent).setString("SYSTEM_ENV", "test");
							showMsg("切换至测试环境请稍等……");
						} else {
							TAPreferenceConfig.getPreferenceConfig(objContent).setString("SYSTEM_ENV", "pro");
							InitClass.SYSTEM_ENV = "pro";
							showMsg("切换至正式环境请稍等……");
						}

						// The Handler is made on the main thread inside onClick, so the restart
						// runs there 3000 ms later.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								InitClass.restartAPP(objContent, 100);
							}

						}, 3000);
					}
					firstClickTimes = 0;
				}

				// Taps never expire, so a series may span any length of time; the first tap of a
				// series stamps firstClickTime.
				firstClickTimes++;
				Log.i(TAG, firstClickTimes + "");
				if (firstClickTimes == 1) {
					firstClickTime = System.currentTimeMillis();
				}
			}

		});
		mPullRefreshWebView = (PullToRefreshBaseWebView) view.findViewById(R.id.pull_refresh_webview);
		initclass = new InitClass(objContent);
		initclass.IS_AUTO_GET_WEB_TITLE = false;
		mPullRefreshWebView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
		initclass.initWebView(mPullRefreshWebView, InitClass.MyUrl, "");
		return view;
	}

	/**
	 * Tap-series state for the top-bar listener: the start time of the series and the number of
	 * taps counted.
	 */
	long firstClickTime = 0;
	int firstClickTimes = 0;

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		BaseWebView webview = (BaseWebView) refreshView.getRefreshableView();
		Log.i(TAG, webview.getUrl());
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
			// reload() keeps the current page, unlike webViewReload, which returns to MyUrl.
			initclass.baseWebView.reload();
			InitClass.isWebLoadBoolean = false;
		}
		super.onResume();
	}

	@Subscribe
	public void onEventMainThread(WebViewEvent event) {
		LogUtil.d(TAG, "onEventMainThread");
		Log.d(TAG, "onEventMainThread:" + event.GetType() + event.GetData());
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
			initclass.baseWebView.loadUrl(InitClass.MyUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
