/*
 * Binds a list of post records, each a string map, to a ListView, using one row layout when a
 * record has a "picture" value and another without the content image. Each bind fills a view
 * holder, decodes the URL-encoded name and content, sets a background color from a numeric code,
 * shows how long ago the post was created, and sets an avatar that is either a built-in image for
 * anonymous posts or a downloaded one. Downloaded bitmaps go through a shared LruCache keyed by
 * the base url plus the image name. Image views are tagged with that key, so a finished download
 * only lands on a view still showing the same image. Tapping the like count sends a request on a
 * worker thread, which stores the parsed reply in resultMap and signals mHandler to update the row
 * and show a toast.
 */
package com.pelmevex.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.code.TransCode;
import com.pelmevex.hulu.LargeActivity;
import com.pelmevex.hulu.R;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MyUtil;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.json.JSONObject;

public class MySquareAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Row view types; getViewTypeCount returns 2, and ListView needs type values from 0 to count
	 * minus 1, which these are.
	 */
	static final int TYPE_ONE=0;
	static final int TYPE_TWO=1;
	/**
	 * Backing rows, shared with the caller; the like handler replaces entries in place by index.
	 */
	protected List<Map<String,String>> listItem;
	
	/**
	 * Scratch fields rewritten by every getView call for the row being bound; CheckIfNoName reads
	 * username from here, so it must run after username is set.
	 */
	private String title,username,foucsNum,headpic;
	private String content;
	private String color;
	private String contentpic;
	private String time;
	private String foucsStatus;
	private String url;
	/**
	 * Read once from the "localusers" preferences in the constructor, so later changes to those
	 * preferences are not seen here; these values go into the like request body.
	 */
	private String userid,accout,latitude,longitude,location;
	/**
	 * pd and resultMap are shared between getFocus, its worker thread and mHandler; each like tap
	 * replaces both.
	 */
	private ProgressDialog pd;
	private Map<String,String> map;
	private Map<String,String> resultMap;
	private SharedPreferences preferences;
	private LruCache<String,Bitmap> bitmapLruCache;
	private ListView listView;
	/**
	 * Holders of the row most recently bound; getView reassigns the one it uses on every call
	 * before touching it.
	 */
	ViewHolder1 holder1=null;
	ViewHolder2 holder2=null;
	/**
	 * Created without a looper argument, so it runs on the thread that constructs the adapter,
	 * which lets the worker in getFocus hand results back to the thread owning the views. Code 2
	 * carries the row position in its data bundle; code 3 means the server returned an empty
	 * reply.
	 */
	Handler mHandler=new Handler(){
	

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// A "0" key marks success and holds the message to show; the reply map then
				// replaces the row's map at the same index, so the row later binds its count from
				// "field2". A "-1" key holds a failure message; with neither key no toast is
				// shown, but the dialog is still dismissed.
				if(resultMap.containsKey("0")){
					listItem.remove(msg.getData().getInt("position"));
					listItem.add(msg.getData().getInt("position"),resultMap);
					// The Integer tag set in getView matches here by equals, so only a row
					// attached to the list and still tagged with this position is found. A row
					// scrolled away shows the new count from listItem when it comes back.
					TextView foucsText=(TextView) listView.findViewWithTag(msg.getData().getInt("position"));
					if (foucsText != null) {
						Drawable drawable=context.getResources().getDrawable(R.drawable.commentlist_liked);
						foucsText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						foucsText.setText(resultMap.get("field2"));
					}
				   	Toast.makeText(context, resultMap.get("0"), Toast.LENGTH_SHORT).show();
			
				}else{
					if(resultMap.containsKey("-1")){
						Toast.makeText(context, resultMap.get("-1"), Toast.LENGTH_SHORT).show();
					}
				}
				pd.dismiss();
				break;
			case 3://服务器返回为空
				pd.dismiss();
				Toast.makeText(context, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			
		};
		
	};
	

	public MySquareAdapter(Context context,ListView listView,List<Map<String,String>>listItem,String url) {
		this.url=url;
		this.context = context;
		this.listItem=listItem;
		inflater = LayoutInflater.from(context);
		this.listView=listView;
		// Cache budget in bytes, because sizeOf counts each bitmap's byte count; for example a 96
		// MB heap limit gives a 16 MB cache.
		int maxMemory=(int) Runtime.getRuntime().maxMemory();//最大内存
		final int cacheSize=maxMemory/6;
		bitmapLruCache=new LruCache<String,Bitmap>(cacheSize){

			@Override
		protected int sizeOf(String key, Bitmap value) {
				
				return value.getByteCount();
			}
			
		};
		preferences=context.getSharedPreferences("localusers", context.MODE_PRIVATE);
		userid=preferences.getString("userid", null);
		accout=preferences.getString("account",null);
		latitude=preferences.getString("latitude", null);
		longitude=preferences.getString("longitude",null);
		location=preferences.getString("location",null);
		
	}

	/**
	 * A missing or empty "picture" value selects the layout without a content image; for example
	 * "picture" = "" gives TYPE_TWO.
	 */
	@Override
	public int getItemViewType(int position) {
		return  TextUtils.isEmpty(listItem.get(position).get("picture"))?TYPE_TWO:TYPE_ONE;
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
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * With more than one view type, ListView only hands back a convertView of the same type as the
	 * position, so the tag can be cast to the holder matching that type. Both branches then read
	 * the row's map and bind it, and only TYPE_ONE loads a content picture.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		map=new HashMap<String, String>();
		map=listItem.get(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_ONE:
				  holder1=new ViewHolder1();
				  convertView = inflater.inflate(R.layout.index_find_listview, null);
				  holder1.usernameText=(TextView) convertView.findViewById(R.id.index_find_content_nickname);
				  holder1.contentText=(TextView) convertView.findViewById(R.id.index_find_content_con);
				  holder1.contentImg=(ImageView) convertView.findViewById(R.id.index_find_content_img);
				  holder1.timeText=(TextView) convertView.findViewById(R.id.index_find_content_time);
				  holder1.headImg=(ImageView) convertView.findViewById(R.id.index_find_content_head);
				  holder1.foucsText=(TextView) convertView.findViewById(R.id.index_find_content_foucs);
				  holder1.layout=(LinearLayout) convertView.findViewById(R.id.index_find_listlayout);
				  convertView.setTag(holder1);
				break;
			case TYPE_TWO:
				  holder2=new ViewHolder2();
				  convertView = inflater.inflate(R.layout.index_find_listview_nopicture, null);
				  holder2.usernameText=(TextView) convertView.findViewById(R.id.index_find_content_nickname);
				  holder2.contentText=(TextView) convertView.findViewById(R.id.index_find_content_con);
				  holder2.timeText=(TextView) convertView.findViewById(R.id.index_find_content_time);
				  holder2.headImg=(ImageView) convertView.findViewById(R.id.index_find_content_head);
				  holder2.foucsText=(TextView) convertView.findViewById(R.id.index_find_content_foucs);
				  holder2.layout=(LinearLayout) convertView.findViewById(R.id.index_find_listlayout);
				  convertView.setTag(holder2);
				break;
			}
		}else {
			switch (type) {
			case TYPE_ONE:
				 holder1=(ViewHolder1) convertView.getTag();
				break;
			case TYPE_TWO:
				 holder2=(ViewHolder2) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_ONE:
			title = map.get("title");
			try {
				// Name and content arrive URL-encoded as UTF-8, so "a%20b" or "a+b" becomes "a b";
				// if decoding fails the field keeps the value from the previous bind.
				username = URLDecoder.decode(map.get("field5"),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			foucsNum = map.get("field2");
			headpic = map.get("field4");
			try {
				content=URLDecoder.decode(map.get("content"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			color = map.get("field3");
			contentpic = map.get("picture");
			time = map.get("createTime");
			foucsStatus = map.get("field1");
			
			holder1.foucsText.setText(foucsNum);
			// The Integer position tag lets mHandler find this view with findViewWithTag and lets
			// the click listener look up the row id; it is reset on every bind because views are
			// recycled.
			holder1.foucsText.setTag(position);
			// "0" in "field1" means not yet liked and shows the empty icon; any other value shows
			// the liked icon.
			if(foucsStatus.equals("0")){
				Drawable drawable=context.getResources().getDrawable(R.drawable.commentlist_like);
				holder1.foucsText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}else{
				Drawable drawable=context.getResources().getDrawable(R.drawable.commentlist_liked);
				holder1.foucsText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			getBackground(color, holder1.layout);//设置背景颜色
			Foucs(position,holder1.foucsText);//点赞
			CheckIfNoName(title, headpic, holder1.headImg, holder1.usernameText);//判断是否匿名用户且加载用户头像并设置用户名
			getTime(time, holder1.timeText);
			holder1.contentText.setText(content);
			// Tag is set before loading so getContentPicture and the download task compare against
			// the image this row now wants.
			holder1.contentImg.setTag(url+contentpic);
			getContentPicture(contentpic, holder1.contentImg);//内容图片显示
			break;
		case TYPE_TWO:
			title = map.get("title");
			username = map.get("field5");
			// Values are only decoded when present here, so a missing name or content stays null.
			if(!MyUtil.isNullOrEmpty(map.get("field5"))){
				try {
					username = URLDecoder.decode(map.get("field5"), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			foucsNum = map.get("field2");
			headpic = map.get("field4");
			content = map.get("content");
			if(!MyUtil.isNullOrEmpty(map.get("content"))){
				try {
					content=URLDecoder.decode(map.get("content"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			color = map.get("field3");
			time = map.get("createTime");
			foucsStatus = map.get("field1");
			holder2.foucsText.setText(foucsNum);
			holder2.foucsText.setTag(position);
			if(foucsStatus.equals("0")){
				Drawable drawable=context.getResources().getDrawable(R.drawable.commentlist_like);
				holder2.foucsText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}else{
				Drawable drawable=context.getResources().getDrawable(R.drawable.commentlist_liked);
				holder2.foucsText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			getBackground(color, holder2.layout);
			Foucs(position,holder2.foucsText);//点赞
			CheckIfNoName(title, headpic, holder2.headImg, holder2.usernameText);//判断是否匿名用户且加载用户头像并设置用户名
			getTime(time, holder2.timeText);
			holder2.contentText.setText(content);
			break;
		}
		return convertView;
	}
    /**
     * Keeps the first bitmap stored under a key; a later download for the same key is dropped
     * rather than replacing it.
     */
    public void addBitmapToMemoryCache(String key,Bitmap bitmap){
    	if(getBitmapFromMemoryCache(key)==null){
    		bitmapLruCache.put(key, bitmap);
    	}
    }
    public Bitmap getBitmapFromMemoryCache(String key){
    	return bitmapLruCache.get(key);
    }
	/**
	 * Blocking download for background threads; returns null on a malformed URL, an I/O error or a
	 * stream BitmapFactory cannot decode, and the stream is closed in finally either way.
	 */
	public Bitmap  getBitmapFromUrl(String urlString) {
		Bitmap bitmap = null;
		InputStream is=null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			is = new BufferedInputStream(
					httpURLConnection.getInputStream());
			bitmap = BitmapFactory.decodeStream(is);
			httpURLConnection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(is!=null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		return bitmap;
		
	}
	
	/**
	 * Downloads a content image off the main thread, caches it, and shows it with setImageBitmap
	 * in onPostExecute on the main thread.
	 */
	class MyContentAsynTask extends AsyncTask<String, Void,Bitmap> {
		ImageView mImageView;
		String imgUrl;
		Bitmap bitmap;
		public MyContentAsynTask(String imgurl, ImageView imageView) {
			mImageView = imageView;
			imgUrl=imgurl;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The URL passed to execute replaces the constructor value; callers pass the same
			// string to both.
			imgUrl=params[0];
			bitmap = getBitmapFromUrl(imgUrl);
		
		    if(bitmap!=null){
		    	addBitmapToMemoryCache(imgUrl, bitmap);
		    }
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
			// The view may have been recycled for another row during the download; its tag then
			// holds a different key, and the bitmap stays only in the cache.
			if (mImageView.getTag().equals(imgUrl)) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Same flow as the content task, but draws the avatar as a rounded background through
	 * MyUtil.toRoundBitmap.
	 */
	class MyHeadAsynTask extends AsyncTask<String, Void,Bitmap> {
		ImageView mImageView;
		String imgUrl;
		Bitmap bitmap;
		public MyHeadAsynTask(String imgurl, ImageView imageView) {
			mImageView = imageView;
			imgUrl=imgurl;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			imgUrl=params[0];
			bitmap = getBitmapFromUrl(imgUrl);
		   
		       if(bitmap!=null){
		    	addBitmapToMemoryCache(imgUrl, bitmap);
		    }
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (mImageView.getTag().equals(imgUrl)) {
				mImageView.setBackgroundDrawable(new BitmapDrawable(MyUtil.toRoundBitmap(context, bitmap)));
			}
		}
	}
	
	/**
	 * 
	 * @param createTime  该帖子的创建时间
	 * @param timeTextView 显示距创建时间多久的TextView
	 */
	private void getTime(String createTime,TextView timeTextView){
		// The current time is formatted and parsed back with the same pattern, so both dates have
		// second precision. A createTime that cannot be parsed is swallowed by the catch and
		// leaves the text from the previous bind.
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate=new Date(System.currentTimeMillis());
       String currentTime=df.format(currentDate);
       try {
		Date d1=df.parse(createTime);
		Date d2=df.parse(currentTime);
		long diff=d2.getTime()-d1.getTime();
		// Months count as 30 days: 45 days gives month 1 and shows 1月前, 400 days gives month 13
		// and 13/12 shows 1年前, while 360 to 389 days still show 12月前.
		long month=diff/(1000L*60*60*24*30);
		// Hours and minutes are remainders after whole days; for example a diff of 90,061,000 ms
		// gives days 1, hours 1, minutes 1, and shows 1天前 because days is checked first.
		long days=diff/(1000*60*60*24);
		long hours=(diff-days*(1000*60*60*24))/(1000*60*60);
		long minutes=(diff-days*(1000*60*60*24)-hours*(1000*60*60))/(1000*60);
		if(month>12){
			timeTextView.setText(month/12+"年前");
		}else if(month>0){
			timeTextView.setText(month+"月前");
		}else if(days>0){
			timeTextView.setText(days+"天前");
		}else if(hours>0){
			timeTextView.setText(hours+"小时前");
		}else if(minutes>0){
			timeTextView.setText(minutes+"分钟前");
		}else{
			timeTextView.setText("刚刚");
		}
       } catch (Exception e) {
	
	 }
	}
	
	/**
	 * 
	 * @param position 点赞列表需要的index
	 * @param id 帖子的id
	 */
	private void getFocus(final int position,final String id){
		// Shows a cancelable progress dialog, then sends the like request on a new thread; the
		// reply reaches the UI through mHandler codes 2 or 3.
		pd=new ProgressDialog(context);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
	 new Thread(new Runnable() {//threadLike创建
			
		@Override
		public void run() {
			
		// Only location is quoted through JSONObject.quote; the other values are inserted as they
		// are, so they must already be valid JSON numbers, and a null preference becomes the bare
		// literal null.
		String inputData="{\"userid\":"+userid+",\"latitude\":"+latitude+",\"location\":"+JSONObject.quote(location)+",\"longitude\":"+longitude+",\"id\":"+id+"}";
		TelephonyManager manager=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
		// The device id from TelephonyManager, which needs the phone state permission, goes into
		// the request envelope with the transaction code and account.
		String IMEI=manager.getDeviceId();
		try {
			String xml=CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(IMEI, TransCode.LIKE_MESSAGE, "1", accout, inputData));
			   
					if(TextUtils.isEmpty(xml)){
						Message msg=new Message();
						msg.what=3;
						mHandler.sendMessage(msg);
					}else{
						   MsgUnit msgUnit=new MsgUnit(xml);
					       Element nodeText=msgUnit.getOutputDataNode();
					       String outPutData=nodeText.getText();
					       // resultMap is assigned on this worker thread and read in
					       // handleMessage; the message is sent after the assignment, so the
					       // handler sees this reply.
					       resultMap=new HashMap<String, String>();
					       resultMap=parseJsonUtils.Like(outPutData);//调用解析json类
					       Message msg=new Message();
					       msg.what=2;
					       Bundle bundle=new Bundle();
					       bundle.putInt("position", position);
					       msg.setData(bundle);
					       mHandler.sendMessage(msg);
					}	   
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
		}
	}).start();
		 
	}

	/**
	 * 
	 * @param title  通过title检查是否是匿名用户
	 * @param headpic  头像的id
	 * @param headImageView 头像
	 * @param usernameText 用户名
	 */
	private void CheckIfNoName(String title,String headpic,ImageView headImageView,TextView usernameText){
		// A title of "1" marks an anonymous post, which gets a fixed name and avatar and starts no
		// download. Otherwise the avatar comes from the cache or a MyHeadAsynTask, with a built-in
		// image when no picture name is given.
		if("1".equals(title)){
			   usernameText.setText("匿名用户");
			   Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.aaa29x292x);
			   headImageView.setBackgroundDrawable(new BitmapDrawable(MyUtil.toRoundBitmap(context, bitmap)));
			 }
			 else{
				 usernameText.setText(username);
				 // The tag is set before the cache check so that a download started here, or one
				 // still running for this view's previous row, compares against the current key.
				 headImageView.setTag(url+headpic);
				 if(TextUtils.isEmpty(headpic)){
					    Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.aaa29x292x);
					    headImageView.setBackgroundDrawable(new BitmapDrawable(MyUtil.toRoundBitmap(context, bitmap)));
				 }else{
					    Bitmap bitmap=getBitmapFromMemoryCache(url+headpic);  
					    if(bitmap!=null){
					    	headImageView.setBackgroundDrawable(new BitmapDrawable(MyUtil.toRoundBitmap(context, bitmap)));				    }else{
					    	new MyHeadAsynTask(url+headpic, headImageView).execute(url+headpic);
					    }
				 }
			}
		
		
	}
	/**
	 * 
	 * @param position 帖子的position，通过position获取帖子的id然后点赞
	 * @param textView 点赞Text  设置点赞监听事件
	 */
	private void Foucs(final int position, final TextView textView) {
		
		// The listener is replaced on every bind, so both the captured position and the tag read
		// at click time refer to the row this view currently shows.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    getFocus(position,listItem.get(Integer.parseInt(textView.getTag().toString())).get("id"));
				
			}
		});
	}
	
	/**
	 * 
	 * @param color  颜色编号
	 * @param layout listiterm布局
	 */
	private void getBackground(String color,LinearLayout layout){
		// Codes "0" to "7" select fixed colors, "0" being white; any other code leaves the
		// layout's background as it was, which for a recycled view is the previous row's color.
		if(color.equals("1")){
			layout.setBackgroundColor(Color.parseColor("#ffa474"));
		 }else if(color.equals("2")){
			 layout.setBackgroundColor(Color.parseColor("#ccccfe"));
		 }else if(color.equals("3")){
			 layout.setBackgroundColor(Color.parseColor("#feccfe"));
		 }else if(color.equals("4")){
			 layout.setBackgroundColor(Color.parseColor("#99cccd"));
		 }else if(color.equals("5")){
			 layout.setBackgroundColor(Color.parseColor("#653366"));
		 }else if(color.equals("6")){
			 layout.setBackgroundColor(Color.parseColor("#cb99cc"));
		 }else if(color.equals("7")){
			 layout.setBackgroundColor(Color.parseColor("#fe9797"));
		 }else if(color.equals("0")){
			 layout.setBackgroundColor(Color.WHITE);
		 }
	}
	
	/**
	 * 
	 * @param contentpic 内容图片的id
	 * @param contentImageView   通过从缓存中找，没找到到gethttp加载
	 */
	private void getContentPicture(final String contentpic,ImageView contentImageView){
		
			   // A cached bitmap is drawn at once; otherwise a download task starts and draws only
			   // if the tag still matches when it ends.
			   Bitmap contentBitmap=getBitmapFromMemoryCache(url+contentpic);
			   if(contentBitmap!=null&&contentImageView.getTag().equals(url+contentpic)){
				   contentImageView.setImageBitmap(contentBitmap);
			   }else if(contentBitmap==null){
				    new MyContentAsynTask(url+contentpic, contentImageView).execute(url+contentpic);
			   }
		contentImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the large view with the base url and the large-image name
				// MyUtil.getLargePictureName derives from the content picture name.
				context.startActivity(new Intent(context,LargeActivity.class).putExtra("url",url).putExtra("picture", MyUtil.getLargePictureName(contentpic)));
			
			}
		});
	}

	/**
	 * Child views of a row with a content image, looked up once and stored as the row view's tag.
	 */
	class ViewHolder1{
		TextView usernameText;
		TextView contentText;
		ImageView contentImg;
		TextView timeText;
		ImageView headImg;
		TextView foucsText;
		LinearLayout layout;
	}
	
	/**
	 * Same as ViewHolder1 without the content image, for the layout with no picture.
	 */
	class ViewHolder2{
		TextView usernameText;
		TextView contentText;
		TextView timeText;
		ImageView headImg;
		TextView foucsText;
		LinearLayout layout;
	}

}
