/*
 * Lets the user withdraw part of the wallet balance to an account they type in. onCreate loads the
 * user id, location, phone and last known balance from the "localusers" preferences. The commit
 * button validates both fields against that stored balance before TiXian posts the request on a
 * background thread under TransCode.BALANCE_MONEY. The worker puts the parsed reply into map and
 * signals mHandler. On status key "0" the handler sets result 321 and finishes so MyBalance
 * refetches, and on "-1" it shows the server message and stays open.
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
import android.widget.EditText;
import android.widget.ImageView;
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
import org.json.JSONObject;

public class MyBalanceFetch extends Activity {
	private ImageView back;
	private Button commitBtn;
	private EditText moneyEdit,accountEdit;
	private TextView mybalance;
	private SharedPreferences preferences;
	private String userid, balance, latitude, longitude, location, phone,
			money, accountnum;
	private ProgressDialog pd;
	/**
	 * Starts empty in onCreate and is replaced by the worker with the parsed reply.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybalancefetch);
		map = new HashMap<String, String>();
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		userid = preferences.getString("userid", null);
		phone = preferences.getString("account", null);
		// The value MyBalance saved after its last fetch; null if no fetch has stored one.
		balance = preferences.getString("balance", null);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.user_balance_fetchback);
		mybalance = (TextView) findViewById(R.id.user_balance_fetch_balance);
		// With no stored balance the label reads ￥0.0, matching the zero used in the amount check.
		if (balance == null) {
			mybalance.setText("您的余额为￥0.0");
		} else {
			mybalance.setText("您的余额为￥" + balance);
		}
		moneyEdit = (EditText) findViewById(R.id.user_balance_fetch_money);
		accountEdit = (EditText) findViewById(R.id.user_balance_fetch_accout);
		commitBtn = (Button) findViewById(R.id.user_balance_fetch_commit);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				money = moneyEdit.getText().toString();
				accountnum = accountEdit.getText().toString();
				// When both fields are empty the account prompt is shown, since it is tested
				// first.
				if ("".equals(money) || "".equals(accountnum)) {
					if ("".equals(accountnum)) {
						Toast.makeText(MyBalanceFetch.this, "请输入您的支付宝账号",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(money)) {
						Toast.makeText(MyBalanceFetch.this, "请输入您要提现的金额",
								Toast.LENGTH_SHORT).show();
					}

				} else {

					// a missing stored balance counts as zero, as shown above
					if (Double.valueOf(money) <= Double.valueOf(balance == null ? "0" : balance)) {
						if (Double.valueOf(money) > 0) {
							TiXian();
						} else {
							Toast.makeText(MyBalanceFetch.this, "请输入正确的提现金额",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(MyBalanceFetch.this, "您所要提现的金额大于您的余额，操作失败",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	private void TiXian() {
		// Shown on the UI thread before the worker starts; mHandler dismisses it.
		pd = new ProgressDialog(MyBalanceFetch.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Numeric values are spliced in raw while location and the account are quoted by
				// JSONObject.quote, so money "20" and account "a@b" give
				// "money":20,"account":"a@b".
				String param = "{\"userid\":" + userid + ",\"latitude\":"
						+ latitude + ",\"location\":" + JSONObject.quote(location)
						+ ",\"longitude\":" + longitude + ",\"money\":" + money
						+ ",\"account\":" + JSONObject.quote(accountnum) + "}";
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					// The stored phone goes in the argument where MyBalance passes its stored
					// account.
					param = RequestData.getBase64ZipXml(IMEI, TransCode.BALANCE_MONEY, "1",
							phone, param);
				} catch (IOException e) {

					e.printStackTrace();
				}
				String result = CustomerHttpClient.sendPost(param);
				// A null or empty reply becomes message 2, which dismisses the dialog and shows
				// the server-unavailable toast.
				if(TextUtils.isEmpty(result)){
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					// The handler expects status key "0" or "-1" mapped to a message, plus
					// "balance" on success.
					map = parseJsonUtils.getFetchMoney(response);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}

	// 1: server answered ("0" success, "-1" failure), 2: empty server response
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Success: shows the server message and the new balance, then returns to
				// MyBalance.
				if (map.containsKey("0")) {
					pd.dismiss();
					Toast.makeText(MyBalanceFetch.this, map.get("0"),
							Toast.LENGTH_SHORT).show();
					mybalance.setText("您的余额为￥" + map.get("balance"));
					// 321 is the result code MyBalance pairs with request code 123 to refresh its
					// balance.
					setResult(321, new Intent(MyBalanceFetch.this,
							MyBalance.class));
					finish();
				} else if (map.containsKey("-1")) {
					pd.dismiss();
					Toast.makeText(MyBalanceFetch.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(MyBalanceFetch.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};
}
