/*
 * Shows people who applied, one row each, with a decoded contact name, a sex label, an "agree"
 * button and a round head picture. Pictures are keyed by base url plus the item's "content" value.
 * They come from an LruCache when present; otherwise a MyHeadAsynTask downloads one, caches it and
 * sets it on the ImageView that still carries that key as its tag. Pressing the button passes the
 * row's "serviceId" to the delegate set by setDelegate.
 */
package com.pelmevex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.hulu.R;
import com.pelmevex.utils.MyUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ApplyPeopleAdapter extends BaseAdapter {
	protected List<HashMap<String, String>> listItem;
	protected LayoutInflater inflater;
	protected ViewHolder holder;
	private String username;
	private String sex;
	private String head;
	private Map<String, String> map;
	private Context context;
	private String url;
	/**
	 * The list this adapter feeds; finished downloads look their ImageView up in it by tag.
	 */
	private ListView listView;
	private LruCache<String, Bitmap> bitmapLruCache;
	private ApplyPeopleAdapterDelegate delegate;
	private String serviceId;

	public ApplyPeopleAdapter(Context context,
			List<HashMap<String, String>> listItem, String url, ListView listView) {
		this.listItem = listItem;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.url = url;
		this.listView = listView;
		// Budget in bytes, a sixth of the heap limit; a 192 MiB limit (201326592 bytes) gives
		// 33554432 bytes, or 32 MiB.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 6;
		bitmapLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each entry by its pixel bytes, so the budget above is measured in bytes,
				// not in entries.
				return bitmap.getByteCount();
			}
		};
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.applypeoplelistview, null);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.apply_people_headimg);
			holder.usernameText = (TextView) convertView
					.findViewById(R.id.apply_people_username);
			holder.sexText = (TextView) convertView
					.findViewById(R.id.apply_people_sex);
			holder.agreeBtn = (Button) convertView
					.findViewById(R.id.apply_people_agree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		map = new HashMap<String, String>();
		map = listItem.get(position);
		serviceId = map.get("serviceId");
		try {
			username = URLDecoder.decode(map.get("contact"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		head = map.get("content");
		// Tagging the image with its own key lets a later download find this exact view, and
		// retagging on reuse stops an old download from landing on a row now showing another item.
		holder.headImg.setTag(url + head);
		if (!TextUtils.isEmpty(head)) {
			// A cache hit is set at once; a miss starts a download and leaves the image as it was
			// until the task ends.
			Bitmap bm = getBitmapFromMemoryCache(url + head);
			if (bm == null) {
				// 开启线程加载网络图片
				MyHeadAsynTask htask = new MyHeadAsynTask();
				htask.execute(url + head);
			} else {
				holder.headImg.setBackgroundDrawable(new BitmapDrawable(
						MyUtil.toRoundBitmap(context, bm)));
			}
		} else {
			// An empty or missing picture name shows the bundled drawable and starts no download.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.aaa29x292x);
			holder.headImg.setBackgroundDrawable(new BitmapDrawable(
					MyUtil.toRoundBitmap(context, bitmap)));
		}
		// The sex label comes from the item's "push" value: "1" shows 男, anything else shows 女;
		// the item must carry that key.
		if (map.get("push").equals("1")) {
			sex = "男";
		} else {
			sex = "女";
		}
		holder.usernameText.setText(username);
		holder.sexText.setText(sex);
		holder.agreeBtn.setText("同意申请");
		holder.agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delegate != null) {
					// Reads the id from the list when clicked, through the final position, so it
					// matches this row; with no delegate set the click does nothing.
					delegate.agree(listItem.get(position).get("serviceId"));
				}

			}
		});
		return convertView;
	}

	/**
	 * Downloads off the UI thread, caches the result, then sets it on the UI thread.
	 */
	class MyHeadAsynTask extends AsyncTask<String, Void, Bitmap> {
		String imgUrl;
		Bitmap bitmap;

		@Override
		protected Bitmap doInBackground(String... params) {
			imgUrl = params[0];
			bitmap = downloadBitmap(params[0]);
			if (bitmap != null) {
				// Only non-null bitmaps are cached, so a failed download is tried again on the
				// next bind.
				addBitmapToMemoryCache(imgUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Null when no row in the list carries this key any more, as when it scrolled off and
			// was reused.
			ImageView imageView = (ImageView) listView
					.findViewWithTag(imgUrl);

			// the row may have been recycled for another item meanwhile
			if (result != null && imageView != null) {

				imageView.setBackgroundDrawable(new BitmapDrawable(
						MyUtil.toRoundBitmap(context, result)));
			}
		}
	}

	class ViewHolder {
		ImageView headImg;
		TextView usernameText;
		TextView sexText;
		Button agreeBtn;

	}

	public void setDelegate(ApplyPeopleAdapterDelegate delegate) {
		this.delegate = delegate;
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return bitmapLruCache.get(key);
	}

	/**
	 * Keeps the first bitmap when two downloads of one key finish, leaving that entry unchanged.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			bitmapLruCache.put(key, bitmap);
		}
	}

	private Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			// Ten-second limits for connecting and for reading; any error or undecodable data
			// yields null.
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

	public interface ApplyPeopleAdapterDelegate {
		void agree(String serviceId);
	}

}
