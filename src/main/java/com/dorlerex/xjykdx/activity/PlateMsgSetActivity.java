/*
 * Shows a paged list of the boards the user follows, for switching board message reminders on or
 * off. onCreate finds the views and starts the first load, then attaches the listeners. Each load
 * runs loadCallback through AsyncDataLoader: it posts page_size and page_number, appends the
 * parsed page to data, and either stops paging or advances the page number. Pull-down resets
 * paging and reloads, and pull-up fetches the next page. The callback and the listeners share
 * data, page_number and is_stop.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.PlateMsgAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.PlateVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 版块消息提醒设置
 */
public class PlateMsgSetActivity extends BaseActivity {
	private Context ctx;
	private MListView listview;
	private PlateMsgAdapter adapter;
	/** 版块消息提醒的提示文字 */
	private TextView remind_text;
	private HttpUtil httpUtil;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * One-based number of the next page to request; it advances only after a full page arrives.
	 */
	private int page_number = 1;
	private int page_size = 25;
	/**
	 * Set once a page comes back shorter than page_size; only a pull-down clears it.
	 */
	private boolean is_stop = false;
	/**
	 * Holds every loaded page in order, and the adapter is built on this same list.
	 */
	private List<PlateVO> data = new ArrayList<PlateVO>();
	private MyProgressDialog myDialog;
	/** 头部左边按钮 */
	private ImageButton titleLeft;
	/** 头部布局标题View */
	private TextView titleText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_detail_view);
		ctx=this;
		httpUtil=new HttpUtil(this.ctx);
		initView();
		// Must follow initView, because the listeners use titleLeft and the scroll view that
		// initView finds.
		setLinsters();
	}
	/**
	 * 装载前台信息
	 */
	private void initView(){
		titleLeft=(ImageButton)findViewById(R.id.titleLeft);
		titleText=(TextView)findViewById(R.id.titleText);
		listview=(MListView)findViewById(R.id.listview);
		remind_text=(TextView)findViewById(R.id.remind_text);
		remind_text.setVisibility(View.VISIBLE);
		titleText.setText("版块消息提醒");
		remind_text.setText("是否开启版块消息提醒");
		listview.setCacheColorHint(0);
		mPullRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		myDialog=MyProgressDialog.createDialog(this.ctx);
		myDialog.setCancelable(true);
		AsyncDataLoader adl = new AsyncDataLoader(loadCallback);
		adl.execute();
	}
	
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback(){
		// One callback instance serves every load, so result is a field shared by onStart and
		// onFinish.
		String result="";
		@Override
		public void onPrepare() {
			myDialog.setMessage("正在加载我关注的版块...");
			myDialog.show();
		}
		@Override
		public void onStart() {
			// A failure here is only printed, and onFinish then checks whatever result holds.
			try{
			JSONObject paramObj=new JSONObject();
			paramObj.put("page_size", page_size);
			paramObj.put("page_number", page_number);
			result=httpUtil.post("/loadboardattention", paramObj);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			// Both spinners close before the result is checked, so they also close on failure.
			myDialog.dismiss();
			mPullRefreshScrollView.onRefreshComplete();
			if(ResultUtil.getInstance().checkResult(result,ctx)){
				List<PlateVO> data_ = new ArrayList<PlateVO>();
				data_ = SynchronizationUtil.json2plateList(result);
				data.addAll(data_);
				 // With page_size 25, a page of 25 moves page_number to 2, while a page of 12 or 0
				 // sets is_stop.
				 if (data_.size() != page_size) {
					is_stop = true;
				 } else {
					page_number++;
				}
			}
			// The adapter is built on the first finish, and later loads just notify it.
			if (adapter != null && data != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new PlateMsgAdapter(ctx, data,0);
				listview.setAdapter(adapter);
			}
			
		}
	};
	
	private void setLinsters() {
		
		titleLeft.setOnClickListener(clickListener);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				is_stop = false;
				// Clearing the list and page before loading makes the reload replace the list
				// rather than extend it.
				data.clear();
				page_number = 1;
				AsyncDataLoader adl = new AsyncDataLoader(loadCallback);
				adl.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
				if (!is_stop) {
					AsyncDataLoader adl = new AsyncDataLoader(loadCallback);
					adl.execute();
				} else {
					ToastUtil.show(ctx, "没有更多");
					// No load runs on this branch, so the refresh indicator must be closed here.
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * 注册按钮监听监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the left title button is handled, and it closes the screen.
			switch (v.getId()) {
			case R.id.titleLeft:
				finish();
				break;
			
			}
		}
	};
	
}
