/*
 * Drives a button through a countdown: each tick disables the button and shows the whole seconds
 * left, and the finish puts back the resend label from the activity's strings and enables it
 * again.
 */
package com.pelmevex.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.pelmevex.hulu.R;

/** 验证码倒计时: the resend button stays disabled and counts down, then comes back. */
public class TimeCountUtil extends CountDownTimer {

	private Activity activity;
	private Button button;

	public TimeCountUtil(Activity activity, long millisInFuture,
			long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division drops the fraction, so 29,600 ms left shows 29.
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(activity.getString(R.string.register_smsag_resetbtn));
		button.setEnabled(true);
	}
}
