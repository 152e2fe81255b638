/*
 * Drives the app's web screens through Robolectric shadows: the WebView's view and chrome clients,
 * its JavaScript objects "JsInterface" and "AppJsInterface", and the pull-to-refresh listener. The
 * assertions check which URLs are loaded, which intents are started, which toasts appear and how
 * the InitClass statics change. A text row such as "NewPage u t" becomes a reflective call on a
 * bridge object, and the next started intent, in its URI form, is checked against expected
 * fragments. Work that goes to the stub server, such as uploads, version checks and cache
 * cleaning, is awaited with waitFor. The tests change statics such as SYSTEM_ENV, SESSION and UID,
 * and the @After hook restores only SYSTEM_ENV.
 */
package com.vellaren.models.views;

import static org.junit.Assert.*;
import static com.vellaren.utils.InitClass.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hyphenate.chat.EMClient;
import com.vellaren.base.BaseApplication;
import com.vellaren.owners.AppTest;
import com.vellaren.owners.R;
import com.vellaren.owners.activity.*;
import com.vellaren.owners.fragment.TabFragment4;
import java.io.*;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.robolectric.shadows.*;

public class WebShellTest extends AppTest {
	/**
	 * A selectImage request whose answer goes to the JavaScript function cb, with a size of 3.
	 */
	static final String PICK = "{\"selectImage\":{\"callback\":\"cb\",\"size\":3}}";

	@After
	public void proEnv() {
		// The seven-tap test switches the environment to "test". Resetting it here keeps later
		// tests on the "pro" site URL.
		SYSTEM_ENV = "pro";
	}

