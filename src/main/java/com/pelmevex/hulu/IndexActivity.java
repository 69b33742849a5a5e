package com.pelmevex.hulu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.pelmevex.hulu.fragment.FindFragemnt;
import com.pelmevex.hulu.fragment.ReceiveFragemnt;
import com.pelmevex.hulu.fragment.UserFragemnt;
import com.pelmevex.hulu.fragment.WantedFragemnt;

/**
 * 首页: the tabs along the bottom, each showing its fragment in index_layout; the orders to take
 * come first. The stored user is signed in to the chat service here, where every session starts.
 */
public class IndexActivity extends FragmentActivity {

	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_index);
		EMClient.getInstance().login(getSharedPreferences("localusers", MODE_PRIVATE)
				.getString("userid", null), "", null);
		tabs = new TextView[] { (TextView) findViewById(R.id.index_findbtn),
				(TextView) findViewById(R.id.index_receivebtn),
				(TextView) findViewById(R.id.index_wantedbtn),
				(TextView) findViewById(R.id.index_userbtn) };
		Fragment receiveFragemnt = new ReceiveFragemnt();
		setTab(tabs[0], new FindFragemnt());
		setTab(tabs[1], receiveFragemnt);
		setTab(tabs[2], new WantedFragemnt());
		setTab(tabs[3], new UserFragemnt());
		showFragment(receiveFragemnt, tabs[1]);
	}

	private void setTab(final TextView tab, final Fragment fragment) {
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(fragment, tab);
			}
		});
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
