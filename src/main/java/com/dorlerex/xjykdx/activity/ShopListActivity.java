/*
 * Shows a paged grid of shop items fetched by posting to "/loadshop". Pulling down clears the list
 * and reloads from page 1, and pulling up asks for the next page until a short page marks the end.
 * Every load goes through the shared loadShopCallback: onStart posts the page_size, page_number
 * and company_key request, and onFinish checks the reply, appends the parsed items to data, moves
 * the page counter and binds or refreshes the adapter.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlerex.wmh.adapter.ShopAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.AsyncDataLoader.Callback;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ShopVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分商店列表
 */
public class ShopListActivity extends BaseActivity {

	private Context ctx;
	private ImageButton titleLeft,titleRight;
	private PullToRefreshGridView gridview;
	private List<ShopVO> data=new ArrayList<ShopVO>();
	private ShopAdapter adapter;
	private MyProgressDialog progressDialog;
	
	private HttpUtil httpUtil;
	/**
	 * A reply with exactly this many items counts as a full page, so another page may follow.
	 */
	private int page_size=26;
	private int page_number=1;
	/**
	 * Set once a page comes back short; pull-up then only shows a toast and makes no request.
	 */
	private boolean is_stop=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_grid_list_view);
		ctx=this;
		httpUtil=new HttpUtil(ctx);
		initView();
		setLinsters();
	}


	private void initView() {
		titleLeft=(ImageButton) findViewById(R.id.titleLeft);
		titleRight=(ImageButton) findViewById(R.id.titleRight);
		gridview = (PullToRefreshGridView) findViewById(R.id.gridView);
		gridview.setClickable(true);
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		
		//查询
		new AsyncDataLoader(loadShopCallback).execute();
		
	}

	private void setLinsters() {
		
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goScoreRuleActivity(ctx);
			}
		});
	
		gridview.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				is_stop=false;
				// Clearing and notifying before the reload keeps stale items off the grid, and
				// page_number must return to 1 so the next request starts over.
				data.clear(); 
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page_number=1;
				
				new AsyncDataLoader(loadShopCallback).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if(!is_stop){
					new AsyncDataLoader(loadShopCallback).execute();
				}else{
					ToastUtil.show(ctx, "没有更多");
					// No load runs on this path, so the pull-up indicator has to be ended here.
					gridview.onRefreshComplete();
				}
			}
		});
		
	}

	private Callback loadShopCallback=new Callback() {
		String result="";
		
		@Override
		public void onStart() {
			// Reset so a failed post leaves null for checkResult instead of the previous page's
			// reply.
			result=null;
			try {
				JSONObject paramObj=new JSONObject();
				
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				paramObj.put("company_key", ctx.getResources().getString(R.string.company_key));
				
				result=httpUtil.post("/loadshop", paramObj, false);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}
		
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			gridview.onRefreshComplete();
			if(ResultUtil.getInstance().checkResult(result, ctx)){
				
				List<ShopVO> list = SynchronizationUtil.json2ShopList(result);
				
				data.addAll(list);
				
				// With page_size 26, a reply of 26 items moves page_number from 1 to 2; a reply of
				// 10 sets is_stop and leaves page_number unchanged.
				if(list.size()==page_size){
					page_number++;
				}else{
					is_stop=true;
				}
				
				// The adapter is built on the first successful load and holds the same data list,
				// so later loads only need a notify.
				if (adapter != null && data != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new ShopAdapter(ctx, data, 0);
					gridview.getRefreshableView().setAdapter(adapter);
				}
			}
		}
	};
}
