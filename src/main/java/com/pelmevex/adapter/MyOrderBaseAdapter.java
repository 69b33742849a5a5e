/*
 * Binds a list of order records, each a map of string fields, into rows of an Android list view,
 * reusing inflated rows through a holder kept in each row's tag. For each row, getView picks a
 * status label and a type icon from code strings, URL-decodes the content as the title, sums two
 * money fields for the price, and calls getTime for a relative age label. getTime writes through
 * the shared holder field, so it has to run after getView has set that field for the current row.
 * The details button opens the order detail screen with the row's order id.
 */
package com.pelmevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.hulu.OrderDetailActivity;
import com.pelmevex.hulu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderBaseAdapter extends BaseAdapter {
	protected LayoutInflater inflater;  
	/**
	 * Shared between getView and getTime; it always points at the holder of the row currently
	 * being bound.
	 */
	protected ViewHolder holder;  
	private Context context;
	private Map<String,String> listmap;
	private String orderstatus;//status
	private String typeString;//orderType
	private String titleString;
	private String moneyString;
	private String orderId;
	private String university;
	private String timeString;
	
	protected List<Map<String,String>> listItem;
	Date date = null;
	String time = null;
	public MyOrderBaseAdapter(Context context,List<Map<String, String>> listItem) {  
        this.listItem = listItem;  
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.context = context;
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
		// Child views are inflated and looked up only for a new row; a recycled row brings its
		// holder back from the tag.
		if (convertView == null) {  
            holder = new ViewHolder();    
            convertView = inflater.inflate(R.layout.listview, null);  
            holder.typeImg = (ImageView) convertView.findViewById(R.id.listview_order_typeimg); 
            holder.titleText = (TextView) convertView.findViewById(R.id.listview_order_titletext);  
            holder.moneyText = (TextView) convertView.findViewById(R.id.listview_order_pricetext );  
            holder.kmText = (TextView) convertView.findViewById(R.id.listview_order_kmtext);
            holder.timeText = (TextView) convertView.findViewById(R.id.listview_order_timetext);  
            holder.receiveBtn = (Button) convertView.findViewById(R.id.listview_order_status);
            holder.detailBtn = (Button) convertView.findViewById(R.id.listview_order_detailoders);
            convertView.setTag(holder);  
        } else {
            holder = (ViewHolder) convertView.getTag();    
        }
		listmap = new HashMap<String, String>();
		listmap = listItem.get(position);
		orderstatus = listmap.get("status");
		// Codes 5, 6 and 7 all show the same label; any other or missing status leaves kmText
		// unchanged, so a recycled row keeps its old text.
		if ("0".equals(orderstatus)) {
			//status，0等待付款，1申请接单中，2进行中，3已结束，4已取消，5、6、7已评价
			holder.kmText.setText("等待付款");
		}else if ("1".equals(orderstatus)) {
			holder.kmText.setText("申请接单中");
		}else if ("2".equals(orderstatus)) {
			holder.kmText.setText("进行中");
		}else if ("3".equals(orderstatus)) {
			holder.kmText.setText("已结束");
		}else if ("4".equals(orderstatus)) {
			holder.kmText.setText("已取消");
		}else if ("5".equals(orderstatus)) {
			holder.kmText.setText("已评价");
		}else if ("6".equals(orderstatus)) {//评价
			holder.kmText.setText("已评价");
		}else if ("7".equals(orderstatus)) {//评价
			holder.kmText.setText("已评价");
		}
		// orderType, content, addMoney, money and createTime must all be present, since a missing
		// key makes toString throw.
		typeString = listmap.get("orderType").toString();
		if ("1".equals(typeString)) {
			holder.typeImg.setBackgroundResource(R.drawable.bg_wanted_food);
			holder.typeImg.setImageResource(R.drawable.sendfood);
		}else if("2".equals(typeString)){
			holder.typeImg.setBackgroundResource(R.drawable.bg_wanted_ems);
			holder.typeImg.setImageResource(R.drawable.ems);
		}else if("3".equals(typeString)){
			holder.typeImg.setBackgroundResource(R.drawable.bg_wanted_personal);
			holder.typeImg.setImageResource(R.drawable.personal);
		}
		titleString = listmap.get("content").toString();
		// Both fields are parsed as doubles and added, so addMoney "2" and money "5.5" give "7.5",
		// while a whole sum prints with ".0", as in "7.0".
		moneyString = String.valueOf(Double.valueOf(listmap.get("addMoney").toString())+Double.valueOf(listmap.get("money").toString()));
		timeString = listmap.get("createTime").toString();
		getTime(timeString);
		try {
			holder.titleText.setText(URLDecoder.decode(titleString,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		holder.moneyText.setText("￥"+moneyString);
		holder.receiveBtn.setVisibility(View.GONE);
		// The listener captures position and reads the order id from the list only when the button
		// is clicked.
		holder.detailBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				orderId = listItem.get(position).get("orderId").toString();//返回一个string
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("university", university);
				context.startActivity(intent);
			}
		});  
		
		holder.detailBtn.setTag(position);

		return convertView;
	}
	/**
	 * A month counts as 30 days, and years show only past 12 months: 400 days gives m1 13 and
	 * "1年前", while 360 days gives m1 12 and "12月前". 2 days 3 hours gives "2天前".
	 */
	private void getTime(String s) {
    	SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d3 = new Date(System.currentTimeMillis());
		// Formatting now and parsing it back drops the milliseconds, so both dates share the
		// one-second precision of the pattern.
		String d4 = s1.format(d3);//当前时间
    	try {
			Date d1 = s1.parse(s);
			Date d2 = s1.parse(d4);
			long diff = d2.getTime() - d1.getTime();// 得到两者的毫秒数
			long m1 = diff / (30L * 24 * 60 * 60 * 1000);// 计算差多少月
			long d5 = diff / (24 * 60 * 60 * 1000);// 计算差多少天
			long h1 = (diff - d5 * (24 * 60 * 60 * 1000))
			 / (60 * 60 * 1000);// 计算差多少小时
			long m2 = (diff - d5 * (24 * 60 * 60 * 1000) - h1
			 * (60 * 60 * 1000))/ (60 * 1000);// 计算差多少分钟
			if (m1>12) {
				holder.timeText.setText(m1/12+"年前");
			}else if (m1>0){
				holder.timeText.setText(m1+"月前");
			}else if (d5>0) {
				holder.timeText.setText(d5+"天前");
			}else if (h1>0) {
				holder.timeText.setText(h1+"小时前");
			}else if (m2>0) {
				// A createTime in the future makes every difference zero or negative and falls
				// through to "刚刚".
				holder.timeText.setText(m2+"分钟前");
			}else {
				holder.timeText.setText("刚刚");
			}
		 	} catch (Exception e) {
		 		holder.timeText.setText("");
		 	}
	}
	
	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder{  
        TextView titleText,moneyText,kmText,timeText; 
        Button receiveBtn,detailBtn;
        ImageView typeImg;
    }  
}
