/* Stand-in for a text message's body in the chat service (com.hyphenate.chat). */
package com.hyphenate.chat;

public class EMTextMessageBody {

	private final String message;

	public EMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
