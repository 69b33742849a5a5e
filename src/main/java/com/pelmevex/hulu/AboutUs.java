/*
 * Shows the about page from the aboutus layout. Its back control closes the screen and returns to
 * the screen that opened it.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于我们, opened from the settings page.
 */
public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		findViewById(R.id.user_set_aboutusback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
