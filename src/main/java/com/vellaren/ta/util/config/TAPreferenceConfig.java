/*
 * Implements the configuration contract over one private SharedPreferences file, shared through a
 * per-application singleton. Reads go straight to SharedPreferences, and loadConfig only sets the
 * loaded flag. Each write is committed synchronously before it returns.
 */
package com.vellaren.ta.util.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 配置：登录信息、环境、车型、聊天用户列表
 */
public class TAPreferenceConfig implements TAIConfig {
	private static final String PREFERENCE_NAME = "vellaren_config";
	/**
	 * The single instance, replaced if a different application context appears.
	 */
	private static TAPreferenceConfig mPreferenceConfig;
	private final Context mContext;
	private final SharedPreferences mSharedPreferences;
	private boolean mIsLoad = false;

	private TAPreferenceConfig(Context context) {
		mContext = context;
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 每个进程（应用）一个实例
	 */
	public static synchronized TAPreferenceConfig getPreferenceConfig(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity with the application context, so calls from any Activity get the
		// same instance and no Activity context is held.
		if (mPreferenceConfig == null || mPreferenceConfig.mContext != app) {
			mPreferenceConfig = new TAPreferenceConfig(app);
		}
		return mPreferenceConfig;
	}

	@Override
	public void loadConfig() {
		// SharedPreferences 由系统读入，这里只记下已加载
		mIsLoad = true;
	}

	@Override
	public boolean isLoadConfig() {
		return mIsLoad;
	}

	@Override
	public String getString(String key, String defaultValue) {
		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		return mSharedPreferences.getString(key, defaultValue);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return mSharedPreferences.getInt(key, defaultValue);
	}

	@Override
	public void setString(String key, String value) {
		// commit：切换环境后应用马上重启，须同步写入
		mSharedPreferences.edit().putString(key, value).commit();
	}

	@Override
	public void setInt(String key, int value) {
		// Also committed synchronously, so the value is on disk when setInt returns.
		mSharedPreferences.edit().putInt(key, value).commit();
	}
}
