/*
 * Shows a paged list of businesses around the device's location, filtered by category and search
 * radius. Location comes from a LocationClient: starting it eventually calls
 * ThreadLocationReceiveListenner, which stores the fix in locData, stops the client and launches
 * an AsyncDataLoader with loadCallback. That callback posts the paging, type, radius and
 * coordinates to "/loadround", appends each returned page to the shared data list and either
 * advances page_number or sets is_stop. The category and distance popups and pull-down all reset
 * paging, then either reload with the stored location or start a new location request.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.RoundBusinessAdapter;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.BusinessVO;
import com.dorlerex.wmh.vo.LocationVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 周边商家
 */
public class BusinessActivity extends BaseActivity {
	/**
	 * The activity itself, used as the Context for the HTTP helper, dialogs, toasts and the
	 * adapter.
	 */
	private Context ctx;
	private HttpUtil httpUtil;
	private ImageButton titleLeft; 				//返回
	private MListView listView;
	private TextView business_type_btn,dis_selected_btn;
	private PullToRefreshScrollView pull_refresh_scrollview; //下拉刷新
	
	//PopupWindow
	private PopupWindow tPopwindow,dPopwindow;
	private View tView,dView;
	private RadioGroup distance_radio;
	private TextView all_text,cyms_text,xxyl_text,mrmt_text,bgjd_text,fsjj_text,ydjs_text,shbm_text;
	
	private TextView wb_text,yq_text,lq_text,sq_text,wq_text;
	
	private RoundBusinessAdapter adapter;	//商家信息列表适配器
	private MyProgressDialog progressDialog;
	
	/**
	 * Number of items requested per page; a response whose size differs from this ends paging by
	 * setting is_stop.
	 */
	private int page_size=26;
	/**
	 * One-based number of the next page to request; reset to 1 on every refresh and incremented
	 * only after a full page arrives.
	 */
	private int page_number=1;
	/**
	 * Once true, pull-up only shows the "没有更多" toast until a refresh resets it.
	 */
	private boolean is_stop=false;
	/**
	 * One list instance shared with the adapter; it is cleared and appended in place and never
	 * reassigned, so notifyDataSetChanged reflects every change.
	 */
	private List<BusinessVO> data=new ArrayList<BusinessVO>();
	
	LocationClient mLocClient;  
	/**
	 * Stays null until the first location is received; the pull-up handler and commenRefresh check
	 * it before loading.
	 */
	LocationVO locData=null;		//百度地图获取的定位数据
	
