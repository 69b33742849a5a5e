/* Stand-in for the chat service's messages (com.hyphenate.chat): see EMClient. */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	/** Conversations by the pair of users in them. */
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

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
