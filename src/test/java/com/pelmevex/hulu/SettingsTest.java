/*
 * Robolectric tests that drive the user tab's settings and profile screens through clicks and
 * typed text. They then check the resulting toasts, the user values stored under localusers() and
 * the back end's answers. Each test reaches its screen from the main page of PHONE, mostly through
 * settings(), using helpers inherited from AppTest to open activities, type, read view text and
 * wait for asynchronous work. Tests that pick pictures call picture() just before each click that
 * adds one, and a child screen's result is handed back with returnResult before its parent is
 * checked. Toasts raised on the click itself are read directly, while those that follow back-end
 * work are awaited with waitForToast.
 */
package com.pelmevex.hulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.pelmevex.utils.MD5Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user tab's settings and profile: log out, cache, password, real name, about, profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

	/**
	 * Phone number of the user every test here logs in as; changePassword also uses it as the
	 * account in a direct back-end request.
	 */
	private static final String PHONE = "13800000000";

	/**
	 * Opens settings as a user would: the main page for PHONE, its user tab, then the user_set
	 * button, returning the UserSet that button starts.
	 */
	private UserSet settings() throws Exception {
		return open(tab(mainPage(PHONE), R.id.index_userbtn), R.id.user_set, UserSet.class);
	}

	@Test
	public void logOutShowsFirstPage() throws Exception {
		UserSet settings = settings();
		open(settings, R.id.user_set_loginout, MainActivity.class);
		assertTrue(settings.isFinishing());
		assertNull(localusers().getString("userid", null));
	}

	@Test
	public void cacheIsShownAndCleared() throws Exception {
		// A 3 KiB file in the app's cache directory, written before settings opens, should read as
		// 3 * 1024 bytes and show as "3k".
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication()
				.getCacheDir(), "picture.cache"));
		out.write(new byte[3 * 1024]);
		out.close();
		UserSet settings = settings();
		assertEquals("3k", text(settings, R.id.user_set_cacheText));
		settings.findViewById(R.id.user_set_removehold).performClick();
		waitForToast("缓存清理完毕");
		assertEquals("0k", text(settings, R.id.user_set_cacheText));
	}

	@Test
	public void changePassword() throws Exception {
		ChangePwd change = open(settings(), R.id.user_set_changepwd, ChangePwd.class);
		assertEquals(PHONE, text(change, R.id.user_set_changepwd_tel));
		type(change, R.id.user_set_changepwd_old, "secret1");
		type(change, R.id.user_set_changepwd_1, "newpass1");
		type(change, R.id.user_set_changepwd_2, "newpass2");
		change.findViewById(R.id.user_set_changepwd_ensure).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password with matching new ones needs the back end, so its toast is awaited
		// and the screen must stay open.
		type(change, R.id.user_set_changepwd_old, "wrong");
		type(change, R.id.user_set_changepwd_1, "newpass1");
		type(change, R.id.user_set_changepwd_2, "newpass1");
		change.findViewById(R.id.user_set_changepwd_ensure).performClick();
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		// Only the old password is retyped; both new fields still hold newpass1 from the attempt
		// before.
		type(change, R.id.user_set_changepwd_old, "secret1");
		change.findViewById(R.id.user_set_changepwd_ensure).performClick();
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		// The back end must accept request 10005 for PHONE with the MD5 of newpass1, answering
		// with a "0" key, so the new password really took effect.
		assertTrue(send("10005", "1", PHONE, "{\"account\":" + PHONE + ",\"password\":"
				+ MD5Builder.getMD5("newpass1") + "}").containsKey("0"));
	}

	@Test
	public void aboutPage() throws Exception {
		AboutUs about = open(settings(), R.id.user_set_own, AboutUs.class);
		about.findViewById(R.id.user_set_aboutusback).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void editProfileAndSeeItAgain() throws Exception {
		IndexActivity index = tab(mainPage(PHONE), R.id.index_userbtn);
		ImageView head = (ImageView) index.findViewById(R.id.index_userhead);
		// The head drawable from before any upload is kept so that the end of the first part can
		// tell a new picture replaced it.
		Object defaultHead = head.getDrawable();
		SetUserInfoActivity info = open(index, R.id.index_userhead, SetUserInfoActivity.class);
		waitFor(() -> "tester".equals(text(info, R.id.user_infomation_usernametext)));
		info.findViewById(R.id.user_infomation_save).performClick();
		assertEquals("主人,必须上传您的头像哦", ShadowToast.getTextOfLatestToast());

		// A blue picture is prepared for the head click; a non-empty stored headPicture marks the
		// upload as done.
		picture(Color.BLUE);
		info.findViewById(R.id.user_setinfo_head).performClick();
		waitFor(() -> !localusers().getString("headPicture", "").isEmpty());
		UpdateSexActivity sex = open(info, R.id.user_infomation_sex, UpdateSexActivity.class);
		sex.findViewById(R.id.updatesex_item1).performClick();
		returnResult(info, sex);
		info.findViewById(R.id.user_infomation_brith).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so updateDate(2001, 2, 5) is 5 March, shown as
		// 2001-03-05.
		date.updateDate(2001, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2001-03-05".equals(text(info, R.id.user_infomation_brithtext)));
		String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2001);
		assertEquals(age, text(info, R.id.user_infomation_age));
		assertEquals("清华大学", chooseSchool(info, R.id.user_infomation_school, "清华"));
		// An invalid email blocks saving; after a valid one the screen finishes and the stored
		// status becomes "1".
		type(info, R.id.user_infomation_email, "not an email");
		info.findViewById(R.id.user_infomation_save).performClick();
		waitForToast("请输入正确的邮箱格式");
		type(info, R.id.user_infomation_email, "x@mail.tsinghua.edu.cn");
		info.findViewById(R.id.user_infomation_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("1", localusers().getString("status", null));
		returnResult(index, info);
		waitFor(() -> head.getDrawable() != defaultHead);

		SetUserInfoActivity again = open(index, R.id.index_userhead, SetUserInfoActivity.class);
		waitFor(() -> "x@mail.tsinghua.edu.cn".equals(text(again, R.id.user_infomation_email)));
		assertEquals("男", text(again, R.id.user_infomation_sextext));
		assertEquals("2001-03-05", text(again, R.id.user_infomation_brithtext));
		assertEquals(age, text(again, R.id.user_infomation_age));
		assertEquals("清华大学", text(again, R.id.user_infomation_schoolname));
		assertEquals("tester", text(again, R.id.user_infomation_usernametext));

		backEnd.stop();
		again.findViewById(R.id.user_infomation_save).performClick();
		waitForToast("亲，服务器好像不给力，请稍等");
	}

	/**
	 * Submitting takes two clicks: the check button opens a dialog, and that dialog's ensure
	 * button sends the form.
	 */
	private void submit(CheckRealName check) {
		check.findViewById(R.id.user_rn_check).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.checkrealname_ensure).performClick();
	}

	@Test
	public void realNameThenItsPictureLargeAndSaved() throws Exception {
		CheckRealName check = open(settings(), R.id.user_set_truename, CheckRealName.class);
		waitFor(() -> "未上传资料".equals(text(check, R.id.user_rn_status)));
		assertEquals(View.VISIBLE, check.findViewById(R.id.user_rn_check).getVisibility());
		String school = chooseSchool(check, R.id.user_rn_school, "南开");
		type(check, R.id.user_rn_studentid, "2020011234");
		// Only the first three slots are filled at first, so the missing-photo check is reached
		// once the name check passes.
		int[] slots = { R.id.user_rn_studentcardAddBtn1, R.id.user_rn_studentcardAddBtn2,
				R.id.user_rn_studentcardAddBtn3, R.id.user_rn_studentcardAddBtn4 };
		for (int i = 0; i < 3; i++) {
			// Each slot gets a different green (0, 80, 160) so the pictures differ; settle() runs
			// before the next one is prepared.
			picture(Color.rgb(0, 80 * i, 0));
			check.findViewById(slots[i]).performClick();
			settle();
		}
		submit(check);
		assertEquals("真实姓名须填写完整", ShadowToast.getTextOfLatestToast());
		type(check, R.id.user_rn_name, "张三");
		submit(check);
		assertEquals("照片信息须填写完整", ShadowToast.getTextOfLatestToast());
		picture(Color.RED);
		check.findViewById(slots[3]).performClick();
		settle();
		submit(check);
		waitFor(check::isFinishing);
		assertEquals("实名认证已通过", ShadowToast.getTextOfLatestToast());

		// Reopening shows the approved state, with fields filled from the saved data and the name
		// no longer editable.
		CheckRealName passed = open(settings(), R.id.user_set_truename, CheckRealName.class);
		waitFor(() -> "已通过实名认证".equals(text(passed, R.id.user_rn_status)));
		assertEquals("张三", text(passed, R.id.user_rn_name));
		assertEquals("2020011234", text(passed, R.id.user_rn_studentid));
		assertEquals(school, text(passed, R.id.user_rn_schooltext));
		assertFalse(passed.findViewById(R.id.user_rn_name).isEnabled());
		assertNotNull(((ImageView) passed.findViewById(R.id.user_rn_studentcard4)).getDrawable());

		LargeActivity large = open(passed, R.id.user_rn_studentcard4, LargeActivity.class);
		waitFor(() -> ((ImageView) large.findViewById(R.id.image)).getDrawable() != null);
		large.findViewById(R.id.image_choose).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The picture extra names the saved file under the public Pictures directory; red above
		// 200 and green below 50 at pixel (1,1) shows it is the red fourth card.
		File saved = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), large.getIntent().getStringExtra("picture"));
		int pixel = BitmapFactory.decodeFile(saved.getPath()).getPixel(1, 1);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
		SetUserInfoActivity info = open(tab(mainPage(PHONE), R.id.index_userbtn),
				R.id.index_userhead, SetUserInfoActivity.class);
		waitFor(() -> "tester".equals(text(info, R.id.user_infomation_usernametext)));
		assertEquals(school, text(info, R.id.user_infomation_schoolname));
	}
}
