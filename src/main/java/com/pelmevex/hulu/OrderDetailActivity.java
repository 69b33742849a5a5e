/*
 * Shows one order's details loaded from the server and offers the actions that fit the viewer and
 * the order's status code. onResume shows a progress dialog and starts getDataFromService on a
 * worker thread, which stores the parsed reply in the shared field map and posts message 1 to
 * mHandler. On the main thread, setData fills the views, copies the values later clicks need into
 * fields, then calls CheckUserid to pick button labels and listeners. Each action request also
 * replaces map and posts its own code, which mHandler reads by the "0" or "-1" key. initUserData
 * must have filled the preference fields before any request starts.
 */
package com.pelmevex.hulu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate runs once and wires the views, while onResume runs on every return to the foreground,
 * so the details are fetched again each time the screen becomes visible.
 */
public class OrderDetailActivity extends FragmentActivity {

	/**
	 * layout1 to layout3 hold button1 to button3; setData hides all three rows and CheckUserid, or
	 * message 5 in mHandler, shows the rows the current case needs.
	 */
	private LinearLayout layout1, layout2, layout3, orderLayout, hadRefundMoneyLayout, receiveLayout;
	private Button button1, button2, button3;
	private ImageView backImage, contentImageView;
	private TextView userNameText, contenText, receiveMany, orderIdText, typeText, voiceText, moneyText, totalMoneyText, schoolText, endTimeText, contactText,
			telText, detailaddressText, beforeMoneyText, refundMoneyText;

