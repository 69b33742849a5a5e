/*
 * Lets the user write a post for a school-scoped feed and send it to the server. onCreate reads
 * the user id, account and last known coordinates and place from the "localusers" preferences,
 * then init wires the screen: seven rows pick a color code, a switch toggles anonymity, a school
 * row opens ChooseSchool, and the image button opens the TuSdk avatar component, whose callback
 * stores the picked image as a string. Send URL-encodes the text, and sendMyContent builds a JSON
 * body on a worker thread, wraps it with RequestData and posts it. mHandler then handles the reply
 * on the main thread, saving returned points and closing the screen on success.
 */
package com.pelmevex.hulu;

import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.BitmapTools;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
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

/*
 * 发广场页面
 */
public class MySquare extends Activity {
    private ImageView flag1, flag2, flag3, flag4, flag5, flag6, flag7;
    private LinearLayout view1, view2, view3, view4, view5, view6, view7;
    private ProgressDialog pd;
    /**
     * Color code sent with the post: "0" until a row is tapped, then "1" to "7" as set by
     * MyOnClickListener.
     */
    private String color;
    private String content;//文本内容
    private String userid;
    private String latitude;//纬度
    private String longitude;//经度
    private String location;//位置
    private String nickname="0";//是否匿名，默认非匿名
    /**
     * Stays null unless the image picker callback has run; it is then the string form of the
     * picked file.
     */
    private String picture;
    private String university;
    private String imgpath;
    private String accout;
    /**
     * Written by the worker thread and read by mHandler case 1; it is only assigned when the
     * server returns a non-empty reply.
     */
    private Map<String, String> map;
    private ImageView back, addpicBtn, addpicImg, flagImg;
    private TextView sendText, schoolnameText;
    private EditText contenText;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private LinearLayout ifnonameLayout, chooseSchooLayout;
    /**
     * Bitmap decoded from the picked image and shown in addpicImg; onDestroy drops the reference.
     */
    private Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findnear);
        // Starts from the launching intent's "schoolname" extra; onActivityResult may replace it
        // with the chosen school.
        university=getIntent().getStringExtra("schoolname");
        preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
        userid = preferences.getString("userid", null);
        accout = preferences.getString("account", null);
        latitude = preferences.getString("latitude", null);
        longitude = preferences.getString("longitude", null);
        location = preferences.getString("location", null);
        // If no color row is ever tapped, the post goes out with color "0".
        color="0";
        // Must run after setContentView, because init looks up every view in the findnear layout.
        init();
    }


    private void init() {
        schoolnameText=(TextView) findViewById(R.id.mysquare_schoolname);
        schoolnameText.setText(university);
        back = (ImageView) findViewById(R.id.mysquare_back);
        sendText = (TextView) findViewById(R.id.mysquare_send);
        contenText = (EditText) findViewById(R.id.mysquare_content);
        addpicBtn = (ImageView) findViewById(R.id.mysquare_addpicBtn);
        addpicImg = (ImageView) findViewById(R.id.mysquare_addpicImg);
        ifnonameLayout = (LinearLayout) findViewById(R.id.mysquare_ifnosee);
        chooseSchooLayout=(LinearLayout) findViewById(R.id.mysquare_school);
        flagImg = (ImageView) findViewById(R.id.ifnoname_flag);
        view1 = (LinearLayout) findViewById(R.id.mysquare_one);
        view2 = (LinearLayout) findViewById(R.id.mysquare_two);
        view3 = (LinearLayout) findViewById(R.id.mysquare_three);
        view4 = (LinearLayout) findViewById(R.id.mysquare_four);
        view5 = (LinearLayout) findViewById(R.id.mysquare_five);
        view6 = (LinearLayout) findViewById(R.id.mysquare_six);
        view7 = (LinearLayout) findViewById(R.id.mysquare_seven);
        flag1 = (ImageView) findViewById(R.id.mysquare_one_flag);
        flag2 = (ImageView) findViewById(R.id.mysquare_two_flag);
        flag3 = (ImageView) findViewById(R.id.mysquare_three_flag);
        flag4 = (ImageView) findViewById(R.id.mysquare_foyr_flag);
        flag5 = (ImageView) findViewById(R.id.mysquare_five_flag);
        flag6 = (ImageView) findViewById(R.id.mysquare_six_flag);
        flag7 = (ImageView) findViewById(R.id.mysquare_seven_flag);

        // One listener instance serves all seven color rows and tells them apart by view id.
        MyOnClickListener myOnClickListener = new MyOnClickListener();
        view1.setOnClickListener(myOnClickListener);
        view2.setOnClickListener(myOnClickListener);
        view3.setOnClickListener(myOnClickListener);
        view4.setOnClickListener(myOnClickListener);
        view5.setOnClickListener(myOnClickListener);
        view6.setOnClickListener(myOnClickListener);
        view7.setOnClickListener(myOnClickListener);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addpicBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                getCamera();
            }
        });


        ifnonameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // nonameflag and nickname are kept in step: false pairs with "0" (the default, not
                // anonymous) and true with "1". Each tap flips both and swaps the switch icon.
                if (nonameflag == true) {
                    flagImg.setImageResource(R.drawable.flight_switch_off);
                    nonameflag = false;
                    nickname="0";
                } else {
                    flagImg.setImageResource(R.drawable.flight_switch_on);
                    nonameflag = true;
                    nickname="1";
                }
            }
        });
        chooseSchooLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is matched in onActivityResult, together with result code 321,
                // to take the chosen school name.
                startActivityForResult(new Intent(MySquare.this,ChooseSchool.class).putExtra("square","square"),101);
            }
        });
        sendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                content = contenText.getText().toString();
                // Empty text stops here with a toast and no request is sent. isEmpty only checks
                // length, so text made only of spaces, such as "  " (length 2), passes.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(MySquare.this, "发送内容不为空哦", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The encoded form replaces content, so the JSON carries percent-encoded
                        // text: a space becomes "+" and each Chinese character becomes three %XX
                        // UTF-8 escapes. If the exception is thrown, content keeps the raw text.
                        content=URLEncoder.encode(content,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sendMyContent();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 101/321 updates the school. Any other outcome, such as leaving
        // ChooseSchool with back, keeps the current university and label.
        if (requestCode == 101 && resultCode == 321) {
            university= data.getStringExtra("name");
            schoolnameText.setText(university);
        }
    }

    private boolean nonameflag = false;//默认非匿名

    private void sendMyContent() {
        // The dialog is shown on the main thread before the worker starts, and mHandler dismisses
        // it for both message codes. setCancelable(true) also lets the user close it with back.
        pd = new ProgressDialog(MySquare.this);
        pd.setMessage("正在获取信息…");
        pd.setCancelable(true);
        pd.show();

        // Network work runs off the main thread, because Android rejects network calls there. The
        // outcome returns through mHandler as what 1 (parsed reply) or 2 (empty reply).
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();

                try {
                    // With Android's org.json, putting a null value removes the key. A missing
                    // picture, or a missing preference such as latitude, is therefore left out of
                    // the body rather than sent as null.
                    jsonObject.put("userid", userid);
                    jsonObject.put("longitude", longitude);
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("location", location);
                    jsonObject.put("content", content);
                    jsonObject.put("picture", picture);
                    jsonObject.put("university", university);
                    jsonObject.put("color", color);
                    jsonObject.put("nickname", nickname);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                String InputData = jsonObject.toString();

                // The device id is passed to RequestData.getBase64ZipXml together with
                // TransCode.RELEASE_MESSAGE, "1", the account and the JSON string, and the result
                // becomes the POST body.
                TelephonyManager imei = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String IMEI = imei.getDeviceId();

                try {
                    String param = RequestData.getBase64ZipXml(IMEI, TransCode.RELEASE_MESSAGE, "1", accout, InputData);

                    String result = CustomerHttpClient.sendPost(param);

                    // A null or empty reply is reported as message 2, and map is left untouched.
                    if (TextUtils.isEmpty(result) || result == null) {
                        Message message = new Message();
                        message.what = 2;
                        mHandler.sendMessage(message);
                    } else {
                        // MsgUnit parses the reply, and the text of its output-data node is JSON,
                        // which parseJsonUtils.WantedSuccessful turns into the map; the HashMap
                        // created just before is replaced at once.
                        MsgUnit info = new MsgUnit(result);
                        Element node = info.getOutputDataNode();
                        String text = node.getText();
                        map = new HashMap<>();
                        map = parseJsonUtils.WantedSuccessful(text);

                        // The message is sent only after map is assigned, so case 1 in mHandler
                        // reads the new reply.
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

    /**
     * handler对象
     */
    Handler mHandler = new Handler() {
        // The handler is created with the activity on the main thread, so it is bound to the main
        // looper and handleMessage may touch views and show toasts.
        @Override
        public void handleMessage(Message msg) {
            // 接收前台发送过来的消息id
            switch (msg.what) {
                case 1:
                    pd.dismiss();

                    // Key "0" marks success, and its value is the toast text. On success the
                    // reply's "points" value is saved to preferences, result code 12 is set and
                    // the screen closes. Otherwise the "-1" value is shown and the screen stays
                    // open for another try.
                    if (map.containsKey("0")) {
                        editor = preferences.edit();
                        editor.putString("points", map.get("points"));
                        editor.commit();
                        Toast.makeText(MySquare.this, map.get("0"), Toast.LENGTH_SHORT).show();
                        // The caller sees result code 12. The intent passed carries no extras,
                        // only a component pointing at MainActivity.
                        setResult(12,new Intent(MySquare.this,MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(MySquare.this, map.get("-1"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // Empty-reply path: the dialog is closed and a fixed message is shown, leaving
                    // the typed text in place.
                    pd.dismiss();
                    Toast.makeText(MySquare.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    private void getCamera() {
        showSample(MySquare.this);
    }

    // 打开TuSdk头像组件选择图片
    public void showSample(Activity activity) {
        // Without an activity the component cannot be created, so nothing happens.
        if (activity == null) return;
        // 创建组件委托对象
        TuAvatarComponent avatarComponent = TuSdkGeeV1.avatarCommponent(activity,
                new TuSdkComponent.TuSdkComponentDelegate() {
                    /**
                     * 组件结果回调
                     */
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastAbsFragment) {
                        // The callback takes the saved image path from result.imageSqlInfo,
                        // decodes the whole file into bm for the preview, and converts the same
                        // file into the picture string that sendMyContent later puts in the JSON.
                        imgpath = result.imageSqlInfo.path;
                        bm = BitmapFactory.decodeFile(imgpath);
                        addpicImg.setImageBitmap(bm);
                        picture = BitmapTools.inputStream2String(imgpath);
                    }
                });
        // 头像组件选项配置 - 相机滤镜
        String[] filters = {"SkinNature", "SkinPink", "SkinJelly", "SkinNoir", "SkinRuddy",
                "SkinPowder", "SkinSugar"};
        // Limits the component's camera to the seven named filter groups listed above.
        avatarComponent.componentOption().cameraOption().setFilterGroup(Arrays.asList(filters));

        // With auto-dismiss on, the component closes itself once it delivers a result;
        // showComponent then presents it over this page.
        avatarComponent.setAutoDismissWhenCompleted(true)
                // 显示组件到当前的页面
                .showComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing bm lets the decoded bitmap be collected once the activity is gone.
        bm=null;
    }

    /**
     * Each case shows its own row's check mark, hides the other six, and sets color to the row's
     * position. Tapping mysquare_three, for example, shows flag3 only and sets color "3". An id
     * that matches no case changes nothing.
     */
    private class MyOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mysquare_one:
                    flag1.setVisibility(View.VISIBLE);
                    flag2.setVisibility(View.GONE);
                    flag3.setVisibility(View.GONE);
                    flag4.setVisibility(View.GONE);
                    flag5.setVisibility(View.GONE);
                    flag6.setVisibility(View.GONE);
                    flag7.setVisibility(View.GONE);
                    color = "1";
                    break;
                case R.id.mysquare_two:
                    flag1.setVisibility(View.GONE);
                    flag2.setVisibility(View.VISIBLE);
                    flag3.setVisibility(View.GONE);
                    flag4.setVisibility(View.GONE);
                    flag5.setVisibility(View.GONE);
                    flag6.setVisibility(View.GONE);
                    flag7.setVisibility(View.GONE);
                    color = "2";
                    break;
                case R.id.mysquare_three:
                    flag1.setVisibility(View.GONE);
                    flag2.setVisibility(View.GONE);
                    flag3.setVisibility(View.VISIBLE);
                    flag4.setVisibility(View.GONE);
                    flag5.setVisibility(View.GONE);
                    flag6.setVisibility(View.GONE);
                    flag7.setVisibility(View.GONE);
                    color = "3";
                    break;
                case R.id.mysquare_four:
                    flag1.setVisibility(View.GONE);
                    flag2.setVisibility(View.GONE);
                    flag3.setVisibility(View.GONE);
                    flag4.setVisibility(View.VISIBLE);
                    flag5.setVisibility(View.GONE);
                    flag6.setVisibility(View.GONE);
                    flag7.setVisibility(View.GONE);
                    color = "4";
                    break;
                case R.id.mysquare_five:
                    flag1.setVisibility(View.GONE);
                    flag2.setVisibility(View.GONE);
                    flag3.setVisibility(View.GONE);
                    flag4.setVisibility(View.GONE);
                    flag5.setVisibility(View.VISIBLE);
                    flag6.setVisibility(View.GONE);
                    flag7.setVisibility(View.GONE);
                    color = "5";
                    break;
                case R.id.mysquare_six:
                    flag1.setVisibility(View.GONE);
                    flag2.setVisibility(View.GONE);
                    flag3.setVisibility(View.GONE);
                    flag4.setVisibility(View.GONE);
                    flag5.setVisibility(View.GONE);
                    flag6.setVisibility(View.VISIBLE);
                    flag7.setVisibility(View.GONE);
                    color = "6";
                    break;
                case R.id.mysquare_seven:
                    flag1.setVisibility(View.GONE);
                    flag2.setVisibility(View.GONE);
                    flag3.setVisibility(View.GONE);
                    flag4.setVisibility(View.GONE);
                    flag5.setVisibility(View.GONE);
                    flag6.setVisibility(View.GONE);
                    flag7.setVisibility(View.VISIBLE);
                    color = "7";
                    break;
            }
        }
    }
}
