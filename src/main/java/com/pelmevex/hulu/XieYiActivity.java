/*
 * Shows the agreement layout and reports acceptance to the activity that started it. The agree
 * text returns result code 123, while the back image only finishes and leaves the default canceled
 * result.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class XieYiActivity extends Activity {

	private ImageView back;
	private TextView agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyilayout);
		back = (ImageView) findViewById(R.id.xieyi_back);
		agree = (TextView) findViewById(R.id.xieyi_agree);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so only code 123 tells the caller that the user
				// agreed.
				setResult(123, new Intent(XieYiActivity.this, RegisterActivity.class));
				finish();
			}
		});
	}
}
