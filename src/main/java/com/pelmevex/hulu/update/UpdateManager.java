/*
 * Checks for and installs a newer app package. checkUpdate asks the back end for the newest
 * version on the caller's thread. When that versionCode is higher than the installed one, it posts
 * a dialog to the main thread. Accepting opens a progress dialog and downloads on a new thread,
 * which posts progress and finally the install intent back through the same main-thread handler.
 * The cancelled flag, set by the dialog's cancel button, is how the UI stops the download loop.
 */
package com.pelmevex.hulu.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.pelmevex.hulu.R;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.RequestData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本更新: asks the back end for the app's newest version and, when it is newer than this one,
 * offers it. Accepting downloads the package with its progress shown and opens it for install.
 */
public class UpdateManager {

	/** The back end's code for the newest version: data holds versionCode, versionName and url. */
	private static final String NEWEST_VERSION = "10076";

	private final Context context;
	/**
	 * Bound to the main looper, so posts from checkUpdate's caller and from the download thread
	 * change views on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar progressBar;
	private AlertDialog downloadDialog;
	/**
	 * Written by the cancel button, and read by the download loop and again before install.
	 */
	private boolean cancelled;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/** Called off the main thread; a newer version is offered on the main thread. */
	public void checkUpdate() {
		try {
			SharedPreferences preferences = context.getSharedPreferences("localusers", Context.MODE_PRIVATE);
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(manager.getDeviceId(),
					NEWEST_VERSION, "1", preferences.getString("account", ""),
					new JSONObject().put("userid", preferences.getString("userid", "")).toString()));
			JSONObject reply = new JSONObject(new MsgUnit(result).getOutputDataNode().getText());
			// The reply's result field is itself a JSON string. Any flag other than "0" ends the
			// check silently, as does any parse error below.
			if (!"0".equals(new JSONObject(reply.getString("result")).getString("flag"))) {
				return;
			}
			final JSONObject newest = new JSONObject(reply.getString("data"));
			// For example, an installed versionCode of 12 and a newest of 13 offers the update,
			// while a newest of 12 or less does nothing.
			int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			if (newest.getInt("versionCode") > current) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// optString gives empty text if versionName or url is missing.
						showNoticeDialog(newest.optString("versionName"), newest.optString("url"));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNoticeDialog(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("发现新版本" + versionName + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog(final String url) {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		// Reset so that a dialog opened after an earlier cancel can download again.
		cancelled = false;
		downloadDialog = new AlertDialog.Builder(context).setTitle("正在更新").setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelled = true;
					}
				}).show();
		// The download runs on its own thread, and the dialog stays up until download posts
		// success.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
	}

	private void download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length, which keeps the bar at 0 throughout.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// The package goes to the external cache when there is one, otherwise to the internal
			// cache, replacing any earlier hulu.apk.
			final File apk = new File(context.getExternalCacheDir() != null
					? context.getExternalCacheDir() : context.getCacheDir(), "hulu.apk");
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int count = 0;
			// Stops when the stream ends or the cancel button is pressed. A cancelled download
			// keeps the partial file and installs nothing.
			for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				count += n;
				// For example, 2048000 of 4096000 bytes gives 50.
				final int progress = length > 0 ? count * 100 / length : 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			out.close();
			in.close();
			// Only a download that completed without being cancelled dismisses the dialog and
			// opens the installer.
			if (!cancelled) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						installApk(apk);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is set because context need not be an Activity.
		context.startActivity(intent);
	}
}
