/*
 * Binds a list of string maps to rows of the applypeoplelistview layout, showing a decoded
 * nickname, a sex label, the item's "constellation" text on the button and a round head picture.
 * getView fills or reuses a ViewHolder, copies the item's values into shared instance fields, then
 * calls getPic. getPic starts a thread that downloads the picture and sends the holder and bitmap
 * to mHandler. mHandler rounds the bitmap and sets it on the holder's image, or uses a bundled
 * drawable when the download gave null.
 */
package com.pelmevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.hulu.R;
import com.pelmevex.utils.MyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllFanAdapter extends BaseAdapter {
    protected List<Map<String, String>> listItem;
    protected LayoutInflater inflater;
    /**
     * Holds the holder of the row bound most recently; getPic reads it straight after getView sets
     * it, so the two must stay in that order.
     */
    protected ViewHolder holder;
    private String username;
    private String sex;
    private String head;
    private Map<String, String> map;
    private String school;
    private String url;
    private Context context;

    public AllFanAdapter(Context context, List<Map<String, String>> listItem,
            String url) {
        this.listItem = listItem;
        inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Base prefix to which each item's "headPicture" value is appended as is, so the base must
        // end with any separator it needs.
        this.url = url;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row: inflate it and store the view lookups in its tag; a
        // recycled row reuses the stored holder instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.applypeoplelistview, null);
            holder.headImg =
                    (ImageView) convertView.findViewById(R.id.apply_people_headimg);
            holder.usernameText =
                    (TextView) convertView.findViewById(R.id.apply_people_username);
            holder.sexText =
                    (TextView) convertView.findViewById(R.id.apply_people_sex);
            holder.schoolBtn =
                    (Button) convertView.findViewById(R.id.apply_people_agree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        map = new HashMap<String, String>();
        map = listItem.get(position);
        try {
            // UTF-8 is always supported, so the catch is not reached in practice; the item must
            // carry a "nickName" value to decode.
            username = URLDecoder.decode(map.get("nickName"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sex = map.get("sex");
        head = map.get("headPicture");
        school = map.get("constellation");
        // Each item must carry a "sex" value; "1" shows 男 and any other value shows 女.
        if (map.get("sex").equals("1")) {
            sex = "男";
        } else {
            sex = "女";
        }
        holder.usernameText.setText(username);
        holder.sexText.setText(sex);
        holder.schoolBtn.setText(school);

        // Must run last, after holder and head hold this row's values.
        getPic();

        return convertView;
    }

    private void getPic() {
        // The row's holder and picture name are taken now, as the next bind changes the fields.
        final ViewHolder holder = this.holder;
        final String head = this.head;
        // One new thread per bind with no cache, so scrolling a row back into view downloads its
        // picture again.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bm = MyUtil.getInternetPicture(url + head);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new Object[] { holder, bm };
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Built without a Looper argument, so it delivers on the thread that created the adapter; that
     * thread must be the UI thread for the view updates here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                ViewHolder holder = (ViewHolder) ((Object[]) msg.obj)[0];
                Bitmap bm = (Bitmap) ((Object[]) msg.obj)[1];
                // A null bitmap from a failed download is replaced by the bundled drawable, so
                // every row still gets a round picture.
                if (bm != null) {
                    holder.headImg.setBackgroundDrawable(new BitmapDrawable(
                            MyUtil.toRoundBitmap(context, bm)));
                } else {
                    bm =
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.aaa29x292x);
                    holder.headImg.setBackgroundDrawable(new BitmapDrawable(
                            MyUtil.toRoundBitmap(context, bm)));
                }

                break;

            default:
                break;
            }
        }
    };

    class ViewHolder {
        ImageView headImg;
        TextView usernameText;
        TextView sexText;
        Button schoolBtn;

    }

}
