package com.pelmevex.hulu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.hulu.fragment.UserFragemnt;

/**
 * 首页: the tabs along the bottom, each showing its fragment in index_layout.
 */
public class IndexActivity extends FragmentActivity {

	private TextView[] tabs;
	private UserFragemnt userFragemnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_index);
		final TextView userButton = (TextView) findViewById(R.id.index_userbtn);
		tabs = new TextView[] { (TextView) findViewById(R.id.index_findbtn),
				(TextView) findViewById(R.id.index_receivebtn),
				(TextView) findViewById(R.id.index_wantedbtn), userButton };
		userFragemnt = new UserFragemnt();
		userButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(userFragemnt, userButton);
			}
		});
		showFragment(userFragemnt, userButton);
	}

	private void showFragment(Fragment fragment, TextView tab) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.index_layout, fragment).commit();
		for (TextView t : tabs) {
			t.setTextColor(getResources().getColor(
					t == tab ? R.color.orange : R.color.gray));
		}
	}
}
