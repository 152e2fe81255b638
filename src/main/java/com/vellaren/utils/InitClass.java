/*
 * Holds process-wide login, environment and URL state in public static fields, and connects web
 * pages to the app. InitConstant fills the URLs from TAPropertiesConfig for the current
 * SYSTEM_ENV. initWebView attaches a JsInterface with this object as its UpdateCallback, which
 * routes page requests to the title, dialog and tools methods. Other classes read the static
 * fields at use time: for example, Request reads API_URL and SESSION on each call. Logout clears
 * the login state both in memory and in saved preferences.
 */
package com.vellaren.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.vellaren.base.BaseApplication;
import com.vellaren.models.views.BaseWebView;
import com.vellaren.models.views.PullToRefreshBaseWebView;
import com.vellaren.network.Request;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.ApiResult;
import com.vellaren.ta.util.config.TAIConfig;
import com.vellaren.ta.util.config.TAPreferenceConfig;
import com.vellaren.ta.util.config.TAPropertiesConfig;
import com.vellaren.ta.util.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局常量、登录信息与 web 页面的公共处理
 */
public class InitClass implements JsInterface.UpdateCallback {
	private static final String TAG = "InitClass";
	/** 运行环境 pro / test */
	public static String SYSTEM_ENV = "pro";
	public static int UID = 0;
	public static String USERNAME = "";
	public static String SESSION = "";
	public static String AVATAR = "";
	public static String NICKNAME = "";
	public static String CAR_MODELS_ID = "";
	public static String CAR_MODELS_NAME = "";
	public static String APPKEY = "";
	public static String SECRET = "";
	public static String SITE_URL = "";
	public static String API_URL = "";
	public static String TradeUrl = "";
	public static String MyUrl = "";
	public static String ZPZGUrl = "";
	public static String BrandUrl = "";
	public static String AVATAR_DEF = "";
	public static String APP_FILE_PATH = "";
	public static String APP_VERSION = "";
	public static int APP_VERSION_CODE = 0;
	public static Map<String, String> PHONE_INFO = new HashMap<String, String>();
	public static boolean IS_GET_PHONE_INFO = false;
	/** 页面要求返回时刷新 */
	public static boolean isWebLoadBoolean = false;
	/**
	 * Created on the first getInstance call and kept for the process, holding that first caller's
	 * context until initWebView replaces it.
	 */
	private static InitClass instance = null;

	/**
	 * Replaced by the web view's context in initWebView. It is used for the progress dialog,
	 * sharing and finishing the page.
	 */
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * The WebView's own user agent, captured once so repeated setBaseUserAgent calls add the app
	 * suffix only once.
	 */
	private String baseUserAgent;
	public BaseWebView baseWebView;
	/**
	 * Read in initWebView; set it to false before that call to keep page titles off the app title.
	 */
	public boolean IS_AUTO_GET_WEB_TITLE = true;

	public InitClass(Context context) {
		this.context = context;
	}

	public static InitClass getInstance(Context context) {
		if (instance == null) {
			instance = new InitClass(context);
		}
		return instance;
	}

	/**
	 * 按运行环境设置站点、接口与页面地址（地址来自 assets 中的配置文件）
	 */
	public static void InitConstant() {
		Context app = BaseApplication.getInstance();
		TAIConfig config = TAPropertiesConfig.getPropertiesConfig(app);
		// The properties are loaded once per process, and later calls reuse them.
		if (!config.isLoadConfig()) {
			config.loadConfig();
		}
		// Every URL below derives from SITE_URL: a site S gives API_URL S/api and MyUrl S/h5/my. A
		// missing key leaves SITE_URL empty, so all of them become bare paths.
		SITE_URL = config.getString("SITE_URL_" + SYSTEM_ENV, "");
		APPKEY = config.getString("APPKEY", "");
		SECRET = config.getString("SECRET", "");
		API_URL = SITE_URL + "/api";
		TradeUrl = SITE_URL + "/h5/trade";
		MyUrl = SITE_URL + "/h5/my";
		ZPZGUrl = SITE_URL + "/h5/zpzg";
		BrandUrl = SITE_URL + "/h5/brand";
		AVATAR_DEF = SITE_URL + "/img/avatar_def.png";
		APP_FILE_PATH = app.getFilesDir().getAbsolutePath();
	}

