/*
 * Shows another user's profile, chosen from the intent extras, with the caller's own account
 * details read from the "localusers" preferences. initData picks the person id and starts
 * GetFaQiRenData, which posts a request on a worker thread and parses the reply into personMap. A
 * second worker thread copies personMap into fields and downloads the head picture. Message 1 to
 * mHandler then fills the views on the main thread and closes the progress dialog, and message 2
 * reports an empty reply. The call icon opens a confirmation dialog that hands the number to the
 * dialer.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class OrderPersonActivity extends Activity {
	private TextView  nickNameText, sexText, ageText, emailText,telText, titleText, commenText;
	private ImageView headImg, backImg,  callImg;
	private RatingBar rt;// 信用星级条
	private ProgressDialog pd;
	private Bitmap bm;
	
	/**
	 * userid is the logged-in account from preferences, while userId is the person being shown;
	 * mHandler compares the two to decide whether contact details are revealed.
	 */
	private String phone, longitude,latitude, location, url, sex, age,  nickname, 
	        userId, headpicture, tel, email, orderJson, userid,serviceid,extraUserId;
	/**
	 * map holds the parsed order and is set only when the "response" extra is present, so mHandler
	 * reads it only when orderJson is non-null; personMap holds the profile reply.
	 */
	private Map<String, String> map,personMap;
	private SharedPreferences preferences;
	
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wantedperson);

		pd = new ProgressDialog(OrderPersonActivity.this);
		pd.setMessage("正在加载，请稍等…");
		pd.setCancelable(true);// 设置进度条是否可以按退回键取消
		pd.show();
		
		// initData starts the background request, and init then binds the views and click
		// listeners.
		initData();
		init();
	}

	private void init() {
		commenText=(TextView) findViewById(R.id.detail_person_comment);
		backImg = (ImageView) findViewById(R.id.detail_person_back);
		headImg = (ImageView) findViewById(R.id.detail_person_headimg);
		rt = (RatingBar) findViewById(R.id.wantedMyLargeRatingBar);
		callImg = (ImageView) findViewById(R.id.detail_person_telcall);
		nickNameText = (TextView) findViewById(R.id.detail_person_nickname);
		titleText = (TextView) findViewById(R.id.detail_person_title);
		sexText = (TextView) findViewById(R.id.detail_person_sex);
		ageText = (TextView) findViewById(R.id.detail_person_age);
		telText = (TextView) findViewById(R.id.detail_person_tel);
		emailText = (TextView) findViewById(R.id.detail_person_email);

		commenText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderPersonActivity.this,CommentActivity.class).putExtra("userid", userId));	
			}
		});
		
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		callImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// PhoneCall slices the number at indexes 3 and 7, so a shorter value is never
				// passed to it.
				if (tel != null && tel.length() >= 7) {
					PhoneCall();
				}
			}
		});

	}

	private void initData() {

		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		phone = preferences.getString("account", null);
		longitude = preferences.getString("longitude", null);
		latitude = preferences.getString("latitude", null);
		location = preferences.getString("location", null);
		url=preferences.getString("url", null);
		
		orderJson = getIntent().getStringExtra("response");
		extraUserId=getIntent().getStringExtra("userId");
		// There are three entry cases: no "response" and no "userId" extra means the "serviceId"
		// extra is the person id, an order JSON gives the id from its "userId" key, and otherwise
		// the "userId" extra is used.
		if (orderJson == null && extraUserId == null) {
			userId = getIntent().getStringExtra("serviceId");
			GetFaQiRenData();
		} else {
			if (orderJson != null) {
				map = parseJsonUtils.getDetailOrder(orderJson);
				userId = map.get("userId");
				serviceid=map.get("serviceid");
				GetFaQiRenData();
			} else if (extraUserId != null) {

				userId = getIntent().getStringExtra("userId");
				GetFaQiRenData();
			}
		}
	}

	private void GetFaQiRenData() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Only location is quoted with JSONObject.quote, and the other values go in raw,
				// so a phone of "12345678901" becomes "account":12345678901 and a missing value
				// becomes the literal null.
				String param = "{\"account\":" + phone + ",\"userid\":" + userid
						+ ",\"longitude\":" + longitude + ",\"latitude\":"
						+ latitude + ",\"location\":" + JSONObject.quote(location)
						+ ",\"serviceid\":" + userId + "}";

				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// The device id from TelephonyManager goes into the request envelope along with
				// the transaction code and the account.
				String IMEI = tm.getDeviceId();

				try {
					String result = CustomerHttpClient.sendPost(RequestData
							.getBase64ZipXml(IMEI, TransCode.USER_DETAIL,
									"1", phone, param));
					// An empty or null reply sends message 2, which closes the dialog and shows
					// the server toast.
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						// The reply is wrapped by MsgUnit, and the text of its output data node is
						// the JSON that getDetailOrderPerson turns into personMap.
						MsgUnit info = new MsgUnit(result);
						Element out = info.getOutputDataNode();
						String response = out.getText();
						personMap = parseJsonUtils
								.getDetailOrderPerson(response);
						// SetDetailOrderPerson runs before the download because it sets
						// headpicture, which the image URL needs, and bm is assigned before
						// message 1 is sent so the handler sees it.
						new Thread(new Runnable() {

							@Override
							public void run() {
								SetDetailOrderPerson();
								bm = MyUtil.getInternetPicture(url+headpicture);
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}).start();

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void SetDetailOrderPerson() {
		try {
			// The nickname arrives URL-encoded, so "a%20b" or "a+b" becomes "a b".
			nickname = URLDecoder.decode(personMap.get("nickName"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	

		// A star value of "∞" fills all five stars, and any other value is parsed as a float, so
		// "3.5" shows three and a half stars.
		if (personMap.get("star").equals("∞")) {
			rt.setRating(5);
		} else {
			rt.setRating(Float.valueOf(personMap.get("star")));
		}
		sex = personMap.get("sex");
		age = personMap.get("age");
		// The phone shown comes from the "userName" key, and the email text comes from the
		// "province" key.
		tel = personMap.get("userName");
		email = personMap.get("province");
		headpicture = personMap.get("headPicture");
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				titleText.setText(nickname);
				nickNameText.setText(nickname);
				if (sex != null) {
					// Only "1" and "2" set the sex text, and any other value leaves the view as it
					// is.
					if (sex.equals("1")) {
						sexText.setText("男");
					} else if (sex.equals("2")) {
						sexText.setText("女");
					}
				} 
				ageText.setText(age);
				// With an order, contact details appear only if the viewer is the person or the
				// status is not "1". For example, with status "1", userid "5" and userId "9",
				// placeholders are shown and the call icon is hidden.
				if (orderJson != null) {
					Log.i("userid", userid);
					Log.i("userId", userId);
					Log.i("orderstatus", map.get("status"));
					if (userid.equals(userId)
							|| !map.get("status").equals("1")) {					

						telText.setText(tel);
						emailText.setText(email);

					} else {
						telText.setText("申请接单成功后拨打");
						emailText.setText("申请接单成功后查看");
						callImg.setVisibility(View.GONE);
					}

				} else {
					telText.setText(tel);
					emailText.setText(email);
				}
				// When the download gave no bitmap, a bundled drawable is used instead, and both
				// paths pass through toRoundBitmap.
				if(bm!=null){
					headImg.setBackgroundDrawable(new BitmapDrawable(MyUtil
							.toRoundBitmap(OrderPersonActivity.this, bm)));
				}else{
					bm=BitmapFactory.decodeResource(getResources(),R.drawable.aaa29x292x);
					headImg.setBackgroundDrawable(new BitmapDrawable(MyUtil
							.toRoundBitmap(OrderPersonActivity.this, bm)));
				}
				pd.dismiss();
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(OrderPersonActivity.this, "亲，服务器好像不给力，请稍等",
						0).show();
				break;

			default:
				break;
			}
		}
	};

	private void PhoneCall() {
		dialog = new AlertDialog.Builder(OrderPersonActivity.this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtil.keylistener);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.phonecall_registernext);

		TextView telTextView = (TextView) window
				.findViewById(R.id.phonecall_tel);
		// The number is shown in 3-4-rest groups, so "12345678901" becomes "123-4567-8901".
		telTextView.setText(tel.substring(0, 3) + "-" + tel.substring(3, 7)
				+ "-" + tel.substring(7, tel.length()));

		Button tv_confirm = (Button) window
				.findViewById(R.id.phonecall_ensure);
		Button tv_cancel = (Button) window.findViewById(R.id.phonecall_cancel);
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + tel));
				startActivity(intent);
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// The layout and gravity are applied after show and setContentView so the custom content
		// fills the width and sits centred.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

}
