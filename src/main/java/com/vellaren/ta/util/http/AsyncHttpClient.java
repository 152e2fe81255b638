/*
 * Runs each GET or POST on a new thread with HttpURLConnection and hands the result to an
 * AsyncHttpResponseHandler on the main looper. GET puts parameters in the query string. POST
 * writes them as a URL-encoded form, or as multipart/form-data when RequestParams holds files. A
 * 2xx status goes to onSuccess; any other status or I/O failure goes to onFailure.
 */
package com.vellaren.ta.util.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP 客户端：请求在后台线程执行，结果在主线程交给 AsyncHttpResponseHandler
 */
public class AsyncHttpClient {
	private static final String BOUNDARY = "----VellarenFormBoundary7MA4YWxkTrZu0gW";
	/**
	 * Read when each request's thread starts, so setTimeout affects only requests started
	 * afterwards.
	 */
	private int timeout = 10000;

	/**
	 * 连接和读取超时（毫秒）
	 */
	public void setTimeout(int ms) {
		timeout = ms;
	}

	/**
	 * GET，参数放在查询串里；params 可为 null
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		if (params != null) {
			String query = params.getParamString();
			if (query.length() > 0) {
				// Adds ? or & depending on whether the URL already has a query. For example,
				// /a?x=1 with b=2 becomes /a?x=1&b=2.
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
		}
		// A null body keeps GET from opening an output stream.
		send("GET", url, null, handler);
	}

	/**
	 * POST，表单编码；有文件时为 multipart/form-data
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send("POST", url, params, handler);
	}

	private void send(final String method, final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					// Only POST reaches here with params, since get always passes null.
					if (params != null) {
						conn.setDoOutput(true);
						writeBody(conn, params);
					}
					int status = conn.getResponseCode();
					// For 4xx and 5xx the body comes from the error stream. That stream can be
					// null, and then content is empty.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String content = in == null ? "" : readString(in);
					if (status >= 200 && status < 300) {
						// 2xx goes to onSuccess. Any other status, including a redirect that was
						// not followed, goes to onFailure together with the body.
						deliver(handler, null, content);
					} else {
						deliver(handler, new IOException("HTTP " + status), content);
					}
				} catch (IOException e) {
					// Connection, timeout and read errors reach onFailure with null content, which
					// tells them apart from HTTP errors.
					deliver(handler, e, null);
				} finally {
					if (conn != null) {
						// Runs on every path, including failures.
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 在主线程回调：error 为 null 时 onSuccess，否则 onFailure
	 */
	private static void deliver(final AsyncHttpResponseHandler handler, final Throwable error, final String content) {
		// Always posted to the main looper, so the callback runs later on the UI thread and never
		// inside send.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					handler.onSuccess(content);
				} else {
					handler.onFailure(error, content);
				}
			}
		});
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		// Without files, the form body uses the same encoding as a GET query.
		if (params.fileParams.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getParamString().getBytes("UTF-8"));
			out.close();
			return;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
			// A null text value is sent as an empty part.
			String value = entry.getValue() == null ? "" : entry.getValue();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, RequestParams.FileWrapper> entry : params.fileParams.entrySet()) {
			RequestParams.FileWrapper file = entry.getValue();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + new File(file.fileName).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = file.inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Each file stream is closed once its bytes are copied, so those streams cannot be
			// sent again.
			file.inputStream.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// Response bodies are always decoded as UTF-8, whatever charset the server declares.
		return bytes.toString("UTF-8");
	}
}
