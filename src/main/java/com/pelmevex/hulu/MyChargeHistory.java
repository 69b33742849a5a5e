/*
 * Shows the user's charge history as a paged list that reloads on pull-down and grows on pull-up.
 * onCreate reads the user id, account and location from the "localusers" preferences, builds the
 * views, then calls onRefresh. Each load runs GetMyChargeHistory on a worker thread, which posts a
 * PROFITE_LIST request for one page, parses the reply into listmap and appends it to list on the
 * UI thread. An empty reply goes to mHandler as message 2 instead. Both pull actions stop the
 * list's header and footer after a fixed 2000 ms delay, whether or not the reply has arrived.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmevex.adapter.MyChargeAdapter;
import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyChargeHistory extends Activity implements XListView.IXListViewListener {

	private XListView listView;// 列表
	private List<Map<String, Object>> list;// 已加载的全部账单
	private List<Map<String, Object>> listmap;// 当前页的账单列表
	private MyChargeAdapter adapter;// 适配器
	private ProgressDialog pd;// 进度条

	private int pageStartRow = 0;// 查询结果的起始行数
	private int pageSize = 10; // 每页条数
	private ImageView back;// 返回
	private SharedPreferences preferences;// preferences存储对象
	private String userid;// 用户id
	private String accout;// 用户账号
	private String latitude;// 纬度
	private String longitude;// 经度
	private String location;// 位置
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mychargehistory);
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		// 初始化preferences存储对象
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);// 初始化preferences存储对象
		// 提取存储中的信息
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
		// onRefresh needs list and listView, so it can only run after init has created them.
		onRefresh();
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
	}

	private void init() {
		list = new ArrayList<Map<String, Object>>();
		listmap = new ArrayList<Map<String, Object>>();
		back = (ImageView) findViewById(R.id.mychargehistory_back);
		listView = (XListView) findViewById(R.id.mychargehistory_listview);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取交易记录
	 */
	private void GetMyChargeHistory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					//参数:longitude,latitude,userid,location,pageSize,pageStartRow
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					// Paging values go out as strings, so the third page sends pageStartRow "20"
					// with pageSize "10".
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// The device id is handed to the request wrapper along with the transaction code
				// and account.
				String IMEI = tm.getDeviceId();
				try {
					String param = RequestData.getBase64ZipXml(IMEI, TransCode.PROFITE_LIST,
							"1", accout, InputData);
					String result = CustomerHttpClient.sendPost(param);
					// A null or empty reply sends message 2, which dismisses the dialog and shows
					// the server-busy toast.
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						if (listmap != null) {
							listmap.clear();
						}
						// listmap now holds only the page just parsed, and onLoadMore reads its
						// size later to decide whether to report no more bills.
						listmap = parseJsonUtils.getMyChargeHistory(response);
						
						// The shared list and the adapter are changed only on the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 更新UI
								// Each parsed page is appended to list, the list the adapter shows.
								list.addAll(listmap);
								adapter.notifyDataSetChanged();
								pd.dismiss();
							}
						});
					}
				} catch (IOException e) {
					// An IOException sends no message, so only the delayed callback from onRefresh
					// or onLoadMore ends the loading state.
					e.printStackTrace();
				}

			}

		}).start();
	}

	// 加载失败
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// What 2 is the only case handled, so any other message is ignored.
			case 2:
				pd.dismiss();
				Toast.makeText(MyChargeHistory.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		pageStartRow = 0;
		list.clear();
		GetMyChargeHistory();
		// A new adapter is built on each refresh, wrapping the same list object that the worker
		// appends to.
		adapter = new MyChargeAdapter(this, list);
		listView.setAdapter(adapter);
		// 隐藏进度条
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// The offset moves forward one page per pull, so it goes 0, 10, 20 with a page size of 10.
		pageStartRow = pageStartRow + pageSize;
		GetMyChargeHistory();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// An empty page from the most recently finished request is taken to mean the
				// server has no more rows.
				if (listmap.size() == 0) {
					Toast.makeText(MyChargeHistory.this, "当前没有更多的账单",
							Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 结束刷新和加载，并更新刷新时间
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The pull header shows the current time as the last update time.
		listView.setRefreshTime(getLastUpdateTime());
	}

	/**
	 * 返回当前时间
	 */
	private String getLastUpdateTime() {
		// Formats year, month and day with Chinese unit characters, followed by the time of day in
		// 24-hour form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}
}
