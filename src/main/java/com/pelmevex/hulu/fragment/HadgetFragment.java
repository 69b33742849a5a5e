/*
 * Shows a paged list of goods in an XListView, loaded with the user's id, account, position and
 * location from the "localusers" preferences. onResume rebuilds list and adapter through init and
 * then calls onRefresh. Refresh resets the offset and clears the list; load-more adds pageSize,
 * here 20. getDataFromService posts the JSON input with TransCode.POINTS_GOODS_LIST on a new
 * thread and appends the parsed rows on the UI thread, or sends message 1 to mHandler when the
 * reply is empty. The indicators stop on a timer rather than when the reply arrives.
 */
package com.pelmevex.hulu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelmevex.adapter.PointsGoodsAdapter;
import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.R;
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

public class HadgetFragment extends Fragment implements XListView.IXListViewListener {

	private XListView listView;
	private PointsGoodsAdapter adapter;
	private SharedPreferences preferences;
	private ProgressDialog pd;
	private String userid, account, latitude, longitude, location, url;
	private List<Map<String, String>> list;
	private List<Map<String, String>> listitem;
	private int pageStartRow = 0;
	/**
	 * Rows per page; offsets run 0, 20, 40, ….
	 */
	private int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.hadget_goods, null);
		listView = (XListView) v.findViewById(R.id.hadget_listview);
		preferences = getActivity().getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
		
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		// url is stored here and used by init, so onCreateView must have run before onResume.
		url = preferences.getString("url", null);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		return v;
	}

	private void init() {

		// New lists on every call discard rows from a previous visit.
		list = new ArrayList<Map<String, String>>();
		listitem = new ArrayList<Map<String, String>>();
		adapter = new PointsGoodsAdapter(getActivity(), list,url);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// init must run first because onRefresh clears list, and the adapter needs the url read
		// earlier.
		init();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Offset and list are reset before the request so the first page replaces the old rows.
		pageStartRow = 0;
		list.clear();
		getDataFromService();
		// The indicators stop after 1 s whether or not the reply has come.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page, e.g. 20 → 40, with no end-of-data check.
		pageStartRow += pageSize;
		getDataFromService();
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
		// Both indicators are stopped and the label gets the current time.
		listView.setRefreshTime(getLastUpdateTime());
	}

	/**
	 * Bound to the constructing thread's looper; message 1 is the only case handled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Without an attached Activity there is no context for the toast, so the message is
			// ignored.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case 1:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getActivity(), "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 获取更新的时间
	private String getLastUpdateTime() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);

	}

	private void getDataFromService() {
		// The Activity is taken before the worker starts and used there for the system service and
		// runOnUiThread.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					// Paging numbers are sent as strings, e.g. "20" and "20" for the second page.
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData = jsonObject.toString();
				TelephonyManager manager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					// The envelope carries the device ID, TransCode.POINTS_GOODS_LIST, the account
					// and the JSON input.
					String param = RequestData.getBase64ZipXml(IMEI, TransCode.POINTS_GOODS_LIST,
							"1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					if (!TextUtils.isEmpty(result)) {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// The previous page list is emptied and then replaced by the parsed reply.
						if (listitem != null) {
							listitem.clear();
						}
						listitem = parseJsonUtils.GetAllgGood(response);
						
						// The list backing the adapter is changed only on the UI thread; the
						// runnable reads listitem when it runs.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Rows are appended, so after one load-more list holds rows 0–39.
								for (int i = 0; i < listitem.size(); i++) {
									list.add(listitem.get(i));
								}
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						// An empty reply is reported as message 1; an IOException is only printed.
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}).start();

	}
	
}
