/*
 * Shows two swipeable pages of FriendVO lists, one for the user's attentions and one for fans,
 * each loaded page by page from the server and refreshed by pulling. The tab labels and swiping
 * both move the ViewPager. onPageSelected then posts the page index to Btnhandler to move the
 * indicator image, and starts a first load for that page if its adapter has not been created yet.
 * Each list has its own callback, data list, page counter and stop flag. The callbacks append each
 * response to the list, advance the page counter or set the stop flag, and build or refresh that
 * list's adapter.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.AttentionFansAdapter;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.FriendVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AttentionFansActivity extends BaseActivity {
	private Context ctx;
	private HttpUtil httpUtil;
	private ImageButton titleLeft;

	private ViewPager viewPager = null;
	private TextView attention_text;
	private TextView fans_text;
	private ImageView attention_img;
	private ImageView fans_img;

	private List<View> mListViews;
	private ViewPagerAdapter pagerAdapter;
	private LayoutInflater mInflater;
	private View attention_layout;
	private View fans_layout;
	private MListView attention_listview;
	private PullToRefreshScrollView attention_pull_refresh_scrollview;
	private MListView fans_listview;
	private PullToRefreshScrollView fans_pull_refresh_scrollview;
	private AttentionFansAdapter attentionAdapter;
	private AttentionFansAdapter fansAdapter;

	/**
	 * Both lists are handed to their adapters when these are first built, so they are only cleared
	 * and appended in place and never replaced.
	 */
	private List<FriendVO> attentionData = new ArrayList<FriendVO>();
	private List<FriendVO> fansData = new ArrayList<FriendVO>();

	private Btnhandler handler;
	private Message msg;

	private MyProgressDialog progressDialog;

	// 分页程序
	private int page_size = 26;
	/**
	 * Page counters start at 1 and advance only after a full page arrives. Once a short page
	 * arrives, the stop flag makes pull-up show a toast instead of loading. For example, 26 items
	 * moves the next request to page 2, while 10 items sets the flag.
	 */
	private int att_page_number = 1;
	private int fans_page_number = 1;
	private boolean att_is_stop = false;
	private boolean fans_is_stop = false;

	/**
	 * The tabs jump the pager to index 0 (attention) or 1 (fans); when the page actually changes,
	 * onPageSelected then moves the indicator and may start a load.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft://返回
				finish();
				break;
			case R.id.attention_text://关注
				viewPager.setCurrentItem(0);
				break;
			case R.id.fans_text://粉丝
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtention_fans_view);
		ctx = AttentionFansActivity.this;
		Setting.setSettings(ctx);
		httpUtil = new HttpUtil(ctx);

		// initView must run first, because setLinsters attaches listeners to the views it finds
		// and also starts the first attention load.
		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		attention_text = (TextView) findViewById(R.id.attention_text);
		fans_text = (TextView) findViewById(R.id.fans_text);
		attention_img = (ImageView) findViewById(R.id.attention_img);
		fans_img = (ImageView) findViewById(R.id.fans_img);
		// The handler is created on the UI thread in onCreate, so the indicator changes it makes
		// run on that thread.
		handler = new Btnhandler();

		mListViews = new ArrayList<View>();
		pagerAdapter = new ViewPagerAdapter();// 初始化adapter
		viewPager.setAdapter(pagerAdapter);

		mInflater = getLayoutInflater();
		// The pages are inflated without a parent; the pager attaches them later in
		// instantiateItem.
		attention_layout = mInflater.inflate(R.layout.attention_list_view,
				null);
		fans_layout = mInflater.inflate(R.layout.fans_list_view, null);

		attention_listview = (MListView) attention_layout
				.findViewById(R.id.attention_listview);
		attention_pull_refresh_scrollview = (PullToRefreshScrollView) attention_layout
				.findViewById(R.id.attention_pull_refresh_scrollview);

		fans_listview = (MListView) fans_layout.findViewById(R.id.fans_listview);
		fans_pull_refresh_scrollview = (PullToRefreshScrollView) fans_layout
				.findViewById(R.id.fans_pull_refresh_scrollview);

		// The order of these two adds sets the page indices used by the click handler,
		// onPageSelected and Btnhandler: 0 is attention, 1 is fans.
		mListViews.add(attention_layout);
		mListViews.add(fans_layout);

		progressDialog = MyProgressDialog.createDialog(ctx);
		// The dialog can be cancelled by the user, which is why each onFinish checks isShowing
		// before dismissing it.
		progressDialog.setCancelable(true);

	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		attention_text.setOnClickListener(clickListener);
		fans_text.setOnClickListener(clickListener);

		attention_pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Clearing and notifying first empties the visible list right away.
						// Resetting the counter to 1 makes onPrepare show the dialog and the
						// request fetch the first page.
						attentionData.clear();
						if (attentionAdapter != null) {
							attentionAdapter.notifyDataSetChanged();
						}
						att_is_stop = false;
						att_page_number = 1;
						new AsyncDataLoader(attentionCallback).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// With no load started, onRefreshComplete must be called here, or the pull
						// indicator would keep spinning.
						if (!att_is_stop) {
							new AsyncDataLoader(attentionCallback).execute();
						} else {
							ToastUtil.show(ctx, "没有更多");
							attention_pull_refresh_scrollview.onRefreshComplete();
						}
					}
				});

		fans_pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Mirrors the attention pull-down: empty the fans list, reset to page 1,
						// then reload.
						fansData.clear();
						if (fansAdapter != null) {
							fansAdapter.notifyDataSetChanged();
						}
						fans_is_stop = false;
						fans_page_number = 1;
						new AsyncDataLoader(fansCallback).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// When fans paging has stopped, end the refresh indicator directly, since
						// no callback will end it.
						if (!fans_is_stop) {
							new AsyncDataLoader(fansCallback).execute();
						} else {
							ToastUtil.show(ctx, "没有更多");
							fans_pull_refresh_scrollview.onRefreshComplete();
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
				switch (position) {
				case 0:
					// arg1 carries the page index; Btnhandler uses it to choose which indicator
					// image is visible.
					msg = handler.obtainMessage();
					msg.arg1 = 0;
					msg.sendToTarget();
					// The adapter stays null until the first successful load, so this only fetches
					// a page that has not loaded yet. The data list is set at declaration, so the
					// null test on it does not fire by itself.
					if (attentionAdapter == null || attentionData == null) {
						att_is_stop = false;
						att_page_number = 1;
						attentionData.clear();
						new AsyncDataLoader(attentionCallback).execute();
					}
					break;
				case 1:
					msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
					if (fansAdapter == null || fansData == null) {
						fans_is_stop = false;
						fans_page_number = 1;
						fansData.clear();
						new AsyncDataLoader(fansCallback).execute();
					}
					break;
				default:
					break;
				}
			}
		});
		// Index 0 is already the current page, so onPageSelected does not fire for it; the first
		// attention load is started explicitly below.
		viewPager.setCurrentItem(0);
		
		att_is_stop = false;
		att_page_number = 1;
		attentionData.clear();
		new AsyncDataLoader(attentionCallback).execute();
	}

	/**
	 * Shows the underline image of the selected tab and hides the other. Any arg1 other than 0 or
	 * 1 leaves both images unchanged.
	 */
	private class Btnhandler extends Handler {
		public void handleMessage(final Message msg) {
			switch (msg.arg1) {
			case 0:
				attention_img.setVisibility(View.VISIBLE);
				fans_img.setVisibility(View.INVISIBLE);
				break;
			case 1:
				attention_img.setVisibility(View.INVISIBLE);
				fans_img.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Serves the two prebuilt page views from mListViews, adding them to and removing them from
	 * the pager rather than recreating them. isViewFromObject can compare by identity because
	 * instantiateItem returns the view itself.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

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
			// Returning null means the adapter saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	private AsyncDataLoader.Callback fansCallback = new AsyncDataLoader.Callback() {
		String result;

		@Override
		public void onPrepare() {
			// The dialog appears only for a first-page load, so loading more pages does not cover
			// the list.
			if (fans_page_number == 1) {
				progressDialog.setMessage("正在加载我的粉丝...");
				progressDialog.show();
			}
		}

		@Override
		public void onStart() {
			// Resetting the field means a post that throws leaves null for checkResult in
			// onFinish, not the previous response.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_number", fans_page_number);
				paramObj.put("page_size", page_size);
				// Posts page_number and page_size as a JSON object to the fans path and keeps the
				// raw response text.
				result = httpUtil.post("/attentionmy", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// The dialog and the pull indicator are cleared before the result is checked, so the
			// loading state ends on failure too.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			fans_pull_refresh_scrollview.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<FriendVO> list = SynchronizationUtil
						.json2attfansList(result);
				fansData.addAll(list);
				// A page holding exactly page_size items means more may follow; any other size,
				// including zero, ends paging for fans.
				if (list.size() != page_size) {
					fans_is_stop = true;
				} else {
					fans_page_number++;
				}
				
				// The first successful load builds the adapter around the live fansData list;
				// later loads only notify it of appended rows.
				if (fansAdapter == null || fansData == null) {
					fansAdapter = new AttentionFansAdapter(ctx, fansData, 0);
					fans_listview.setAdapter(fansAdapter);
				} else {
					fansAdapter.notifyDataSetChanged();
				}
					
			}
		}
	};

	private AsyncDataLoader.Callback attentionCallback = new AsyncDataLoader.Callback() {
		String result;

		@Override
		public void onPrepare() {
			// As for fans, the dialog covers only first-page loads of the attention list.
			if (att_page_number == 1) {
				progressDialog.setMessage("正在加载我的关注...");
				progressDialog.show();
			}
		}

		@Override
		public void onStart() {
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_number", att_page_number);
				paramObj.put("page_size", page_size);
				// Same request shape as the fans callback, sent to the attention path and using
				// att_page_number.
				result = httpUtil.post("/myattention", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			attention_pull_refresh_scrollview.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<FriendVO> list = SynchronizationUtil
						.json2attfansList(result);
				attentionData.addAll(list);
				// For example, 26 items advances att_page_number, while 25 or fewer sets
				// att_is_stop.
				if (list.size() != page_size) {
					att_is_stop = true;
				} else {
					att_page_number++;
				}

				// The adapter is built once over attentionData; later pages reach the list through
				// notifyDataSetChanged.
				if (attentionAdapter == null || attentionData == null) {
					attentionAdapter = new AttentionFansAdapter(ctx, attentionData, 0);
					attention_listview.setAdapter(attentionAdapter);
				} else {
					attentionAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
