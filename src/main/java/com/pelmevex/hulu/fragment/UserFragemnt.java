/*
 * Builds the user tab from values stored in "localusers" (account, points and head picture) and
 * adds rows that open the user screens. The check-in and the head-picture download run on worker
 * threads and report to mHandler, sharing the map and bitmap fields with it. A successful check-in
 * stores and shows the new points. Points are read again whenever the tab is shown, and a saved
 * profile brings a new head picture through onActivityResult.
 */
package com.pelmevex.hulu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.MyBalance;
import com.pelmevex.hulu.MyOrder;
import com.pelmevex.hulu.MyPoints;
import com.pelmevex.hulu.MyUserSquare;
import com.pelmevex.hulu.Myfan;
import com.pelmevex.hulu.R;
import com.pelmevex.hulu.SetUserInfoActivity;
import com.pelmevex.hulu.UserSet;
import com.pelmevex.hulu.UserSuggest;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 我的: the stored head picture, account and points, and the daily check-in (10023). The head
 * picture opens the profile and each row its screen.
 */
public class UserFragemnt extends Fragment {

	private SharedPreferences preferences;
	private ImageView headImageView;
	private TextView pointsTextView;
	private Map<String, String> map;
	/**
	 * Set by the download thread before message 3 is sent, and read only by the handler for that
	 * message.
	 */
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_user, container, false);
		preferences = getActivity().getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
		headImageView = (ImageView) view.findViewById(R.id.index_userhead);
		pointsTextView = (TextView) view.findViewById(R.id.index_userpoints);
		((TextView) view.findViewById(R.id.index_useraccount)).setText(preferences
				.getString("account", ""));
		// "0" is shown until a login or a check-in stores points.
		pointsTextView.setText("积分：" + preferences.getString("points", "0"));
		view.findViewById(R.id.index_user_checkin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sign();
					}
				});
		headImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started for a result, so this fragment receives the profile's answer in
				// onActivityResult.
				startActivityForResult(new Intent(getActivity(), SetUserInfoActivity.class), 1);
			}
		});
		open(view, R.id.user_set, UserSet.class);
		open(view, R.id.user_order, MyOrder.class);
		open(view, R.id.user_suggest, UserSuggest.class);
		open(view, R.id.user_square, MyUserSquare.class);
		open(view, R.id.user_balance, MyBalance.class);
		open(view, R.id.user_points, MyPoints.class);
		open(view, R.id.user_fan, Myfan.class);
		// A null or empty stored name skips the download and leaves the layout's default image.
		showHead(preferences.getString("headPicture", null));
		return view;
	}

	/** The row opens its screen. */
	private void open(View view, int row, final Class<?> screen) {
		view.findViewById(row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), screen));
			}
		});
	}

	/** Shown again: the points may have changed on other screens. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// IndexActivity hides and shows its tabs instead of recreating them, so onCreateView does
		// not run again and the points are refreshed here.
		if (!hidden) {
			pointsTextView.setText("积分：" + preferences.getString("points", "0"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetUserInfoActivity answers 123 with the head picture's name once the profile is saved.
		if (requestCode == 1 && resultCode == 123) {
			// data is read only for result 123, which carries the picture's name under "head".
			showHead(data.getStringExtra("head"));
		}
	}

	private void showHead(final String head) {
		if (!TextUtils.isEmpty(head)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The picture's address is the stored base url followed by its name. A null
					// bitmap sends no message, so the old picture stays.
					bitmap = MyUtil.getInternetPicture(preferences.getString("url", "") + head);
					if (bitmap != null) {
						mHandler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}

	private void Sign() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request body is built by hand around the stored user id.
				String param = "{\"userid\":" + preferences.getString("userid", null) + "}";
				TelephonyManager manager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(
							manager.getDeviceId(), TransCode.SIGN, "1",
							preferences.getString("account", null), param));
					// An empty reply sends message 2. An IOException sends no message at all.
					if (TextUtils.isEmpty(result)) {
						mHandler.sendEmptyMessage(2);
					} else {
						map = parseJsonUtils.Sign(new MsgUnit(result).getOutputDataNode().getText());
						mHandler.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 1: map holds the check-in answer, 2: empty server reply, 3: the head picture arrived
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Success has its message under "0" and the new total under "points"; failure has
				// its message under "-1".
				if (map.containsKey("0")) {
					// The total is stored as well as shown, so onHiddenChanged and later screens
					// read the new value.
					preferences.edit().putString("points", map.get("points")).commit();
					pointsTextView.setText("积分：" + map.get("points"));
					Toast.makeText(getActivity(), map.get("0"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Toast.makeText(getActivity(), "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// The downloaded picture is cut to a round bitmap before it is shown.
				headImageView.setImageBitmap(MyUtil.toRoundBitmap(getActivity(), bitmap));
				break;
			}
		}
	};
}
