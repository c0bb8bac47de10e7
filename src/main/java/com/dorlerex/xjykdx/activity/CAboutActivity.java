/*
 * Shows a screen with three panels in a ViewFlipper, switched by a radio group: a pull-to-refresh
 * news list and two pull-to-refresh web pages. News rows are fetched by posting row_index and
 * page_size to /loadnews, cached through NewsService, and then shown from the cache or from the
 * fetched page. Three loader callbacks share the serverId, data, is_stop and is_loading fields:
 * the first load fetches only when the cache is empty, pull-down replaces the cache from the
 * newest row, and load-more appends the page after the last cached row. When a page comes back
 * short, is_stop blocks any further load-more until the next pull-down.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.dorlerex.wmh.adapter.IndexNewsAdapter;
import com.dorlerex.wmh.service.NewsService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CAboutActivity extends BaseActivity {

	private Context ctx; // 上下文
	private ImageButton titleLeft;
	private RadioGroup radio_group;
	private ViewFlipper view_switch;
	private PullToRefreshListView pull_refresh_list;

	private PullToRefreshWebView one_mPullRefreshWebView;
	private PullToRefreshWebView two_mPullRefreshWebView;
	private WebView about_page_one;
	private WebView about_page_two;

	/**
	 * Zero means refresh from the newest row, and getJsonAddModel then deletes the old cache; any
	 * other value is the last cached server id, so the next page continues after it.
	 */
	private Long serverId;// 页面起始值（请求的 row_index）

	private List<NewsVO> data = new ArrayList<NewsVO>(); // 列表显示的数组
	private MyProgressDialog dialog;
	private IndexNewsAdapter adapter;

	private HttpUtil httpUtil;
	private NewsService newsService; // 消息表
	/**
	 * getJsonAddModel compares the returned row count with this value to decide whether more pages
	 * may exist.
	 */
	private int page_size = 25; // 每次加载项目数
	// 判断是否停止请求数据
	private boolean is_stop = false;
	// 是否正在加载更多（加载中不重复请求同一页）
	private boolean is_loading = false;

	// 加载更多数据
	private AsyncDataLoader.Callback loadMoreSerNewsCallback = new AsyncDataLoader.Callback() {
		// Holds the page fetched in onStart until onFinish appends it to data.
		List<NewsVO> list;

		@Override
		public void onPrepare() {
			// Set before the fetch so that later scroll or pull-up events skip starting a second
			// load for the same row_index.
			is_loading = true;
			serverId = newsService.getNewsLastServerId();
		}

		@Override
		public void onStart() {
			// getJsonAddModel has already saved this page into the cache; the returned list is
			// appended directly instead of re-reading the whole cache.
			list = getJsonAddModel();
		}

		@Override
		public void onFinish() {
			is_loading = false;
			// 列表数据只在主线程中修改
			if (list != null && list.size() > 0)
				data.addAll(list);
			pull_refresh_list.onRefreshComplete();
			// The adapter is reused when it exists, and the rows just appended to data are shown
			// through notifyDataSetChanged.
			initData();
		}
	};

	// 刷新最新数据
	private AsyncDataLoader.Callback loadSerNewsCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// A zero start makes getJsonAddModel delete the old cache before saving the new page.
			serverId = 0L;
		}

		@Override
		public void onStart() {
			// 旧缓存在取到最新数据后才删除（见getJsonAddModel），取不到时仍显示旧缓存
			data = new ArrayList<NewsVO>();
			// The returned list is ignored and the rows are read back from the cache, so a failed
			// fetch still shows the previously cached rows.
			getJsonAddModel();
			data = newsService.findNewsList();
		}

		@Override
		public void onFinish() {
			pull_refresh_list.onRefreshComplete();
			// A new adapter is built because data now refers to a different list from the one the
			// old adapter was given.
			adapter = new IndexNewsAdapter(ctx, data, 0);
			pull_refresh_list.setAdapter(adapter);
		}
	};

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			dialog.setMessage("加载中...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				// The network is hit only when the cache is empty (last server id 0); otherwise
				// the cached rows are shown without a request.
				if (newsService.getNewsLastServerId() == 0) {
					getJsonAddModel();
				}
				data = newsService.findNewsList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			initData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_c_view);
		this.ctx = this;
		Setting.setSettings(ctx);
		httpUtil = new HttpUtil(ctx);
		newsService = new NewsService(ctx);
		initView();
		// Must follow initView, because the listeners attach to views looked up there.
		setLinsters();

	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		one_mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.about_page_one);
		about_page_one = one_mPullRefreshWebView.getRefreshableView();

		two_mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.about_page_two);
		about_page_two = two_mPullRefreshWebView.getRefreshableView();

		// 底部隐藏
		one_mPullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		view_switch = (ViewFlipper) findViewById(R.id.view_switch);
		// 初始化时加载
		about_page_one.loadUrl(WebviewUtil.getInstance().getAbout(ctx));// 加载需要显示的网页
		about_page_two.loadUrl(WebviewUtil.getInstance().getProduct(ctx));

		WebViewClient webViewClient = new WebViewClient();
		webViewClient.shouldOverrideUrlLoading(about_page_one, WebviewUtil
				.getInstance().getAbout(ctx));
		about_page_one.setWebViewClient(webViewClient);
		WebviewUtil.setWeb(about_page_one.getSettings(), about_page_one, ctx);

		about_page_two.getSettings().setLoadsImagesAutomatically(true);

		about_page_two.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link other than the about page shows the back button, so the user can return
				// to the previous entry of page two.
				if (!url.equals(WebviewUtil.getInstance().getAbout(ctx))) {
					titleLeft.setVisibility(View.VISIBLE);
					about_page_two.loadUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		WebviewUtil.setWeb(about_page_two.getSettings(), about_page_two, ctx);

		dialog = MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);

		// Child 0 is the news list, the same panel the about_radio_news case selects.
		view_switch.setDisplayedChild(0);
		new AsyncDataLoader(asyncCallback).execute();
	}

	private void setLinsters() {
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.about_radio_one:// 单位概况
							view_switch.setDisplayedChild(1);
							about_page_one.loadUrl(WebviewUtil.getInstance()
									.getAbout(ctx));// 加载需要显示的网页
							titleLeft.setVisibility(View.GONE);
							break;
						case R.id.about_radio_two:// 产品列表
							view_switch.setDisplayedChild(2);
							about_page_two.loadUrl(WebviewUtil.getInstance()
									.getProduct(ctx));
							break;
						case R.id.about_radio_news:// 消息盒子
							view_switch.setDisplayedChild(0);
							titleLeft.setVisibility(View.GONE);
							break;
						default:
							break;
						}

					}
				});

		one_mPullRefreshWebView
				.setOnRefreshListener(new OnRefreshListener2<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						about_page_one.loadUrl(WebviewUtil.getInstance()
								.getAbout(ctx));
						// The refresh indicator ends as soon as the load starts, not when the page
						// finishes loading.
						one_mPullRefreshWebView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						one_mPullRefreshWebView.onRefreshComplete();
					}
				});

		two_mPullRefreshWebView
				.setOnRefreshListener(new OnRefreshListener2<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						about_page_two.loadUrl(WebviewUtil.getInstance()
								.getProduct(ctx));
						two_mPullRefreshWebView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						two_mPullRefreshWebView.onRefreshComplete();
					}
				});

		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps page two back one history entry and hides the button again.
				about_page_two.goBack();
				titleLeft.setVisibility(View.GONE);
			}
		});

		pull_refresh_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down clears the end-of-list flag, so load-more works again after a
						// refresh.
						is_stop = false;
						new AsyncDataLoader(loadSerNewsCallback).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up and reaching the last item follow the same rule: no request
						// while is_stop is set, and none while a load is already running.
						if (!is_stop) {
							if (!is_loading)
								new AsyncDataLoader(loadMoreSerNewsCallback)
										.execute();
						} else {
							ToastUtil.show(ctx, "没有更多数据");
							pull_refresh_list.onRefreshComplete();
						}

					}
				});

		pull_refresh_list
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (!is_stop) {
							if (!is_loading)
								new AsyncDataLoader(loadMoreSerNewsCallback)
										.execute();
						} else {
							ToastUtil.show(ctx, "没有更多数据");
							pull_refresh_list.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 获取JSON 数据并放进对象
	 */
	private List<NewsVO> getJsonAddModel() {
		List<NewsVO> list = new ArrayList<NewsVO>();
		try {
			JSONObject paramObj = new JSONObject();
			// The start position comes from row_index, so page_number stays fixed at 1.
			paramObj.put("row_index", serverId);
			paramObj.put("page_size", page_size);
			paramObj.put("page_number", 1); // 页码固定为1，起始位置由 row_index 决定
			String result = httpUtil.post("/loadnews", paramObj);
			// The response is parsed and cached only when the result check accepts it; otherwise
			// an empty list is returned and is_stop is left unchanged.
			if (ResultUtil.getInstance().checkResultOnStart(result, ctx)) {
				list = SynchronizationUtil.json2NewsList(result);
				if (Long.valueOf(0).equals(serverId)) {
					// The old cache is deleted only after a valid refresh response arrives, so a
					// failed refresh keeps it.
					newsService.deleteNewsList(); // 刷新：取到最新数据后再删除旧缓存
				}
				newsService.saveNewsList(list);
				// 取的条数不等于每页数量时，则不需要再次加载
				if (list.size() != page_size) {
					// Example: with page_size 25, a reply of 12 rows sets is_stop, while exactly
					// 25 rows leaves more pages possible.
					is_stop = true;
				}
			}
		} catch (Exception e) {
			// On an exception the method returns what list holds at that point, which is empty if
			// parsing never finished.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 数据集合初始化
	 */
	private void initData() {
		// 已有适配器则刷新，否则新建
		if (adapter != null && data != null) {
			// Load-more appends to data in place, so a change notification is enough to show the
			// new rows.
			adapter.notifyDataSetChanged();
		} else {
			adapter = new IndexNewsAdapter(ctx, data, 0);
			pull_refresh_list.setAdapter(adapter);
		}
	}

}
