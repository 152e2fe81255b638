/*
 * Lets the user type a search term and shows the results as a web page in a pull-to-refresh web
 * view. The page address comes from the launching Intent's URL extra, but nothing is loaded in
 * onCreate. doSearch builds the address with the term as a searchname query and loads it in
 * InitClass's baseWebView. A search starts from the Enter key through onKey, or from search(View),
 * which refuses empty text. Pull-to-refresh and a flagged onRestart reload the current page after
 * re-applying InitClass's user agent.
 */
package com.vellaren.owners.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.vellaren.base.BaseA;
import com.vellaren.models.views.PullToRefreshBaseWebView;
import com.vellaren.owners.R;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.URLEncoder;

public class WebViewSearchActivtiy extends BaseA implements PullToRefreshBase.OnRefreshListener<WebView> {

	protected static final String TAG = "WebViewSearchActivtiy";

    private Context objContent;

    private PullToRefreshBaseWebView pullRefreshWebView;

    public InitClass initclass = null;

	private RelativeLayout button_back;

	private Button search_butten;

	public AutoCompleteTextView search_title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webviewsearchactivity);

        button_back = (RelativeLayout) findViewById(R.id.back);
		search_butten = (Button) findViewById(R.id.search_butten);
		search_title = (AutoCompleteTextView) findViewById(R.id.search_title);

		search_title.setOnKeyListener(onKey);
        search_title.requestFocus();

        pullRefreshWebView = (PullToRefreshBaseWebView) findViewById(R.id.pull_refresh_webview);
		button_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        initclass = new InitClass(this);
		pullRefreshWebView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
		// An empty URL is passed here, so the first real page load happens in doSearch.
		initclass.initWebView(pullRefreshWebView, "", "");
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean press = false;

			// 搜索
			if(keyCode==KeyEvent.KEYCODE_ENTER){
				press = true;

				String searchname = search_title.getText().toString();
				// This key path searches even with empty text; only search() checks for that.
				// 按下与抬起都到这里，只在按下时搜索一次
				if (event.getAction() == KeyEvent.ACTION_DOWN) doSearch(searchname);

			}

			// Home only shows a message and returns false, which leaves the key unconsumed.
			if(keyCode==KeyEvent.KEYCODE_HOME)
			{
				showMsg("搜索");
			}



			return press;
		}
	};

	/**
	 * 搜索
	 * @param view
	 */
	public void search(View view)
	{
		String searchname = search_title.getText().toString();

		if (searchname.length() > 0){
			doSearch(searchname);
		}else{
			showMsg("请输入输入师傅名、修理厂、汽车品牌等");
		}


	}

	public void doSearch(String searchname){

		Intent i = getIntent();
		// The URL is re-read from the Intent on each search, so every term is applied to the same
		// base URL.
		String URL = i.getStringExtra("URL");

		// 检查URL
		if (!URL.startsWith("http://")) {
			URL = InitClass.SITE_URL + URL;
		}
		// The term is form-encoded; for example, a URL extra of list with the term a b gives
		// SITE_URL + list?searchname=a+b.
		URL = URL + "?searchname=" + URLEncoder.encode(searchname);

		Log.i(TAG,"loadUrl:" + URL);

		initclass.baseWebView.loadUrl(URL);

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
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart");
		super.onRestart();
		// isWebLoadBoolean is a static flag shared through InitClass; clearing it after the reload
		// means one raised flag causes one reload.
		if (InitClass.isWebLoadBoolean && initclass != null && initclass.baseWebView != null) {
			initclass.setBaseUserAgent();
			initclass.baseWebView.reload();
			InitClass.isWebLoadBoolean = false;
		}
	}
}
