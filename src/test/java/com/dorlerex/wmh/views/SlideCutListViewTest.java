package com.dorlerex.wmh.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideCutListViewTest {
	private final List<String> removed = new ArrayList<String>();
	private SlideCutListView list;

	@Test
	public void swipingARowPastAThirdHandsItsPositionAndDirectionOn() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("会话 " + i);
		}
		list = new SlideCutListView(ctx, null);
		list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, rows));
		list.setRemoveListener(new SlideCutListView.RemoveListener() {
			@Override
			public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
				removed.add(direction + " " + position);
			}
		});
		layout();

		// The list is 480 wide, so a third is 160. Swipes of 200 and 300 pass it and 100 does not.
		swipe(2, -200, 0);
		swipe(1, 200, 5);
		swipe(3, -100, 0); // less than a third of the width: springs back
		swipe(0, 20, 150); // mostly vertical: a scroll, not a swipe
		list.setSelection(12);
		layout();
		swipe(12, -300, 0); // scrolled: the adapter's position, not the child's index
		assertEquals(Arrays.asList("LEFT 2", "RIGHT 1", "LEFT 12"), removed);
		// Rows that sprang back or were removed leave the first visible row untranslated.
		assertEquals(0f, list.getChildAt(0).getTranslationX(), 0);
	}

	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void swipe(int position, float dx, float dy) {
		// getChildAt takes an index among visible children, so the adapter position is shifted by
		// the first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// x is the middle of the 480-wide list and y the middle of the row.
		float x = 240, y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		// The move goes halfway first, so the list sees motion before the final move and the up.
		touch(t, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(t, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(t, MotionEvent.ACTION_UP, x + dx, y + dy);
		// Lays the list out again, so the next swipe reads current row bounds.
		layout();
	}

	private void touch(long downTime, int action, float x, float y) {
		// All four events share downTime, so they form one gesture. Each is recycled once
		// dispatched.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
