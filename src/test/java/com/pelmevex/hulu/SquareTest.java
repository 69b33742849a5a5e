/*
 * Robolectric tests of the square: one school's feed of posts, posting with points, likes and the
 * user's own posts, run against the test back end through AppTest's helpers. Posts come either
 * from the UI or from post(), which places them on the back end for AUTHOR directly. Rows are read
 * through shownRow, which lays the list out and turns a post's position into a child index. Posts
 * are counted through posts, which leaves out header and footer views.
 */
package com.pelmevex.hulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The square: browse a school's posts, post, like, my posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareTest extends AppTest {

	/**
	 * AUTHOR makes the posts; READER only browses them.
	 */
	private static final String AUTHOR = "13800000001", READER = "13800000002";

	/** A post of the author's through the back end, after a check-in for the point it costs. */
	private static void post(String content, String school) throws Exception {
		String userid = userid(AUTHOR);
		send("10023", "1", AUTHOR, "{\"userid\":" + userid + "}");
		send("10008", "1", AUTHOR, "{\"userid\":" + userid + ",\"content\":" + content
				+ ",\"university\":" + school + ",\"color\":2,\"nickname\":0}");
	}

	/** A row of the list as it is shown, once the list has been laid out. */
	private static View shownRow(ListView list, int position) {
		// Runs the main looper for 100 ms so that any pending layout is done before children are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children exist only for shown rows, headers included, so the position is shifted by the
		// header count less the first visible position; with one header and first visible 0, post
		// 1 is child 2.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static int posts(ListView list) {
		// getCount includes headers and footers; for example, 2 posts with one of each give 4 - 1
		// - 1 = 2.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void browseTheSquareOfASchool() throws Exception {
		registerUser(AUTHOR, "secret1");
		post("first", "清华大学");
		post("second", "清华大学");
		post("elsewhere", "北京大学");
		IndexActivity index = tab(mainPage(READER), R.id.index_findbtn);
		ListView list = (ListView) index.findViewById(R.id.index_find_contentlist);
		// Only the two 清华大学 posts are listed, newest first.
		waitFor(() -> posts(list) == 2);
		assertEquals("清华大学", text(index, R.id.index_find_schoolname));
		assertEquals("second", text(shownRow(list, 0), R.id.index_find_content_con));
		assertEquals("tester", text(shownRow(list, 1), R.id.index_find_content_nickname));
		loadMore(list);
		waitForToast("当前没有更多的发布");

		// Changing school reloads the list with just the 北京大学 post.
		chooseSchool(index, R.id.index_find_changedschoolText, "北京大学");
		waitFor(() -> posts(list) == 1);
		assertEquals("elsewhere", text(shownRow(list, 0), R.id.index_find_content_con));
	}

	@Test
	public void postAndLikeAndOpenThePictureLarge() throws Exception {
		IndexActivity index = tab(mainPage(AUTHOR), R.id.index_findbtn);
		index.findViewById(R.id.index_find_wanted).performClick();
		// The author has no points yet, so posting is refused until a check-in brings 5.
		assertEquals("您的积分不足，记得每天签到赚取积分哦", ShadowToast.getTextOfLatestToast());
		tab(index, R.id.index_userbtn).findViewById(R.id.index_user_checkin).performClick();
		waitFor(() -> "5".equals(localusers().getString("points", null)));

		tab(index, R.id.index_findbtn).findViewById(R.id.index_find_wanted).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.points_dialog_ensure).performClick();
		MySquare square = next(index, MySquare.class);
		assertEquals("清华大学", text(square, R.id.mysquare_schoolname));
		square.findViewById(R.id.mysquare_send).performClick();
		assertEquals("发送内容不为空哦", ShadowToast.getTextOfLatestToast());
		type(square, R.id.mysquare_content, "周末一起去爬山");
		square.findViewById(R.id.mysquare_three).performClick();
		square.findViewById(R.id.mysquare_ifnosee).performClick();
		picture(Color.MAGENTA);
		square.findViewById(R.id.mysquare_addpicBtn).performClick();
		waitFor(() -> ((ImageView) square.findViewById(R.id.mysquare_addpicImg)).getDrawable() != null);
		square.findViewById(R.id.mysquare_send).performClick();
		waitFor(square::isFinishing);
		// Sending spends one point, so 5 becomes 4.
		assertEquals("4", localusers().getString("points", null));
		returnResult(index, square);

		ListView list = (ListView) index.findViewById(R.id.index_find_contentlist);
		waitFor(() -> posts(list) == 1);
		View row = shownRow(list, 0);
		assertEquals("周末一起去爬山", text(row, R.id.index_find_content_con));
		assertEquals("匿名用户", text(row, R.id.index_find_content_nickname));
		assertEquals(Color.parseColor("#feccfe"), ((ColorDrawable) row.findViewById(
				R.id.index_find_listlayout).getBackground()).getColor());
		assertEquals("0", text(row, R.id.index_find_content_foucs));

		// A first like raises the count to 1; the same user's second like is refused and leaves it
		// at 1. Rows are fetched anew through shownRow after each like, as the list may have
		// redrawn them.
		row.findViewById(R.id.index_find_content_foucs).performClick();
		waitForToast("点赞成功");
		assertEquals("1", text(shownRow(list, 0), R.id.index_find_content_foucs));
		shownRow(list, 0).findViewById(R.id.index_find_content_foucs).performClick();
		waitForToast("您已经赞过了");
		assertEquals("1", text(shownRow(list, 0), R.id.index_find_content_foucs));

		shownRow(list, 0).findViewById(R.id.index_find_content_img).performClick();
		LargeActivity large = next(index, LargeActivity.class);
		waitFor(() -> ((ImageView) large.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void myPostsAndDeletingOne() throws Exception {
		registerUser(AUTHOR, "secret1");
		post("keep", "清华大学");
		post("remove", "北京大学");
		MyUserSquare mine = open(tab(mainPage(AUTHOR), R.id.index_userbtn), R.id.user_square,
				MyUserSquare.class);
		ListView list = (ListView) mine.findViewById(R.id.mysquare_user_listview);
		waitFor(() -> posts(list) == 2);
		assertEquals("remove", text(shownRow(list, 0), R.id.index_find_content_con));
		list.performItemClick(shownRow(list, 0), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_ensure).performClick();
		waitForToast("删除成功");
		// Two seconds of main-looper time pass before the list is expected to shrink to one post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> posts(list) == 1);
		assertEquals("keep", text(shownRow(list, 0), R.id.index_find_content_con));
		assertTrue(send("10037", "1", READER, "{\"id\":1}").containsKey("-1"));
	}
}
