package com.pelmevex.hulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 启动页: a user stored in "localusers" goes straight to the main page; otherwise log in and
 * register are shown.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (getSharedPreferences("localusers", Context.MODE_PRIVATE).getString(
				"userid", null) != null) {
			startActivity(new Intent(MainActivity.this, IndexActivity.class));
			finish();
			return;
		}
		// The buttons stay hidden while a stored user is sent on.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.firstpage_linear);
		linearLayout.setVisibility(View.VISIBLE);
		Button loginButton = (Button) findViewById(R.id.firstpage_loginbtn);
		Button registerButton = (Button) findViewById(R.id.firstpage_registerbtn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RegisterActivity.class));
			}
		});
	}
}
