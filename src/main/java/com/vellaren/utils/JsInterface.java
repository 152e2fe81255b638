/*
 * Exposes native actions to JavaScript running in a WebView. Every bridge method first calls
 * fromSite() and, for a page that is not a site page, returns without doing anything; GetPhoneInfo
 * returns "{}" instead. Actions that touch the UI are posted as numbered messages to
 * updateHandler, which turns each code into a call on the UpdateCallback passed to the
 * constructor. The other actions start activities directly through the stored Context, mostly
 * share, dial and launch intents. CleanAppCache wraps a background clean in start and stop
 * messages, so a dialog opens before the clean and closes after it.
 */
package com.vellaren.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;

import com.vellaren.owners.activity.LoginActivtiy;
import com.vellaren.owners.activity.WebViewActivtiy;
import com.vellaren.ta.util.download.DownloadService;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class JsInterface {
	/**
	 * Context used to start every activity and to reach the clipboard and content resolver; it is
	 * set only by the constructor.
	 */
	public Context WebApp;
	public DownloadService downloadService;
	
	public UpdateCallback callback;

    /**
     * Implemented by the host; every call made from updateHandler runs on the handler's thread,
     * and the int passed to the tools overloads selects the action.
     */
    public interface UpdateCallback{
        public void setAppTitle(String title);
        public void showDialog(int page);
        public void tools(int m);
        public void tools(int m,String t);
        public void tools(int m,String t,String path);
        public void tools(String itemName,String page);
    }
    
	/**
	 * Package-private, so only code in com.vellaren.utils can create the bridge.
	 */
	JsInterface(Context context,UpdateCallback callback){
		WebApp = context;	
		this.callback = callback;
	}

	/** 只为本站页面效劳：callback 是装上本接口的 InitClass，它的 baseWebView 知道当前页面 */
	private boolean fromSite() {
		// The cast throws ClassCastException for any UpdateCallback that is not an InitClass, so
		// every bridge call needs an InitClass callback.
		return ((InitClass) callback).baseWebView.isSitePage();
	}
	
	@android.webkit.JavascriptInterface
	public void Logout(){
		if (!fromSite()) return;
        AsyncRun.run(new Runnable(){
            @Override
            public void run() {
    	        InitClass.Logout();
            }
        });
	}
	
	@android.webkit.JavascriptInterface
	public void loginPage(){
		if (!fromSite()) return;
        Intent intent = new Intent();
        intent.setClass(WebApp, LoginActivtiy.class);
        WebApp.startActivity(intent);
	}

	@android.webkit.JavascriptInterface
	public void Close(){
		if (!fromSite()) return;
		Log.i("JsInterface", "Close");
        AsyncRun.run(new Runnable(){
            @Override
            public void run() {
            	callback.tools("close", "");
            }
        });
	}
	@android.webkit.JavascriptInterface
	public void setAppToolBar(String title){
		if (!fromSite()) return;
		Log.i("JsInterface", "setAppToolBar");
		// Bridge methods run on a WebView background thread, so the title goes to updateHandler as
		// code 1 and is applied in handleMessage.
		Message msg=Message.obtain();
		msg.obj=title;
		msg.what=1;
		updateHandler.sendMessage(msg);
	}	
	
	@android.webkit.JavascriptInterface
	public void newPage(String url){
		if (!fromSite()) return;
		Log.i("JsInterface", "newPage"+url);
		Intent intent = new Intent();
        intent.setClass(WebApp, WebViewActivtiy.class);
        intent.putExtra("URL", url);
        WebApp.startActivity(intent);
	}
	@android.webkit.JavascriptInterface
	public void savePassportInfo(String uid,String session,String site_id){
		if (!fromSite()) return;
		Log.i("JsInterface", "savePassportInfo"+uid+" "+site_id);
	}
	
	@android.webkit.JavascriptInterface
	public void shareToFriend(){
		if (!fromSite()) return;
		Intent intent = new Intent(Intent.ACTION_SEND);  
		// The explicit component sends the intent straight to one activity of another app, with no
		// type or extras attached.
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");   
		intent.setComponent(comp);   
		intent.setAction(Intent.ACTION_SEND);   
		WebApp.startActivity(intent);
	}
	
	@android.webkit.JavascriptInterface
	public void shareToFriends(){
		if (!fromSite()) return;
		Intent intent = new Intent();  
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")); 
		intent.setAction(Intent.ACTION_SEND_MULTIPLE); 
		ArrayList<Uri> imageUris = new ArrayList<Uri>(); 
		String fs = Environment.getExternalStorageDirectory().getAbsolutePath()+"/weifenxiao/download/images/2014-11";
		File dir = new File(fs); 
		
		String[] names = dir.list(); 
		// File.list returns null when the folder is missing or unreadable, which leaves the list
		// empty; names of subfolders are included as well.
		if(names != null && names.length != 0){
			for ( int i=0 ; i < names.length ; i++ ){
				imageUris.add(Uri.fromFile(new File(fs + "/" + names[i]))); 
			}
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris); 
		intent.setType("image/*"); 
		intent.putExtra("Kdescription", "微分销购物连接：http://mall.example");
		WebApp.startActivity(intent);
	}
	
	@android.webkit.JavascriptInterface
	public void share(int i){
		if (!fromSite()) return;
		String cmp = "";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); // 纯文本
		// For example, share(2) restricts the chooser to activities from that one package, while
		// share(4) targets a fixed component with ACTION_SEND_MULTIPLE.
		switch(i){
		case 1:
			cmp = "com.qzone";
			break;
		case 2:
			cmp = "com.tencent.mobileqq";
			break;
		case 3:
			cmp = "com.tencent.mm";
			break;
		case 4:
			cmp = "";
			ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			break;
		}
		
		// Case 4 leaves cmp empty, so its explicit component is kept instead of a package filter.
		// Any i outside 1 to 4 also skips this step, and the chooser then lists every plain-text
		// handler.
		if(i>0 && cmp.length()>0){
			intent.setPackage(cmp);
		}
		
		intent.putExtra(Intent.EXTRA_SUBJECT, "这里是分享主题");
		intent.putExtra(Intent.EXTRA_TEXT, "微分销购物连接：http://mall.example");
		WebApp.startActivity(Intent.createChooser(intent, "微分销分享"));
	}
	
	/**
	 * Registers up to five entries of the download folder in MediaStore as JPEG images and returns
	 * their content URIs for a multi-share.
	 */
	private ArrayList<Uri> getUriListForImages() {
		ArrayList<Uri> myList = new ArrayList<Uri>();
		String fs = Environment.getExternalStorageDirectory().getAbsolutePath()+"/weifenxiao/download/";
		File dir = new File(fs);
		String[] ls = dir.list(); 
		if(ls == null || ls.length == 0) 
			return myList; 
		
		// Only the first five names are used, in the order File.list returns them, and that order
		// is unspecified.
		for ( int i=0 ; i < ls.length && i < 5 ; i++ ){
			try{
				ContentValues values = new ContentValues(7);
		    	values.put(MediaStore.Images.Media.TITLE, ls[i]);
		    	values.put(MediaStore.Images.Media.DISPLAY_NAME, ls[i]);
		    	values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
		    	values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		    	// Every row gets the folder path's hash as its bucket id, which groups all the
		    	// inserted images under one bucket.
		    	values.put(MediaStore.Images.ImageColumns.BUCKET_ID, fs.hashCode());
		    	values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, ls[i]);
		    	values.put(MediaStore.Images.Media.DATA, fs + ls[i]);
		    	
		    	ContentResolver contentResolver = WebApp.getApplicationContext().getContentResolver();
		    	Uri tmpuri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    	// A failed insert returns null or throws; either way that entry is dropped and the
		    	// loop moves on to the next one.
		    	if (tmpuri != null) myList.add(tmpuri);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return myList;
	}
	

	@android.webkit.JavascriptInterface
	public void showMsg(String s){	
		if (!fromSite()) return;
		// Code 6 reaches callback.tools(6, s) on the handler's thread.
		Message msge=Message.obtain();
		msge.obj=s;
		msge.what=6;
		updateHandler.sendMessage(msge);
	}
	
	@android.webkit.JavascriptInterface
	public void openWeChat(){
		if (!fromSite()) return;
		// The overload below repeats the site check; an empty number skips the copy and the hint
		// message.
		openWeChat("");
	}
	
	@android.webkit.JavascriptInterface
	public void openWeChat(String weinumber){
		if (!fromSite()) return;
		if(!InitClass.checkInstallWX(WebApp)){
			showMsg("您没有安装微信，不能进行分享");
		}else{
			// The number is copied to the clipboard so the user can paste it into the other app's
			// search screen after it opens.
			if(weinumber.length()>0){
				showMsg("到微信好友搜索界面，请直接长按文本框粘贴微信号进行查找");
				copy(weinumber);
			}
			
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because WebApp may not be an Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			WebApp.startActivity(intent); 
		}
	}
	
	@android.webkit.JavascriptInterface
	public void shareToAll(){
		if (!fromSite()) return;
		Intent share_intent = new Intent();     
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为     
        share_intent.setType("text/plain");//设置分享内容的类型     
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "分享");//添加分享内容标题     
        share_intent.putExtra(Intent.EXTRA_TEXT, "你好 ");//添加分享内容     
        share_intent.putExtra(Intent.EXTRA_TITLE, "我是标题");
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //创建分享的Dialog     
        share_intent = Intent.createChooser(share_intent,"请选择");
	    WebApp.startActivity(share_intent); 
	}
	@android.webkit.JavascriptInterface
	public void sendMultiple(){
		if (!fromSite()) return;
		Intent share_intent = new Intent();     
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为     
        share_intent.setType("image/*");//设置分享内容的类型     
        // Each call inserts new MediaStore rows through getUriListForImages, even for files
        // already inserted by an earlier call.
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, getUriListForImages());
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "分享");//添加分享内容标题     
        share_intent.putExtra(Intent.EXTRA_TEXT, "你好 ");//添加分享内容     
        share_intent.putExtra(Intent.EXTRA_TITLE, "我是标题");
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //创建分享的Dialog     
        share_intent = Intent.createChooser(share_intent,"请选择");
	    WebApp.startActivity(share_intent); 	
	}
 
	@android.webkit.JavascriptInterface
	public void callPhone(String s){
		if (!fromSite()) return;
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Uri uri = Uri.parse("tel:"+s);
       	Intent it = new Intent(Intent.ACTION_DIAL,uri);
		WebApp.startActivity(it);
	}
	
	
	@android.webkit.JavascriptInterface
	public void cleanWebCookie(){
		if (!fromSite()) return;
		updateHandler.sendEmptyMessage(2);
	}
	
	@android.webkit.JavascriptInterface
	public void cleanFileCache(){
		if (!fromSite()) return;
		updateHandler.sendEmptyMessage(3);
	}
	
	@android.webkit.JavascriptInterface
	public void cleanAll(){
		if (!fromSite()) return;
		updateHandler.sendEmptyMessage(4);
	}
	
	@android.webkit.JavascriptInterface
	public void RefreshCurrent(){
		if (!fromSite()) return;
		// Code 8 becomes tools(7) in handleMessage. Message codes and tool codes are equal only
		// for 2 through 6.
		updateHandler.sendEmptyMessage(8);
	}
	
	@android.webkit.JavascriptInterface
	public void CloseOther(){
		if (!fromSite()) return;
		Log.i("JsInterface", "CloseOther");
		updateHandler.sendEmptyMessage(5);
	}

	@android.webkit.JavascriptInterface
	public void copy(String t){
		if (!fromSite()) return;
		ClipboardManager cmb = (ClipboardManager) WebApp.getSystemService(Context.CLIPBOARD_SERVICE); 
		// Uses the older android.text clipboard API, which sets plain text only.
		cmb.setText(t);
	}
	@android.webkit.JavascriptInterface
	public void ShareAll(String title,String content,String imagePath){
		if (!fromSite()) return;
		Log.i("ShareAll",title+"#@@@#"+content+"#@@@#"+imagePath);
		Message msge=Message.obtain();
		// The three values travel as one string joined by the #@@@# separator, and a null part
		// becomes the text "null" through concatenation. Code 11 delivers it as tools(10, joined).
		msge.obj= title+"#@@@#"+content+"#@@@#"+imagePath;
		msge.what=11;
		updateHandler.sendMessage(msge);	
	}
	
	@android.webkit.JavascriptInterface
	public void CleanAppCache(){
		if (!fromSite()) return;
		Message msge=Message.obtain();
		// "start" is queued before the thread starts, so the dialog opens before the "stop"
		// message can arrive on the same queue.
		msge.obj="start";
		msge.what=20;
		updateHandler.sendMessage(msge);
		
        Runnable cleanRunnable = new Runnable(){
            public void run() {
            	// cleanAll only posts code 4; the deletion runs on this thread, and stop is sent
            	// only after delFile returns.
            	cleanAll();
                FileUtils.delFile(InitClass.APP_FILE_PATH+"/download/");

        		Message msge=Message.obtain();
        		msge.obj="stop";
        		msge.what=20;
        		updateHandler.sendMessage(msge);
            }
        };   
        Thread cleanThread = new Thread(cleanRunnable);         
        cleanThread.start(); 
	}
	
	@android.webkit.JavascriptInterface
	public void CheckAppVersion(){
		if (!fromSite()) return;
		updateHandler.sendEmptyMessage(12);
	}
	
	@android.webkit.JavascriptInterface
	public String GetPhoneInfo(){
		// Off-site pages get an empty JSON object, so callers can always parse the result.
		if (!fromSite()) return "{}";
		return new Gson().toJson(InitClass.PHONE_INFO);
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this JsInterface; the callbacks run there.
	 */
	Handler updateHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			String msgstr;
			switch(msg.what){
				case 1:
					msgstr=(String)msg.obj;
					// The literal text "undefined" is ignored, and the current title stays.
					if(!msgstr.equals("undefined")){
						callback.setAppTitle(msgstr);
					}
					break;
				case 2:
					callback.tools(2);
					break;
				case 3:
					callback.tools(3);
					break;	
				case 4:
					callback.tools(4);
					break;		
				case 5:
					callback.tools(5);
					break;	
				case 6:
					msgstr=(String)msg.obj;
					callback.tools(6,msgstr);
					break;	
				case 7:
					msgstr=(String)msg.obj;
					break;	
				case 8:
					callback.tools(7);
					break;	
				case 9:
					callback.tools(8);
					break;
				case 10:
					msgstr=(String)msg.obj;
					callback.tools(9,msgstr);
				case 11:
					msgstr=(String)msg.obj;
					callback.tools(10,msgstr);
					break;
				case 12:
					callback.tools(11);
					break;
				case 20:
					msgstr=(String)msg.obj;
					// "start" shows dialog 1. Any other value shows dialog 3 and then posts a
					// completion message through showMsg as code 6.
					if(msgstr=="start" ){
						callback.showDialog(1);
					}else{
						callback.showDialog(3);
						showMsg("操作完成");
					}
					break;
				case 21:
					String[] parmsarr=(String[])msg.obj;
					callback.tools(14,parmsarr[0].toString(),parmsarr[1].toString());
					break;
				case 0:
					break;
			}
		}
	};
}
