/*
 * Shows the people who applied for one order, fetched page by page from the server, and lets the
 * user accept one of them. onCreate reads the account, location and base url from the "localusers"
 * preferences, builds the list and adapter in init, then loads the first page through onRefresh.
 * Pull-to-refresh and load-more from XListView call back into onRefresh and onLoadMore. Accepting
 * goes from the adapter's delegate call to agree, which posts to the server and reports the
 * outcome through mhandler. Background threads and the UI share list, listItems, pageStartRow and
 * mapresult.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmevex.adapter.ApplyPeopleAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class ApplyPeopleActivity extends Activity implements
		XListView.IXListViewListener, ApplyPeopleAdapter.ApplyPeopleAdapterDelegate {
	private List<HashMap<String, String>> list;
	private List<HashMap<String, String>> listItems;
	private XListView listView;
	private ApplyPeopleAdapter adapter;
	private int pageStartRow = 0;
	private int pageSize = 10;
	private String orderId;
	private String latitude;
	private String longitude;
	private String location;
	private String currentUserid;
	private String url;
	private String phone;
	private ProgressDialog pd;
	private ImageView backImageView;
	private SharedPreferences preferences;
	private Map<String, String> mapresult;

	/**
	 * Message 1 means the server sent an empty response and only shows a toast; message 3 carries
	 * the accept result in mapresult.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ApplyPeopleActivity.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				pd.dismiss();
				// Key "0" means success: result code 212 is set and the screen closes. Key "-1"
				// shows the server's message and the screen stays open. Any other map only
				// dismisses the dialog.
				if(mapresult.containsKey("0")){
					Toast.makeText(ApplyPeopleActivity.this, mapresult.get("0"), Toast.LENGTH_SHORT).show();
					setResult(212, new Intent(ApplyPeopleActivity.this, OrderDetailActivity.class));
					finish();
				}
				else if(mapresult.containsKey("-1")){
					Toast.makeText(ApplyPeopleActivity.this, mapresult.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applypeople);
		mapresult =new HashMap<String, String>();
		orderId = getIntent().getStringExtra("orderid");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		currentUserid = preferences.getString("userid", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		phone = preferences.getString("account", null);
		// The base url must be read before init, because init passes it to the first adapter.
		url = preferences.getString("url", null);
		// init must run before onRefresh, which clears list and later replaces adapter.
		init();
		onRefresh();
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
	}

	/**
	 * The adapter calls back only while the activity is in the foreground. The delegate is set
	 * here and on the adapter that onRefresh rebuilds, and cleared in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.setDelegate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.setDelegate(null);
	}

	private void init() {
		list = new ArrayList<HashMap<String, String>>();
		listItems = new ArrayList<HashMap<String, String>>();
		backImageView = (ImageView) findViewById(R.id.apply_people_back);
		listView = (XListView) findViewById(R.id.applypeople_listview);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ApplyPeopleAdapter(ApplyPeopleActivity.this, list, url,
				listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ApplyPeopleActivity.this,
						OrderPersonActivity.class);
				// Positions from the list view are one ahead of list indexes, so position 1 maps
				// to list entry 0.
				intent.putExtra("serviceId", list.get(position - 1).get(
						"serviceId"));
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取申请订单的人列表
	 */
	private void GetApplyPeopleData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The JSON is built by concatenation: only location is quoted, so the other values
				// go in as raw text and a missing preference appears as null. For the first page
				// the text ends with "pageStartRow":0,"pageSize":10.
				String param = "{\"account\":" + phone + ",\"userid\":"
						+ currentUserid + ",\"longitude\":" + longitude
						+ ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"orderid\":" + orderId
						+ ",\"pageStartRow\":" + pageStartRow
						+ ",\"pageSize\":" + pageSize + "}";
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				final String IMEI = manager.getDeviceId();
				try {
					String result = CustomerHttpClient
							.sendPost(RequestData.getBase64ZipXml(IMEI,
									TransCode.APPLY_LIST_ORDERID, "1", phone,
									param));
					if (!TextUtils.isEmpty(result)) {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// listItems is replaced by just this page, which onLoadMore later checks
						// for emptiness.
						listItems = parseJsonUtils
								.GetAllApplyPeople(response);
						// Rows are appended on the UI thread because list backs the adapter.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < listItems.size(); i++) {
									list.add(listItems.get(i));
								}
								adapter.notifyDataSetChanged();

							}
						});
					} else {
						Message message = new Message();
						message.what = 1;
						mhandler.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		pageStartRow = 0;
		list.clear();
		GetApplyPeopleData();
		// After a fixed 2000 ms, not when the fetch ends, a new adapter over the same list is set
		// and given the delegate, and the indicators are stopped.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter = new ApplyPeopleAdapter(ApplyPeopleActivity.this,
						list, url, listView);
				listView.setAdapter(adapter);
				adapter.setDelegate(ApplyPeopleActivity.this);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Advances by a fixed 10 to match pageSize, so pages start at rows 0, 10, 20; changing
		// pageSize needs this changed too.
		pageStartRow = pageStartRow + 10;
		GetApplyPeopleData();
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// An empty listItems means the last page fetched had no rows, so the user is told
				// there are no more applicants.
				if (listItems.size() == 0) {
					Toast.makeText(ApplyPeopleActivity.this, "当前没有更多的申请人",
							Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh and load-more indicators, whichever was active, and shows the current
	 * time as the last update.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		String lastUpdateTime = sdf.format(currentDate);
		return lastUpdateTime;
	}

	/**
	 * 同意申请
	 */
	@Override
	public void agree(String serviceId) {
		Agree(serviceId);
	}

	private void Agree(final String serviceId) {
		// The dialog is kept in pd so that message 3 can dismiss it once the server answers.
		pd = new ProgressDialog(ApplyPeopleActivity.this);
		pd.setMessage("正在加载，请稍等…");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// orderid and serviceid are inserted unquoted, like every value except location.
				String param = "{\"orderid\":" + orderId + ",\"userid\":"
						+ currentUserid + ",\"longitude\":" + longitude
						+ ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"serviceid\":" + serviceId + "}";
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				final String IMEI = manager.getDeviceId();
				try {
					String result = CustomerHttpClient
							.sendPost(RequestData.getBase64ZipXml(IMEI,
									TransCode.ACCEPT_ORDER, "1", phone, param));
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 1;
						mhandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						mapresult =new HashMap<String, String>();
						// mapresult is filled on the worker thread before message 3 is sent, so
						// the handler reads the finished map.
						mapresult = parseJsonUtils.CheckRealName(response);
						Message msg = new Message();
						msg.what = 3;
						mhandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
