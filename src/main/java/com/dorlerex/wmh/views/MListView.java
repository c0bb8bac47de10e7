/*
 * A ListView that reports the full height of all its rows, so that an enclosing ScrollView does
 * the scrolling.
 */
package com.dorlerex.wmh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @description 放在ScrollView里的列表：一次量出全部行的高度，由外层ScrollView滚动
 */
public class MListView extends ListView {

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in its top two bits, so the size is shifted right by 2 to
		// fit. AT_MOST with this very large bound makes ListView measure every row and add up
		// their heights.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
