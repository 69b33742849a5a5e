/*
 * Settings screen that shows and clears the image cache, logs the user out through a server
 * request, and opens the password, real-name and about screens. Work that may block runs on plain
 * threads. These threads store their results in fields and then post a numbered message to
 * mHandler. The handler is created with the activity on the main thread, so it dismisses the
 * shared progress dialog pd and updates the UI there. pd must exist before any message arrives,
 * which is why onCreate shows it before init runs.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.BitmapTools;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * 设置页面
 */
public class UserSet extends Activity {

	private LinearLayout aboutUs;
	private ImageView back;
	private Button LoginOut;
	private String userid;
	private String accout;
	private Map<String, String> map;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private LinearLayout changePwd;
	private LinearLayout checkName;
	private LinearLayout removeHold;
	private TextView cacheText;
	private String string;
	private ProgressDialog pd;

	/**
	 * Codes: 1 means the logout reply is parsed into map, 2 means the cache was cleared, 3 means
	 * the cache size is in string, and 5 means the server reply was empty. Each case first
	 * dismisses whatever dialog pd currently references, and other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 注销登陆
			case 1:
				pd.dismiss();
				// A "0" key means the logout succeeded: the chat client logs out, the push alias
				// is reset, and every entry in the localusers preferences is removed with a
				// synchronous commit. MainActivity then replaces this screen. A "-1" key shows its
				// text, and a map with neither key only closes the dialog.
				if (map.containsKey("0")) {
					EMClient.getInstance().logout(true, new EMCallBack() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {

						}
					});

					JPushInterface.setAlias(UserSet.this, "", new TagAliasCallback() {

						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {

						}
					});

					editor.clear();
					editor.commit();
					startActivity(new Intent(UserSet.this, MainActivity.class));
					finish();
				} else if (map.containsKey("-1")) {
					Toast.makeText(UserSet.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			// 清理缓存完毕
			case 2:
				pd.dismiss();
				try {
					Toast.makeText(UserSet.this, "缓存清理完毕", Toast.LENGTH_SHORT).show();
					cacheText.setText(BitmapTools.getTotalCacheSize(UserSet.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 计算缓存
			case 3:
				pd.dismiss();
				if (string == null) {
					cacheText.setText("0k");
				} else {
					cacheText.setText(string);
				}
				break;
			// 服务器异常
			case 5:
				pd.dismiss();
				Toast.makeText(UserSet.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set);
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		editor = preferences.edit();
		// Either value may be null when no user is stored; string concatenation then puts the text
		// null into the logout request.
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		aboutUs = (LinearLayout) findViewById(R.id.user_set_own);
		changePwd = (LinearLayout) findViewById(R.id.user_set_changepwd);
		checkName = (LinearLayout) findViewById(R.id.user_set_truename);
		cacheText = (TextView) findViewById(R.id.user_set_cacheText);
		removeHold = (LinearLayout) findViewById(R.id.user_set_removehold);
		LoginOut = (Button) findViewById(R.id.user_set_loginout);
		back = (ImageView) findViewById(R.id.user_set_back);
		// Runs on the main thread but only posts message 3, so the size text and the dismissal of
		// the onCreate dialog happen after onCreate returns.
		cache();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 注销登陆
		LoginOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog replaces pd so that the logout reply (message 1 or 5) dismisses
				// this one.
				pd = new ProgressDialog(UserSet.this);
				pd.setMessage("正在注销登陆…");
				pd.setCancelable(true);
				pd.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						String sJson = "{\"account\":" + accout + ",\"userid\":" + userid + "}";
						try {
							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							String IMEI = tm.getDeviceId();
							// On an empty reply the thread posts message 5; on an IOException it
							// posts nothing, and the dialog stays open.
							String response = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(IMEI, TransCode.LOGOUT, "1", accout, sJson));
							if (TextUtils.isEmpty(response)) {
								Message message = new Message();
								message.what = 5;
								mHandler.sendMessage(message);
							} else {
								// map is assigned before message 1 is posted, so the handler reads
								// this reply's result.
								MsgUnit info = new MsgUnit(response);
								Element outputData = info.getOutputDataNode();
								String text = outputData.getText();
								map = new HashMap<String, String>();
								map = parseJsonUtils.getLogin(text);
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
		});
		// 跳转修改密码
		changePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSet.this, ChangePwd.class);
				startActivity(intent);
			}
		});
		// 实名认证
		checkName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSet.this, CheckRealName.class);
				startActivity(intent);
			}
		});
		// 清理缓存
		removeHold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dialog is shown here, so message 2 dismisses whatever pd already refers to
				// before re-measuring the cache on the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						BitmapTools.clearAllCache(UserSet.this);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		});
		// 关于我们
		aboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserSet.this, AboutUs.class));
			}
		});
	}

	/**
	 * Measures the cache synchronously and passes the size to the handler through string. A
	 * failure prints the trace and posts nothing, which leaves the onCreate dialog showing.
	 */
	private void cache() {
		try {
			string = BitmapTools.getTotalCacheSize(this);
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
