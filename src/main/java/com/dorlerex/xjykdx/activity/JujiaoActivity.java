/*
 * Shows three server-loaded lists (board, activity and group) as pages of a ViewPager, each
 * wrapped in a pull-to-refresh scroll view. Tab labels and swipes both change the page, and each
 * page change posts a message to Btnhandler, which moves the indicator image and shows the title
 * button only on the activity page. Each list keeps its own page number, stop flag, data list and
 * adapter, and loads through AsyncDataLoader with its callback in 25-item pages. Pull-down resets
 * a list to page 1, while pull-up fetches the next page unless the stop flag is set. A successful
 * return from the publish screen resets and reloads the activity list through onTabActivityResult.
 */
package com.dorlerex.xjykdx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.ActivityAdapter;
import com.dorlerex.wmh.adapter.BbsAdapter;
import com.dorlerex.wmh.adapter.GroupAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * <b>Title：</b>JujiaoActivity.java
 * </p>
 * <p>
 * <b>Description：</b>汇聚界面
 * </p>
 * 
 */
public class JujiaoActivity extends BaseActivity implements HomeActivity.OnTabActivityResultListener {
	/**
	 * The activity itself, passed to HttpUtil, the dialog, the adapters and toasts.
	 */
	private Context ctx;
	private HttpUtil httpUtil;
	/**
	 * Shared by all three callbacks: onPrepare shows it only if it is hidden, and the first
	 * onFinish to run dismisses it, even while another load is still running.
	 */
	private MyProgressDialog progressDialog;
	private LayoutInflater mInflater;
	// viewpager
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Page order is fixed here as 0 board, 1 activity, 2 group. The same indexes are used by
	 * clickListener, onPageSelected and the msg.arg1 cases in Btnhandler.
	 */
	private List<View> mListViews;
	private View bbs_layout, activity_layout, group_layout;

	private MListView bbs_listview, activity_listview, group_listview;
	private PullToRefreshScrollView bbs_pull_refresh_scrollview,
			activity_pull_refresh_scrollview, group_pull_refresh_scrollview;
	private BbsAdapter bbsAdapter;
	private GroupAdapter groupAdapter;
	private ActivityAdapter activityAdapter;
	private TextView bbs_text, activity_text, group_text;
	private ImageView bbs_img, activity_img, group_img;
	private ImageButton titleRight;

	// 版块列表数据
	private List<PlateVO> plateData = new ArrayList<PlateVO>();
	// 每页显示的数目
	private int pageSize = 25;
	// 当前页数
	private int bbs_page_number = 1;
	private int activity_page_number = 1;
	private int group_page_number = 1;
	// 是否是最后一页 如过为true不执行载入更多
	private boolean bbs_isStop = false;
	private boolean group_isStop = false;
	private boolean activity_isStop = false;

