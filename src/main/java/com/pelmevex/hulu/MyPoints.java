/*
 * Switches between two fragments that share one frame, using two buttons. Both fragments are added
 * once in init and then hidden and shown as needed, so neither is recreated when the user
 * switches. oldId holds the position in list of the fragment now showing; each click hides that
 * one before showing the chosen one and restyling both buttons.
 */
package com.pelmevex.hulu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmevex.hulu.fragment.CangetFragment;
import com.pelmevex.hulu.fragment.HadgetFragment;

import java.util.ArrayList;
import java.util.List;

public class MyPoints extends FragmentActivity {

	private ImageView back;
	private Button canButton, hadButton;

	private List<Fragment> list;

	private int oldId = 0;

	/**
	 * Created together with the activity and reused for its whole lifetime.
	 */
	CangetFragment cangetFragment = new CangetFragment();
	HadgetFragment hadgetFragment = new HadgetFragment();

	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not brought back, as init adds both fragments afresh each time.
		super.onCreate(null);
		setContentView(R.layout.mypoints);

		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.mypoints_back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		canButton = (Button) findViewById(R.id.mypoints_canget);
		hadButton = (Button) findViewById(R.id.mypoints_hadget);

		MyOnClickListener myOnClickListener = new MyOnClickListener();
		canButton.setOnClickListener(myOnClickListener);
		hadButton.setOnClickListener(myOnClickListener);

		list = new ArrayList<Fragment>();
		list.add(cangetFragment);
		list.add(hadgetFragment);

		// Adds both fragments, hides both, then shows the first, so the can-get view starts
		// visible, which matches oldId 0.
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();

		tran.add(R.id.mypoints_framelayout, cangetFragment);
		tran.add(R.id.mypoints_framelayout, hadgetFragment);

		tran.hide(cangetFragment);
		tran.hide(hadgetFragment);

		tran.show(cangetFragment);

		tran.commit();

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			// Hides the fragment shown before. Clicking the button already selected hides and
			// shows the same fragment in one transaction, so it stays visible.
			tran.hide(list.get(oldId));

			switch (v.getId()) {
			case R.id.mypoints_canget:
				tran.show(cangetFragment);

				// The chosen button gets the red fill and white text, and the other gets the
				// outline style with red text.
				canButton.setBackgroundResource(R.drawable.bg_pointsred_radius5);
				canButton.setTextColor(Color.WHITE);
				hadButton.setBackgroundResource(R.drawable.bg_points_radius5);
				hadButton.setTextColor(Color.parseColor("#ffff4444"));
				oldId = 0;
				break;
			case R.id.mypoints_hadget:
				tran.show(hadgetFragment);

				hadButton.setBackgroundResource(R.drawable.bg_pointsred_radius5);
				hadButton.setTextColor(Color.WHITE);

				canButton.setBackgroundResource(R.drawable.bg_points_radius5);
				canButton.setTextColor(Color.parseColor("#ffff4444"));

				oldId = 1;
				break;

			default:
				break;
			}
			tran.commit();
		}
	}

}
