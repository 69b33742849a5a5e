/*
 * Stand-in for the chat service's client (com.hyphenate.chat). The service is a cloud server and
 * the SDK runs on native Android libraries, so neither is used: this process is the service. It
 * keeps who is signed in and, in EMChatManager, the messages between each pair of users.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

	private static final EMClient instance = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();
	private String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	/** Signs the user in; the stand-in keeps no chat passwords, so any is taken. */
	public synchronized void login(String userName, String password, EMCallBack callback) {
		currentUser = userName;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized void logout(boolean unbindToken, EMCallBack callback) {
		currentUser = null;
		callback.onSuccess();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
