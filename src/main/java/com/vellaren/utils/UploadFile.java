/*
 * Uploads images as a multipart POST to InitClass.API_URL plus /upload and hands the response body
 * to the callback set with setCallback. Both entry points shrink each file with
 * Bimp.revitionImageSize, stream it through FileUtils.Bitmap2InputStream into one RequestParams,
 * and then call upload(RequestParams). The progress box is hidden on success and on failure.
 * setCallback must be called before a response arrives, because onSuccess calls the callback
 * directly.
 */
package com.vellaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.vellaren.ta.util.http.AsyncHttpClient;
import com.vellaren.ta.util.http.AsyncHttpResponseHandler;
import com.vellaren.ta.util.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class UploadFile {
	public String TAG = "UploadFile";
	private Context objContext;
	private InitClass initClass;
	private UploadCallback uploadCallback;
	private static UploadFile instance = null;
	
	public UploadFile(Context context){
		this.objContext = context;
		this.initClass = new InitClass(this.objContext);
	}
	
	public interface UploadCallback{
		public void callback(String backdata);
	}
	
	public UploadFile setCallback(UploadCallback callback){
		this.uploadCallback=callback;
		return this;
	}

    /**
     * Lazily creates one shared instance from the first context given; contexts passed on later
     * calls are ignored.
     */
    public static UploadFile getInstance(Context context){
        if(instance == null){
            instance = new UploadFile(context);
        }
        return instance;
    }

	public void upload(String filename) {
		RequestParams params = new RequestParams();
		try {
			params.put("pic", FileUtils.Bitmap2InputStream(Bimp.revitionImageSize(filename)),filename);
			
			upload(params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			InitClass.showMsg("图片读取失败");
		} catch (IOException e) {
			e.printStackTrace();
			InitClass.showMsg("图片读取失败");
		}
	}
	
	
	public void upload(List<PhotoInfo> resultList) {
		initClass.ProgressBoxShow();
		
		RequestParams params = new RequestParams();
		try{
			int i=0;
			for (PhotoInfo photo : resultList) {
				String filename = photo.getPhotoPath();
				Log.i(this.TAG, photo.getPhotoPath());
				Bitmap bm = Bimp.revitionImageSize(filename);
				// Field names follow position: three photos are sent as pic, pic1 and pic2. A read
				// error on any photo stops the loop before anything is sent.
				if(i>0){
					params.put("pic"+i, FileUtils.Bitmap2InputStream(bm),filename);
				}else{
					params.put("pic", FileUtils.Bitmap2InputStream(bm),filename);
				}
				
				i++;
			}
			upload(params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			initClass.ProgressBoxHide();
			InitClass.showMsg("图片读取失败");
		} catch (IOException e) {
			e.printStackTrace();
			initClass.ProgressBoxHide();
			InitClass.showMsg("图片读取失败");
		}
	}
	
	public void upload(RequestParams params) {
		Log.i(this.TAG, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is 30000 ms, that is 30 seconds.
		client.setTimeout(30000);
		client.post(InitClass.API_URL+"/upload", params,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.d(TAG, content);
					initClass.ProgressBoxHide();
					uploadCallback.callback(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error);
					Log.i(TAG, String.valueOf(content));
					initClass.ProgressBoxHide();
					InitClass.showMsg("接口调用错误");
				}
			});
	}
}
