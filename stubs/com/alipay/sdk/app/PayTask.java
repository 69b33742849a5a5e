/*
 * Stand-in for the payment provider's client (com.alipay.sdk.app): no payment service is reached
 * and no money moves. As a billing stand-in it always answers that the payment was not made
 * (resultStatus "6001", cancelled); only "9000" would mean paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Pays the order described by orderInfo; call it off the main thread. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "6001");
		result.put("memo", paid ? "" : "用户取消");
		result.put("result", "");
		return result;
	}
}
