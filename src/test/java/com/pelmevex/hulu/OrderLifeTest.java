/*
 * Drives an order through its life after posting, with two registered accounts: the taker applies,
 * the publisher accepts, the two chat, then the order is finished, cancelled or deleted, a bounty
 * is added, and both sides comment or complain. The setup helpers `applied` and `taken` build on
 * each other: `taken` calls `applied` and then accepts its applicant. Each test then opens the
 * order details through the user tab's My orders page with `details`. State changes are checked
 * twice, on screen and through the back end's order and user records.
 */
package com.pelmevex.hulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelmevex.utils.parseJsonUtils;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An order's life after it is posted: applicants, accept, chat, finish, cancel, comments. */
@RunWith(RobolectricTestRunner.class)
public class OrderLifeTest extends AppTest {

	/**
	 * The first account always posts the orders and the second one takes them; each test registers
	 * both again through `applied`.
	 */
	private static final String PUBLISHER = "13800000001", TAKER = "13800000002";

	/** The taker passes the real-name check and applies to the publisher's open order. */
	private String applied() throws Exception {
		registerUser(PUBLISHER, "secret1");
		registerUser(TAKER, "secret1");
		String orderId = openOrder(PUBLISHER, "2", "6", "清华大学");
		// Only one byte is encoded, and the same string fills all four comma-separated picture
		// slots that the real-name request sends.
		String card = Base64.encodeToString(new byte[] { 1 }, Base64.NO_WRAP);
		// The real-name check has to pass before the apply request, or the taker could not apply.
		send("10074", "1", TAKER, "{\"userid\":" + userid(TAKER) + ",\"realname\":a,\"university\":b,"
				+ "\"card\":1,\"major\":c,\"picture\":\"" + card + "," + card + "," + card + "," + card + "\"}");
		// The order id returned here is the one every later request and assertion in a test refers
		// to.
		send("10063", "1", TAKER, "{\"userid\":" + userid(TAKER) + ",\"orderid\":" + orderId + "}");
		return orderId;
	}

	/** The order taken by the taker. */
	private String taken() throws Exception {
		String orderId = applied();
		// Accepting names the taker's user id as the service id, so the order gets exactly that
		// applicant as its taker.
		send("10046", "1", PUBLISHER, "{\"userid\":" + userid(PUBLISHER) + ",\"orderid\":" + orderId
				+ ",\"serviceid\":" + userid(TAKER) + "}");
		return orderId;
	}

	/** The user's order details, opened from their own orders in the user tab. */
	private OrderDetailActivity details(String account, boolean posted) throws Exception {
		MyOrder mine = open(tab(mainPage(account), R.id.index_userbtn), R.id.user_order, MyOrder.class);
		// My orders opens on the posted list; tapping the second tab switches to the list of
		// orders the account applied for or took.
		if (!posted) {
			mine.findViewById(R.id.text2).performClick();
		}
		ListView list = (ListView) mine.findViewById(posted ? R.id.user_myorderwantedlistview
				: R.id.user_myorderreceivelistview);
		// The list is filled asynchronously, so the test waits for an adapter with at least one
		// row before it taps row 0.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		row(list, 0)
				.findViewById(R.id.listview_order_detailoders).performClick();
		OrderDetailActivity details = next(mine, OrderDetailActivity.class);
		// The details screen loads its order after it opens; a filled order id field shows that
		// the load has finished.
		waitFor(() -> !text(details, R.id.detail_order_id).isEmpty());
		return details;
	}

	/**
	 * Waits until the button both has the expected label and is shown, because one button id
	 * changes its label and visibility as the order's status moves on.
	 */
	private static void waitForButton(OrderDetailActivity details, int id, String label) {
		waitFor(() -> label.equals(((Button) details.findViewById(id)).getText().toString())
				&& details.findViewById(id).isShown());
	}

	private static String balance(String account) throws Exception {
		return user(account).get("balance");
	}

