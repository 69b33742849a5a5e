/* Stand-in for the chat service's messages (com.hyphenate.chat): see EMClient. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	/** Conversations by the pair of users in them. */
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	/** Message listeners, each with the user signed in when it was added, whose messages it gets. */
	private final Map<EMMessageListener, String> listeners = new HashMap<EMMessageListener, String>();

	/** Sends a message from the signed-in user; refused (IllegalStateException) when none is. */
	public synchronized void sendMessage(EMMessage message) {
		String from = EMClient.getInstance().getCurrentUser();
		if (from == null) {
			throw new IllegalStateException("not signed in to the chat service");
		}
		message.setFrom(from);
		String key = pair(from, message.getTo());
		if (!conversations.containsKey(key)) {
			conversations.put(key, new EMConversation());
		}
		conversations.get(key).add(message);
		for (Map.Entry<EMMessageListener, String> listener : new ArrayList<Map.Entry<EMMessageListener, String>>(
				listeners.entrySet())) {
			if (message.getTo().equals(listener.getValue())) {
				listener.getKey().onMessageReceived(Collections.singletonList(message));
			}
		}
	}

	public synchronized void addMessageListener(EMMessageListener listener) {
		listeners.put(listener, EMClient.getInstance().getCurrentUser());
	}

	public synchronized void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** The signed-in user's conversation with the user; null when they have none. */
	public synchronized EMConversation getConversation(String userName) {
		String me = EMClient.getInstance().getCurrentUser();
		return me == null ? null : conversations.get(pair(me, userName));
	}

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
	}
}
