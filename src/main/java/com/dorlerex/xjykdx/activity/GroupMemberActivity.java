/*
 * Shows a circle's member list: the title comes from the "name" extra and the rows from a
 * GroupMembersAdapter built from the "data" and "flag" extras; the back button only closes the
 * screen.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerex.wmh.adapter.GroupMembersAdapter;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.xjykdx.R;

import java.util.List;

/**
 * @description 圈子成员列表，圈子管理员可移除成员（移除由GroupMembersAdapter完成）
 */
public class GroupMemberActivity extends BaseActivity {
	private Context ctx;
	private ImageButton titleLeft;
	private TextView titleText;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_members_list_view);
		ctx = this;
		initView();
		setLinsters();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);
		listview = (ListView) findViewById(R.id.listview);

		// The launching intent must carry extras, since a null result from getExtras() makes every
		// read below throw. "data" must be a serialized List of FriendVO; the unchecked cast does
		// not verify element types until they are used.
		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("name");
		titleText.setText(name);
		// name goes to the adapter as well as to the title.
		listview.setAdapter(new GroupMembersAdapter(ctx, (List<FriendVO>) bundle.getSerializable("data"), 0, bundle.getBoolean("flag"), name));
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.titleLeft) {
				finish();
			}
		}
	};
}
