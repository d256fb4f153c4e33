package com.alrodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrodex.activity.AlrodexGuideActivity;
import com.alrodex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

/**
 * Starts the program as its host here does, not a test of the suite (its name matches none of
 * surefire's patterns): the API stand-in, then the launcher AlrodexGuideActivity under
 * Robolectric with AlrodexApp as the application, on through the first-run guide to the main
 * screen and its menu, printing what each screen shows.
 * Run: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		ApiServer server = ApiServer.start(0);
		System.setProperty("alrodex.api.url", server.url());
		try {
			Activity splash = Robolectric.buildActivity(AlrodexGuideActivity.class).setup().get();
			show("Splash", splash);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			Activity guide = next(splash);
			show("First-run guide, page 1", guide);
			guide.findViewById(R.id.btn_guide_01).performClick();
			settle();
			show("First-run guide, page 2", guide);
			guide.findViewById(R.id.btn_guide_02).performClick();

			MainActivity main = (MainActivity) next(guide);
			settle();
			show("Main screen (home panel)", main);
			main.getSlidingMenu().showMenu();
			settle();
			show("Main screen, menu open", main);
		} finally {
			server.stop();
		}
	}

	/** Builds and shows the screen that from has just started. */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(classOf(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper (its clock too) and the background tasks run for half a second. */
	private static void settle() throws InterruptedException {
		for (int t = 0; t < 10; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void show(String title, Activity a) {
		System.out.println("== " + title + " (" + a.getClass().getSimpleName() + ")");
		View decor = a.getWindow().getDecorView();
		// A drawing lets the scrolling views (the guide's pager) finish their scroll.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		print(decor);
	}

	/** Prints the texts of the shown views on screen, and the ids of shown buttons without text, in layout order. */
	private static void print(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("   " + ((TextView) v).getText());
		else if (v.isClickable() && v.getId() != View.NO_ID)
			System.out.println("   [" + v.getResources().getResourceEntryName(v.getId()) + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
