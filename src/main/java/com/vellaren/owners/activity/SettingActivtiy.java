/*
 * Edits the user's nickname and car model. Tapping the model row opens a web view with request
 * code 6, and its returned JSON fills DataParams and the label. setting then posts the nickname
 * and model to "/user/setting". On success the model id and name go to the config store and
 * InitClass, and the screen returns result 5. onResume refreshes the label from
 * InitClass.CAR_MODELS_NAME, which CarModelsActivtiy also writes.
 */
package com.vellaren.owners.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaren.base.BaseA;
import com.vellaren.network.Request;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.ApiResult;
import com.vellaren.ta.util.TALogger;
import com.vellaren.ta.util.http.AsyncHttpResponseHandler;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivtiy extends BaseA {
	protected static final String TAG = "SettingActivtiy";
	private RelativeLayout button_back;
	public HashMap<String, Object> inquiryData = new HashMap<String, Object>();
	private EditText nickname;
	private RelativeLayout car_models;
	private TextView car_models_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity);
		button_back = (RelativeLayout) findViewById(R.id.back);
		nickname = (EditText) findViewById(R.id.nickname);
		car_models_id = (TextView) findViewById(R.id.car_models_id);
		car_models = (RelativeLayout) findViewById(R.id.car_models);
		button_back.setVisibility(View.VISIBLE);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		car_models.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(objContent, WebViewActivtiy.class);
				intent.putExtra("TITLE", "选择品牌");
				intent.putExtra("URL", InitClass.BrandUrl + "/ARCode/6");
				// Request code 6 is the only case handled in onActivityResult.
				startActivityForResult(intent, 6);
			}
		});
		TextView apptitle = (TextView) findViewById(R.id.apptitle);
		apptitle.setText(R.string.grxx);
	}

	/**
	 * The car model id and name travel in DataParams as filled by the code-6 result; without one,
	 * the model shown from InitClass in onResume is sent.
	 */
	public void setting(View view) {
		if (nickname.getText().toString().isEmpty()) {
			showMsgCenter("请输入昵称");
		} else if (car_models_id.getText().toString().isEmpty()) {
			showMsgCenter("请选择车型");
		} else {
			Request client = new Request(InitClass.APPKEY, InitClass.SECRET);
			DataParams.put("nickname", nickname.getText().toString());
			// Only the id key is tested. If it is absent, both the id and the name are taken from
			// InitClass, replacing any name already in DataParams.
			if (!DataParams.containsKey("car_models_id")) {
				DataParams.put("car_models_id", InitClass.CAR_MODELS_ID);
				DataParams.put("car_models_name", InitClass.CAR_MODELS_NAME);
			}
			client.Post("/user/setting", DataParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final String content) {
					super.onSuccess(content);
					TALogger.d(TAG, content);
					ApiResult mApiResult = new ApiResult();
					Gson gson = new Gson();
					mApiResult = gson.fromJson(content, ApiResult.class);
					if (mApiResult.resStatus()) {
						try {
							// Reads the values back from DataParams, so the stored values are
							// exactly those that were posted.
							getCurrentConfig().setString("car_models_id", DataParams.get("car_models_id"));
							getCurrentConfig().setString("car_models_name", DataParams.get("car_models_name"));
							InitClass.CAR_MODELS_ID = DataParams.get("car_models_id");
							InitClass.CAR_MODELS_NAME = DataParams.get("car_models_name");
							Intent mIntent = new Intent();
							// Result code 5 tells the caller the settings were saved.
							setResult(5, mIntent);
							finish();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					} else {
						showMsg(mApiResult.msg_info);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					showMsg("接口调用错误");
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6:
			// A null intent leaves DataParams and the label unchanged.
			if (data != null) {
				String datajson = data.getStringExtra("DATA");
				// DATA must be a JSON object. If carmodels_id is missing, the name is already in
				// DataParams when the exception is thrown, but no id key is set, so setting falls
				// back to the InitClass pair.
				if (datajson.length() > 0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(datajson);
						DataParams.put("car_models_name", jsonObject.getString("carmodels_name"));
						DataParams.put("car_models_id", jsonObject.getString("carmodels_id"));
						// The label shows the chosen name, which setting then accepts as a
						// selection.
						car_models_id.setText(DataParams.get("car_models_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onRestart() {
		LogUtil.d(TAG, getClass().getName());
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LogUtil.d(TAG, getModuleName());
		LogUtil.d(TAG, "InitClass.CAR_MODELS_NAME " + InitClass.CAR_MODELS_NAME);
		// On return from the web view this runs after onActivityResult. A non-empty InitClass name
		// therefore replaces the label set there, while DataParams still holds the web view's
		// choice.
		if (InitClass.CAR_MODELS_NAME.length() > 0) {
			car_models_id.setText(InitClass.CAR_MODELS_NAME);
		}
		super.onResume();
	}

	/**
	 * This and the remaining lifecycle overrides only log the module name before delegating to the
	 * superclass.
	 */
	@Override
	protected void onPause() {
		LogUtil.d(TAG, getModuleName());
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogUtil.d(TAG, getModuleName());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, getModuleName());
		super.onDestroy();
	}
}
