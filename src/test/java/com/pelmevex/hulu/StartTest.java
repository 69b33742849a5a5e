/*
 * Robolectric tests of app start on a 360x640 dp screen; launch() resolves the manifest's launcher
 * intent to its activity class and builds that activity with setup(). firstScreen then checks that
 * the register and login buttons each start their screen. storedUserOpensMainPage stores a user
 * first and expects the launcher to finish and open IndexActivity showing that account and its
 * points.
 */
package com.pelmevex.hulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: firstScreen is also the README's start command. It opens the manifest's launcher,
 * prints the texts the first screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest extends AppTest {

	private Activity launch() throws Exception {
		// The class is looked up from the package manager rather than named, so the test follows
		// whichever activity the manifest marks as launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelmevex.hulu");
		return (Activity) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
				launcher).setup().get();
	}

	@Test
	public void firstScreen() throws Exception {
		Activity activity = launch();
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("First screen (" + activity.getClass().getSimpleName() + "): " + texts);
		// The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier
		// fixes.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream(new File("target", "start.png"));
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");

		assertTrue(texts.contains("登录") && texts.contains("注册"));
		activity.findViewById(R.id.firstpage_registerbtn).performClick();
		next(activity, RegisterActivity.class);
		activity.findViewById(R.id.firstpage_loginbtn).performClick();
		next(activity, LoginActivity.class);
	}

	@Test
	public void storedUserOpensMainPage() throws Exception {
		// commit() writes synchronously, so the user is stored before launch.
		localusers().edit().putString("userid", "u1").putString("account", "13800000000")
				.putString("points", "7").commit();
		Activity activity = launch();
		assertTrue(activity.isFinishing());
		IndexActivity index = tab(next(activity, IndexActivity.class), R.id.index_userbtn);
		assertEquals("13800000000",
				((TextView) index.findViewById(R.id.index_useraccount)).getText().toString());
		// Points are shown with the 积分： prefix, so the stored 7 appears as 积分：7.
		assertEquals("积分：7",
				((TextView) index.findViewById(R.id.index_userpoints)).getText().toString());
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped along with all its children, so texts in hidden
		// layouts are not collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
