/*
 * Loads the customer-service contact list from "/loadcustomservice" and shows it in a list inside
 * a pull-to-refresh scroll view, titled from the "title" extra. initView starts the first load,
 * and setLinsters makes pull-down repeat it. Pull-up has no paging and only closes the indicator.
 * Each successful load replaces data and builds a new KfAdapter instead of updating the old one.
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
import com.dorlerex.wmh.adapter.KfAdapter;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.xjykdx.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 客服列表页面
 * 
 */
public class CustomerServiceActivity extends BaseActivity {
	private Context ctx;
	private HttpUtil httpUtil;
	private MyProgressDialog dialog;
	private TextView titleText;
	private MListView listview;

	private ImageButton titleLeft;
	private KfAdapter adapter;
	private List<FriendVO> data;
	private PullToRefreshScrollView pull_refresh_scrollview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kf_list_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		// Runs before initView, so it is done before the first load starts.
		Setting.setSettings(ctx);
		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);
		listview = (MListView) findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		dialog = MyProgressDialog.createDialog(ctx);
		// A cancelable dialog lets the user dismiss the loading indicator with back.
		dialog.setCancelable(true);
		listview.setCacheColorHint(0);

		// 隐藏分割线
		listview.setDivider(ctx.getResources().getDrawable(
				R.color.transparent));
		listview.setDividerHeight(0);

		Bundle bundle = getIntent().getExtras();
		// Without extras the title keeps its layout default, but the load below still starts.
		if (bundle != null) {
			String title = bundle.getString("title");
			titleText.setText(title);
		}
		new AsyncDataLoader(loadCallback).execute();
	}

	private void setLinsters() {
		// 返回
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new AsyncDataLoader(loadCallback).execute();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// There are no further pages to fetch, so pulling up only closes the indicator.
				pull_refresh_scrollview.onRefreshComplete();// 下拉条恢复
			}
		});
	}

	// 加载客服数据
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
		String result;

		@Override
		public void onPrepare() {
			dialog.setMessage("正在加载...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				// The request carries an empty JSON object, so no parameters are sent.
				JSONObject paramObj = new JSONObject();
				result = httpUtil.post("/loadcustomservice", paramObj, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			// The indicator is completed before the result check, so failed loads also close it
			// and leave the previous list on screen.
			pull_refresh_scrollview.onRefreshComplete();// 下拉条恢复
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				// The list and adapter are replaced as a whole, so a pull-down shows fresh data
				// instead of appending to it.
				data = SynchronizationUtil.json2kfList(result);
				adapter = new KfAdapter(ctx, data, 0);
				listview.setAdapter(adapter);
			}
		}
	};
}
