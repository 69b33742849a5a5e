/*
 * Runs a two-step phone registration: the SMS code for the phone passed in the intent is checked
 * through SMSSDK, then a nickname, password and invite-code panel is shown and its data is posted
 * to the server. A one-shot AMap location fix started in onCreate fills the coordinate and address
 * fields that both the registration request and the saved profile use. Background threads do the
 * network calls and report to mHandler by message code (0 wrong code, 1 empty reply, 3 code
 * verified, 5 register reply, 10 restart countdown, 11 login reply), and the shared map field
 * carries each parsed reply from thread to handler. A successful registration triggers Login,
 * whose reply is stored in the "localusers" preferences before IndexActivity opens.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.TimeCountUtil;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class InputSmsActivity extends Activity {
	
	private String phone;
	private EditText codeEditText;
	private EditText pwdEditText;
	private EditText usernaEditText;
	private EditText receiveEditText;
	private Button commitButton;
	private String code;
	private String username;
	private String pwd;
	private String receivecode;
	private ImageButton backButton;
	/**
	 * Set once the SMS code is accepted, so that the next ChangeUI call switches to the user
	 * panel; ChangeUI clears it again.
	 */
	private boolean ifExitFlag = false;
	/**
	 * True while the user panel is showing, so the back button returns to the SMS panel instead of
	 * asking to leave.
	 */
	private boolean ifBackToCode = false;
	private LinearLayout linearLayoutuser;
	private LinearLayout linearLayoutsms;
	/**
	 * Parsed server reply: set by the register thread (for message 5) and replaced by the login
	 * thread (for message 11); the handler reads key "0" as success and shows the value under "-1"
	 * as the error text.
	 */
	private Map<String, String> map;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private ProgressDialog pd;
	private AlertDialog dialog;
	private Button ensureButton;
	private Button resendcodeButton;
	private TimeCountUtil timeCountUtil;
	private Double Latitude;// 纬度
	private Double Longitude;// 经度
	private String province;// 省
	private String city;// 市
	private String district;// 区
	private String street;// 街道
	private String number;// 门牌号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_detail);
		phone = getIntent().getStringExtra("phone");
		init();
		// A 30-second countdown with 1-second ticks, bound to the resend button, starts as soon as
		// the screen opens and is restarted by message 10 after each resend.
		timeCountUtil = new TimeCountUtil(InputSmsActivity.this, 30 * 1000,
				1 * 1000, resendcodeButton);
		timeCountUtil.start();
		
		/**设置定位的地图key**/
		AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
		// Until the single fix arrives, Latitude, Longitude and the address parts stay null; the
		// listener fills them only when the error code is 0.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		/** 设置定位监听 **/
		mLocationClient.setLocationListener(mapLocationListener);
		/** 初始化定位参数 **/
		mLocationOption = new AMapLocationClientOption();
		/** 设置定位模式为高精度模式 **/
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		/** 设置定位获取详细地址信息 **/
		mLocationOption.setNeedAddress(true);
		/**设置为单次定位 **/
		mLocationOption.setOnceLocation(true);
		/**设置是否主动刷新wifi **/
		mLocationOption.setWifiActiveScan(true);
		/**设置不允许模拟位置**/
		mLocationOption.setMockEnable(false);
		/**设置定位间隔 **/
		mLocationOption.setInterval(2000);
		/**设置定位参数 **/
		mLocationClient.setLocationOption(mLocationOption);
		/**启动定位 **/
		mLocationClient.startLocation();
	}

	/**
	 * Calling ChangeUI while ifExitFlag is still false makes the screen open on the SMS-code
	 * panel.
	 */
	private void init() {
		linearLayoutuser = (LinearLayout) findViewById(R.id.register_user);
		linearLayoutsms = (LinearLayout) findViewById(R.id.register_smsage);
		ChangeUI();
		codeEditText = (EditText) findViewById(R.id.register_smsage_edit);
		usernaEditText = (EditText) findViewById(R.id.register_smsage_username);
		pwdEditText = (EditText) findViewById(R.id.register_smsage_pwd);
		receiveEditText = (EditText) findViewById(R.id.register_smsage_receivecode);
		commitButton = (Button) findViewById(R.id.register_smsage_ok);
		ensureButton = (Button) findViewById(R.id.register_smsage_registok);
		resendcodeButton = (Button) findViewById(R.id.register_resendcode);
		backButton = (ImageButton) findViewById(R.id.input_smsage_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!ifBackToCode) {
					Back();
				} else {
					ChangeUI();
				}
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				code = codeEditText.getText().toString();
				// Submits the typed code with country code "86"; the result comes back later on an
				// SMSSDK thread through the handler registered below.
				SMSSDK.submitVerificationCode("86", phone, code);

				EventHandler eh = new EventHandler() {
					@Override
					public void afterEvent(int event, int result, Object data) {
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								// Each click registers a fresh handler, so it unregisters itself
								// on its first result to avoid reacting to later submissions.
								SMSSDK.unregisterEventHandler(this);
								// Must be set before message 3 reaches ChangeUI, otherwise
								// ChangeUI would keep the SMS panel.
								ifExitFlag = true;
								new Thread(new Runnable() {

									@Override
									public void run() {
										Message message = new Message();
										message.what = 3;
										mHandler.sendMessage(message);
									}
								}).start();
							}

						} else {
							SMSSDK.unregisterEventHandler(this);
							((Throwable) data).printStackTrace();
							new Thread(new Runnable() {

								@Override
								public void run() {
									Message message = new Message();
									message.what = 0;
									mHandler.sendMessage(message);
								}
							}).start();
						}
					}
				};
				SMSSDK.registerEventHandler(eh);
			}
		});
		resendcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SMSSDK.getVerificationCode("86", phone);
				EventHandler eh = new EventHandler() {

					@Override
					public void afterEvent(int event, int result, Object data) {
						if (result == SMSSDK.RESULT_COMPLETE) {
							// Only the get-code completion matters here; it restarts the countdown
							// through message 10 on the main thread.
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

							} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								SMSSDK.unregisterEventHandler(this);
								Message message = new Message();
								message.what = 10;
								mHandler.sendMessage(message);
							}
						} else {
							SMSSDK.unregisterEventHandler(this);
							((Throwable) data).printStackTrace();
						}
					}

				};
				SMSSDK.registerEventHandler(eh);
			}
		});

		ensureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not cancelable; it is dismissed on the empty-field path, by message 1, or by
				// message 5 when the reply holds "0" or "-1".
				pd = new ProgressDialog(InputSmsActivity.this);
				pd.setMessage("正在提交信息…");
				pd.setCancelable(false);
				pd.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						username = usernaEditText.getText().toString();
						try {
							// The password is sent as its MD5 hash, and Login reuses this hashed
							// pwd value.
							pwd = MD5Builder.getMD5(pwdEditText.getText()
									.toString());
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						receivecode = receiveEditText.getText().toString();
						// Upper-casing means an invite code typed in lower case is sent the same
						// as in upper case.
						receivecode = receivecode.toUpperCase();
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String IMEI = manager.getDeviceId();
						JSONObject jsonObject = new JSONObject();
						// The check uses the raw password field, because pwd already holds a hash.
						if (TextUtils.isEmpty(username)
								|| TextUtils.isEmpty(pwdEditText.getText())) {
							// Toasts must be shown on the UI thread
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(InputSmsActivity.this,
											"昵称或密码不能为空！", Toast.LENGTH_SHORT)
											.show();
								}
							});
						} else {
							try {

								// The nickname goes out URL-encoded in UTF-8; saveUserInfo decodes
								// the nickName that the login reply returns.
								username = URLEncoder.encode(username, "UTF-8");
								jsonObject.put("account", phone);
								jsonObject.put("nickName", username);
								jsonObject.put("password", pwd);
								// Longitude and Latitude are boxed Doubles, so put(String, Object)
								// is chosen; with no fix yet they are null and org.json then
								// leaves the key out.
								jsonObject.put("longitude", Longitude);
								jsonObject.put("latitude", Latitude);
								// Address parts are joined with no separator; any part still null
								// adds the text "null".
								jsonObject.put("location", province + city
										+ district + street + number);
								jsonObject.put("invitationCode", receivecode);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							String InputData = jsonObject.toString();

							try {
								// RequestData turns the JSON into the request parameter together
								// with the IMEI, the transaction code and the phone number.
								String param = RequestData.getBase64ZipXml(
										IMEI, "10003", "1", phone, InputData);
								String result = CustomerHttpClient
										.sendPost(param);
								// An empty reply becomes message 1, which closes the progress
								// dialog and shows the server-busy toast.
								if (TextUtils.isEmpty(result)) {
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
								} else {
									// The reply's output-data node holds the JSON text that
									// Suggest turns into the map read by message 5.
									MsgUnit info = new MsgUnit(result);
									Element element1 = info.getOutputDataNode();
									String response = element1.getText();

									map = new HashMap<String, String>();
									map = parseJsonUtils.Suggest(response);
									Message msg = new Message();
									msg.what = 5;
									mHandler.sendMessage(msg);

								}

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Toggles between the two panels: with ifExitFlag set it shows the user panel and clears the
	 * flag, so the next call (from the back button) returns to the SMS panel.
	 */
	private void ChangeUI() {
		if (ifExitFlag) {
			linearLayoutuser.setVisibility(View.VISIBLE);
			linearLayoutsms.setVisibility(View.GONE);
			ifBackToCode = true;
			ifExitFlag = false;
		} else {
			linearLayoutuser.setVisibility(View.GONE);
			linearLayoutsms.setVisibility(View.VISIBLE);
			ifBackToCode = false;
		}
	}

	/**
	 * Created in a field initializer on the main thread, so it binds to the main looper and every
	 * case here runs on the UI thread.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				Toast.makeText(InputSmsActivity.this, "验证码输入错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Message 11 carries the login reply; success saves the profile, opens
				// IndexActivity and closes this screen.
				if (map.containsKey("0")) {
					saveUserInfo();
					startActivity(new Intent(InputSmsActivity.this,
							IndexActivity.class));
					finish();

				} else {
					Toast.makeText(InputSmsActivity.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 5:
				// A successful registration logs in right away with the same phone and hashed
				// password.
				if (map.containsKey("0")) {
					pd.dismiss();
					Login();

				} else if (map.containsKey("-1")) {
					pd.dismiss();
					Toast.makeText(InputSmsActivity.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();

				}

				break;
			case 3:
				ChangeUI();
				break;
			case 10:
				timeCountUtil.start();
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(InputSmsActivity.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Logs in on a background thread with the phone and hashed password and sends message 11 with
	 * the user data it gets back.
	 */
	private void Login() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The account is written unquoted as a JSON number while the password is quoted,
				// e.g. phone 13800000000 and pwd ab give {"account":13800000000,"password":"ab"}.
				String InputData = "{\"account\":" + phone + ",\"password\":"
						+ JSONObject.quote(pwd) + "}";

				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					String param = RequestData.getBase64ZipXml(IMEI, TransCode.LOGIN,
							"1", phone, InputData);
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element1 = info.getOutputDataNode();
						String response = element1.getText();
						// The registration map is cleared and replaced by the user map before
						// message 11, so the handler reads the login fields.
						if (map != null) {
							map.clear();
						}
						map = new HashMap<String, String>();
						map = parseJsonUtils.getUser(response);

						Message message = new Message();
						message.what = 11;
						mHandler.sendMessage(message);

					}

				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Copies the login fields from map, plus the last location fix, into the private "localusers"
	 * preferences.
	 */
	private void saveUserInfo() {
		String status = map.get("status");
		String profite = map.get("profite");
		String balance = map.get("balance");
		String headPicture = map.get("headPicture");
		String nickName = map.get("nickName");
		try {
			// The server returns the nickname URL-encoded, so it is decoded before it is stored.
			nickName = URLDecoder.decode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String uid = map.get("userid");
		String grade = map.get("grade");
		String url = map.get("url");
		String account = map.get("account");
		String points = map.get("points");
		sharedPreferences = getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("status", status);
		editor.putString("userid", uid);
		editor.putString("profite", profite);
		editor.putString("balance", balance);
		editor.putString("headPicture", headPicture);
		editor.putString("nickName", nickName);
		editor.putString("grade", grade);
		editor.putString("url", url);
		editor.putString("account", account);
		editor.putString("points", points);
		// Appending "" stores a null coordinate as the text "null" when no fix has arrived.
		editor.putString("latitude", Latitude +"");
		editor.putString("longitude", Longitude + "");
		editor.putString("location", province  + city + district + street + number);
		// commit writes the values synchronously, so they are saved before IndexActivity starts.
		editor.commit();

	}
	
	/******************************定位的监听和客户端**************************************************/
	/** 定位客户端 **/
	public AMapLocationClient mLocationClient = null;
	/** 定位监听 **/
	public MyAMapLocationListener mapLocationListener = new MyAMapLocationListener();

	/** 定位参数类 **/
	public AMapLocationClientOption mLocationOption = null;

	/******************************定位的监听**************************************************/
	public class MyAMapLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					// 定位成功回调信息，设置相关消息
					Latitude = amapLocation.getLatitude();
					Longitude = amapLocation.getLongitude();
					amapLocation.getAddress();
					province = amapLocation.getProvince();// 省
					city = amapLocation.getCity();// 市
					district = amapLocation.getDistrict();// 区
					street = amapLocation.getStreet();// 街道
					number = amapLocation.getStreetNum();// 门牌号
				} else {
					// 显示错误信息ErrCode是错误码，errInfo是错误信息
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}

	}


	/**
	 * Asks for confirmation in a custom dialog; confirm closes the activity and cancel only closes
	 * the dialog.
	 */
	public void Back() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is shown.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_dialog);
		TextView title = (TextView) window.findViewById(R.id.dialog_title);
		title.setText("确认返回并重新开始?");
		TextView showinfo = (TextView) window.findViewById(R.id.dialog_content);
		showinfo.setVisibility(View.GONE);
		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// Sizing is applied after the content is set, so the dialog spans the screen width,
		// centered, with the height of its content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

}
