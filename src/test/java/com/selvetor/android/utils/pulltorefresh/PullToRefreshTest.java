/*
 * Wraps content in a PtrFrameLayout whose handler does nothing on refresh, lays it out at 480 by
 * 800 px and feeds it a synthetic downward drag. A drag on a scroll view scrolled to 500 or on a
 * list moved to row 50 must leave the frame idle, while the same drag on the scroll view back at 0
 * must start a refresh. isRefreshing after the drag is the only thing observed.
 */
package com.selvetor.android.utils.pulltorefresh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * The application context is enough for plain views created without an activity.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** Pulling down refreshes only while the content is scrolled to its top. */
	@Test
	public void pullRefreshesOnlyContentAtItsTop() {
		ScrollView scroll = new ScrollView(mContext);
		View tall = new View(mContext);
		// 3000 px is far taller than the 800 px frame, so the scroll view can scroll to 500.
		tall.setMinimumHeight(3000);
		scroll.addView(tall);
		PtrFrameLayout frame = frameOf(scroll);
		scroll.scrollTo(0, 500);
		pull(frame);
		assertFalse(frame.isRefreshing());

		scroll.scrollTo(0, 0);
		pull(frame);
		assertTrue(frame.isRefreshing());

		ListView list = new ListView(mContext);
		String[] rows = new String[100];
		java.util.Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
		frame = frameOf(list);
		// Row 50 of 100 moves the list off its top; the layout after it applies the selection
		// before the drag.
		list.setSelection(50);
		layOut(frame);
		pull(frame);
		assertFalse(frame.isRefreshing());
	}

	private PtrFrameLayout frameOf(View content) {
		PtrFrameLayout frame = new PtrFrameLayout(mContext);
		frame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frame.setPtrHandler(new PtrDefaultHandler() {
			// Empty, since the test checks isRefreshing rather than this callback.
			public void onRefreshBegin(PtrFrameLayout f) {
			}
		});
		// Views built outside an activity need an explicit measure and layout before touch events
		// reach them.
		layOut(frame);
		return frame;
	}

	private static void layOut(View frame) {
		// EXACTLY specs force the frame to 480 by 800 px whatever the content asks for.
		frame.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		frame.layout(0, 0, 480, 800);
	}

	/** A finger put down, drawn 350 px down the frame and lifted. */
	private static void pull(PtrFrameLayout frame) {
		long t = SystemClock.uptimeMillis();
		// Down at y 100, then moves to 150 and 450, at a fixed x of 200.
		float[] ys = { 100, 150, 450 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < ys.length; i++)
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 200, ys[i], 0));
		// The up event comes at t + 40, after the last move at t + 20, at the same point as that
		// move.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 450, 0));
	}
}
