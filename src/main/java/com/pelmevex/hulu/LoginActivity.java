/*
 * Logs the user in and stores the server's user record locally. onCreate wires the three click
 * targets to one listener and starts a single location fix, whose result waits in fields until
 * login succeeds. Login sends the account and the hashed password on a worker thread. mHandler
 * then either saves the user and opens IndexActivity or shows the server's message. The
 * forgot-password path asks the SMS SDK for a code and, once the SDK reports it sent, opens the
 * reset screen with the typed number.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MD5Builder;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录: the account and the MD5 of the password (10005). The user and the device's location are
 * stored in "localusers" as registration stores them. "Forgot password" sends an SMS code to the
 * typed number and opens FindPwdDetailActivity with it.
 */
public class LoginActivity extends Activity {

	private EditText accountEditText, pwdEditText;
	private String account;
	private Map<String, String> map;
	private ProgressDialog pd;
	/**
	 * These stay null until the one-time fix arrives, and saveUserInfo stores whatever they hold
	 * at login.
	 */
	private Double Latitude, Longitude;
	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		accountEditText = (EditText) findViewById(R.id.login_account);
		pwdEditText = (EditText) findViewById(R.id.login_pwd);
		ImageButton backButton = (ImageButton) findViewById(R.id.login_back);
		Button loginButton = (Button) findViewById(R.id.login_in);
		TextView forgetTextView = (TextView) findViewById(R.id.login_forgetpwd);

		MyOnClickListener myOnClickListener = new MyOnClickListener();
		backButton.setOnClickListener(myOnClickListener);
		loginButton.setOnClickListener(myOnClickListener);
		forgetTextView.setOnClickListener(myOnClickListener);

		// 单次定位, kept with the user as registration does
		AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
		AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// A null location or a nonzero error code leaves the earlier values, which are
				// null on the first fix.
				if (amapLocation != null && amapLocation.getErrorCode() == 0) {
					Latitude = amapLocation.getLatitude();
					Longitude = amapLocation.getLongitude();
					// The address is the province, city, district, street and number joined with
					// no separators.
					location = amapLocation.getProvince() + amapLocation.getCity()
							+ amapLocation.getDistrict() + amapLocation.getStreet()
							+ amapLocation.getStreetNum();
				}
			}
		});
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setNeedAddress(true);
		// Only one fix is asked for, so the stored location is where the user was when this screen
		// opened.
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The account is read on every click, so both login and the SMS path use the current
			// text.
			account = accountEditText.getText().toString();
			switch (v.getId()) {
			case R.id.login_back:
				finish();
				break;
			case R.id.login_in:
				// An empty account or password stops here with a toast and sends no request.
				if (TextUtils.isEmpty(account)
						|| TextUtils.isEmpty(pwdEditText.getText())) {
					Toast.makeText(LoginActivity.this, "账号或密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					pd = new ProgressDialog(LoginActivity.this);
					pd.setMessage("正在登录…");
					// The dialog cannot be cancelled, so the user waits until the handler
					// dismisses it.
					pd.setCancelable(false);
					pd.show();
					Login(pwdEditText.getText().toString());
				}
				break;
			case R.id.login_forgetpwd:
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(LoginActivity.this, "请先填写手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					// The code is requested for country code "86" and the typed number.
					SMSSDK.getVerificationCode("86", account);
					// The handler is registered after the request and removes itself on the first
					// completed get-code event.
					SMSSDK.registerEventHandler(new EventHandler() {
						@Override
						public void afterEvent(int event, int result, Object data) {
							if (result == SMSSDK.RESULT_COMPLETE
									&& event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								SMSSDK.unregisterEventHandler(this);
								// The screen change is posted to mHandler rather than started from
								// inside the SMS callback.
								mHandler.sendEmptyMessage(3);
							}
						}
					});
				}
				break;
			}
		}
	}

	private void Login(final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				// what starts as 1, so an empty reply or any exception reaches the handler as the
				// server-failure case; it becomes 2 only once map is parsed.
				message.what = 1;
				try {
					String InputData = new JSONObject().put("account", account)
							.put("password", MD5Builder.getMD5(password)).toString();
					TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String result = CustomerHttpClient.sendPost(RequestData
							.getBase64ZipXml(manager.getDeviceId(), TransCode.LOGIN, "1",
									account, InputData));
					if (!TextUtils.isEmpty(result)) {
						map = parseJsonUtils.getUser(new MsgUnit(result)
								.getOutputDataNode().getText());
						message.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	// 1: empty server reply, 2: map holds the login answer, 3: the SMS code was sent
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				Toast.makeText(LoginActivity.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.dismiss();
				// Key "0" marks success; otherwise the server's message is under "-1".
				if (map.containsKey("0")) {
					saveUserInfo();
					startActivity(new Intent(LoginActivity.this, IndexActivity.class));
					// The login screen closes, so going back from the main page does not return
					// here.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				startActivity(new Intent(LoginActivity.this,
						FindPwdDetailActivity.class).putExtra("phone", account));
				break;
			}
		}
	};

	private void saveUserInfo() {
		SharedPreferences.Editor editor = getSharedPreferences("localusers",
				Context.MODE_PRIVATE).edit();
		// Each of these keys is copied from the answer as it is, under the same name.
		for (String key : new String[] { "status", "userid", "profite", "balance",
				"headPicture", "grade", "url", "account", "points" }) {
			editor.putString(key, map.get(key));
		}
		try {
			// nickName arrives URL-encoded. If decoding throws, the nickname is left unsaved and
			// the other values are still committed.
			editor.putString("nickName", URLDecoder.decode(map.get("nickName"), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, a fix at 30.5 stores "30.5", while no fix yet stores "null".
		editor.putString("latitude", Latitude + "");
		editor.putString("longitude", Longitude + "");
		editor.putString("location", location);
		// commit writes before it returns, so the stored user is in place when IndexActivity reads
		// its userid.
		editor.commit();
	}
}
