package com.pelmevex.hulu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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
	private Fragment current;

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

	/**
	 * Tabs are added once and then hidden and shown, as MyPoints does, so a tab keeps its list
	 * and its replies still find it after another tab is shown.
	 */
	private void showFragment(Fragment fragment, TextView tab) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.index_layout, fragment);
		}
		transaction.commit();
		getSupportFragmentManager().executePendingTransactions();
		current = fragment;
		for (TextView t : tabs) {
			t.setTextColor(getResources().getColor(
					t == tab ? R.color.orange : R.color.gray));
		}
	}
}
