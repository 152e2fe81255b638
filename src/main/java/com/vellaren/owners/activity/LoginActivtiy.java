/*
 * Signs a user in with a phone number and an SMS code. sendSms requests a code for the typed
 * number and starts a countdown on the tapped button, and login posts the credentials to
 * "/passport/login". On success the returned profile is written both to the config store and to
 * InitClass statics, then chat and push registration run for the typed number. A user whose
 * response has is_car_models set to "no" is sent to SettingActivtiy; otherwise a refresh event is
 * posted for TabFragment4 and the screen returns result 4.
 */
package com.vellaren.owners.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaren.base.BaseA;
import com.vellaren.base.BaseApplication;
import com.vellaren.network.Request;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.ApiResult;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.ta.util.TALogger;
import com.vellaren.ta.util.http.AsyncHttpResponseHandler;
import com.vellaren.utils.CountDownButtonHelper;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivtiy extends BaseA {
	protected static final String TAG = "LoginActivtiy";
	private RelativeLayout button_back;
	public HashMap<String, Object> inquiryData = new HashMap<String, Object>();
	private EditText username;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity);
		button_back = (RelativeLayout) findViewById(R.id.back);
		username = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		// Prefills the phone field with the username already held in InitClass.
		if (!InitClass.USERNAME.isEmpty()) {
			username.setText(InitClass.USERNAME);
		}
		button_back.setVisibility(View.VISIBLE);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells TabFragment4 to refresh before leaving. This is the same event posted
				// after a successful login when the user already has a car model.
				EventBus.getDefault().post(new WebViewEvent("Refresh", "", "TabFragment4"));
				finish();
			}
		});
		TextView apptitle = (TextView) findViewById(R.id.apptitle);
		apptitle.setText(R.string.dlacsf);
	}

	/**
	 * Checks the phone field first, then the code field, showing a centered prompt for the first
	 * empty one; no request is sent until both are filled.
	 */
	public void login(View view) {
		if (username.getText().toString().isEmpty()) {
			showMsgCenter("请输入手机号");
		} else if (password.getText().toString().isEmpty()) {
			showMsgCenter("请输入短信验证码");
		} else {
			Request client = new Request(InitClass.APPKEY, InitClass.SECRET);
			// DataParams is inherited from BaseA; each login call overwrites these four keys in
			// it.
			DataParams.put("username", username.getText().toString());
			DataParams.put("password", password.getText().toString());
			DataParams.put("logintype", "0");
			DataParams.put("loginMethod", "sms");// sms code
			client.Post("/passport/login", DataParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final String content) {
					super.onSuccess(content);
					ApiResult mApiResult = new ApiResult();
					Gson gson = new Gson();
					mApiResult = gson.fromJson(content, ApiResult.class);
					if (mApiResult.resStatus()) {
						try {
							// Each getInt or getString below throws JSONException for a missing
							// key. That skips every later step, including finish, so uid, session,
							// username, avatar, nickname and is_car_models must all be present.
							JSONObject jsonObject = mApiResult.getApiDataObject(content);
							String data = jsonObject.toString();
							// The whole profile is kept as "userinfo" alongside the individual
							// keys, so later code can read either form.
							getCurrentConfig().setString("userinfo", data);
							getCurrentConfig().setInt("uid", jsonObject.getInt("uid"));
							getCurrentConfig().setString("session", jsonObject.getString("session"));
							getCurrentConfig().setString("username", jsonObject.getString("username"));
							getCurrentConfig().setString("avatar", jsonObject.getString("avatar"));
							getCurrentConfig().setString("nickname", jsonObject.getString("nickname"));
							// Mirrors the same values into InitClass statics for code that reads
							// the current user from there.
							InitClass.SESSION = jsonObject.getString("session");
							InitClass.USERNAME = jsonObject.getString("username");
							InitClass.NICKNAME = jsonObject.getString("nickname");
							InitClass.AVATAR = jsonObject.getString("avatar");
							InitClass.UID = jsonObject.getInt("uid");
							InitClass.getInstance(objContent).clearCookie(objContent);
							// Registers with the typed phone number, not with the username field
							// from the response.
							InitClass.EasemobLogin(username.getText().toString());
							InitClass.JpushReg(username.getText().toString());
							// Only the exact string "no" opens the settings screen; any other
							// value takes the refresh-and-return path.
							if (jsonObject.getString("is_car_models").equals("no")) {
								Intent intent = new Intent(objContent, SettingActivtiy.class);
								startActivityForResult(intent, 3);
								finish();
							} else {
								EventBus.getDefault().post(new WebViewEvent("Refresh", "", "TabFragment4"));
								Intent mIntent = new Intent();
								// Result code 4 reports a completed login to the caller.
								setResult(4, mIntent);
								finish();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A rejected login shows the server's message and leaves the screen open.
						showMsg(mApiResult.msg_info);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// Logs the response body and shows a generic error for calls that fail before
					// any status can be read.
					super.onFailure(error);
					LogUtil.d(TAG, content);
					showMsg("接口调用错误");
				}
			});
		}
	}

	public void sendSms(View view) {
		if (username.getText().toString().isEmpty()) {
			showMsgCenter("请输入手机号");
		} else {
			Request client = new Request(InitClass.APPKEY, InitClass.SECRET);
			// The number is appended to the path, so typing 12345 calls "/passport/sendsms/12345".
			client.Get("/passport/sendsms/" + username.getText(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final String content) {
					super.onSuccess(content);
					TALogger.d(TAG, content);
					ApiResult mApiResult = new ApiResult();
					Gson gson = new Gson();
					mApiResult = gson.fromJson(content, ApiResult.class);
					if (mApiResult.resStatus()) {
						showMsg("短信发送成功");
					} else {
						showMsg(mApiResult.msg_info);
					}
				}
			});
			// 更改UI为“重新获取”状态
			CountDownButtonHelper helper = new CountDownButtonHelper((Button) view, "获取验证码", 60, 1);
			helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

				@Override
				public void finish() {

				}
			});
			helper.start();
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means there has been none yet.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown " + keyCode + " " + event.getAction());
		boolean b = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two back presses within 2000 ms close every activity. For example, a press at 0 ms
			// shows the hint, and a press at 1500 ms exits. A press at 2500 ms instead shows the
			// hint again and starts a new window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showMsg("再按一次退出应用");
				exitTime = System.currentTimeMillis();
			} else {
				BaseApplication.getInstance().finishAll();
			}
			// The back press is consumed in both branches, so the default handler never simply
			// closes this screen.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
