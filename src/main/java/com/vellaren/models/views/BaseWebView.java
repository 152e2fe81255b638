/*
 * WebView subclass that configures rendering, caching and storage, installs BaseWebClient, and
 * exposes a script bridge named JsInterface. Each bridge path that does work passes through an
 * isSitePage check, which reads pageUrl as written by the client when a page starts. As a result,
 * only pages under SITE_URL can open activities, finish the host, set results or change InitClass
 * state. Generic bridge calls are posted to a Handler and processed by WebViewProcessHelper.
 */
package com.vellaren.models.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vellaren.owners.activity.ChatActivity;
import com.vellaren.owners.activity.LoginActivtiy;
import com.vellaren.owners.activity.WebViewActivtiy;
import com.vellaren.owners.activity.WebViewSearchActivtiy;
import com.vellaren.owners.activity.WebViewZoneActivtiy;
import com.vellaren.utils.AsyncRun;
import com.vellaren.utils.InitClass;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebView extends WebView {
	private Activity mActivity;
	private WebViewProcessHelper mHelper;
	/**
	 * Created during construction, so it posts to the looper of the thread that built the view.
	 */
	private Handler handler = new Handler();
	private Context context;
	public PullToRefreshBaseWebView mPullBaseWebView;
	private BaseWebClient mClient;
	public ProgressBar progressbar;
	/** 当前页面的地址，页面开始加载时由 BaseWebClient 写入 */
	volatile String pageUrl = "";

	/** 当前页面是否本站页面：脚本接口只为本站页面效劳 */
	public boolean isSitePage() {
		// Reads the volatile pageUrl, which the client writes on the UI thread while bridge calls
		// arrive on a background thread. The slash after SITE_URL stops a host that merely starts
		// with the same text from passing, and until the first page starts no bridge call is
		// honored.
		return !InitClass.SITE_URL.isEmpty() && pageUrl.startsWith(InitClass.SITE_URL + "/");
	}

	public void SetPullBaseWebViewObj(PullToRefreshBaseWebView obj){
		mPullBaseWebView=obj;
	}
	
	public BaseWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void init() {
		// Construction requires an Activity context; mActivity is used to start activities and
		// finish the host.
		mActivity = (Activity) getContext();
		mHelper = new WebViewProcessHelper(this);
		WebSettings settings = this.getSettings();
		this.setBackgroundColor(0);
		// Images from the network are not fetched while this setting stays true.
		this.getSettings().setBlockNetworkImage(true);  
		this.getSettings().setSavePassword(false);  
		this.getSettings().setSaveFormData(true);  
		this.getSettings().setDisplayZoomControls(false);  
		this.getSettings().setJavaScriptEnabled(true);        
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setUseWideViewPort(true);  
		this.getSettings().setLoadWithOverviewMode(true);  
    	this.getSettings().setDefaultFontSize(18);  
    	this.getSettings().setUseWideViewPort(true);  
    	this.getSettings().setLoadWithOverviewMode(true);  
    
		this.setVerticalScrollBarEnabled(true);
		// Later setters override earlier ones, so built-in zoom ends up off despite the true set
		// above.
		this.getSettings().setBuiltInZoomControls(false);//是否可以缩放，默认true
		this.getSettings().setSupportZoom(false);//是否可以缩放，默认true
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Build.VERSION.SDK is the API level as a string; on level 16 and up, pages loaded from
		// file URLs may not read other files or other origins.
		if(Integer.valueOf(Build.VERSION.SDK)>=Build.VERSION_CODES.JELLY_BEAN){
			getSettings().setAllowUniversalAccessFromFileURLs(false);
			getSettings().setAllowFileAccessFromFileURLs(false);
		} 

		getSettings().setAppCacheEnabled(true);
		String webcachedir = InitClass.APP_FILE_PATH + "/webcache/";
		File cacheDirectory = new File(webcachedir);
		if (!cacheDirectory.exists())  
            cacheDirectory.mkdirs();
		getSettings().setAppCachePath(webcachedir);
		// Cap is 1024*1024*100 = 104,857,600 bytes; the same webcache directory also holds the web
		// databases.
		getSettings().setAppCacheMaxSize(1024*1024*100);
		settings.setDomStorageEnabled(true);  
		settings.setDatabaseEnabled(true);
		getSettings().setDatabasePath(webcachedir);
		requestFocusFromTouch();
		
		addJavascriptInterface(new Object() {  
			
			@JavascriptInterface
			public void __bridge_invoke(String name ,String data){  
				if (!isSitePage()) return;
				Log.d("BaseWebView", "name->" + name + "==data->" + data);  
				handler.post(new ProcessRunnable(name, data));
			}
			
			@JavascriptInterface  
			public void Logout() {
				if (!isSitePage()) return;
				Log.i("JsInterface", "Logout");
				AsyncRun.run(new Runnable() {

					@Override
					public void run() {
						InitClass.Logout();
					}
				});
			}

			@JavascriptInterface
			public void loginPage() {
				if (!isSitePage()) return;
				Log.i("JsInterface", "loginPage");
			    Intent intent = new Intent(); 
				intent.setClass(mActivity, LoginActivtiy.class);
				mActivity.startActivity(intent);
				// Set after starting the login screen; Close and FinishResult set the same flag.
				InitClass.isWebLoadBoolean = true;
			}
			
			@JavascriptInterface  
			public void Close() {
				if (!isSitePage()) return;
				Log.i("JsInterface", "Close");
				AsyncRun.run(new Runnable() {
					
					@Override
					public void run() {
						InitClass.isWebLoadBoolean = true;  
			            mActivity.finish();  
					}
				});
			}
			
			@JavascriptInterface  
			public void Close(String url, String title) {
				if (!isSitePage()) return;
				Log.i("JsInterface", "newPage" + url);
				Intent intent = new Intent();
				intent.setClass(mActivity, WebViewActivtiy.class);
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				mActivity.startActivity(intent);
				Close();
			}
			
			@JavascriptInterface
			public void SetCarModes(String data){
				if (!isSitePage()) return;
				Log.i("JsInterface", "SetCarModes");
				try {
					JSONObject jsonObject = new JSONObject(data);
					// getString throws when a key is missing; a missing carmodels_name still
					// leaves the new id stored, because the id is assigned first.
					InitClass.CAR_MODELS_ID = jsonObject.getString("carmodels_id");
					InitClass.CAR_MODELS_NAME = jsonObject.getString("carmodels_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@JavascriptInterface  
			public void FinishResult(String data){
				Log.i("JsInterface", "FinishResult");
				// Result code defaults to 5; the origin check happens in the two-argument
				// overload.
				FinishResult(data, 5);
			}
			
			@JavascriptInterface  
			public void FinishResult(String data, int sign) {
				if (!isSitePage()) return;
				Log.i("JsInterface", "FinishResult");
				InitClass.isWebLoadBoolean = true;
				Intent mIntent = new Intent();
				mIntent.putExtra("DATA",data);
				// The caller's onActivityResult sees sign as the result code and the string under
				// DATA.
				mActivity.setResult(sign, mIntent); 
				mActivity.finish();
			}
			
			@JavascriptInterface
			public void NewPage(String url) {
				// Delegates with an empty title and flag 0; the three-argument overload does the
				// origin check.
				NewPage(url, "", 0);
			}
			
			@JavascriptInterface
			public void NewPage(String url, String title) {
			    NewPage(url, title, 0);
			}
			
			@JavascriptInterface  
			public void NewPage(String url, String title, int isSetFlag) {
				if (!isSitePage()) return;
				Log.i("JsInterface", "newPage" + url);
				Intent intent = new Intent();
				intent.setClass(mActivity, WebViewActivtiy.class);
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				mActivity.startActivity(intent);
			}
			
			@JavascriptInterface
			public void NewCat(String username) {
				// Defaults: avatar InitClass.AVATAR_DEF and nickname equal to the username.
				NewCat(username, InitClass.AVATAR_DEF, username);
			}
			
			@JavascriptInterface
			public void NewCat(String username, String toAvatar) {
				NewCat(username, toAvatar, username);
			}
			
			@JavascriptInterface
			public void NewCat(String username, String toAvatar, String toNickname) {
				if (!isSitePage()) return;
				Log.i("JsInterface", "NewCat" + username + " toAvatar" + toAvatar + " toNickname" + toNickname);
				// Without a chat login the user is sent to the login screen and the host activity
				// finishes.
				if(!EMClient.getInstance().isLoggedInBefore()){
					Intent intent = new Intent(mActivity, LoginActivtiy.class);
					mActivity.startActivity(intent);
					mActivity.finish();  
				} else{
					// The trimmed id is compared with the logged-in chat user so a user cannot
					// open a chat with themselves.
					String chatId = username.trim();
					String currUsername = EMClient.getInstance().getCurrentUser();
					if (chatId.equals(currUsername)){
						Toast.makeText(mActivity, "不能和自己聊天", Toast.LENGTH_SHORT).show(); 
					} else {
						Intent intent = new Intent(mActivity,ChatActivity.class);
						intent.putExtra("userId", chatId);
						intent.putExtra("chatType", EMMessage.ChatType.Chat);
						intent.putExtra("fromAvatar", InitClass.AVATAR);
						// Falls back to USERNAME when NICKNAME is empty.
						intent.putExtra("fromNickname", InitClass.NICKNAME.isEmpty()?InitClass.USERNAME:InitClass.NICKNAME);
						intent.putExtra("toAvatar", toAvatar);
						intent.putExtra("toNickname", toNickname);
						mActivity.startActivity(intent);
					}
				}
			}
			
			@JavascriptInterface  
			public void NewSearchPage(String url, String title) {
				if (!isSitePage()) return;
				Log.i("JsInterface", "NewSearchPage" + url);
				Intent intent = new Intent();
				intent.setClass(mActivity, WebViewSearchActivtiy.class);
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				mActivity.startActivity(intent);
			}
			
			@JavascriptInterface  
			public void NewPageZone (String url, String title) {
				if (!isSitePage()) return;
				Log.i("JsInterface", "NewSearchPage" + url);
				Intent intent = new Intent();
				intent.setClass(mActivity, WebViewZoneActivtiy.class);
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				mActivity.startActivity(intent);
			}

		}, "JsInterface");

	   // set WebViewClient
	   // 设置URL拦截  
	   mClient = new BaseWebClient(this);  
	   // The client records pageUrl on each page start, which the bridge's origin checks depend
	   // on.
	   setWebViewClient(mClient);
    }
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The callback is optional; scroll offsets reach it only after setOnScrollChangedCallback
		// is called.
		if (mOnScrollChangedCallback != null)
			mOnScrollChangedCallback.onScroll(l, t);
	}

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return mOnScrollChangedCallback;
	}

	public void setOnScrollChangedCallback(
			final OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}
	
	/**
	 * Impliment in the activity/fragment/view that you want to listen to the webview
	 */
	
	public static interface OnScrollChangedCallback {
		/**
		 * x and y are the new horizontal and vertical scroll offsets passed from onScrollChanged.
		 */
		public void onScroll(int x, int y);
	}
	
	/**
	 * Carries one bridge call's name and data across threads to the handler.
	 */
	class ProcessRunnable implements Runnable{
		
		private String name;
		private String data;
		
		public ProcessRunnable(String name, String data){
			this.name = name;
			this.data = data;
		}

		@Override
		public void run() {
			Log.i("BaseWebView", "name==>" + name + "===data==>" + data);
			mHelper.startProcessJS(name, data);
		}
		
	}

}
