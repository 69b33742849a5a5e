package com.pelmevex.hulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wallet, points and fans: balance, recharge, withdraw, history, goods, fans. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {

	/**
	 * PHONE owns the wallet; FAN likes its post in fansAreWhoLikedMyPosts.
	 */
	private static final String PHONE = "13800000001", FAN = "13800000002";

	/** The payment provider's stand-in answers unpaid; a test alone may have it answer paid. */
	private static void providerPays(boolean paid) throws Exception {
		// The field is private and static, so setAccessible is needed and null stands in place of
		// an instance; every PayTask then answers the same.
		Field field = PayTask.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	@After
	public void unpaidAgain() throws Exception {
		providerPays(false);
	}

	private MyBalance balance() throws Exception {
		registerUser(PHONE, "secret1");
		backEnd.setBalance(PHONE, "20");
		MyBalance balance = open(tab(mainPage(PHONE), R.id.index_userbtn), R.id.user_balance, MyBalance.class);
		waitFor(() -> "您的余额为￥20".equals(text(balance, R.id.user_balance_mytext)));
		return balance;
	}

	@Test
	public void rechargeAddsOnlyWhatWasPaid() throws Exception {
		MyBalance balance = balance();
		MyCharge charge = open(balance, R.id.user_balance_charge, MyCharge.class);
		// A zero amount is refused on the click, before any payment is tried.
		type(charge, R.id.user_balance_chargeMoney, "0");
		charge.findViewById(R.id.user_balance_chargeBtn).performClick();
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		// With paid false, the payment comes back unfinished: the balance stays as it was and the
		// screen stays open.
		type(charge, R.id.user_balance_chargeMoney, "50");
		charge.findViewById(R.id.user_balance_chargeBtn).performClick();
		waitForToast("支付未完成，余额未变");
		assertFalse(charge.isFinishing());

		// Once paid, the 50 still typed is added, so 20 + 50 gives 70 once the result reaches
		// MyBalance.
		providerPays(true);
		charge.findViewById(R.id.user_balance_chargeBtn).performClick();
		waitFor(charge::isFinishing);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		returnResult(balance, charge);
		waitFor(() -> "您的余额为￥70".equals(text(balance, R.id.user_balance_mytext)));
	}

	@Test
	public void withdrawThenSeeTheHistory() throws Exception {
		MyBalance balance = balance();
		MyBalanceFetch fetch = open(balance, R.id.user_balance_fetch, MyBalanceFetch.class);
		assertEquals("您的余额为￥20", text(fetch, R.id.user_balance_fetch_balance));
		// Checks run in order: account, then amount, then amount against the balance, so 25
		// against 20 is refused.
		fetch.findViewById(R.id.user_balance_fetch_commit).performClick();
		assertEquals("请输入您的支付宝账号", ShadowToast.getTextOfLatestToast());
		type(fetch, R.id.user_balance_fetch_accout, "138 0000 0003");
		fetch.findViewById(R.id.user_balance_fetch_commit).performClick();
		assertEquals("请输入您要提现的金额", ShadowToast.getTextOfLatestToast());
		type(fetch, R.id.user_balance_fetch_money, "25");
		fetch.findViewById(R.id.user_balance_fetch_commit).performClick();
		assertEquals("您所要提现的金额大于您的余额，操作失败", ShadowToast.getTextOfLatestToast());
		// 15 is accepted, leaving 20 - 15 = 5, and the history then holds one withdrawal row of
		// -15.
		type(fetch, R.id.user_balance_fetch_money, "15");
		fetch.findViewById(R.id.user_balance_fetch_commit).performClick();
		waitFor(fetch::isFinishing);
		returnResult(balance, fetch);
		waitFor(() -> "您的余额为￥5".equals(text(balance, R.id.user_balance_mytext)));

		MyChargeHistory history = open(balance, R.id.user_balance_recorde, MyChargeHistory.class);
		ListView list = (ListView) history.findViewById(R.id.mychargehistory_listview);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("提现", text(row(list, 0), R.id.mychargehistory_type));
		assertEquals("-15", text(row(list, 0), R.id.mychargehistory_money));
	}

	@Test
	public void exchangePointsForGoods() throws Exception {
		IndexActivity index = tab(mainPage(PHONE), R.id.index_userbtn);
		// A check-in gives 5 points; of the three goods, the third costs 20, more than that.
		index.findViewById(R.id.index_user_checkin).performClick();
		waitFor(() -> "5".equals(localusers().getString("points", null)));
		MyPoints points = open(index, R.id.user_points, MyPoints.class);
		ListView canGet = (ListView) points.findViewById(R.id.canget_listview);
		waitFor(() -> rows(canGet).getCount() == 3);
		assertEquals("积分:20", text(row(canGet, 2), R.id.mypoints_listview_points));

		row(canGet, 2).findViewById(R.id.mypoints_listview_charge).performClick();
		ExchangeAcitvity tooDear = next(points, ExchangeAcitvity.class);
		tooDear.findViewById(R.id.exchange_receiveBtn).performClick();
		assertEquals("亲，您没达到该商品的兑换积分量哦", ShadowToast.getTextOfLatestToast());

		// The first item is within reach; once address, phone and name are filled, the exchange
		// leaves 2 of the 5 points, so it cost 3.
		row(canGet, 0).findViewById(R.id.mypoints_listview_charge).performClick();
		ExchangeAcitvity exchange = next(points, ExchangeAcitvity.class);
		exchange.findViewById(R.id.exchange_receiveBtn).performClick();
		assertEquals("亲，收货地址不能为空哦", ShadowToast.getTextOfLatestToast());
		type(exchange, R.id.exchange_receiveaddress, "紫荆公寓3号楼");
		type(exchange, R.id.exchange_receivetel, PHONE);
		type(exchange, R.id.exchange_receivename, "小明");
		exchange.findViewById(R.id.exchange_receiveBtn).performClick();
		waitForToast("兑换成功，我们会尽快发货");
		assertEquals("2", localusers().getString("points", null));

		MyPoints again = open(index, R.id.user_points, MyPoints.class);
		again.findViewById(R.id.mypoints_hadget).performClick();
		ListView got = (ListView) again.findViewById(R.id.hadget_listview);
		waitFor(() -> rows(got).getCount() == 1);
		assertEquals("笔记本", text(row(got, 0), R.id.mypoints_listview_title));

		// Recreating MyPoints, as on a configuration change, must still leave two children in its
		// frame layout.
		MyPoints turned = Robolectric.buildActivity(MyPoints.class).setup().recreate().get();
		assertEquals(2, ((ViewGroup) turned.findViewById(R.id.mypoints_framelayout)).getChildCount());
	}

	@Test
	public void fansAreWhoLikedMyPosts() throws Exception {
		registerUser(FAN, "secret1");
		registerUser(PHONE, "secret1");
		String me = userid(PHONE);
		// 10023 is the check-in that pays for the post 10008 then makes; FAN's 10034 on id 1 is
		// the only link from FAN to PHONE before the fan list is checked.
		send("10023", "1", PHONE, "{\"userid\":" + me + "}");
		send("10008", "1", PHONE, "{\"userid\":" + me + ",\"content\":hello,\"university\":x,\"color\":1}");
		send("10034", "1", FAN, "{\"userid\":" + userid(FAN) + ",\"id\":1}");

		Myfan fans = open(tab(mainPage(PHONE), R.id.index_userbtn), R.id.user_fan, Myfan.class);
		waitFor(() -> "粉丝数：1".equals(text(fans, R.id.myfan_sumtext)));
		ListView list = (ListView) fans.findViewById(R.id.myfan_listview);
		assertEquals("tester", text(row(list, 0), R.id.apply_people_username));
		list.performItemClick(row(list, 0), 1, 1);
		// The fan's row starts a person page with FAN's userId; that page is then built from the
		// same intent and must show FAN's phone.
		Intent person = shadowOf(fans).getNextStartedActivity();
		assertEquals(userid(FAN), person.getStringExtra("userId"));
		OrderPersonActivity page = Robolectric.buildActivity(OrderPersonActivity.class, person)
				.setup().get();
		waitFor(() -> FAN.equals(text(page, R.id.detail_person_tel)));
	}
}
