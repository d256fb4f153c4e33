/*
 * Drives a PullToRefreshGridView with synthetic touch gestures and records which refresh callback
 * fires. A downward pull asks for the first page and an upward pull for the next. A pull made
 * while a refresh is running does nothing, as does onRefreshComplete when none is running.
 */
package com.torviro.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshGridViewTest {

	/**
	 * Callback names in the order they fired, compared as a whole at the end.
	 */
	private final List<String> asked = new ArrayList<String>();

	@Test
	public void pullDownAsksForFirstPagePullUpForNextAndCompleteEndsEither() {
		PullToRefreshGridView view = new PullToRefreshGridView(RuntimeEnvironment.getApplication(), null);
		// With an empty adapter the grid has no rows to scroll, so pulls can start in either
		// direction.
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new ArrayList<String>()));
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				asked.add("first page");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				asked.add("next page");
			}
		});
		layout(view);
		layout(view);

		view.onRefreshComplete(); // nothing runs yet: no effect
		pull(view, 300);
		pull(view, 300); // still refreshing: ignored
		view.onRefreshComplete();
		// A negative dy moves the finger upward, which is a pull-up and asks for the next page.
		pull(view, -300);
		view.onRefreshComplete();
		pull(view, 300);
		// Only three entries: the pull made during the first refresh added nothing.
		assertEquals(Arrays.asList("first page", "next page", "first page"), asked);
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/**
	 * Sends one gesture: down at y 400, ten moves each a tenth of dy further, then up at 400 + dy
	 * after 120 ms. For dy 300 the moves run 430, 460, … 700; for -300 they end at 100.
	 */
	private static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float y = 400;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, y + dy * i / 10f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 240, y + dy, 0));
	}
}
