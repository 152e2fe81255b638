// Stand-in for the Hyphenate chat SDK (a chat service that can't be reached here): the callback of a call to the service.
package com.hyphenate;

/**
 * 调用结果回调
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
