/*
 * Covers posting and paying an order, browsing and filtering open orders, order details, applying,
 * My orders, feedback and the update check, each driven through the screens under Robolectric. The
 * tests seed data directly through the back end with `registerUser`, `openOrder`, `call` and
 * `send`. Then they act through views, touches, dialogs and popups, and wait for asynchronous
 * loads with `waitFor` and the main looper. Results are read back from lists, toasts, started
 * intents and the back end's order and user records.
 */
package com.pelmevex.hulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmevex.utils.parseJsonUtils;
import com.pelmevex.widget.XListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Orders: post and pay, browse, details, apply, my orders, feedback and the update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest extends AppTest {

	private static final String PUBLISHER = "13800000001", TAKER = "13800000002";

	/**
	 * Reads the order id from the raw map behind a list row rather than from the row's views.
	 */
	private static String orderId(ListView list, int position) {
		return ((Map<?, ?>) rows(list).getItem(position)).get("orderId").toString();
	}

	/**
	 * Taps the submit button and expects the given refusal toast, which means the form was not yet
	 * accepted.
	 */
	private void ensure(Activity index, String refusal) {
		index.findViewById(R.id.wanted_ensured).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/** 15 January next year as the order's end time, with the time dialog's default. */
	private static void pickEndTime(Activity index) {
		index.findViewById(R.id.wanted_timelayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January in `Calendar`, so the date becomes 15 January of next year.
		date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the date opens a separate time dialog; the test waits until it replaces the
		// date dialog as the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() != date);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		// Cancelling the time dialog keeps its default time, so only the date part is checked.
		waitFor(() -> text(index, R.id.wanted_timeText).contains("-01-15 "));
	}

	@Test
	public void postOrderAndPayIt() throws Exception {
		IndexActivity index = tab(mainPage(PUBLISHER), R.id.index_wantedbtn);
		ensure(index, "亲，请先选择订单类型哦");
		index.findViewById(R.id.wanted_ems).performClick();
		ensure(index, "亲，请填写订单描述哦");
		type(index, R.id.wanted_describleEdit, "帮我取个快递");
		ensure(index, "亲，还没填赏金哦");
		type(index, R.id.wanted_pricesEdit, "0");
		type(index, R.id.wanted_pricesYuFu, "2");
		ensure(index, "亲，请选择学校哦");
		chooseSchool(index, R.id.wanted_schoollayout, "清华");
		assertEquals("清华大学", text(index, R.id.wanted_schoolText));
		ensure(index, "亲，请填写截止时间哦");
		pickEndTime(index);
		ensure(index, "亲，请填写详细地址哦");
		type(index, R.id.wanted_detailaddresEdit, "紫荆公寓3号楼");
		type(index, R.id.wanted_phoneText, "");
		ensure(index, "亲，请填写联系电话哦");
		type(index, R.id.wanted_phoneText, PUBLISHER);
		ensure(index, "请填写正确的金额");
		type(index, R.id.wanted_pricesEdit, "5");
		type(index, R.id.wanted_pricesYuFu, ".");
		// The toast is reset so that the same refusal text can only come from the click with "."
		// as the prepay.
		ShadowToast.reset();
		ensure(index, "请填写正确的金额");
		type(index, R.id.wanted_pricesYuFu, "2");
		// A yellow picture is prepared for the picker, and tapping add picture fills the first
		// preview.
		picture(Color.YELLOW);
		index.findViewById(R.id.wanted_addpicImg).performClick();
		waitFor(() -> ((ImageView) index.findViewById(R.id.wanted_pic_one)).getDrawable() != null);
		// External storage is marked as mounted, which the recording path needs before it writes
		// to sound.mp3 there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View record = index.findViewById(R.id.wanted_addvoiceBtn);
		// Down and up are three seconds apart, and the main looper runs those three seconds so the
		// screen shows "3s".
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The recorder is a stand-in under the tests, so the microphone's bytes are written here.
		Files.write(new File(Environment.getExternalStorageDirectory(), "sound.mp3").toPath(),
				new byte[] { 1, 2, 3 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("3s", text(index, R.id.wanted_voicesText));

		index.findViewById(R.id.wanted_ensured).performClick();
		AllPayActivity pay = next(index, AllPayActivity.class);
		// The total is reward plus prepay: 5 + 2 = ￥7.0.
		assertEquals("￥7.0", text(pay, R.id.pay_way_totalmoney));
		pay.findViewById(R.id.pay_way_ensure).performClick();
		// With too little balance the payment screen stays open; once the balance is set to 100,
		// paying 7 leaves 93 in the local user data.
		waitForToast("余额不足，请先充值");
		assertFalse(pay.isFinishing());
		backEnd.setBalance(PUBLISHER, "100");
		pay.findViewById(R.id.pay_way_ensure).performClick();
		waitFor(pay::isFinishing);
		assertEquals("93", localusers().getString("balance", null));
		returnResult(index, pay);
		// Passing the payment result back clears the form.
		assertEquals("", text(index, R.id.wanted_describleEdit));

		Map<String, String> order = order(pay.getIntent().getStringExtra("orderId"));
		assertEquals("1", order.get("status"));
		// The express choice is stored as order type 2.
		assertEquals("2", order.get("orderType"));
		assertTrue(order.get("endTime").contains("-01-15 "));
		assertFalse(order.get("picture").isEmpty());
		assertFalse(order.get("voice").isEmpty());

		// A second order without a picture, voice or prepay shows that the optional fields are
		// stored as empty strings.
		index.findViewById(R.id.wanted_ems).performClick();
		type(index, R.id.wanted_describleEdit, "再取一个快递");
		type(index, R.id.wanted_pricesEdit, "3");
		chooseSchool(index, R.id.wanted_schoollayout, "清华");
		pickEndTime(index);
		type(index, R.id.wanted_detailaddresEdit, "紫荆公寓3号楼");
		index.findViewById(R.id.wanted_ensured).performClick();
		order = order(next(index, AllPayActivity.class).getIntent().getStringExtra("orderId"));
		assertEquals("", order.get("voice"));
		assertEquals("", order.get("title"));
	}

	/** Pulls the list down past its header, as a finger would. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Moves 390 pixels downward within 100 ms, far enough past the header to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static void choose(int popupList, int position) {
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(popupList);
		// The position is passed as both the position and the item id of the popup's row.
		items.performItemClick(items.getChildAt(position), position, position);
	}

	@Test
	public void browseOpenOrders() throws Exception {
		registerUser(PUBLISHER, "secret1");
		// Odd values of i post type 2 and even ones type 1, with money i, giving 8 orders of each
		// type; one more order goes to a second school.
		for (int i = 1; i <= 16; i++) {
			openOrder(PUBLISHER, i % 2 == 0 ? "1" : "2", String.valueOf(i), "清华大学");
		}
		openOrder(PUBLISHER, "1", "99", "北京大学");
		IndexActivity index = mainPage(TAKER);
		XListView list = (XListView) index.findViewById(R.id.receive_listview);
		// A page holds 15 rows, and the newest order, posted with money 16, comes first.
		waitFor(() -> rows(list).getCount() == 15);
		assertEquals("清华大学", text(index, R.id.receive_schoolText));
		assertTrue(text(row(list, 0), R.id.listview_order_titletext).endsWith("16"));

		// Loading more adds the 16th order; a pulled refresh then resets the list to one page of
		// 15.
		loadMore(list);
		waitFor(() -> rows(list).getCount() == 16);
		pullDown(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(list).getCount() == 15);
		loadMore(list);
		waitFor(() -> rows(list).getCount() == 16);

		index.findViewById(R.id.choose_type).performClick();
		choose(R.id.type_listview, 1);
		// Type filter item 1 keeps only the 8 type 1 orders, with money 2, 4 and so on up to 16.
		waitFor(() -> rows(list).getCount() == 8);
		for (int i = 0; i < 8; i++) {
			assertEquals("1", ((Map<?, ?>) rows(list).getItem(i)).get("orderType"));
		}
		index.findViewById(R.id.choose_money_layout).performClick();
		// Money sort item 2 orders these from ￥2.0 up to ￥16.0.
		choose(R.id.money_listview, 2);
		waitFor(() -> rows(list).getCount() == 8 && text(row(list, 0), R.id.listview_order_pricetext).equals("￥2.0"));
		assertEquals("￥16.0", text(row(list, 7), R.id.listview_order_pricetext));
		// With 8 rows, fewer than a page, loading more only toasts that there are no more orders.
		loadMore(list);
		waitForToast("当前没有更多的订单");
		index.findViewById(R.id.choose_type).performClick();
		choose(R.id.type_listview, 0);
		// Resetting both choices to item 0 restores the first page of 15 with ￥16.0 first.
		waitFor(() -> rows(list).getCount() == 15);
		index.findViewById(R.id.choose_money_layout).performClick();
		choose(R.id.money_listview, 0);
		waitFor(() -> rows(list).getCount() == 15 && text(row(list, 0), R.id.listview_order_pricetext).equals("￥16.0"));

		// Switching school reloads the list, which shows only the order of money 99.
		assertEquals("北京大学", chooseSchool(index, R.id.changedschoolText, "北京大学"));
		assertEquals("北京大学", text(index, R.id.receive_schoolText));
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("￥99.0", text(row(list, 0), R.id.listview_order_pricetext));

		// Leaving the main page while a page is on its way and a pulled refresh waits.
		ActivityController<IndexActivity> again = Robolectric.buildActivity(IndexActivity.class).setup();
		// The activity is destroyed while its first load and the pulled refresh are both in
		// flight; the test passes if the later callbacks settle without error.
		pullDown((ListView) again.get().findViewById(R.id.receive_listview));
		again.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
	}

	/** The details of the first open order on the main page's list. */
	private OrderDetailActivity details(IndexActivity index) {
		XListView list = (XListView) index.findViewById(R.id.receive_listview);
		// Waits until the list has loaded before it taps the first row's details button.
		waitFor(() -> rows(list).getCount() > 0);
		row(list, 0).findViewById(R.id.listview_order_detailoders).performClick();
		OrderDetailActivity details = next(index, OrderDetailActivity.class);
		waitFor(() -> !text(details, R.id.detail_order_id).isEmpty());
		return details;
	}

	@Test
	public void orderDetailsShowPictureVoiceAndPublisher() throws Exception {
		registerUser(PUBLISHER, "secret1");
		String orderId = openOrder(PUBLISHER, "1", "8", "清华大学");
		// The green picture's bytes are sent as both the picture and the voice of the second
		// order.
		File photo = picture(Color.GREEN);
		String base64 = Base64.encodeToString(Files.readAllBytes(photo.toPath()),
				Base64.NO_WRAP);
		backEnd.setBalance(PUBLISHER, "100");
		String withMedia = parseJsonUtils.getOrder(call("10026", PUBLISHER, new JSONObject()
				.put("userid", userid(PUBLISHER)).put("orderType", "3").put("money", "12")
				.put("content", "%E4%BB%A3%E4%B9%B0%E5%8D%88%E9%A5%AD").put("university", "清华大学")
				.put("endTime", "2099-01-01 12:00:00").put("homeNumber", "3%E5%8F%B7%E6%A5%BC")
				.put("phone", PUBLISHER).put("picture", base64).put("voice", base64).put("title", "3")
				.toString())).get("orderId");
		// This call on the new order is what makes it the first row of the taker's list, ahead of
		// the earlier order.
		call("10035", PUBLISHER, "{\"userid\":" + userid(PUBLISHER) + ",\"orderid\":" + withMedia + "}");

		IndexActivity index = mainPage(TAKER);
		// The content and address are sent percent-encoded, and the details are expected to show
		// readable text; type 3 is shown as "私人".
		OrderDetailActivity details = details(index);
		assertEquals(withMedia, text(details, R.id.detail_order_id));
		assertEquals("代买午饭", text(details, R.id.detail_order_content));
		assertEquals("私人", text(details, R.id.detail_order_type));
		assertEquals("￥12.0", text(details, R.id.detail_order_money));
		// Until an applicant is accepted, the address shows a placeholder text instead of the real
		// one.
		waitFor(() -> "确认接单后查看".equals(text(details, R.id.detail_order_detailaddress)));
		assertEquals("暂无任何人申请接单", text(details, R.id.detail_order_receiveperson));
		waitFor(() -> ((ImageView) details.findViewById(R.id.detail_order_pic_one)).getDrawable() != null);
		LargeActivity large = open(details, R.id.detail_order_pic_one, LargeActivity.class);
		waitFor(() -> ((ImageView) large.findViewById(R.id.image)).getDrawable() != null);

		String url = localusers().getString("url", null);
		String voice = order(withMedia).get("voice");
		// Registers media info with a 3000 ms duration for the voice's full URL, the stored base
		// URL plus the order's voice path, so the media player can prepare it.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(details, Uri.parse(url + voice)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		details.findViewById(R.id.detail_order_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForToast("正在播放");

		OrderPersonActivity publisher = open(details, R.id.detail_order_username, OrderPersonActivity.class);
		waitFor(() -> "tester".equals(text(publisher, R.id.detail_person_nickname)));
		assertEquals("申请接单成功后拨打", text(publisher, R.id.detail_person_tel));
	}

	@Test
	public void applyNeedsRealNameThenWithdraw() throws Exception {
		registerUser(PUBLISHER, "secret1");
		openOrder(PUBLISHER, "2", "6", "清华大学");
		IndexActivity index = mainPage(TAKER);
		OrderDetailActivity details = details(index);
		View apply = details.findViewById(R.id.detail_order_btn1);
		waitFor(() -> "申请接单".equals(((Button) apply).getText().toString()));
		// The points dialog is opened twice: cancel just closes it, while ensure closes it and
		// opens the real-name check.
		for (int button : new int[] { R.id.points_dialog_cancle, R.id.points_dialog_ensure }) {
			apply.performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
					.findViewById(R.id.points_dialog_ensure) != null);
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		next(details, CheckRealName.class);

		String card = Base64.encodeToString(new byte[] { 1, 2, 3 }, Base64.NO_WRAP);
		// The real-name request's result map holds the key "0", which the test asserts as its
		// success.
		assertTrue(send("10074", "1", TAKER, "{\"userid\":" + userid(TAKER) + ",\"realname\":%E6%9D%8E%E5%9B%9B,"
				+ "\"university\":%E6%B8%85%E5%8D%8E%E5%A4%A7%E5%AD%A6,\"card\":2020,\"major\":cs,\"picture\":\""
				+ card + "," + card + "," + card + "," + card + "\"}").containsKey("0"));
		apply.performClick();
		waitForToast("申请成功，请等待发单人确认");
		waitFor(() -> "取消申请".equals(((Button) apply).getText().toString()));
		// Applying raises the applicant count to one; withdrawing returns the button and the count
		// to their first state.
		assertEquals("已有1人申请接单", text(details, R.id.detail_order_receiveperson));
		apply.performClick();
		waitForToast("已取消申请");
		waitFor(() -> "申请接单".equals(((Button) apply).getText().toString()));
		assertEquals("暂无任何人申请接单", text(details, R.id.detail_order_receiveperson));
	}

	@Test
	public void ownOrderCantBeTakenFromTheList() throws Exception {
		IndexActivity index = mainPage(PUBLISHER);
		// The order is posted after the main page has loaded, so only a pulled refresh brings it
		// into the list.
		openOrder(PUBLISHER, "1", "3", "清华大学");
		XListView list = (XListView) index.findViewById(R.id.receive_listview);
		pullDown(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The second account is never registered here, so this list holds only the one order.
		waitFor(() -> rows(list).getCount() == 1);
		row(list, 0).findViewById(R.id.listview_order_status).performClick();
		assertEquals("主人，这是您自己发出的订单啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myPostedAndTakenOrders() throws Exception {
		registerUser(TAKER, "secret1");
		IndexActivity index = tab(mainPage(PUBLISHER), R.id.index_userbtn);
		// The open orders' first load may toast as My orders' load-more does, so it ends first.
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// The publisher posts one open order and one unpaid order, and applies for one order
		// posted by the other account.
		openOrder(PUBLISHER, "1", "3", "清华大学");
		call("10026", PUBLISHER, "{\"userid\":" + userid(PUBLISHER) + ",\"orderType\":2,\"money\":4,"
				+ "\"content\":unpaid,\"university\":%E6%B8%85%E5%8D%8E%E5%A4%A7%E5%AD%A6,"
				+ "\"endTime\":2099,\"homeNumber\":here,\"phone\":" + PUBLISHER + "}");
		String taken = openOrder(TAKER, "3", "5", "清华大学");
		String passed = Base64.encodeToString(new byte[] { 1 }, Base64.NO_WRAP);
		send("10074", "1", PUBLISHER, "{\"userid\":" + userid(PUBLISHER) + ",\"realname\":a,\"university\":b,"
				+ "\"card\":1,\"major\":c,\"picture\":\"" + passed + "," + passed + "," + passed + "," + passed + "\"}");
		// The publisher passes the real-name check first, so the apply request is accepted.
		send("10063", "1", PUBLISHER, "{\"userid\":" + userid(PUBLISHER) + ",\"orderid\":" + taken + "}");

		MyOrder mine = open(index, R.id.user_order, MyOrder.class);
		ListView posted = (ListView) mine.findViewById(R.id.user_myorderwantedlistview);
		settle();
		// The unpaid order comes first as "等待付款" and the open order second as "申请接单中".
		waitFor(() -> rows(posted).getCount() == 2);
		assertEquals("等待付款", text(row(posted, 0), R.id.listview_order_kmtext));
		assertEquals("申请接单中", text(row(posted, 1), R.id.listview_order_kmtext));
		// The toast is reset so that the "no more orders" toast can only come from this load-more.
		ShadowToast.reset();
		loadMore(posted);
		waitForToast("当前没有更多的订单");
		mine.findViewById(R.id.user_myorderchoose).performClick();
		// Filter item 0 leaves only the unpaid order.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		waitFor(() -> rows(posted).getCount() == 1);
		assertEquals("等待付款", text(row(posted, 0), R.id.listview_order_kmtext));

		mine.findViewById(R.id.text2).performClick();
		ListView applied = (ListView) mine.findViewById(R.id.user_myorderreceivelistview);
		waitFor(() -> applied.getAdapter() != null && rows(applied).getCount() == 1);
		assertEquals(taken, orderId(applied, 0));
		row(applied, 0).findViewById(R.id.listview_order_detailoders).performClick();
		OrderDetailActivity details = next(mine, OrderDetailActivity.class);
		waitFor(() -> taken.equals(text(details, R.id.detail_order_id)));

		// With the back end stopped, opening My orders again toasts a server error and closes its
		// progress dialog.
		backEnd.stop();
		open(index, R.id.user_order, MyOrder.class);
		waitForToast("亲，服务器好像不给力，请稍等");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackFromTheUserTab() throws Exception {
		UserSuggest suggest = open(tab(mainPage(PUBLISHER), R.id.index_userbtn), R.id.user_suggest,
				UserSuggest.class);
		type(suggest, R.id.user_suggest_title, "建议");
		suggest.findViewById(R.id.user_suggest_ensureBtn).performClick();
		// A title without content is refused before any request is sent.
		assertEquals("请完善相关信息", ShadowToast.getTextOfLatestToast());
		type(suggest, R.id.user_suggest_content, "希望增加夜间模式");
		suggest.findViewById(R.id.user_suggest_ensureBtn).performClick();
		waitForToast("感谢您的反馈");
		assertEquals("", text(suggest, R.id.user_suggest_title));
	}

	/** The dialog offering a newer version, or null. */
	private static AlertDialog updateOffer() {
		// Scans every shown dialog, not only the latest one, because other dialogs may open after
		// the update offer.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "软件更新".equals(
					String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void updateCheckOffersOnlyANewerVersion() throws Exception {
		mainPage(PUBLISHER);
		settle();
		// Before any release exists, no update offer appears.
		assertNull(updateOffer());

		byte[] apk = "new package".getBytes("UTF-8");
		// Release 2 with name "1.1" is newer than the app, so the next main page offers it.
		backEnd.release(2, "1.1", apk);
		IndexActivity index = mainPage(TAKER);
		waitFor(() -> updateOffer() != null);
		AlertDialog offer = updateOffer();
		// Accepting downloads the package and starts an install intent for it; the test waits
		// because the download runs asynchronously.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		Intent install = shadowOf(index).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file holds exactly the released bytes.
		assertEquals("new package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}
}
