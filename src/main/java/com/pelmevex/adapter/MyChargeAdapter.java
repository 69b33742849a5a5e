/*
 * Shows a list of trade records, one row per map holding money, tradeType and tradeTime, and
 * reuses row views through a ViewHolder kept as each view's tag.
 */
package com.pelmevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.hulu.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChargeAdapter extends BaseAdapter {

	protected List<Map<String, Object>> list;// 数据集合
	protected LayoutInflater inflater; // 视图容器
	protected ViewHolder holder;
	private Context context;
	private Map<String, Object> map;
	private String money;
	private String type;
	private String time;
	
	public MyChargeAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.list = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mychargehistory_listview, null);
			holder.moneyText = (TextView) convertView.findViewById(R.id.mychargehistory_money);
			holder.typeText = (TextView) convertView.findViewById(R.id.mychargehistory_type);
			holder.timeText = (TextView) convertView.findViewById(R.id.mychargehistory_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		map = new HashMap<String, Object>();
		map = list.get(position);
		// Every row map must hold all three keys, since toString is called on each value.
		money = map.get("money").toString();
		type = map.get("tradeType").toString();
		time = map.get("tradeTime").toString();
		// Zero or negative amounts show as given in green, and positive ones get a plus sign and
		// red, e.g. "-10" shows a green -10 and "10" a red +10.
		if(Double.valueOf(money)<=0){
			holder.moneyText.setText(money);
			holder.moneyText.setTextColor(Color.GREEN);
		}else{
			holder.moneyText.setText("+"+money);
			holder.moneyText.setTextColor(Color.RED);
		}
		
		holder.typeText.setText(type);
		holder.timeText.setText(time);
		return convertView;
		
	}
	

	/**
	 * Holds the three text views of one row so recycled rows skip the view lookups.
	 */
	class ViewHolder {
		public TextView moneyText;
		public TextView typeText;
		public TextView timeText;
	}
}
