/*
 * Shows the user's wallet balance, fetched from the server on a background thread and handed to
 * the UI thread through mHandler. onCreate reads the user id and account from the "localusers"
 * preferences and shows a progress dialog, and onStart then starts the fetch. The worker wraps a
 * small JSON request with the device ID under TransCode.USER_WALLET, posts it, parses the reply
 * into map and signals message 1 or 2. The handler stores the balance back into preferences under
 * "balance", the value MyBalanceFetch checks withdrawals against. The charge and withdraw screens
 * are started for a result, and matching result codes trigger a refetch.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class MyBalance extends Activity {
	private ImageView back;
	private Button fetchBtn;
	private LinearLayout chargeLayout,recordeLayout;
	private TextView mybalanceText;
	private ProgressDialog pd;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String userid;
	private String accout;
	/**
	 * Assigned by the worker thread and read by the handler on the UI thread, which runs only
	 * after the worker has assigned it and sent message 1.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybalance);
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		init();
		// Shown before onStart begins the fetch; each handler case dismisses it.
		pd = new ProgressDialog(MyBalance.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on first display and again whenever the activity returns to the foreground,
		// such as coming back from a child screen, so each return starts a new fetch.
		getMyBalance();
	}
	private void init() {
		back = (ImageView) findViewById(R.id.user_balance_back);
		mybalanceText = (TextView) findViewById(R.id.user_balance_mytext);
		fetchBtn = (Button) findViewById(R.id.user_balance_fetch);
		chargeLayout = (LinearLayout) findViewById(R.id.user_balance_charge);
		recordeLayout = (LinearLayout) findViewById(R.id.user_balance_recorde);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chargeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// onActivityResult refetches only if MyCharge also returns result code 1234.
				startActivityForResult(new Intent(MyBalance.this, MyCharge.class), 1234);
			}
		});
		recordeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyBalance.this, MyChargeHistory.class));
			}
		});
		fetchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// MyBalanceFetch sets result code 321 after a successful withdrawal, matched
				// below.
				startActivityForResult(
						new Intent(MyBalance.this, MyBalanceFetch.class), 123);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch creates a fresh dialog before fetching, so the handler has a showing dialog
		// to dismiss.
		if (requestCode == 123 && resultCode == 321) {
			pd = new ProgressDialog(MyBalance.this);
			pd.setMessage("正在获取信息…");
			pd.setCancelable(true);
			pd.show();
			getMyBalance();
		}else if(requestCode == 11 && resultCode == 11){
			pd = new ProgressDialog(MyBalance.this);
			pd.setMessage("正在获取信息…");
			pd.setCancelable(true);
			pd.show();
			getMyBalance();
		}
		else if(requestCode == 1234 && resultCode == 1234){
			pd = new ProgressDialog(MyBalance.this);
			pd.setMessage("正在获取信息…");
			pd.setCancelable(true);
			pd.show();
			getMyBalance();
		}
	}

	private void getMyBalance() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// userid is inserted without quotes, so userid "42" yields {"userid":42}.
				String param = "{\"userid\":" + userid + "}";
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// The device ID becomes the first argument of the request envelope.
				String IMEI = manager.getDeviceId();
				try {
					param = RequestData.getBase64ZipXml(IMEI, TransCode.USER_WALLET, "1",
							accout, param);
				} catch (IOException e) {

					e.printStackTrace();
				}
				String result = CustomerHttpClient.sendPost(param);
				MsgUnit info = new MsgUnit(result);
				// A null or empty reply is reported as message 2, the server-unavailable toast.
				if(TextUtils.isEmpty(result)){
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					Element element = info.getOutputDataNode();
					String response = element.getText();
					map = new HashMap<String, String>();
					// The handler reads the "balance" key of this parsed map.
					map = parseJsonUtils.getBalance(response);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 1: balance received, 2: empty server response
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// Saved so MyBalanceFetch can compare a requested amount against the latest
				// balance.
				editor = preferences.edit();
				editor.putString("balance", map.get("balance"));
				editor.commit();
				// A reply without a balance key is shown as ￥0.00.
				if (null == map.get("balance")) {
					mybalanceText.setText("您的余额为￥0.00");
				} else {
					mybalanceText.setText("您的余额为￥" + map.get("balance"));
				}
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(MyBalance.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};
}
