/*
 * Runs the first registration step: the user enters an 11-digit mobile number and accepts the
 * agreement, then the app asks the server whether the account exists. MyTextWatch validates the
 * number and keeps flag up to date, and the agreement image or the agreement screen's result sets
 * agreeflag. Pressing next creates the progress dialog and runs HasPhone on a worker thread, which
 * stores the parsed reply in map and posts to mHandler. For an unregistered number, showDialog
 * requests an SMS code for +86, and a successful callback opens InputSmsActivity with the phone.
 * The order matters because pd must exist before mHandler acts on any reply.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class RegisterActivity extends Activity {
	private ImageButton registerbackBtn;
	private Button registertelButton;
	private ImageView statusImageView;
	private TextView useragreeTextView, registeredTextView;
	private EditText registerEditText;
	/**
	 * flag is true only while the field holds exactly 11 characters that match CheckNum, and
	 * agreeflag records whether the agreement is accepted.
	 */
	private Boolean flag = false, agreeflag = false;

	/**
	 * Each HasPhone reply replaces map, and mHandler reads its "0", "status" and "-1" keys.
	 */
	private Map<String, String> map;

	private String phone;
	Message msg = new Message();
	private ProgressDialog pd;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		map = new HashMap<String, String>();

		// No number has been typed yet, so this request is sent with {"account":null}.
		HasPhone();
		init();

	}

	private void init() {

		statusImageView = (ImageView) findViewById(R.id.register_agreestatus);
		registerbackBtn = (ImageButton) findViewById(R.id.register_back);
		registertelButton = (Button) findViewById(R.id.register_telbtn);
		registerEditText = (EditText) findViewById(R.id.register_tel);
		useragreeTextView = (TextView) findViewById(R.id.register_info_tip);
		registeredTextView = (TextView) findViewById(R.id.register_registered);

		MyOnClickListener myOnClickListener = new MyOnClickListener();
		registerbackBtn.setOnClickListener(myOnClickListener);
		useragreeTextView.setOnClickListener(myOnClickListener);
		registertelButton.setOnClickListener(myOnClickListener);
		statusImageView.setOnClickListener(myOnClickListener);

		MyTextWatch myTextWatch = new MyTextWatch();
		registerEditText.addTextChangedListener(myTextWatch);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 321 is the request code used when register_info_tip opens XieYiActivity. A result of 123
		// marks the agreement accepted, the same way tapping the status image does.
		if (requestCode == 321 && resultCode == 123) {// 成功返回
			statusImageView
					.setImageResource(R.drawable.lib_story_edit_select_img_selected);
			agreeflag = true;
		}
	}

	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_back:
				finish();
				break;
			case R.id.register_telbtn:
				// The checks run in order (empty number, invalid number, agreement not accepted),
				// and only when all pass does the server lookup run.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(RegisterActivity.this, "请先填写电话号码才能下一步哦", Toast.LENGTH_SHORT)
							.show();
				} else if (!flag) {
					Toast.makeText(RegisterActivity.this, "请输入有效的手机号码！", Toast.LENGTH_SHORT).show();
				} else if (!agreeflag) {
					Toast.makeText(RegisterActivity.this, "请先阅读协议并同意后才能下一步哦",
							0).show();
				} else {
					// pd is first created here, so the `pd != null` guard in mHandler passes only
					// after next has been pressed at least once.
					pd = new ProgressDialog(RegisterActivity.this);
					pd.setMessage("正在提交信息…");
					pd.setCancelable(false);
					pd.show();
					HasPhone();
				}
				break;
			case R.id.register_agreestatus:
				if (agreeflag) {
					statusImageView
							.setImageResource(R.drawable.lib_story_edit_select_img_default);
					agreeflag = false;
				} else {
					statusImageView
							.setImageResource(R.drawable.lib_story_edit_select_img_selected);
					agreeflag = true;
				}
				break;
			case R.id.register_info_tip:
				startActivityForResult(new Intent(RegisterActivity.this,
						XieYiActivity.class), 321);
				break;
			}
		}
	}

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
			// Validation runs only at exactly 11 characters: "13912345678" sets flag, while
			// "12912345678" fails on the second digit and greys the button again. Any other length
			// greys the button, hides the registered notice and clears flag, but phone keeps its
			// last 11-digit value.
			if (s.length() == 11) {
				registertelButton
						.setBackgroundResource(R.drawable.bg_orange_radius5);
				phone = registerEditText.getText().toString();
				if (CheckNum(phone)) {
					flag = true;
				} else {
					Toast.makeText(RegisterActivity.this, "请输入有效的手机号码！",
							0).show();
					registertelButton
							.setBackgroundResource(R.drawable.bg_gray_radius5);
					flag = false;
				}

			} else {
				registertelButton
						.setBackgroundResource(R.drawable.bg_gray_radius5);
				registeredTextView.setVisibility(View.GONE);
				flag = false;
			}
		}
	}

	private boolean CheckNum(String tel) {
		// String.matches must match the whole string, so the pattern accepts only 11 digits
		// starting with 1 followed by one of 3, 4, 5, 7 or 8.
		String telRegex = "[1][34587]\\d{9}";// "[1]"代表第1位为数字1，"[34587]"代表第2位可以是34587中的任意一个，"\\d{9}"代表后面是9位0～9的数字。
		if (TextUtils.isEmpty(tel))
			return false;
		else
			return tel.matches(telRegex);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is an empty server reply, and message 2 means map holds the parsed answer.
			// For a new number the progress dialog stays open behind the SMS dialog. A reply that
			// comes before 下一步 has opened the progress dialog is dropped.
			if (flag && pd != null) {
				switch (msg.what) {
				case 1:
					pd.dismiss();
					Toast.makeText(RegisterActivity.this, "亲，服务器好像不给力，请稍等",
							0).show();
					break;
				case 2:
					// A reply without the "0" key is treated as an error, and its "-1" entry is
					// shown as the reason.
					if (map.containsKey("0")) {
						if (map.get("status").equals("0")) {
							// 未注册，调用短信sdk
							showDialog();
						} else {
							// 已注册
							pd.dismiss();
							registeredTextView.setVisibility(View.VISIBLE);
						}
					} else {
						pd.dismiss();
						Toast.makeText(RegisterActivity.this,
								map.get("-1"), 0).show();// 提示错误原因
					}

					break;

				default:
					break;
				}
			}
		}
	};

	private void HasPhone() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// The account is inserted without quotes, so it is sent as a JSON number, or
					// as null before a number is entered.
					String param = "{\"account\":" + phone + "}";

					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					String IMEI = tm.getDeviceId();

					String result = CustomerHttpClient.sendPost(RequestData
							.getBase64ZipXml(IMEI, TransCode.IS_ACCOUNT_EXIST,
									"1", phone, param));
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element out = info.getOutputDataNode();
						String response = out.getText();
						// The old map is cleared and then replaced by the freshly parsed one
						// before message 2 is posted, so the handler reads this reply's keys.
						if (map != null) {
							map.clear();
						}
						map = parseJsonUtils.getHasPhone(response);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * Confirms the number before the code is sent to +86. Only a callback with result -1 and event
	 * 2 closes the dialogs and moves on with the phone as an extra. Any other result closes the
	 * progress dialog and prints data as a Throwable.
	 */
	public void showDialog() {
		dialog = new AlertDialog.Builder(RegisterActivity.this).create();
		// Touching outside does not close the dialog, and keys go through MyUtil.keylistener, so
		// only the two buttons end it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_dialog);
		TextView tc_title = (TextView) window.findViewById(R.id.dialog_title);
		tc_title.setText("确认手机号码");

		TextView tc_title2 = (TextView) window.findViewById(R.id.dialog_content);
		tc_title2.setText("　　我们将发送验证码到这\n个号码上：+86" + phone);

		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("发送");
		tv_cancel.setText("取消");
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// "86" is the country code passed to the SMS SDK, matching the +86 shown in the
				// dialog text.
				SMSSDK.getVerificationCode("86", phone);
				EventHandler eh = new EventHandler() {
					@Override
					public void afterEvent(int event, int result, Object data) {
						if (result == -1) {
							if (event == 2) {
								// The handler unregisters itself once it has acted, so later SDK
								// events do not run it again.
								SMSSDK.unregisterEventHandler(this);
								pd.dismiss();
								dialog.dismiss();
								startActivity(new Intent(RegisterActivity.this,
										InputSmsActivity.class).putExtra("phone",
										phone));
							}
						} else {
							SMSSDK.unregisterEventHandler(this);
							pd.dismiss();
							((Throwable) data).printStackTrace();
						}
					}
				};
				SMSSDK.registerEventHandler(eh);
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling closes both the progress dialog and this dialog, which returns the
				// user to the number entry.
				pd.dismiss();
				dialog.cancel();
			}
		});
		// setLayout is applied after setContentView so the dialog spans the screen width at its
		// content height.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

	}

}
