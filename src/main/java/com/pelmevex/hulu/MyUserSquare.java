/*
 * Shows the signed-in user's own square posts in a paged pull-to-refresh list and lets them delete
 * one. The user id, account, coordinates, location and image base url are read once from the
 * "localusers" preferences and reused in every request. MyTask fetches a page in the background
 * into listitem, and onPostExecute appends that page to list, which backs the adapter. Tapping a
 * row opens a confirm dialog; confirming posts a delete on a worker thread, and mHandler then
 * toasts the server's message and reloads the list on success. The shared ProgressDialog pd is
 * replaced on each tap and dismissed by the dialog buttons, MyTask or mHandler.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmevex.adapter.MySquareAdapter;
import com.pelmevex.code.TransCode;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * @Description: 用户自己查看自己的广场信息，提供删除信息
 */
public class MyUserSquare extends Activity implements IXListViewListener {
	private MySquareAdapter adapter;
	/**
	 * list holds every row shown so far and is the adapter's backing data; listitem holds only the
	 * most recently fetched page.
	 */
	private List<Map<String, String>> list, listitem;
	private String url;
	/**
	 * Parsed delete reply, written by the worker thread in DeleteSquare and read by mHandler case
	 * 1; key "0" carries a success message and "-1" a failure message.
	 */
	private Map<String, String> map;
	private AlertDialog dialog;
	// 下拉刷新
	private XListView listView;
	/* 页码 */
	private int pageStartRow = 0;
	/** 每页个数 */
	private int pageSize = 20;
	/** 后台需要传过去的几个参数 */
	private String userid, accout, latitude, longitude, location;
	/** 左上角返回键 */
	private ImageView back;
	/** 获取缓存信息 */
	private SharedPreferences preferences;
	/** 加载框 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysquare_user);
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		url = preferences.getString("url", null);
		pd = new ProgressDialog(MyUserSquare.this);
		pd.setMessage("正在加载，请稍等…");
		pd.setCancelable(true);
		// The dialog stays up until the first MyTask finishes, because onPostExecute dismisses it.
		pd.show();
		// init must run before startTask and the listener calls below, since it creates list, the
		// adapter and listView.
		init();
		startTask();
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
	}

	/** 初始化控件和一些布元素设置 */
	private void init() {
		list = new ArrayList<Map<String, String>>();
		listitem = new ArrayList<Map<String, String>>();
		back = (ImageView) findViewById(R.id.mysquare_user_back);
		listView = (XListView) findViewById(R.id.mysquare_user_listview);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				pd = new ProgressDialog(MyUserSquare.this);
				pd.setMessage("正在加载，请稍等…");
				pd.setCancelable(true);
				pd.show();
				// 因为有了头部布局，所以这里要减1
				DeleteMySquare(list.get(arg2 - 1).get("id"));
			}
		});
		adapter = new MySquareAdapter(MyUserSquare.this, listView, list, url);
		listView.setAdapter(adapter);
	}

	/** 删除服务器上对应的广场信息 */
	private void DeleteSquare(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Built by string concatenation: only location is quoted, so id, latitude and
				// longitude land unquoted, e.g. id 42 gives {"id":42,...}.
				String param = "{\"id\":" + id + ",\"latitude\":" + latitude
						+ ",\"location\":" + JSONObject.quote(location) + ",\"longitude\":"
						+ longitude + "}";
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = tm.getDeviceId();
				String result;
				try {
					result = CustomerHttpClient.sendPost(RequestData
							.getBase64ZipXml(IMEI, TransCode.DELETE_MESSAGE, "1", accout, param));
					// An empty reply sends what=2 for the server-busy toast; an IOException is
					// only logged and sends no message.
					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					} else {
						MsgUnit info = new MsgUnit(result);
						// 获得输出数据结点
						Element element = info.getOutputDataNode();
						String response = element.getText();
						map = new HashMap<String, String>();
						// map is assigned before what=1 is sent, so the handler reads this reply.
						map = parseJsonUtils.CheckRealName(response);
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

	/**
	 * Created on the main thread, so messages from worker threads are handled there; what=1 is a
	 * delete result and what=2 an empty server reply.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (map.containsKey("0")) {
					Toast.makeText(MyUserSquare.this, map.get("0"), Toast.LENGTH_SHORT).show();
					// On success the list is reloaded from the first page, after onRefresh's
					// delay.
					onRefresh();
					pd.dismiss();
				} else {
					pd.dismiss();
					Toast.makeText(MyUserSquare.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(MyUserSquare.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// Runs 2000 ms later on the main thread: resets to page 0, clears list, binds a fresh
		// adapter, and stops the header with onLoad before the new page arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				pageStartRow = 0;
				startTask();
				adapter = new MySquareAdapter(MyUserSquare.this, listView, list,
						url);
				listView.setAdapter(adapter);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Offsets step by pageSize: 0, 20, 40; MyTask reads pageStartRow when its
				// background work runs.
				pageStartRow = pageStartRow + pageSize;
				startTask();
				// This only reflects rows already present; the new page is appended later in
				// onPostExecute.
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {
		// Label shown under the refresh header: the current local time to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		String str = sdf.format(currentDate);
		return str;
	}

	void startTask() {
		new MyTask().execute();
	}

	/** 异步网络访问，获取当前用户自己发布的信息 */
	private class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// On "fail" nothing is appended, though pd is still dismissed above; an empty page
			// shows a no-more-posts toast instead.
			if (result.equals("success")) {
				for (int i = 0; i < listitem.size(); i++) {
					list.add(listitem.get(i));
				}
				if (listitem.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				else if (listitem.size() == 0) {
					Toast.makeText(MyUserSquare.this, "当前没有更多的发布",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result;
			// Page values are sent as strings, e.g. pageStartRow "20" and pageSize "20" for the
			// second page.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("longitude", longitude);
				jsonObject.put("latitude", latitude);
				jsonObject.put("pageStartRow", pageStartRow + "");
				jsonObject.put("pageSize", pageSize + "");
				jsonObject.put("userid", userid);
				jsonObject.put("location", location);
				String InputData = jsonObject.toString();
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = tm.getDeviceId();
				try {
					String param = RequestData.getBase64ZipXml(IMEI, TransCode.FIND_ACTIVITY_USERID,
							"1", accout, InputData);

					result = CustomerHttpClient.sendPost(param);

					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
						// Besides returning "fail", what=2 is sent so the server-busy toast
						// appears.
						return "fail";
					} else {
						MsgUnit info = new MsgUnit(result);
						// 获得输出数据结点
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// listitem is replaced, not appended to, so onPostExecute copies only this
						// page into list.
						listitem = parseJsonUtils.GetAllSquare(response);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return "fail";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return "fail";
			}
			return "success";
		}

	}

	/** 构造器和调用方法，因为每个点击的item都需要设置按钮的点击事件 */
	private void DeleteMySquare(String id) {
		// A new dialog is built for each tap; its custom layout is set on the window after show().
		dialog = new AlertDialog.Builder(MyUserSquare.this).create();
		dialog.setCanceledOnTouchOutside(false);
		// Touches outside do not close it; key presses go through MyUtil.keylistener.
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.delete_dialog);
		Button cancel = (Button) window.findViewById(R.id.delete_dialog_cancel);
		Button ensure = (Button) window.findViewById(R.id.delete_dialog_ensure);
		final String getid = id;
		ensure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deletion runs asynchronously; its outcome arrives later through mHandler.
				DeleteSquare(getid);
				pd.dismiss();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pd.dismiss();
				dialog.cancel();
			}
		});
		// Set after the content view so the dialog spans the screen width and sits centred.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

}
