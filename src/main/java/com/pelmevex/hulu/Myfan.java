/*
 * Lists the signed-in user's fans in a paged pull-to-refresh list with a fan-count label, and
 * opens a tapped fan's personal page. getMyfan posts a request with transaction code "10072" on a
 * worker thread, replaces listitem with the parsed page and appends it to list on the UI thread,
 * then sends what=10 so mHandler writes the count. onRefresh resets to page 0 and onLoadMore
 * advances by pageSize; both call getMyfan directly and stop the list's header or footer after a
 * fixed delay. An empty server reply is reported through what=1.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.adapter.AllFanAdapter;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;
import com.pelmevex.widget.XListView;
import com.pelmevex.widget.XListView.IXListViewListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfan extends Activity implements IXListViewListener {
	private AllFanAdapter adapter;
	/**
	 * list holds every row shown and backs the adapter; listitem holds only the last fetched page.
	 */
	private List<Map<String, String>> list, listitem;
	private String url;
	// 下拉刷新
	private XListView listView;
	/* 页码 */
	private int pageStartRow = 0;
	/** 每页个数 */
	private int pageSize = 10;
	/** 后台需要传过去的几个参数 */
	private String userid, accout, latitude, longitude, location;
	/** 左上角返回键 */
	private ImageView back;
	/** 获取缓存信息 */
	private SharedPreferences preferences;
	/** 加载框 */
	private ProgressDialog pd;
	/** 粉丝总数 */
	private String sum;
	/** 粉丝总数 */
	private TextView sumText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfan);
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		url = preferences.getString("url", null);
		pd = new ProgressDialog(Myfan.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		init();
		// The first load goes through onRefresh, which also dismisses pd after one second whether
		// or not data has arrived.
		onRefresh();
	}

	/** 对象初始化和一些控件的初始化的赋值操作 */
	private void init() {
		list = new ArrayList<Map<String, String>>();
		listitem = new ArrayList<Map<String, String>>();
		sumText = (TextView) findViewById(R.id.myfan_sumtext);
		back = (ImageView) findViewById(R.id.myfan_back);
		listView = (XListView) findViewById(R.id.myfan_listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			/** 跳转到相应用户的个人博客页面 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Myfan.this, OrderPersonActivity.class);
				// position - 1 skips the XListView header row.
				intent.putExtra("userId", list.get(position - 1).get("userId"));
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new AllFanAdapter(Myfan.this, list, url);
		listView.setAdapter(adapter);
	}

	/** 获得粉丝 */
	private void getMyfan() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					// Page values are sent as strings, e.g. "10" and "10" for the second page.
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData = jsonObject.toString();
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = tm.getDeviceId();
				String param;
				try {
					param = RequestData.getBase64ZipXml(IMEI, "10072", "1",
							accout, InputData);
					result = CustomerHttpClient.sendPost(param);
					if (!TextUtils.isEmpty(result)) {
						MsgUnit info = new MsgUnit(result);
						// 获得输出数据结点
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// Empties the previous page's list before the reference is replaced.
						if (listitem != null) {
							listitem.clear();
						}
						listitem = parseJsonUtils.GetAllFan(response);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Runs on the main thread, so list and the adapter change only
								// there; sum ends as the "sum" value of list row i for the last i,
								// e.g. row 9 for a first page of 10.
								for (int i = 0; i < listitem.size(); i++) {
									list.add(listitem.get(i));
									sum = list.get(i).get("sum");
								}
								adapter.notifyDataSetChanged();
								pd.dismiss();
							}
						});
						// runOnUiThread from this thread and mHandler both queue on the main
						// looper, so the append runs before what=10 reads sum.
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				} catch (IOException e) {
					// An IOException is only logged; no message is sent, leaving pd to the timed
					// dismissal in onRefresh.
					e.printStackTrace();
				}

			}
		}).start();
	}

	/** 利用handle传递消息达到一些特定的有刷新界面的操作 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				Toast.makeText(Myfan.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 10:
				// A null or empty sum shows a count of 0.
				if (MyUtil.isNullOrEmpty(sum)) {
					sumText.setText("粉丝数：0");
				} else {
					sumText.setText("粉丝数：" + sum);
				}
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// Reset before getMyfan, whose worker thread reads pageStartRow.
		pageStartRow = 0;
		list.clear();
		getMyfan();
		// pd is dismissed after 1000 ms regardless of whether the page has arrived.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Offsets step by pageSize: 0, 10, 20.
		pageStartRow = pageStartRow + pageSize;
		getMyfan();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows the current local time to the second under the refresh header.
		listView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		String str = sdf.format(currentDate);
		return str;
	}
}
