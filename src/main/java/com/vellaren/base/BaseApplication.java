/*
 * Application singleton that configures the process-wide libraries at startup and tracks open
 * activities. onCreate stores the instance for getInstance and sets up analytics. It then restores
 * the signed-in user from the configuration store into InitClass before starting sharing, push and
 * chat, and finally the image loader and the photo picker. The chat part keeps a cache of user
 * avatars and nicknames: getUserList and getContactList parse it from the "userlist" entry of the
 * current configuration, and the message listener updates it from message attributes and writes it
 * back. Two static stacks record activities added through addActivity and addFragmentActivity; the
 * finish methods close and remove them, and finishAll also ends the process.
 */
package com.vellaren.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.vellaren.galleryfinal.listener.UILPauseOnScrollListener;
import com.vellaren.galleryfinal.loader.UILImageLoader;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.ta.util.config.TAIConfig;
import com.vellaren.ta.util.config.TAPreferenceConfig;
import com.vellaren.ta.util.config.TAPropertiesConfig;
import com.vellaren.utils.InitClass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public  class BaseApplication extends Application { 
	/**
	 * 应用单例
	 */
	private static BaseApplication singleton;
	public static boolean isCloseAll = false;
	/**
	 * 当前打开的所有activity
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	/**
	 * 当前打开的所有activity----FragmentActivity
	 */
	private static Stack<FragmentActivity> fragmentActivityStack = new Stack<FragmentActivity>();
	/**    配置相关  **/
	private TAIConfig mCurrentConfig;
	
	private static final String TAG =BaseApplication.class.getName();
	
	
	/**
	 * baseapplication的一次启动事件，主要用来于读取应用的基本配置并利用
	 */
	@Override
    public void onCreate() {
        super.onCreate();
      //初始化singleton
		singleton = this;
		//------------------start--------------------
		MobclickAgent.setDebugMode(true);//“+”号输出日志 
    	// Automatic activity duration tracking is switched off because BaseA reports pages itself
    	// through onPageStart and onPageEnd.
    	MobclickAgent.openActivityDurationTrack(false);  
    	/**支持普通和游戏两种场景类型的统计切换 *  E_UM_NORMAL 普通统计 *  E_UM_GAME  游戏统计	 */
    	MobclickAgent.setScenarioType(singleton, MobclickAgent.EScenarioType.E_UM_NORMAL);
		//------------------start--------------------
		try {
			// Order matters here: init() fills InitClass.USERNAME and UID, which initPush and
			// initCat read. These steps share one try, so an exception in any of them skips the
			// later ones and is only logged; the image loader and the gallery start in finally
			// whatever happened.
			init();
			
			initUmShare();
			
			//推送
			initPush();
			
			initCat(this);
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			initImageLoader(this);
			
			initGalleryFinal();
		}
    };
    /**
     * 程序初始化事件
     */
    public void init(){
        // Each value falls back to the given default when the store lacks the key, and SYSTEM_ENV
        // keeps its current InitClass value. With no saved login, for example, UID becomes 0 and
        // USERNAME becomes empty, so initPush sets no alias and initCat does not log in.
        InitClass.SYSTEM_ENV = getCurrentConfig().getString("SYSTEM_ENV", InitClass.SYSTEM_ENV);
        InitClass.UID =getCurrentConfig().getInt("uid", 0);
        InitClass.USERNAME =getCurrentConfig().getString("username", "");
        InitClass.SESSION =getCurrentConfig().getString("session", "");
        InitClass.AVATAR =getCurrentConfig().getString("avatar", "");
        InitClass.NICKNAME =getCurrentConfig().getString("nickname", "");
        
        InitClass.CAR_MODELS_ID =getCurrentConfig().getString("car_models_id", "");
        InitClass.CAR_MODELS_NAME =getCurrentConfig().getString("car_models_name", "");
               
        InitClass.InitConstant();
    }
    
    public void initPush(){
    	JPushInterface.setDebugMode(true);
    	JPushInterface.init(this);
    	// A push alias is set only for a non-empty username; the callback only logs the alias and
    	// does not check responseCode.
    	if(InitClass.USERNAME.length()>0){
    		JPushInterface.setAlias(this, InitClass.USERNAME, new TagAliasCallback() {
    			
    			@Override
    			public void gotResult(int responseCode, String alias, Set<String> tags) {
    				Log.i(TAG, alias);
    			}
    		});
    	}
    }
    
    
    /**
     * 友盟分享初始化
     */
    public void initUmShare(){
    	
    	Config.DEBUG = true;
    	// Called only for its effect; the returned instance is not kept.
    	UMShareAPI.get(this);
    	QueuedWork.isUseThreadPool = false;

    	//微信 appid appsecret
    	PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

    }
    
    
    /**
     * Same lazy selection as in BaseA, but this mCurrentConfig belongs to the application and is
     * separate from any activity's.
     */
    public  TAIConfig getCurrentConfig(){
		if (mCurrentConfig == null){
			getPreferenceConfig();
		}
		return mCurrentConfig;
	}
    
    public TAIConfig getPreferenceConfig(){
		return getConfig(BaseA.PREFERENCECONFIG);
	}

    
    public TAIConfig getConfig(int confingType) {
		if(confingType == BaseA.PREFERENCECONFIG){
			mCurrentConfig = TAPreferenceConfig.getPreferenceConfig(this);
		}else if(confingType == BaseA.PROPERTIESCONFIG){
			mCurrentConfig = TAPropertiesConfig.getPropertiesConfig(this);
		}else{
			mCurrentConfig = TAPropertiesConfig.getPropertiesConfig(this);
		}
		if (!mCurrentConfig.isLoadConfig()){
			mCurrentConfig.loadConfig();
		}
		return mCurrentConfig;
	}
    
    /**
     * 图片池加载
     * @param context
     */
	private void initImageLoader(Context context) {  
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(  
                context);  
        // NORM_PRIORITY - 2 gives thread priority 3, below the default of 5.
        config.threadPriority(Thread.NORM_PRIORITY - 2);  
        // Keeps only one decoded size per image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();  
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());  
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB  
        // LIFO runs the most recently queued load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);  
        config.writeDebugLogs();  
  
        // Initialize ImageLoader with configuration.  
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.ic_gf_default_photo)  
        .showImageForEmptyUri(R.drawable.ic_gf_default_photo)  
        .showImageOnFail(R.drawable.ic_gf_default_photo)  
        .cacheInMemory(true)  
        .cacheOnDisk(true)
        .build();
        config.defaultDisplayImageOptions(defaultOptions);  
        ImageLoader.getInstance().init(config.build());  
    }  
	
	public void initCat(Context context){
		EMOptions options = initChatOptions();
        // Loads the cached user map from configuration into EaseUserUtils before the chat UI
        // starts; the returned map is only logged.
        HashMap<String,EaseUser> map = getUserList();
        Log.i(TAG,"initCat:"+map.toString());
		//初始化
	    if (EaseUI.getInstance().init(context, options)) {           
	        //初始化成功，设置相关的EaseUI的UI及事件监听
	        easeUI =EaseUI.getInstance();
	        easeUI.init(context, options);
	         
	        EMClient.getInstance().setDebugMode(true);//打印日志  记得release时要去掉
	         
	        // setEaseUIProviders dereferences the easeUI field, so it must run after the
	        // assignment above, and it runs only when initialisation succeeded.
	        setEaseUIProviders();
	         
	        setGlobalListeners();  
	    }
	    // Logs in to chat only for a restored account, with UID above 0 and a non-empty username;
	    // this check runs whether or not EaseUI initialisation succeeded.
	    if(InitClass.UID>0 && !InitClass.USERNAME.isEmpty())	    InitClass.EasemobLogin(InitClass.USERNAME);
		
	}
	
	 private EMOptions initChatOptions(){
	    	EMOptions options = new EMOptions();
	    	// Contact invitations are not accepted automatically; read receipts are requested and
	    	// delivery receipts are not.
	    	options.setAcceptInvitationAlways(false);
	    	// 设置是否需要已读回执
	    	options.setRequireAck(true);
	    	// 设置是否需要已送达回执
	    	options.setRequireDeliveryAck(false);

	    	return options;
	    }

	protected void setEaseUIProviders() {
	    //需要easeui库显示用户头像和昵称设置此provider
	    easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
	         
	        @Override
	        public EaseUser getUser(String username) {
	        	Log.i(TAG,"getUser setEaseUIProviders:"+username);
	            return getUserInfo(username);
	        }
	    }); 
	}
	
	private EaseUser getUserInfo(String username){
		Log.i(TAG,"username:"+username);
		EaseUser user = EaseUserUtils.getUserMap(username);
		Log.i(TAG,"user:"+user);
	    // An unknown user gets a new profile built from the username alone, with its initial
	    // letter set. For a cached user with no avatar, the nickname is replaced by the username.
	    if(user == null){
	        user = new EaseUser(username);
	        EaseCommonUtils.setUserInitialLetter(user);
	    } else {
	        if(TextUtils.isEmpty(user.getAvatar())){
	            user.setNick(user.getUsername());             
	        }
	    }
	    return user;
	}
	
	public Map<String, EaseUser> getContactList() {
	    // Loads at most once, only when chat reports an earlier login and nothing is cached yet.
	    // An empty "userlist" entry gives an empty map; otherwise the JSON is parsed and also
	    // installed in EaseUserUtils.
	    if (isLoggedIn() && contactList == null) {
			String urserlist = getCurrentConfig().getString("userlist", "");
			if(urserlist.isEmpty()){
				contactList = new HashMap<String, EaseUser>();
			}else{
				Type type = new TypeToken<HashMap<String,EaseUser>>(){}.getType();
				HashMap<String, EaseUser>  userMap = new Gson().fromJson(urserlist, type);
				EaseUserUtils.setUserMap(userMap);
				contactList = userMap;
			}
	    }
	    // return a empty non-null object to avoid app crash
	    if (contactList == null) {
	        // When not logged in, each call returns a new empty map and contactList stays null, so
	        // a call after login still loads from configuration.
	        return new HashMap<String, EaseUser>();
	    }
	    return contactList;
	}
	
	public HashMap<String,EaseUser> getUserList(){
		String urserlist = getCurrentConfig().getString("userlist", "");
		Log.i(TAG,urserlist);
		// With an empty entry, EaseUserUtils keeps whatever map it already holds, and that map is
		// returned.
		if(!urserlist.isEmpty()){
			Type type = new TypeToken<HashMap<String,EaseUser>>(){}.getType();
			HashMap<String, EaseUser>  userMap = new Gson().fromJson(urserlist, type);
			EaseUserUtils.setUserMap(userMap);
			Log.i(TAG,"getUserList Map:"+userMap.toString());
		}
		return EaseUserUtils.getUserMap();
		
	}
	
	public boolean isLoggedIn() {
	    return EMClient.getInstance().isLoggedInBefore();
	}
	
	EaseUI easeUI;
	Map<String, EaseUser> contactList;
	protected void setGlobalListeners(){
	     
	    registerMessageListener();
	}
	
	
	protected void registerMessageListener() {
	     
	    EMMessageListener msgListener = new EMMessageListener() {
	        private BroadcastReceiver broadCastReceiver = null;
	        @Override
	        public void onMessageReceived(List<EMMessage> messages) { 
	            // For each message, the sender's and the recipient's profiles are recorded only
	            // when both their avatar and nickname attributes are non-empty. The whole map is
	            // then saved and a CatMsgRefresh event is posted, once per message rather than
	            // once per batch.
	            for (EMMessage message : messages) {
	            	
	            	Log.i(TAG,"onMessageReceived:"+message.toString());
	            	Log.i(TAG,"fromAvatar:"+message.getStringAttribute("fromAvatar", ""));
	            	Log.i(TAG,"fromNickname:"+message.getStringAttribute("fromNickname", ""));
	            	Log.i(TAG,"toAvatar:"+message.getStringAttribute("toAvatar", ""));
	            	Log.i(TAG,"toNickname:"+message.getStringAttribute("toNickname", ""));
	            	Log.i(TAG,"getFrom:"+message.getFrom());
	            	Log.i(TAG,"getUserName:"+message.getUserName());
	            	Log.i(TAG,"getTo:"+message.getTo());
	            	if(!message.getStringAttribute("fromAvatar", "").isEmpty() && !message.getStringAttribute("fromNickname", "").isEmpty()){
	            		EaseUserUtils.setUserMap(message.getFrom(), message.getStringAttribute("fromAvatar", ""), message.getStringAttribute("fromNickname", ""));
	            	}
	            	if(!message.getStringAttribute("toAvatar", "").isEmpty() && !message.getStringAttribute("toNickname", "").isEmpty()){
	            		EaseUserUtils.setUserMap(message.getTo(), message.getStringAttribute("toAvatar", ""), message.getStringAttribute("toNickname", ""));
	            	}
	            	
	            	
	            	// The entire map is serialised and stored under "userlist", the key that
	            	// getUserList and getContactList read back as HashMap<String, EaseUser>.
	            	String userlist = new Gson().toJson(EaseUserUtils.getUserMap());
	            	Log.i(TAG,"EaseUserUtils insert:"+userlist);
					 getCurrentConfig().setString("userlist", userlist);
	                EventBus.getDefault().post(new WebViewEvent("CatMsgRefresh",""));
	            }
	        }
	        @Override
	        public void onCmdMessageReceived(List<EMMessage> messages) {
	           
	        }
	        @Override
	        public void onMessageChanged(EMMessage message, Object change) {
	           
	        }
			 
			@Override
			public void onMessageReadAckReceived(List<EMMessage> messages) {
				
			}
			@Override
			public void onMessageDeliveryAckReceived(List<EMMessage> message) {
				
			}
			 
	    };
	    //注册消息监听
	    EMClient.getInstance().chatManager().addMessageListener(msgListener);
	}
	
	public void initGalleryFinal(){
		ThemeConfig theme = ThemeConfig.ORANGE;
		
        // Camera, editing, rotation and preview are enabled, and cropping is forced to a square.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
				.setEnableCamera(true)
				.setEnableEdit(true)
				.setEnableCrop(true)
				.setEnableRotate(true)
				.setCropSquare(true)
				.setEnablePreview(true)
				.build();

		CoreConfig coreConfig = new CoreConfig.Builder(this, new UILImageLoader(), theme)
				.setFunctionConfig(functionConfig)
				.setPauseOnScrollListener(new UILPauseOnScrollListener(false, true))
				.build();
		GalleryFinal.init(coreConfig);
        
        
        
	}
	
    /**
     * 单例模式中获取唯一的BaseApplication实例
     * */
	public static BaseApplication getInstance() {
		// Null until onCreate has run.
		return singleton;
	}

	/**
	 * 永久添加activity
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Appends to the top with no duplicate check, so adding the same activity twice records it
		// twice.
		activityStack.add(activity);
	}

	/**
	 * 永久添加activity
	 */
	public void addFragmentActivity(FragmentActivity activity) {
		if (fragmentActivityStack == null) {
			fragmentActivityStack = new Stack<FragmentActivity>();
		}
		fragmentActivityStack.add(activity);
	}

	public int size() {
		// Counts only the plain activity stack, not the FragmentActivity stack.
		return activityStack.size();
	}

	/**
	 * 关闭除最后压入的activity之外的所有activity。
	 */
	public void finishOther() {
		// Closes entries from the bottom until it reaches the top entry. With [A, B, C]: A is
		// finished and removed, leaving [B, C] with i back to 0; B goes the same way, leaving [C];
		// C is the last element, so the method returns.
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != null) {
				// Null entries are skipped and stay in the stack; the stop test compares
				// references with the top entry.
				if (activityStack.get(i) == activityStack.lastElement()) {
					return;
				} else {
					activityStack.get(i).finish();
					activityStack.remove(i);
					// 移除后后续元素前移，下标和长度需同步回退
					i--;
					size--;
				}
			}
		}
	}

	/**
	 * 获取当前activity（堆栈最后一个压入的）
	 */
	public Activity currentActivity() {
		// Stack.lastElement throws NoSuchElementException when no activity is recorded.
		Activity activity = activityStack.lastElement();
		return activity;
	}

	/**
	 * 结束当前activity（堆栈最后一个压入的）
	 */
	public void finishActivity() {
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	/**
	 * 结束指定的activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removes the first matching entry from the stack, then asks the activity to finish.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定的activity---根据activity类
	 */
	public void finishActivity(Class<?> cls) {
		// 倒序遍历，避免移除元素时影响遍历
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			// Matches the exact runtime class, so instances of subclasses of cls are left open.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束所有activity
	 */
	public void finishAllActivity() {
		// Covers only the plain activity stack; the FragmentActivity stack is left as is and the
		// process keeps running.
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出程序---默认以0状态值退出
	 */
	public void finishAll() {
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		
		activityStack.clear();
		
		size = fragmentActivityStack.size();
		for (int i = 0; i < size; i++) {
			if (fragmentActivityStack.get(i) != null) {
				fragmentActivityStack.get(i).finish();
			}
		}
		fragmentActivityStack.clear();

		// Ends the process right after the finish requests are issued, so lifecycle callbacks that
		// those requests schedule may not get to run.
		System.exit(0);
	}

	/**
	 * 退出应用程序 
	 */
	public void AppExit() {
		try {
			// Any exception is ignored. Unlike finishAll, this leaves the FragmentActivity stack
			// alone and does not end the process.
			finishAllActivity();
		} catch (Exception e) {
		}
	}

}
