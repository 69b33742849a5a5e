/*
 * Shows a paged list of goods in an XListView, loaded from the server with the user id, account
 * and position stored in the "localusers" preferences. Each onResume builds a new list and adapter
 * and then reloads from row 0. Pull-down refresh clears the list and resets the offset, and
 * pull-up adds pageSize to the offset. getDataFromService sends the request on a new thread and
 * appends the parsed rows on the UI thread; an empty reply goes to mHandler as message 1. A timer
 * stops the pull indicators, not the arrival of the reply.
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

public class CangetFragment extends Fragment implements XListView.IXListViewListener{
		private XListView listView;
		
		private SharedPreferences preferences;
		// Adapter的数据列表对象
		private List<Map<String, String>> list;
		// 中转数据列表
		private List<Map<String, String>> listitem;
		private PointsGoodsAdapter adapter;
		// 加载的自定义的进度对话框
		private ProgressDialog pd;
		//进行分页的每页显示的数量
		private int pageStartRow = 0;
		private int pageSize = 10;
		private String userid,account,latitude,longitude,location,url;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.canget_goods, null);
			listView = (XListView) v.findViewById(R.id.canget_listview);
			// Preferences are read once per view creation; with org.json, putting a null value
			// drops the key, so a missing preference is left out of the request.
			preferences = getActivity().getSharedPreferences("localusers", Context.MODE_PRIVATE);
			userid = preferences.getString("userid", null);
			account = preferences.getString("account", null);
			latitude = preferences.getString("latitude", null);
			longitude = preferences.getString("longitude", null); 
			location = preferences.getString("location", null); 
			// url is handed to the adapter in init, so onCreateView must run before onResume for
			// it to be set.
			url = preferences.getString("url", null);
			listView.setXListViewListener(this);
			listView.setPullLoadEnable(true);
			return v;
		}
		
		@Override
		public void onResume() {			
			super.onResume();
			// init must come before onRefresh, which clears list; it also replaces list and
			// adapter, so rows from an earlier visit are dropped on every resume.
			init();
			onRefresh();
		}
		
		
		private void init() {
			// 实例化listitem对象
			list = new ArrayList<Map<String, String>>();
			listitem = new ArrayList<Map<String, String>>();
			adapter = new PointsGoodsAdapter(getActivity(), list,url);
			listView.setAdapter(adapter);
		}
		
		
		
		private void getDataFromService() {
			// The Activity is taken on the calling thread and reused inside the worker for the
			// system service and runOnUiThread.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				public void run() {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("longitude", longitude);
						jsonObject.put("latitude", latitude);
						// Paging values are sent as strings, e.g. "10" and "10" for the second
						// page.
						jsonObject.put("pageStartRow", pageStartRow + "");
						jsonObject.put("pageSize", pageSize + "");
						jsonObject.put("userid", userid);
						jsonObject.put("location", location);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String InputData = jsonObject.toString();
					TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
					String IMEI = manager.getDeviceId();
					try {
						// The JSON input is wrapped with the device ID, the account and
						// TransCode.DUIHUAN_GOODS_LIST into the envelope that is posted.
						String param = RequestData.getBase64ZipXml(IMEI, TransCode.DUIHUAN_GOODS_LIST, "1",
								account, InputData);
						String result = CustomerHttpClient.sendPost(param);
						if (!TextUtils.isEmpty(result)) {
							MsgUnit info = new MsgUnit(result);
							// The page of goods is the JSON text of the reply's output data node,
							// which is then parsed into row maps.
							Element element = info.getOutputDataNode();
							String response = element.getText();
					    	// The previous page list is emptied and then replaced by the freshly
					    	// parsed one.
					    	if(listitem != null){
					    		listitem.clear();
					    	}
					    	listitem = parseJsonUtils.GetAllgGood(response);
							// Rows are added on the UI thread because list backs the adapter shown
							// by the ListView.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Appending, not replacing, lets pages build up: after one
									// load-more, list holds rows 0–19.
									for(int i=0;i<listitem.size();i++){
										list.add(listitem.get(i));
									}
									adapter.notifyDataSetChanged();
								}
							});						
						} else {
							// An empty reply is reported through mHandler, so the toast is shown
							// on the main thread; an IOException is only printed.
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
		
		/**
		 * 下拉刷新接口
		 */
		@Override
		public void onRefresh() {
			// Offset and list are reset before the request so the first page replaces the old rows
			// instead of following them.
			pageStartRow = 0;
			list.clear();
			getDataFromService();		
			// The indicators stop after 1 s whether or not the reply has arrived.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {					
					onLoad();
				}
			}, 1000);
		}
		
		
		//上啦加载接口
		@Override
		public void onLoadMore() {
			// Advances by one page, e.g. 0 → 10; there is no end-of-data check here.
			pageStartRow += pageSize;	
			getDataFromService();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onLoad();
				}
			}, 2000);
			
		}


		/**
		 * Created with no looper argument, so it handles messages on the thread that constructs
		 * the fragment.
		 */
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A detached fragment has no context for the toast, so the message is dropped.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				
				case 1:
					if (pd != null) {
						pd.dismiss();
					}
					Toast.makeText(getActivity(), "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} 
		}; 
		
		
		
		//停止下拉刷新，上啦加载以及获取更新时间
		private void onLoad() {
			// Both indicators are stopped, whichever gesture started the load, and the label gets
			// the current time.
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getLastUpdateTime());
		}
		//获取更新的时间
		private String getLastUpdateTime() {

			// Formats the current local time with year, month and day markers, followed by the
			// hour, minute and second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
			Date currentDate = new Date(System.currentTimeMillis());
			return sdf.format(currentDate);

		}
		

}
