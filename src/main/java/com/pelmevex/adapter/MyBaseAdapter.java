/*
 * Lists orders in a list view, showing each order's total price, distance from the user, age and
 * URL-decoded title. Each row lets the user open the order's detail screen or try to take the
 * order. Taking an order runs a chain of background requests: an order check, then a real-name
 * status check, then the application itself. Each request is a hand-built JSON string wrapped by
 * RequestData and posted with CustomerHttpClient. Each worker thread replaces the shared map with
 * the parsed reply and posts a code to mHandler, which reads the map on the main thread and picks
 * the next step.
 */
package com.pelmevex.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.CheckRealName;
import com.pelmevex.hulu.OrderDetailActivity;
import com.pelmevex.hulu.R;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class MyBaseAdapter extends BaseAdapter {

	protected List<Map<String, String>> listItem;// 数据集合
	protected LayoutInflater inflater; // 视图容器
	protected ViewHolder holder;
	private Context context;
	/**
	 * Row currently being bound by getView; it is overwritten for every row, so click handlers do
	 * not rely on it.
	 */
	private Map<String, String> listmap;
	/**
	 * Last parsed server reply, replaced by each worker thread and read by mHandler; the key "0"
	 * or "-1" marks the outcome, "-1" carries a message text, and "status" holds the returned
	 * state.
	 */
	private Map<String, String> map;
	Date date = null;
	String time = null;
	private AlertDialog dialog;
	/**
	 * Shown when the take button is pressed, and dismissed by mHandler or by the cancel button of
	 * the real-name dialog, depending on where the chain ends.
	 */
	private ProgressDialog pd;
	private String moneyString;
	private String timeString;
	private String typeString;
	private String titleString;
	private String orderuserid;
	private String userid;
	private String latitude;
	private String longitude;
	/**
	 * Order picked by the last button click; worker threads read it when they build their request
	 * body.
	 */
	private String orderId;
	private String accout;
	private String location;
	private String orderlatitude;
	private String orderlongitude;
	private SharedPreferences preferences;

	public MyBaseAdapter(Context context, List<Map<String, String>> listItem) {
		super();
		map = new HashMap<String, String>();
		this.listItem = listItem;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		// User data is copied into fields once here, so preference changes made later are not seen
		// by this adapter.
		preferences = context.getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
		accout = preferences.getString("account", null);
		userid = preferences.getString("userid", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
	}

	public MyBaseAdapter(Context context,
			List<Map<String, String>> listItem, String university) {
		super();
		map = new HashMap<String, String>();
		this.listItem = listItem;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		preferences = context.getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
		accout = preferences.getString("account", null);
		userid = preferences.getString("userid", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when there is no recycled view, and its views are cached in a
		// ViewHolder kept as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview, null);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.listview_order_pricetext);
			holder.kmText = (TextView) convertView
					.findViewById(R.id.listview_order_kmtext);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.listview_order_timetext);
			holder.typeImg = (ImageView) convertView
					.findViewById(R.id.listview_order_typeimg);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.listview_order_titletext);
			holder.receiveBtn = (Button) convertView
					.findViewById(R.id.listview_order_status);
			holder.detailBtn = (Button) convertView
					.findViewById(R.id.listview_order_detailoders);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		listmap = new HashMap<String, String>();
		listmap = listItem.get(position);
		// Price shown is addMoney plus money as doubles, e.g. "2" and "5.5" give "7.5", and "3"
		// and "2" give "5.0".
		moneyString = String.valueOf(Double.valueOf(listmap.get("addMoney")
				.toString())
				+ Double.valueOf(listmap.get("money").toString()));
		timeString = listmap.get("createTime").toString();
		typeString = listmap.get("orderType").toString();
		holder.moneyText.setText("￥" + moneyString);
		orderlatitude = listmap.get("latitude");
		orderlongitude = listmap.get("longitude");
		// A latitude stored as the text "null" means the position is unknown, so the distance
		// shows 不详; only the two latitudes are tested.
		if ("null".equals(latitude) || "null".equals(orderlatitude)) {
			holder.kmText.setText("不详");
		} else {

			if (MyUtil.GPS2m(Double.valueOf(latitude),
					Double.valueOf(longitude), Double.valueOf(orderlatitude),
					Double.valueOf(orderlongitude)) == 0.0) {
				holder.kmText.setText("0km");
			} else {
				// GPS2m's result is divided by 1000 and rounded to two decimals, e.g. 1234.5 gives
				// d = 1.2345, 123.45 rounds to 123, shown as 1.23km.
				Double d = MyUtil.GPS2m(Double.valueOf(latitude),
						Double.valueOf(longitude),
						Double.valueOf(orderlatitude),
						Double.valueOf(orderlongitude)) / 1000;
				long l = Math.round(d * 100);
				double ret = (double) l / 100;
				holder.kmText.setText(ret + "km");
			}

		}
		getTime(timeString);
		// Types "1", "2" and "3" each pick a background and icon; any other value sets neither, so
		// the row keeps what its recycled view last showed.
		if (typeString.equals("1")) {
			holder.typeImg
					.setBackgroundResource(R.drawable.bg_wanted_food);
			holder.typeImg.setImageResource(R.drawable.sendfood);
		} else if (typeString.equals("2")) {
			holder.typeImg
					.setBackgroundResource(R.drawable.bg_wanted_ems);
			holder.typeImg.setImageResource(R.drawable.ems);
		} else if (typeString.equals("3")) {
			holder.typeImg
					.setBackgroundResource(R.drawable.bg_wanted_personal);
			holder.typeImg.setImageResource(R.drawable.personal);
		}
		titleString = listmap.get("content").toString();
		try {
			// Titles arrive URL-encoded and are decoded as UTF-8 before display.
			holder.titleText.setText(URLDecoder.decode(titleString, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.receiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row data is read through the captured position, because the shared fields hold
				// whichever row was bound last.
				orderuserid = listItem.get(position).get("userId");
				orderId = listItem.get(position).get("orderId").toString();
				// Users are stopped from taking orders they posted themselves.
				if (!(MyBaseAdapter.this.userid.equals(orderuserid))) {
					pd = new ProgressDialog(context);
					pd.setMessage("正在加载，请稍等…");
					pd.setCancelable(true);
					pd.show();
					// Starts the chain; results come back through mHandler.
					CheckIfOrdered();

				} else {
					Toast.makeText(context, "主人，这是您自己发出的订单啦", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		holder.receiveBtn.setTag(position);
		holder.detailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderId = listItem.get(position).get("orderId").toString();
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				context.startActivity(intent);
			}
		});
		holder.detailBtn.setTag(position);

		return convertView;

	}

	/**
	 * Writes how long ago str2 was into the current holder's timeText; str2 must match yyyy-MM-dd
	 * HH:mm:ss, and the current time is formatted and parsed the same way, so its milliseconds are
	 * dropped.
	 */
	private void getTime(String str2) {

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		String date1 = df.format(currentDate);
		try {
			Date d1 = df.parse(str2);
			Date d2 = df.parse(date1);

			long diff = d2.getTime() - d1.getTime();
			// A month counts as 30 days, and 1000L keeps this product in long; the day product,
			// 86,400,000, still fits in an int.
			long months = diff / (1000L * 60 * 60 * 24 * 30);
			long days = diff / (1000 * 60 * 60 * 24);
			// Hours and minutes are what remains after whole days and whole hours, e.g. 3 h 20 min
			// gives days 0, hours 3, minutes 20 and shows 3小时前.
			long hours = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);

			// e.g. 400 days gives months 13, shown as 1年前; 360 to 389 days give months 12 and show
			// 12月前.
			if (months > 12) {
				holder.timeText.setText(months / 12 + "年前");
			} else if (months > 0) {
				holder.timeText.setText(months + "月前");
			} else {
				if (days > 0) {
					holder.timeText.setText(days + "天前");
				} else {
					if (hours > 0) {
						holder.timeText.setText(hours + "小时前");
					} else {

						if (minutes > 0) {
							holder.timeText.setText(minutes + "分钟前");
						} else {
							// Anything under one minute, including a creation time later than now,
							// shows 刚刚.
							holder.timeText.setText("刚刚");
						}
					}
				}
			}

		} catch (Exception e) {
			// Any parse failure, such as a null or malformed createTime, leaves the time blank.
			holder.timeText.setText("");
		}
	}

	/**
	 * Runs on the thread that created the adapter and steers the take-order chain by msg.what: 2
	 * after the order check, 0 after the real-name check, 1 after the application, and 3 when a
	 * request returned nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// Real-name status "2" goes on to apply for the order; any other status opens the
				// prompt to complete real-name verification.
				if (map.containsKey("0")) {
					if (map.get("status").equals("2")) {
						getOrder();
					} else {
						getCheck();
					}
				} else if (map.containsKey("-1")) {
					Toast.makeText(context, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 1:
				pd.dismiss();
				// Either key holds a message text from the server, shown as it is.
				if (map.containsKey("0")) {
					Toast.makeText(context, map.get("0"), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:

				if (map.containsKey("0")) {
					// Order status "1" moves on to the real-name check with pd still on screen;
					// any other status means the user has already applied.
					if (map.get("status").equals("1")) {
						CheckRealName();
					} else {
						Toast.makeText(context, "主人，您已经申请过这个订单啦",
								Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				} else if (map.containsKey("-1")) {
					pd.dismiss();
					Toast.makeText(context, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 3:
				pd.dismiss();
				Toast.makeText(context, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Applies for orderId on a worker thread with TransCode.APPLY_ORDER and reports the parsed
	 * reply as what 1.
	 */
	private void getOrder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// userid, both coordinates and orderId are inserted unquoted, so they appear as
				// JSON numbers; only location is quoted.
				String formatParam = "{\"userid\":" + userid + ",\"latitude\":"
						+ latitude + ",\"location\":" + JSONObject.quote(location)
						+ ",\"longitude\":" + longitude + ",\"orderid\":"
						+ orderId + "}";
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceid = telephonyManager.getDeviceId();
				try {
					// If wrapping throws, formatParam keeps the plain JSON string and that is what
					// gets posted.
					formatParam = RequestData.getBase64ZipXml(deviceid, TransCode.APPLY_ORDER,
							"1", accout, formatParam);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String json = CustomerHttpClient.sendPost(formatParam);

				// An empty reply is reported as what 3, and map is left unchanged.
				if (TextUtils.isEmpty(json)) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					MsgUnit info = new MsgUnit(json);
					Element element = info.getOutputDataNode();
					String dataJson = element.getText();
					// The old map is cleared and then replaced by the new parse before the message
					// is sent, so the handler reads only this reply.
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.CheckRealName(dataJson);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * First step of the chain: sends the same body as getOrder under TransCode.CHECK_ORDER and
	 * reports the reply as what 2.
	 */
	private void CheckIfOrdered() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String formatParam = "{\"userid\":" + userid + ",\"latitude\":"
						+ latitude + ",\"location\":" + JSONObject.quote(location)
						+ ",\"longitude\":" + longitude + ",\"orderid\":"
						+ orderId + "}";
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceid = telephonyManager.getDeviceId();
				try {
					formatParam = RequestData.getBase64ZipXml(deviceid, TransCode.CHECK_ORDER,
							"1", accout, formatParam);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String json = CustomerHttpClient.sendPost(formatParam);

				if (TextUtils.isEmpty(json)) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					MsgUnit info = new MsgUnit(json);
					Element element = info.getOutputDataNode();
					String dataJson = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.getRealNameStatus(dataJson);
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Asks for the user's real-name status with a body that has no orderid, and reports the reply
	 * as what 0.
	 */
	private void CheckRealName() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String formatParam = "{\"userid\":" + userid + ",\"latitude\":"
						+ latitude + ",\"location\":" + JSONObject.quote(location)
						+ ",\"longitude\":" + longitude + "}";
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceid = telephonyManager.getDeviceId();
				try {
					formatParam = RequestData.getBase64ZipXml(deviceid, TransCode.REAL_NAME_STATUS,
							"1", accout, formatParam);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String json = CustomerHttpClient.sendPost(formatParam);

				if (TextUtils.isEmpty(json)) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					MsgUnit info = new MsgUnit(json);
					Element element = info.getOutputDataNode();
					String dataJson = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.getRealNameStatus(dataJson);
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Prompts the user to complete real-name verification in a dialog that a touch outside it does
	 * not close. Key handling is set by MyUtil.keylistener. The custom layout is set on the window
	 * after show(), once the dialog's own content is in place.
	 */
	private void getCheck() {

		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.points_dialog);
		TextView content = (TextView) window
				.findViewById(R.id.points_dialog_text);

		Button cancel = (Button) window.findViewById(R.id.points_dialog_cancle);
		Button ensure = (Button) window.findViewById(R.id.points_dialog_ensure);
		content.setText("主人，为了您的订单安全,请前往 \"我的 -> 设置 -> 实名认证\"进行实名认证后才能接单哦");
		cancel.setText("下次认证");
		ensure.setText("立即前往");

		ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				context.startActivity(new Intent(context, CheckRealName.class));
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining closes both dialogs; the other button opens the CheckRealName screen
				// instead.
				dialog.cancel();
				pd.dismiss();
			}
		});

		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Caches one row's views; it is stored as the row view's tag and reused when that view is
	 * recycled.
	 */
	class ViewHolder {
		public TextView moneyText;
		public TextView timeText;
		public ImageView typeImg;
		public TextView titleText;
		public TextView kmText;
		public Button receiveBtn;
		public Button detailBtn;
	}
}
