/*
 * Lists the logged-in user's groups page by page so message reminders can be set per group, and
 * saves the reminder choices on leaving. The static selected map is loaded from
 * Setting.getMsgRemind in initView, handed to Setting.putMsgRemind when the user leaves by the
 * title button or the back key, and cleared in onDestroy. loadGroupCallback fetches one page of
 * page_size groups, appends it to groupData and either advances page_number or sets is_stop;
 * pull-down restarts from page 1, pull-up asks for the next page until is_stop is set.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.GroupMsgRemindAdapter;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GroupMessageSetActivity extends BaseActivity {
	private Context ctx;
	private HttpUtil httpUtil;
	private TextView titleText;
	private ImageButton titleLeft;
	private TextView remind_text;
	private int page_number = 1;
	private int page_size = 25;
	PullToRefreshScrollView mPullRefreshScrollView;
	private boolean is_stop = false;
	private MListView listview;
	private List<GroupVO> groupData = new ArrayList<GroupVO>();
	private GroupMsgRemindAdapter groupAdapter;
	private MyProgressDialog myDialog;
    /**
     * Static, so it is shared by every instance of this screen and reachable from outside the
     * class without an instance.
     */
    public static HashMap<String, String> selected = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_detail_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		// Runs before initView, which reads the reminder settings and starts a request that reads
		// the logged-in user from Setting.
		Setting.setSettings(ctx);
		initView();
		setLinsters();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the map the field refers to once the screen is destroyed; the next initView
		// assigns a fresh one from Setting.
		selected.clear();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);
		listview = (MListView) findViewById(R.id.listview);
		remind_text = (TextView) findViewById(R.id.remind_text);
		remind_text.setText("是否开启版块消息提醒");
		remind_text.setVisibility(View.VISIBLE);
		titleText.setText("消息提醒");
		listview.setCacheColorHint(0);
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		myDialog = MyProgressDialog.createDialog(ctx);
		myDialog.setCancelable(true);
		selected = Setting.getMsgRemind();
		new AsyncDataLoader(loadGroupCallback).execute();// 多线程异步调用
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The data is cleared and the adapter notified before reloading so the list shows
				// empty meanwhile, and paging restarts at page 1 with is_stop reset.
				is_stop = false;
				groupData.clear();
				if (groupAdapter != null) {
					groupAdapter.notifyDataSetChanged();
				}
				page_number = 1;
				 new AsyncDataLoader(loadGroupCallback).execute();// 多线程异步调用
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(!is_stop){
					new AsyncDataLoader(loadGroupCallback).execute();// 多线程异步调用
				}else{
					ToastUtil.show(ctx, "没有更多");
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				// 点击返回
				Setting.putMsgRemind(selected);
				GroupMessageSetActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};


	private AsyncDataLoader.Callback loadGroupCallback = new AsyncDataLoader.Callback() {
		String result = "";
		@Override
		public void onStart(){
			// Cleared first so that a failed post leaves null; otherwise the previous page's
			// response would stay in result and be appended to groupData a second time.
			result = null;
			try{
				JSONObject paramObj =new JSONObject();
				paramObj.put("user_id", Setting.getUser().getId());
				paramObj.put("page_size",page_size);
				paramObj.put("page_number", page_number);
				result =httpUtil.post("/usergroup", paramObj);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public void onPrepare() {
			myDialog.setMessage("正在加载圈子...");
			myDialog.show();
		}

		@Override
		public void onFinish(){
			myDialog.dismiss();
			// Ends the pull indicator whether or not the request succeeded.
			mPullRefreshScrollView.onRefreshComplete();
			if(ResultUtil.getInstance().checkResult(result,ctx)){
				List<GroupVO> list = new ArrayList<GroupVO>();
				list = SynchronizationUtil.json2GroupList(result);
				groupData.addAll(list);
				// A short page marks the end: with page_size 25, a full page of 25 moves
				// page_number from 1 to 2, while a page of 10 sets is_stop. When the total is an
				// exact multiple, such as 50, the third request returns 0 groups and paging stops
				// then.
				if(list.size()!=page_size){
					is_stop = true;
				}else{
					page_number++;
				}

			}
			// The first finish creates the adapter over groupData, even after a failed request;
			// later ones only notify it, since the list object is kept and only cleared or
			// appended to.
			if(groupAdapter != null && groupData != null){
				groupAdapter.notifyDataSetChanged();
			}else{
				groupAdapter = new GroupMsgRemindAdapter(ctx,groupData, 0,Setting.getUser().getId());
				listview.setAdapter(groupAdapter);
			}
		}
	};

	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

	            // Back is consumed on both press and release so the default handling, which would
	            // finish without saving, never runs; the save and finish happen once, on the first
	            // press, not on key repeats.
	            if (event.getAction() == KeyEvent.ACTION_DOWN
	                    && event.getRepeatCount() == 0) {

					Setting.putMsgRemind(selected);
					finish();
	            }
	            return true;
	        }else{
	        	 return super.dispatchKeyEvent(event);
	        }
	    }
}
