/* Stand-in for the chat service's message listener (com.hyphenate): see chat/EMClient. */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

	/** New messages to the user who was signed in when the listener was added. */
	void onMessageReceived(List<EMMessage> messages);
}
