/*
 * Finishes a password reset for the phone number passed in the "phone" extra, in two stages shown
 * within one layout. The user first enters an SMS code, which SMSSDK checks for country code 86.
 * On success the SDK callback sets ifExitFlag and posts message 2, and mHandler calls ChangeUI to
 * swap the code panel for the new-password panel. The ensure button then compares both passwords
 * on a worker thread and posts the MD5 of the password with the last location fix from the AMap
 * client. The server's status code goes to mHandler, where 0 opens the login screen. A 30-second
 * countdown on the resend button runs at start and again after each resend.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdDetailActivity extends Activity{

	private LinearLayout codeLayout, pwdLayout;
	private ImageButton backButton;
	private Button resendButton, commitButton, ensureButton;
	private EditText codeEditText, pwdEditText,pwdEditText2;
	private TimeCountUtil timeCountUtil;
	/**
	 * Set true by a successful code check and consumed by ChangeUI, which then shows the password
	 * panel and clears it.
	 */
	private Boolean ifExitFlag = false;
	/**
	 * True while the password panel is showing, so the back button returns to the code panel
	 * instead of asking to leave.
	 */
	private boolean ifBackToCode = false;
	private String phone;
	private String code;
	private String pwd,pwd2;
	private ProgressDialog pd;
	/**
	 * Server status from parseJsonUtils.RetPwd, posted unchanged as the message code.
	 */
	private int status;

	// 定位服务SDK
	public AMapLocationClient mLocationClient = null;
	public MyAMapLocationListener mapLocationListener = new MyAMapLocationListener();
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Filled only by a successful location fix, and null until one arrives.
	 */
	private Double Latitude, Longitude;
	private String province;
	private String city;
	private String district;
	private String street;
	private String number;

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpwd);
		phone = getIntent().getStringExtra("phone");

		init();

		// 30s倒计时
		timeCountUtil = new TimeCountUtil(FindPwdDetailActivity.this, 30000,
				1000, resendButton);
		timeCountUtil.start();

		// 高德定位
		AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位监听
		mLocationClient.setLocationListener(mapLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位参数
		// 设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		// 获取一次定位结果：
		mLocationOption.setOnceLocation(true);
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置,默认为false，不允许模拟位置
		mLocationOption.setMockEnable(false);
		
		mLocationOption.setInterval(2000);
		// The options are applied before startLocation so that this one-shot request uses them.
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation(); // 启动定位
		
	}

	public void init() {
		codeLayout = (LinearLayout) findViewById(R.id.findpwd_reset_code);
		pwdLayout = (LinearLayout) findViewById(R.id.findpwd_reset_detail);
		backButton = (ImageButton) findViewById(R.id.findpwd_reset_back);
		resendButton = (Button) findViewById(R.id.findpwd_reset_resend);
		commitButton = (Button) findViewById(R.id.findpwd_reset_commit);
		ensureButton = (Button) findViewById(R.id.findpwd_reset_ensure);
		codeEditText = (EditText) findViewById(R.id.findpwd_reset_codeedit);
		pwdEditText = (EditText) findViewById(R.id.findpwd_reset_pwd);
		pwdEditText2 = (EditText) findViewById(R.id.findpwd_reset_pwd1);

		MyOnClickListener myOnClickListener = new MyOnClickListener();
		backButton.setOnClickListener(myOnClickListener);
		resendButton.setOnClickListener(myOnClickListener);
		commitButton.setOnClickListener(myOnClickListener);
		ensureButton.setOnClickListener(myOnClickListener);
	}

	/**
	 * Runs on the main thread. SMS callbacks and workers post codes here: 2 swaps the panels, 3
	 * means a wrong code, 5 means an empty server reply, 10 restarts the countdown, and 0 or -1
	 * carry the reset status.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 验证码验证通过，切换到重置密码界面
			case 2:
				ChangeUI();
				break;

			case -1:
				Toast.makeText(FindPwdDetailActivity.this, "重置密码失败！",
						Toast.LENGTH_SHORT).show();
				break;

			case 0:
				Toast.makeText(FindPwdDetailActivity.this, "重置密码成功！",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
				// On success the login screen is started and this activity is finished, so
				// pressing back does not return here.
				startActivity(new Intent(FindPwdDetailActivity.this,
						LoginActivity.class));
				finish();
				break;

			case 3:
				Toast.makeText(FindPwdDetailActivity.this, "验证码输入错误",
						Toast.LENGTH_SHORT).show();
				break;

			case 5:
				// 亲，服务器好像不给力，请稍等
				Toast.makeText(FindPwdDetailActivity.this,
						"亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;

			case 10:
				timeCountUtil.start();
				break;
			}
		};
	};

	/**
	 * Toggles the panels using the flags. With ifExitFlag set after verification, it shows the
	 * password panel, marks ifBackToCode and clears ifExitFlag. Otherwise, as when back is pressed
	 * on the password panel, it shows the code panel again and clears ifBackToCode.
	 */
	private void ChangeUI() {
		if (ifExitFlag) {
			pwdLayout.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.GONE);
			ifBackToCode = true;
			ifExitFlag = false;
		} else {
			pwdLayout.setVisibility(View.GONE);
			codeLayout.setVisibility(View.VISIBLE);
			ifBackToCode = false;
		}
	}

	public class MyAMapLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Error code 0 marks a usable fix; any other result leaves the earlier values, or
			// nulls, in place.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				Latitude = amapLocation.getLatitude();// 获取纬度
				Longitude = amapLocation.getLongitude();// 获取经度
				amapLocation.getAddress();
				province = amapLocation.getProvince();
				city = amapLocation.getCity();
				district = amapLocation.getDistrict();
				street = amapLocation.getStreet();
				number = amapLocation.getStreetNum();

			}
		}

	}


	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.findpwd_reset_back:
				// On the code panel, back asks for confirmation. On the password panel, back
				// returns to the code panel through ChangeUI, with ifExitFlag already false.
				if(!ifBackToCode){
					Back();
				}
				else{
					ChangeUI();
				}
				
				break;

			case R.id.findpwd_reset_resend:
				// 重新获取验证码并倒计时
				SMSSDK.getVerificationCode("86", phone);
				// The handler unregisters itself after the code-sent event or after a failure, so
				// each tap registers a fresh one. On failure, data is cast to Throwable to print
				// its trace.
				EventHandler eh1 = new EventHandler() {

					@Override
					public void afterEvent(int event, int result, Object data) {

						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								SMSSDK.unregisterEventHandler(this);
								// 成功获取验证码，重新倒计时
								Message message = new Message();
								message.what = 10;
								// Posting to mHandler puts the countdown restart on the main
								// thread, whatever thread afterEvent runs on.
								mHandler.sendMessage(message);
							}
						} else {
							SMSSDK.unregisterEventHandler(this);
							((Throwable) data).printStackTrace();
						}
					}

				};
				// 注册监听器
				SMSSDK.registerEventHandler(eh1);
				break;

			case R.id.findpwd_reset_commit:
				code = codeEditText.getText().toString();
				// Submits whatever is in the code field; the result arrives in the handler
				// registered below.
				SMSSDK.submitVerificationCode("86", phone, code);
				EventHandler eh = new EventHandler() {

					@Override
					public void afterEvent(int event, int result, Object data) {

						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								SMSSDK.unregisterEventHandler(this);
								// 处理验证码验证通过的结果
								ifExitFlag = true;
								new Thread(new Runnable() {
									public void run() {
										Message msg = new Message();
										msg.what = 2;
										mHandler.sendMessage(msg);
									}

								}).start();
							}
						} else {
							SMSSDK.unregisterEventHandler(this);
							((Throwable) data).printStackTrace();
							// A wrong or failed code posts message 3, which only shows a toast and
							// leaves the code panel up.
							new Thread(new Runnable() {
								public void run() {
									Message msg = new Message();
									msg.what = 3;
									mHandler.sendMessage(msg);
								}

							}).start();

						}
					}

				};
				// 注册监听器
				SMSSDK.registerEventHandler(eh);
				break;

			case R.id.findpwd_reset_ensure:
				pd = new ProgressDialog(FindPwdDetailActivity.this);
				pd.setMessage("正在提交信息…");
				pd.setCancelable(true);
				pd.show();
				// Comparison, hashing and the network call run on this worker thread. The mismatch
				// branch returns to the UI thread through runOnUiThread to dismiss the dialog and
				// warn the user.
				new Thread(new Runnable(){

					@Override
					public void run() {
						pwd = pwdEditText.getText().toString();
						pwd2 = pwdEditText2.getText().toString();
						// The match is exact: "abc" and "abc" proceed, while "abc" and "abC" stop
						// with a mismatch toast and no request.
						if(pwd.equals(pwd2)){
							TelephonyManager manager = (TelephonyManager) FindPwdDetailActivity.this
									.getSystemService(FindPwdDetailActivity.this.TELEPHONY_SERVICE);
							String IMEI = manager.getDeviceId();
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("account", phone);
								// Only the MD5 digest of the new password is sent, keyed by the
								// phone number as the account.
								jsonObject.put("password", MD5Builder.getMD5(pwd));
								jsonObject.put("longitude", Longitude);
								jsonObject.put("latitude", Latitude);
								// The address parts from the last fix are joined without
								// separators into one location string.
								jsonObject.put("location", province + city + district + street + number);

							} catch (JSONException e) {
								e.printStackTrace();
							}catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							String InputData = jsonObject.toString();
							try {
								// Wrapped with the device id, the SET_RESET_PASSWORD code and the
								// phone number before posting.
								String param = RequestData.getBase64ZipXml(IMEI, TransCode.SET_RESET_PASSWORD, "2", phone, InputData);
								String result = CustomerHttpClient.sendPost(param);
								
								if (TextUtils.isEmpty(result)) {
									Message msg = new Message();
									msg.what = 5;
									mHandler.sendMessage(msg);
								} else {
									MsgUnit info = new MsgUnit(result);
									Element element = info.getOutputDataNode();
									String response = element.getText();
									status = parseJsonUtils.RetPwd(response);
									Message msg = new Message();
									// The status doubles as the handler code, so 0 means success
									// and -1 failure.
									msg.what = status;
									mHandler.sendMessage(msg);
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(FindPwdDetailActivity.this, "两次密码输入不一致",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}}
					).start();
				
			break;
			}
		}

	}
	/**
	 * Asks the user to confirm leaving with a custom dialog: confirm finishes this activity, while
	 * cancel only closes the dialog.
	 */
	public void Back() {

		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show(), on the window that the shown dialog provides.
		window.setContentView(R.layout.my_dialog);
		((TextView) window.findViewById(R.id.dialog_title))
				.setText("确认返回并重新开始?");
		((TextView) window.findViewById(R.id.dialog_content)).setVisibility(View.GONE);
		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");
		tv_confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				FindPwdDetailActivity.this.finish();
			}
		});
		tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
}
