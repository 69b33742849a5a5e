/*
 * Binds a list of comment maps to rows of the comment_list layout, showing a decoded user name, a
 * star rating from "score", decoded content and the creation time. getView reuses a ViewHolder
 * kept in the row's tag, reads the item's values into shared fields and sets each one on its view
 * only when it is not empty.
 */
package com.pelmevex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelmevex.hulu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter{

	private List<Map<String, Object>> list;
	protected LayoutInflater inflater;
	protected ViewHolder holder;
	private String name;
	private String star;
	private String content;
	private String time;
	private Map<String, Object> map;
	private Context mContext;
	public CommentAdapter(Context context,List<Map<String,Object>> list){
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.comment_name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.app_ratingbar);
			holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		}else{
			//多次调用，复用holder引用
			holder = (ViewHolder) convertView.getTag();
		}		
		map = new HashMap<String, Object>();
		// The item's own map replaces the fresh HashMap, so bound values always come from the
		// list.
		map = list.get(position);
		try {
			// Appending "" turns a missing value into the text "null" before decoding, so the
			// empty checks below skip only values stored as empty strings.
			name = URLDecoder.decode(map.get("username")+"","UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		star = map.get("score")+"";
		try {
			content = URLDecoder.decode(map.get("content")+"","UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		time = map.get("createTime")+"";
		
		if (!TextUtils.isEmpty(name)) {
			holder.nameText.setText(name);
		}
		if (!TextUtils.isEmpty(star)) {
			// The score text is parsed as a float, so "4.5" shows four and a half stars; text that
			// is not a number makes Float.valueOf throw NumberFormatException.
			holder.ratingBar.setRating(Float.valueOf(star));
		}

		if (!TextUtils.isEmpty(content)) {
			holder.contentText.setText(content);
		}
		if (!TextUtils.isEmpty(time)) {
			// Time is shown exactly as stored, with no formatting.
			holder.timeText.setText(time);
		}
		
		return convertView;
		
	}
	class ViewHolder{
		TextView nameText;
		RatingBar ratingBar;
		TextView contentText;
		TextView timeText;
	}
}