	/**
	 * Category code sent as "type"; the empty string is the "全部" choice.
	 */
	private String type="";
	/**
	 * Search radius in meters sent as "round"; the default 2000 matches the wb_btn option.
	 */
	private int distance=2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.round_business_list_view);
		ctx=this;
		// initView must run before setLinsters, which attaches listeners to the views it finds,
		// and before initBDMap, which shows the progress dialog it creates.
		Setting.setSettings(ctx);
		httpUtil=new HttpUtil(ctx);
		initView();
		setLinsters();
		initBDMap();
	}
	@Override
	protected void onDestroy() {
		// Stopping the client here keeps location callbacks from reaching views of a destroyed
		// activity.
		if(mLocClient!=null){
			mLocClient.stop();  
			mLocClient=null;
		}
		super.onDestroy();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		titleLeft=(ImageButton)findViewById(R.id.titleLeft);
		business_type_btn=(TextView)findViewById(R.id.business_type_btn);
		dis_selected_btn=(TextView)findViewById(R.id.dis_selected_btn);
		listView=(MListView)findViewById(R.id.listview);
		pull_refresh_scrollview=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		// A zero cache color hint makes the list's scrolling cache transparent.
		listView.setCacheColorHint(0);
		
		DisplayMetrics dmf = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dmf);
        
        //TPopWindow
		tView=LayoutInflater.from(ctx).inflate(R.layout.pop_business_type_view, null,false);  
		// The third argument makes the window focusable; together with the non-null background and
		// outside touch, a tap outside the popup closes it.
		tPopwindow=new PopupWindow(tView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		
		tPopwindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		tPopwindow.setFocusable(true);
		tPopwindow.setOutsideTouchable(true);
		tPopwindow.update();

		//初始化TPopWindow
		all_text=(TextView)tView.findViewById(R.id.all_text);//全部
		cyms_text=(TextView)tView.findViewById(R.id.cyms_text);//餐饮美食
		xxyl_text=(TextView)tView.findViewById(R.id.xxyl_text);//休闲娱乐
		mrmt_text=(TextView)tView.findViewById(R.id.mrmt_text);//美容美体
		bgjd_text=(TextView)tView.findViewById(R.id.bgjd_text);//宾馆酒店
		fsjj_text=(TextView)tView.findViewById(R.id.fsjj_text);//服饰家居
		ydjs_text=(TextView)tView.findViewById(R.id.ydjs_text);//运动健身
		shbm_text=(TextView)tView.findViewById(R.id.shbm_text);//生活便民
        
		//DPopWindow
		dView=LayoutInflater.from(ctx).inflate(R.layout.pop_business_distance_view, null,false);
		// Configured like the category popup so it also closes on an outside tap.
		dPopwindow=new PopupWindow(dView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		dPopwindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		dPopwindow.setFocusable(true);
		dPopwindow.setOutsideTouchable(true);
		dPopwindow.update();
		
		//初始化DPopWindow
		wb_text=(TextView)dView.findViewById(R.id.wb_text);
		yq_text=(TextView)dView.findViewById(R.id.yq_text);
		lq_text=(TextView)dView.findViewById(R.id.lq_text);
		sq_text=(TextView)dView.findViewById(R.id.sq_text);
		wq_text=(TextView)dView.findViewById(R.id.wq_text);
		
		distance_radio=(RadioGroup)dView.findViewById(R.id.distance_radio);
		
		// A single dialog serves both the "正在定位..." and "正在加载..." phases; the receive listener and
		// onFinish dismiss it only if it is showing.
		progressDialog= MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
	}
	
	/**
	 * Configures the client, registers both listeners and starts it; the list's first load begins
	 * only when ThreadLocationReceiveListenner receives data.
	 */
	public void initBDMap(){
		mLocClient = new LocationClient(ctx);  
		mLocClient.setProdName("wmh");
        mLocClient.openGPS();
		mLocClient.setCoorType("bd09ll");  
		mLocClient.setAddrType("detail");  
		
        mLocClient.setServiceMode(LocServiceMode.Background);
        
        //注册位置监听和接收位置信息监听
        mLocClient.addLocationChangedlistener(new BiaduLocationChangedListener());
        mLocClient.addRecerveListener(new ThreadLocationReceiveListenner());
        
        mLocClient.start();
        progressDialog.setMessage("正在定位...");
        progressDialog.show();
	}
	
	/**
	 * Only queries and logs the location status; the location data is handled by the receive
	 * listener.
	 */
	public class BiaduLocationChangedListener implements LocationChangedListener {
        @Override
        public void onLocationChanged() {
        	int status=mLocClient.getLocation();
        	Global.log("BiaduLocationChangedListener","----------获取位置的状态是:"+status);
        }
    }
	
    /**
     * 监听百度地图定位数据后的数据处理类.
     */
    private class ThreadLocationReceiveListenner implements ReceiveListener {
    	/**
    	 * Handles one location result: closes the dialog, stops the client so each start yields a
    	 * single fix, parses the JSON into locData and starts loading the first page. An empty
    	 * string leaves locData unchanged and loads nothing; any exception shows a network toast.
    	 */
    	public void onReceive(String strData) {
		   Global.log("ThreadLocationReceiveListenner", "-------------------------获取到的数据是:"+strData);
           try{
        	   if(progressDialog.isShowing()){
        		   progressDialog.dismiss();
        	   }
        	   mLocClient.stop();
		       if(!TextUtils.isEmpty(strData)){
			       locData=SynchronizationUtil.json2LocationVO(strData);
			       new AsyncDataLoader(loadCallback).execute(); 
		       }
          }catch (Exception e) {
        	  e.printStackTrace();
        	  ToastUtil.show(ctx, "获取位置信息时发生异常，请检查网络连接是否正常！");
          }
       }
     }
    
	/**
	 * 设置控件监听
	 */
	private void setLinsters(){
		titleLeft.setOnClickListener(clickListener);
		
		business_type_btn.setOnClickListener(clickListener);
		dis_selected_btn.setOnClickListener(clickListener);
		
		all_text.setOnClickListener(clickListener);
		cyms_text.setOnClickListener(clickListener);
		xxyl_text.setOnClickListener(clickListener);
		mrmt_text.setOnClickListener(clickListener);
		bgjd_text.setOnClickListener(clickListener);
		fsjj_text.setOnClickListener(clickListener);
		ydjs_text.setOnClickListener(clickListener);
		shbm_text.setOnClickListener(clickListener);
		
		
		// Each option sets distance in 2000 m steps from 2000 to 10000 and highlights only its own
		// label; for example yq_btn gives 4000, which commenRefresh then shows as "4000米". An
		// unknown id keeps the current distance but still refreshes.
		distance_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.wb_btn:
					distance=2000;
					wb_text.setTextColor(ctx.getResources().getColor(R.color.busniess_text_color));
					yq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					lq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					sq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					wq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					break;
				case R.id.yq_btn:
					distance=4000;
					wb_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					yq_text.setTextColor(ctx.getResources().getColor(R.color.busniess_text_color));
					lq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					sq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					wq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					break;
				case R.id.lq_btn:
					distance=6000;
					wb_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					yq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					lq_text.setTextColor(ctx.getResources().getColor(R.color.busniess_text_color));
					sq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					wq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					break;
				case R.id.sq_btn:
					distance=8000;
					wb_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					yq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					lq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					sq_text.setTextColor(ctx.getResources().getColor(R.color.busniess_text_color));
					wq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					break;
				case R.id.wq_btn:
					distance=10000;
					wb_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					yq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					lq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					sq_text.setTextColor(ctx.getResources().getColor(R.color.gary));
					wq_text.setTextColor(ctx.getResources().getColor(R.color.busniess_text_color));
					break;
				default:
					break;
				}
				commenRefresh();
				dPopwindow.dismiss();
			}
		});
		
		//监听下拉刷新和上拉加载更多
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			// Clears the list, resets paging and requests a fresh location; the new page load
			// starts from the receive listener, and its onFinish ends the refresh animation.
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				data.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				is_stop=false;
				page_number=1;
				
		    	// Old listeners are removed before new ones are added so a single location result
		    	// is not handled twice.
		    	mLocClient.removeReceiveListeners();
		    	mLocClient.removeLocationChangedLiteners();
		        mLocClient.addLocationChangedlistener(new BiaduLocationChangedListener());
		        mLocClient.addRecerveListener(new ThreadLocationReceiveListenner());
		        
				mLocClient.start();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Without a location or after the last page there is nothing to load, so the
				// refresh is ended here directly.
				if(is_stop||locData==null){
					ToastUtil.show(ctx, "没有更多");
					pull_refresh_scrollview.onRefreshComplete();//刷新结束
				}else{
					new AsyncDataLoader(loadCallback).execute();  
				}
			}
		});
	}
	
	/**
	 * Shared by every AsyncDataLoader run; the result field carries the response from onStart to
	 * onFinish.
	 */
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback(){
		String result;
		
		public void onPrepare(){
			progressDialog.setMessage("正在加载...");
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
		// Clearing result first keeps a failed request from leaving the previous response in
		// place; any exception while building or posting, including a null locData, leaves it
		// null.
		public void onStart(){
			result=null;
			try {
				JSONObject paramObj=new JSONObject();
				paramObj.put("page_size",page_size);
				paramObj.put("page_number",page_number);
				paramObj.put("type", type);
				paramObj.put("round",distance);
				paramObj.put("lng",locData.getLongitude());
				paramObj.put("lat",locData.getLatitude());
				result=httpUtil.post("/loadround",paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Always ends the dialog and refresh animation, but changes the list only when checkResult
		// accepts the response.
		public void onFinish(){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			} 
			pull_refresh_scrollview.onRefreshComplete();//刷新结束
			if(ResultUtil.getInstance().checkResult(result, ctx)){
				List<BusinessVO> list=SynchronizationUtil.json2BusinessList(result, locData);
				data.addAll(list);
				
				// With page_size 26, a page of 26 items moves page_number from 1 to 2, while a
				// page of 10 marks the end of the list.
				if(list.size()!=page_size){
					is_stop=true;
				}else{
					page_number++;
				}
				// The adapter is created over data on the first successful load and only notified
				// afterwards.
				if(adapter!=null&&data!=null){
					adapter.notifyDataSetChanged();
				}else{
					adapter=new RoundBusinessAdapter(ctx,data, 0);
					listView.setAdapter(adapter);
				}
			}
		}
	};
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		// Each category item closes its popup, stores the category code, shows its label on the
		// button and reloads from page 1.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:	//返回
				finish();
				break;
			case R.id.business_type_btn:	//店家类型
				tPopwindow.showAsDropDown(business_type_btn);
				break;
			case R.id.dis_selected_btn:			//距离
				dPopwindow.showAsDropDown(dis_selected_btn);
				break;
			case R.id.all_text:			//全部
				tPopwindow.dismiss();
				type="";
				business_type_btn.setText("全部");
				
				commenRefresh();
				break;
			case R.id.cyms_text:		//餐饮美食
				tPopwindow.dismiss();
				type="CYMS";
				business_type_btn.setText("餐饮美食");
				
				commenRefresh();
				break;
			case R.id.xxyl_text:		//休闲娱乐
				tPopwindow.dismiss();
				type="XXYL";
				business_type_btn.setText("休闲娱乐");
				
				commenRefresh();
				break;
			case R.id.mrmt_text:		//美容美体
				tPopwindow.dismiss();
				type="MRMT";
				business_type_btn.setText("美容美体");
				
				commenRefresh();
				break;
			case R.id.bgjd_text:		//宾馆酒店
				tPopwindow.dismiss();
				type="BGJD";
				business_type_btn.setText("宾馆酒店");
				
				commenRefresh();
				break;
			case R.id.fsjj_text:		//服饰家居
				tPopwindow.dismiss();
				type="FSJJ";
				business_type_btn.setText("服饰家居");
				
				commenRefresh();
				break;
			case R.id.ydjs_text:		//运动健身
				tPopwindow.dismiss();
				type="YDJS";
				business_type_btn.setText("运动健身");
				
				commenRefresh();
				break;
			case R.id.shbm_text:		//生活便民
				tPopwindow.dismiss();
				type="SHBM";
				business_type_btn.setText("生活便民");
				
				commenRefresh();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the current radius on the distance button, empties the list and resets paging before
	 * reloading with the new filters.
	 */
	private void commenRefresh(){
		dis_selected_btn.setText(distance+"米");
		data.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		is_stop=false;
		page_number=1;
		
		// A stored location with latitude 0 or below counts as missing, so a new location request
		// is started instead of a load.
		if(locData!=null&&locData.getLatitude()>0){
			new AsyncDataLoader(loadCallback).execute();  
		}else{//无有效定位数据时，重新获取百度地图定位数据
			mLocClient.removeReceiveListeners();
			mLocClient.removeLocationChangedLiteners();
	        mLocClient.addLocationChangedlistener(new BiaduLocationChangedListener());
	        mLocClient.addRecerveListener(new ThreadLocationReceiveListenner());
	        mLocClient.start();
		}
	}
}
