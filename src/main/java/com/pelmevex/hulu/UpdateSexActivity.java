/*
 * Lets the user pick one of two fixed values for the "sex" extra and hands the choice back to
 * whichever activity started this one. onCreate reads the current value from the launching intent
 * and marks the matching row. One shared click listener then either returns result code 2 with the
 * chosen value, or returns code 3 with no value when the back button is pressed, and closes the
 * screen.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class UpdateSexActivity extends Activity {

	private TextView maleTextView, femaleTextView;
	private ImageView sign1, sign2;
	private ImageButton backButton;
	// 当前性别
	private String sex;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_personmsg_setsex);
		initView();
		// A missing or empty extra, or any value other than the two handled ones, leaves both
		// check marks as the layout declares them.
		sex = getIntent().getStringExtra("sex");
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("男")) {
				sign1.setVisibility(View.VISIBLE);
				sign2.setVisibility(View.GONE);
			} else if (sex.equals("女")) {
				sign1.setVisibility(View.GONE);
				sign2.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		maleTextView = (TextView) findViewById(R.id.updatesex_item1);
		femaleTextView = (TextView) findViewById(R.id.updatesex_item2);
		sign1 = (ImageView) findViewById(R.id.updatesex_item1_sign);
		sign2 = (ImageView) findViewById(R.id.updatesex_item2_sign);
		backButton = (ImageButton) findViewById(R.id.updatesexback);

		MyOnClickListener myOnClickListener = new MyOnClickListener();
		maleTextView.setOnClickListener(myOnClickListener);
		femaleTextView.setOnClickListener(myOnClickListener);
		backButton.setOnClickListener(myOnClickListener);
	}

	/**
	 * Dispatches on the clicked view's id, so the two rows and the back button share one instance;
	 * ids outside the three cases are ignored.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The target class only names a component; setResult passes this intent's extras back
			// to the caller's onActivityResult rather than starting a new activity.
			Intent intent = new Intent(UpdateSexActivity.this, SetUserInfoActivity.class);
			switch (id) {
			case R.id.updatesex_item1:
				sign1.setVisibility(View.VISIBLE);
				sign2.setVisibility(View.GONE);

				intent.putExtra("sex", "男");
				setResult(2, intent);
				finish();
				break;
			case R.id.updatesex_item2:
				sign1.setVisibility(View.GONE);
				sign2.setVisibility(View.VISIBLE);

				intent.putExtra("sex", "女");
				setResult(2, intent);
				finish();
				break;
			case R.id.updatesexback:
				// Code 3 with no extra lets the caller tell leaving without a choice apart from
				// code 2.
				setResult(3, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
