/*
 * Shows every adapter item side by side in one LinearLayout inside a horizontal scroll view. Each
 * data change empties the row and rebuilds it completely. Views are never recycled, so the view
 * for every item exists at the same time.
 */
package com.dorlerex.wmh.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * @description 横向列表：把适配器的各项排成一行，可横向滚动；数据变化时重排
 */
public class HorizontialListView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout is horizontal by default, which is what places the items in a single row.
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// adapter must be non-null. The observer is registered before the first fill, so every
		// later notifyDataSetChanged refills the row.
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		row.removeAllViews();
		// Passing null as convertView makes the adapter build a fresh view for each item on every
		// refill.
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}
}
