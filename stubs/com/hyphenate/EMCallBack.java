/* Stand-in for the chat service's callback type (com.hyphenate): see chat/EMClient. */
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
