/*
 * Shows a web page from the Intent's URL and TITLE extras in a pull-to-refresh web view, with a
 * back button that finishes the activity. InitClass sets up the web view. Its baseWebView is
 * reloaded, after the user agent is re-applied, on pull-to-refresh, or on restart when
 * InitClass.isWebLoadBoolean is set. Between onCreate and onDestroy the activity listens on the
 * default EventBus for PageEvent messages, and only the ClosePage type closes it.
 */
package com.vellaren.owners.activity;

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
import com.vellaren.owners.datas.PageEvent;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class WebViewZoneActivtiy extends BaseA implements PullToRefreshBase.OnRefreshListener<WebView> {

    protected static final String TAG = "WebViewZoneActivtiy";

    public InitClass initclass = null;
    private PullToRefreshBaseWebView pullRefreshWebView;
    private RelativeLayout button_back;
    public TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mywebviewactivity);
        // Registration here is paired with the unregister in onDestroy so the bus stops delivering
        // events once the activity is destroyed.
        EventBus.getDefault().register(this);

        // 获取Intent传递过来的参数
        Intent i = getIntent();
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

        initclass = new InitClass(objContent);
        // 检查URL
        if (!URL.startsWith("http://")) {
            URL = InitClass.SITE_URL + URL;
        }

        pullRefreshWebView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
        initclass.initWebView(pullRefreshWebView, URL, "");

    }

    /**
     * This calls baseWebView directly, without the null checks done in webViewReload.
     */
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {

        String label = DateUtils.formatDateTime(
                getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于：" + label);

        // 重新加载页面数据
        initclass.setBaseUserAgent();
        initclass.baseWebView.reload();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // String.valueOf turns a null data string into the text null before it is logged.
            Log.d("onActivityResult", String.valueOf(data.getDataString()));
        }
    }

    @Override
    protected void onRestart() {
        LogUtil.d(TAG, "onRestart");
        super.onRestart();
        // The shared static flag is cleared after the reload so the same request is not repeated
        // on the next restart.
        if (InitClass.isWebLoadBoolean) {
            webViewReload();
            InitClass.isWebLoadBoolean = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(PageEvent event) {
        LogUtil.d(TAG, "onEventMainThread");
        Log.d(TAG, event.toString());
        Log.d(TAG, event.GetType());
        // Any other event type is only logged and leaves the page open.
        if (event.GetType().equals("ClosePage")) {
            finish();
        }
    }

    public void webViewReload() {
        Log.d(TAG, "webViewReload");
        // Returns without reloading when InitClass or its web view is absent.
        if (initclass != null && initclass.baseWebView != null) {
            initclass.setBaseUserAgent();
            initclass.baseWebView.reload();

        }
    }

}
