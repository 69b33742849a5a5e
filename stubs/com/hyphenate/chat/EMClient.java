/*
 * Stand-in for the chat service's client (com.hyphenate.chat). The service is a cloud server and
 * the SDK runs on native Android libraries, so neither is used: logout answers success.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

	private static final EMClient instance = new EMClient();

	public static EMClient getInstance() {
		return instance;
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		callback.onSuccess();
	}
}
