/*
 * Pays an order from the user's balance. onCreate reads the order id, type and amount from the
 * intent and shows them with the stored balance. The confirm button shows a progress dialog and
 * starts pay(), which sends the request on a worker thread and hands the parsed answer to mHandler
 * through the map field. mHandler dismisses the dialog; on success it stores the new balance and
 * sets the result code the caller checks, then finishes.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付: pays an order ("totalMoney") from the balance (10035), or with type "0" the bounty added to
 * it ("addMoney", 10040). A payment that goes through answers 121 to OrderDetailActivity, which
 * sends "way" or "flag", and 101 to the order form.
 */
public class AllPayActivity extends Activity {

	/**
	 * A type of "0" selects the bounty amount and the extra-payment code. Any other value, null
	 * included, means the order total and the balance-payment code.
	 */
	private String orderId, type, money;
	private SharedPreferences preferences;
	private Map<String, String> map;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_way_layout);
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		orderId = getIntent().getStringExtra("orderId");
		type = getIntent().getStringExtra("type");
		// For example, type "0" with addMoney "5" pays 5 under PAY_EXTRA, while type "1" pays
		// totalMoney under BALANCE_PAY.
		money = "0".equals(type) ? getIntent().getStringExtra("addMoney")
				: getIntent().getStringExtra("totalMoney");
		((TextView) findViewById(R.id.pay_way_orderId)).setText(orderId);
		((TextView) findViewById(R.id.pay_way_totalmoney_status)).setText(
				"0".equals(type) ? "加赏金额" : "支付金额");
		((TextView) findViewById(R.id.pay_way_totalmoney)).setText("￥" + money);
		((TextView) findViewById(R.id.pay_way_balance)).setText("余额支付（余额￥"
				+ preferences.getString("balance", "0") + "）");
		findViewById(R.id.pay_way_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.pay_way_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is made on each click, and mHandler dismisses the one made by the
				// latest click.
				pd = new ProgressDialog(AllPayActivity.this);
				pd.setMessage("正在支付…");
				pd.setCancelable(true);
				pd.show();
				pay();
			}
		});
	}

	private void pay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				// what starts as 2, so an empty reply or any exception while building, sending or
				// parsing reaches the handler as the server-failure case.
				message.what = 2;
				try {
					String InputData = new JSONObject().put("userid", preferences.getString("userid", ""))
							.put("orderid", orderId).put("money", money)
							.put("latitude", preferences.getString("latitude", ""))
							.put("longitude", preferences.getString("longitude", ""))
							.put("location", preferences.getString("location", "")).toString();
					TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(
							manager.getDeviceId(), "0".equals(type) ? TransCode.PAY_EXTRA : TransCode.BALANCE_PAY, "1",
							preferences.getString("account", ""), InputData));
					if (!TextUtils.isEmpty(result)) {
						// map is set before what becomes 1, and the handler reads map only in that
						// case.
						map = parseJsonUtils.getBalancePayOk(new MsgUnit(result).getOutputDataNode()
								.getText());
						message.what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	// 1: map holds the payment's answer, 2: empty server reply
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 2) {
				Toast.makeText(AllPayActivity.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
			} else if (map.containsKey("0")) {
				// The new balance is stored so later screens show it without asking the server
				// again.
				preferences.edit().putString("balance", map.get("balance")).commit();
				Toast.makeText(AllPayActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
				// The result is 121 when the caller passed "way" or "flag", and 101 otherwise.
				setResult(getIntent().hasExtra("way") || getIntent().hasExtra("flag") ? 121 : 101);
				finish();
			} else {
				Toast.makeText(AllPayActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
