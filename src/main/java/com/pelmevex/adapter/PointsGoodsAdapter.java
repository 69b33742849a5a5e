/*
 * Feeds a list view with one row per goods entry map, showing its name, description and price,
 * plus a button that opens ExchangeAcitvity for that entry. getView inflates or reuses a row,
 * keeps its views in a ViewHolder tag and copies the entry's strings into shared fields. It then
 * calls getPic, which downloads the picture on a new thread and hands the holder and bitmap to
 * mHandler to set the image. Each bind overwrites the shared fields, so anything that runs later
 * must capture what it needs first.
 */
package com.pelmevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.hulu.ExchangeAcitvity;
import com.pelmevex.hulu.R;
import com.pelmevex.utils.MyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsGoodsAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<Map<String, String>> listItem;
	protected ViewHolder holder;
	private Map<String, String> map;
	private String describe;
	private String content;
	private String points;
	private String url;
	private Context context;
	private String picture;
	private Button button;

	public PointsGoodsAdapter(Context context, List<Map<String, String>> listItem,
			String url) {
		this.listItem = listItem;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.url = url;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just the positions, so they change whenever listItem is reordered.
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row looks up its views; a recycled row reads the ViewHolder stored
		// as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mypoints_listview, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.mypoints_listview_pic);
			holder.contenTextView = (TextView) convertView
					.findViewById(R.id.mypoints_listview_content);
			holder.pointsText = (TextView) convertView
					.findViewById(R.id.mypoints_listview_points);
			holder.describeText = (TextView) convertView
					.findViewById(R.id.mypoints_listview_title);
			holder.chargeButton = (Button) convertView
					.findViewById(R.id.mypoints_listview_charge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		map = new HashMap<String, String>();
		map = listItem.get(position);
		describe = map.get("name");
		content = map.get("description");
		points = map.get("price");
		picture = map.get("picture");
		holder.describeText.setText(describe);
		holder.contenTextView.setText(content);
		// The price is shown after the label "积分:"; a map without "price" gives the text
		// "积分:null".
		holder.pointsText.setText("积分:" + points);
		getPic();
		 holder.chargeButton.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
			 // The click reads goodsId and price from listItem by the captured position at click
			 // time, not from the shared fields, which by then hold whichever row was bound last.
			 context.startActivity(new Intent(context,ExchangeAcitvity.class).
					 putExtra("goodsId", listItem.get(position).get("goodsId")).
					 putExtra("price", listItem.get(position).get("price")));
		 }
		 });
		return convertView;
	}

	private void getPic() {
		// The row's holder and picture name are taken now, as the next bind changes the fields.
		final ViewHolder holder = this.holder;
		final String picture = this.picture;
		new Thread(new Runnable() {
			public void run() {
				// The picture address is the constructor's base url followed by the entry's
				// picture value, and the download runs off the UI thread.
				Bitmap bm = MyUtil.getInternetPicture(url + picture);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = new Object[] { holder, bm };
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created without a Looper argument, the handler runs on the thread that constructed the
	 * adapter, so image views are touched there; a null bitmap leaves the image unchanged.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ViewHolder holder = (ViewHolder) ((Object[]) msg.obj)[0];
				Bitmap bm = (Bitmap) ((Object[]) msg.obj)[1];
				if (bm != null) {
					holder.image.setImageBitmap(bm);
				}
				break;

			}

		};
	};

	class ViewHolder {
		ImageView image;
		TextView contenTextView;
		TextView pointsText;
		TextView describeText;
		Button chargeButton;
	}

}
