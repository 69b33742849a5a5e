/*
 * Form for sending a titled report to the server, either on its own or tied to an order.
 * Submitting needs both fields filled. Their text is URL-encoded and a progress dialog is shown.
 * One of two worker threads then posts the request, stores the parsed reply in map and posts a
 * code to mHandler. The order-linked kind is chosen only when orderid, orderUserid and the stored
 * userid are all non-null. It also sends the stored coordinates and location, and on success
 * closes the screen with result code 321, whereas a plain report clears the form and stays open.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class UserSuggest extends Activity {

	private EditText titleText;
	private EditText contenText;
	private Button commitButton;
	private String title;
	private String content;
	private String userid;
	private String account;
	private ImageView backImageView;
	private Map<String, String> map;
	private SharedPreferences preferences;
	private String orderid;
	private String orderUserid;
	private String latitude;
	private String longitude;
	private String location;
	private ProgressDialog pd;

	/**
	 * Code 1 answers a plain report, code 2 an order-linked one and code 5 an empty server reply.
	 * A reply without a "0" key shows the text of its "-1" entry.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				if (map.containsKey("0")) {
					Toast.makeText(UserSuggest.this, map.get("0"), Toast.LENGTH_SHORT).show();
					titleText.setText("");
					contenText.setText("");
				} else {
					Toast.makeText(UserSuggest.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				if (map.containsKey("0")) {
					Toast.makeText(UserSuggest.this, map.get("0"), Toast.LENGTH_SHORT).show();
					// The intent carries no extras, so the caller learns of success from code 321
					// alone.
					setResult(321, new Intent(UserSuggest.this, OrderDetailActivity.class));
					finish();
				} else {
					Toast.makeText(UserSuggest.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			// 服务器不给力
			case 5:
				pd.dismiss();
				Toast.makeText(UserSuggest.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_suggest);
		orderUserid = getIntent().getStringExtra("orderUserid");
		orderid = getIntent().getStringExtra("orderid");
		// This intent value is replaced two lines later by the one in preferences, so only the
		// stored userid reaches the submit check and the requests.
		userid = getIntent().getStringExtra("userid");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
	}

	private void init() {
		// Starting with an empty map keeps the field non-null before any reply; each worker thread
		// replaces it with the parsed reply.
		map = new HashMap<String, String>();
		backImageView = (ImageView) findViewById(R.id.user_suggest_back);
		titleText = (EditText) findViewById(R.id.user_suggest_title);
		contenText = (EditText) findViewById(R.id.user_suggest_content);
		commitButton = (Button) findViewById(R.id.user_suggest_ensureBtn);
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title = titleText.getText().toString();
				content = contenText.getText().toString();
				// Checked before encoding, so blank input never starts a request or shows a
				// dialog.
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
					Toast.makeText(UserSuggest.this, "请完善相关信息", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The encoded forms overwrite title and content; for example, "a b&c"
						// becomes "a+b%26c". If encoding throws, the unencoded text is kept.
						title = URLEncoder.encode(title, "UTF-8");
						content = URLEncoder.encode(content, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (orderid != null && userid != null && orderUserid != null) {
						pd = new ProgressDialog(UserSuggest.this);
						pd.setMessage("正在获取信息…");
						pd.setCancelable(true);
						pd.show();
						CommitOrderSuggest();
					} else {
						pd = new ProgressDialog(UserSuggest.this);
						pd.setMessage("正在获取信息…");
						pd.setCancelable(true);
						pd.show();
						CommitSuggest();
					}
				}
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 不关联订单投诉
	 */
	private void CommitSuggest() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String sJson = "{\"userid\":" + userid + ",\"title\":" + title + ",\"content\":" + content + "}";
				try {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String IMEI = tm.getDeviceId();
					String response = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(IMEI, TransCode.CONTACT_US, "1", account, sJson));
					// An empty reply becomes code 5; an IOException posts nothing and leaves the
					// dialog showing.
					if (TextUtils.isEmpty(response)) {
						Message message = new Message();
						message.what = 5;
						mHandler.sendMessage(message);
					} else {
						MsgUnit info = new MsgUnit(response);
						Element outputData = info.getOutputDataNode();
						String text = outputData.getText();
						map = parseJsonUtils.Suggest(text);
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 关联订单投诉
	 */
	private void CommitOrderSuggest() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Only location goes through JSONObject.quote, which wraps it in quotes and
				// escapes it; every other value is inserted as stored.
				String sJson = "{\"orderid\":" + orderid + ",\"reportedid\":" + orderUserid + ",\"content\":" + content + ",\"title\":" + title + ",\"userid\":" + userid
						+ ",\"latitude\":" + latitude + ",\"location\":" + JSONObject.quote(location) + ",\"longitude\":" + longitude + "}";
				try {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String IMEI = tm.getDeviceId();
					// Same request shape as the plain report, but the transaction code is given
					// literally and the reply is reported as code 2.
					String response = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(IMEI, "10066", "1", account, sJson));
					if (TextUtils.isEmpty(response)) {
						Message message = new Message();
						message.what = 5;
						mHandler.sendMessage(message);
					} else {
						MsgUnit info = new MsgUnit(response);
						Element outputData = info.getOutputDataNode();
						String text = outputData.getText();
						map = parseJsonUtils.Suggest(text);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
