/*
 * Opens a menu screen whose two rows lead to the plate and group message-reminder settings, while
 * the title's left button closes it; one shared click listener handles all three views by id.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.xjykdx.R;

public class MsgRemindMainActivity extends BaseActivity{
	private Context ctx;
	private ImageButton titleLeft;
	private LinearLayout plate_msg_layout, group_msg_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_remind_set_view);
		// Kept as the context handed to WindowsUtil when a row is tapped.
		ctx = MsgRemindMainActivity.this;
		initView();
		setLinsters();
	}
	
	private void initView() {
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		plate_msg_layout = (LinearLayout) findViewById(R.id.plate_msg_layout);
		group_msg_layout = (LinearLayout) findViewById(R.id.group_msg_layout);
	}
	
	private void setLinsters(){
		titleLeft.setOnClickListener(clickListener);
		plate_msg_layout.setOnClickListener(clickListener);
		group_msg_layout.setOnClickListener(clickListener);
	}
	
	/**
	 * Dispatches by view id through WindowsUtil, passing this activity as the context; ids not
	 * listed in the switch are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				finish();
				break;
			case R.id.group_msg_layout:
				WindowsUtil.getInstance().goGroupMessageSetActivity(ctx);
				break;
			case R.id.plate_msg_layout:
				WindowsUtil.getInstance().goPlateMsgSetActivity(ctx);
				break;
			}
		}
	};
	
}
