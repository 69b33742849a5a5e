/* Stand-in for a text message of the chat service (com.hyphenate.chat). */
package com.hyphenate.chat;

/**
 * A text message whose sender is null until sent.
 */
public class EMMessage {

	private final EMTextMessageBody body;
	private final String to;
	private String from;

	private EMMessage(String content, String to) {
		this.body = new EMTextMessageBody(content);
		this.to = to;
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(content, to);
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public EMTextMessageBody getBody() {
		return body;
	}
}
