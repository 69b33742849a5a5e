/*
 * Lets the signed-in user change their password. The account, user id and location come from the
 * "localusers" preferences, and the confirm button runs ChangedPwd. ChangedPwd checks the three
 * fields, MD5-hashes the old and new passwords, and posts a JSON request from a background thread
 * using TransCode.UPDATE_PASSWORD. The worker stores the parsed reply in the shared map field
 * before it sends message 1, so mHandler reads a filled map on the main thread. Message 2 means
 * the reply was empty. mHandler also dismisses the progress dialog that ChangedPwd showed.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MD5Builder;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class ChangePwd extends Activity {
	private EditText pwd, pwd1, pwd2;
	private String oldpwd, newpwd, newpwd2;
	private ImageView back;
	private Button ensure;

	private TextView account;
	/**
	 * Read once in onCreate; each is null if its preference key was never written.
	 */
	private String phone, userid, location, longitude, latitude;
	private SharedPreferences preferences;
	/**
	 * Written on the worker thread and read by mHandler only after message 1 is sent, so the
	 * handler always sees the new reply.
	 */
	private Map<String, String> map;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		phone = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
	}

	private void init() {
		map = new HashMap<String, String>();
		pwd = (EditText) findViewById(R.id.user_set_changepwd_old);
		pwd1 = (EditText) findViewById(R.id.user_set_changepwd_1);
		pwd2 = (EditText) findViewById(R.id.user_set_changepwd_2);
		back = (ImageView) findViewById(R.id.user_changepwd_back);
		ensure = (Button) findViewById(R.id.user_set_changepwd_ensure);
		account = (TextView) findViewById(R.id.user_set_changepwd_tel);
		account.setText(phone);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePwd.this.finish();
			}
		});
		ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangedPwd();
			}
		});
	}

	/**
	 * A request goes out only when all three fields are non-empty and both new entries are equal;
	 * otherwise only a toast is shown.
	 */
	private void ChangedPwd() {
		oldpwd = pwd.getText().toString();
		newpwd = pwd1.getText().toString();
		newpwd2 = pwd2.getText().toString();

		if (!TextUtils.isEmpty(newpwd) && !TextUtils.isEmpty(newpwd2) && !TextUtils.isEmpty(oldpwd)) {
			if (newpwd.equals(newpwd2)) {
				// MD5加密
				try {
					// Only oldpwd and newpwd are hashed. newpwd2 stays plain text because it is
					// only used for the equality check. If hashing throws, the exception is
					// printed and the request is still sent.
					oldpwd = MD5Builder.getMD5(oldpwd);
					newpwd = MD5Builder.getMD5(newpwd);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The dialog is shown on the UI thread before the worker starts. If an IOException
				// occurs, no message is sent, so the dialog stays until the user cancels it.
				pd = new ProgressDialog(ChangePwd.this);
				pd.setMessage("正在获取信息…");
				pd.setCancelable(true);
				pd.show();
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Passwords and location go through JSONObject.quote, which adds quotes
						// and escapes. account, userid, longitude and latitude are inserted as
						// bare tokens, so their stored text must already be a valid JSON value,
						// such as plain digits.
						String InputData = "{\"account\":" + phone + ",\"newPassword\":" + JSONObject.quote(newpwd)+",\"oldPassword\":" + JSONObject.quote(oldpwd)+",\"userid\":" + userid+",\"longitude\":" + longitude +",\"latitude\":" + latitude +",\"location\":" + JSONObject.quote(location) +"}" ;
						TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
						String deviceId = tm.getDeviceId();
						try {
							String inputStr = RequestData.getBase64ZipXml(
									deviceId, TransCode.UPDATE_PASSWORD, "1", phone, InputData);
							String loginResult = CustomerHttpClient
									.sendPost(inputStr);
							// Both a null and an empty reply go down this path, because
							// TextUtils.isEmpty covers both.
							if (TextUtils.isEmpty(loginResult)) {// 判断返回信息是否为空，空则提示网络问题
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							} else {
								MsgUnit loginUnit = new MsgUnit(loginResult);

								// The JSON payload is the text of the output-data element inside
								// the XML reply.
								Element node = loginUnit.getOutputDataNode();
								String content = node.getText();

								// This new map is replaced straight away by the map that getLogin
								// returns.
								map = new HashMap<String, String>();
								map = parseJsonUtils.getLogin(content);

								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);

							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}).start();

			} else {
				Toast.makeText(ChangePwd.this, "两次密码输入不一致", Toast.LENGTH_SHORT)
						.show();
				pwd1.setText("");
				pwd2.setText("");
			}
		} else {
			Toast.makeText(ChangePwd.this, "请填写原密码或新密码", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Created during field initialisation on the main thread, so it handles messages on the main
	 * looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// Key "0" means success: its text is shown and the screen closes. Otherwise the
				// text under "-1" is shown and the user stays here.
				if (map.containsKey("0")) {
					Toast.makeText(ChangePwd.this, map.get("0"),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ChangePwd.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(ChangePwd.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
