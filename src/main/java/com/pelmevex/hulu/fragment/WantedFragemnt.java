/*
 * Collects a delivery or errand order (type, description, reward, prepaid amount, school,
 * deadline, address, phone, optional photo and voice clip), checks it and posts it on a background
 * thread, then opens the payment screen when the reply reports success. The click handler copies
 * the views into string fields, and addOrder's thread reads those fields. The thread's reply comes
 * back through mHandler, which reads the shared map. Press-to-record uses MediaRecorder, a
 * Chronometer base and a 30-second TimeCount, and PicflagChange and SchoolflagChange decide
 * whether onResume wipes the form.
 */
package com.pelmevex.hulu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.AllPayActivity;
import com.pelmevex.hulu.ChooseSchool;
import com.pelmevex.hulu.R;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.BitmapTools;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class WantedFragemnt extends Fragment {
	
	private ImageView nvoiceImg;
	private AnimationDrawable nvoiceAnimationDrawable;
	private LinearLayout sendfoodLayout, sendemsLayout, personaLayout,timeLayout,schoolLayout;
	/**
	 * Form values as plain strings, refreshed from the views on each submit and read later by the
	 * request thread; money and goodsMoney are also parsed as doubles by the handler to build the
	 * payment total.
	 */
	private String orderType, content, picString, voice, money, goodsMoney, university, endTime, homeNumber, phone;
	private String imgpath,playTime;
	private Bitmap bm;
	private ProgressDialog pd;
	private ImageView addpicImg, picImageView;
	private TextView addvoiceBtn,timeText;
	private Button ensuredBtn;
	private EditText describleEdit, priceEdit, hadpayEdit, detailaddressEdit, phoneText;
	private TextView voiceText , schoolText ;
	private String userid, longitude, latitude, location,school;
	private SharedPreferences preferences;
	/**
	 * Both flags true means onResume clears the whole form; leaving for the photo component or
	 * picking a school sets one false so the entry survives the return, and only a successful
	 * order (case 50 in mHandler) sets them true again.
	 */
	private boolean PicflagChange = true;
	private boolean SchoolflagChange = true;
	private TimeCount timeCount ;
	private MediaRecorder mRecorder = null;
	private MediaPlayer player = new MediaPlayer();// 播放器
	private File soundFile;
	Chronometer chronometer;
	private PlayTimeCount playTimeCount;
	/**
	 * Device id read in onCreateView and sent with every order request.
	 */
	private String IMEI ;
	/**
	 * Written by the request thread from the parsed reply and read by mHandler; key "0" carries a
	 * success message, "-1" a failure message, and "orderId" the id passed to the payment screen.
	 */
	private Map<String, String> map ;  
	/** 返回主线程更新数据 */
	Handler mHandler = new Handler() {
		// Runs on the main thread: what 50 means a reply was parsed into map, and what 60 means
		// the server returned an empty body.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50:
				if (map.containsKey("0")) {
					String msg1 = map.get("0");
					Toast.makeText(getActivity(), msg1, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(
							getActivity(),AllPayActivity.class);
					intent.putExtra("addMoneyTim", "");
					intent.putExtra("orderId",map.get("orderId"));
					intent.putExtra("type", "1");
					// The total is reward plus prepaid amount as doubles, for example money "5"
					// and goodsMoney "10" give 15.0, passed as "15.0".
					intent.putExtra("totalMoney",String.valueOf(Double.valueOf(money)+Double.valueOf(goodsMoney)));
					pd.dismiss();
					PicflagChange = true;
					SchoolflagChange = true;
					// Request code 101 is matched in onActivityResult, where result code 101
					// clears the form.
					startActivityForResult(intent, 101);
				} else if (map.containsKey("-1")) {
					String msg1 = map.get("-1");
					pd.dismiss();
					Toast.makeText(getActivity(), msg1, Toast.LENGTH_SHORT).show();
				} 
				break;
			case 60:
				Toast.makeText(getActivity(), "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_wanted, container, false);
		// The device id is taken once per view creation and kept in IMEI for the request.
		TelephonyManager telManager =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = telManager.getDeviceId();
		preferences = getActivity().getSharedPreferences("localusers", Activity.MODE_PRIVATE);// 本地保存的用户信息
		userid = preferences.getString("userid", null);
		longitude = preferences.getString("longitude", null);
		latitude = preferences.getString("latitude", null);
		location = preferences.getString("location", null);
		phone = preferences.getString("account", null) ;
		// The first-run default school only applies here; onResume and the post-payment clear read
		// the same key with an empty default, so with nothing stored the school text ends up empty
		// and submit asks for a school.
		school = preferences.getString("school", "清华大学");
		init(view);
		return view;
	}

	/**
	 * Binds the views and wires the listeners; addpicImg receives two click listeners and the
	 * later one replaces the first, so taps on it go to getCamera.
	 */
	private void init(View view) {
		nvoiceImg = (ImageView) view.findViewById(R.id.wanted_voice_animation);
		nvoiceAnimationDrawable = (AnimationDrawable) nvoiceImg.getDrawable();
		timeLayout = (LinearLayout) view.findViewById(R.id.wanted_timelayout);
		schoolLayout = (LinearLayout) view.findViewById(R.id.wanted_schoollayout);
		sendfoodLayout = (LinearLayout) view
				.findViewById(R.id.wanted_seafood);
		sendemsLayout = (LinearLayout) view.findViewById(R.id.wanted_ems);
		personaLayout = (LinearLayout) view
				.findViewById(R.id.wanted_personal);
		addpicImg = (ImageView) view.findViewById(R.id.wanted_addpicImg);
		addvoiceBtn = (TextView) view.findViewById(R.id.wanted_addvoiceBtn);
		ensuredBtn = (Button) view.findViewById(R.id.wanted_ensured);
		describleEdit = (EditText) view
				.findViewById(R.id.wanted_describleEdit);
		priceEdit = (EditText) view.findViewById(R.id.wanted_pricesEdit);
		hadpayEdit = (EditText) view.findViewById(R.id.wanted_pricesYuFu);
		detailaddressEdit = (EditText) view
				.findViewById(R.id.wanted_detailaddresEdit);
		picImageView = (ImageView) view.findViewById(R.id.wanted_pic_one);
		voiceText = (TextView) view.findViewById(R.id.wanted_voicesText);
		schoolText = (TextView) view.findViewById(R.id.wanted_schoolText);
		schoolText.setText(school);
		timeText = (TextView) view.findViewById(R.id.wanted_timeText);
		phoneText = (EditText) view.findViewById(R.id.wanted_phoneText);
		phoneText.setText(phone);
		
		MyOnClickListener listener = new MyOnClickListener();
		sendfoodLayout.setOnClickListener(listener);
		sendemsLayout.setOnClickListener(listener);
		personaLayout.setOnClickListener(listener);
		addpicImg.setOnClickListener(listener);
		ensuredBtn.setOnClickListener(listener);
		voiceText.setOnClickListener(listener);
		// This Chronometer is never added to the layout; only its base is used, as the press
		// timestamp that ACTION_UP measures against.
		chronometer = new Chronometer(getActivity());
		schoolLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), ChooseSchool.class),111);
			}
		});
		timeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickDialog();
			}
		});
		
		addpicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCamera();
			}
		});
		
		addvoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops a parent view from intercepting the gesture, so the matching ACTION_UP
				// reaches this listener and the recording is stopped.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					RecorderVoice();
					nvoiceImg.setVisibility(View.VISIBLE);
					nvoiceAnimationDrawable.start();
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					// Caps a recording at 30 seconds; the timer updates the countdown text each
					// second and stops the recorder itself if the button is still held.
					timeCount = new TimeCount(30 * 1000, 1000);
					timeCount.start();
					
					break;
				case MotionEvent.ACTION_UP:
					// Whole seconds held, truncated: a 1.9-second press gives 1 and is rejected as
					// too short, 2.0 seconds gives 2 and is kept.
					playTime = String.valueOf(((SystemClock.elapsedRealtime()-chronometer.getBase())/1000));
					if(Integer.parseInt(playTime)<2){
						Toast.makeText(getActivity(), "录音时间太短，不能发送", Toast.LENGTH_SHORT).show();
						nvoiceImg.setVisibility(View.GONE);
						nvoiceAnimationDrawable.stop();
						if (soundFile != null && soundFile.exists()) {
							timeCount.cancel();
							if (mRecorder != null) {
								// A too-short take is reset and released rather than stopped, and
								// its file is deleted.
								mRecorder.reset();
								mRecorder.release();
								mRecorder = null;
							}
							soundFile.delete();
						}
						chronometer.stop();
						voiceText.setText("" + 0 + "s");
					}else{
					nvoiceImg.setVisibility(View.GONE);
					nvoiceAnimationDrawable.stop();
					if (soundFile != null && soundFile.exists()) {
						timeCount.cancel();
						// If the 30-second timer already finished, its onFinish released the
						// recorder and set mRecorder to null, so this guard skips a second stop.
						if (mRecorder != null) {
							mRecorder.stop();
							mRecorder.release();
							mRecorder = null;
						}
						chronometer.stop();
						// playTime keeps the length in whole seconds; playback uses it for its
						// countdown and addOrder sends it as "title".
						voiceText.setText(playTime+"s");
						
					}
					}
					break;
				}
				// Consuming the event is what keeps later ACTION_UP events coming to this listener
				// after ACTION_DOWN.
				return true;
			}
		});
	}
	/* 界面不可见时，停止语音播放 */
	@Override
	public void onStop() {
		super.onStop();
		// Stops any voice playback when the fragment leaves the screen.
		if (player != null) {
			player.stop();
		}
	}
	/** 录制声音 */
	private void RecorderVoice() {
		// Without mounted external storage nothing is recorded and soundFile keeps whatever it
		// held before.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), "SD卡不存在，请插入SD卡！", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// 录音文件保存路径
				soundFile = new File(Environment.getExternalStorageDirectory().getCanonicalFile() + "/sound.mp3");
				// MediaRecorder needs this order: source, output format, encoder, output file,
				// then prepare before start.
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mRecorder.setOutputFile(soundFile.getAbsolutePath());// 设置录制好的音频文件保存路径
				mRecorder.prepare();// 准备录制
				mRecorder.start();// 开始录制
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The three order-type rows behave like a radio group: choosing one clears the highlight of
	 * the row named by the current orderType and sets orderType to "1", "2" or "3".
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wanted_seafood:
				if(!TextUtils.isEmpty(orderType)){
					if(orderType.equals("2")){
						// A background resource of 0 removes the highlight.
						sendemsLayout.setBackgroundResource(0);
					}else if(orderType.equals("3")){
						personaLayout.setBackgroundResource(0);
					}
					sendfoodLayout.setBackgroundColor(Color.LTGRAY);
					orderType = "1";
				}else{
					sendfoodLayout.setBackgroundColor(Color.LTGRAY);
					orderType = "1";
				}
				break;
			case R.id.wanted_ems:
				if(!TextUtils.isEmpty(orderType)){
					if(orderType.equals("1")){
						sendfoodLayout.setBackgroundResource(0);
					}else if(orderType.equals("3")){
						personaLayout.setBackgroundResource(0);
					}
					sendemsLayout.setBackgroundColor(Color.LTGRAY);
					orderType = "2";
				}else{
					sendemsLayout.setBackgroundColor(Color.LTGRAY);
					orderType = "2";
				}
				break;
			case R.id.wanted_personal:
				if(!TextUtils.isEmpty(orderType)){
					if(orderType.equals("1")){
						sendfoodLayout.setBackgroundResource(0);
					}else if(orderType.equals("2")){
						sendemsLayout.setBackgroundResource(0);
					}
					personaLayout.setBackgroundColor(Color.LTGRAY);
					orderType = "3";
				}else{
					personaLayout.setBackgroundColor(Color.LTGRAY);
					orderType = "3";
				}
				break;
			case R.id.wanted_ensured:
				// Every field is re-read from its view on each press, so a retry after a failed
				// request starts from the raw text again rather than the encoded text.
				content = describleEdit.getText().toString();
				money = priceEdit.getText().toString();
				university = schoolText.getText().toString();
				endTime = timeText.getText().toString();
				homeNumber = detailaddressEdit.getText().toString();
				goodsMoney = hadpayEdit.getText().toString();
				phone = phoneText.getText().toString();
				// The voice field is refreshed only while a recording file exists. The form's clears
				// drop the file with the voice, so an order sent without a new recording has none.
				if(soundFile!=null){
					// The voice field gets the string BitmapTools.inputStream2String builds from
					// the recording file.
					voice = BitmapTools.inputStream2String(soundFile.getAbsolutePath());
				}
				// Checks run in this order and the first missing field shows its toast and stops
				// the submit.
				if(TextUtils.isEmpty(orderType)){
					Toast.makeText(getActivity(), "亲，请先选择订单类型哦", Toast.LENGTH_SHORT).show();
				}else if("".equals(content)){
					Toast.makeText(getActivity(), "亲，请填写订单描述哦", Toast.LENGTH_SHORT).show();
				}else if("".equals(money)){
					Toast.makeText(getActivity(), "亲，还没填赏金哦", Toast.LENGTH_SHORT).show();
				}else if("".equals(university)){
					Toast.makeText(getActivity(), "亲，请选择学校哦", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(endTime)){
					Toast.makeText(getActivity(), "亲，请填写截止时间哦", Toast.LENGTH_SHORT).show();
				}else if("".equals(homeNumber)){
					Toast.makeText(getActivity(), "亲，请填写详细地址哦", Toast.LENGTH_SHORT).show();
				}else if("".equals(phone)){
					Toast.makeText(getActivity(), "亲，请填写联系电话哦", Toast.LENGTH_SHORT).show();
				}else {
					// An empty prepaid amount becomes "0" so it passes the pattern below and
					// parses as a double in mHandler.
					if (TextUtils.isEmpty(goodsMoney)) {
						goodsMoney = "0";
					}
					// The reward must be a positive number. Accepted examples are "5", "+12",
					// "12.", "3.50" and "0.25". Rejected examples are "0", "0.", "05", "0.05" and
					// "-1". A value below one passes only when every digit after "0." is 1-9. The
					// prepaid amount must be a number too, so the payment total can be added up.
					if ((money.matches("\\+{0,1}[0]\\.[1-9]+|\\+{0,1}[1-9]\\d*\\.\\d*")|| money.matches("^\\+{0,1}[1-9]\\d*"))
							&& goodsMoney.matches("\\d+\\.?\\d*|\\.\\d+")) {
						try {
							// The description and address are URL-encoded in UTF-8 before going
							// into the JSON; other fields are sent as typed.
							content = URLEncoder.encode(content,"UTF-8");
							homeNumber = URLEncoder.encode(homeNumber,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						addOrder();
					}else{
						Toast.makeText(getActivity(), "请填写正确的金额", Toast.LENGTH_SHORT).show();
					}
				} 
				break;
			case R.id.wanted_voicesText:
				// Plays the last recording and counts down its length on the voice text.
				if(soundFile!=null){
					try {
						// The player is reused, so reset returns it to the idle state that
						// setDataSource requires.
						player.reset();
						nvoiceImg.setVisibility(View.VISIBLE);
						nvoiceAnimationDrawable.start();
						player.setDataSource(soundFile.getAbsolutePath());
						player.prepare();
						// The countdown runs for the recorded length, for example playTime "7"
						// gives 7000 ms with one tick per second.
						playTimeCount = new PlayTimeCount(Integer.valueOf(playTime)*1000, 1000);
						player.start();
						playTimeCount.start();

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(getActivity(), "还没有添加音频文件", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	/**发送新订单*/
	private void addOrder() {
		// The dialog is shown before the thread starts; mHandler dismisses it when it handles case
		// 50.
		pd = new ProgressDialog(getActivity());
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		// Network work runs off the main thread; results are posted to mHandler because the views
		// may only be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj = new JSONObject();
				try {
					jsobj.put("userid", userid);
					jsobj.put("longitude", longitude);
					jsobj.put("latitude", latitude);
					jsobj.put("location", location);
					jsobj.put("goodsMoney", goodsMoney);
					jsobj.put("orderType", orderType);
					jsobj.put("content", content);
					jsobj.put("picture", picString);
					jsobj.put("voice", voice);
					jsobj.put("money", money);
					// price and insuranceStatus are always sent as "0" and address as an empty
					// string; the typed address goes in homeNumber.
					jsobj.put("price", "0");
					jsobj.put("insuranceStatus", "0");
					jsobj.put("university", university);
					jsobj.put("endTime",endTime);
					jsobj.put("address", "");
					jsobj.put("homeNumber", homeNumber);
					jsobj.put("phone", phone);
					jsobj.put("title", playTime);
					String InputData = jsobj.toString();
					String xml;
					try {
						// RequestData.getBase64ZipXml packs the JSON with the device id,
						// TransCode.XIADAN, "1" and the phone into the string that
						// CustomerHttpClient.sendPost posts.
						xml = RequestData.getBase64ZipXml(IMEI, TransCode.XIADAN, "1", phone, InputData) ;
						String result = CustomerHttpClient.sendPost(xml);
						// An empty reply posts what 60 and leaves map untouched.
						if(TextUtils.isEmpty(result)){
							Message msg = new Message();
							msg.what = 60;
							mHandler.sendMessage(msg);
						}else{
							// The reply is read through MsgUnit; the text of its output node is
							// JSON, turned into the map that mHandler reads under what 50.
							MsgUnit info = new MsgUnit(result) ;
							Element out = info.getOutputDataNode();
							String json = out.getText() ;
							map = new HashMap<String, String>();
							map = parseJsonUtils.getOrder(json);
							android.os.Message msg =new android.os.Message();
							msg.what=50;
							mHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	  /**
	   * onActivityResult runs before the following onResume, so the flag set here is already false
	   * when onResume checks it.
	   */
	  @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data)
      {
          super.onActivityResult(requestCode, resultCode, data); 
          // Request 111 with result 321 means a school was picked; its name is shown and the
          // school flag keeps onResume from overwriting it.
          if(requestCode==111&&resultCode==321){
        	  schoolText.setText(data.getStringExtra("name"));
        	  SchoolflagChange = false;
          }else if(requestCode== 101 && resultCode==101){
				orderType = "";
				content = "";
				picString = "" ;
				voice = "";
				soundFile = null;
				playTime = null;
				money = "";
				goodsMoney = "";
				endTime = "";
				homeNumber = "";
				bm = null;
				sendfoodLayout.setBackgroundResource(0);
				sendemsLayout.setBackgroundResource(0);
				personaLayout.setBackgroundResource(0);
				describleEdit.setText("");
				picImageView.setImageBitmap(bm);
				voiceText.setText("0s");
				priceEdit.setText("");
				hadpayEdit.setText("");
				schoolText.setText(preferences.getString("school", ""));
				timeText.setText("");
				detailaddressEdit.setText("");
				phoneText.setText(preferences.getString("account", ""));
          }
          
      }	
		@Override
		public void onResume() {
			super.onResume();
			// Also runs on first display, so a new view always starts empty; once a photo was
			// picked or a school chosen, the form is kept across resumes until an order succeeds.
			if (PicflagChange == true && SchoolflagChange == true) {
				orderType = "";
				content = "";
				picString = "" ;
				voice = "";
				soundFile = null;
				playTime = null;
				money = "";
				goodsMoney = "";
				endTime = "";
				homeNumber = "";
				bm = null;
				sendfoodLayout.setBackgroundResource(0);
				sendemsLayout.setBackgroundResource(0);
				personaLayout.setBackgroundResource(0);
				describleEdit.setText("");
				picImageView.setImageBitmap(bm);
				voiceText.setText("0s");
				priceEdit.setText("");
				hadpayEdit.setText("");
				schoolText.setText(preferences.getString("school", ""));
				timeText.setText("");
				detailaddressEdit.setText("");
				phoneText.setText(preferences.getString("account", ""));
			}
		}
		/**
		 * Opens a date picker set to today and pads the month and day to two digits; month index 2
		 * and day 5 give "year-03-05 ", and the trailing space separates the date from the time
		 * setTime appends.
		 */
		private void DatePickDialog() {
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(getActivity(), R.layout.datepicker_layout, new DatePickerDialog.OnDateSetListener() {
						@Override  
				        public void onDateSet(DatePicker datePicker, int year,  
				                                    int monthOfYear, int dayOfMonth) {  
							if (monthOfYear + 1 < 10 && dayOfMonth < 10) {
								setTime(year+"-0"+(monthOfYear + 1)+"-0"+dayOfMonth+" ");
							} else if (monthOfYear + 1 < 10) {
								setTime(year+"-0"+(monthOfYear + 1)+"-"+dayOfMonth+" ");
							} else if(dayOfMonth < 10){
								setTime(year+"-"+(monthOfYear + 1)+"-0"+dayOfMonth+" ");
							} else {
								setTime(year+"-"+(monthOfYear + 1)+"-"+dayOfMonth+" ");
							}
				        }  
				    }
				, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();

		}
	/**
	 * Shows a time picker preset to the current time; confirming builds "date HH:mm:00" and writes
	 * it to the deadline text only if it lies after now.
	 */
	public void setTime(final String date) {
		final Calendar calendar = Calendar
				.getInstance();
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		final LinearLayout timelayout = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.timepicker_dialog, null);
		final TimePicker timePicker = (TimePicker) timelayout
				.findViewById(R.id.timepicker);
		calendar.setTimeInMillis(System.currentTimeMillis());
		timePicker.setIs24HourView(false);
		timePicker
				.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar
				.get(Calendar.MINUTE));
		builder.setView(timelayout);
		builder.setTitle("设置时间信息");
		// The confirm label sits on the negative button and cancel on the positive one; only this
		// handler writes the deadline.
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						int hour = timePicker
								.getCurrentHour();
						int minute = timePicker
								.getCurrentMinute();
						// Hour and minute are zero-padded, so 9 and 5 give "09:05:00".
						String ordertime = date
								+ (new StringBuilder()
										.append(hour < 10 ? ("0" + hour)
												: (Integer.valueOf(hour)))
										.append(":")
										.append(minute < 10 ? ("0" + minute)
												: (Integer.valueOf(minute)))
										.append(":00"));
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						// Formatting now and parsing it back drops the milliseconds, so both
						// calendars are compared to the second.
						String currentTime = formatter.format(curDate);
						DateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						try {
							c1.setTime(df.parse(currentTime));
							c2.setTime(df.parse(ordertime));
						} catch (ParseException e) {
							System.err.println("格式不正确");
						}
						// A negative result means now comes before the chosen time, which is the
						// only case accepted.
						int result = c1.compareTo(c2);
						if (result < 0) {
							timeText
									.setText(ordertime);
						} else {
							Toast.makeText(
									getActivity(),
									"截止时间不能小于当前时间",
									Toast.LENGTH_SHORT)
									.show();
						}
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Limits a recording to its configured span; onFinish stops and releases the recorder and
	 * shows "30s", while onTick shows the seconds left.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			timeCount.cancel();
			voiceText.setText("30s");
			nvoiceImg.setVisibility(View.GONE);
			nvoiceAnimationDrawable.stop();
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
			}
			mRecorder = null;
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Seconds left, truncated: 27400 ms remaining shows "27s".
			voiceText.setText(""+ millisUntilFinished / 1000 + "s");
		}
	}
	/**
	 * Counts down playback of the recording; onFinish stops the player and shows the recorded
	 * length again.
	 */
	private class PlayTimeCount extends CountDownTimer {

		public PlayTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			timeCount.cancel();
			voiceText.setText(""+ playTime + "s");
			nvoiceImg.setVisibility(View.GONE);
			nvoiceAnimationDrawable.stop();
			player.stop();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			voiceText.setText(""+ millisUntilFinished / 1000 + "s");
		}

	}
	/**
	 * Opens the photo component and sets PicflagChange false so the return to this fragment does
	 * not wipe the form.
	 */
	private void getCamera() {
		showSample(getActivity());
		PicflagChange = false;
	}
	/**
	 * Opens the TuSdk avatar component with a fixed list of filters; when it finishes, the image
	 * file is decoded for the preview and turned into the string sent as "picture".
	 */
	public void showSample(Activity activity)
	{
	    // Returns at once when no activity is available, for example after the fragment is
	    // detached.
	    if (activity == null) return;
	    TuAvatarComponent component = TuSdkGeeV1.avatarCommponent(activity, new TuSdkComponent.TuSdkComponentDelegate()
	    {
	        @Override
	        public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
	        {
	        	imgpath = result.imageSqlInfo.path ;
	        	bm = BitmapFactory.decodeFile(imgpath);
				picImageView.setImageBitmap(bm);
				picString = BitmapTools.inputStream2String(imgpath) ;
	        }
	    });
	    // 滤镜名称列表
	    String [] filters = new String [] {"SkinNature", "SkinPink", "SkinJelly", "SkinNoir", "SkinRuddy", "SkinPowder", "SkinSugar"};
	    component.componentOption().cameraOption().setFilterGroup(Arrays.asList(filters));

	    // The component closes itself when it completes, returning control to this fragment and
	    // its onResume.
	    component.setAutoDismissWhenCompleted(true).showComponent();
	}
}