	/**
	 * Order id from the "orderId" extra, sent in every request and passed on to each screen this
	 * activity opens.
	 */
	private String orderId = null;
	/**
	 * Raw JSON of the last detail load, handed to OrderPersonActivity when orderLayout is tapped;
	 * it stays null until the first load returns. Only getDataFromService writes it, because the
	 * other request methods keep their reply text in a local variable of the same name.
	 */
	private String response = null;// 服务器的响应
	/**
	 * Progress dialog of the latest request; each start creates a new one, and mHandler dismisses
	 * whichever one the field holds when the reply arrives.
	 */
	private ProgressDialog pd = null;
	/**
	 * The first seven come from the "localusers" preferences in initUserData; reason is set by
	 * CancelReasonDialog; serviceId, orderUserid and picture are copied out of the detail map in
	 * setData.
	 */
	private String phone, longitude, latitude, currentUserid, location, url, reason, serviceId, orderUserid, picture, Currentuserpicture;
	/**
	 * Result holder shared by the worker threads and mHandler. Its keys depend on which request
	 * filled it last: detail fields after a load, or "0", "-1" and "status" after an action or
	 * status check.
	 */
	private Map<String, String> map = null;
	/**
	 * Values that setData copies out of the detail map, so click listeners can still use them
	 * after an action request has replaced map.
	 */
	private String addMoney, housenumber, orderPeople, ordertel, university, orderstatus, serviceName, totalMoney, addMoneyTims;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map must exist before onResume starts the first request, and initView loads the
		// preference fields, so both steps come before the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_order_layout);
		map = new HashMap<String, String>();
		orderId = getIntent().getStringExtra("orderId");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new cancellable dialog on each resume; if the user cancels it, the load still runs and
		// still posts its message.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载，请稍等…");
		pd.setCancelable(true);
		pd.show();
		getDataFromService();
	}

	private void initView() {
		layout1 = (LinearLayout) findViewById(R.id.detail_order_btn1Layout);
		layout2 = (LinearLayout) findViewById(R.id.detail_order_btn2Layout);
		layout3 = (LinearLayout) findViewById(R.id.detail_order_btn3Layout);
		button1 = (Button) findViewById(R.id.detail_order_btn1);
		button2 = (Button) findViewById(R.id.detail_order_btn2);
		button3 = (Button) findViewById(R.id.detail_order_btn3);
		orderLayout = (LinearLayout) findViewById(R.id.detail_order_username);
		hadRefundMoneyLayout = (LinearLayout) findViewById(R.id.detail_order_hadreback);
		receiveLayout = (LinearLayout) findViewById(R.id.detail_order_receiveorder);

		orderIdText = (TextView) findViewById(R.id.detail_order_id);
		typeText = (TextView) findViewById(R.id.detail_order_type);
		voiceText = (TextView) findViewById(R.id.detail_order_voice);
		userNameText = (TextView) findViewById(R.id.detail_order_usernameText); // 订单所属人
		contactText = (TextView) findViewById(R.id.detail_order_contact);// 联系发单人
		contenText = (TextView) findViewById(R.id.detail_order_content);// 内容
		receiveMany = (TextView) findViewById(R.id.detail_order_receiveperson); // 接单人
		moneyText = (TextView) findViewById(R.id.detail_order_money); // 赏金
		beforeMoneyText = (TextView) findViewById(R.id.detail_order_beforeMoney); // 先期赏金
		refundMoneyText = (TextView) findViewById(R.id.detail_order_refundMoney); // 已退款
		totalMoneyText = (TextView) findViewById(R.id.detail_order_totalMoney); // 总需支付赏金
		schoolText = (TextView) findViewById(R.id.detail_order_school); // 要求学校
		endTimeText = (TextView) findViewById(R.id.detail_order_overtime); // 结单时间
		detailaddressText = (TextView) findViewById(R.id.detail_order_detailaddress);// 配送地址，需点击接单后查看
		telText = (TextView) findViewById(R.id.detail_order_tel);// 电话为需点击接单后查看
		backImage = (ImageView) findViewById(R.id.detail_order_back);
		contentImageView = (ImageView) findViewById(R.id.detail_order_pic_one);
		contentImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the full-size picture screen with the base url and the large name that
				// MyUtil builds from picture; picture stays null until setData has run.
				startActivity(new Intent(OrderDetailActivity.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(picture)));
			}
		});
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		orderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderPersonActivity.class);
				intent.putExtra("response", response);
				startActivity(intent);
			}
		});
		// Loads the preference fields here so they hold values before onResume sends the first
		// request.
		initUserData();
	}

	/**
	 * Sends the order-detail request on a new thread. An empty or null reply posts 15; otherwise
	 * the reply is parsed into map and 1 is posted. An IOException is only printed, so no message
	 * is posted for that load.
	 */
	private void getDataFromService() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The preference values are strings that default to "", so the request always
				// carries all five keys as text, apart from orderid when the extra was absent.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("orderid", orderId);
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("userid", currentUserid);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					// Wraps the device id, the order-detail transaction code, "1", the account
					// phone and the JSON into the request body that CustomerHttpClient posts.
					String param = RequestData.getBase64ZipXml(IMEI, TransCode.ORDER_DETAIL, "1", phone, InputData);
					String result = CustomerHttpClient.sendPost(param);
					// TextUtils.isEmpty is true for both null and "", so a missing reply and an
					// empty one both lead to message 15.
					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 15;
						mHandler.sendMessage(message);
					} else {
						// MsgUnit parses the reply, and the text of its output data node is the
						// JSON that parseJsonUtils turns into the detail map.
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						response = element.getText();
						// 获取数据如下. The old map is replaced, not cleared, as the screen may still
						// be filling itself from it when a second load returns.
						map = parseJsonUtils.getDetailOrder(response);
						// Views may only be touched on the main thread, so the worker posts 1 and
						// mHandler calls setData there.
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

	private void initUserData() {
		// Missing keys read as "", so a user with no stored account still gets requests built,
		// with empty values.
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		phone = preferences.getString("account", "");
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		currentUserid = preferences.getString("userid", "");
		location = preferences.getString("location", "");
		// Base address that is joined with the file names for the order picture, the voice clip
		// and the head picture.
		url = preferences.getString("url", "");
		Currentuserpicture = preferences.getString("headPicture", "");
	}

	/**
	 * Runs on the main thread after message 1 and expects the map to hold every key it reads. It
	 * shows the fields, copies the values that listeners need into fields, resets the button rows,
	 * and ends by calling CheckUserid, which relies on those copied fields.
	 */
	private void setData() {
		picture = map.get("picture");
		// A picture name starts a download thread whose message 10 either shows the bitmap or
		// hides the view; without a name the view is hidden at once.
		if (picture != null) {
			getImg();
		}else{
			contentImageView.setVisibility(View.GONE);
		}
		// Playback is wired only when a voice name is present; otherwise the voice text keeps its
		// layout text and has no listener.
		if (!TextUtils.isEmpty(map.get("voice"))) {
			voiceText.setText("点击播放录音");
			final Uri uri = Uri.parse(url + map.get("voice")); // 设置路径
			// A new player replaces the field on each setData that has a voice, and onStop stops
			// the one the field holds.
			mediaPlayer = new MediaPlayer();
			voiceText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 装载完毕回调
					OnPreparedListener preparedListener = new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							Toast.makeText(OrderDetailActivity.this, "正在播放", Toast.LENGTH_SHORT).show();
						}
					};
					try {
						// reset() puts the player back in its idle state, because setDataSource is
						// only allowed there; after a first playback the player is no longer idle,
						// so each tap starts over from reset.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(OrderDetailActivity.this, uri);
						mediaPlayer.setOnPreparedListener(preparedListener);
						// Preparation runs in the background, and the listener starts playback
						// once it finishes, so the "准备播放" toast shows before the "正在播放" one.
						mediaPlayer.prepareAsync(); // prepare之后自动播放
						Toast.makeText(OrderDetailActivity.this, "准备播放", Toast.LENGTH_SHORT).show();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		orderIdText.setText(orderId);
		// Type codes "1", "2" and "3" are shown as food delivery, parcel and private; any other
		// code leaves typeText unchanged.
		if (map.get("orderType").toString().equals("1")) {
			typeText.setText("送餐");
		} else if (map.get("orderType").toString().equals("2")) {
			typeText.setText("快递");
		} else if (map.get("orderType").toString().equals("3")) {
			typeText.setText("私人");
		}
		try {
			// Name, content and house number arrive URL-encoded in UTF-8; for example "a+b%21"
			// decodes to "a b!".
			userNameText.setText(URLDecoder.decode(map.get("userName").toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			contenText.setText(URLDecoder.decode(map.get("content").toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			housenumber = URLDecoder.decode(map.get("houseNumber").toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ordertel = map.get("phone").toString();
		// Shows base money plus added money, both parsed as doubles; for example "10" and "2.5"
		// give "￥12.5", and "10" and "2" give "￥12.0".
		moneyText.setText("￥" + (Double.valueOf(map.get("money").toString()) + Double.valueOf(map.get("addMoney"))));
		totalMoney = map.get("totalMoney").toString();
		// Kept for AddMoneyReasonDialog, which passes it to the payment screen as "addMoneyTim".
		addMoneyTims = map.get("addMoneyTims");
		totalMoneyText.setText("￥" + totalMoney);
		university = map.get("university").toString();
		schoolText.setText(university);
		endTimeText.setText(map.get("endTime").toString());
		beforeMoneyText.setText("￥" + map.get("goodsMoney"));
		orderUserid = map.get("userId").toString();
		orderstatus = map.get("status").toString();
		orderPeople = map.get("people").toString();
		serviceId = map.get("serviceId").toString();
		try {
			serviceName = URLDecoder.decode(map.get("serviceName").toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// All rows are hidden before CheckUserid runs, so a reload after a status change does not
		// leave the previous status's buttons on screen.
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);

		// "people" is the applicant count as text; "0" gets a fixed message, and any other value,
		// such as "3", shows "已有3人申请接单".
		if (map.get("people").equals("0")) {
			receiveMany.setText("暂无任何人申请接单");
		} else {
			receiveMany.setText("已有" + map.get("people") + "人申请接单");
		}
		// Only the poster gets the applicant list (and only when the count is above 0), the refund
		// amount, and the real address and phone here.
		if (currentUserid.equals(orderUserid)) {// 判断当前用户和订单归属人是否相同
			if (Integer.parseInt(orderPeople) > 0) {
				receiveLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(OrderDetailActivity.this, ApplyPeopleActivity.class);
						intent.putExtra("orderid", orderId);
						// Request 212; a result of 212 from the applicant list triggers a reload
						// in onActivityResult.
						startActivityForResult(intent, 212);
					}
				});
			}
			hadRefundMoneyLayout.setVisibility(View.VISIBLE);
			refundMoneyText.setText("￥" + map.get("refundMoney").toString());
			detailaddressText.setText(housenumber);
			telText.setText(ordertel);
		} else {
			hadRefundMoneyLayout.setVisibility(View.GONE);
		}
		// A non-empty service name replaces the applicant text and rewires receiveLayout to open
		// that person's profile; because a view keeps only its last click listener, this also
		// replaces the poster's applicant-list listener set above.
		if (!"".equals(serviceName)) {
			receiveMany.setText(serviceName);
			receiveLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderDetailActivity.this, OrderPersonActivity.class);
					intent.putExtra("serviceId", serviceId);
					startActivity(intent);
				}
			});
		}
		CheckUserid();
	}

	/**
	 * Chooses the buttons from two inputs: whether the current user posted the order, and the
	 * status text "0" to "7". The poster and others get different sets per status. A status
	 * outside the branches leaves every row hidden, as setData left it.
	 */
	private void CheckUserid() {
		// 首先判断当前用户与订单发布人是否为同一个人 如订单状态为0 即等待支付中
		if (currentUserid.equals(orderUserid)) {
			if (orderstatus.equals("0")) {
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				button1.setText("付款");
				button2.setText("取消");
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				// Pay opens AllPayActivity with type "1", way "1" and an empty addMoneyTim under
				// request 113; onActivityResult reloads when it answers 121.
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(OrderDetailActivity.this, AllPayActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("addMoneyTim", "");
						intent.putExtra("type", "1");
						intent.putExtra("way", "1");
						intent.putExtra("totalMoney", totalMoney);
						startActivityForResult(intent, 113);
					}
				});
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CancelReasonDialog();
					}
				});
			} else if (orderstatus.equals("1")) {
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				button1.setText("加赏金");
				button2.setText("取消");
				// Adding reward goes through AddMoneyReasonDialog, which asks for an amount before
				// opening the payment screen.
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AddMoneyReasonDialog();
					}
				});
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CancelReasonDialog();
					}
				});
			} else if (orderstatus.equals("2")) {
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				button1.setText("确认结束");
				button2.setText("投诉");
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Ending the order shows a cancellable progress dialog, and OverOrder's
						// message 7 dismisses it.
						pd = new ProgressDialog(OrderDetailActivity.this);
						pd.setMessage("正在加载，请稍等…");
						pd.setCancelable(true);
						pd.show();
						OverOrder();
					}
				});
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Request 123 to the complaint screen names serviceId as the other party,
						// since here the current user is the poster; a result of 321 triggers a
						// reload.
						startActivityForResult(
								new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", serviceId), 123);
					}
				});
				contactText.setVisibility(View.VISIBLE);
				contactText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The chat partner is serviceId in lower case, its nickname is the decoded
						// service name, and the head picture sent is the current user's own stored
						// one.
						startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", serviceId.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
								.putExtra("nickName", serviceName));
					}
				});
			} else if (orderstatus.equals("3")) {
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				button1.setText("评价");
				button2.setText("投诉");
				button3.setText("删除");
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Request 124 to the rating screen; a result of 124 triggers a reload.
						startActivityForResult(new Intent(OrderDetailActivity.this, MyComment.class).putExtra("orderId", orderId).putExtra("serviceId", serviceId)
								.putExtra("orderUserid", orderUserid), 124);
					}
				});
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivityForResult(
								new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", serviceId), 123);
					}
				});
				button3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteOrder();
					}
				});
				contactText.setVisibility(View.VISIBLE);
				contactText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", serviceId.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
								.putExtra("nickName", serviceName));
					}
				});
			} else if (orderstatus.equals("4")) {
				// For this status the poster is offered only deletion, in the first row.
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				layout1.setVisibility(View.VISIBLE);
				button1.setText("删除");
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteOrder();
					}
				});
			} else if (orderstatus.equals("5")) {
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				button1.setText("删除");
				button2.setText("投诉");
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteOrder();
					}
				});
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivityForResult(
								new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", serviceId), 123);
					}
				});
				contactText.setVisibility(View.VISIBLE);
				contactText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", serviceId.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
								.putExtra("nickName", serviceName));
					}
				});
			} else if (orderstatus.equals("6")) {
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				button1.setText("评价");
				button2.setText("投诉");
				button3.setText("删除");
				button3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteOrder();
					}
				});
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivityForResult(new Intent(OrderDetailActivity.this, MyComment.class).putExtra("orderId", orderId).putExtra("serviceId", serviceId)
								.putExtra("orderUserid", orderUserid), 124);
					}
				});
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivityForResult(
								new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", serviceId), 123);
					}
				});
				contactText.setVisibility(View.VISIBLE);
				contactText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", serviceId.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
								.putExtra("nickName", serviceName));
					}
				});
			} else if (orderstatus.equals("7")) {
				detailaddressText.setText(housenumber);
				telText.setText(ordertel);
				button1.setText("删除");
				button2.setText("投诉");
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteOrder();
					}
				});
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivityForResult(
								new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", serviceId), 123);
					}
				});
				contactText.setVisibility(View.VISIBLE);
				contactText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", serviceId.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
								.putExtra("nickName", serviceName));
					}
				});
			}
		} else { // 当前用户与发布人非同一人
			// Non-poster branch: complaints and chats name orderUserid, the poster, and the chat
			// nickname is the decoded name shown in userNameText.
			if (!orderUserid.equals(currentUserid)) {
				if (orderstatus.equals("1")) {
					// For status "1" the buttons depend on whether this user has already applied,
					// so they are set later in mHandler case 5 once CheckIfOrdered replies.
					CheckIfOrdered();
				} else if (orderstatus.equals("2")) {
					detailaddressText.setText(housenumber);
					telText.setText(ordertel);
					layout2.setVisibility(View.VISIBLE);
					button2.setText("投诉");
					button2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivityForResult(
									new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", orderUserid),
									123);
						}
					});
					contactText.setVisibility(View.VISIBLE);
					contactText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", orderUserid.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
									.putExtra("nickName", userNameText.getText().toString()));
						}
					});
				} else if (orderstatus.equals("3")) {
					detailaddressText.setText(housenumber);
					telText.setText(ordertel);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					button1.setText("评价");
					button2.setText("投诉");
					button3.setText("删除");
					button1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivityForResult(
									new Intent(OrderDetailActivity.this, MyComment.class).putExtra("orderId", orderId).putExtra("serviceId", serviceId).putExtra("orderUserid", orderUserid),
									124);
						}
					});
					button2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivityForResult(
									new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", orderUserid),
									123);
						}
					});
					button3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteOrder();
						}
					});
					contactText.setVisibility(View.VISIBLE);
					contactText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", orderUserid.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
									.putExtra("nickName", userNameText.getText().toString()));
						}
					});
				} else if (orderstatus.equals("4")) {
					detailaddressText.setText(housenumber);
					telText.setText(ordertel);
					// Here deletion sits in the second row, while the first row stays hidden.
					layout2.setVisibility(View.VISIBLE);
					button2.setText("删除");
					button2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteOrder();
						}
					});
				} else if (orderstatus.equals("5")) {
					detailaddressText.setText(housenumber);
					telText.setText(ordertel);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					button1.setText("评价");
					button2.setText("投诉");
					button3.setText("删除");
					button1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivityForResult(
									new Intent(OrderDetailActivity.this, MyComment.class).putExtra("orderId", orderId).putExtra("serviceId", serviceId).putExtra("orderUserid", orderUserid),
									124);
						}
					});
					button2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivityForResult(
									new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", orderUserid),
									123);
						}
					});
					button3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteOrder();
						}
					});
					contactText.setVisibility(View.VISIBLE);
					contactText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", orderUserid.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
									.putExtra("nickName", userNameText.getText().toString()));
						}
					});
				} else if (orderstatus.equals("6")) {
					detailaddressText.setText(housenumber);
					telText.setText(ordertel);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					// The third row is hidden explicitly, but setData has already hidden it before
					// CheckUserid runs.
					layout3.setVisibility(View.GONE);
					button1.setText("删除");
					button2.setText("投诉");
					button1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteOrder();
						}
					});
					button2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivityForResult(
									new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", orderUserid),
									123);
						}
					});
					contactText.setVisibility(View.VISIBLE);
					contactText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", orderUserid.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
									.putExtra("nickName", userNameText.getText().toString()));
						}
					});
				} else if (orderstatus.equals("7")) {
					detailaddressText.setText(housenumber);
					telText.setText(ordertel);
					button1.setText("删除");
					button2.setText("投诉");
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					button1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteOrder();
						}
					});
					button2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivityForResult(
									new Intent(OrderDetailActivity.this, UserSuggest.class).putExtra("userid", currentUserid).putExtra("orderid", orderId).putExtra("orderUserid", orderUserid),
									123);
						}
					});
					contactText.setVisibility(View.VISIBLE);
					contactText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(OrderDetailActivity.this, ChatActivity.class).putExtra("userid", orderUserid.toLowerCase()).putExtra("headUrl", url + Currentuserpicture)
									.putExtra("nickName", userNameText.getText().toString()));
						}
					});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 121 && resultCode == 121) {
			getDataFromService();
		} else if (requestCode == 123 && resultCode == 321) {
			getDataFromService();
		} else if (requestCode == 124 && resultCode == 124) {
			getDataFromService();
		}else if (requestCode == 113 && resultCode==121) {
			getDataFromService();
		}else if(requestCode==212 && resultCode ==212){
			getDataFromService();
		}
	}

	/**
	 * Asks the server for the user's real-name status and posts 2; mHandler then applies for the
	 * order when the status is "2", and otherwise shows the verification prompt.
	 */
	private void CheckRealName() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// JSON is built by concatenation; only location is quoted, so userid, latitude and
				// longitude give valid JSON only when they are numeric text such as 30.5.
				String param = "{\"userid\":" + currentUserid + ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"longitude\":" + longitude + "}";

				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					// If wrapping throws, param still holds the plain JSON and is posted
					// unchanged.
					param = RequestData.getBase64ZipXml(IMEI, TransCode.REAL_NAME_STATUS, "1", phone, param);
				} catch (IOException e) {
					e.printStackTrace();
				} // 请求号为10075
				String result = CustomerHttpClient.sendPost(param);
				if (TextUtils.isEmpty(result)) {
					Message message = new Message();
					message.what = 15;
					mHandler.sendMessage(message);
				} else {
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					// This clears the detail map before it is replaced; setData has already copied
					// the values the buttons use.
					map.clear();
					map = parseJsonUtils.getRealNameStatus(response);
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends the apply-for-order request and posts 3; a "0" key toasts its message and reloads the
	 * details, and anything else toasts the "-1" text.
	 */
	private void getOrder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = "{\"userid\":" + currentUserid + ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"longitude\":" + longitude + ",\"orderid\":" + orderId + "}";

				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					param = RequestData.getBase64ZipXml(IMEI, TransCode.APPLY_ORDER, "1", phone, param);
				} catch (IOException e) {
					e.printStackTrace();
				} // 请求号为10063
				String result = CustomerHttpClient.sendPost(param);
				if (TextUtils.isEmpty(result)) {
					Message message = new Message();
					message.what = 15;
					mHandler.sendMessage(message);
				} else {
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.CheckRealName(response);
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 查询当前用户的申请接单状态
	private void CheckIfOrdered() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = "{\"userid\":" + currentUserid + ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"longitude\":" + longitude + ",\"orderid\":" + orderId + "}";

				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					param = RequestData.getBase64ZipXml(IMEI, TransCode.CHECK_ORDER, "1", phone, param);
				} catch (IOException e) {
					e.printStackTrace();
				} // 请求号为10062
				String result = CustomerHttpClient.sendPost(param);
				if (TextUtils.isEmpty(result)) {
					Message message = new Message();
					message.what = 15;
					mHandler.sendMessage(message);
				} else {
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.getRealNameStatus(response);
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 取消接单申请
	private void cancelOrder() {
		// Withdraws this user's application with type 1 and posts 6. reason is inserted unquoted,
		// so when no reason has been entered the field is the Java null string and the JSON reads
		// "reason":null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = "{\"userid\":" + currentUserid + ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"longitude\":" + longitude + ",\"orderid\":" + orderId + ",\"reason\":"
						+ reason + ",\"type\":1}";

				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					param = RequestData.getBase64ZipXml(IMEI, TransCode.CANCEL_ORDER, "1", phone, param);
				} catch (IOException e) {
					e.printStackTrace();
				} // 请求号为10027
				String result = CustomerHttpClient.sendPost(param);
				if (TextUtils.isEmpty(result)) {
					Message message = new Message();
					message.what = 15;
					mHandler.sendMessage(message);
				} else {
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.CheckRealName(response);
					Message msg = new Message();
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 雇主确认结单
	private void OverOrder() {
		// Sends the poster's end-order request and posts 7; a "0" key reloads the details.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = "{\"userid\":" + currentUserid + ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"longitude\":" + longitude + ",\"orderid\":" + orderId + "}";

				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					param = RequestData.getBase64ZipXml(IMEI, TransCode.END_ORDER, "1", phone, param);
				} catch (IOException e) {
					e.printStackTrace();
				} // 请求号为10039
				String result = CustomerHttpClient.sendPost(param);
				if (TextUtils.isEmpty(result)) {
					Message message = new Message();
					message.what = 15;
					mHandler.sendMessage(message);
				} else {
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.CheckRealName(response);
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 订单删除
	private void deleteOrder() {
		// Unlike the other actions, deletion shows its own dialog, which cannot be cancelled, so
		// the screen stays blocked until message 8 or 15 dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载，请稍等…");
		pd.setCancelable(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = "{\"userid\":" + currentUserid + ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"longitude\":" + longitude + ",\"orderid\":" + orderId + "}";

				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					param = RequestData.getBase64ZipXml(IMEI, TransCode.DELETE_ORDER, "1", phone, param);
				} catch (IOException e) {
					e.printStackTrace();
				} // 请求号为10028
				String result = CustomerHttpClient.sendPost(param);
				if (TextUtils.isEmpty(result)) {
					Message message = new Message();
					message.what = 15;
					mHandler.sendMessage(message);
				} else {
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.CheckRealName(response);
					Message msg = new Message();
					// A "0" reply to message 8 closes the activity, since the order no longer
					// exists to show.
					msg.what = 8;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 雇主取消订单
	private void UsercancelOrder() {
		// The poster cancels the order with type 2 and a quoted reason, using the same transaction
		// code and the same message 6 as withdrawing an application.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = "{\"userid\":" + currentUserid + ",\"latitude\":" + latitude + ",\"location\":"
						+ JSONObject.quote(location) + ",\"longitude\":" + longitude + ",\"orderid\":" + orderId + ",\"reason\":"
						+ JSONObject.quote(reason) + ",\"type\":2}";

				// 得到手机IMEI
				TelephonyManager manager = (TelephonyManager) OrderDetailActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				try {
					param = RequestData.getBase64ZipXml(IMEI, TransCode.CANCEL_ORDER, "1", phone, param);
				} catch (IOException e) {
					e.printStackTrace();
				} // 请求号为10027
				String result = CustomerHttpClient.sendPost(param);
				if (TextUtils.isEmpty(result)) {
					Message message = new Message();
					message.what = 15;
					mHandler.sendMessage(message);
				} else {
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					if (map != null) {
						map.clear();
					}
					map = parseJsonUtils.CheckRealName(response);
					Message msg = new Message();
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/*
	 * 网络下载图片，根据URL地址下载图片，发送图片消息
	 * 
	 */
	private void getImg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Downloads url + picture into bm; the main thread reads bm only after message 10
				// arrives.
				bm = MyUtil.getInternetPicture(url + picture);
				Message msg = new Message();
				msg.what = 10;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so every message from the
	 * worker threads is handled on that thread, where views may be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10: // 图片下载完成
				if (bm != null) {
					contentImageView.setImageBitmap(bm);
				}else{
					contentImageView.setVisibility(View.GONE);
				}
				break;
			case 1: // 订单详情已获取
				// Dismisses the load dialog before setData, so the dialog closes even if building
				// the views fails.
				pd.dismiss();
				setData();
				break;
			case 2: // 实名认证状态
				pd.dismiss();
				// A "0" key means the call went through and carries its message or status; "-1"
				// carries the text shown to the user otherwise.
				if (map.containsKey("0")) {
					if (map.get("status").equals("2")) {
						getOrder();
					} else {
						getCheck();
					}
				} else if (map.containsKey("-1")) {
					Toast.makeText(OrderDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3: // 申请接单结果
				pd.dismiss();
				if (map.containsKey("0")) {
					Toast.makeText(OrderDetailActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					getDataFromService();
				} else {
					Toast.makeText(OrderDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 5: // 申请接单状态
				// No dismiss here, because this check starts from setData after the load dialog
				// has already been dismissed.
				if (map.containsKey("0")) {
					if (map.get("status").equals("1")) {
						layout1.setVisibility(View.VISIBLE);
						button1.setText("申请接单");
						button1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								pd = new ProgressDialog(OrderDetailActivity.this);
								pd.setMessage("正在申请…");
								pd.setCancelable(false);
								pd.show();
								CheckRealName();
							}
						});
					} else {
						layout1.setVisibility(View.VISIBLE);
						button1.setText("取消申请");
						button1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								pd = new ProgressDialog(OrderDetailActivity.this);
								pd.setMessage("正在取消申请…");
								pd.setCancelable(false);
								pd.show();
								cancelOrder();
							}
						});
					}
					// Users who have not been accepted see placeholder text instead of the address
					// and phone.
					detailaddressText.setText("确认接单后查看");
					telText.setText("确认接单后拨打");
				} else {
					Toast.makeText(OrderDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 6: // 取消结果
				pd.dismiss();
				if (map.containsKey("0")) {
					Toast.makeText(OrderDetailActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					getDataFromService();
				} else if (map.containsKey("-1")) {
					Toast.makeText(OrderDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 7: // 结单结果
				pd.dismiss();
				if (map.containsKey("0")) {
					Toast.makeText(OrderDetailActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					getDataFromService();
				} else if (map.containsKey("-1")) {
					Toast.makeText(OrderDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 8: // 删除结果
				pd.dismiss();
				if (map.containsKey("0")) {
					Toast.makeText(OrderDetailActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					finish();
				} else if (map.containsKey("-1")) {
					Toast.makeText(OrderDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 15: // 服务器无响应
				// Dismisses the current dialog for any request whose reply was empty.
				pd.dismiss();
				// 给用户提示
				Toast.makeText(OrderDetailActivity.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Written by the download thread and read in mHandler case 10; it stays null when the download
	 * fails, which hides the image view.
	 */
	private Bitmap bm;
	private MediaPlayer mediaPlayer;
	/**
	 * One field shared by all three dialog methods, so it refers to the dialog opened last.
	 */
	private AlertDialog dialog;
	private SharedPreferences preferences;

	@Override
	protected void onStop() {
		super.onStop();
		// The player exists only when the order has a voice clip; stopping it here ends playback
		// when the screen is left.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Asks for a cancellation reason; an empty reason only shows a toast, while any other text
	 * starts UsercancelOrder. The dialog closes in both cases.
	 */
	public void CancelReasonDialog() {
		dialog = new AlertDialog.Builder(OrderDetailActivity.this).create();
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();

		Window window = dialog.getWindow();
		// The custom layout is set after show() so the alert's own layout, which it installs when
		// first shown, does not replace it.
		window.setContentView(R.layout.reasondialog);

		final EditText editText = (EditText) window.findViewById(R.id.reason_edittext);
		TextView tv_confirm = (TextView) window.findViewById(R.id.reason_dialog_ensure);
		TextView tv_cancel = (TextView) window.findViewById(R.id.reason_dialog_cancel);
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reason = editText.getText().toString();
				if ("".equals(reason)) {
					Toast.makeText(OrderDetailActivity.this, "请填写取消理由", Toast.LENGTH_SHORT).show();
				} else {
					UsercancelOrder();
				}
				dialog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Also dismisses the latest progress dialog, which has normally been closed
				// already by its reply message.
				pd.dismiss();
			}
		});
		// 以下两句是调整AlertDialog的大小和位置的
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// Clearing this flag lets the EditText inside the dialog bring up the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Reuses the reason layout, retitled for adding reward. The amount text is checked only for
	 * being empty before the payment screen is opened.
	 */
	public void AddMoneyReasonDialog() {
		dialog = new AlertDialog.Builder(OrderDetailActivity.this).create();
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.reasondialog);
		TextView title = (TextView) window.findViewById(R.id.reason_title);
		title.setText("加赏");
		final EditText editText = (EditText) window.findViewById(R.id.reason_edittext);
		TextView tv_confirm = (TextView) window.findViewById(R.id.reason_dialog_ensure);
		TextView tv_cancel = (TextView) window.findViewById(R.id.reason_dialog_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");
		// 添加按钮事件
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addMoney = editText.getText().toString();
				if ("".equals(addMoney)) {
					Toast.makeText(OrderDetailActivity.this, "请填写加赏金额", Toast.LENGTH_SHORT).show();
				} else {
					// Request 121. The payment screen answers 121 on success, which reloads the
					// order. addMoneyTims and totalMoney are those of the details last shown.
					startActivityForResult(new Intent(OrderDetailActivity.this, AllPayActivity.class).putExtra("type", "0").putExtra("flag", "121")
							.putExtra("addMoneyTim", addMoneyTims).putExtra("orderId", orderId).putExtra("addMoney", addMoney).putExtra("total", totalMoney), 121);
				}
				dialog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				pd.dismiss();
			}
		});
		// 以下两句是调整大小和位置的
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Shown when the real-name check returns any status other than "2"; touches outside do not
	 * close it, and "立即前往" opens the verification screen.
	 */
	private void getCheck() {
		dialog = new AlertDialog.Builder(OrderDetailActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.points_dialog);
		TextView content = (TextView) window.findViewById(R.id.points_dialog_text);
		Button cancel = (Button) window.findViewById(R.id.points_dialog_cancle);
		Button ensure = (Button) window.findViewById(R.id.points_dialog_ensure);
		content.setText("主人，为了您的订单安全,请前往 \"我的 -> 设置 -> 实名认证\"进行实名认证后才能接单哦");
		cancel.setText("下次认证");
		ensure.setText("立即前往");
		ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivity(new Intent(OrderDetailActivity.this, CheckRealName.class));
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// 以下两句是调整大小和位置的
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
}
