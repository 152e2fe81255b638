/*
 * Base class for the app's activities. On creation it registers itself with the application-wide
 * activity stack, and it builds per-activity helpers (layout loader, configuration store, file
 * cache) on first request and caches them. getConfig decides which configuration store is current,
 * and getCurrentConfig falls back to the preference store when none has been chosen. The restart,
 * resume, pause, stop and destroy callbacks and finish log the module name derived from the class
 * name, and onResume and onPause bracket page statistics. It also offers a managed progress
 * dialog, toast helpers, manifest meta-data lookups, exit helpers that delegate to
 * BaseApplication, and a one-time collection of app version and phone details into InitClass.
 */
package com.vellaren.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.vellaren.ta.util.cache.TAFileCache;
import com.vellaren.ta.util.config.TAIConfig;
import com.vellaren.ta.util.config.TAPreferenceConfig;
import com.vellaren.ta.util.config.TAPropertiesConfig;
import com.vellaren.ta.util.layoutloader.TAILayoutLoader;
import com.vellaren.ta.util.layoutloader.TALayoutLoader;
import com.vellaren.ta.util.netstate.TANetWorkUtil;
import com.vellaren.utils.AsyncRun;
import com.vellaren.utils.InitClass;
import com.vellaren.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import library.whitelife.swipefinish.BaseActivity;

/**
 * activity 继承此类
 */
public abstract class BaseA extends BaseActivity {
	/**
	 * Request code for the managed progress dialog; showProgress, onCreateDialog and hideProgress
	 * must all use this same id.
	 */
	private static final int DIALOG_ID_PROGRESS_DEFAULT = 1526144;
	public static final int PREFERENCECONFIG = 0; //配置文件类型
	public static final int PROPERTIESCONFIG = 1; //配置文件类型
	private static final String SYSTEMCACHE = "vellaren"; //图片默认缓存
	private static final String TAIDENTITYCOMMAND = "taidentitycommand"; //默认身份识别
	public static final String TAG = "BaseA";
	/**
	 * Set to this activity in onCreate, so it is null before onCreate runs; the toast runnables
	 * and the analytics calls use it.
	 */
	public Context objContent;
	/**    配置相关  **/
	private TAIConfig mCurrentConfig;
	/***  layout加载  ****/
	private TAILayoutLoader mLayoutLoader; //layout管理加载类
	/**
	 * The empty string means "not yet set or derived"; getModuleName fills it on first use.
	 */
	private String moduleName=""; //模块名称    
	private String layouName=""; //布局名称
	/**    图片缓存 **/
	private TAFileCache mFileCache;
	
