/*
 * A plain ListView subclass that adds nothing beyond the constructor used for XML inflation.
 */
package com.dorlerex.wmh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @description 聊天消息列表
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