	@Test
	public void acceptAnApplicantThenChat() throws Exception {
		String orderId = applied();
		OrderDetailActivity details = details(PUBLISHER, true);
		assertEquals("已有1人申请接单", text(details, R.id.detail_order_receiveperson));
		ApplyPeopleActivity applicants = open(details, R.id.detail_order_receiveorder, ApplyPeopleActivity.class);
		ListView list = (ListView) applicants.findViewById(R.id.applypeople_listview);
		waitFor(() -> rows(list).getCount() == 1);
		// Lets delayed work queued on the main looper run for two seconds before the row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View row = row(list, 0);
		assertEquals("tester", text(row, R.id.apply_people_username));
		// Agreeing closes the applicants screen, and its result is passed back so that the details
		// screen reloads.
		row.findViewById(R.id.apply_people_agree).performClick();
		waitFor(applicants::isFinishing);
		returnResult(details, applicants);
		waitForButton(details, R.id.detail_order_btn1, "确认结束");
		// Status 2 is what the back end stores once an applicant is accepted; the taker's nickname
		// then replaces the applicant count.
		assertEquals("2", order(orderId).get("status"));
		assertEquals("tester", text(details, R.id.detail_order_receiveperson));

		ChatActivity chat = open(details, R.id.detail_order_contact, ChatActivity.class);
		type(chat, R.id.et_sendmessage, "你好，什么时候能送到？");
		chat.findViewById(R.id.btn_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		// The sender's own message is prefixed with the "me" label, while the other side sees the
		// sender's nickname.
		assertEquals("我：你好，什么时候能送到？", messages.getAdapter().getItem(0));

		OrderDetailActivity takerSide = details(TAKER, false);
		waitFor(() -> takerSide.findViewById(R.id.detail_order_contact).isShown());
		ChatActivity reply = open(takerSide, R.id.detail_order_contact, ChatActivity.class);
		ListView received = (ListView) reply.findViewById(R.id.message_list);
		// The taker's chat shows the publisher's message as its newest entry, so the last item is
		// read.
		assertEquals("tester：你好，什么时候能送到？", received.getAdapter().getItem(received.getCount() - 1));
		type(reply, R.id.et_sendmessage, "十分钟后");
		reply.findViewById(R.id.btn_send).performClick();
		// The publisher's chat is still open and receives the reply without being reopened, as its
		// second entry.
		waitFor(() -> messages.getCount() == 2);
		assertEquals("tester：十分钟后", messages.getAdapter().getItem(1));
	}

	@Test
	public void finishMovesTheMoneyThenBothComment() throws Exception {
		String orderId = taken();
		OrderDetailActivity details = details(PUBLISHER, true);
		waitForButton(details, R.id.detail_order_btn1, "确认结束");
		details.findViewById(R.id.detail_order_btn1).performClick();
		// Finishing moves the bounty: the order's 6 goes to the taker, and the publisher is
		// expected at 9994, which is 10000 less those 6. The cancel test expects 10000 after the
		// same 6 is refunded.
		waitForToast("订单已完成，赏金已转给接单人");
		waitForButton(details, R.id.detail_order_btn1, "评价");
		assertEquals("6", balance(TAKER));
		assertEquals("9994", balance(PUBLISHER));

		MyComment comment = open(details, R.id.detail_order_btn1, MyComment.class);
		((RatingBar) comment.findViewById(R.id.MyLargeRatingBar)).setRating(4f);
		type(comment, R.id.mycomment_content, "很准时");
		comment.findViewById(R.id.mycomment_comimt).performClick();
		waitFor(comment::isFinishing);
		returnResult(details, comment);
		waitForButton(details, R.id.detail_order_btn1, "删除");
		assertEquals("5", order(orderId).get("status"));

		OrderDetailActivity takerSide = details(TAKER, false);
		waitForButton(takerSide, R.id.detail_order_btn1, "评价");
		MyComment back = open(takerSide, R.id.detail_order_btn1, MyComment.class);
		// The taker submits without changing the rating or typing text, and the submission is
		// still accepted.
		back.findViewById(R.id.mycomment_comimt).performClick();
		waitFor(back::isFinishing);
		// Status 7 is only reached after both sides have commented.
		assertEquals("7", order(orderId).get("status"));

		OrderPersonActivity taker = open(takerSide, R.id.detail_order_receiveorder, OrderPersonActivity.class);
		// The taker's profile shows the rating of 4 that the publisher gave.
		waitFor(() -> ((RatingBar) taker.findViewById(R.id.wantedMyLargeRatingBar)).getRating() == 4f);
		CommentActivity comments = open(taker, R.id.detail_person_comment, CommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		waitFor(() -> rows(list).getCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View row = row(list, 0);
		assertEquals("很准时", text(row, R.id.comment_content));
		assertEquals("tester", text(row, R.id.comment_name));
	}

	@Test
	public void deleteAFinishedOrder() throws Exception {
		String orderId = taken();
		// This request finishes the taken order directly, so the details screen opens already
		// offering the delete button.
		send("10039", "1", PUBLISHER, "{\"userid\":" + userid(PUBLISHER) + ",\"orderid\":" + orderId + "}");
		OrderDetailActivity details = details(PUBLISHER, true);
		waitForButton(details, R.id.detail_order_btn3, "删除");
		details.findViewById(R.id.detail_order_btn3).performClick();
		waitFor(details::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, the publisher's order query of type 1 with status 4 comes back with an
		// empty list.
		assertEquals("0", String.valueOf(parseJsonUtils.getNearOder(call("10061", PUBLISHER, "{\"userid\":"
				+ userid(PUBLISHER) + ",\"type\":1,\"status\":4}")).size()));
	}

	private void cancelWithReason(OrderDetailActivity details, String reason) {
		details.findViewById(R.id.detail_order_btn2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.reason_edittext, reason);
		dialog.findViewById(R.id.reason_dialog_ensure).performClick();
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void cancelAnOpenOrderWithAReasonAndAnUnpaidOne() throws Exception {
		String orderId = applied();
		OrderDetailActivity details = details(PUBLISHER, true);
		waitForButton(details, R.id.detail_order_btn2, "取消");
		// An empty reason is refused with a toast, and the order stays open.
		cancelWithReason(details, "");
		assertEquals("请填写取消理由", ShadowToast.getTextOfLatestToast());
		// The reason contains a comma and a space and is expected back unchanged in the order
		// record.
		cancelWithReason(details, "计划有变, 不需要了");
		waitForToast("订单已取消");
		assertEquals("计划有变, 不需要了", order(orderId).get("reason"));
		waitForButton(details, R.id.detail_order_btn1, "删除");
		// Cancelling a paid order refunds its 6, which brings the publisher back to 10000; the
		// order records that amount as its refund.
		assertEquals("10000", balance(PUBLISHER));
		assertEquals("6", order(orderId).get("refundMoney"));

		// Posting through the back end without paying leaves this order unpaid.
		String unpaid = parseJsonUtils.getOrder(call("10026", PUBLISHER, "{\"userid\":" + userid(PUBLISHER)
				+ ",\"orderType\":1,\"money\":3,\"content\":a,\"university\":b,\"endTime\":2099,"
				+ "\"homeNumber\":c,\"phone\":1}")).get("orderId");
		OrderDetailActivity unpaidDetails = details(PUBLISHER, true);
		// The newest posted order is listed first, so row 0 opens the unpaid one.
		assertEquals(unpaid, text(unpaidDetails, R.id.detail_order_id));
		waitForButton(unpaidDetails, R.id.detail_order_btn2, "取消");
		cancelWithReason(unpaidDetails, "填错了");
		waitForToast("订单已取消");
		// The cancelled unpaid order gets status 4, and the balance stays at 10000 because nothing
		// was paid for it.
		assertEquals("4", order(unpaid).get("status"));
		assertEquals("10000", balance(PUBLISHER));
	}

	@Test
	public void addBountyToAnOpenOrder() throws Exception {
		String orderId = applied();
		OrderDetailActivity details = details(PUBLISHER, true);
		waitForButton(details, R.id.detail_order_btn1, "加赏金");
		details.findViewById(R.id.detail_order_btn1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The reason dialog is reused here for the bounty amount, so 4 is typed into its reason
		// field.
		type(dialog, R.id.reason_edittext, "4");
		dialog.findViewById(R.id.reason_dialog_ensure).performClick();
		AllPayActivity pay = next(details, AllPayActivity.class);
		assertEquals("￥4", text(pay, R.id.pay_way_totalmoney));
		pay.findViewById(R.id.pay_way_ensure).performClick();
		waitFor(pay::isFinishing);
		returnResult(details, pay);
		// The shown money becomes 6 plus 4, and the order counts one bounty raise.
		waitFor(() -> "￥10.0".equals(text(details, R.id.detail_order_money)));
		assertEquals("1", order(orderId).get("addMoneyTims"));
		// The 4 is paid from the balance: 9994 after the order was posted, less 4.
		assertEquals("9990", balance(PUBLISHER));
	}

	@Test
	public void callAndComplainAboutTheOtherSide() throws Exception {
		taken();
		OrderDetailActivity details = details(TAKER, false);
		OrderPersonActivity publisher = open(details, R.id.detail_order_username, OrderPersonActivity.class);
		waitFor(() -> PUBLISHER.equals(text(publisher, R.id.detail_person_tel)));
		publisher.findViewById(R.id.detail_person_telcall).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		// The call dialog shows the publisher's number grouped as 3, 4 and 4 digits with hyphens;
		// the dial intent carries the ungrouped number.
		assertEquals("138-0000-0001", ((TextView) call.findViewById(R.id.phonecall_tel)).getText().toString());
		call.findViewById(R.id.phonecall_ensure).performClick();
		Intent dial = shadowOf(publisher).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + PUBLISHER, dial.getDataString());

		waitForButton(details, R.id.detail_order_btn2, "投诉");
		UserSuggest complaint = open(details, R.id.detail_order_btn2, UserSuggest.class);
		type(complaint, R.id.user_suggest_title, "态度不好");
		type(complaint, R.id.user_suggest_content, "联系不上");
		complaint.findViewById(R.id.user_suggest_ensureBtn).performClick();
		waitFor(complaint::isFinishing);
		assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		// Submitting a complaint ends the screen with result code 321.
		assertTrue(shadowOf(complaint).getResultCode() == 321);
	}
}