	private List<ActivityVO> activityData = new ArrayList<ActivityVO>();
	private List<GroupVO> groupData = new ArrayList<GroupVO>();
	/**
	 * Turns page indexes into indicator and title-button visibility; msg holds the last message
	 * obtained from it.
	 */
	private Btnhandler handler;
	private Message msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jujiao_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);

		// Must run before setLinsters, which attaches listeners to the views looked up in
		// initView.
		initView();
		setLinsters();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleRight = (ImageButton) findViewById(R.id.titleRight);
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();

		bbs_layout = mInflater.inflate(R.layout.bbs_list_view, null);
		activity_layout = mInflater.inflate(R.layout.activity_list_view, null);
		group_layout = mInflater.inflate(R.layout.group_list_view, null);

		mListViews.add(bbs_layout);
		mListViews.add(activity_layout);
		mListViews.add(group_layout);
		handler = new Btnhandler();

		pagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		bbs_listview = (MListView) bbs_layout.findViewById(R.id.bbs_listview);
		bbs_pull_refresh_scrollview = (PullToRefreshScrollView) bbs_layout
				.findViewById(R.id.bbs_pull_refresh_scrollview);
		activity_listview = (MListView) activity_layout
				.findViewById(R.id.activity_listview);
		activity_pull_refresh_scrollview = (PullToRefreshScrollView) activity_layout
				.findViewById(R.id.activity_pull_refresh_scrollview);
		group_listview = (MListView) group_layout
				.findViewById(R.id.group_listview);
		group_pull_refresh_scrollview = (PullToRefreshScrollView) group_layout
				.findViewById(R.id.group_pull_refresh_scrollview);
		// 去掉listview的缓存背景色
		bbs_listview.setCacheColorHint(0);
		activity_listview.setCacheColorHint(0);
		group_listview.setCacheColorHint(0);
		DisplayMetrics dmf = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmf);
		bbs_text = (TextView) findViewById(R.id.bbs_layout);
		activity_text = (TextView) findViewById(R.id.activity_layout);
		group_text = (TextView) findViewById(R.id.group_layout);
		bbs_img = (ImageView) findViewById(R.id.bbs_img);
		activity_img = (ImageView) findViewById(R.id.activity_img);
		group_img = (ImageView) findViewById(R.id.group_img);

		// Created before the load below starts, because bbsCallback.onPrepare reads
		// progressDialog.
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在加载...");
		// The page listener is not registered until setLinsters, so this call does not trigger a
		// load, and the first board load is started explicitly on the next line.
		viewPager.setCurrentItem(0);
		new AsyncDataLoader(bbsCallback).execute();
	}

	private void setLinsters() {

		bbs_text.setOnClickListener(clickListener);
		activity_text.setOnClickListener(clickListener);
		group_text.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);

		bbs_pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The list is cleared and the adapter notified before reloading, so old
						// rows disappear at once rather than being shown alongside page 1.
						plateData.clear();
						if (bbsAdapter != null) {
							bbsAdapter.notifyDataSetChanged();
						}
						bbs_isStop = false;
						bbs_page_number = 1;
						new AsyncDataLoader(bbsCallback).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// When the stop flag is set, no request is made, so onRefreshComplete must
						// be called here to end the refresh indicator that a callback would
						// otherwise close.
						if (!bbs_isStop) {
							new AsyncDataLoader(bbsCallback).execute();
						} else {
							ToastUtil.show(ctx, "没有更多");
							bbs_pull_refresh_scrollview.onRefreshComplete();
						}
					}

				});
		group_pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						groupData.clear();
						if (groupAdapter != null) {
							groupAdapter.notifyDataSetChanged();
						}
						group_isStop = false;
						group_page_number = 1;
						new AsyncDataLoader(groupCallback).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (!group_isStop) {
							new AsyncDataLoader(groupCallback).execute();
						} else {
							ToastUtil.show(ctx, "没有更多");
							group_pull_refresh_scrollview.onRefreshComplete();
						}
					}

				});

		activity_pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						activityData.clear();
						if (activityAdapter != null) {
							activityAdapter.notifyDataSetChanged();
						}
						activity_isStop = false;
						activity_page_number = 1;
						new AsyncDataLoader(activityCallback).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (!activity_isStop) {
							new AsyncDataLoader(activityCallback).execute();
						} else {
							ToastUtil.show(ctx, "没有更多");
							activity_pull_refresh_scrollview
									.onRefreshComplete();
						}
					}

				});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				Log.d("k", "onPageSelected - " + position);
				// Each case posts the page index as arg1 so Btnhandler updates the indicators. A
				// load starts only on the first visit, while the data is empty and no adapter
				// exists yet.
				switch (position) {
				case 0:
					msg = handler.obtainMessage();
					msg.arg1 = 0;
					msg.sendToTarget();
					// The adapter is created in onFinish even when a load fails, so after a failed
					// first load, returning to this page does not retry it, and only a pull-down
					// does.
					if (plateData.size() == 0 && bbsAdapter == null) {
						new AsyncDataLoader(bbsCallback).execute();
					}
					break;
				case 1:
					msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
					if (activityData.size() == 0 && activityAdapter == null) {
						new AsyncDataLoader(activityCallback).execute();
					}
					break;
				case 2:
					msg = handler.obtainMessage();
					msg.arg1 = 2;
					msg.sendToTarget();
					if (groupData.size() == 0 && groupAdapter == null) {
						new AsyncDataLoader(groupCallback).execute();
					}
					break;
				default:
					break;
				}
			}

		});

	}

	/**
	 * viewPager适配器
	 * 
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * The same three views are reused for the whole life of the activity. Removing one here
		 * only detaches it, and instantiateItem adds it back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no page state of its own across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bbs_layout:
				viewPager.setCurrentItem(0);
				break;
			case R.id.activity_layout:
				viewPager.setCurrentItem(1);
				break;
			case R.id.group_layout:
				viewPager.setCurrentItem(2);
				break;
			case R.id.titleLeft:

				break;
			// Request code 2 is the case handled in onTabActivityResult. Starting through
			// getParent() makes the result arrive at the parent activity rather than at this one.
			case R.id.titleRight:
				Intent intent = new Intent();
				intent.setClass(ctx, ActivityPubActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getParent().startActivityForResult(intent, 2);
				break;
			}
		}
	};

	/***
	 * 获取版块列表数据
	 */
	private AsyncDataLoader.Callback bbsCallback = new AsyncDataLoader.Callback() {
		// Carries the response from onStart to onFinish. It is reset to null on each start, so a
		// failed post leaves null for checkResult.
		String result = null;

		@Override
		public void onPrepare() {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		public void onStart() {
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_number", bbs_page_number);
				paramObj.put("page_size", pageSize);
				// Sends page_number and page_size to /loadboard. Any exception is printed and
				// result stays null.
				result = httpUtil.post("/loadboard", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Ends the pull indicator whether or not the request succeeded.
			bbs_pull_refresh_scrollview.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<PlateVO> list = new ArrayList<PlateVO>();
				list = SynchronizationUtil.json2PlateList(result);
				plateData.addAll(list);
				// Example: 25 items moves the next request to page 2, while 24 or 0 items set
				// bbs_isStop so later pull-ups only show a toast.
				if (list.size() != pageSize) {
					bbs_isStop = true;
				} else {
					bbs_page_number++;
				}
			}
			// plateData is assigned once at construction, so in practice this branch runs only on
			// the first finish, building the adapter over plateData. Later finishes only notify
			// it.
			if (bbsAdapter == null || plateData == null) {
				bbsAdapter = new BbsAdapter(ctx, plateData, 0);
				bbs_listview.setAdapter(bbsAdapter);
			} else {
				bbsAdapter.notifyDataSetChanged();
			}

		}
	};

	/***
	 * 获取活动列表数据
	 */
	private AsyncDataLoader.Callback activityCallback = new AsyncDataLoader.Callback() {
		// Holds the latest /loadactivity response for onFinish, reset to null at each start.
		String result;

		@Override
		public void onPrepare() {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		public void onStart() {
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_number", activity_page_number);
				paramObj.put("page_size", pageSize);
				// Uses activity_page_number, so a pull-up after a full page requests the next
				// activity page.
				result = httpUtil.post("/loadactivity", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			activity_pull_refresh_scrollview.onRefreshComplete();
			// On success the page is appended, and the page count rules are the same as for the
			// board list: exactly pageSize advances the page, and anything else stops paging.
			if (ResultUtil.getInstance().checkResult(result,ctx)) {
				List<ActivityVO> list = new ArrayList<ActivityVO>();
				list = SynchronizationUtil.json2activityList(result);
				activityData.addAll(list);
				if (list.size() != pageSize) {
					activity_isStop = true;
				} else {
					activity_page_number++;
				}
			}
			// activityData is never reassigned, so the adapter is built on the first finish and
			// notified afterwards. onTabActivityResult relies on this when it clears the list.
			if (activityAdapter == null || activityData == null) {
				activityAdapter = new ActivityAdapter(ctx, activityData, 0);
				activity_listview.setAdapter(activityAdapter);
			} else {
				activityAdapter.notifyDataSetChanged();
			}
		}
	};

	/***
	 * 获取小组列表数据
	 */
	private AsyncDataLoader.Callback groupCallback = new AsyncDataLoader.Callback() {
		// Holds the latest /loadgroup response for onFinish, reset to null at each start.
		String result;

		@Override
		public void onPrepare() {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		public void onStart() {
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_number", group_page_number);
				paramObj.put("page_size", pageSize);
				result = httpUtil.post("/loadgroup", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			group_pull_refresh_scrollview.onRefreshComplete();
			// Appends a successful page to groupData. A short or empty page sets group_isStop, and
			// a full page moves to the next group_page_number.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<GroupVO> list = new ArrayList<GroupVO>();
				list = SynchronizationUtil.json2GroupList(result);
				groupData.addAll(list);
				if (list.size() != pageSize) {
					group_isStop = true;
				} else {
					group_page_number++;
				}
			}
			// Builds the group adapter once, on the first finish whether or not it succeeded, and
			// only refreshes it later.
			if (groupAdapter == null || groupData == null) {
				groupAdapter = new GroupAdapter(ctx, groupData, 0);
				group_listview.setAdapter(groupAdapter);
			} else {
				groupAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * arg1 is the page index: one indicator image becomes visible and the other two invisible.
	 * titleRight is shown only for page 1, the activity list, and any other arg1 changes nothing.
	 */
	private class Btnhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				bbs_img.setVisibility(View.VISIBLE);
				activity_img.setVisibility(View.INVISIBLE);
				group_img.setVisibility(View.INVISIBLE);
				titleRight.setVisibility(View.GONE);
				break;
			case 1:
				bbs_img.setVisibility(View.INVISIBLE);
				activity_img.setVisibility(View.VISIBLE);
				group_img.setVisibility(View.INVISIBLE);
				titleRight.setVisibility(View.VISIBLE);
				break;
			case 2:
				bbs_img.setVisibility(View.INVISIBLE);
				activity_img.setVisibility(View.INVISIBLE);
				group_img.setVisibility(View.VISIBLE);
				titleRight.setVisibility(View.GONE);
				break;
			}
		}
	}

	/***
	 * 发布活动页面返回结果
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:// 刷新活动列表
			if (resultCode == Activity.RESULT_OK) {
				activityData.clear();
				if (activityAdapter != null) {
					activityAdapter.notifyDataSetChanged();
				}
				activity_isStop = false;
				activity_page_number = 1;
				new AsyncDataLoader(activityCallback).execute();
			}
			break;
		}
	}
}
