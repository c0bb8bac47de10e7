/*
 * Shows a paged job list inside a pull-to-refresh scroll view, loading pages of 26 by posting
 * page_size and page_number to "/loadfindjob". The first page is requested as soon as the views
 * are bound. Pulling down empties the list and restarts at page 1, and pulling up asks for the
 * next page unless the end was already reached. The callback's onStart stores the raw response in
 * a field that onFinish reads back. onFinish then appends the parsed jobs to the shared data list,
 * moves the page counter on, and builds the adapter once before only notifying it.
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
import com.dorlerex.wmh.adapter.JobAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.JobVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindJobActivity extends BaseActivity {
	private ImageButton titleLeft, titleRight;
	private TextView titleText;
	private MListView listview;
	private MyProgressDialog progressDialog;
	private PullToRefreshScrollView pull_refresh_scrollview;
	
	private HttpUtil httpUtil;
	private Context ctx;
	private JobAdapter adapter; //职位adapter
	private List<JobVO> data = new ArrayList<JobVO>();//职位数据列表
	
	/**
	 * A page shorter than this marks the end: a reply of 26 rows moves page_number from 1 to 2,
	 * while a reply of 10 rows sets is_stop and leaves page_number unchanged.
	 */
	private int page_size = 26;//每页显示的数量
	private int page_number = 1;//当前页码
	/**
	 * Set by onFinish when a page comes back short, and cleared only by a pull-down refresh.
	 */
	private boolean is_stop = false;//是否到最后一页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kf_list_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();
	}
	
	private void initView() {
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		titleRight = (ImageButton)findViewById(R.id.titleRight);
		titleText = (TextView)findViewById(R.id.titleText);
		
		listview = (MListView)findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			titleText.setText(bundle.getString("title"));
		}
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		// This first load runs with page_number still at 1.
		new AsyncDataLoader(loadCallback).execute();
	}
	
	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The list is emptied and the adapter told before reloading, so the fresh page 1
				// replaces the old rows instead of being appended after them.
				data.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				is_stop = false;
				page_number = 1;
				new AsyncDataLoader(loadCallback).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// When is_stop is set no request is made, so onFinish never runs, and the refresh
				// indicator has to be closed here instead.
				if(!is_stop) {
					new AsyncDataLoader(loadCallback).execute();
				}else {
					ToastUtil.show(ctx, "没有更多");
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.titleLeft) {
				finish();
			}
		}
	};
	
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
		// Carries the response from onStart to onFinish. onStart resets it to null, so a failed
		// post leaves null rather than the previous page's text.
		String result = "";
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}

		@Override
		public void onStart() {
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				result = httpUtil.post("/loadfindjob", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// Completion is signalled before the result check, so a failed or rejected load still
			// ends the pull indicator.
			pull_refresh_scrollview.onRefreshComplete();
			if(ResultUtil.getInstance().checkResult(result, ctx)) {
				List<JobVO> list = SynchronizationUtil.jsonJobList(result);
				data.addAll(list);
				if(list.size()!=page_size) {
					is_stop = true;
				}else {
					page_number++;
				}
				// The adapter is created on the first successful load around the same data list,
				// so later pages only need a notify after addAll.
				if(adapter!=null&&data!=null) {
					adapter.notifyDataSetChanged();
				}else {
					adapter = new JobAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
				}
			}
		}
		
	};

}
