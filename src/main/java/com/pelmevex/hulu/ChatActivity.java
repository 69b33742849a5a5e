/*
 * Shows one chat conversation as plain text lines and sends typed text messages through the chat
 * client. showMessages rebuilds the lines list from the stored conversation, at start and after
 * each send. onMessageReceived appends new lines from the other user, and both paths feed the same
 * ArrayAdapter. The listener is registered only between onResume and onPause, so messages that
 * arrive while the screen is paused appear only at the next rebuild.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: the conversation with the user in the "userid" extra, shown under their "nickName", and
 * text messages sent to them through the chat service. Their new messages show while it is shown.
 */
public class ChatActivity extends Activity implements EMMessageListener {

	private String toUser, nickName;
	private EditText messageEdit;
	/**
	 * This is the adapter's backing list; it is changed only on the UI thread, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private final List<String> lines = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toUser = getIntent().getStringExtra("userid");
		nickName = getIntent().getStringExtra("nickName");
		((TextView) findViewById(R.id.title)).setText(nickName);
		messageEdit = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		((ListView) findViewById(R.id.message_list)).setAdapter(adapter);
		findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = messageEdit.getText().toString();
				// Empty input sends nothing and leaves the list as it is.
				if (TextUtils.isEmpty(text)) {
					return;
				}
				try {
					EMClient.getInstance().chatManager()
							.sendMessage(EMMessage.createTxtSendMessage(text, toUser));
					// The box is cleared only when sendMessage did not throw, so text that failed
					// to send stays in the box for another try.
					messageEdit.setText("");
				} catch (IllegalStateException e) {
					Toast.makeText(ChatActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
				}
				// Rebuilding from the conversation shows the message just sent along with the
				// rest.
				showMessages();
			}
		});
		showMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMClient.getInstance().chatManager().addMessageListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}

	/** The chat service tells of new messages on its own thread. */
	@Override
	public void onMessageReceived(final List<EMMessage> messages) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (EMMessage message : messages) {
					// Messages from any other sender are dropped, since they belong to other
					// conversations.
					if (toUser.equals(message.getFrom())) {
						lines.add(line(message));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void showMessages() {
		lines.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUser);
		// If there is no stored conversation yet, the list is left empty.
		if (conversation != null) {
			for (EMMessage message : conversation.getAllMessages()) {
				lines.add(line(message));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private String line(EMMessage message) {
		// For example, a message from toUser with body "hi" reads as nickName followed by "：hi";
		// any other sender is labelled 我.
		return (toUser.equals(message.getFrom()) ? nickName : "我") + "：" + message.getBody().getMessage();
	}
}
