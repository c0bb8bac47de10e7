/*
 * Home-screen carousel that moves exactly one item per fling. It takes horizontal drags away from
 * clickable children, and it replays the down event it missed so that its own gesture handling
 * starts from the correct point.
 */
package com.dorlerex.wmh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * @description 首页轮播（新闻、帖子）：一次滑动只翻一项
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	private float downX;		//按下时的横坐标
	private int touchSlop;		//超过此距离算拖动

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 子项设置了点击事件会拿走整个触摸：横向拖动超过touchSlop时由轮播接管，点击仍交给子项
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Example: with touchSlop at 16 px and a down at x=100, a move to x=120 (distance 20) is
		// intercepted. A move to x=110 leaves the touch with the child.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			//按下事件给了子项，手势识别没有收到，补一个
			MotionEvent down = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, downX, ev.getY(), 0);
			// The synthetic down gives the Gallery's touch handling its starting point. Once true
			// is returned, the child receives ACTION_CANCEL and the following moves come here.
			onTouchEvent(down);
			// MotionEvent.obtain takes events from a shared pool, so the event goes back to the
			// pool as soon as it has been used.
			down.recycle();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Replaces the velocity-based scroll with a single D-pad step. A finger moving right (e2
		// to the right of e1) maps to LEFT, which is the previous item. However fast the fling, it
		// moves exactly one item.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
