/*
 * Lets a signed-in user redeem a goods item for points by sending a delivery address, phone and
 * contact name to the server. onCreate takes the item id and price from the launching Intent. It
 * takes the user's id, account, coordinates, place text and point balance from the "localusers"
 * preferences. The commit button checks the price against that balance, validates and URL-encodes
 * the three fields, then Exchange posts them on a worker thread. The worker stores the parsed
 * reply in the shared map field and signals mHandler, which reports the outcome on the UI thread
 * and saves the new balance on success.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAcitvity extends Activity {

    private ImageView back;
    private Button commitButton;
    private EditText addressEdit, nameEdit, telEdit;
    private String goodsid;
    private String userid;
    private String account;
    private String latitude;
    private String longitude;
    private String location;
    /**
     * Point balance held as text; it is compared with goodspoints before a request and replaced by
     * the server's figure after a successful exchange.
     */
    private String points;
    /**
     * Item price as text from the "price" extra; it must parse as an int for the commit check.
     */
    private String goodspoints;
    private String address, phone, contact;

    private ProgressDialog pd;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Written by the worker thread in Exchange before it posts message 1, and read only by
     * mHandler's case 1.
     */
    private Map<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_layout);
        goodsid = getIntent().getStringExtra("goodsId");
        goodspoints = getIntent().getStringExtra("price");
        preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
        userid = preferences.getString("userid", null);
        account = preferences.getString("account", null);
        latitude = preferences.getString("latitude", null);
        longitude = preferences.getString("longitude", null);
        location = preferences.getString("location", null);
        points = preferences.getString("points", null);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.exchange_backs);
        addressEdit = (EditText) findViewById(R.id.exchange_receiveaddress);
        nameEdit = (EditText) findViewById(R.id.exchange_receivename);
        telEdit = (EditText) findViewById(R.id.exchange_receivetel);
        commitButton = (Button) findViewById(R.id.exchange_receiveBtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings must parse as ints. For example, a price of 300 against a balance
                // of 500 passes, while 600 against 500 falls through to the not-enough-points
                // toast at the end.
                if(Integer.parseInt(goodspoints)<=Integer.parseInt(points)) {
                address = addressEdit.getText().toString();
                phone = telEdit.getText().toString();
                contact = nameEdit.getText().toString();
                // The checks run in the order address, phone, contact, so only the first empty
                // field is reported.
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(ExchangeAcitvity.this, "亲，收货地址不能为空哦", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ExchangeAcitvity.this, "亲，收货人号码不能为空哦", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contact)) {
                    Toast.makeText(ExchangeAcitvity.this, "亲，收货人不能为空哦", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The encoded forms overwrite the fields that Exchange later puts into the
                        // JSON, so the server receives percent-encoded UTF-8 text; a space, for
                        // example, becomes "+".
                        address = URLEncoder.encode(address, "UTF-8");
                        phone = URLEncoder.encode(phone, "UTF-8");
                        contact = URLEncoder.encode(contact, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A new dialog is created for each submission; mHandler's case 1 dismisses it.
                    pd = new ProgressDialog(ExchangeAcitvity.this);
                    pd.setMessage("正在获取信息…");
                    pd.setCancelable(true);
                    pd.show();
                    Exchange();
                }
                }
                else{
                    Toast.makeText(ExchangeAcitvity.this,"亲，您没达到该商品的兑换积分量哦",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs on the main thread that created the activity, so the UI and preferences updates driven
     * by the worker's results happen here. Message 1 means a parsed reply is waiting in map;
     * message 4 means the server returned nothing.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Key "0" marks success and holds the message to show, and a "points" entry is
                    // then expected. Otherwise the message is read from key "-1".
                    if (map.containsKey("0")) {
                        points=map.get("points").toString();
                        editor=preferences.edit();
                        editor.putString("points",points);
                        // Persisting the new balance means the next visit's price check uses it.
                        editor.commit();
                        // After the fields are cleared, a second tap fails the empty-address check
                        // instead of sending the same order again.
                        addressEdit.setText("");
                        telEdit.setText("");
                        nameEdit.setText("");
                        pd.dismiss();
                        Toast.makeText(ExchangeAcitvity.this, map.get("0")
                                .toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        pd.dismiss();
                        Toast.makeText(ExchangeAcitvity.this,
                                map.get("-1").toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case 4:
                    // 亲，服务器好像不给力，请稍等
                    Toast.makeText(ExchangeAcitvity.this, "亲，服务器好像不给力，请稍等",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    /**
     * Builds and sends the request on a new thread so the network call stays off the UI thread. It
     * reads fields set by onCreate and by the commit handler, so it must run after both.
     */
    private void Exchange() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Latitude", latitude);
                    jsonObject.put("Longitude", longitude);
                    jsonObject.put("location", location);
                    jsonObject.put("userid", userid);
                    jsonObject.put("goodsid", goodsid);
                    jsonObject.put("address", address);
                    jsonObject.put("phone", phone);
                    jsonObject.put("contact", contact);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String InputData = jsonObject.toString();
                try {
                    TelephonyManager manager = (TelephonyManager) ExchangeAcitvity.this
                            .getSystemService(ExchangeAcitvity.this.TELEPHONY_SERVICE);
                    String IMEI = manager.getDeviceId();
                    // RequestData.getBase64ZipXml wraps the JSON together with the device id, the
                    // POINTS_GOODS transaction code and the account before posting.
                    String param = RequestData.getBase64ZipXml(IMEI, TransCode.POINTS_GOODS, "1",
                            account, InputData);
                    String result = CustomerHttpClient.sendPost(param);
                    // An empty reply is signalled as message 4 and leaves map unchanged.
                    if (TextUtils.isEmpty(result)) {
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    } else {
                        // The reply's output-data node holds the JSON text that
                        // parseJsonUtils.ChangeGoods turns into the map read by the handler.
                        MsgUnit info = new MsgUnit(result);
                        Element element = info.getOutputDataNode();
                        String response = element.getText();
                        map = parseJsonUtils.ChangeGoods(response);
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
