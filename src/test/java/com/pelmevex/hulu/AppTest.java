package com.pelmevex.hulu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.backend.BackEnd;
import com.pelmevex.hulu.base.MsgUnit;
import com.pelmevex.utils.CustomerHttpClient;
import com.pelmevex.utils.MD5Builder;
import com.pelmevex.utils.RequestData;
import com.pelmevex.utils.parseJsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Starts the back end's stand-in for each test and drives the screens as a user would. */
public abstract class AppTest {

	protected BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception {
		// A street name with a space, as a fix may give, in the location that requests carry.
		System.setProperty("amap.street", "Shuangqing Rd");
		backEnd = BackEnd.start();
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/** Runs the main looper until the condition holds, as replies arrive from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets replies already on their way arrive. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The next screen the activity opens, started as the system would start it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(screen.getName())) {
			fail("opened " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The code the SMS stand-in "sent" to the number, from its log line. */
	protected static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.contains(phone)) {
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	protected static SharedPreferences localusers() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
	}

	/** Sends a request as the screens do; the JSON answer. */
	protected static String call(String code, String account, String json) throws Exception {
		return new MsgUnit(CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(null, code, "1",
				account, json))).getOutputDataNode().getText();
	}

	/** Sends a request as the screens do and reads the envelope of the answer. */
	protected static Map<String, String> send(String code, String version, String account,
			String json) throws Exception {
		return parseJsonUtils.Suggest(new MsgUnit(CustomerHttpClient.sendPost(RequestData
				.getBase64ZipXml(null, code, version, account, json))).getOutputDataNode().getText());
	}

	/** An order's details, as the details screen reads them. */
	protected static Map<String, String> order(String orderId) throws Exception {
		return parseJsonUtils.getDetailOrder(call("10018", null, "{\"orderid\":" + orderId + "}"));
	}

	/** A registered user's fields, as a log-in with the password "secret1" hands them out. */
	protected static Map<String, String> user(String account) throws Exception {
		return parseJsonUtils.getUser(call("10005", account, "{\"account\":" + account
				+ ",\"password\":" + MD5Builder.getMD5("secret1") + "}"));
	}

	protected static String userid(String account) throws Exception {
		return user(account).get("userid");
	}

	/** An open order of a registered user's, posted and paid through the back end: its orderId. */
	protected String openOrder(String account, String type, String money, String school)
			throws Exception {
		String userid = userid(account);
		String orderId = parseJsonUtils.getOrder(call("10026", account, new JSONObject()
				.put("userid", userid).put("orderType", type).put("money", money)
				.put("content", URLEncoder.encode("帮我取快递" + money, "UTF-8"))
				.put("university", school).put("endTime", "2099-01-01 12:00:00")
				.put("homeNumber", URLEncoder.encode("紫荆公寓1号楼", "UTF-8"))
				.put("phone", account).put("latitude", "40.0003").put("longitude", "116.3265")
				.toString())).get("orderId");
		backEnd.setBalance(account, "10000");
		call("10035", account, "{\"userid\":" + userid + ",\"orderid\":" + orderId + "}");
		return orderId;
	}

	protected static void registerUser(String account, String password) throws Exception {
		send("10003", "1", account, "{\"account\":\"" + account + "\",\"nickName\":\"tester\","
				+ "\"password\":\"" + MD5Builder.getMD5(password) + "\"}");
	}

	/** A registered user logged in through the log-in screen, on the main page. */
	protected static IndexActivity mainPage(String account) throws Exception {
		registerUser(account, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, account);
		type(login, R.id.login_pwd, "secret1");
		login.findViewById(R.id.login_in).performClick();
		return next(login, IndexActivity.class);
	}

	/** The main page with one of its tabs shown. */
	protected static IndexActivity tab(IndexActivity index, int tab) {
		index.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return index;
	}

	/** Hands the result the opened screen set back to the screen that asked for it. */
	protected static void returnResult(Activity from, Activity opened) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** A new picture, the newest in the device's pictures folder, where the camera component picks. */
	protected static File picture(int color) throws Exception {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		File file = new File(folder, "photo" + System.nanoTime() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		file.setLastModified(System.currentTimeMillis() + 1000);
		return file;
	}

	/** The screen a click on the view opens. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return next(from, screen);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The one school that the typed text finds, chosen on the screen that the view opens. */
	protected static String chooseSchool(Activity from, int id, String typed) {
		ChooseSchool choose = open(from, id, ChooseSchool.class);
		type(choose, R.id.chooseschool_nameEdit, typed);
		ListView list = (ListView) choose.findViewById(R.id.chooseschool_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		String school = (String) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		returnResult(from, choose);
		return school;
	}

	/** 查看更多 under a list, and the 2 s it waits before it stops loading. */
	protected static void loadMore(ListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The rows of a list with a header, as its adapter holds them. */
	protected static Adapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	protected static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
