/*
 * Shows a news list backed by a local cache that is filled from the /loadnews endpoint in pages of
 * 25. On creation, a loader fetches the first page only when the cache's last server id is 0, then
 * shows whatever the cache holds. Pull-down refetches from row index 0 and replaces the cache.
 * Pull-up requests the page after the cache's last server id and appends it to the list. All three
 * loaders share getJsonAddModel, whose starting point comes from the serverId field, and is_stop,
 * which a short page sets to block further pull-up loads until the next pull-down.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.IndexNewsAdapter;
import com.dorlerex.wmh.service.NewsService;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.NewsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity{
	private Context ctx;
	private HttpUtil httpUtil;
	/**
	 * The refresh and first-load callbacks replace this list reference, while the load-more
	 * callback only appends to it.
	 */
	private List<NewsVO> data = new ArrayList<NewsVO>();
	private IndexNewsAdapter adapter;
	private MyProgressDialog dialog; 
	private MListView listview;
	private NewsService newsService;
	/**
	 * Sent as row_index. A value of 0 means start over and clear the cache; any other value is the
	 * last cached server id to page after. It stays null until a pull gesture sets it.
	 */
	private Long serverId;
	/**
	 * Used both as the request size and as the end test: any page whose size differs from it marks
	 * the end of the data.
	 */
	private int page_size=25;
	private boolean is_stop=false;
	PullToRefreshScrollView mPullRefreshScrollView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_view);
		ctx=this;
		httpUtil = new HttpUtil(ctx);
		newsService = new NewsService(ctx);
		initView();
		setLinsters();
		// The first load uses asyncCallback, which shows a progress dialog; the pull gestures use
		// the other two callbacks, which show none.
		new AsyncDataLoader(asyncCallback).execute();
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		Global.log("IndexActivity-", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Global.log("IndexActivity-", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Global.log("IndexActivity-", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Global.log("IndexActivity-", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Global.log("IndexActivity-", "onDestroy");
	}


	private void initView() {
		listview=(MListView)findViewById(R.id.listview);
		data=new ArrayList<NewsVO>();	
		dialog=MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);
		mPullRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		
	}
	
	private void setLinsters() {
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Reset because a refresh starts paging from the top again; getJsonAddModel may
				// set it back after a short page.
				is_stop=false;
				new AsyncDataLoader(loadSerNewsCallback).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if(!is_stop){
					new AsyncDataLoader(loadMoreSerNewsCallback).execute();
				}else{
					ToastUtil.show(ctx, "没有更多数据");
					mPullRefreshScrollView.onRefreshComplete();
				}
				
			}
			
		});
	}
	
	private AsyncDataLoader.Callback loadSerNewsCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onStart() {
			//旧缓存在取到最新数据后才删除（见getJsonAddModel），取不到时仍显示旧缓存
			data=new ArrayList<NewsVO>();
			getJsonAddModel();
			// The screen shows the cache contents, not the returned list, so what getJsonAddModel
			// saved is what appears.
			data=newsService.findNewsList();
		}
		@Override
		public void onPrepare() {	
			// Zero makes getJsonAddModel fetch from the start and delete the cached list before
			// saving the new page.
			serverId=0l;
		}
		@Override
		public void onFinish() {
			mPullRefreshScrollView.onRefreshComplete();
			// A new adapter is built here because onStart assigned a new list to data.
			adapter=new IndexNewsAdapter(ctx, data, 0);
			listview.setAdapter(adapter);
		}
	};
	
	private AsyncDataLoader.Callback loadMoreSerNewsCallback = new AsyncDataLoader.Callback() {
		List<NewsVO> list;

		@Override
		public void onStart() {
			list=getJsonAddModel();
		}
		@Override
		public void onPrepare() {
			// Paging continues after the last server id stored in the cache.
			serverId=newsService.getNewsLastServerId();				
		}
		@Override
		public void onFinish() {
			//列表数据只在主线程中修改
			if(list!=null && list.size()>0)
				data.addAll(list);
			mPullRefreshScrollView.onRefreshComplete();
			// Appended rows reach an existing adapter through notifyDataSetChanged; if no adapter
			// exists yet, a new one is built.
			initData();
		}
	};
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback(){
		@Override
		public void onPrepare() {
			dialog.setMessage("加载中...");
			dialog.show();
		}
		@Override
		public void onStart() {
			try {
				// Fetches only when the cache reports a last server id of 0; otherwise the cached
				// rows are shown without a request. serverId is still null here, so the cache is
				// not deleted before saving.
				if(newsService.getNewsLastServerId()==0){
					getJsonAddModel();
				}
				data=newsService.findNewsList();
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
	
	/**
	 * Returns the parsed page, or an empty list if the response check fails or the request throws.
	 */
	private List<NewsVO> getJsonAddModel() {
		List<NewsVO> list=new ArrayList<NewsVO>();
		try {
			JSONObject paramObj = new JSONObject();
			paramObj.put("row_index", serverId);
			paramObj.put("page_size", page_size);
			paramObj.put("page_number", 1);
			String result = httpUtil.post("/loadnews", paramObj);
			if (ResultUtil.getInstance().checkResultOnStart(result, ctx)) {
				list=SynchronizationUtil.json2NewsList(result);
				// Comparing from the Long.valueOf(0) side avoids unboxing a null serverId; only an
				// exact 0 clears the cache, so a null value just adds to it.
				if(Long.valueOf(0).equals(serverId)){
					newsService.deleteNewsList();//刷新：取到最新数据后再删除旧缓存
				}
				newsService.saveNewsList(list);
				// Example: with page_size 25, a page of 25 rows keeps paging open, while 24 rows
				// sets is_stop, so the next pull-up only shows the no-more-data toast.
				if(list.size()!=page_size){
					is_stop=true;
				}
			}			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return list;
	}
	
	private void initData() {
		// A live adapter is refreshed in place; when none exists yet, one is built over the
		// current data list.
		if(adapter!=null && data!=null){
			adapter.notifyDataSetChanged();
		}else{
			adapter=new IndexNewsAdapter(ctx, data, 0);
			listview.setAdapter(adapter);
		}
		
	}

}
