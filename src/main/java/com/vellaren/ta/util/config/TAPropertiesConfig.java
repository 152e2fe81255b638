/*
 * Implements the configuration contract over two property sets: defaults from config.properties in
 * assets, overlaid by a saved file of the same name in the app's files directory. loadConfig must
 * run before any read, because until then both sets are empty and every get returns its default.
 * Writes update the merged set and the saved set, then rewrite the whole saved file, so only keys
 * written through set* reach disk.
 */
package com.vellaren.ta.util.config;

import android.content.Context;

import com.vellaren.ta.util.TALogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * properties 配置：assets 里的 config.properties，叠加应用 files 目录下保存的同名副本；
 * set* 写入该副本
 */
public class TAPropertiesConfig implements TAIConfig {
	private static final String TAG = "TAPropertiesConfig";
	private static final String FILE_NAME = "config.properties";
	private static TAPropertiesConfig mPropertiesConfig;
	private final Context mContext;
	private final Properties mProperties = new Properties();
	/**
	 * Holds only the values loaded from the saved file or written at run time. Keeping it apart
	 * means the assets defaults are never copied into the saved file.
	 */
	private final Properties mSaved = new Properties();
	private boolean mIsLoad = false;

	private TAPropertiesConfig(Context context) {
		mContext = context;
	}

	/**
	 * 每个进程（应用）一个实例
	 */
	public static synchronized TAPropertiesConfig getPropertiesConfig(Context context) {
		Context app = context.getApplicationContext();
		if (mPropertiesConfig == null || mPropertiesConfig.mContext != app) {
			mPropertiesConfig = new TAPropertiesConfig(app);
		}
		return mPropertiesConfig;
	}

	private File getSavedFile() {
		return new File(mContext.getFilesDir(), FILE_NAME);
	}

	private static void read(InputStream in, Properties properties) throws IOException {
		try {
			// Read as UTF-8 text rather than with the ISO-8859-1 default of
			// Properties.load(InputStream), so non-Latin values load as written.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			// The stream is closed even when load fails.
			in.close();
		}
	}

	@Override
	public void loadConfig() {
		// Clearing first makes loadConfig repeatable: keys removed from either file are gone after
		// a reload.
		mProperties.clear();
		mSaved.clear();
		try {
			read(mContext.getAssets().open(FILE_NAME), mProperties);
		} catch (IOException e) {
			// A missing or unreadable assets file is logged and leaves the defaults empty, and
			// loading continues.
			TALogger.d(TAG, e.toString());
		}
		File saved = getSavedFile();
		try {
			if (saved.exists()) {
				read(new FileInputStream(saved), mSaved);
			}
		} catch (IOException e) {
			TALogger.d(TAG, e.toString());
		}
		// Saved values override the assets defaults key by key.
		mProperties.putAll(mSaved);
		mIsLoad = true;
	}

	@Override
	public boolean isLoadConfig() {
		return mIsLoad;
	}

	@Override
	public String getString(String key, String defaultValue) {
		return mProperties.getProperty(key, defaultValue);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		try {
			// A missing key parses the empty string and returns the default. Spaces are trimmed,
			// so " 42 " gives 42, while "abc" gives the default.
			return Integer.parseInt(mProperties.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void setString(String key, String value) {
		mProperties.setProperty(key, value);
		mSaved.setProperty(key, value);
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(getSavedFile()), "UTF-8");
			try {
				// Rewrites the saved file with every saved key and no header comment.
				mSaved.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			TALogger.d(TAG, e.toString());
		}
	}

	@Override
	public void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}
}
