/*
 * Dispatches actions that a web page sends through the JavaScript bridge. The data string is
 * parsed into a JSDataBean with Gson, and the action name then picks an EventBus broadcast or a
 * multi-image pick and upload. The upload's server reply is passed back to a page function. The
 * helper keeps the BaseWebView it serves, which supplies the Context for uploads and runs the
 * callback script.
 */
package com.vellaren.models.views;

import android.util.Log;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vellaren.owners.datas.PageEvent;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.UploadFile;

import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 处理页面通过 JsInterface.__bridge_invoke(name, data) 发来的动作（在主线程调用）
 */
public class WebViewProcessHelper {
	private static final String TAG = "WebViewProcessHelper";
	private static final int REQUEST_CODE_GALLERY = 1001;
	private BaseWebView webView;

	public WebViewProcessHelper(BaseWebView webView) {
		this.webView = webView;
	}

	/**
	 * name: eventbus / selectImage；data: JSDataBean 的 JSON
	 */
	public void startProcessJS(String name, String data) {
		JSDataBean bean = null;
		// Malformed JSON is logged and leaves bean null, so it falls into the ignored branch
		// instead of throwing into the bridge. Gson also returns null for empty input, and the
		// same check covers that case.
		try {
			bean = new Gson().fromJson(data, JSDataBean.class);
		} catch (JsonSyntaxException e) {
			Log.w(TAG, "not a JSDataBean: " + data, e);
		}
		if (bean == null) {
			Log.w(TAG, "ignored " + name + ": " + data);
		} else if ("eventbus".equals(name) && bean.eventbus != null) {
			// Each eventbus action is posted twice, as a WebViewEvent and as a PageEvent with the
			// same type and data, so subscribers of either event class receive it.
			EventBus.getDefault().post(new WebViewEvent(bean.eventbus.type, bean.eventbus.data));
			EventBus.getDefault().post(new PageEvent(bean.eventbus.type, bean.eventbus.data));
		} else if ("selectImage".equals(name) && bean.selectImage != null) {
			selectImage(bean.selectImage);
		} else {
			Log.w(TAG, "ignored " + name + ": " + data);
		}
	}

	/**
	 * 选图、上传，再把服务器的应答交给页面的 callback 函数
	 */
	private void selectImage(final JSDataBean.SelectImage selectImage) {
		// Opens multi-select with selectImage.size as the selection limit. The upload starts only
		// after the user confirms a selection.
		GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, selectImage.size, new GalleryFinal.OnHanlderResultCallback() {

			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				new UploadFile(webView.getContext()).setCallback(new UploadFile.UploadCallback() {

					@Override
					public void callback(String backdata) {
						// JSONObject.quote turns the reply into one JavaScript string literal. For
						// example, callback onUp with reply {"a":1} runs
						// javascript:onUp("{\"a\":1}").
						webView.loadUrl("javascript:" + selectImage.callback + "(" + JSONObject.quote(backdata) + ")");
					}
				}).upload(resultList);
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
				// Picker errors are only shown as a toast, and the page callback is not called in
				// that case.
				InitClass.showMsg(errorMsg);
			}
		});
	}
}
