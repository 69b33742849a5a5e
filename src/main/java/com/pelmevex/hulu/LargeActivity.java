/*
 * Shows one downloaded image in a square view as wide as the screen and lets the user save it to
 * the public Pictures folder. onCreate reads the base url and picture name from the intent, a
 * background thread downloads url plus name into bm, and mHandler message 1 displays it and closes
 * the progress dialog. Saving writes bm as a JPEG and broadcasts a media-scan request for the new
 * file.
 */
package com.pelmevex.hulu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.utils.MyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LargeActivity extends Activity {
	private ImageView imageView;
	private TextView back;
	private ImageView chooseImg;
	private String picString;
	private String url;
	private ProgressDialog pd;
	private LinearLayout layout;
	private Bitmap bm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.largeimage);
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载图片…");
		pd.setCancelable(true);
		pd.show();
		url = getIntent().getStringExtra("url");
		picString = getIntent().getStringExtra("picture");
		// Init must run before getImg so that imageView exists when message 1 arrives.
		Init();	
		getImg();
	}

	private void Init() {
		layout = (LinearLayout) findViewById(R.id.largeimage_imglayout);
		back = (TextView) findViewById(R.id.largeimage_back);
		chooseImg = (ImageView) findViewById(R.id.image_choose);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		// Width and height both equal the screen width, e.g. 1080 pixels gives a 1080×1080 view.
		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setLayoutParams(params);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		//保存到本地
		chooseImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The saved file takes the picture name; clicking before the download finishes
				// passes a null bm and shows the save-failed toast.
				saveImageToMyPhone(new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), picString).getPath(), bm);
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//获取图片
		private void getImg() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The full address is the base url followed directly by the picture name.
					bm = MyUtil.getInternetPicture(url+picString);	
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}).start();	 
		}

		Handler mHandler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					// A null bitmap leaves the view empty, but the dialog is still dismissed.
					if (bm != null) {
						imageView.setImageBitmap(bm);
					}
					pd.dismiss();
					break;
				}
			};
		};
		/**
		 * 把图片保存到本地
		 */
		private void saveImageToMyPhone(String path, Bitmap bitmap) {
			// 图片尚未加载成功时无法保存
			if (bitmap == null) {
				Toast.makeText(LargeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(path);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(path);
				// Quality 100 is the highest JPEG quality setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				Toast.makeText(LargeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				// The media-scan broadcast asks the system to index the new file so gallery apps
				// can show it.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				sendBroadcast(intent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(LargeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(LargeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
}
