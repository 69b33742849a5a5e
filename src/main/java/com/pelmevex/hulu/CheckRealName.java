/*
 * Runs a real-name check screen. On start it reads the stored user record, asks the server for the
 * user's check status on a worker thread, downloads any pictures listed in the reply, and hands
 * the outcome to mHandler, which fills or locks the form. The fields map, Imgmap and bm carry data
 * from the worker threads to the handler, and map is replaced by each parsed server reply. Four
 * add buttons set id and open the avatar camera component, whose callback fills the matching
 * picture slot. Submitting goes through a confirm dialog, then getCheck validates the form and
 * posts it, and the handler closes the screen when the reply reports success.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.BitmapTools;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * 实名认证
 *
 */
public class CheckRealName  extends Activity {
    
    private ImageView back;
    private TextView checkText,statusText;
    private TextView schoolText;
    private EditText nameEditText,majorEditText,studentCaridEditText;
    /**
     * Show the four pictures of slots "0" to "3", either downloaded from the server or taken with
     * the camera.
     */
    private ImageView imgView1,imgView2,imgView3,imgView4;
    /**
     * Add buttons that open the camera for one slot each; they are hidden once the check has
     * passed.
     */
    private ImageView imgAddView1,imgAddView2,imgAddView3,imgAddView4;
    /**
     * Shown in place of the add buttons only when the status reply reports weight "2".
     */
    private ImageView imgAddView11,imgAddView22,imgAddView33,imgAddView44;
   
    private LinearLayout schoolLayout;
    /**
     * Slot key "0".."3" to downloaded bitmap; a slot has no entry when its download returned null.
     */
    private Map<String, Bitmap> bm;
    /**
     * Keys "0".."3" hold either picture names from the status reply (getHeadPic) or picture
     * strings from the camera callback; getCheck joins them with commas for the "picture" value.
     */
    private Map<String, String> Imgmap;//存放照片
    private SharedPreferences preferences;
    /**
     * Read once from the "localusers" preferences in onCreate; getCheck later overwrites school
     * and major with the URL-encoded form values.
     */
    private String accout, userid,latitude,longitude,location,major,school,url;
    /**
     * Latest parsed server reply, replaced by each request; the handler treats a "0" key as
     * success and shows the "-1" value as a message.
     */
    private Map<String, String> map;
    private ProgressDialog pd;
    /**
     * Runs 1 to 4, while the Imgmap keys run "0" to "3", so id 1 fills key "0".
     */
    private int id;//标示第几张照片
    private String imgPath;//获取到裁切完照片的本地路径
    private String picString;//图片的字符串内容
    private String name,cardId,img;//个人真实信息
    private String path;
    private AlertDialog dialog;
    