	public Map<String, String> DataParams = new HashMap<String, String>();

	
	/**
	 * 初始化上下文并加入activity栈
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objContent = this;
		// Relies on the singleton assigned in BaseApplication.onCreate. Registering here is what
		// lets finishAll and the other finish helpers reach this activity.
		BaseApplication.getInstance().addActivity(this);
	}
	/**
	 * 获取layoutloader
	 * @return
	 */
	public TAILayoutLoader getLayoutLoader(){
		// Created once per activity on first request and reused afterwards.
		if (mLayoutLoader == null){
			mLayoutLoader = TALayoutLoader.getInstance(this);
		}
		return mLayoutLoader;
	}
	/**
	 * 获取PreferenceConfig
	 * @return
	 */
	public TAIConfig getPreferenceConfig(){
		return getConfig(PREFERENCECONFIG);
	}
	/**
	 * 获取PropertiesConfig
	 * @return
	 */
	public TAIConfig getPropertiesConfig(){
		return getConfig(PROPERTIESCONFIG);
	}
	/**
	 * 获取当前setting配置
	 * @note 如果为空则，初始化preferenceconfig
	 * @return
	 */
	public TAIConfig getCurrentConfig(){
		// With no store chosen yet, defaults to the preference store; getPreferenceConfig assigns
		// mCurrentConfig as a side effect.
		if (mCurrentConfig == null){
			getPreferenceConfig();
		}
		return mCurrentConfig;
	}
	/**
	 * 获取settingconfig
	 * @param confingType PREFERENCECONFIG和PROPERTIESCONFIG两种配置类型
	 * @return
	 */
	public TAIConfig getConfig(int confingType) {
		// Any type other than PREFERENCECONFIG, unknown values included, selects the properties
		// store. Each call replaces mCurrentConfig, so a call to getPropertiesConfig changes what
		// getCurrentConfig returns afterwards.
		if(confingType == BaseA.PREFERENCECONFIG){
			mCurrentConfig = TAPreferenceConfig.getPreferenceConfig(this);
		}else if(confingType == BaseA.PROPERTIESCONFIG){
			mCurrentConfig = TAPropertiesConfig.getPropertiesConfig(this);
		}else{
			mCurrentConfig = TAPropertiesConfig.getPropertiesConfig(this);
		}
		// The store is loaded only on the first request that finds it unloaded; later calls reuse
		// the loaded data.
		if (!mCurrentConfig.isLoadConfig()){
			mCurrentConfig.loadConfig();
		}
		return mCurrentConfig;
	}
	/**
	 * 获取图片缓存
	 * @return
	 */
	public TAFileCache getFileCache(){
		if (mFileCache == null){
			// Built on the first call under the SYSTEMCACHE name; setFileCache can replace it, and
			// a replaced cache is what later calls return.
			final TAFileCache.TACacheParams cacheParams = new TAFileCache.TACacheParams(this,SYSTEMCACHE);
			TAFileCache cache = new TAFileCache(cacheParams);
			setFileCache(cache);
		}
		return mFileCache;
	}
	/**
	 * 设置文件缓存
	 * @param tafc
	 */
	public void setFileCache(TAFileCache tafc){
		mFileCache = tafc;
	}
	/**
	 * 获取模块名称
	 * @return
	 */
	public String getModuleName() {
		// Derives the name from the runtime class when none was set. It drops the last eight
		// characters of the fully qualified name, splits on dots and lowercases the last piece:
		// com.example.LoginActivity loses "Activity" to give com.example.Login, hence "login". The
		// result is stored in the field.
		if(moduleName == null || moduleName.equalsIgnoreCase("")){   
			String [] arrays = this.getClass().getName().
					substring(0,this.getClass().getName().length()-8).
					split("\\.");
			moduleName = arrays[arrays.length-1].toLowerCase();
		}
		return  moduleName;
	}
	/**
	 * 设置模块名称
	 * @param moduleName
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	/**
	 * 获取布局名称
	 * @return
	 */
	public String getLayouName() {
		if(layouName == null || layouName.equalsIgnoreCase("")){
			// Reads the moduleName field directly rather than calling getModuleName, so the result
			// is the empty string if the module name has been neither set nor derived yet; an
			// empty result is checked again on the next call.
			layouName = moduleName;
		}
		return layouName;
	}
	/**
	 * 设置布局名称
	 * @param layouName
	 */
	protected void setLayouName(String layouName) {
		this.layouName = layouName;
	}
	