	WebViewActivtiy page(String url) {
		WebViewActivtiy a = launch(WebViewActivtiy.class, new Intent().putExtra("URL", url).putExtra("TITLE", "T"));
		// The page-started callback is fired by hand so the screen records the current page. The
		// bridge depends on that URL: in appBridge, a page off SITE_URL gets "{}" from
		// GetPhoneInfo and no login screen.
		shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), url(web(a)), null);
		return a;
	}

	static WebView web(Activity a) { return a.findViewById(R.id.webview); }

	static String url(WebView w) { return shadowOf(w).getLastLoadedUrl(); }

	static String title(Activity a) { return ((TextView) a.findViewById(R.id.apptitle)).getText().toString(); }

	static String toast() { return ShadowToast.getTextOfLatestToast(); }

	/**
	 * The row is split on single spaces: the first word is the method name and the rest are its
	 * arguments, so no argument can contain a space. The first public method with that name and
	 * argument count is used. Arguments for int parameters go through Integer.valueOf and all
	 * others stay strings, so "FinishResult d 6" passes "d" and, if the second parameter is an
	 * int, 6. The main looper is then idled so that work posted by the bridge runs before the call
	 * returns. If no method matches, NoSuchMethodException is thrown.
	 */
	static Object call(Object o, String row) throws Exception {
		String[] a = row.split(" ");
		for (Method x : o.getClass().getMethods()) {
			if (x.getName().equals(a[0]) && x.getParameterCount() == a.length - 1) {
				Object[] v = new Object[a.length - 1];
				for (int i = 0; i < v.length; i++) {
					v[i] = x.getParameterTypes()[i] == int.class ? Integer.valueOf(a[i + 1]) : a[i + 1];
				}
				x.setAccessible(true);
				Object r = x.invoke(o, v);
				idle();
				return r;
			}
		}
		throw new NoSuchMethodException(row);
	}

	/**
	 * Every message from the web page goes through the single __bridge_invoke entry, as an action
	 * name followed by its JSON.
	 */
	static void invoke(WebView w, String args) throws Exception {
		call(shadowOf(w).getJavascriptInterface("JsInterface"), "__bridge_invoke " + args);
	}

	static void event(WebView w, String type, String data) throws Exception {
		// Builds {"eventbus":{"type":...,"data":...}}. Because call splits on spaces, the type and
		// data must not contain any.
		invoke(w, "eventbus " + new JSONObject().put("eventbus", new JSONObject().put("type", type).put("data", data)).toString());
	}

	static void has(String what, String parts, Activity a) {
		// If the started intent is a chooser, the intent it wraps is inspected instead and
		// "chooser " is prefixed to the text. The URI form is decoded and the
		// "android.intent.action." prefix is stripped, so a tel: link reads
		// "tel:1#Intent;action=DIAL;end". Every part between "|" must occur in that text.
		Intent s = shadowOf(a).getNextStartedActivity(), in = s.getParcelableExtra(Intent.EXTRA_INTENT);
		String got = (in == null ? "" : "chooser ") + Uri.decode((in == null ? s : in).toUri(0)).replace("android.intent.action.", "");
		for (String e : parts.split("\\|")) {
			assertTrue(what + got, got.contains(e));
		}
	}

	static void starts(Activity a, Object bridge, String... rows) throws Exception {
		// The rows come in pairs: a bridge call, then the intent fragments that the call must have
		// started.
		for (int i = 0; i < rows.length; i += 2) {
			call(bridge, rows[i]);
			has(rows[i], rows[i + 1], a);
		}
	}

	static void pull(View v, Class<?> owner) throws Exception {
		PullToRefreshBase<?> p = v.findViewById(R.id.pull_refresh_webview);
		// The listener field is private, so it is read by reflection. The check confirms that the
		// screen or fragment given as owner handles the refresh itself, and the refresh is then
		// fired by hand.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		assertTrue(owner.isInstance(f.get(p)));
		((PullToRefreshBase.OnRefreshListener) f.get(p)).onRefresh(p);
	}

	static File jpeg() throws IOException {
		// Writes an 8x8 JPEG into the public Pictures folder so that image picking and sharing
		// have a real file to find.
		File d = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), f = new File(d, "car.jpg");
		d.mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	@Test
	public void webPage() throws Exception {
		WebViewActivtiy a = page("/h5/x");
		WebView w = web(a);
		// A relative URL is loaded under SITE_URL, and the TITLE extra is shown until the page
		// reports its own title.
		assertEquals(SITE_URL + "/h5/x", url(w));
		assertEquals("T", title(a));
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "P");
		assertEquals("P", title(a));
		shadowOf(w).getWebViewClient().onPageFinished(w, url(w));
		SESSION = "s5";
		pull(w.getRootView(), WebViewActivtiy.class);
		// After a refresh, the user agent ends with the uid and the current SESSION.
		assertTrue(w.getSettings().getUserAgentString().endsWith(" uid/0 session/s5"));
		event(w, "WebRefresh", "");
		// Two reloads are counted: one from the pull and one from the WebRefresh event.
		assertEquals(2, shadowOf(w).getReloadInvocations());
		event(w, "Script", "a'b\\c\n\"");
		// The Script data is passed to ScriptCallBack as a single-quoted JavaScript string. Quote,
		// backslash and newline are escaped, and the double quote is left as it is: a'b\c,
		// newline, " becomes 'a\'b\\c\n"'.
		assertEquals("javascript:ScriptCallBack('a\\'b\\\\c\\n\"');", url(w));
		event(w, "ClosePage", "");
		assertTrue(a.isFinishing());
	}

	@Test
	public void search() throws Exception {
		WebViewSearchActivtiy a = launch(WebViewSearchActivtiy.class, new Intent().putExtra("URL", "/h5/s"));
		WebView w = web(a);
		View button = a.findViewById(R.id.search_butten);
		button.performClick();
		// With an empty field, the search shows a toast and loads nothing.
		assertEquals("请输入输入师傅名、修理厂、汽车品牌等", toast());
		assertNull(url(w));
		a.search_title.setText("a b&c");
		button.performClick();
		// The query is URL-encoded as a form value, so a space becomes "+" and "&" becomes "%26".
		// Pressing Enter in the field submits it in the same way.
		assertEquals(SITE_URL + "/h5/s?searchname=a+b%26c", url(w));
		a.search_title.setText("d");
		assertTrue(a.search_title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals(SITE_URL + "/h5/s?searchname=d", url(w));
		pull(w.getRootView(), WebViewSearchActivtiy.class);
		assertEquals(1, shadowOf(w).getReloadInvocations());
	}

	@Test
	public void zonePage() throws Exception {
		String zone = SITE_URL + "/z?PageCollection=1";
		WebViewZoneActivtiy a = launch(WebViewZoneActivtiy.class, new Intent().putExtra("URL", zone));
		WebView w = web(a);
		// An absolute URL is loaded unchanged rather than under SITE_URL.
		assertEquals(zone, url(w));
		shadowOf(w).getWebViewClient().onPageStarted(w, zone, null);
		pull(w.getRootView(), WebViewZoneActivtiy.class);
		Method restart = Activity.class.getDeclaredMethod("onRestart");
		restart.setAccessible(true);
		// With isWebLoadBoolean false, onRestart reloads nothing. Over the pull and the three
		// restarts, the test expects exactly two reloads.
		isWebLoadBoolean = false;
		restart.invoke(a);
		isWebLoadBoolean = true;
		restart.invoke(a);
		restart.invoke(a);
		assertEquals(2, shadowOf(w).getReloadInvocations());
		event(w, "ClosePage", "");
		assertTrue(a.isFinishing());
	}

	@Test
	public void linkRoutesAndErrorPage() throws Exception {
		WebViewActivtiy a = page("/h5/x");
		WebView w = web(a);
		WebViewClient c = shadowOf(w).getWebViewClient();
		String h5 = SITE_URL + "/h5/p", zone = SITE_URL + "/z?PageCollection=1";
		// Each row holds a link, the intent fragments expected or null for no intent, and the URL
		// the view ends on or null for unchanged. A tel: link dials. A PageCollection link opens
		// the zone screen and is also loaded here. A .js link and a foreign host load in place. A
		// site page opens a new WebViewActivtiy and leaves this view unchanged.
		// shouldOverrideUrlLoading returns true for every link.
		String[][] routes = { { "tel:10086", "tel:10086#Intent;action=DIAL;end", null }, { zone, "WebViewZoneActivtiy|S.URL=" + zone + ";", zone },
				{ h5 + ".js", null, h5 + ".js" }, { h5, "WebViewActivtiy|S.URL=" + h5 + ";", null }, { "http://o/", null, "http://o/" } };
		for (String[] r : routes) {
			String before = url(w);
			assertTrue(c.shouldOverrideUrlLoading(w, r[0]));
			if (r[1] == null) {
				assertNull(r[0], shadowOf(a).getNextStartedActivity());
			} else {
				has(r[0], r[1], a);
			}
			assertEquals(r[0], r[2] == null ? before : r[2], url(w));
		}
		assertFalse(a.isFinishing());
		// A CloseAppPage=1 link still opens the page, and it also finishes this screen.
		c.shouldOverrideUrlLoading(w, h5 + "?CloseAppPage=1");
		has("close", "S.URL=" + h5 + "?CloseAppPage=1;", a);
		assertTrue(a.isFinishing());
		// On a load error, the view clears its cache and loads the bundled no_found.html, passing
		// the failed URL unencoded as fromurl.
		c.onReceivedError(w, -2, "down", "http://o/e?a=1");
		assertEquals("file:///android_asset/no_found.html?fromurl=http://o/e?a=1", url(w));
		assertTrue(shadowOf(w).wasClearCacheCalled());
		assertTrue(new Scanner(a.getAssets().open("no_found.html")).useDelimiter("\\A").next().contains("fromurl="));
	}

	@Test
	public void pageBridge() throws Exception {
		WebViewActivtiy a = page("/h5/x");
		Object b = shadowOf(web(a)).getJavascriptInterface("JsInterface");
		isWebLoadBoolean = false;
		String ut = "|S.URL=u;|S.TITLE=t;";
		// Logs in to the chat client as "me" so that NewCat can tell a chat with oneself from a
		// chat with others.
		EasemobLogin("me");
		// When a value is left out, NewCat uses the user id as the nickname and AVATAR_DEF as the
		// avatar. A third argument sets the nickname.
		starts(a, b, "NewPage u", "WebViewActivtiy|S.URL=u;|S.TITLE=;", "NewPage u t", "WebViewActivtiy" + ut, "NewPage u t 1", "WebViewActivtiy" + ut,
				"NewSearchPage u t", "WebViewSearchActivtiy" + ut, "NewPageZone u t", "WebViewZoneActivtiy" + ut,
				"NewCat bob", "ChatActivity|S.userId=bob;|S.toNickname=bob;|S.toAvatar=" + AVATAR_DEF + ";",
				"NewCat bob av", "ChatActivity|S.toAvatar=av;|S.toNickname=bob;", "NewCat bob av Bob", "S.toAvatar=av;|S.toNickname=Bob;",
				"loginPage", "LoginActivtiy;end");
		assertTrue(isWebLoadBoolean);
		call(b, "NewCat me");
		assertEquals("不能和自己聊天", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		call(b, "SetCarModes {\"carmodels_id\":\"7\",\"carmodels_name\":\"Q5\"}");
		// An empty SetCarModes object leaves the car model set by the previous call in place.
		call(b, "SetCarModes {}");
		assertEquals("7 Q5", CAR_MODELS_ID + " " + CAR_MODELS_NAME);
		UID = 9;
		call(b, "Logout");
		assertEquals(0, UID);
		// Logout resets UID to 0 and logs out of the chat client, but keeps the page open. After
		// that, NewCat opens the login screen instead of a chat.
		assertFalse(a.isFinishing() || EMClient.getInstance().isLoggedInBefore());
		starts(a, b, "NewCat bob", "LoginActivtiy;end", "Close u t", "WebViewActivtiy" + ut);
		// Every one of these calls finishes the page, and each call other than NewCat also sets
		// isWebLoadBoolean.
		for (String m : new String[] { "NewCat bob", "Close u t", "Close", "FinishResult d", "FinishResult d 6" }) {
			isWebLoadBoolean = false;
			shadowOf(a).resetIsFinishing();
			call(b, m);
			assertTrue(m, a.isFinishing() && (m.startsWith("NewCat") || isWebLoadBoolean));
		}
		assertEquals(6, shadowOf(a).getResultCode());
		call(b, "FinishResult d");
		// FinishResult without a code sets result 5 and returns its argument as the DATA extra. A
		// second argument, such as 6, replaces the code.
		assertEquals(5, shadowOf(a).getResultCode());
		assertEquals("d", shadowOf(a).getResultIntent().getStringExtra("DATA"));
	}

	@Test
	public void appBridge() throws Exception {
		WebViewActivtiy a0 = page("/h5/0"), a = page("/h5/x");
		WebView w = web(a);
		Object j = shadowOf(w).getJavascriptInterface("AppJsInterface");
		String mm = "component=com.tencent.mm/.ui.", send = "chooser #Intent;action=SEND;type=";
		starts(a, j, "callPhone 1", "tel:1#Intent;action=DIAL;end", "newPage u", "WebViewActivtiy;S.URL=u;", "loginPage", "LoginActivtiy",
				"shareToFriend", "action=SEND;" + mm + "tools.ShareImgUI", "shareToFriends", "SEND_MULTIPLE;type=image/*;" + mm + "tools.ShareToTimeLineUI",
				"share 1", send + "text/plain;package=com.qzone;", "share 4", "chooser #Intent;action=SEND_MULTIPLE;type=text/plain;" + mm,
				"shareToAll", send + "text/plain;", "sendMultiple", "chooser #Intent;action=SEND_MULTIPLE;type=image/*",
				"ShareAll t c /none", send + "text/plain;|extra.SUBJECT=t;|extra.TEXT=c;", "ShareAll t c " + jpeg(), send + "image/*;");
		call(j, "setAppToolBar X");
		// "undefined" is ignored, so the toolbar keeps the title "X".
		call(j, "setAppToolBar undefined");
		assertEquals("X", title(a));
		call(j, "showMsg m");
		assertEquals("m", toast());
		call(j, "openWeChat");
		// Without the messenger package installed, only a toast is shown. Once the package is
		// added, the argument is copied to the clipboard and the package's launcher UI is opened.
		assertEquals("您没有安装微信，不能进行分享", toast());
		shadowOf(a.getPackageManager()).addPackage("com.tencent.mm");
		starts(a, j, "openWeChat wx9", mm + "LauncherUI");
		assertEquals("wx9", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		CookieManager cm = CookieManager.getInstance();
		cm.setCookie("http://o", "k=v");
		call(j, "cleanWebCookie");
		// cleanWebCookie removes cookies but not the WebView cache, while cleanFileCache does the
		// reverse. cleanAll, called on the other page, does both.
		assertFalse(cm.hasCookies() || shadowOf(w).wasClearCacheCalled());
		cm.setCookie("http://o", "k=v");
		call(j, "cleanFileCache");
		assertTrue(cm.hasCookies() && shadowOf(w).wasClearCacheCalled());
		call(shadowOf(web(a0)).getJavascriptInterface("AppJsInterface"), "cleanAll");
		assertFalse(cm.hasCookies() || !shadowOf(web(a0)).wasClearCacheCalled());
		File d = new File(APP_FILE_PATH, "download/d");
		d.mkdirs();
		cm.setCookie("http://o", "k=v");
		call(j, "CleanAppCache");
		// CleanAppCache finishes asynchronously with the "操作完成" toast. By then the download folder
		// and the cookies are gone and the progress dialog is hidden.
		waitFor("cleaning", () -> "操作完成".equals(toast()));
		assertFalse(d.getParentFile().exists() || cm.hasCookies() || ShadowDialog.getLatestDialog().isShowing());
		SESSION = "s5";
		call(j, "RefreshCurrent");
		assertEquals(1, shadowOf(w).getReloadInvocations());
		assertTrue(w.getSettings().getUserAgentString().endsWith(" session/s5"));
		PHONE_INFO.put("t5", "1");
		// GetPhoneInfo returns PHONE_INFO as JSON, but only while the current page is on SITE_URL.
		// On another host it returns "{}", and JsInterface.loginPage starts nothing.
		assertTrue(((String) call(j, "GetPhoneInfo")).contains("\"t5\":\"1\""));
		WebViewClient c = shadowOf(w).getWebViewClient();
		c.onPageStarted(w, "http://o/h5/x", null);
		assertEquals("{}", call(j, "GetPhoneInfo"));
		call(shadowOf(w).getJavascriptInterface("JsInterface"), "loginPage");
		assertNull(shadowOf(a).getNextStartedActivity());
		c.onPageStarted(w, SITE_URL + "/h5/x", null);
		APP_VERSION_CODE = 1;
		call(j, "CheckAppVersion");
		// The version check asks the stub server. With APP_VERSION_CODE 1 it reports the newer
		// 1.1.0, and with 2 it reports that the app is current.
		waitFor("new version", () -> "发现新版本 1.1.0".equals(toast()));
		APP_VERSION_CODE = 2;
		call(j, "CheckAppVersion");
		waitFor("no new version", () -> "已是最新版本".equals(toast()));
		UID = 9;
		call(j, "Logout");
		assertEquals(0, UID);
		call(j, "CloseOther");
		// CloseOther finishes every screen except this one, and Close then finishes this one.
		assertTrue(a0.isFinishing() && !a.isFinishing());
		call(j, "Close");
		assertTrue(a.isFinishing());
	}

	@Test
	public void selectImageUploads() throws Exception {
		WebView w = web(page("/h5/x"));
		jpeg();
		invoke(w, "selectImage " + PICK);
		waitFor("upload answer", () -> url(w).startsWith("javascript:cb("));
		// The call has the form javascript:cb(<JSON string>), so dropping the first 14 characters,
		// "javascript:cb(", and the last ")" leaves a JSON string literal. That string holds an
		// object whose data array lists the uploaded URLs.
		String js = url(w), answer = (String) new JSONTokener(js.substring(14, js.length() - 1)).nextValue();
		String uploaded = new JSONObject(answer).getJSONArray("data").getString(0);
		assertTrue(uploaded, uploaded.startsWith(SITE_URL + "/uploads/") && uploaded.endsWith(".jpg"));
		// The upload answer must also leave the progress dialog hidden.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unknownActionsBadDataAndNoPictures() throws Exception {
		WebViewActivtiy a = page("/h5/x");
		WebView w = web(a);
		String close = "{\"eventbus\":{\"type\":\"ClosePage\"}}";
		// An unknown action, a selectImage with the wrong payload, and eventbus messages that are
		// empty, malformed or null are all ignored: there is no toast and the page is not
		// finished.
		invoke(w, "pay " + close);
		invoke(w, "selectImage " + close);
		invoke(w, "eventbus {}");
		invoke(w, "eventbus {ClosePage");
		invoke(w, "eventbus null");
		assertFalse(a.isFinishing());
		assertNull(toast());
		// No picture was written in this test, so selectImage shows a toast and leaves the page
		// where it was.
		invoke(w, "selectImage " + PICK);
		assertEquals("没有可选的图片", toast());
		assertEquals(SITE_URL + "/h5/x", url(w));
	}

	@Test
	public void sevenTapsSwitchSiteAndScheduleRestart() throws Exception {
		MainActivtiy m = launch(MainActivtiy.class);
		m.findViewById(R.id.tab4).performClick();
		idle();
		View tab = ((ViewGroup) m.findViewById(R.id.tab_content)).getChildAt(1), bar = tab.findViewById(R.id.include_top_bar);
		// The pull on the fourth tab is handled by TabFragment4 itself.
		pull(tab, TabFragment4.class);
		for (int i = 0; i < 7; i++) {
			bar.performClick();
		}
		// Seven quick taps switch nothing and show no toast.
		assertNull(toast());
		// the seventh tap of a run switches only when more than 500 ms passed since its first
		long t = System.currentTimeMillis();
		waitFor("half a second", () -> System.currentTimeMillis() - t > 500);
		for (int i = 0; i < 6; i++) {
			bar.performClick();
		}
		idle();
		assertEquals("切换至测试环境请稍等……", toast());
		// The switch shows a toast and schedules a task 3000 ms ahead on the main looper. That
		// task ends the app through System.exit(0) after finishing the screen.
		assertEquals(3000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
		assertExits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)));
		assertTrue(m.isFinishing());
		// Before exiting, the app sets an alarm whose PendingIntent restarts MainActivtiy.
		PendingIntent restart = shadowOf((AlarmManager) m.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		assertEquals(MainActivtiy.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
		SYSTEM_ENV = "pro";
		// The environment chosen by the taps persists, so a fresh init reads "test" back and
		// builds MyUrl from SITE_URL_test on localhost.
		BaseApplication.getInstance().init();
		assertEquals("test", SYSTEM_ENV);
		assertTrue(MyUrl.matches("http://localhost:\\d+/h5/my"));
	}
}
