/*
 * Shows one user's posts, activities or groups in a pull-to-refresh list, choosing which from the
 * intent extras. initView reads userId, type and flag, sets the title and starts the first page
 * load. After that, the pull listeners either restart from page one or fetch the next page. Each
 * of the three callbacks posts user_id, page_size and page_number to its own endpoint, appends the
 * parsed items to its list and binds or refreshes its adapter. The three share the paging state in
 * page_number and is_stop, which works because type is set once in initView.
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
import com.dorlerex.wmh.adapter.ActivityAdapter;
import com.dorlerex.wmh.adapter.GroupAdapter;
import com.dorlerex.wmh.adapter.PostsAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainPageDetailActivity extends BaseActivity {
	private Context ctx;
	private ImageButton titleLeft;
	private TextView titleText;
	private MListView listview;
	private HttpUtil httpUtil;
	PullToRefreshScrollView mPullRefreshScrollView;
	
	/**
	 * Sent as user_id in every request; stays 0 when the activity is started without extras.
	 */
	private Long userId = 0L; 
	private String type = "";
	/**
	 * One-based page requested next; advanced only after a full page arrives and reset to 1 on
	 * pull-down.
	 */
	private int page_number = 1;
	/**
	 * Both the requested page length and the test for the last page: a reply with any other count
	 * ends paging.
	 */
	private int page_size = 25;
	/**
	 * Set once a short page arrives, so pull-up shows a toast instead of loading; pull-down clears
	 * it.
	 */
	private boolean is_stop = false;
	private boolean flag;		//区分我的XX,还是TA的XX
	
	private PostsAdapter adapter;
	private ActivityAdapter activityAdapter;
	private GroupAdapter groupAdapter;
	/**
	 * The adapters are built on these lists and afterwards only notified, so new items reach the
	 * screen by appending to the same lists.
	 */
	private List<PostsVO> data = new ArrayList<PostsVO>();
	private List<ActivityVO> activityData = new ArrayList<ActivityVO>();
	private List<GroupVO> groupData = new ArrayList<GroupVO>();
	private MyProgressDialog myDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_detail_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();
	}

	private void initView(){
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);
		listview = (MListView) findViewById(R.id.listview);
		listview.setCacheColorHint(0);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		myDialog = MyProgressDialog.createDialog(ctx);
		myDialog.setCancelable(true);
		
		// Without extras nothing is loaded and type stays empty, so the pull gestures start no
		// request either.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			userId = bundle.getLong("userId");
			type = bundle.getString("type");
			flag = bundle.getBoolean("flag");
			// The type letter picks title, endpoint and callback: P for posts, A for activities, G
			// for groups; flag picks between the first-person and the other-user title.
			if(type.equals("P")){
				if(flag){
					titleText.setText("我的帖子");
				}else{
					titleText.setText("TA的帖子");
				}
				new AsyncDataLoader(loadPostCallback).execute();
			}else if(type.equals("A")){
				if(flag){
					titleText.setText("我的活动");
				}else{
					titleText.setText("TA的活动");
				}
				new AsyncDataLoader(loadActivityCallback).execute();
			}else if(type.equals("G")){
				if(flag){
					titleText.setText("我的圈子");
				}else{
					titleText.setText("TA的圈子");
				}
				new AsyncDataLoader(loadGroupCallback).execute();
			}
		}
	}
	private void setLinsters(){
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				is_stop = false;
				if(type.equals("P")){
					// Clearing before reloading page 1 keeps the first page from being appended
					// after the old items.
					data.clear();
					page_number = 1;
					new AsyncDataLoader(loadPostCallback).execute();
				}else if(type.equals("A")){
					activityData.clear();
					page_number = 1;
					new AsyncDataLoader(loadActivityCallback).execute();
				}else if(type.equals("G")){
					groupData.clear();
					page_number = 1;
					new AsyncDataLoader(loadGroupCallback).execute();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up fetches page_number, which the last full page already advanced.
				if (!is_stop) {
					if(type.equals("P")){
						new AsyncDataLoader(loadPostCallback).execute();
					}else if(type.equals("A")){
						new AsyncDataLoader(loadActivityCallback).execute();
					}else if(type.equals("G")){
						new AsyncDataLoader(loadGroupCallback).execute();
					}
				} else {
					ToastUtil.show(ctx, "没有更多");
					// No loader runs on this path, so the refresh indicator has to be closed here
					// directly.
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * Loads one page of posts: onPrepare shows the dialog, onStart posts to /usercard and keeps
	 * the response in result, and onFinish parses it.
	 */
	private AsyncDataLoader.Callback loadPostCallback = new AsyncDataLoader.Callback() {
		// Shared between onStart and onFinish of this one callback object, which is reused by
		// every post load.
		String result = "";
		@Override
		public void onPrepare() {
			myDialog.setMessage("正在加载帖子...");
			myDialog.show();
		}
		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("user_id", userId);
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				result = httpUtil.post("/usercard", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			myDialog.dismiss();
			// Dialog and refresh indicator are closed before the result check, so a failed load
			// still ends the gesture.
			mPullRefreshScrollView.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<PostsVO> list = SynchronizationUtil.json2PostList(result);
				data.addAll(list);
				// With page_size 25, a reply of 25 posts moves page_number from 1 to 2; a reply of
				// 10 sets is_stop and page_number stays.
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					page_number++;
				}
				// The first successful load builds and attaches the adapter on data; later pages
				// only notify it.
				if (adapter != null && data != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new PostsAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
				}
			}
		}
	};
	/**
	 * Same flow as the post loader against /useractivity, filling activityData.
	 */
	private AsyncDataLoader.Callback loadActivityCallback = new AsyncDataLoader.Callback() {
		String result = "";
		@Override
		public void onPrepare() {
			myDialog.setMessage("正在加载活动...");
			myDialog.show();
		}
		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("user_id", userId);
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				result = httpUtil.post("/useractivity", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			myDialog.dismiss();
			mPullRefreshScrollView.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<ActivityVO> list = new ArrayList<ActivityVO>();
				list = SynchronizationUtil.json2activityList(result);
				activityData.addAll(list);
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					page_number++;
				}
			}
			// Unlike the post loader, this runs even when the result check fails, so the adapter
			// is attached after the first load either way.
			if (activityAdapter != null && activityData != null) {
				activityAdapter.notifyDataSetChanged();
			} else {
				activityAdapter = new ActivityAdapter(ctx, activityData, 0);
				listview.setAdapter(activityAdapter);
			}
		}
	};
	/**
	 * Same flow as the activity loader against /usergroup, filling groupData; its adapter is also
	 * bound whatever the result check returns.
	 */
	private AsyncDataLoader.Callback loadGroupCallback = new AsyncDataLoader.Callback() {
		String result = "";
		@Override
		public void onPrepare() {
			myDialog.setMessage("正在加载圈子...");
			myDialog.show();
		}
		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("user_id", userId);
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				result = httpUtil.post("/usergroup", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			myDialog.dismiss();
			mPullRefreshScrollView.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)){
				List<GroupVO> list = new ArrayList<GroupVO>();
				list = SynchronizationUtil.json2GroupList(result);
				groupData.addAll(list);
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					page_number++;
				}
			}
			if (groupAdapter != null && groupData != null) {
				groupAdapter.notifyDataSetChanged();
			} else {
				groupAdapter = new GroupAdapter(ctx, groupData, 0);
				listview.setAdapter(groupAdapter);
			}
		}
	};
	
}
