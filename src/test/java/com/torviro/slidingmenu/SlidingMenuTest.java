/*
 * Gives a SlidingMenu a menu and a content view, lays it out at 480×800 and toggles it twice. The
 * first toggle makes the menu's layer visible and slides the content's layer right by the full 480
 * px; the second slides it back to 0 and hides the menu layer again.
 */
package com.torviro.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Test
	public void toggleSlidesTheContentAsideToShowTheMenuAndBack() {
		SlidingMenu sm = new SlidingMenu(RuntimeEnvironment.getApplication());
		View menu = new FrameLayout(RuntimeEnvironment.getApplication());
		View content = new FrameLayout(RuntimeEnvironment.getApplication());
		sm.setMenu(menu);
		sm.setContent(content);
		sm.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		sm.layout(0, 0, 480, 800);
		// The views passed in are wrapped, and their parents are the layers that move and change
		// visibility, so the asserts read those parents.
		View above = (View) content.getParent(), behind = (View) menu.getParent();
		assertEquals(View.INVISIBLE, behind.getVisibility());

		sm.toggle();
		// Runs one second of simulated main-looper time so the slide has finished before its
		// position is read; 0.5 px tolerance absorbs float rounding.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, behind.getVisibility());
		assertEquals(480f, above.getTranslationX(), 0.5f);

		sm.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, above.getTranslationX(), 0.5f);
		assertEquals(View.INVISIBLE, behind.getVisibility());
	}
}
