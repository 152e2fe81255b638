/*
 * Sends GET and POST calls to the API base in InitClass.API_URL through one AsyncHttpClient per
 * Request, after turning the caller's parameters into a signed set. Signing reads the global
 * InitClass.SESSION at call time, so a later login or logout changes the requests that follow
 * without a new Request.
 */
package com.vellaren.network;

import android.text.TextUtils;

import com.vellaren.ta.util.http.AsyncHttpClient;
import com.vellaren.ta.util.http.AsyncHttpResponseHandler;
import com.vellaren.ta.util.http.RequestParams;
import com.vellaren.utils.InitClass;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed API request. url is relative to InitClass.API_URL; every request carries appkey,
 * timestamp, session (when logged in) and sign.
 */
public class Request {
	private String appkey;
	private String secret;
	private AsyncHttpClient client = new AsyncHttpClient();

	public Request(String appkey, String secret) {
		this.appkey = appkey;
		this.secret = secret;
	}

	public void Get(String url, AsyncHttpResponseHandler handler) {
		Get(url, null, handler);
	}

	public void Get(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		client.get(InitClass.API_URL + url, sign(params), handler);
	}

	public void Post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		client.post(InitClass.API_URL + url, sign(params), handler);
	}

	/**
	 * The caller's params plus appkey, timestamp and session; sign = md5 of "k1=v1&...&kn=vn"
	 * (keys sorted, sign left out) followed by the secret.
	 */
	private RequestParams sign(Map<String, String> params) {
		// TreeMap keeps keys in ascending String order, which fixes the order of both the signed
		// text and the sent parameters, for example a, appkey, session, timestamp.
		TreeMap<String, String> all = new TreeMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		// A sign supplied by the caller would otherwise enter the signed text, so it is dropped
		// here and computed again below.
		all.remove("sign");
		all.put("appkey", appkey);
		// Unix time in whole seconds.
		all.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		if (!TextUtils.isEmpty(InitClass.SESSION)) {
			all.put("session", InitClass.SESSION);
		}
		RequestParams requestParams = new RequestParams();
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(e.getKey()).append('=').append(e.getValue());
			requestParams.put(e.getKey(), e.getValue());
		}
		// Example: params {b=2, a=1}, appkey K, timestamp 100 and no session give the text
		// a=1&appkey=K&b=2&timestamp=100 followed by the secret. Sign is the hex md5 of that text.
		requestParams.put("sign", md5(text.append(secret).toString()));
		return requestParams;
	}

	private static String md5(String s) {
		try {
			// Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
			// Masking with 0xff stops negative bytes from sign-extending.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Wrapped in an unchecked exception so that sign and its callers need not declare it.
			throw new RuntimeException(e);
		}
	}
}
