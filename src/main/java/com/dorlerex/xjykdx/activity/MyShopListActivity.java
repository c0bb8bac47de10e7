/*
 * Shows a paged list of shops fetched from the "/myexchange" endpoint inside a pull-to-refresh
 * scroll view. onCreate builds the views and starts the first load. Pulling down clears the list
 * and restarts at page one, while pulling up requests the next page until a short page marks the
 * end. Every load runs through the single loadShopCallback, which posts page_size and page_number,
 * appends the parsed shops to the shared data list and advances the page counter.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.MyShopAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ShopVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyShopListActivity extends BaseActivity
{
	private Context ctx;
	
	private ImageButton titleLeft;
	private MListView listview;
	private MyShopAdapter adapter;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyProgressDialog progressDialog;
	
	private HttpUtil httpUtil;
	private List<ShopVO> data = new ArrayList<ShopVO>();
	
	/**
	 * Also serves as the end-of-list test: any page whose size differs from 26 sets is_stop.
	 */
	private int page_size = 26;
	private int page_number = 1;
	/**
	 * Set once a page comes back short; only a pull-down resets it to false.
	 */
	private boolean is_stop = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_list_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();
	}

	private void initView()
	{
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		listview = (MListView)findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		
		new AsyncDataLoader(loadShopCallback).execute();
	}

	private void setLinsters()
	{
		titleLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) 
			{
				// Clearing data and resetting page_number before loading keeps the refreshed list
				// from repeating earlier entries.
				data.clear();
				is_stop = false;
				page_number = 1;
				new AsyncDataLoader(loadShopCallback).execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) 
			{
				if (!is_stop)
				{
					new AsyncDataLoader(loadShopCallback).execute();
				}
				else
				{
					ToastUtil.show(ctx, "没有更多");
					// The refresh indicator is ended here because no load runs, so onFinish will
					// not end it.
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}
	
	private AsyncDataLoader.Callback loadShopCallback = new AsyncDataLoader.Callback()
	{
		// Held on the callback so onFinish can read what onStart fetched; it is not reset between
		// loads.
		String result = "";
		@Override
		public void onPrepare()
		{
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}

		@Override
		public void onStart()
		{
			try
			{
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				result = httpUtil.post("/myexchange", paramObj,true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish()
		{
			progressDialog.dismiss();
			pull_refresh_scrollview.onRefreshComplete();
			// Example: with page_size 26, a page of 26 items moves page_number from 1 to 2, while
			// a page of 10 sets is_stop, so later pull-ups only show the toast.
			if(ResultUtil.getInstance().checkResult(result, ctx))
			{
				List<ShopVO> list = SynchronizationUtil.json2MyShopList(result);
				data.addAll(list);
				if(list.size() != page_size)
					is_stop = true;
				else
					page_number++;
				
				// The first successful load creates the adapter over data and attaches it. Later
				// loads only notify, since data is changed in place.
				if(adapter != null && data != null)
				{
					adapter.notifyDataSetChanged();
				}
				else
				{
					adapter = new MyShopAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
				}
			}
		}
	};
}
