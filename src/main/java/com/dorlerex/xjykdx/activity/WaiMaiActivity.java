package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.DingCanAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.DingCanVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 外卖订餐列表
 * 
 */
public class WaiMaiActivity extends BaseActivity{
	private Context ctx;
	private String type = "";
	private List<DingCanVO> data = new ArrayList<DingCanVO>();
	/**
	 * Rows requested per page; onFinish also uses it as the count that marks a full page.
	 */
	private int page_size = 26,page_number = 1;
	/**
	 * Set once a short page arrives, and blocks further pull-up loads until a refresh or category
	 * change resets it.
	 */
	private boolean is_stop = false;
	private ImageButton titleLeft;
	private TextView titleText;
	private MListView listview;
	private HttpUtil httpUtil;
	private DingCanAdapter adapter;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private PopupWindow popwindow;
	private MyProgressDialog progressDialog;
	private View conentView;
	private TextView all_btn,kcxx_btn,zzc_btn,hg_btn,xc_btn,tdyp_btn,hx_btn,
	xxc_btn,cc_btn,yc_btn,ztct_btn,dfcx_btn,qt_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kf_list_view);
		ctx = this;
		// Created before initView, because initView starts the first load, which posts through
		// httpUtil.
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();
	}
	
	private void initView()
	{
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		titleText = (TextView)findViewById(R.id.titleText);
		listview = (MListView)findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel_d_800,0);
		titleText.setCompoundDrawablePadding(3);
		titleText.setText("全部");
		
		DisplayMetrics dmf = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmf);
        conentView = LayoutInflater.from(ctx).inflate(R.layout.pop_select_type, null, false);
        popwindow = new PopupWindow(conentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable is what lets the outside-touch setting close the popup.
        popwindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		popwindow.setFocusable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.update();
        all_btn = (TextView) conentView.findViewById(R.id.all_btn);
        kcxx_btn = (TextView) conentView.findViewById(R.id.kcxx_btn);
        zzc_btn = (TextView) conentView.findViewById(R.id.zzc_btn);
        hg_btn = (TextView) conentView.findViewById(R.id.hg_btn);
        xc_btn = (TextView) conentView.findViewById(R.id.xc_btn);
        tdyp_btn = (TextView) conentView.findViewById(R.id.tdyp_btn);
        hx_btn = (TextView) conentView.findViewById(R.id.hx_btn);
        xxc_btn = (TextView) conentView.findViewById(R.id.xxc_btn);
        cc_btn = (TextView) conentView.findViewById(R.id.cc_btn);
        yc_btn = (TextView) conentView.findViewById(R.id.yc_btn);
        ztct_btn = (TextView) conentView.findViewById(R.id.ztct_btn);
        dfcx_btn = (TextView) conentView.findViewById(R.id.dfcx_btn);
        qt_btn = (TextView) conentView.findViewById(R.id.qt_btn);
        
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		// Started only after progressDialog exists, since onPrepare shows it.
		new AsyncDataLoader(loadCallback).execute();
	}
	
	private void setLinsters()
	{
		titleLeft.setOnClickListener(clickListener);
		titleText.setOnClickListener(clickListener);
		all_btn.setOnClickListener(clickListener);
		kcxx_btn.setOnClickListener(clickListener);
		zzc_btn.setOnClickListener(clickListener);
		hg_btn.setOnClickListener(clickListener);
		xc_btn.setOnClickListener(clickListener);
		tdyp_btn.setOnClickListener(clickListener);
		hx_btn.setOnClickListener(clickListener);
		xxc_btn.setOnClickListener(clickListener);
		cc_btn.setOnClickListener(clickListener);
		yc_btn.setOnClickListener(clickListener);
		ztct_btn.setOnClickListener(clickListener);
		dfcx_btn.setOnClickListener(clickListener);
		qt_btn.setOnClickListener(clickListener);
		
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				data.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
		        is_stop = false;
		        // Page and stop flag are reset before execute, because onStart reads page_number
		        // and type when it builds the request.
		        page_number = 1;
				new AsyncDataLoader(loadCallback).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(!is_stop)
				{
					new AsyncDataLoader(loadCallback).execute();
				}else{
					ToastUtil.show(ctx, "没有更多");
					// Without this the pull-up indicator would stay in its refreshing state.
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleLeft:
					finish();
					break;
				case R.id.titleText:
					popwindow.showAsDropDown(titleText);
					break;
				case R.id.all_btn:
					// The "全部" choice sends an empty type.
					type = "";
					titleText.setText("全部");
					refresh();
					break;
				case R.id.kcxx_btn:
					type = "kcxx";
					titleText.setText("快餐休闲");
					refresh();
					break;
				case R.id.zzc_btn:
					type = "zzc";
					titleText.setText("自助餐");
					refresh();
					break;
				case R.id.hg_btn:
					type = "hg";
					titleText.setText("火锅");
					refresh();
					break;
				case R.id.xc_btn:
					type = "xc";
					titleText.setText("西餐");
					refresh();
					break;
				case R.id.tdyp_btn:
					type = "tdyp";
					titleText.setText("甜点饮品");
					refresh();
					break;
				case R.id.hx_btn:
					type = "hx";
					titleText.setText("海鲜");
					refresh();
					break;
				case R.id.xxc_btn:
					type = "xxc";
					titleText.setText("湘菜");
					refresh();
					break;
				case R.id.cc_btn:
					type = "cc";
					titleText.setText("川菜");
					refresh();
					break;
				case R.id.yc_btn:
					type = "yc";
					titleText.setText("粤菜");
					refresh();
					break;
				case R.id.ztct_btn:
					type = "ztct";
					titleText.setText("主题餐厅");
					refresh();
					break;
				case R.id.dfcx_btn:
					type = "dfcx";
					titleText.setText("地方菜系");
					refresh();
					break;
				case R.id.qt_btn:
					type = "qt";
					titleText.setText("其他");
					refresh();
					break;
			}
		}
	};
	
	private void refresh(){
		// Notified right after clearing so the list drops old rows while the new category loads.
		data.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		is_stop = false;
		// Reset before execute, since onStart reads page_number and type when it builds the
		// request.
		page_number = 1;
		popwindow.dismiss();
		new AsyncDataLoader(loadCallback).execute();
	}

	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
	
	String result = "";
	
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}
		
		@Override
		public void onStart() {
			// Cleared first so a request that throws leaves null here rather than the previous
			// page's text.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				paramObj.put("type", type);
				result = httpUtil.post("/loadreservation", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFinish() {
			// The dialog and the refresh indicator are closed before the result is checked, so a
			// failed load still ends them.
			progressDialog.dismiss();
			pull_refresh_scrollview.onRefreshComplete();
			if(ResultUtil.getInstance().checkResult(result, ctx))
			{
				List<DingCanVO> list = SynchronizationUtil.json2DingCanpList(result);
				data.addAll(list);
				// Any page shorter than page_size, including an empty one, ends paging, and only a
				// full page advances page_number. With 26 rows the next request asks for page 2;
				// with 10 it stops. If the last page holds exactly 26 rows, one more request
				// returns nothing and then stops.
				if(list.size()!=page_size){
					is_stop = true;
				}else{
					page_number = page_number + 1;
				}
				if(adapter!=null&&data!=null){
					adapter.notifyDataSetChanged();
		        }else{
		        	// The adapter is built once, on the first accepted load, from this same data
		        	// list. Later loads only append to it and notify.
		        	adapter = new DingCanAdapter(ctx, data, 0);
		        	listview.setAdapter(adapter);
		        }
			}
		}
			
	};

}
