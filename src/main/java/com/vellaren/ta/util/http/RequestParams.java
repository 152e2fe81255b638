/*
 * Collects text and file parameters for AsyncHttpClient in insertion order. The client reads the
 * package-private maps and getParamString directly to build query strings, form bodies and
 * multipart parts. Putting a key again replaces its earlier value but keeps its first position.
 */
package com.vellaren.ta.util.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文本参数和文件；有文件时以 multipart/form-data 发送
 */
public class RequestParams {
	final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	/**
	 * A non-empty file map switches POST to multipart/form-data.
	 */
	final Map<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

	/**
	 * Pairs a stream with the name sent as the part's filename. AsyncHttpClient reads and closes
	 * the stream.
	 */
	static class FileWrapper {
		final InputStream inputStream;
		final String fileName;

		FileWrapper(InputStream inputStream, String fileName) {
			this.inputStream = inputStream;
			this.fileName = fileName;
		}
	}

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, InputStream in, String fileName) {
		fileParams.put(key, new FileWrapper(in, fileName));
	}

	/**
	 * 文本参数的 UTF-8 URL 编码串 k1=v1&k2=v2
	 */
	String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder uses form encoding, so a space becomes +, and a null value yields
				// key= with nothing after it.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * 文本参数的编码串，后接文件参数 key=FILE(文件名)
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getParamString());
		for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// File entries show as key=FILE(path) without encoding, so the result is not a
			// sendable query.
			sb.append(entry.getKey()).append("=FILE(").append(entry.getValue().fileName).append(')');
		}
		return sb.toString();
	}
}
