/*
 * Routes navigation for a BaseWebView: phone links go to the dialer, site pages open in new web
 * activities, and other URLs load in place. It records each starting URL on the view so the view's
 * script bridge can check the page origin. It also ends the pull-to-refresh spinner when a page
 * finishes and swaps failed loads for a bundled error page.
 */
package com.vellaren.models.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellaren.owners.activity.WebViewActivtiy;
import com.vellaren.owners.activity.WebViewZoneActivtiy;
import com.vellaren.utils.InitClass;

public class BaseWebClient extends WebViewClient {
	/**
	 * Static, so each new client overwrites it with the latest view.
	 */
	public static BaseWebView webView; 
	public static String TAG = "BaseWebClient";
	private OnUrlLoadingListener mListener;  
	private Activity mActivity;  
	
	/**
	 * 设置URL加载监听事件
	 *
	 */
	public interface OnUrlLoadingListener {  
	    public boolean onUrlLoading(WebView view, String url);  
	}  
	  
	public BaseWebClient(BaseWebView webView) {  
		BaseWebClient.webView = webView;
	    // The view's context must be an Activity, otherwise this cast throws ClassCastException.
	    this.mActivity = (Activity) webView.getContext();  
	}  
	
	public void setOnUrlLoadingListener(OnUrlLoadingListener mListener) {  
		this.mListener = mListener;  
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		Log.i(TAG, "shouldInterceptRequest:" + url);
		if(url.contains(".php")){
			Log.i(TAG, "req:" + url);
			
		}
		return super.shouldInterceptRequest(view, url);
	}
	

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i(TAG, "shouldOverrideUrlLoading " + url);
		if (url.startsWith("tel:")) {
			Uri uri = Uri.parse(url); 
			Intent it = new Intent(Intent.ACTION_DIAL, uri); 
			mActivity.startActivity(it); 
		} else{
			if(url.contains("PageCollection=1")){
				newPageZone(url, "");
				view.loadUrl(url);
			} else if (url.contains("/ajax/1") || url.contains("ajax=1") || url.contains(".css") || url.contains(".js") || url.contains(".jpg") || url.contains(".png") || url.contains(".gif")) {
				view.loadUrl(url);
			} else if(url.startsWith(InitClass.SITE_URL + "/h5/") || url.startsWith(InitClass.SITE_URL + "/h5technician/")) {
				newPage(url, "");  
				if(url.contains("CloseAppPage=1")){
					mActivity.finish();  
				}
				return true; 
			}else{
				view.loadUrl(url);
			}
		}
		return true;  
	}
	
	public void newPage(String url, String title) {
		Log.i(TAG, "newPage" + url);
		Intent intent = new Intent();
		intent.setClass(mActivity, WebViewActivtiy.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", title);
		mActivity.startActivity(intent);
	}
	
	public void newPageZone (String url, String title) {
		Log.i(TAG, "newPage" + url);
		Intent intent = new Intent();
		intent.setClass(mActivity, WebViewZoneActivtiy.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", title);
		mActivity.startActivity(intent);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
		Log.i(TAG, "onReceivedError " + failingUrl + " " + errorCode);
		Log.i(TAG, description);
		// The failing URL is appended unencoded as the fromurl query value; the cache, disk files
		// included, is then cleared.
		view.loadUrl("file:///android_asset/no_found.html?fromurl=" + failingUrl);
		view.clearCache(true);
	}
	
	
	@Override
	public void onPageFinished(WebView view, String url) {  
		((BaseWebView) view).mPullBaseWebView.onRefreshComplete();
		Log.i(TAG, "onPageFinished" + url);
    }
	
	@Override  
    public void onPageStarted(WebView view, String url, Bitmap favicon) {  
		// Stores the URL before the page loads; BaseWebView.isSitePage reads it to decide whether
		// script bridge calls are honored.
		Log.i(TAG, "onPageStarted" + url);
		((BaseWebView) view).pageUrl = url;
        super.onPageStarted(view, url, favicon);
	}
	
	@Override  
    public void onLoadResource(WebView view, String url) {  
		Log.d(TAG, " onLoadResource ");
        super.onLoadResource(view, url);  
	}
	
	@Override  
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {  
		Log.d(TAG, " shouldOverrideKeyEvent ");
        return super.shouldOverrideKeyEvent(view, event);
	}

}