	protected void showProgress() {
		// With managed dialogs, the first show for this id goes through onCreateDialog, and later
		// shows reuse that dialog until hideProgress removes it.
		showDialog(DIALOG_ID_PROGRESS_DEFAULT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the progress id is handled here; any other id goes to the superclass.
		if (id == DIALOG_ID_PROGRESS_DEFAULT) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("加载中，请稍后......");
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	protected void hideProgress() {
		// dismissDialog rejects an id that has no dialog. The exception is ignored so that
		// hiding without an earlier show does not crash.
		try {
            dismissDialog(DIALOG_ID_PROGRESS_DEFAULT);
            removeDialog(DIALOG_ID_PROGRESS_DEFAULT);
        } catch (IllegalArgumentException ignored) {
        }
	}
	
	


	/**
	 * 网络或wifi连接时触发
	 * @param nt
	 */
	public void onConnect(TANetWorkUtil.netType nt) {
		
	}
	
	/**
	 * 网络断开和wifi断开调用
	 */
	public void onDisConnect() {
		
	}
	
	
	
	@Override
	public void finish(){
		// Logs the module name before the activity actually finishes.
		LogUtil.d(TAG, getModuleName());
		super.finish();
	}

	/**
	 * 退出程序
	 * @param isBackground true显示后台 false 直接结束 
	 */
	public void exitApp(final Boolean isBackground) {
		// The Boolean is unboxed, so a null argument throws NullPointerException. true keeps the
		// task alive and moves it to the background; false finishes every tracked activity and
		// ends the process through BaseApplication.finishAll.
		if (isBackground) {
			moveTaskToBack(true);
		} else {
			BaseApplication.getInstance().finishAll();
		}
	}
	
	
	/**
	 * 退出程序
	 */
	public void exitApp() {
		exitApp(false);
	}
	
	/**
	 * 退出到后台
	 */
	public void exitAppToBackground() {
		exitApp(true);
	}
	
	protected String getApplicationMetaData(String keyname, String defaultName){
		Bundle bundle = getAppMetaDataBundle(getPackageManager(), getPackageName());
        // Falls back to the default when the lookup failed and the bundle is null, when the
        // manifest has no meta-data, or when the key is absent. Bundle.getString returns null for
        // a key whose value is not a String.
        if(bundle!=null && bundle.containsKey(keyname)){
            return bundle.getString(keyname);
        }
        return defaultName;
	}
	
	private Bundle getAppMetaDataBundle(PackageManager pm, String packageName) {
        Bundle metaData = null;
        ApplicationInfo ai = null;
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            metaData = ai.metaData;

        } catch (PackageManager.NameNotFoundException e) {
        	Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return metaData;
    }
	
	
	protected String getActivityMetaData(String keyname, String defaultName){
		Bundle bundle =getActivityMetaDataBundle(getPackageManager(), getComponentName());
        if(bundle!=null && bundle.containsKey(keyname)){
            return bundle.getString(keyname);
        }
        return defaultName;
	}
    public Bundle getActivityMetaDataBundle(PackageManager pm, ComponentName componentName) {
        Bundle metaData = null;
        ActivityInfo ai = null;
        try {
            // Same lookup as the application-level one, scoped to this activity's manifest entry;
            // GET_META_DATA is needed for metaData to be filled.
            ai = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            metaData = ai.metaData;

        } catch (PackageManager.NameNotFoundException e) {
        	Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return metaData;
    }


	/**
	 * 打印当前方法名称
	 */
	@Override
	protected void onRestart() {
		LogUtil.d(TAG, getModuleName());
		super.onRestart();
	}

	/**
	 * 打印当前方法名称
	 * 该Activity重新回到前台时被调用
	 */
	@Override
	protected void onResume() {
		LogUtil.d(TAG, getModuleName());
		super.onResume();
		// Page tracking uses the fixed TAG, so every subclass reports under the same page name;
		// this onPageStart is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
    	MobclickAgent.onResume(objContent);
	}

	/**
	 * 打印当前方法名称
	 * 该Activity回到后台时被调用
	 */
	@Override
	protected void onPause() {
		LogUtil.d(TAG, getModuleName());
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
    	MobclickAgent.onPause(objContent);
	}
	
	/**
	 * 打印当前方法名称
	 */
	@Override
	protected void onStop() {
		LogUtil.d(TAG, getModuleName());
		super.onStop();
	}
	
	/**
	 * 打印当前方法名称
	 */
	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, getModuleName());
		super.onDestroy();
	}
	
	/**
	 * 显示提示信息
	 * @param msg
	 */
	public void showMsg(String msg){
		final String pmsg=msg;
		// The message is copied into a final local so the anonymous Runnable can read it; the
		// toast is built and shown inside the runnable handed to AsyncRun.
		AsyncRun.run(new Runnable(){
			@Override
			public void run(){
				Toast.makeText(objContent, pmsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 显示居中提示信息
	 * @param msg
	 */
	public void showMsgCenter(String msg){
		final String pmsg=msg;
		AsyncRun.run(new Runnable(){
			@Override
			public void run(){
				Toast toast = Toast.makeText(objContent,  pmsg, Toast.LENGTH_LONG);
				// Centred on screen with zero x and y offsets.
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	/** 
     * 方式1 获取手机的硬件序列号。
     */  
    public static String getSerialNumber1() {  
        // Reads the Build.SERIAL field directly, with no reflection or error handling.
        return android.os.Build.SERIAL;  
    }  
      
      
    /** 
     * 方式2 通过反射读取系统属性 "ro.serialno" 获取手机的硬件序列号，失败时返回null。
     */  
    public static String getSerialNumber() {  
        String serial = null;  
        try {  
            // android.os.SystemProperties is not public API, so it is reached by reflection. Its
            // get method is static, so the receiver passed to invoke is ignored. Any failure,
            // including a missing class or method, is printed and leaves serial null.
            Class<?> c = Class.forName("android.os.SystemProperties");  
            Method get = c.getMethod("get", String.class);  
            serial = (String) get.invoke(c, "ro.serialno");  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return serial;  
    }  
    
	/**
	 * 获取app版本号和手机相关信息
	 */
	public void getVersonInfo() {
			// The InitClass.IS_GET_PHONE_INFO flag limits the collection to one run. The flag is
			// set after the try, so it is also set when the package lookup fails and nothing is
			// stored.
			if(!InitClass.IS_GET_PHONE_INFO){
			PackageInfo pInfo;
			try {
				// Flags of 0 are enough because only versionName and versionCode are read.
				pInfo = objContent.getPackageManager().getPackageInfo(objContent.getPackageName(), 0);
				InitClass.APP_VERSION = pInfo.versionName;
				InitClass.APP_VERSION_CODE = pInfo.versionCode;
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
				String PhoneNumber = tm.getLine1Number();//手机号码
		        InitClass.PHONE_INFO.put("PhoneNumber", PhoneNumber);
		        InitClass.PHONE_INFO.put("IMEI", tm.getDeviceId());

		        //network 调用查询
		        InitClass.PHONE_INFO.put("NetworkOperatorName", tm.getNetworkOperatorName());

		        //sim卡 调用查询
		        InitClass.PHONE_INFO.put("SimSerialNumber",tm.getSimSerialNumber());//sim卡序列号
		        InitClass.PHONE_INFO.put("IMSI",tm.getSubscriberId());//sim卡唯一标识码
		        InitClass.PHONE_INFO.put("NetworkCountryIso",tm.getNetworkCountryIso());//sim国家代码
		        InitClass.PHONE_INFO.put("NetworkOperator", tm.getNetworkOperator());//sim运营商代码
		        
				
				InitClass.PHONE_INFO.put("AppVersion", pInfo.versionName);
				// The integer version code is turned into text by concatenating it with an empty
				// string.
				InitClass.PHONE_INFO.put("AppVersionCode", pInfo.versionCode + "");
				
				// Stores ANDROID_ID, read through the app's content resolver.
				InitClass.PHONE_INFO.put( "ID", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) );
				InitClass.PHONE_INFO.put( "SerialNumber", getSerialNumber() );
				InitClass.PHONE_INFO.put( "SerialNumber1", getSerialNumber1() );
				
				// 只记下取到了哪些项，号码和设备标识不进日志
				Log.i(TAG, "手机相关信息：" + InitClass.PHONE_INFO.keySet());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			InitClass.IS_GET_PHONE_INFO=true;
		}
	}
}
