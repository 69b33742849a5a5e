/*
 * Search-as-you-type school picker. Each change to the edit field starts a new thread that posts
 * the current text, user id and location under code "10077". parseJsonUtils.getSchoolName parses
 * the reply into map, and mHandler shows the names under key "0" in the ListView. Requests are
 * never cancelled, so whichever reply is handled last fills the list. Tapping a name returns it to
 * the caller with result code 321. Which extra the launching intent carries decides which class
 * the result intent names.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class ChooseSchool extends Activity {
	private ImageView back;
	private EditText schoolEdit;
	private ListView listView;

	/**
	 * Key "0" holds the list of school names when the search succeeded.
	 */
	private Map<String, List<String>> map;
	private List<String> list;
	/**
	 * Set on the UI thread in afterTextChanged and read by the worker thread when it builds the
	 * request.
	 */
	private String value;
	private SharedPreferences preferences;
	private String phone, userid;
	private String latitude, longitude, location;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseschool);
		map = new HashMap<String, List<String>>();
		list = new ArrayList<String>();
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		userid = preferences.getString("userid", null);
		phone = preferences.getString("account", null);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.chooseschool_back);
		schoolEdit = (EditText) findViewById(R.id.chooseschool_nameEdit);
		listView = (ListView) findViewById(R.id.chooseschool_listview);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseSchool.this.finish();
			}
		});
		MyTextWatch watcher = new MyTextWatch();
		schoolEdit.addTextChangedListener(watcher);
	}

	/**
	 * Only afterTextChanged does any work. A request is sent even when the field is emptied, with
	 * value as an empty string.
	 */
	private class MyTextWatch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			value = schoolEdit.getText().toString();
			getValue();
		}

	}

	private void getValue() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// value and location are quoted and escaped. userid, longitude and latitude are
				// inserted unquoted, so their stored text must already be a valid JSON value.
				String InputData = "{\"userid\":" + userid + ",\"value\":"
						+ JSONObject.quote(value)
						+ ",\"longitude\":"
						+ longitude
						+ ",\"latitude\":"
						+ latitude
						+ ",\"location\":"
						+ JSONObject.quote(location)
						+ "}";
				TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				// If wrapping throws, InputData still holds the plain JSON, and that is what gets
				// posted.
				try {
					InputData = RequestData.getBase64ZipXml(deviceId,
							"10077", "1", phone, InputData);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String loginResult = CustomerHttpClient.sendPost(InputData);
				// A null or empty reply becomes message 2, which only shows a toast; the list
				// stays as it was.
				if (TextUtils.isEmpty(loginResult)) {// 判断返回信息是否为空，空则提示网络问题
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				} else {
					MsgUnit loginUnit = new MsgUnit(loginResult);
					Element node = loginUnit.getOutputDataNode();
					String content = node.getText();
					// Clears the previous result before the field is pointed at the newly parsed
					// map.
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.getSchoolName(content);
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * Created on the main thread, so messages from the worker threads run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// If key "0" is missing, the list and adapter are left as they were and no message
				// is shown.
				if (map.containsKey("0")) {
					list = map.get("0");
					adapter = new ArrayAdapter<String>(ChooseSchool.this,
							android.R.layout.simple_list_item_1, list);
					listView.setAdapter(adapter);
					// The listener is set again on every successful reply. It reads list at click
					// time, so position indexes the list currently shown.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The extras are checked in this order: square, Realname, userinfo.
							// Every branch returns result code 321 with the name. The fallback
							// also adds flag "111". The class in each intent does not change who
							// receives the result; it always goes to the activity that started
							// this one.
							if (getIntent().getStringExtra("square") != null) {
								setResult(
										321,
										new Intent(ChooseSchool.this,
												MySquare.class).putExtra(
												"name", list.get(position)));
								finish();
							} else if (getIntent().getStringExtra("Realname") != null) {
								setResult(
										321,
										new Intent(ChooseSchool.this,
												CheckRealName.class).putExtra(
												"name", list.get(position)));
								finish();
							} else if (getIntent().getStringExtra("userinfo") != null) {
								setResult(
										321,
										new Intent(ChooseSchool.this,
												SetUserInfoActivity.class)
												.putExtra("name",
														list.get(position)));
								finish();
							} else {
								setResult(
										321,
										new Intent(ChooseSchool.this,
												IndexActivity.class)
												.putExtra("name",
														list.get(position))
												.putExtra("flag", "111"));
								finish();
							}
						}
					});
				}
				break;
			case 2:
				Toast.makeText(ChooseSchool.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
