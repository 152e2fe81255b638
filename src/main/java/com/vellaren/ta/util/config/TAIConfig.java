/*
 * Key-value configuration contract: callers load once after checking isLoadConfig, read with
 * defaults for missing keys, and write values.
 */
package com.vellaren.ta.util.config;

/**
 * 配置接口：取值时缺少的键给默认值
 */
public interface TAIConfig {
	void loadConfig();

	boolean isLoadConfig();

	String getString(String key, String defaultValue);

	int getInt(String key, int defaultValue);

	void setString(String key, String value);

	void setInt(String key, int value);
}
