/*
 * Lets the user rate an order and add a comment, then submits both to the server. The order id,
 * order owner id and service id come from the launching intent, and the account and location come
 * from "localusers". The rating bar keeps grade current, and the commit button URL-encodes any
 * text, shows a progress dialog and calls Comment. Comment posts COMMENT_U2S when the current user
 * owns the order and COMMENT_S2U otherwise, on a worker thread. The parsed reply goes into map,
 * and mHandler then shows the result or the server-busy toast, returning result code 124 on
 * success.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComment extends Activity {
	private ProgressDialog pd;// 进度条
	private SharedPreferences preferences;// preferences存储对象
	private String account;// 用户账号
	private String latitude;// 纬度
	private String longitude;// 经度
	private String location;// 位置
	//传值
	private String orderId;//订单id
	private String orderuserid;//订单用户id
	private String currentuserid;//当前用户id
	private String serviceid;//服务id
	/**
	 * Holds the parsed reply. The key "0" maps to the success text and "-1" to the failure text;
	 * it is written on the worker thread and read on the UI thread after message 1.
	 */
	private Map<String, String> map;

	private TextView gradeText;// 评分
	private RatingBar ratingBar;
	private ImageView back;// 返回
	private EditText commentEdit;// 评论内容
	private Button commitBtn;// 提交按钮

	/**
	 * 可选参数
	 */
	private String grade = "5.0";//评分
	private String content;//评论内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycomment);

		orderId = getIntent().getStringExtra("orderId");
		// Comment calls equals on orderuserid, so the launching intent has to supply the
		// "orderUserid" extra.
		orderuserid = getIntent().getStringExtra("orderUserid");
		serviceid= getIntent().getStringExtra("serviceId");
		// 初始化preferences存储对象
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);// 初始化preferences存储对象
		// 提取存储中的信息
		currentuserid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
	}

	private void init() {
	    map = new HashMap<String, String>();
		back = (ImageView) findViewById(R.id.mycomment_back);
		ratingBar = (RatingBar) findViewById(R.id.MyLargeRatingBar);
		gradeText = (TextView) findViewById(R.id.mycomment_grade);
		commentEdit = (EditText) findViewById(R.id.mycomment_content);
		commitBtn = (Button) findViewById(R.id.mycomment_comimt);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						gradeText.setText("评分:" + rating);
						// A rating of 3.5 becomes the string "3.5", which is sent as the score.
						grade = String.valueOf(rating);
					}
				});
		commitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = commentEdit.getText().toString();
				// Only non-empty text is encoded, so "好" becomes "%E5%A5%BD" before it is placed
				// in the JSON.
				if (!TextUtils.isEmpty(content)) {
					try {
						content = URLEncoder.encode(content, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Each tap creates and shows a new dialog, which mHandler dismisses when a message
				// arrives.
				pd = new ProgressDialog(MyComment.this);
				pd.setMessage("正在提交信息…");
				pd.setCancelable(true);
				pd.show();
				Comment();
			}
		});
	}
	
	private void Comment(){
		// The ownership test only picks the transaction code. Both branches build the same JSON,
		// including the order owner's id as userid.
		if (orderuserid.equals(currentuserid)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject jsonObject = new JSONObject();
					try {
						//参数:userid,latitude,location,longitude,orderid,content,score,serviceid
						jsonObject.put("userid",orderuserid);
						jsonObject.put("latitude", latitude);
						jsonObject.put("location", location);
						jsonObject.put("longitude", longitude);
						jsonObject.put("orderid", orderId);
						jsonObject.put("score", grade);
						jsonObject.put("serviceid", serviceid);
						// Null or empty content is sent as an empty string, so the field is always
						// present.
						if (TextUtils.isEmpty(content)) {
							jsonObject.put("content", "");
						} else {
							jsonObject.put("content", content);
						}
						String InputData = jsonObject.toString();
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						String IMEI = tm.getDeviceId();
						try {
							String param = RequestData.getBase64ZipXml(IMEI,
									TransCode.COMMENT_U2S, "1", account, InputData);
							String result = CustomerHttpClient.sendPost(param);
							if (TextUtils.isEmpty(result)) {
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							} else {
								MsgUnit info = new MsgUnit(result);
								Element element = info.getOutputDataNode();
								String response = element.getText();
								// 解析返回的状态
								map = parseJsonUtils.CheckRealName(response);
								// 修改UI
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						} catch (IOException e) {
							// An IOException sends no message, so the dialog stays until the user
							// cancels it.
							e.printStackTrace();
						}
					} catch (JSONException e1) {
						// A JSONException skips the request entirely, and no message reaches the
						// handler.
						e1.printStackTrace();
					}

				}

			}).start();

		} else {
			// A reviewer who is not the order owner takes this branch. It differs from the first
			// only in sending COMMENT_S2U.
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject jsonObject = new JSONObject();
					try {
						//参数:userid,latitude,location,longitude,orderid,content,score,serviceid
						jsonObject.put("userid",orderuserid);
						jsonObject.put("latitude", latitude);
						jsonObject.put("location", location);
						jsonObject.put("longitude", longitude);
						jsonObject.put("orderid", orderId);
						jsonObject.put("score", grade);
						jsonObject.put("serviceid", serviceid);
						if (TextUtils.isEmpty(content)) {
							jsonObject.put("content", "");
						} else {
							jsonObject.put("content", content);
						}
						String InputData = jsonObject.toString();
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						String IMEI = tm.getDeviceId();
						try {
							
							String param = RequestData.getBase64ZipXml(IMEI,
									TransCode.COMMENT_S2U, "1", account, InputData);
							String result = CustomerHttpClient.sendPost(param);
							if (TextUtils.isEmpty(result)) {
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							} else {
								MsgUnit info = new MsgUnit(result);
								Element element = info.getOutputDataNode();
								String response = element.getText();
								// 解析返回的状态
								map = parseJsonUtils.CheckRealName(response);
								// 修改UI
								Message msg = new Message();
								msg.what = 1;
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
	}

	// 处理提交结果
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 更新UI
				pd.dismiss();
				// A "0" key means the server accepted the comment, and its value is the message to
				// show.
				if (map.containsKey("0")) {// 评论成功
					Toast.makeText(MyComment.this, map.get("0"),
							Toast.LENGTH_SHORT).show();
					//设置结果码并关闭页面
					setResult(124, new Intent(MyComment.this, OrderDetailActivity.class));
					finish();
				} else {// 评论失败
					// On failure the page stays open so the user can edit and submit again.
					Toast.makeText(MyComment.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(MyComment.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}

	};
}
