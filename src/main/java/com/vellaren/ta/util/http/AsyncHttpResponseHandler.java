package com.vellaren.ta.util.http;

/**
 * 请求结果回调，在主线程调用
 */
public class AsyncHttpResponseHandler {
	/**
	 * 2xx 应答，content 为应答体
	 */
	public void onSuccess(String content) {
	}

	/**
	 * 非 2xx 应答（content 为应答体）或 I/O 错误（content 为 null）；默认转给 onFailure(error)
	 */
	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	public void onFailure(Throwable error) {
	}
}
