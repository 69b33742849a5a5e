/*
 * Shows the user's orders on two ViewPager pages, page 0 for type "1" and page 1 for type "2",
 * each with a pull-to-refresh XListView. Resuming, choosing a status in the dialog, switching
 * pages, refreshing and loading more all set the shared fields pageStartRow, status and type, then
 * call getMyordered. getMyordered builds the request on a worker thread, reads the reply into
 * listitem and signals mHandler. On the main thread, mHandler appends listitem to list1 or list2,
 * chosen by type at handling time, and resets that list view's adapter. The worker reads the
 * fields when it runs, so changing them between calls changes the next request.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.adapter.MyOrderBaseAdapter;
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
import org.json.JSONObject;

public class MyOrder extends Activity implements XListView.IXListViewListener {

	private List<View> views;
	private ViewPager viewPager;
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	private ImageView imageView;
	private TextView textView1;
	private TextView textView2;
	private View view1, view2;
	private ImageView back;
	private TextView choose;

	private String[] chooseitem;
	AlertDialog.Builder builder;

	private String status;// 订单状态，4代表全部

	private XListView wantedlistView;
	private XListView receivelistView;

	private MyOrderBaseAdapter baseAdapter;
	private List<Map<String, String>> listitem;

	private ProgressDialog pd;

	/**
	 * "1" means page 0, list1 and wantedlistView, and "2" means page 1, list2 and receivelistView;
	 * the same value is also sent as the request's type field.
	 */
	private String type;
	private String userid;
	private String accout;
	private String latitude;
	private String longitude;
	private String location;
	/**
	 * Kept as strings because they are spliced straight into the request text; onLoadMore adds 10
	 * to pageStartRow to move down the list one page at a time.
	 */
	private String pageSize;
	private String pageStartRow;
	private SharedPreferences preferences;

	/**
	 * Results are appended rather than replaced, so every place that reloads from row 0 clears the
	 * matching list first.
	 */
	private List<Map<String, String>> list1;
	private List<Map<String, String>> list2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myordered);

		list1 = new ArrayList<Map<String, String>>();
		list2 = new ArrayList<Map<String, String>>();
		listitem = new ArrayList<Map<String, String>>();

		// userid, latitude and longitude are spliced into the request unquoted, so a missing key
		// turns into the literal text null there.
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);

		type = "1";
		pageSize = "10";
		pageStartRow = "0";
		status = "4";

		// InitImageView must run before InitViewPager, because the page-change listener created
		// there computes its field one from offset and bmpW when it is constructed.
		init();
		InitTextView();
		InitImageView();
		InitViewPager();
		// These listeners come after InitViewPager because that is where both list views are
		// looked up.
		wantedlistView.setXListViewListener(this);
		wantedlistView.setPullLoadEnable(true);
		receivelistView.setXListViewListener(this);
		receivelistView.setPullLoadEnable(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (list1 != null) {
			list1.clear();
			baseAdapter.notifyDataSetChanged();
		}

		if (list2 != null) {
			list2.clear();
			baseAdapter.notifyDataSetChanged();
		}

		// Not cancelable. A what == 1 or what == 5 message in mHandler dismisses it. The lists
		// load again from row 0.
		pageStartRow = "0";
		pd = new ProgressDialog(MyOrder.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(false);
		pd.show();
		getMyordered();
	}

	private void init() {
		choose = (TextView) findViewById(R.id.user_myorderchoose);
		back = (ImageView) findViewById(R.id.user_myorderback);

		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The type "2" menu has no 等待付款 entry, so its indexes sit one lower than those of
				// type "1"; the click handler makes up for this.
				if (type.equals("1")) {
					chooseitem = new String[] { "等待付款", "申请接单中", "进行中",
							"已完成", "全部", "取消" };
				} else if (type.equals("2")) {
					chooseitem = new String[] { "申请接单中", "进行中", "已完成", "全部", "取消" };
				}
				simpleChooseList();
			}
		});
	}

	private void simpleChooseList() {

		// Kept in a field so the item handler can reach the builder.
		builder = new AlertDialog.Builder(MyOrder.this).setItems(chooseitem,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (type.equals("1")) {
							// The last item, 取消, closes the dialog without reloading; it is at
							// index 5 for type "1" and index 4 for type "2".
							if (which == 5) {
								builder.create().cancel();
							} else {
								if (list1 != null) {
									list1.clear();
								}
								// The index is the status itself: tapping 全部 at index 4 gives "4".
								status = which + "";
								pageStartRow = "0";
								getMyordered();
							}
						} else if (type.equals("2")) {
							if (which == 4) {
								builder.create().cancel();
							} else {
								if (list2 != null) {
									list2.clear();
								}
								// Adding 1 lines the codes up with type "1": 全部 at index 3 becomes
								// "4", 进行中 at index 1 becomes "2".
								status = (which + 1) + "";
								pageStartRow = "0";
								getMyordered();
							}
						}

					}
				});

		builder.create().show();

	}

	// 获取信息
	private void getMyordered() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				/*
				 * type 接单类型，1为我发出的接单，2为为我接的接单,status订单状态
				 */

				String para = "{" + "\"userid\":" + userid + "," + "\"latitude\":" + latitude + "," + "\"location\":" + JSONObject.quote(location) + "," + "\"longitude\":"
						+ longitude + "," + "\"pageStartRow\":" + pageStartRow + "," + "\"pageSize\":" + pageSize + "," + "\"type\":"
						+ type + "," + "\"status\":" + status + "}";

				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();

				/**
				 * 使用post请求，para是请求的数据内容
				 */
				try {
					// The blocking post runs on this worker thread. The device id, transaction
					// code, account and JSON text are packed by RequestData.getBase64ZipXml.
					String returnMsg = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(imei, TransCode.GET_ORDERS_USERID_STATUS, "1", accout, para));
					// For an empty reply, what 5 makes the handler dismiss the dialog and show a
					// server toast, and the lists stay as they are.
					if (TextUtils.isEmpty(returnMsg)) {
						Message msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);
						return;
					}
					// The text of the reply's output-data node is the JSON that
					// parseJsonUtils.getNearOder turns into rows.
					MsgUnit msgUnit = new MsgUnit(returnMsg);
					Element test2 = msgUnit.getOutputDataNode();
					String resultAbout = test2.getText();

					if (listitem != null) {
						listitem.clear();
					}
					// listitem gets a new list here and mHandler reads it once the message below
					// arrives; the old list is cleared first.
					listitem = parseJsonUtils.getNearOder(resultAbout);

					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		// 取得LayoutInflater
		LayoutInflater inflater = getLayoutInflater();

		// Inflated without a parent; MyViewPagerAdapter adds them to the pager when pages are
		// created.
		view1 = inflater.inflate(R.layout.layout1, null);
		view2 = inflater.inflate(R.layout.layout2, null);

		wantedlistView = (XListView) view1.findViewById(R.id.user_myorderwantedlistview);
		receivelistView = (XListView) view2.findViewById(R.id.user_myorderreceivelistview);

		views.add(view1);
		views.add(view2);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		baseAdapter = new MyOrderBaseAdapter(MyOrder.this, list1);
		wantedlistView.setAdapter(baseAdapter);
		// After this line, baseAdapter refers to the list2 adapter, and that is the one later
		// notifyDataSetChanged calls use.
		baseAdapter = new MyOrderBaseAdapter(MyOrder.this, list2);
		receivelistView.setAdapter(baseAdapter);
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);

		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void InitImageView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The cursor strip is half the screen wide and 5 px tall, so it covers one tab.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 2, 5);

		imageView = (ImageView) findViewById(R.id.cursor);
		imageView.setLayoutParams(params);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cusor).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor bitmap in one half of the screen: screenW 720 and bmpW 100 give (360
		// - 100) / 2 = 130.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The distance from one tab position to the next. With offset 130 and bmpW 100 it is 360,
		 * which is half the screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves the cursor from the old tab position to the new one: going from page 0 to page
			// 1 with one = 360 runs from x 0 to x 360.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;

			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			imageView.startAnimation(animation);

			// Both lists are cleared on either page, so the page being left will start empty when
			// it is shown again.
			if (arg0 == 0) {

				if (list1 != null) {
					list1.clear();
				}

				if (list2 != null) {
					list2.clear();
				}

				type = "1";
				textView1.setTextColor(Color.BLACK);
				textView2.setTextColor(Color.parseColor("#777777"));
			} else if (arg0 == 1) {

				if (list2 != null) {
					list2.clear();
				}

				if (list1 != null) {
					list1.clear();
				}

				type = "2";
				textView1.setTextColor(Color.parseColor("#777777"));
				textView2.setTextColor(Color.BLACK);
			}

			// A page switch always restarts at row 0 with status "4", whatever was chosen in the
			// dialog before. Both list views are told that their lists were cleared.
			wantedlistView.setAdapter(new MyOrderBaseAdapter(MyOrder.this, list1));
			receivelistView.setAdapter(new MyOrderBaseAdapter(MyOrder.this, list2));
			pageStartRow = "0";
			status = "4";
			getMyordered();

		}

	}

	/**
	 * 定义适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	// 处理传送过来的数据
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listitem != null) {
					if (listitem.size() > 0) {
						// type is read now, not when the request was sent, so a page switch during
						// a request sends the rows to the list of the new page.
						switch (Integer.parseInt(type)) {
						case 1:
							for (int i = 0; i < listitem.size(); i++) {
								list1.add(listitem.get(i));
							}

							baseAdapter = new MyOrderBaseAdapter(MyOrder.this, list1);
							wantedlistView.setAdapter(baseAdapter);
							break;
						case 2:
							for (int i = 0; i < listitem.size(); i++) {
								list2.add(listitem.get(i));
							}

							baseAdapter = new MyOrderBaseAdapter(MyOrder.this, list2);
							receivelistView.setAdapter(baseAdapter);
							break;

						}

					} else {
						// An empty page of rows leaves the list as it is and tells the user there
						// are no more orders.
						baseAdapter.notifyDataSetChanged();
						Toast.makeText(MyOrder.this, "当前没有更多的订单", Toast.LENGTH_SHORT).show();
					}
				}
				// Closes the dialog opened in onResume; the dialog is not cancelable, so nothing
				// else dismisses it.
				pd.dismiss();
				break;
			case 5:
				pd.dismiss();
				Toast.makeText(MyOrder.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};


	@Override
	public void onRefresh() {

		// After a 2000 ms delay on the main thread, the current page's list is cleared and
		// reloaded from row 0. onLoad stops the header spinner as soon as the request has started,
		// without waiting for its reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (type.equals("1")) {
					if (list1 != null) {
						list1.clear();
					}
					pageStartRow = "0";
					pageSize = "10";
					getMyordered();
				} else {
					if (list2 != null) {
						list2.clear();
					}
					pageStartRow = "0";
					pageSize = "10";
					getMyordered();
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (type.equals("1")) {

					// Steps to the next page of 10: 0 becomes 10, then 20. The handler appends the
					// new rows under those already shown.
					pageStartRow = String.valueOf(Integer.parseInt(pageStartRow) + 10);
					pageSize = "10";
					getMyordered();
				} else {
					pageStartRow = String.valueOf(Integer.parseInt(pageStartRow) + 10);
					pageSize = "10";
					getMyordered();
				}

				onLoad();
			}

		}, 2000);
	}

	private void onLoad() {
		// Only the list view of the current page is stopped and stamped.
		if (type.equals("1")) {
			wantedlistView.stopRefresh();
			wantedlistView.stopLoadMore();
			wantedlistView.setRefreshTime(getLastUpdateTime());
		} else {
			receivelistView.stopRefresh();
			receivelistView.stopLoadMore();
			receivelistView.setRefreshTime(getLastUpdateTime());
		}
	}

	private String getLastUpdateTime() {
		// The stamp is local time as year 年 month 月 day 日 followed by HH:mm:ss.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");

		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}
}
