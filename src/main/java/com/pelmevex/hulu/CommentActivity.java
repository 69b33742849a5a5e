/*
 * Shows a paged list of comments for the user id passed in the intent. onCreate shows a progress
 * dialog and loads the first page through onRefresh. XListView's pull-to-refresh and load-more
 * then call onRefresh and onLoadMore. GetAllComment posts pageStartRow and pageSize under code
 * "10078" from a background thread. It parses the reply into listmap, then appends that to list on
 * the UI thread; list is the list the adapter displays. Both paging paths stop the list's
 * indicators after a fixed 2000 ms delay, whether or not the reply has arrived.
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

import com.pelmevex.adapter.CommentAdapter;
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

public class CommentActivity extends Activity implements XListView.IXListViewListener {
	private ImageView back;
	private XListView xListView;

	/**
	 * Offset of the first row to fetch. With pageSize 10 it goes 0, 10, 20 and so on.
	 */
	private int pageStartRow = 0;
	private int pageSize = 10;
	private String accout, userid;
	private String latitude, longitude, location;

	/**
	 * list backs the adapter and is only changed on the UI thread. listmap holds the page from the
	 * latest reply.
	 */
	private List<Map<String, Object>> list, listmap;
	private CommentAdapter adapter;
	private SharedPreferences preferences;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		pd = new ProgressDialog(CommentActivity.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		// The user whose comments are shown comes from the intent; the stored account is only used
		// as the request's account.
		userid = getIntent().getStringExtra("userid");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
		// Called directly to load the first page, before this activity is registered as the list's
		// listener.
		onRefresh();
		xListView.setXListViewListener(CommentActivity.this);
		xListView.setPullLoadEnable(true);
	}

	private void init() {
		list = new ArrayList<Map<String, Object>>();
		listmap = new ArrayList<Map<String, Object>>();
		back = (ImageView) findViewById(R.id.comment_back);
		xListView = (XListView) findViewById(R.id.comment_listview);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		adapter = new CommentAdapter(CommentActivity.this, list);
		xListView.setAdapter(adapter);
	}

	private void GetAllComment() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					// Both paging numbers are sent as strings.
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				try {
					String inputStr = RequestData.getBase64ZipXml(
							deviceId, "10078", "1",
							accout, InputData);
					String loginResult = CustomerHttpClient
							.sendPost(inputStr);
					if (TextUtils.isEmpty(loginResult)) {// 判断返回信息是否为空，空则提示网络问题
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					} else {
						MsgUnit loginUnit = new MsgUnit(loginResult);
						Element node = loginUnit.getOutputDataNode();
						String content = node.getText();
						if (listmap != null) {
							listmap.clear();
						}
						listmap = parseJsonUtils.getAllComment(content);
						// Posted to the UI thread because list is the adapter's data.
						runOnUiThread(new Runnable() {// 通知界面更新

							@Override
							public void run() {
								list.addAll(listmap);
								adapter.notifyDataSetChanged();
								// The dialog is dismissed only after a successful reply or by
								// message 2. It stays open if an IOException occurs.
								pd.dismiss();
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Only message 2, for an empty reply, is handled here; successful replies update the list
	 * through runOnUiThread instead.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				pd.dismiss();
				Toast.makeText(CommentActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	public void onRefresh() {
		// Resets the offset and empties the list before the request, so the first page is appended
		// to an empty list.
		pageStartRow = 0;
		list.clear();
		GetAllComment();
		adapter = new CommentAdapter(CommentActivity.this, list);
		xListView.setAdapter(adapter);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Advances before fetching, for example from 0 to 10 for the second page. It advances even
		// when the previous page came back empty.
		pageStartRow += pageSize;
		GetAllComment();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checks listmap 2 s later. An empty page from the server triggers the "no more
				// comments" toast. If the reply has not arrived yet, the check sees the previous
				// page instead.
				if (listmap.size() == 0) {
					Toast.makeText(CommentActivity.this, "没有更多的评论了",
							Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);

	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// The refresh label shows the time at which the delayed callback runs, not the time the
		// reply arrived.
		xListView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());// 更新一次刷新时间
		return sdf.format(currentDate);
	}

}