    /**
     * Created in a field initializer, so it runs on the thread that builds the activity; message 0
     * means status and pictures are loaded, 1 is the submit reply, 2 is an empty server reply from
     * either request.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                pd.dismiss();
                if (map.containsKey("0")) {
                	// Weights "0" and "3" leave the form editable and only show the submit text.
                	if(map.get("weight").equals("0")){//未上传  显示文字
                		checkText.setVisibility(View.VISIBLE);
                		statusText.setText("未上传资料");
                	}else if(map.get("weight").equals("3")){//显示文字
                		checkText.setVisibility(View.VISIBLE);
                		statusText.setText("未上传资料");
                	}else if(map.get("weight").equals("1")){//1正在审核  显示照片
                		statusText.setText("正在审核");
                		// The add buttons already got listeners in init, which made them
                		// clickable, so turning clicks off here sticks.
                		imgAddView1.setClickable(false);
                	    imgAddView2.setClickable(false);
                	    imgAddView3.setClickable(false);
                	    imgAddView4.setClickable(false);
                	    // Server values are URL-decoded as UTF-8, the reverse of the encoding
                	    // getCheck applies before sending.
                	    try {
      				         nameEditText.setText(URLDecoder.decode(map.get("emotion"), "UTF-8"));
      			        } catch (UnsupportedEncodingException e) {
      				            e.printStackTrace();
      			        }
                	    schoolText.setText(map.get("constellation"));
                	    try {
    						majorEditText.setText(URLDecoder.decode(map.get("profession"), "UTF-8"));
    					} catch (UnsupportedEncodingException e) {
    						e.printStackTrace();
    					}
                	    try {
    						studentCaridEditText.setText(URLDecoder.decode(map.get("idnumber"), "UTF-8"));
    					} catch (UnsupportedEncodingException e) {
    						e.printStackTrace();
    					}
                	    nameEditText.setEnabled(false);
                	    schoolLayout.setClickable(false);
                	    majorEditText.setEnabled(false);
                	    studentCaridEditText.setEnabled(false);
                	    
                	    // A slot with no downloaded bitmap gives null here, which leaves that view
                	    // without an image.
                	    imgView1.setImageBitmap(bm.get("0"));
                	    imgView2.setImageBitmap(bm.get("1"));
                	    imgView3.setImageBitmap(bm.get("2"));
                	    imgView4.setImageBitmap(bm.get("3"));
                	    
                	    // Tapping a picture opens LargeActivity with the base url and the name
                	    // MyUtil.getLargePictureName derives from that slot's Imgmap entry.
                	    imgView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                           		startActivity(new Intent(CheckRealName.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("0"))));
                           		
                            }
                        });
                	    imgView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	startActivity(new Intent(CheckRealName.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("1"))));
                            }
                        });
                	    imgView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	startActivity(new Intent(CheckRealName.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("2"))));
                            }
                        });
                	    imgView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	startActivity(new Intent(CheckRealName.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("3"))));
                            }
                        });
                	}else if(map.get("weight").equals("2")){//2通过   显示照片
                		statusText.setText("已通过实名认证");
                		// 8 is View.GONE, so the add buttons also give up their layout space.
                		imgAddView1.setVisibility(8);
                		imgAddView2.setVisibility(8);
                		imgAddView3.setVisibility(8);
                		imgAddView4.setVisibility(8);
                		imgAddView11.setVisibility(View.VISIBLE);
                		imgAddView22.setVisibility(View.VISIBLE);
                		imgAddView33.setVisibility(View.VISIBLE);
                		imgAddView44.setVisibility(View.VISIBLE);
                		nameEditText.setEnabled(false);
                		schoolLayout.setClickable(false);
                		majorEditText.setEnabled(false);
                		studentCaridEditText.setEnabled(false);
                		try {
      				         nameEditText.setText(URLDecoder.decode(map.get("emotion"), "UTF-8"));
      			        } catch (UnsupportedEncodingException e) {
      				            e.printStackTrace();
      			        }
                	    schoolText.setText(map.get("constellation"));
                	    try {
    						majorEditText.setText(URLDecoder.decode(map.get("profession"), "UTF-8"));
    					} catch (UnsupportedEncodingException e) {
    						e.printStackTrace();
    					}
                	    try {
    						studentCaridEditText.setText(URLDecoder.decode(map.get("idnumber"), "UTF-8"));
    					} catch (UnsupportedEncodingException e) {
    						e.printStackTrace();
    					}
                	    
                	    imgView1.setImageBitmap(bm.get("0"));
                	    imgView2.setImageBitmap(bm.get("1"));
                	    imgView3.setImageBitmap(bm.get("2"));
                	    imgView4.setImageBitmap(bm.get("3"));
                	    
                	    imgView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                           		startActivity(new Intent(CheckRealName.this,LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("0"))));
                           		
                            }
                        });
                	    imgView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	startActivity(new Intent(CheckRealName.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("1"))));
                            }
                        });
                	    imgView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	startActivity(new Intent(CheckRealName.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("2"))));
                            }
                        });
                	    imgView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	startActivity(new Intent(CheckRealName.this, LargeActivity.class).putExtra("url", url).putExtra("picture", MyUtil.getLargePictureName(Imgmap.get("3"))));
                            }
                        });
                	}
                } else if (map.containsKey("-1")){
                    Toast.makeText(CheckRealName.this, map.get("-1"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1://实名认证提交返回值
                pd.dismiss();
                // On success the screen closes and the "0" value is shown as the toast text.
                if(map.containsKey("0")){
                    finish();
                    Toast.makeText(CheckRealName.this, map.get("0"), Toast.LENGTH_SHORT).show();
                }else if(map.containsKey("-1")){
                    Toast.makeText(CheckRealName.this, map.get("-1"), Toast.LENGTH_SHORT).show();
                }
                break;
            // Sent by both requests when sendPost returns an empty result.
            case 2://服务器繁忙  出错
                pd.dismiss();
            	Toast.makeText(CheckRealName.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reallyname);
		// Missing keys come back as null, and string concatenation turns a null into the text
		// "null" in the request JSON.
		preferences=getSharedPreferences("localusers", Context.MODE_PRIVATE);
		accout=preferences.getString("account", null);
        userid=preferences.getString("userid", null);
        major=preferences.getString("major", null);
        school=preferences.getString("school", null);
        latitude=preferences.getString("latitude", null);
        longitude=preferences.getString("longitude", null);
        location=preferences.getString("location", null);
        url=preferences.getString("url", null);
        // This dialog stays up until the handler receives message 0 or 2.
        pd = new ProgressDialog(this);
        pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
        // init comes first: it creates the maps that the status request's thread fills.
        init();
        getCheckStatus();
	}

	
	/**
	 * The maps are created before any view listener exists, because the camera callback and the
	 * status threads write into them.
	 */
	private void init(){
		Imgmap = new HashMap<String, String>();
		map = new HashMap<String, String>();
		bm=new HashMap<String, Bitmap>();
		
		back = (ImageView)findViewById(R.id.user_rn_back);
		statusText = (TextView) findViewById(R.id.user_rn_status);
		checkText = (TextView) findViewById(R.id.user_rn_check);
		schoolText = (TextView)findViewById(R.id.user_rn_schooltext);
		// Prefilled with the stored school; a ChooseSchool result replaces it.
		schoolText.setText(school);
		schoolLayout = (LinearLayout)findViewById(R.id.user_rn_school);
		nameEditText = (EditText)findViewById(R.id.user_rn_name);
		majorEditText= (EditText)findViewById(R.id.user_rn_major);
		studentCaridEditText= (EditText)findViewById(R.id.user_rn_studentid);
		imgView1 = (ImageView)findViewById(R.id.user_rn_studentcard1);
		imgView2 = (ImageView)findViewById(R.id.user_rn_studentcard2);
		imgView3 = (ImageView)findViewById(R.id.user_rn_studentcard3);
		imgView4 = (ImageView)findViewById(R.id.user_rn_studentcard4);
		imgAddView1 = (ImageView) findViewById(R.id.user_rn_studentcardAddBtn1);
		imgAddView2 = (ImageView) findViewById(R.id.user_rn_studentcardAddBtn2);
		imgAddView3 = (ImageView) findViewById(R.id.user_rn_studentcardAddBtn3);
		imgAddView4 = (ImageView) findViewById(R.id.user_rn_studentcardAddBtn4);
		
		imgAddView11 = (ImageView)findViewById(R.id.user_rn_studentcardAddBtn11);
		imgAddView22 = (ImageView)findViewById(R.id.user_rn_studentcardAddBtn22);
		imgAddView33 = (ImageView)findViewById(R.id.user_rn_studentcardAddBtn33);
		imgAddView44 = (ImageView)findViewById(R.id.user_rn_studentcardAddBtn44);
		
		
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                finish();
			}
		});
		
		// Request code 2 is the one onActivityResult checks; the "Realname" extra is passed as
		// "1".
		schoolLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到选择学校页面
                startActivityForResult(new Intent(CheckRealName.this,ChooseSchool.class).putExtra("Realname", "1"),2);
                
            }
        });
		
		// Each add button records its slot in id before opening the camera, because the single
		// shared callback reads id only when the component finishes.
		imgAddView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				id = 1;
				getCamera();
			}
		});
		
		imgAddView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	id = 2;
                getCamera();
            }
        });
		
		imgAddView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	id = 3;
                getCamera();
            }
        });
		
		imgAddView4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	id = 4;
                getCamera();
            }
        });
		
		// Submitting goes through the confirm dialog in Back rather than straight to getCheck.
		checkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Back();
            }
        });
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only request 2 with result code 321 changes the school text; data is read only in that
	    // case.
	    if (requestCode == 2) {
	        if (resultCode == 321) {
	            schoolText.setText(data.getStringExtra("name"));
	        }
	    }
	}
	
	/**
	 * A new progress dialog replaces pd, so the cancel button in Back dismisses this one from then
	 * on.
	 */
	private void getCheck(){
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		name=nameEditText.getText().toString();
        school=schoolText.getText().toString();
        major=majorEditText.getText().toString();
        cardId=studentCaridEditText.getText().toString();
        // Built before validation; with pictures a, b, c and d in slots "0" to "3" it gives
        // "a,b,c,d".
        img=Imgmap.get("0")+","+Imgmap.get("1")+","+Imgmap.get("2")+","+Imgmap.get("3");
        // Checks run in order name, school, student card number, then pictures, and the first
        // failure closes the dialog and shows its toast; major is not checked.
        if (TextUtils.isEmpty(name)) {
			pd.dismiss();
	   		Toast.makeText(CheckRealName.this, "真实姓名须填写完整", Toast.LENGTH_SHORT).show();
	   	} else if (TextUtils.isEmpty(school)) {
	   		pd.dismiss();
	   		Toast.makeText(CheckRealName.this, "学校须填写完整", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cardId)) {
			pd.dismiss();
	   		Toast.makeText(CheckRealName.this, "学生证号须填写完整", Toast.LENGTH_SHORT).show();
	   	} else if(Imgmap.size()<4){
	        pd.dismiss();
	        Toast.makeText(CheckRealName.this, "照片信息须填写完整", Toast.LENGTH_SHORT).show();
	    }else{
	        // Encoding happens after validation so the empty checks see the raw text; the fields
	        // keep the encoded values afterwards.
	        try {
                name=URLEncoder.encode(name, "UTF-8");
                school=URLEncoder.encode(school, "UTF-8");
                major=URLEncoder.encode(major, "UTF-8");
                cardId=URLEncoder.encode(cardId, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                // Only location (through JSONObject.quote), picture and major are put in
	                // quotes; the other values are spliced in as they stand.
	                String param = "{" +
	                                    "\"location\":" + JSONObject.quote(location) + "," +
	                                    "\"userid\":" + userid + "," +
	                                    "\"longitude\":" + longitude + "," +
	                                    "\"latitude\":" + latitude + "," +
	                                    "\"university\":" + school + "," +
	                                    "\"realname\":" + name + "," +
	                                    "\"card\":" + cardId + "," +
	                                	"\"picture\":\"" + img + "\"," +
	                                    "\"major\":\""+ major+"\""+
	                                 "}";

	                try {
	                    TelephonyManager manager = (TelephonyManager) getSystemService(CheckRealName.this.TELEPHONY_SERVICE);
	                    String IMEI = manager.getDeviceId();
	                    // The device id, the stored account and the REAL_NAME transaction code go
	                    // into the envelope built by RequestData.getBase64ZipXml.
	                    String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(IMEI, TransCode.REAL_NAME, "1", accout, param));
	                    if (TextUtils.isEmpty(result)){
	                        Message message = new Message();
	                        message.what = 2;
	                        mHandler.sendMessage(message);
	                    } else {
	                        // The JSON answer is the text of the reply's output data node.
	                        MsgUnit info = new MsgUnit(result);
	                        Element ele=info.getOutputDataNode();
	                        String jsonString=ele.getText();
	                        if(map !=null){
	                            map.clear();
	                        }
	                        // map is reassigned before message 1 is sent, so the handler reads
	                        // this reply.
	                        map = parseJsonUtils.CheckRealName(jsonString);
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
	}
	
	private void getCheckStatus(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // serviceid and userid both carry the stored user id.
                String param = "{" +
                                    "\"serviceid\":" + userid + "," +
                                    "\"longitude\":" + longitude + "," +
                                    "\"latitude\":" + latitude + "," +
                                    "\"location\":" + JSONObject.quote(location) + "," +
                                    "\"userid\":" + userid +
                               "}";

                try {
                    TelephonyManager manager = (TelephonyManager) getSystemService(CheckRealName.this.TELEPHONY_SERVICE);
                    String IMEI = manager.getDeviceId();
                    String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(IMEI, TransCode.USER_DETAIL, "1", accout, param));
                    if (TextUtils.isEmpty(result)){
                        Message message = new Message();
                        message.what = 2;
                        mHandler.sendMessage(message);
                    } else {
                        MsgUnit info = new MsgUnit(result);
                        Element ele=info.getOutputDataNode();
                        String jsonString=ele.getText();
                        if(map !=null){
                            map.clear();
                        }
                        // After parsing, the same worker thread goes on to fetch the listed
                        // pictures.
                        map = parseJsonUtils.getCheckRnameStatus(jsonString);
                        getAllPic();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	/**
	 * Reads the comma-separated picture names under "introduction"; when it is empty, message 0 is
	 * sent at once and no download runs.
	 */
	private void getAllPic(){
        path=map.get("introduction");
        if (TextUtils.isEmpty(path)) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }else{
            // For example "a.jpg,b.jpg" gives two names, which become slots "0" and "1".
            String[] pictures=path.split(",");
            getHeadPic(pictures);
        }
    }
	
    /**
     * Runs on its own thread; each name is stored under its index, and its bitmap, fetched from
     * url plus the name, is stored only when a download returns non-null. Message 0 follows once
     * all names are handled.
     */
    private void getHeadPic(final String[] pictures){
        new Thread(new Runnable() {
            @Override
            public void run() {
            	for(int i=0;i<pictures.length;i++){
            		Imgmap.put(i+"", pictures[i]);
            		if(downloadBitmap(url+pictures[i])!=null){
            			bm.put(i+"", downloadBitmap(url+pictures[i]));
            		}
            	}
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * Waits at most 10 seconds to connect and 10 seconds to read, returns null on any exception,
     * and always disconnects in finally.
     */
    private Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection con = null;
        try {
            URL url = new URL(imageUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            bitmap = BitmapFactory.decodeStream(con.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }

    
    /**
     * The picture slot was already chosen through id by the caller.
     */
    private void getCamera() {//上传照片
        showSample(this);
    } 
    
    public void showSample(Activity activity)
    {
        // A null activity returns without opening the component.
        if (activity == null) return;

        TuAvatarComponent component = TuSdkGeeV1.avatarCommponent(activity,
                new TuSdkComponent.TuSdkComponentDelegate()
                {
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
                    {
                        // The finished image's file path is decoded into a preview bitmap and also
                        // turned into a string by BitmapTools.inputStream2String for upload.
                        imgPath=result.imageSqlInfo.path;
                        Bitmap cameraImg = BitmapFactory.decodeFile(imgPath);
                        picString = BitmapTools.inputStream2String(imgPath);
                        // id 1 to 4 maps to keys "0" to "3" and to the matching view; any other id
                        // drops the picture.
                        switch (id) {
						case 1:
							Imgmap.put("0", picString);
							imgView1.setImageBitmap(cameraImg);
							break;
						case 2:
							Imgmap.put("1", picString);
							imgView2.setImageBitmap(cameraImg);
							break;
						case 3:
							Imgmap.put("2", picString);
							imgView3.setImageBitmap(cameraImg);
							break;
						case 4:
							Imgmap.put("3", picString);
							imgView4.setImageBitmap(cameraImg);
							break;
						default:
							break;
						}
                        imgPath = null;
                    }
                });

        // These filter names make up the filter group offered in the component's camera.
        String[] filters = {"SkinNature","SkinPink","SkinJelly","SkinNoir","SkinRuddy","SkinPowder","SkinSugar"};
        component.componentOption().cameraOption().setFilterGroup(Arrays.asList(filters));

        // The component closes itself after it finishes.
        component.setAutoDismissWhenCompleted(true).showComponent();
    }
    
    private void Back() {
        // The custom layout is set on the window after show(), since showing an AlertDialog
        // installs its own content first.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(MyUtil.keylistener);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.checkrealnamedialog);
        Button tv_confirm = (Button) window.findViewById(R.id.checkrealname_ensure);
        Button tv_cancel = (Button) window.findViewById(R.id.checkrealname_cancel);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirm closes the dialog and then validates and submits the form.
                dialog.dismiss();
                getCheck();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Cancel also closes whichever progress dialog pd holds at this point.
                pd.dismiss();
            }
        });
        // The dialog spans the full width, wraps its content height and is centered.
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }
    
}
