/*
 * Tops up the balance. The charge button checks the amount, and charge() runs the payment SDK on a
 * worker thread. Only when the SDK reports status 9000 does it post the recharge to the back end
 * with the same trade number. mHandler dismisses the progress dialog and turns the three outcomes
 * (unpaid, no reply and a parsed answer) into a toast. On success it stores the new balance and
 * returns 1234.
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
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 充值: pays the amount through the payment provider; only a paid answer has the back end add it
 * to the balance (10051), and then MyBalance gets 1234.
 */
public class MyCharge extends Activity {

	private EditText moneyEdit;
	private String money;
	private SharedPreferences preferences;
	private Map<String, String> map;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		moneyEdit = (EditText) findViewById(R.id.user_balance_chargeMoney);
		findViewById(R.id.user_balance_chargeback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.user_balance_chargeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				money = moneyEdit.getText().toString();
				// Accepts digits with at most two decimals and a value above zero. For example,
				// "12.5" passes, while "0.00", "1.234" and ".5" fail.
				if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.valueOf(money) <= 0) {
					Toast.makeText(MyCharge.this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
				} else {
					pd = new ProgressDialog(MyCharge.this);
					pd.setMessage("正在支付…");
					pd.setCancelable(true);
					pd.show();
					charge();
				}
			}
		});
	}

	private void charge() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				// 3 is the default, so any payment status other than 9000 is reported as unpaid
				// and the back end is never called.
				message.what = 3;
				// The same time-based trade number goes to both the payment SDK and the back end,
				// which ties the two records together.
				String tradeNo = "CZ" + System.currentTimeMillis();
				// payV2 is called on this worker thread, and its result map is read by the
				// resultStatus key.
				Map<String, String> payment = new PayTask(MyCharge.this).payV2("out_trade_no="
						+ tradeNo + "&total_amount=" + money + "&subject=余额充值", true);
				if ("9000".equals(payment.get("resultStatus"))) {
					// Once the payment is made, any failure in the back-end call ends as case 2
					// rather than as unpaid.
					message.what = 2;
					try {
						String InputData = new JSONObject().put("userid", preferences.getString("userid", ""))
								.put("money", money).put("channel", "alipay").put("tradeNo", tradeNo).toString();
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(
								manager.getDeviceId(), TransCode.RECHARGE, "1", preferences.getString("account", ""),
								InputData));
						if (!TextUtils.isEmpty(result)) {
							map = parseJsonUtils.getBalance(new MsgUnit(result).getOutputDataNode().getText());
							message.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	// 1: map holds the recharge's answer, 2: empty server reply, 3: not paid
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 3) {
				Toast.makeText(MyCharge.this, "支付未完成，余额未变", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(MyCharge.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
			} else if (map.containsKey("0")) {
				preferences.edit().putString("balance", map.get("balance")).commit();
				Toast.makeText(MyCharge.this, map.get("0"), Toast.LENGTH_SHORT).show();
				setResult(1234);
				finish();
			} else {
				Toast.makeText(MyCharge.this, map.get("-1"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
