/*
 * Screen for viewing and editing the signed-in user's profile: nickname, sex, birthday with
 * derived age, school, email and avatar. On create it reads account identifiers from the
 * "localusers" preferences, fetches the stored profile on a background thread and starts a single
 * location request whose coordinates and address parts are attached to later requests. Each
 * network call runs on its own thread, leaves its parsed reply in the shared map and posts a
 * numbered message to mHandler, which updates views, preferences and the progress dialog on the
 * main thread. Picking an avatar uploads it at once, and saving is refused until head is
 * non-empty.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.BitmapTools;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class SetUserInfoActivity extends Activity{
	private TextView save;
	private LinearLayout headLayout,sexLayout,brithLayout,schooLayout;
	private EditText usernameEdit;
	private TextView sexTextView,brithTextView,schoolnameTextView,ageText;
	private EditText emailEditText;
	private ImageView backImage;
	private SharedPreferences preferences;
	/**
	 * Profile values shared by the form, the requests and the handler. While editing, sex holds
	 * the display label, but after a detail load it holds the server code "1" or "2". username is
	 * URL-encoded just before it is sent.
	 */
	private String username,userid,sex,brithday,school,email,age,phone,url,head;
	private Map<String,String> map;
	private ProgressDialog pd;
	private ImageView headimg;
	private Bitmap bm;
	private SharedPreferences.Editor editor;
	/**
	 * Position data filled by MyAMapLocationListener. latitude and longitude start from the values
	 * stored in preferences, and the address parts are set only by a successful fix. Every request
	 * joins the parts into one location string.
	 */
	private String latitude,longitude,location,province,city,district,street,number;
	private String IMEI;
	/**
	 * flag is set when the server confirms an avatar upload and cleared when it rejects one.
	 * changeFlag is set once the user picks a new avatar. Message 2 checks both to decide whether
	 * saving may finish and which screen gets the result.
	 */
	private boolean flag=false,changeFlag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setuserinfo);
		preferences= this.getSharedPreferences("localusers", Context.MODE_PRIVATE);
		// The dialog stays up while the profile is fetched and is dismissed when message 5 fills
		// the form.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载，请稍等…");
		pd.setCancelable(true);
		pd.show();
		// init must run before initData, because the detail fetch ends in the handler writing into
		// the views that init looks up.
		init();
		initData();
        TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Sent as the device id in every request envelope built by RequestData.
        IMEI = manager.getDeviceId();
        AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
        mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mapLocationListener);
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		mLocationOption.setNeedAddress(true);
		// 设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		mLocationOption.setWifiActiveScan(true);
		
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		// The listener fills the position fields asynchronously, so any request sent before the
		// fix carries the stored coordinates.
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();

	}

	private void init() {
		map=new HashMap<String, String>();
		save=(TextView) findViewById(R.id.user_infomation_save);
		backImage=(ImageView) findViewById(R.id.user_infomation_back);
		// Finishing without setResult leaves the caller with a cancelled result.
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetUserInfoActivity.this.finish();
			}
		});
		headLayout=(LinearLayout) findViewById(R.id.user_setinfo_head);
		sexLayout=(LinearLayout) findViewById(R.id.user_infomation_sex);
		brithLayout=(LinearLayout) findViewById(R.id.user_infomation_brith);
		schooLayout=(LinearLayout) findViewById(R.id.user_infomation_school);
		usernameEdit=(EditText) findViewById(R.id.user_infomation_usernametext);
		sexTextView=(TextView) findViewById(R.id.user_infomation_sextext);
		brithTextView=(TextView) findViewById(R.id.user_infomation_brithtext);
		schoolnameTextView=(TextView) findViewById(R.id.user_infomation_schoolname);
		ageText=(TextView) findViewById(R.id.user_infomation_age);
		emailEditText=(EditText) findViewById(R.id.user_infomation_email);
		headimg=(ImageView) findViewById(R.id.user_infomation_headimg);
		// One listener instance serves all five clickable views and dispatches on the view id.
		MyOnClickListener listener = new MyOnClickListener();
		save.setOnClickListener(listener);
		headLayout.setOnClickListener(listener);
		sexLayout.setOnClickListener(listener);
		brithLayout.setOnClickListener(listener);
		schooLayout.setOnClickListener(listener);
		preferences= this.getSharedPreferences("localusers", Context.MODE_PRIVATE); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes match those used in MyOnClickListener. The sex screen answers 2 with
		// "sex", and the school chooser answers 321 with "name". The school name only goes into
		// the text view and is read back from there on save.
		if(requestCode==2&&resultCode==2){
			sex=data.getStringExtra("sex");
			sexTextView.setText(sex);
		}else if(requestCode==3&&resultCode==321){
			schoolnameTextView.setText(data.getStringExtra("name"));
		}
	}
	private void InputInfo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
    			// The email is checked on the worker thread, and an invalid address posts message
    			// 1 instead of sending anything.
    			boolean ret = isValidEmail(email);
    			if(ret){
    	    		JSONObject jsonObject=new JSONObject();
    	        	try {
    	        		jsonObject.put("account", phone);
    	    			jsonObject.put("nickName", username);
    	    			// Converts the sex label to its server code. Any other label leaves the
    	    			// "sex" key out of the request.
    	    			if(sex.equals("男")){
    	    				jsonObject.put("sex", "1");
    	    			}else if(sex.equals("女")){
    	    				jsonObject.put("sex", "2");
    	    			}
    	    			jsonObject.put("userName", phone);
    	    			jsonObject.put("age", age);
    	    			// Email goes under "province", school under "constellation" and birthday
    	    			// under "height". Message 5 reads the same keys back, so both sides must
    	    			// change together.
    	    			jsonObject.put("province", email);
    	    			jsonObject.put("constellation", school);
    	    			jsonObject.put("height", brithday);
    	    			jsonObject.put("userid", userid);
    	    			jsonObject.put("longitude", longitude);
    	    			jsonObject.put("latitude", latitude);
    	    			jsonObject.put("location", province+city+district+street+number);
    	    		} catch (JSONException e1) {
    					e1.printStackTrace();
    				}
    	        	String InputData=jsonObject.toString();
    	        	try {
    					// Wraps the JSON in an UPDATE_USER_DETAIL envelope. An empty reply posts
    					// 4. An IOException is only printed and posts no message.
    					String param=RequestData.getBase64ZipXml(IMEI, TransCode.UPDATE_USER_DETAIL, "1", phone, InputData);
    					String result = CustomerHttpClient.sendPost(param);
    					if (TextUtils.isEmpty(result)) {
    						Message msg=new Message();
    						msg.what = 4;
    						mHandler.sendMessage(msg);
    					}else{
    						MsgUnit info = new MsgUnit(result);
    						Element element = info.getOutputDataNode();
    						String output = element.getText();
    						if (map !=null) {
    							map.clear();
    						}
    						// The parsed reply replaces map. After message 2 the handler looks for
    						// key "0" for success or "-1" for the server's error text.
    						map = parseJsonUtils.getLogin(output);
    						Message msg=new Message();
    						msg.what = 2;
    						mHandler.sendMessage(msg);
    					}
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    		}else {
    			Message msg=new Message();
    			msg.what=1;
    			mHandler.sendMessage(msg);
    		}
	    	}}).start();
	    	
	}
	/**发送图片*/
	private void SaveHeadPicture(final String picData){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
	    		// Carries the file contents from BitmapTools with the current position and userid.
	    		// The coordinate keys are capitalised here, unlike in the profile update.
	    		JSONObject jsonObject=new JSONObject();
	        	try {
	    			jsonObject.put("Latitude", latitude);
	    			jsonObject.put("Longitude", longitude);
	    			jsonObject.put("location", province+city+district+street+number);
	    			jsonObject.put("userid", userid);
	    			jsonObject.put("myfile", picData);
	    		} catch (JSONException e1) {
					e1.printStackTrace();
				}
	        	String InputData=jsonObject.toString();
	        	try {
					// The reply is parsed by SaveHeadPic and reported as message 0, and an empty
					// reply as message 4.
					String param=RequestData.getBase64ZipXml(IMEI, TransCode.UPLOAD_HEADPICTURE, "1", phone, InputData);
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						Message msg=new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String output = element.getText();
						if (map !=null) {
							map.clear();
						}
						map = parseJsonUtils.SaveHeadPic(output);
						Message msg=new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	
		}}).start();
		
	}
	private boolean isValidEmail(String mail) {
	    Pattern pattern = Pattern.compile("^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@[A-Za-z0-9-_]+(\\.[A-Za-z0-9-_]+)*\\.[A-Za-z]{2,}");
	    Matcher mc = pattern.matcher(mail);
	    return mc.matches();
	}
	/**
	 * Message codes: 0 avatar upload reply, 1 bad email, 2 profile update reply, 4 empty server
	 * reply, 5 profile and avatar loaded.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On success the returned "img" path becomes head and is stored as "headPicture",
				// so the save check passes and later screens see the new avatar.
				if(map.containsKey("0")){
					head=map.get("img");
					flag=true;
					editor=preferences.edit();
					editor.putString("headPicture", head);
					editor.commit();
					Toast.makeText(SetUserInfoActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
				}else if(map.containsKey("-1")){
					flag=false;
					Toast.makeText(SetUserInfoActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(SetUserInfoActivity.this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// After a new avatar is picked, the update is accepted only once its upload has
				// been confirmed. Otherwise the dialog closes with a wait message and the screen
				// stays open.
				if(changeFlag){
					if(flag){
						if(map.containsKey("0")){
							putUpdateToLocal();
							pd.dismiss();
							// This local String shadows the boolean field. Without a "flag" extra,
							// the caller gets result code 123 with the new head. With one,
							// IndexActivity is started directly.
							String flag=getIntent().getStringExtra("flag");
							if(TextUtils.isEmpty(flag)){
								setResult(123, new Intent(SetUserInfoActivity.this,IndexActivity.class).putExtra("head", head));
								SetUserInfoActivity.this.finish();
							}else {
								startActivity(new Intent(SetUserInfoActivity.this,IndexActivity.class));
								SetUserInfoActivity.this.finish();
							}
						}else if(map.containsKey("-1")){
							pd.dismiss();
							Toast.makeText(SetUserInfoActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
						}
					}else {
						pd.dismiss();
						Toast.makeText(SetUserInfoActivity.this, "正在上传头像，请稍等", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					// With no new avatar, the same success path is taken, but MainActivity is
					// named instead.
					if(map.containsKey("0")){
						putUpdateToLocal();
						pd.dismiss();
						String flag=getIntent().getStringExtra("flag");
						if(TextUtils.isEmpty(flag)){
							setResult(123, new Intent(SetUserInfoActivity.this,MainActivity.class).putExtra("head", head));
							SetUserInfoActivity.this.finish();
						}else {
							startActivity(new Intent(SetUserInfoActivity.this,MainActivity.class));
							SetUserInfoActivity.this.finish();
						}
					}else if(map.containsKey("-1")){
						pd.dismiss();
						Toast.makeText(SetUserInfoActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			case 4:
				Toast.makeText(SetUserInfoActivity.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				
				break;
			case 5:
				// Shows the downloaded avatar cropped round. A null download falls back to the
				// bundled drawable.
				if(bm!=null){
					headimg.setBackgroundDrawable(new BitmapDrawable(MyUtil.toRoundBitmap(SetUserInfoActivity.this, bm)));
				}else {
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.aaa29x292x);
					headimg.setBackgroundDrawable(new BitmapDrawable(MyUtil.toRoundBitmap(SetUserInfoActivity.this, bm)));
				}
				
				try {
					// Reverses the UTF-8 URL encoding applied to the nickname before saving.
					username=URLDecoder.decode(map.get("nickName"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				sex=map.get("sex");
				brithday=map.get("height");
				age=map.get("age");
				school=map.get("constellation");
				email=map.get("province");
				
				if(!TextUtils.isEmpty(username)){
					usernameEdit.setText(username);
				}
				if(!TextUtils.isEmpty(brithday)){
					brithTextView.setText(brithday);
					// Age is recomputed from the birthday's year instead of taking the reply's
					// "age" value.
					getAge();
					ageText.setText(age);
				}
				if(!TextUtils.isEmpty(sex)){
					// Code "1" shows the first label, and any other non-empty code shows the
					// second.
					if(sex.equals("1")){
						sexTextView.setText("男");
					}else{
						sexTextView.setText("女");
					}
				}
				if(!TextUtils.isEmpty(school)){
					schoolnameTextView.setText(school);
				}
				if(!TextUtils.isEmpty(email)){
					emailEditText.setText(email);
				}
				pd.dismiss();
				break;
			}
		}


		
	};
	/**
	 * Mirrors the accepted update into preferences. Any label other than "男" is stored as "2",
	 * unlike InputInfo, which omits the key.
	 */
	private void putUpdateToLocal() {
		editor=preferences.edit();
		editor.putString("status", "1");
		editor.putString("account", phone);
		editor.putString("nickName", username);
		editor.putString("userid", userid);
		if(sex.equals("男")){
			editor.putString("sex", "1");
		}else {
			editor.putString("sex", "2");
		}
		
		editor.putString("birth",brithday);
		editor.putString("email",email);
		editor.putString("school",school);
		editor.putString("latitude", latitude);
		editor.putString("longitude", longitude);
		editor.putString("location", province+city+district+street+number);
		editor.commit();
	}

	private void initData() {
		// url is the prefix that is joined with head to download the avatar.
		url=preferences.getString("url", "");
		phone=preferences.getString("account", "");
		userid=preferences.getString("userid", "");
		head=preferences.getString("headPicture","");
		latitude=preferences.getString("latitude", "");
		longitude=preferences.getString("longitude", "");
		getDetailOfUser();
		
	}
	/**
	 * Takes the first four characters of the birthday and of the formatted current time as years,
	 * so the age is a plain year difference. For example, "1998-12-31" gives 20 in the twentieth
	 * year after 1998, even before that birthday.
	 */
	private void getAge(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate=new Date(System.currentTimeMillis());
		String currentTime = sdf.format(currentDate);
		String currentYearText = currentTime.substring(0,4);
		String birthYearText =brithday.substring(0, 4);
		int currentYear = Integer.parseInt(currentYearText);
		int  birthYear = Integer.parseInt(birthYearText);
		age = String.valueOf(currentYear - birthYear);
	}
	/**
	 * Same year difference as getAge, but the birth year comes straight from the picker.
	 */
	private void getIntAge(int birthYear){  
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate=new Date(System.currentTimeMillis());
		String currentTime = sdf.format(currentDate);
		String currentYearText = currentTime.substring(0,4);
		int currentYear = Integer.parseInt(currentYearText);
		age = String.valueOf(currentYear - birthYear);
	}  
	private void DatePickDialog(){
		// The picker opens on today's date.
		Calendar calendar=Calendar.getInstance();
		DatePickerDialog pickerDialog = new DatePickerDialog(this, R.layout.datepicker_layout, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0, hence the +1. Single digits get a leading zero, so
				// monthOfYear 2 and day 5 in 1998 give "1998-03-05", and 10 and 12 give
				// "1998-11-12". The year stays first for getAge.
				if (((monthOfYear+1)<10)&&(dayOfMonth<10)) {
					brithTextView.setText(String.valueOf(year)+"-"+"0"+(monthOfYear+1)+"-"+"0"+dayOfMonth);
				}else if((monthOfYear+1)<10){
					brithTextView.setText(String.valueOf(year)+"-"+"0"+(monthOfYear+1)+"-"+dayOfMonth);
				}else if(dayOfMonth<10){
					brithTextView.setText(String.valueOf(year)+"-"+(monthOfYear+1)+"-"+"0"+dayOfMonth);
				}else {
					brithTextView.setText(String.valueOf(year)+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
				getIntAge(year);
				ageText.setText(age);
				
			}
		}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) ,calendar.get(Calendar.DAY_OF_MONTH));
		pickerDialog.show();
	}
	
	private void getDetailOfUser(){
		location=province+city+district+street+number;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Built by concatenation: account, userid and coordinates go in unquoted, location
				// is quoted with JSONObject.quote, and serviceid repeats userid.
				String param = "{\"account\":" + phone + ",\"userid\":" + userid+",\"longitude\":"+longitude+",\"latitude\":"+latitude
						+",\"location\":"+JSONObject.quote(location)+",\"serviceid\":" +userid+"}";
				TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String IMEI = manager.getDeviceId();
				String reString = null;
				try {
					reString = RequestData.getBase64ZipXml(IMEI, TransCode.USER_DETAIL, "1",
							phone, param);
					
					String result = CustomerHttpClient.sendPost(reString);
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String output = element.getText();
						if (map != null) {
							map.clear();
						}
						// The avatar download starts only after map holds the profile, so message
						// 5 finds both the bitmap and the fields ready.
						map = parseJsonUtils.getDetailOrderPerson(output);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The download address is the stored prefix followed by the stored
								// headPicture path.
								bm = MyUtil.getInternetPicture(url+head);
								Message msg=new Message();
								msg.what=5;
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
	
	
	private void getCamera() {
		showSample(this);
	}
	/**
	 * 显示头像组件
	 * 
	 * @param activity
	 */
	public void showSample(Activity activity) {
		// A null activity is ignored and no component is shown.
		if(activity == null) return;
		TuAvatarComponent avatarComponent = TuSdkGeeV1.avatarCommponent(
				activity, new TuSdkComponent.TuSdkComponentDelegate(){
					@Override
					public void onComponentFinished(TuSdkResult result,
							Error error, TuFragment lastFragment) {
						// Shows the chosen image at once, reads the file into a string for the
						// request and marks a new avatar as pending. The upload's answer later
						// arrives as message 0, which sets flag.
						imgPath=result.imageSqlInfo.path;
						bm=BitmapFactory.decodeFile(imgPath);
						headimg.setBackgroundDrawable(new BitmapDrawable(MyUtil.toRoundBitmap(SetUserInfoActivity.this, bm)));
						picString=BitmapTools.inputStream2String(imgPath);
						changeFlag=true;
						SaveHeadPicture(picString);
					}
		});
		// 添加滤镜组
		List<String> filters = Arrays.asList(new String[]
		{"SkinNature", "SkinPink", "SkinJelly", "SkinNoir", "SkinRuddy", "SkinPowder", "SkinSugar"});
		// Restricts the camera to these named filters.
		avatarComponent.componentOption().cameraOption().setFilterGroup(filters);
		// The component closes itself after delivering its result to the delegate.
		avatarComponent.setAutoDismissWhenCompleted(true).showComponent();
	}
	public class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_infomation_save:
				// head comes from preferences or from a confirmed upload, so saving is blocked
				// until one exists.
				if(MyUtil.isNullOrEmpty(head)){
					Toast.makeText(SetUserInfoActivity.this, "主人,必须上传您的头像哦", Toast.LENGTH_SHORT).show();
				}else {
					pd=new ProgressDialog(SetUserInfoActivity.this);
					pd.setMessage("正在保存…");
					pd.setCancelable(true);
					pd.show();
					// Values are taken from the views, so sex is the display label here.
					username=usernameEdit.getText().toString();
					sex=sexTextView.getText().toString();
					brithday=brithTextView.getText().toString();
					age=ageText.getText().toString();
					school=schoolnameTextView.getText().toString();
					email=emailEditText.getText().toString();
					
					// The first empty field, checked in this order, is reported and nothing is
					// sent. The email format is checked later, on the worker thread.
					if (MyUtil.isNullOrEmpty(username)) {
						Toast.makeText(SetUserInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
						
					}else if (MyUtil.isNullOrEmpty(sex)) {
						Toast.makeText(SetUserInfoActivity.this, "性别不能为空", Toast.LENGTH_SHORT).show();
					}else if (MyUtil.isNullOrEmpty(brithday)) {
						Toast.makeText(SetUserInfoActivity.this, "生日不能为空", Toast.LENGTH_SHORT).show();
					}else if (MyUtil.isNullOrEmpty(school)) {
						Toast.makeText(SetUserInfoActivity.this, "学校不能为空", Toast.LENGTH_SHORT).show();
					}else if (MyUtil.isNullOrEmpty(email)) {
						Toast.makeText(SetUserInfoActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
					}else {
						try {
							// Encoded so the nickname survives the request. Message 5 decodes it
							// on the next load.
							username=URLEncoder.encode(username, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						InputInfo();
					}
				}
				break;
			case R.id.user_setinfo_head:
				getCamera();
				break;
			case R.id.user_infomation_sex:
				// The current label is passed so the sex screen can preselect it.
				String s=sexTextView.getText().toString();
				startActivityForResult(new Intent(SetUserInfoActivity.this,UpdateSexActivity.class)
					.putExtra("sex", s), 2);
				break;
			case R.id.user_infomation_brith:
				DatePickDialog();
				break;
			case R.id.user_infomation_school:
				// Request code 3 matches the check in onActivityResult, and "userinfo" tells the
				// chooser it was opened from this screen.
				startActivityForResult(new Intent(SetUserInfoActivity.this, ChooseSchool.class).putExtra("userinfo", "1"), 3);
				break;

			default:
				break;
			}
		}
		
	}
    public AMapLocationClient mLocationClient = null;
    public MyAMapLocationListener mapLocationListener = new MyAMapLocationListener();
    public AMapLocationClientOption mLocationOption = null;
    private String imgPath;
    private String picString;
	/**
	 * Receives the single fix requested in onCreate.
	 */
	public class MyAMapLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// Error code 0 means success. Otherwise the error is logged and the position
				// fields keep their earlier values.
				if (amapLocation.getErrorCode() == 0) {
					latitude = String.valueOf(amapLocation.getLatitude());// 获取纬度
					longitude = String.valueOf(amapLocation.getLongitude());// 获取经度
					amapLocation.getAddress();
					province = amapLocation.getProvince();
					city = amapLocation.getCity();
					district = amapLocation.getDistrict();
					street = amapLocation.getStreet();
					number = amapLocation.getStreetNum();
				} else {
					// 记录错误码和错误信息
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	}
}
