/*
 * Shows a grid of nine service tiles and sends each tap to another screen through the WindowsUtil
 * singleton. onCreate inflates the layout, then initView looks up the tiles and sizes them, then
 * setLinsters attaches one shared listener. That order matters because the listener is attached to
 * the views initView found. The listener tells tiles apart by view id, and some destinations also
 * receive the tile's own text or a string resource.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.tools.WindowsUtil;

/**
 * 服务项目入口界面
 * 
 */
public class SqServiceActivity extends BaseActivity{
	/**
	 * The activity kept as a Context, so the anonymous listener can pass it to the navigation
	 * calls.
	 */
	private Context ctx;
	private TextView school_leader_text,mail_box_text,movie_text,dc_text,
	sssq_text,jzfw_text,roun_business_text,notice_text,score_shop_text;
	/**
	 * Despite its name, this holds one third of the window width, which becomes every tile's
	 * height.
	 */
	private int windowWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sq_service_view);
		ctx = this;
		initView();
		setLinsters();
	}

	private void initView()
	{
		school_leader_text = (TextView)findViewById(R.id.school_leader_text);
		mail_box_text = (TextView)findViewById(R.id.mail_box_text);
		sssq_text = (TextView)findViewById(R.id.sssq_text);
		movie_text = (TextView)findViewById(R.id.movie_text);
		dc_text = (TextView)findViewById(R.id.dc_text);
		jzfw_text = (TextView)findViewById(R.id.jzfw_text);
		roun_business_text = (TextView)findViewById(R.id.roun_business_text);
		notice_text = (TextView)findViewById(R.id.notice_text);
		score_shop_text = (TextView)findViewById(R.id.score_shop_text);
		
		// Dividing by 3 makes each tile as tall as a third of the screen width; for example, a
		// 1080 px wide window gives 360 px tiles. Changing the height on the existing layout
		// params here in onCreate works because the views have not been laid out yet.
		windowWidth = Global.getWindowWidth(ctx)/3;
		roun_business_text.getLayoutParams().height = windowWidth;
		school_leader_text.getLayoutParams().height = windowWidth;
		mail_box_text.getLayoutParams().height = windowWidth;
		sssq_text.getLayoutParams().height = windowWidth;
		movie_text.getLayoutParams().height = windowWidth;
		dc_text.getLayoutParams().height = windowWidth;
		jzfw_text.getLayoutParams().height = windowWidth;
		notice_text.getLayoutParams().height = windowWidth;
		score_shop_text.getLayoutParams().height = windowWidth;
	}
	
	private void setLinsters()
	{
		school_leader_text.setOnClickListener(clickListener);
		mail_box_text.setOnClickListener(clickListener);
		movie_text.setOnClickListener(clickListener);
		dc_text.setOnClickListener(clickListener);
		sssq_text.setOnClickListener(clickListener);
		jzfw_text.setOnClickListener(clickListener);
		roun_business_text.setOnClickListener(clickListener);
		notice_text.setOnClickListener(clickListener);
		score_shop_text.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves all nine tiles, and the switch on view id picks the destination. An id
	 * not listed reaches default and does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.school_leader_text:
					// The tile's current label text is forwarded, so changing the label in the
					// layout also changes what the target screen receives.
					WindowsUtil.getInstance().goCustomerServiceActivity(ctx,school_leader_text.getText().toString());
					break;
				case R.id.mail_box_text:
					WindowsUtil.getInstance().goMailListActivity(ctx);
					break;
				case R.id.movie_text:
					WindowsUtil.getInstance().goMovieListActivity(ctx,movie_text.getText().toString());
					break;
				case R.id.dc_text:
					WindowsUtil.getInstance().goWaiMaiActivity(ctx);
					break;
				case R.id.roun_business_text:
					WindowsUtil.getInstance().goBusinessActivity(ctx);
					break;
				case R.id.sssq_text:
					// The two information tiles open the same screen and differ only in the title
					// resource and the type code, "SSSQ" or "JZFW".
					WindowsUtil.getInstance().goInformationActivity(ctx, ctx.getResources().getString(R.string.service_item_13), "SSSQ");
					break;
				case R.id.jzfw_text:
					WindowsUtil.getInstance().goInformationActivity(ctx, ctx.getResources().getString(R.string.service_item_14), "JZFW");
					break;
				case R.id.notice_text:
					// The notice tile passes the code "N" along with its title.
					WindowsUtil.getInstance().goMessageGroupActivity(ctx, ctx.getResources().getString(R.string.service_item_11),"N");
					break;
				case R.id.score_shop_text:
					WindowsUtil.getInstance().goShopListActivity(ctx);
					break;
			default:
				break;
			}
			
		}
	};
}
