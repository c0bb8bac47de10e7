/*
 * Paged list of information items for the "type" extra. data, page_number and is_stop are shared
 * by the pull listeners and loadCallback: the first page loads from initView, pulling down clears
 * data and restarts at page 1, and pulling up requests the next page unless the last reply was
 * short. Each successful reply is appended to data, which the lazily created adapter displays.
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
import com.dorlerex.wmh.adapter.InformationAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.InformationVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 资讯列表（type：SSSQ 生活社区，JZFW 家政服务），分页加载
 */
public class InformationActivity extends BaseActivity {
	private Context ctx;
	private MListView listview;
	private HttpUtil httpUtil;
	private MyProgressDialog progressDialog;
	private ImageButton titleLeft;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private TextView titleText;
	private List<InformationVO> data = new ArrayList<InformationVO>();
	private InformationAdapter adapter;
	private String type;
	/**
	 * A reply with exactly page_size items advances the page; anything shorter marks the end. With
	 * 52 items in total, pages 1 and 2 return 26 each, and a third request returns 0 and sets
	 * is_stop.
	 */
	private int page_size = 26;
	private int page_number = 1;
	private boolean is_stop = false;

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
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);
		listview = (MListView) findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		Bundle bundle = getIntent().getExtras();
		titleText.setText(bundle.getString("title"));
		type = bundle.getString("type");
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);

		new AsyncDataLoader(loadCallback).execute();
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Old rows are cleared and the adapter notified before the reload, and the paging
				// state is reset so page 1 is fetched again.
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
				// When the end is known no request is sent, but onRefreshComplete is still needed
				// to stop the pull indicator.
				if (!is_stop) {
					new AsyncDataLoader(loadCallback).execute();
				} else {
					ToastUtil.show(ctx, "没有更多");
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.titleLeft) {
				finish();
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
			// Reset each run so a request that throws leaves null rather than the previous page.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				paramObj.put("type", type);
				result = httpUtil.post("/loadinformation", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// Called on success and failure alike so the pull gesture always finishes.
			pull_refresh_scrollview.onRefreshComplete();
			// On a rejected result page_number and is_stop stay unchanged, so the next pull-up
			// retries the same page.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<InformationVO> list = SynchronizationUtil.jsonInfoList(result);
				data.addAll(list);
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					page_number++;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					// The adapter is built once, on the first successful page, around the same
					// data list, so later pages only need notifyDataSetChanged.
					adapter = new InformationAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
				}
			}
		}
	};
}