	/**
	 * Must run before the page uses the bridge or the title hook, because setAppTitle, tools and
	 * the dialogs use the baseWebView and context set here. The third argument is not used.
	 */
	public void initWebView(PullToRefreshBaseWebView pullView, String url, String s) {
		baseWebView = pullView.getRefreshableView();
		context = baseWebView.getContext();
		baseWebView.SetPullBaseWebViewObj(pullView);
		setBaseUserAgent();
		// Pages reach the bridge as the global object AppJsInterface.
		baseWebView.addJavascriptInterface(new JsInterface(context, this), "AppJsInterface");
		if (IS_AUTO_GET_WEB_TITLE) {
			baseWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					setAppTitle(title);
				}
			});
		}
		// A null or empty URL leaves the view unloaded.
		if (url != null && url.length() > 0) {
			baseWebView.loadUrl(url);
		}
	}

	public void setBaseUserAgent() {
		if (baseUserAgent == null) {
			baseUserAgent = baseWebView.getSettings().getUserAgentString();
		}
		// Appends the getUserAgent suffix to the captured base, so calling tools(7) after a login
		// puts the new uid and session into the agent.
		baseWebView.getSettings().setUserAgentString(baseUserAgent + getUserAgent());
	}

	/** 站点读取的 app 信息：版本、uid、session */
	public static String getUserAgent() {
		// For example, version 1.2, uid 5 and session abc give " VellarenOwners/1.2 uid/5
		// session/abc".
		return " VellarenOwners/" + APP_VERSION + " uid/" + UID + " session/" + SESSION;
	}

	public static void showMsg(final String msg) {
		// Toasts must be shown from the main thread, and AsyncRun lets any thread call showMsg.
		AsyncRun.run(new Runnable() {
			public void run() {
				Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static boolean checkInstallWX(Context context) {
		try {
			// The package counts as installed when the package manager knows its name;
			// NameNotFoundException means it does not.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void ProgressBoxShow() {
		// Built once on the current context at first use, then reused.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中，请稍后......");
		}
		progressDialog.show();
	}

	public void ProgressBoxHide() {
		// Does nothing if the dialog was never created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 延迟 delay 毫秒后重新打开应用，并结束当前进程
	 */
	public static void restartAPP(Context context, int delay) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// FLAG_ONE_SHOT lets the launch intent be used only once. Recent Android versions require
		// a mutability flag such as FLAG_IMMUTABLE.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The RTC alarm uses wall-clock time: a delay of 500 fires half a second after now.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pi);
		// The relaunch is already scheduled before finishAll runs.
		BaseApplication.getInstance().finishAll();
	}

	public void clearCookie(Context context) {
		// With a null callback, removal runs asynchronously with no completion notice. The context
		// argument is not used.
		CookieManager.getInstance().removeAllCookies(null);
	}

	/** 聊天登录 */
	public static void EasemobLogin(final String username) {
		// The chat login uses the user name as both the id and the password, and its result is
		// only logged.
		EMClient.getInstance().login(username, username, new EMCallBack() {
			public void onSuccess() {
				Log.i(TAG, "EasemobLogin " + username);
			}

			public void onError(int code, String error) {
				Log.e(TAG, "EasemobLogin " + code + " " + error);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 推送别名 = 用户名 */
	public static void JpushReg(String username) {
		// Sets the push alias to the user name; the outcome is only logged.
		JPushInterface.setAlias(BaseApplication.getInstance(), username, new TagAliasCallback() {
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Log.i(TAG, "JpushReg " + responseCode + " " + alias);
			}
		});
	}

	/** 清除保存的登录信息并退出聊天 */
	public static void Logout() {
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(BaseApplication.getInstance());
		if (!config.isLoadConfig()) {
			config.loadConfig();
		}
		// Saved preferences are cleared first, then the in-memory fields, then the chat session is
		// logged out.
		config.setInt("uid", 0);
		for (String key : new String[] { "session", "username", "avatar", "nickname", "userinfo" }) {
			config.setString(key, "");
		}
		UID = 0;
		// The chained assignment sets all four fields to the empty string.
		SESSION = USERNAME = AVATAR = NICKNAME = "";
		EMClient.getInstance().logout(true);
	}

	@Override
	public void setAppTitle(String title) {
		// Walks up the view tree from the web view and sets the first apptitle TextView it finds.
		// Nothing happens if there is none.
		ViewParent parent = baseWebView.getParent();
		while (parent instanceof View) {
			TextView apptitle = (TextView) ((View) parent).findViewById(R.id.apptitle);
			if (apptitle != null) {
				apptitle.setText(title);
				return;
			}
			parent = parent.getParent();
		}
	}

	@Override
	public void showDialog(int page) {
		// Page code 1 shows the progress dialog and 3 hides it; other values do nothing.
		if (page == 1) {
			ProgressBoxShow();
		} else if (page == 3) {
			ProgressBoxHide();
		}
	}

	@Override
	public void tools(int m) {
		// Codes: 2 clears cookies, 3 clears the web cache, 4 does both, 5 calls finishOther, 7
		// refreshes the user agent and reloads, 11 checks the version. Other codes are ignored.
		switch (m) {
		case 2:
			clearCookie(context);
			break;
		case 3:
			// true also removes the disk-cached files.
			baseWebView.clearCache(true);
			break;
		case 4:
			clearCookie(context);
			baseWebView.clearCache(true);
			break;
		case 5:
			BaseApplication.getInstance().finishOther();
			break;
		case 7:
			setBaseUserAgent();
			baseWebView.reload();
			break;
		case 11:
			checkVersion();
			break;
		}
	}

	@Override
	public void tools(int m, String t) {
		if (m == 6) {
			showMsg(t);
		} else if (m == 10) {
			// title#@@@#content#@@@#imagePath
			String[] parts = t.split("#@@@#", -1);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, parts[0]);
			intent.putExtra(Intent.EXTRA_TEXT, parts.length > 1 ? parts[1] : "");
			intent.setType("text/plain");
			if (parts.length > 2 && new File(parts[2]).isFile()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(parts[2])));
				intent.setType("image/*");
			}
			// The share title is also the chooser's title.
			context.startActivity(Intent.createChooser(intent, parts[0]));
		}
	}

	@Override
	public void tools(int m, String t, String path) {
	}

	@Override
	public void tools(String itemName, String page) {
		// Only "close" does anything, and only when the context is an Activity.
		if ("close".equals(itemName) && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** 检查是否有新版本 */
	private void checkVersion() {
		// The path is relative to API_URL and signed with the current APPKEY and SECRET. A failure
		// reaches the handler's empty onFailure, so nothing is shown.
		new Request(APPKEY, SECRET).Get("/app/version", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				ApiResult result = new Gson().fromJson(content, ApiResult.class);
				try {
					JSONObject version = result.getApiDataObject(content);
					// Compares the server's version_code with the installed APP_VERSION_CODE. For
					// example, 12 against 11 reports a new version.
					if (version.getInt("version_code") > APP_VERSION_CODE) {
						showMsg("发现新版本 " + version.getString("version_name"));
					} else {
						showMsg("已是最新版本");
					}
				} catch (JSONException e) {
					// Missing data or missing fields fall back to the server's msg_info.
					showMsg(result.msg_info);
				}
			}
		});
	}
}
