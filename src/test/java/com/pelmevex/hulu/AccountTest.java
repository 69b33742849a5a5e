/*
 * Tests registration, log-in, password reset and daily check-in by clicking through the screens
 * against the back end that AppTest starts before each test. Replies come on other threads, so
 * steps wait with waitFor or settle instead of asserting at once. askCode walks the first
 * registration screen up to the SMS code screen and leaves that screen in register;
 * registerThroughScreens builds on it, and resetPasswordComesBackToLogIn later checks that screen
 * opened nothing more.
 */
package com.pelmevex.hulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.utils.MD5Builder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	private static final String PHONE = "13800000000";

	private RegisterActivity register;

	/** The first registration step up to the SMS code screen. */
	private InputSmsActivity askCode(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.firstpage_registerbtn).performClick();
		register = next(main, RegisterActivity.class);
		settle();
		// A malformed number is refused with no dialog. The count of 2 covers every toast shown
		// since the test began, so any new toast earlier in the flow changes it.
		type(register, R.id.register_tel, "12345678901");
		register.findViewById(R.id.register_telbtn).performClick();
		settle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
		type(register, R.id.register_tel, phone);
		register.findViewById(R.id.register_info_tip).performClick();
		XieYiActivity terms = next(register, XieYiActivity.class);
		terms.findViewById(R.id.xieyi_agree).performClick();
		// The terms screen's result is handed back by hand, as Robolectric doesn't deliver it.
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent,
				shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		register.findViewById(R.id.register_telbtn).performClick();
		// The SMS dialog opens over the progress dialog once the number is found free.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_confirm).performClick();
		return next(register, InputSmsActivity.class);
	}

	/** Registers through the screens, a mistyped code first. */
	private void registerThroughScreens(String phone, String password) {
		InputSmsActivity sms = askCode(phone);
		type(sms, R.id.register_smsage_edit, "wrong");
		sms.findViewById(R.id.register_smsage_ok).performClick();
		waitFor(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		type(sms, R.id.register_smsage_edit, smsCode(phone));
		sms.findViewById(R.id.register_smsage_ok).performClick();
		waitFor(() -> sms.findViewById(R.id.register_user).getVisibility() == View.VISIBLE);
		settle();
		assertEquals(View.VISIBLE, sms.findViewById(R.id.register_user).getVisibility());
		// A nickname with no password is refused before any request is sent.
		type(sms, R.id.register_smsage_username, "小明");
		sms.findViewById(R.id.register_smsage_registok).performClick();
		waitForToast("昵称或密码不能为空！");
		type(sms, R.id.register_smsage_pwd, password);
		sms.findViewById(R.id.register_smsage_registok).performClick();
		next(sms, IndexActivity.class);
	}

	@Test
	public void registerOpensMainPage() throws Exception {
		registerThroughScreens(PHONE, "secret1");
		assertEquals("小明", localusers().getString("nickName", null));
		assertEquals(PHONE, localusers().getString("account", null));
		assertEquals("0", localusers().getString("status", null));
		assertEquals("40.0003", localusers().getString("latitude", null));
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		InputSmsActivity sms = askCode(PHONE);
		View resend = sms.findViewById(R.id.register_resendcode);
		assertFalse(resend.isEnabled());
		// Advancing the main looper 31 s lets the resend countdown run out, which re-enables the
		// button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(resend.isEnabled());
		type(sms, R.id.register_smsage_edit, "wrong");
		sms.findViewById(R.id.register_smsage_ok).performClick();
		waitFor(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, sms.findViewById(R.id.register_user).getVisibility());
	}

	@Test
	public void registeredNumberIsShown() throws Exception {
		// Registered straight through the back end with the nickname "tester", skipping the
		// screens.
		registerUser(PHONE, "secret1");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		settle();
		type(register, R.id.register_tel, PHONE);
		// Agreeing by the checkbox, not the terms screen, is enough to ask for a code.
		register.findViewById(R.id.register_agreestatus).performClick();
		register.findViewById(R.id.register_telbtn).performClick();
		waitFor(() -> register.findViewById(R.id.register_registered).getVisibility() == View.VISIBLE);
		// A number already taken shows its notice and closes the progress dialog without opening
		// the SMS dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private LoginActivity logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, account);
		type(login, R.id.login_pwd, password);
		login.findViewById(R.id.login_in).performClick();
		return login;
	}

	@Test
	public void logInOpensMainPage() throws Exception {
		registerUser(PHONE, "secret1");
		LoginActivity login = logIn(PHONE, "secret1");
		next(login, IndexActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("u1", localusers().getString("userid", null));
		assertEquals("tester", localusers().getString("nickName", null));
		assertEquals("116.3265", localusers().getString("longitude", null));
		// The location ends with the street name that AppTest sets, space included, so the test
		// shows it survives the round trip.
		assertEquals("北京市北京市海淀区Shuangqing Rd30号", localusers().getString("location", null));
	}

	@Test
	public void logInRefusalsAreTold() throws Exception {
		registerUser(PHONE, "secret1");
		// An empty password is refused on the spot, so the toast is checked without waiting.
		logIn(PHONE, "");
		assertEquals("账号或密码不能为空！", ShadowToast.getTextOfLatestToast());
		logIn(PHONE, "secret2");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn("13900000000", "secret1");
		// An unknown account gives a third toast; only the count is checked.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		// With the back end stopped, sendPost answers "", which the screen reports as the server
		// not responding.
		backEnd.stop();
		logIn(PHONE, "secret1");
		waitFor(() -> "亲，服务器好像不给力，请稍等".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(localusers().getString("userid", null));
	}

	@Test
	public void resetPasswordComesBackToLogIn() throws Exception {
		registerThroughScreens(PHONE, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, PHONE);
		login.findViewById(R.id.login_forgetpwd).performClick();
		FindPwdDetailActivity reset = next(login, FindPwdDetailActivity.class);
		// The reset screen was opened from the log-in screen; the registration screen opened
		// nothing more.
		assertNull(shadowOf(register).getNextStartedActivity());
		type(reset, R.id.findpwd_reset_codeedit, smsCode(PHONE));
		reset.findViewById(R.id.findpwd_reset_commit).performClick();
		waitFor(() -> reset.findViewById(R.id.findpwd_reset_detail).getVisibility() == View.VISIBLE);
		type(reset, R.id.findpwd_reset_pwd, "newpass1");
		type(reset, R.id.findpwd_reset_pwd1, "newpass2");
		reset.findViewById(R.id.findpwd_reset_ensure).performClick();
		waitForToast("两次密码输入不一致");
		// Mismatched passwords are refused before any request, and no progress dialog stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(reset, R.id.findpwd_reset_pwd1, "newpass1");
		reset.findViewById(R.id.findpwd_reset_ensure).performClick();
		next(reset, LoginActivity.class);
		assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
		// A direct log-in with the new password's MD5 must answer with the key "0".
		assertTrue(send("10005", "1", PHONE, "{\"account\":" + PHONE + ",\"password\":"
				+ MD5Builder.getMD5("newpass1") + "}").containsKey("0"));
	}

	@Test
	public void checkInOncePerDay() throws Exception {
		registerUser(PHONE, "secret1");
		IndexActivity index = tab(next(logIn(PHONE, "secret1"), IndexActivity.class),
				R.id.index_userbtn);
		TextView points = (TextView) index.findViewById(R.id.index_userpoints);
		assertEquals("积分：0", points.getText().toString());
		index.findViewById(R.id.index_user_checkin).performClick();
		waitFor(() -> "积分：5".equals(points.getText().toString()));
		assertEquals("5", localusers().getString("points", null));
		// A second check-in the same day is refused, and the points stay at 5.
		index.findViewById(R.id.index_user_checkin).performClick();
		waitForToast("今天已经签到过了，明天再来吧");
		assertEquals("积分：5", points.getText().toString());
	}
}
