/*
 * Loads a paged movie list from the "/loadmovie" endpoint and shows it in a pull-to-refresh scroll
 * view. Every load, whether on open, on pull-down or on pull-up, runs the single shared
 * loadCallback through a new AsyncDataLoader: onPrepare shows the progress dialog, onStart posts
 * page_size and page_number and keeps the response in result, and onFinish appends the parsed
 * movies to data. Pull-down clears data and restarts at page 1, while pull-up asks for the next
 * page until a short page sets is_stop.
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
import com.dorlerex.wmh.adapter.MovieAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.MovieVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MovieListActivity extends BaseActivity {
	private Context ctx;
	private MListView listview;
	private HttpUtil httpUtil;
	private MyProgressDialog progressDialog;
	private ImageButton titleLeft, titleRight;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private TextView titleText;
	private List<MovieVO> data = new ArrayList<MovieVO>();
	private MovieAdapter adapter;
	/**
	 * Page paging state shared by both pull directions and by onFinish: page_number is the next
	 * page to request, and is_stop blocks further pull-up loads.
	 */
	private int page_size = 26;
	private int page_number = 1;
	private boolean is_stop = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kf_list_view);
		ctx = MovieListActivity.this;
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		titleRight = (ImageButton) findViewById(R.id.titleRight);
		titleText = (TextView) findViewById(R.id.titleText);
		listview = (MListView) findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			titleText.setText(bundle.getString("title"));
		}
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		
		// First load, page 1; the adapter is created later, in onFinish.
		new AsyncDataLoader(loadCallback).execute();
	}
	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing and notifying before the reload keeps stale rows from staying on screen
				// while page 1 is fetched.
				data.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				is_stop = false;
				// Reset so the next request starts over and pull-up is allowed again.
				page_number = 1;
				new AsyncDataLoader(loadCallback).execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!is_stop) {
					new AsyncDataLoader(loadCallback).execute();
				} else {
					ToastUtil.show(ctx, "没有更多");
					// No load runs in this branch, so the pull indicator has to be ended here by
					// hand.
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// titleRight shares this listener but has no case, so tapping it does nothing here.
			switch (v.getId()) {
			case R.id.titleLeft:
				finish();
				break;
			}
		}
	};
	
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
		String result = "";
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}
		@Override
		public void onStart() {
			// Cleared first so that when the post throws, onFinish sees null instead of the
			// previous page's response.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				result = httpUtil.post("/loadmovie", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// Runs before the result check so the pull indicator ends on failed loads too.
			pull_refresh_scrollview.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)){
				List<MovieVO> list = SynchronizationUtil.json2MovieList(result);
				data.addAll(list);
				// A full page means more may follow: with 26 items returned page_number goes 1 to
				// 2, while 10 items set is_stop and leave page_number alone; an exactly full last
				// page causes one more request, which comes back short and stops.
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					page_number++;
				}
				// On the first successful load the adapter is still null, so it is built over data
				// here; later loads only refresh it.
				if (adapter != null && data != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new MovieAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
				}
			}
		}
	};

}
