package com.pelmevex.hulu.fragment;

import android.content.Context;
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

import com.pelmevex.hulu.R;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 我的: the stored head picture, account and points, and the daily check-in (10023).
 */
public class UserFragemnt extends Fragment {

	private SharedPreferences preferences;
	private ImageView headImageView;
	private TextView pointsTextView;
	private Map<String, String> map;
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
		pointsTextView.setText("积分：" + preferences.getString("points", "0"));
		view.findViewById(R.id.index_user_checkin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sign();
					}
				});
		final String head = preferences.getString("headPicture", null);
		if (!TextUtils.isEmpty(head)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					bitmap = MyUtil.getInternetPicture(preferences.getString("url", "") + head);
					if (bitmap != null) {
						mHandler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
		return view;
	}

	private void Sign() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = "{\"userid\":" + preferences.getString("userid", null) + "}";
				TelephonyManager manager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(
							manager.getDeviceId(), "10023", "1",
							preferences.getString("account", null), param));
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
				if (map.containsKey("0")) {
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
				headImageView.setImageBitmap(MyUtil.toRoundBitmap(getActivity(), bitmap));
				break;
			}
		}
	};
}
