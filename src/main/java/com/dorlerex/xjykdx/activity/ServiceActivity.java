/*
 * Service panel with twelve TextView tiles that route taps to other screens through WindowsUtil.
 * onCreate sets the layout, initView finds each tile and sets its height to a third of the screen
 * width, and setLinsters attaches one shared listener. That listener switches on the clicked
 * view's id to pick the destination. Four tiles only show a not-yet-open toast.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WindowsUtil;

/**
 * 服务面板界面
 */
public class ServiceActivity extends BaseActivity {

	private Context ctx;
	private TextView school_leader_text,mail_box_text,find_job_text,movie_text,dc_text,class_schedule_text,
		result_text,book_text,onepass_text,roun_business_text,notice_text,score_shop_text;
	/**
	 * Holds one third of the screen width in pixels, not the full width, and is used as the height
	 * of every tile.
	 */
	private int windowWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_view);
		
		ctx=this;
		
		initView();
		
		setLinsters();
	}
	
	private void initView(){
		school_leader_text=(TextView) this.findViewById(R.id.school_leader_text);
		mail_box_text=(TextView) this.findViewById(R.id.mail_box_text);
		find_job_text=(TextView) this.findViewById(R.id.find_job_text);
		movie_text=(TextView) this.findViewById(R.id.movie_text);
		dc_text=(TextView) this.findViewById(R.id.dc_text);
		class_schedule_text=(TextView) this.findViewById(R.id.class_schedule_text);
		result_text=(TextView) this.findViewById(R.id.result_text);
		book_text=(TextView) this.findViewById(R.id.book_text);
		onepass_text=(TextView) this.findViewById(R.id.onepass_text);
		roun_business_text=(TextView) this.findViewById(R.id.roun_business_text);
		notice_text=(TextView) this.findViewById(R.id.notice_text);
		score_shop_text=(TextView) this.findViewById(R.id.score_shop_text);
		
		// Integer division truncates, so a 1080-pixel-wide screen gives 360 and a 1000-pixel one
		// gives 333.
		windowWidth=Global.getWindowWidth(ctx)/3;
		
		// Heights are set by changing each tile's existing LayoutParams in onCreate, before the
		// first layout pass, so the grid is first measured with the new height.
		roun_business_text.getLayoutParams().height=windowWidth;
		school_leader_text.getLayoutParams().height=windowWidth;
		mail_box_text.getLayoutParams().height=windowWidth;
		find_job_text.getLayoutParams().height=windowWidth;
		movie_text.getLayoutParams().height=windowWidth;
		dc_text.getLayoutParams().height=windowWidth;
		class_schedule_text.getLayoutParams().height=windowWidth;
		result_text.getLayoutParams().height=windowWidth;
		book_text.getLayoutParams().height=windowWidth;
		onepass_text.getLayoutParams().height=windowWidth;
		notice_text.getLayoutParams().height=windowWidth;
		score_shop_text.getLayoutParams().height=windowWidth;
	}
	
	/**
	 * All twelve tiles share clickListener, so adding a tile needs both a line here and a matching
	 * case in its switch.
	 */
	private void setLinsters(){
		school_leader_text.setOnClickListener(clickListener);
		mail_box_text.setOnClickListener(clickListener);
		find_job_text.setOnClickListener(clickListener);
		movie_text.setOnClickListener(clickListener);
		dc_text.setOnClickListener(clickListener);
		class_schedule_text.setOnClickListener(clickListener);
		result_text.setOnClickListener(clickListener);
		book_text.setOnClickListener(clickListener);
		onepass_text.setOnClickListener(clickListener);
		roun_business_text.setOnClickListener(clickListener);
		notice_text.setOnClickListener(clickListener);
		score_shop_text.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Ids with no case in the switch fall through and do nothing.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.school_leader_text:
				// Several tiles pass their own visible label on, so the next screen's text follows
				// the string set in the layout.
				WindowsUtil.getInstance().goCustomerServiceActivity(ctx, school_leader_text.getText().toString());
				break;
			case R.id.mail_box_text://邮箱
				WindowsUtil.getInstance().goMailListActivity(ctx);
				
				break;
			case R.id.find_job_text://招聘
				
				WindowsUtil.getInstance().goFindJobActivity(ctx,find_job_text.getText().toString());
				
				break;
			case R.id.movie_text://电影
				
				WindowsUtil.getInstance().goMovieListActivity(ctx, movie_text.getText().toString());
				
				break;
			case R.id.dc_text://外卖
				
				WindowsUtil.getInstance().goWaiMaiActivity(ctx);
				
				break;
				
			case R.id.roun_business_text://周边商家
				
				WindowsUtil.getInstance().goBusinessActivity(ctx);
				
				break;
			// The result, book, onepass and class_schedule tiles all show the same not-yet-open
			// toast and navigate nowhere.
			case R.id.result_text:
				
				ToastUtil.show(ctx, "此功能暂未开放");
				
				break;
			case R.id.book_text:
				
				ToastUtil.show(ctx, "此功能暂未开放");
				
				break;
			case R.id.onepass_text:
				
				ToastUtil.show(ctx, "此功能暂未开放");
				
				break;
			case R.id.class_schedule_text:
				
				ToastUtil.show(ctx, "此功能暂未开放");
				
				break;
			case R.id.notice_text:
				// The notice label is passed along with the literal "N" as the third argument.
				WindowsUtil.getInstance().goMessageGroupActivity(ctx, notice_text.getText().toString(), "N");
				break;
			case R.id.score_shop_text://积分商城
				WindowsUtil.getInstance().goShopListActivity(ctx);
				
				break;
			}
		
		}
	};

}
