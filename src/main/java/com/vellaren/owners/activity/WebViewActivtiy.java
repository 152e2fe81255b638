/*
 * Shows one web page in a pull-to-refresh web view, with the title bar and back button filled from
 * the launching Intent's URL and TITLE extras. onCreate builds an InitClass, which sets up the web
 * view and exposes baseWebView. Pulling down, a WebRefresh event and webViewReload all re-apply
 * InitClass's user agent and then reload that view. The activity listens on the default EventBus
 * from onCreate until onDestroy. Its WebViewEvent messages can reload the page, close it, or pass
 * data to the page's ScriptCallBack function.
 */
package com.vellaren.owners.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaren.base.BaseA;
import com.vellaren.models.views.PullToRefreshBaseWebView;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class WebViewActivtiy extends BaseA implements PullToRefreshBase.OnRefreshListener<WebView>{

	protected static final String TAG = "WebViewActivtiy";

	private Context objContent;

	public InitClass initclass = null;

	private PullToRefreshBaseWebView pullRefreshWebView;
	private RelativeLayout button_back;

	public TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		setContentView(R.layout.mywebviewactivity);

		// 获取Intent传递过来的参数
		Intent i = getIntent();
		// The URL extra is required, because a null value would throw at the startsWith check
		// below.
		String URL = i.getStringExtra("URL");
		String TITLE = i.getStringExtra("TITLE");

		button_back = (RelativeLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.apptitle);
		pullRefreshWebView = (PullToRefreshBaseWebView) findViewById(R.id.pull_refresh_webview);

		title.setVisibility(View.VISIBLE);
		title.setText(TITLE);

		button_back.setVisibility(View.VISIBLE);

		/**
		 * 返回上一页
		 */
		button_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		initclass = new InitClass(this);
		// 检查URL
		if (!URL.startsWith("http://")) {
			URL = InitClass.SITE_URL + URL;
		}
		pullRefreshWebView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
		initclass.initWebView(pullRefreshWebView, URL, "");

	}

	public void onRefresh(PullToRefreshBase<WebView> refreshView) {

		String label = DateUtils.formatDateTime(
				getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于："+label);

		// 重新加载页面数据
		initclass.setBaseUserAgent();
		initclass.baseWebView.reload();

	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(WebViewEvent event) {
		LogUtil.d(TAG, "onEventMainThread");
		Log.d(TAG, event.toString());
		// 如果Page 一致
		if (event.GetPageNmae().equals("WebViewActivtiy")) {
			switch (event.GetType()) {
				case "WebRefresh":
					// 刷新 WEB页面
					webViewReload();
					break;

				case "ClosePage":
					//关闭本页面
					finish();
					break;

				case "Script":
					//执行服务器返回参数
					initclass.baseWebView.loadUrl("javascript:ScriptCallBack('" + toJsString(event.GetData()) + "');");
					break;
			}
		} else {
			// 如果Page 不一致
			switch (event.GetType()) {
				case "WebRefresh":
					// 刷新 WEB页面
					webViewReload();
					break;

				case "ClosePage":
					//关闭本页面
					finish();
					break;

				case "Script":
					//执行服务器返回参数
					initclass.baseWebView.loadUrl("javascript:ScriptCallBack('" + toJsString(event.GetData()) + "');");
					break;
			}
		}
	}

	// 转义为单引号 JS 字符串内容
	private static String toJsString(Object data) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example a\b'c becomes a\\b\'c.
		return String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public void webViewReload() {
		Log.d(TAG, "webViewReload");
		// Returns without reloading when InitClass or its web view is missing, unlike onRefresh,
		// which calls baseWebView directly.
		if (initclass != null && initclass.baseWebView != null) {
			initclass.setBaseUserAgent();
			initclass.baseWebView.reload();
		}
	}
}
