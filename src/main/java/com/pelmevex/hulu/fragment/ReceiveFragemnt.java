/*
 * Shows a paged list of nearby orders for a chosen school, with a type filter and a price order,
 * and fetches the list again whenever the school, the filter or the order changes. Each fetch
 * sends the current university, orderby, type, pageStartRow and pageSize, plus the stored user
 * data, from a worker thread. The reply is parsed into listItems, and mHandler then appends that
 * page to list on the main thread and notifies the adapter. A reload from the start resets
 * pageStartRow to 0 and begins with an empty list, while load-more moves pageStartRow on by
 * pageSize and keeps the rows already shown. A stored status of "0" opens a profile reminder after
 * each page that loads.
 */
package com.pelmevex.hulu.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.adapter.ItemAdapter;
import com.pelmevex.adapter.MyBaseAdapter;
import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.ChooseSchool;
import com.pelmevex.hulu.R;
import com.pelmevex.hulu.SetUserInfoActivity;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.hulu.update.UpdateManager;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that pulling down calls onRefresh and pulling up calls
 * onLoadMore.
 */
public class ReceiveFragemnt extends Fragment implements XListView.IXListViewListener{
	private SharedPreferences preferences;
	/**
	 * Read from storage once, when the fragment starts; the value "0" makes each loaded page open
	 * InfoDialog.
	 */
	private String status;
	private AlertDialog dialog;
	private String university;
	/**
	 * Row offset of the page asked for next; with pageSize 15 the pages start at 0, 15, 30 and so
	 * on.
	 */
	private int pageStartRow;
	private int pageSize = 15;
	private String orderby;
	private XListView listView;
	private MyBaseAdapter baseAdapter;
	/**
	 * Holds only the latest page: the worker thread in getNearOrder replaces it, and mHandler
	 * copies its rows into list.
	 */
	private List<Map<String, String>> listItems;
	/**
	 * All rows shown so far; the adapter is built over this same list object, so rows are added or
	 * cleared here and then the adapter is notified.
	 */
	private List<Map<String, String>> list;
	private ProgressDialog pd;
	private String phone;
	private TextView schoolText;
	private String longitude;
	private String latitude;
	private String userid; 
	private String location;
	private PopupWindow popupWindow_type;
	private PopupWindow popupWindow_money;
	private LinearLayout moneylayout;
	/**
	 * Becomes true after the first pick in the type popup; until then, picking the default entry
	 * does not reload. priceflag works the same way for the price popup.
	 */
	private boolean typeflag = false;
	private boolean priceflag = false;
	private ImageView down;
	private ImageView up;
	private TextView typeBtn;
	private String type;
	private TextView changedSchoolText;
	private UpdateManager um;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_receive, container,false);
		init(view);
		um = new UpdateManager(getActivity());
		// um.checkUpdate runs on its own thread, so the main thread goes on drawing the view.
		new Thread(){
			@Override
			public void run() {
				um.checkUpdate();
			}
		}.start();
		listView.setXListViewListener(this);
		// Enables the footer that triggers onLoadMore.
		listView.setPullLoadEnable(true);
		return view;
	}
	private void init(View view) {
		// Both lists exist before initUserData starts the first fetch, whose reply appends to
		// list.
		list = new ArrayList<Map<String,String>>();
		listItems = new ArrayList<Map<String,String>>();
		down = (ImageView) view.findViewById(R.id.choose_money_down);
		up = (ImageView) view.findViewById(R.id.choose_money_up);
		typeBtn = (TextView) view.findViewById(R.id.choose_type);
		moneylayout = (LinearLayout) view.findViewById(R.id.choose_money_layout);
		// The popup setups attach listeners to typeBtn and moneylayout, so those views must be
		// found before them.
		init_TypePopwindow();
		init_MoneyPopwindow();
		listView = (XListView) view.findViewById(R.id.receive_listview);
		changedSchoolText = (TextView)view.findViewById(R.id.changedschoolText);
		schoolText = (TextView)view.findViewById(R.id.receive_schoolText);
		// Sets the school and starts the first fetch; the reply is posted to this main thread, so
		// baseAdapter below is set before the handler can use it.
		initUserData();
		changedSchoolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(),ChooseSchool.class), 123);
			}
		});
		// The adapter gets the school name as it is at this point; onRefresh builds a new adapter
		// with the name current then.
		baseAdapter = new MyBaseAdapter(getActivity(), list, schoolText.getText().toString());
		listView.setAdapter(baseAdapter);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChooseSchool answers request 123 with result 321 and puts the chosen school in "name".
		// The old list is cleared first so orders from two schools never mix, and the new school
		// loads from row 0.
		if (requestCode == 123 && resultCode == 321) {
			// A new dialog is stored in pd so that the handler dismisses this one when the page
			// arrives.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("正在加载，请稍等…");
			pd.setCancelable(true);
			pd.show();
			if (list != null) {
				list.clear();
				baseAdapter.notifyDataSetChanged();
			}
			university = data.getStringExtra("name");
			schoolText.setText(university);
			pageStartRow = 0;
			getNearOrder();
		}else if(requestCode == 121 && resultCode == 123) {
			dialog.dismiss();
		}
	}
	private void initUserData() {
		// Missing keys become empty strings, except the school, which falls back to 清华大学.
		preferences = getActivity().getSharedPreferences("localusers", Context.MODE_PRIVATE);
		status = preferences.getString("status", "");
		phone = preferences.getString("account", "");
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		userid = preferences.getString("userid","");
		location = preferences.getString("location","");
		university = preferences.getString("school", "清华大学");
		schoolText.setText(university);
		initOrderData();
	}
	private void initOrderData() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("正在加载，请稍等…");
		pd.setCancelable(true);
		pd.show();
		// Paging and both filters start at "0"; university is read back from schoolText, which
		// initUserData has just set.
		pageStartRow = 0;
		orderby = "0";
		type = "0";
		university = schoolText.getText().toString();
		getNearOrder();
	}
	/**
	 * Message 1 means the server returned nothing. Message 10 means a page was parsed into
	 * listItems. Both paths dismiss pd, so pd must already exist before any fetch completes.
	 * A reply that arrives after the fragment has left its activity is dropped.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				pd.dismiss();
				Toast.makeText(getActivity(), "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				//第一次刷新记录为0时
				if (listItems != null) {
					if (listItems.size() == 0) {
						baseAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "当前没有更多的订单", Toast.LENGTH_SHORT).show();
					} 
					// Rows are appended after those already shown, so load-more pages add up; a
					// reload has cleared list before it fetched.
					for (int i = 0; i < listItems.size(); i++) {
						list.add(listItems.get(i));
					}
					if (listItems.size() > 0) {
						baseAdapter.notifyDataSetChanged();
					}
				}
				pd.dismiss();
				if ("0".equals(status)) {
					InfoDialog();
				}
				break;
			default:
				break;
			}	
		}
	};
	public void onRefresh() {
		// The work runs on the main thread after 2000 ms; the getActivity check covers the
		// fragment leaving its activity during that wait.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				list.clear();
				pageStartRow = 0;
				// getNearOrder only starts a thread, so the new adapter is set over the empty list
				// at once, and the page arrives later through mHandler, which then notifies this
				// new adapter.
				getNearOrder();
				baseAdapter = new MyBaseAdapter(getActivity(), list, schoolText.getText().toString());
				listView.setAdapter(baseAdapter);
				// Stops the spinners straight away, not when the data arrives.
				onLoad();
			}
		}, 2000);
	}
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				// From offset 0, the next request asks for rows from 15, then 30; the offset moves
				// on even when the last page came back empty.
				pageStartRow += pageSize;
				getNearOrder();
				// The fetch has not returned yet, so new rows appear only when mHandler notifies
				// again.
				baseAdapter.notifyDataSetChanged();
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
		// Formats the current local time as year, month, day and time of day, shown as the list's
		// last refresh time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss"); 
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}
	private void init_TypePopwindow() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.type_popupwindow, null);
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE); 
		int width = wm.getDefaultDisplay().getWidth();
		// The popup is half the screen width: 540 pixels on a screen 1080 pixels wide.
		popupWindow_type = new PopupWindow(view, width/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listview = (ListView) view.findViewById(R.id.type_listview);
		List<Map<String, String>> list1 = new ArrayList<Map<String,String>>();
		// Each entry becomes a map under the key "item" for ItemAdapter; the position of an entry
		// in this array is the type code sent to the server.
		String[] array = {"全部","外卖","快递","私事代办"};
		for (int i = 0; i < array.length; i++) {
			Map<String, String> m = new HashMap<String,String>();
			m.put("item", array[i]);
			list1.add(m);
		}
		ItemAdapter adapter = new ItemAdapter(getActivity(), list1);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow_type.dismiss();
				switch (position) {
				// "全部" before any other pick (typeflag still false) only sets type without
				// reloading, as the list already shows all types; every other pick clears and
				// reloads from row 0. The type codes "0" to "3" follow the order of array.
				case 0:
					type = "0";
					if (typeflag) {
						list.clear();
						pageStartRow = 0;
						getNearOrder();
					}
					typeflag = true;
					break;
				case 1:
					type = "1";
					typeflag = true;
					list.clear();
					pageStartRow = 0;
					getNearOrder();
					break;
				case 2:
					type = "2";
					typeflag = true;
					list.clear();
					pageStartRow = 0;
					getNearOrder();
					break;
				case 3:
					type = "3";
					typeflag = true;
					list.clear();
					pageStartRow = 0;
					getNearOrder();
					break;
				}
			}
		});
		typeBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				popupWindow_type.showAsDropDown(v);
				popupWindow_type.showAtLocation(typeBtn, Gravity.LEFT, 0, 0);
				// Dims the activity window to 0.7 alpha while the popup is open; the dismiss
				// listener sets it back to 1.
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 0.7f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		popupWindow_type.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		// Focusable and outside-touchable let a tap outside or the back key close the popup, and
		// closing it runs the dismiss listener that undoes the dimming.
		popupWindow_type.setFocusable(true);
		popupWindow_type.setOutsideTouchable(true);
	}
	private void init_MoneyPopwindow() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.money_popupwindow, null);
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE); 
		int width = wm.getDefaultDisplay().getWidth();
		popupWindow_money = new PopupWindow(view, width/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listview = (ListView) view.findViewById(R.id.money_listview);
		List<Map<String, String>> list2 = new ArrayList<Map<String,String>>();
		// Positions 0 to 2 are sent as orderby codes "0" to "2".
		String[] array = {"默认","由高到低","由低到高"};
		for (int i = 0; i < array.length; i++) {
			Map<String, String> m = new HashMap<String,String>();
			m.put("item", array[i]);
			list2.add(m);
		}
		ItemAdapter adapter = new ItemAdapter(getActivity(), list2);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow_money.dismiss();
				switch (position) {
				// The default order reloads only after an earlier pick, like the type filter. Codes
				// 1 and 2 are high-to-low and low-to-high, and each hides the arrow that does not
				// apply.
				case 0:
					// The default order shows both arrows again after a high-to-low or low-to-high
					// pick has hidden one.
					up.setVisibility(View.VISIBLE);
					down.setVisibility(View.VISIBLE);
					orderby = "0";
					if (priceflag) {
						list.clear();
						pageStartRow = 0;
						getNearOrder();
					}
					priceflag = true;
					break;
				case 1:
					up.setVisibility(View.GONE);
					down.setVisibility(View.VISIBLE);
					orderby = "1";
					priceflag = true;
					list.clear();
					pageStartRow = 0;
					getNearOrder();
					break;
				case 2:
					up.setVisibility(View.VISIBLE);
					down.setVisibility(View.GONE);
					orderby = "2";
					priceflag = true;
					list.clear();
					pageStartRow = 0;
					getNearOrder();
					break;
				}
			}
		});
		moneylayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				popupWindow_money.showAsDropDown(v);
				popupWindow_money.showAtLocation(moneylayout, Gravity.RIGHT, 0, 0);
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 0.7f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		popupWindow_money.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		popupWindow_money.setFocusable(true);
		popupWindow_money.setOutsideTouchable(true);
	}
	/**
	 * 
	 * 拉取附近的订单 
	 */
	private void getNearOrder() {
		// The activity is read on the calling thread so the worker has a Context for the telephony
		// service.
		final Context context = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fields are read when the thread runs, so a filter set just before this call
				// is part of the request; all numbers are sent as strings.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("university", university);
					jsonObject.put("orderby",orderby);
					jsonObject.put("type", type);
					jsonObject.put("longitude",longitude);
					jsonObject.put("latitude", latitude);
				    jsonObject.put("pageStartRow",String.valueOf(pageStartRow));
					jsonObject.put("pageSize", String.valueOf(pageSize));
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
					String InputData = jsonObject.toString();
					TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String IMEI = manager.getDeviceId();
					try {
						String param = RequestData.getBase64ZipXml(IMEI, TransCode.GET_NEAR_MESSGAGE,"1", phone, InputData);
						String result = CustomerHttpClient.sendPost(param);
						// An empty or null reply sends message 1. Otherwise the output node's text
						// is parsed into listItems before message 10 is sent, so the handler reads
						// the new page.
						if (TextUtils.isEmpty(result)) {
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							MsgUnit info = new MsgUnit(result);
							Element element = info.getOutputDataNode();
							String response = element.getText();
							listItems = parseJsonUtils.getNearOder(response);
							Message msg = new Message();
							msg.what = 10;
							mHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 完善个人信息的提示框的对话框
	 */
	private void InfoDialog() {
		// Each call builds a new dialog and stores it in dialog, so that onActivityResult can
		// close the latest one.
		dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog does not close on a touch outside it, and key presses go to
		// MyUtil.keylistener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		// The content is set after show because show puts in the dialog's own layout, which would
		// replace an earlier setContentView.
		window.setContentView(R.layout.code_dialog);
		TextView textView = (TextView)window.findViewById(R.id.code_dialog_text);
		Button ensure = (Button)window.findViewById(R.id.code_dialog_ensure);
		textView.setText("主人，您的个人资料未完善,请尽快补充完整哟");
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the profile screen with flag "1" as request 121; the dialog stays open
				// until that request returns result 123.
				startActivityForResult(new Intent(getActivity(),SetUserInfoActivity.class).putExtra("flag", "1"), 121);
			}
		});
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		window.setLayout(-1, -2);
		window.setGravity(Gravity.CENTER);
	}
}
