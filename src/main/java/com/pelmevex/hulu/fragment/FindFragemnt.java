/*
 * Lists square posts for a chosen school and lets the user switch school or, with at least one
 * point, confirm a dialog and open MySquare. onCreateView runs init and then onRefresh. getSquare
 * builds the request JSON by hand on a worker thread, stores the parsed page in listitem and posts
 * message 1, and mHandler then appends that page on the main thread. Results from ChooseSchool or
 * MySquare under request code 222 clear the list and reload from row 0. Refresh and load-more stop
 * their indicators after 2 s.
 */
package com.pelmevex.hulu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.adapter.MySquareAdapter;
import com.pelmevex.hulu.ChooseSchool;
import com.pelmevex.hulu.MySquare;
import com.pelmevex.hulu.R;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;
import com.pelmevex.widget.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class FindFragemnt extends Fragment implements XListView.IXListViewListener {

	private XListView listView;
	private MySquareAdapter mAdapter;
	private SharedPreferences preferences;
	/**
	 * Backs the adapter; pages are appended to it in mHandler.
	 */
	private List<Map<String, String>> list;
	/**
	 * Last page fetched; the worker replaces it, and mHandler and onLoadMore's delayed check read
	 * it.
	 */
	private List<Map<String, String>> listitem;

	private TextView changedschoolText;
	private TextView schoolnameText;
	private TextView wantedText;

	private String university;
	private String url, userid, accout, latitude, longitude, location;
	/**
	 * Row offset sent to the server: 0, 15, 30, … as load-more adds pageSize.
	 */
	private int pageStartRow = 0;
	private int pageSize = 15;

	private AlertDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.index_find, container, false);
		init(view);
		// Loading starts before the listener is attached; init has already created list, so the
		// clear in onRefresh works.
		onRefresh();
		// 初始化点击事件
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		return view;
	}

	private void init(View v) {
		// 存储的发布集合
		list = new ArrayList<Map<String, String>>();
		// 中间转存的集合
		listitem = new ArrayList<Map<String, String>>();
		preferences = getActivity().getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		// The school shown and sent is the stored one, or the fixed default when none is stored.
		university = preferences.getString("school", "清华大学");
		url = preferences.getString("url", null);

		listView = (XListView) v.findViewById(R.id.index_find_contentlist);

		changedschoolText = (TextView) v
				.findViewById(R.id.index_find_changedschoolText);
		schoolnameText = (TextView) v.findViewById(R.id.index_find_schoolname);
		schoolnameText.setText(university);
		wantedText = (TextView) v.findViewById(R.id.index_find_wanted);

		changedschoolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 222 is shared with the MySquare launch; onActivityResult tells them
				// apart only by result code.
				startActivityForResult(new Intent(getActivity(),
						ChooseSchool.class), 222);
			}
		});

		wantedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Points are stored as a string and parsed here, so "0" shows the toast, "3" opens
				// the dialog, and a non-numeric value throws NumberFormatException.
				if (Integer.parseInt(preferences.getString("points", "0")) < 1) {
					Toast.makeText(getActivity(),
							"您的积分不足，记得每天签到赚取积分哦", Toast.LENGTH_SHORT)
							.show();
				} else {
					WantedTips();
				}
			}
		});

		// The adapter receives the list itself, so changes to list appear after
		// notifyDataSetChanged.
		mAdapter = new MySquareAdapter(getActivity(), listView, list, url);
		listView.setAdapter(mAdapter);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 321 brings a new school name in "name". Result 12 reloads the same school. Both
		// empty the list and notify first, so old rows disappear before the new page arrives, and
		// load again from row 0.
		if (requestCode == 222 && resultCode == 321) {
			university = data.getStringExtra("name");
			schoolnameText.setText(university);

			if (list != null) {
				list.clear();
				mAdapter.notifyDataSetChanged();
			}
			pageStartRow = 0;
			getSquare();
		}else if (requestCode == 222 && resultCode == 12) {
			if (list != null) {
				list.clear();
				mAdapter.notifyDataSetChanged();
			}
			pageStartRow = 0;
			getSquare();
		}
	}

	private void getSquare() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// location is quoted with JSONObject.quote, while userid, latitude, longitude and
				// university are inserted raw; e.g. the second page gives
				// "pageSize":15,"pageStartRow":15, and a null preference appears as the bare word
				// null.
				String param = "{" + "\"userid\":" + userid + ","
						+ "\"latitude\":" + latitude + "," + "\"location\":"
						+ JSONObject.quote(location) + "," + "\"longitude\":" + longitude + ","
						+ "\"pageSize\":" + pageSize + ",\"pageStartRow\":"
						+ pageStartRow + "," + "\"university\":" + university
						+ "}";
				TelephonyManager manager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The device ID goes into the request envelope with the account.
				String IMEI = manager.getDeviceId();
				try {
					// The literal "10070" takes the argument slot where the goods fragments pass a
					// TransCode constant.
					String uploadparam = RequestData.getBase64ZipXml(IMEI,
							"10070", "1", accout, param);
					String result = CustomerHttpClient.sendPost(uploadparam);

					// An empty reply becomes message 3, a toast; an IOException is only printed
					// and nothing is posted.
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// The parsed page is assigned on the worker thread; message 1 then tells
						// the main thread to copy it into list.
						listitem = parseJsonUtils.GetAllSquare(response);
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// addAll appends, so a load-more page lands after the rows already shown.
				list.addAll(listitem);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Shows the value under key "-1" of the first row; an empty list would throw here.
				Toast.makeText(getActivity(), list.get(0).get("-1"),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 下拉刷新数据的处理
	@Override
	public void onRefresh() {
		// Resetting the offset and clearing first makes the reply start the list over from row 0.
		pageStartRow = 0;
		if (list != null) {
			list.clear();
		}
		getSquare();
		// 停止刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// One page further, e.g. 15 → 30.
		pageStartRow += pageSize;
		getSquare();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 停止加载
				if (listitem.size() == 0) {
					Toast.makeText(getActivity(), "当前没有更多的发布",
							Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getLastUpdateTime());
	}

	// 获取更新的时间
	private String getLastUpdateTime() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);

	}

	private void WantedTips() {
		// The dialog is kept in a field so the button listeners can dismiss or cancel it.
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();

		Window window = dialog.getWindow();
		// The custom layout is set on the window after show(), since AlertDialog installs its own
		// content when it is first shown.
		window.setContentView(R.layout.points_dialog);
		TextView content = (TextView) window
				.findViewById(R.id.points_dialog_text);
		Button tv_confirm = (Button) window
				.findViewById(R.id.points_dialog_ensure);
		Button tv_cancel = (Button) window
				.findViewById(R.id.points_dialog_cancle);
		// The message shows the stored points count as a string, the same value checked before
		// opening.
		content.setText("主人，每次发布需消耗1个积分,您当前有"
				+ preferences.getString("points", "0") + "个积分"
				+ ",确认进入发布?");
		// 确定按钮的点击事件
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// MySquare is started with request code 222 and the shown school name, so a return
				// with result 321 or 12 reloads the list.
				startActivityForResult(
						new Intent(getActivity(), MySquare.class)
								.putExtra("schoolname", schoolnameText.getText()
										.toString()), 222);
				dialog.dismiss();
			}
		});
		// 取消按钮的点击事件
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// The window layout is set after show() so the dialog spans the screen width and stays
		// centered.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

}
