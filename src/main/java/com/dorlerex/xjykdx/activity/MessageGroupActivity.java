/*
 * Shows a swipeable list of message groups read through MessageGroupService, filtered by a type
 * passed in the launch extras. If the extras carry a title, it is shown in the header along with
 * the type; if not, the launch is treated as coming from a status bar notification, which is
 * cancelled. Swiping a row to the left removes it from the list, deletes the stored group and
 * deletes the matching notify record.
 */
package com.dorlerex.xjykdx.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlerex.wmh.adapter.MessageGroupAdapter;
import com.dorlerex.wmh.service.MessageGroupService;
import com.dorlerex.wmh.service.NotifyService;
import com.dorlerex.wmh.views.SlideCutListView;
import com.dorlerex.wmh.vo.MessageGroupVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupActivity extends BaseActivity implements SlideCutListView.RemoveListener {
	private Context ctx;
	private ImageButton titleLeft;
	private TextView titleText;
	private MessageGroupAdapter adapter;
	private SlideCutListView listView;
	/**
	 * Backing list handed to the adapter; removeItem takes entries out of it and then asks the
	 * adapter to refresh.
	 */
	private List<MessageGroupVO> data = new ArrayList<MessageGroupVO>();
	private MessageGroupService service;
	private NotifyService notifyService;
	private String title;
	/**
	 * Stays empty when the extras have no title, so the list is then fetched with an empty type.
	 */
	private String type = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_group_list_view);
		ctx = MessageGroupActivity.this;
		service = new MessageGroupService(ctx);
		notifyService = new NotifyService(ctx);
		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);
		listView = (SlideCutListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setRemoveListener(this);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			title = bundle.getString("title");
			if(!TextUtils.isEmpty(title)){
				type = bundle.getString("type");
				titleText.setText(title);
			}else{//点击状态栏的通知，删除通知消息
				// Bundle.getInt returns 0 when the key is absent, so a missing id cancels
				// notification 0.
				int notice_id = bundle.getInt("notice_id");
				NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE); 
				nm.cancel(notice_id);
			}
		}
		data = service.getMessageGroupList(type);
		adapter = new MessageGroupAdapter(ctx, data, 0);
		listView.setAdapter(adapter);
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		switch (direction) {
		case LEFT:
			MessageGroupVO vo = adapter.getItem(position);
			data.remove(vo);
			// The row is removed from data before this call; the list refreshes and the notify
			// record is dropped only when the service reports success, both keyed by the same
			// server id.
			if(service.deleteMessageGroupById(vo.getServerId())){
				adapter.notifyDataSetChanged();
				notifyService.deleteNotifyById(vo.getServerId());
			}
			break;
		default:
			break;
		}
	}

}
