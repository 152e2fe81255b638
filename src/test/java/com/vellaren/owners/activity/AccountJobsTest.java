/*
 * Runs sign-in, profile settings, the car model picker and the API answer envelope against the
 * stub server. Most tests start with login: it launches the login screen, types a phone number and
 * taps the code button. It then waits until the stub server holds a code for that phone, types
 * that code, optionally made wrong by a prefix, and taps login. Tests then check result codes,
 * InitClass statics, saved preferences and the chat client's current user.
 */
package com.vellaren.owners.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.vellaren.owners.AppTest;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.ApiResult;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.ta.util.config.TAPreferenceConfig;
import com.vellaren.utils.InitClass;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class AccountJobsTest extends AppTest {
	/**
	 * Last WebViewEvent seen as "type pageName"; it is only set while a test has registered this
	 * object on EventBus.
	 */
	private String event;

	@Subscribe
	public void onEvent(WebViewEvent e) {
		event = e.GetType() + " " + e.GetPageNmae();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the last view in the decor tree whose text contains text, then runs the main looper
	 * so that work posted by the click is done before the caller checks.
	 */
	private static View click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(found.size() - 1);
		v.performClick();
		idle();
		return v;
	}

	private LoginActivtiy login(String phone, String codePrefix) throws Exception {
		final LoginActivtiy a = launch(LoginActivtiy.class);
		type(a, R.id.phone, phone);
		TextView send = (TextView) click(a, "获取验证码");
		assertEquals("60秒", send.getText().toString());
		assertFalse(send.isEnabled());
		// The code is read back from the stub server, which issued it for this phone; the toast
		// shows the app has handled the send answer.
		waitFor("sms", () -> server.lastCode(phone) != null && "短信发送成功".equals(getTextOfLatestToast()));
		// With codePrefix "0" the typed code differs from the issued one, so the server refuses
		// it.
		type(a, R.id.password, codePrefix + server.lastCode(phone));
		click(a, "登录");
		// Success finishes the activity and refusal shows the error toast; either ends the wait,
		// and callers check which happened.
		waitFor("answer", () -> a.isFinishing() || "短信验证码错误".equals(getTextOfLatestToast()));
		return a;
	}

	@Test
	public void loginOfUserWithModelFinishesWithResult4() throws Exception {
		// Registered only around login so that the event posted on success is captured and the
		// test object is not left on the bus.
		EventBus.getDefault().register(this);
		LoginActivtiy a = login("13900000001", "");
		EventBus.getDefault().unregister(this);
		assertEquals(4, shadowOf(a).getResultCode());
		assertEquals("Refresh TabFragment4", event);
		assertEquals("老司机", InitClass.NICKNAME);
		assertEquals(InitClass.SESSION, TAPreferenceConfig.getPreferenceConfig(a).getString("session", ""));
		// The session from the login answer is kept both in InitClass and in preferences; 32 is
		// the length this test expects of it.
		assertEquals(32, InitClass.SESSION.length());
		assertEquals("13900000001", EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void loginOfUserWithoutModelOpensSettings() throws Exception {
		// Test data has no car model for this user, so login asks for settings with
		// startActivityForResult instead of finishing.
		LoginActivtiy a = login("13744440002", "");
		assertEquals(SettingActivtiy.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void settingsSavedWithBrandPageChoice() throws Exception {
		login("13744440003", "");
		SettingActivtiy s = launch(SettingActivtiy.class);
		type(s, R.id.nickname, "小王");
		s.findViewById(R.id.car_models).performClick();
		Intent brand = shadowOf(s).getNextStartedActivityForResult().intent;
		// The picker is a web page; the URL is InitClass.BrandUrl followed by "/ARCode/6".
		assertEquals(InitClass.BrandUrl + "/ARCode/6", brand.getStringExtra("URL"));
		WebViewActivtiy w = launch(WebViewActivtiy.class, brand);
		WebView page = w.findViewById(R.id.webview);
		// The shadow WebView loads nothing, so the page start is driven by hand before the object
		// the page calls as JsInterface is looked up.
		shadowOf(page).getWebViewClient().onPageStarted(page, brand.getStringExtra("URL"), null);
		Object js = shadowOf(page).getJavascriptInterface("JsInterface");
		Method finish = js.getClass().getMethod("FinishResult", String.class);
		finish.setAccessible(true);
		// Called by reflection, as the page's script would call it, with the JSON of the chosen
		// model.
		finish.invoke(js, "{\"carmodels_id\":\"202\",\"carmodels_name\":\"比亚迪宋\"}");
		// Robolectric does not pass results between activities, so the web screen's result is
		// handed to the settings screen by hand.
		shadowOf(s).receiveResult(brand, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("比亚迪宋", ((TextView) s.findViewById(R.id.car_models_id)).getText().toString());
		click(s, "保存");
		waitFor("saved", s::isFinishing);
		assertEquals(5, shadowOf(s).getResultCode());
		assertEquals("202", TAPreferenceConfig.getPreferenceConfig(s).getString("car_models_id", ""));
		assertEquals("比亚迪宋", InitClass.CAR_MODELS_NAME);
		// A second save without a new pick must keep the model from before: id 202 in preferences
		// and the name in InitClass.
		SettingActivtiy again = launch(SettingActivtiy.class);
		type(again, R.id.nickname, "小王");
		click(again, "保存");
		waitFor("saved again", again::isFinishing);
		assertEquals("202 比亚迪宋", TAPreferenceConfig.getPreferenceConfig(s).getString("car_models_id", "") + " " + InitClass.CAR_MODELS_NAME);
		// Logging in again now gives 4, since the user has a model, and loads the nickname that
		// was saved.
		assertEquals(4, shadowOf(login("13744440003", "")).getResultCode());
		assertEquals("小王", InitClass.NICKNAME);
	}

	@Test
	public void brandThenModelPicked() throws Exception {
		CarModelsActivtiy c = launch(CarModelsActivtiy.class);
		final ListView brands = (ListView) c.findViewById(R.id.pull_refresh_list);
		// The waits poll the looper until the stub's answers and the logo image arrive; 3 rows and
		// width 16 are what this test expects of the stub data.
		waitFor("brands", () -> brands.getChildCount() == 3);
		final ImageView logo = (ImageView) brands.getChildAt(1).findViewById(R.id.img);
		waitFor("logo", () -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 16);
		// Clicking a brand fills the second list with its models; clicking a model finishes with
		// RESULT_OK and the id both in the result intent and in InitClass.
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		final ListView models = (ListView) c.findViewById(R.id.pull_refresh_list1);
		waitFor("models", () -> models.getChildCount() == 2);
		assertEquals("比亚迪宋", ((TextView) models.getChildAt(1).findViewById(R.id.tv)).getText().toString());
		models.performItemClick(models.getChildAt(1), 1, 1);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("202", shadowOf(c).getResultIntent().getStringExtra("carModels_id"));
		assertEquals("202", InitClass.CAR_MODELS_ID);
		assertEquals("比亚迪宋", InitClass.CAR_MODELS_NAME);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongCode() throws Exception {
		LoginActivtiy a = launch(LoginActivtiy.class);
		// Without a phone number the code button stays enabled and only the prompt toast appears.
		assertTrue(click(a, "获取验证码").isEnabled());
		assertEquals("请输入手机号", getTextOfLatestToast());
		click(a, "登录");
		assertEquals("请输入手机号", getTextOfLatestToast());
		type(a, R.id.phone, "13744440004");
		click(a, "登录");
		assertEquals("请输入短信验证码", getTextOfLatestToast());
		// Wrong code: the screen stays open and no session is set.
		a = login("13744440004", "0");
		assertEquals("短信验证码错误", getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("", InitClass.SESSION);
		// The clock moves on 3 seconds first so this back press is not paired with any earlier
		// one; it must only show the hint, and the second press must exit with status 0.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("再按一次退出应用", getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Copied into a variable that is never reassigned so the lambda may capture it; a is
		// reassigned above.
		LoginActivtiy l = a;
		assertExits(() -> l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(l.isFinishing());
	}

	@Test
	public void settingsRefusesMissingFieldsAndUnknownSession() throws Exception {
		SettingActivtiy s = launch(SettingActivtiy.class);
		click(s, "保存");
		assertEquals("请输入昵称", getTextOfLatestToast());
		type(s, R.id.nickname, "小王");
		click(s, "保存");
		assertEquals("请选择车型", getTextOfLatestToast());
		s.findViewById(R.id.car_models).performClick();
		// Result code 5 with DATA JSON stands in for what the brand page returns, so no web screen
		// is opened.
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, 5,
				new Intent().putExtra("DATA", "{\"carmodels_id\":\"101\",\"carmodels_name\":\"奥迪A4L\"}"));
		// The stub refuses an unknown session, and the model id must then not be kept in
		// InitClass.
		InitClass.SESSION = "gone";
		click(s, "保存");
		waitFor("refusal", () -> "登录已失效，请重新登录".equals(getTextOfLatestToast()));
		assertFalse(s.isFinishing());
		assertEquals("", InitClass.CAR_MODELS_ID);
	}

	@Test
	public void answerEnvelope() throws Exception {
		// Status 1 gives resStatus true; data is read from the raw text, not from the Gson object.
		String ok = "{\"status\":1,\"msg_info\":\"\",\"data\":[{\"id\":1}]}";
		ApiResult r = new Gson().fromJson(ok, ApiResult.class);
		assertTrue(r.resStatus());
		assertEquals(1, r.getApiData(ok).getJSONObject(0).getInt("id"));
		String one = "{\"status\":1,\"data\":{\"uid\":7}}";
		assertEquals(7, r.getApiDataObject(one).getInt("uid"));
		r = new Gson().fromJson("{\"status\":0,\"msg_info\":\"签名错误\",\"data\":null}", ApiResult.class);
		assertFalse(r.resStatus());
		assertEquals("签名错误", r.msg_info);
		try {
			// In one the data value is an object, so getJSONArray throws JSONException.
			r.getApiData(one);
			fail();
		} catch (JSONException expected) {
		}
	}
}
