/*
 * Shows one forum board: its header details, a sign-in action, a follow toggle and a paged list of
 * its posts. initView takes the board from the launch extras, and the list is filled by
 * AsyncDataLoader runs that share one callback, asyncCallback, which posts page_number and
 * page_size and appends each returned page to data. onResume loads the first page whenever the
 * static is_refresh flag is set, pull-down restarts from page 1, and pull-up fetches the next page
 * until a short page sets is_stop. Sign and follow requests use their own callbacks and update the
 * header only after the server result passes ResultUtil.
 */
package com.dorlerex.xjykdx.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.PostsAdapter;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.wmh.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 版块的Activity类
 *
 */
public class PostsActivity extends BaseActivity {
	private Context ctx;
	//获取版块信息，刷新
	public static boolean is_refresh=true;
	/** 头部左边按钮 */
	private ImageButton titleLeft;
	/** 头部右边按钮 */
	private ImageButton titleRight;
	/** 头部布局标题View */
	private TextView titleText;
	/** 版块图片*/
	private ImageView plate_img;
	/**图片管理器*/
	private BitmapManager bitmapManager;
	/**签到*/
	private TextView sign_text;
	/** 添加版块关注 */
	private TextView add_attention_text;
	/** 版块名称 */
	private TextView plate_name_text;
	/** 版块帖子数 */
	private TextView board_card_count_text;
	/**活动帖子*/
	private TextView active_card_count_text;
	/** 版块申请 */
	private TextView bordapply_text;
	PullToRefreshScrollView mPullRefreshScrollView;
	private MListView listview;
	private PostsAdapter adapter;
	//此版块
	private PlateVO plate;
	//此用户账号
	private String account;
	private UserVO user;
	private MyProgressDialog dialog;
	/**
	 * Posts requested per page; onFinish also compares each returned page with this size to decide
	 * whether more pages exist.
	 */
	private int page_size=25;
	/**
	 * 1-based page sent with the next request; it advances only after a full page comes back.
	 */
	private int page_number=1;
	private HttpUtil httpUtil;
	/**
	 * Backs the adapter, which is created on the first successful load and then refreshed in
	 * place, so reloads clear this list rather than replace it.
	 */
	private List<PostsVO> data=new ArrayList<PostsVO>();
	/**
	 * Set once a page shorter than page_size arrives; pull-up then only shows a toast instead of
	 * loading.
	 */
	private boolean is_stop=false;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.posts_list_view);
	ctx=this;
	// Reset here so the first onResume after creation always loads page 1; because the flag is
	// public and static, setting it from elsewhere makes the next onResume reload page 1 too.
	is_refresh=true;
	Setting.setSettings(this.ctx);
	user=Setting.getUser();
	httpUtil=new HttpUtil(ctx);
	bitmapManager=new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pic_bg));
	initView();
	setLinsters();
}
	/**
	 * 组装视图
	 */
	private void initView(){
		titleLeft=(ImageButton)findViewById(R.id.titleLeft);
		titleRight=(ImageButton)findViewById(R.id.titleRight);
		titleText=(TextView)findViewById(R.id.titleText);
		bordapply_text			 = (TextView)findViewById(R.id.bordapply_text);
		plate_img=(ImageView)findViewById(R.id.plate_img);
		sign_text=(TextView)findViewById(R.id.sign_text);
		add_attention_text=(TextView)findViewById(R.id.add_attention_text);
		plate_name_text=(TextView)findViewById(R.id.plate_name_text);
		board_card_count_text = (TextView)findViewById(R.id.board_card_count_text);
		active_card_count_text=(TextView)findViewById(R.id.active_card_count_text);
		listview			 = (MListView)findViewById(R.id.listview);
		listview.setCacheColorHint(0);
		data=new ArrayList<PostsVO>();
		dialog=MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A plate extra is used directly; without one, the board is taken from the serialized
			// notification in objParam and the system notification with notice_id is dismissed.
			plate = (PlateVO)bundle.getSerializable("plate");
			if(plate == null){
				NotificationVO notify= (NotificationVO)bundle.getSerializable("objParam");
				plate = (PlateVO)notify.getParamObj();
				int notice_id = bundle.getInt("notice_id");
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(notice_id);
			}
			plate_name_text.setText(plate.getPlateName());
			titleText.setText(plate.getPlateName());
			board_card_count_text.setText(plate.getBoardCardCount()+"");
			active_card_count_text.setText(plate.getActiveCardCount()+"");
		bitmapManager.loadPicture(WebviewUtil.getInstance().getImage(ctx, plate.getViewImg()), plate_img, plate_img.getLayoutParams().width, plate_img.getLayoutParams().height);
		// Logged-in users send their account and see sign and follow states taken from the plate;
		// guests send the device IMEI from Setting as the account, and their sign text is only
		// greyed, not disabled, so a click still reaches the handler, which shows the login toast.
		if(user!=null){
			account=user.getAccount();
		if(plate.isSign()){
			sign_text.setEnabled(false);
			sign_text.setTextColor(getResources().getColor(R.color.gary));
			sign_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sign_g, 0, 0, 0);
		}else{
			sign_text.setEnabled(true);
			sign_text.setTextColor(getResources().getColor(R.color.sign_color));
			sign_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sign, 0, 0, 0);
		}
		if(plate.isAttention()){
			add_attention_text.setText("取消关注");
			add_attention_text.setTextColor(getResources().getColor(R.color.gary));
		}else{
			add_attention_text.setText("+  关注");
			add_attention_text.setTextColor(getResources().getColor(R.color.sign_color));
		}
		}else{//不登录
			account=Setting.getImei();
			sign_text.setTextColor(getResources().getColor(R.color.gary));
			sign_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sign_g, 0, 0, 0);
			add_attention_text.setText("+  关注");
			add_attention_text.setTextColor(getResources().getColor(R.color.sign_color));
		}
		
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the load starts, so later resumes keep the current list until
		// something sets it again.
		if(is_refresh){
			 is_stop = false;
			 data.clear();
			 if (adapter != null) {
			 	adapter.notifyDataSetChanged();
			 }
			 page_number=1;
			is_refresh=false;
			AsyncDataLoader adl = new AsyncDataLoader(asyncCallback);
			adl.execute();
		}
		 
	}
	
	private void setLinsters(){
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		sign_text.setOnClickListener(clickListener);
		add_attention_text.setOnClickListener(clickListener);
		bordapply_text.setOnClickListener(clickListener);
		
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Clearing data and notifying before the request empties the list on screen, and
				// is_stop is reset so paging can run again from page 1.
				is_stop = false;
				data.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page_number=1;
				AsyncDataLoader adl = new AsyncDataLoader(asyncCallback);
				adl.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (!is_stop) {
					
					AsyncDataLoader adl = new AsyncDataLoader(asyncCallback);
					adl.execute();
				} else {
					ToastUtil.show(ctx, "没有更多帖子");
					mPullRefreshScrollView.onRefreshComplete();
				}

			}
		});
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		// One result field is shared by every run of this callback; onStart resets it so a failed
		// post leaves null for checkResult instead of the previous response.
		String result=null;
		@Override
		public void onPrepare() {
			dialog.setMessage("加载中...");
			dialog.show();
		}
	
		@Override
		public void onStart() {
			result=null;
			try{
			JSONObject paramObj=new JSONObject();
			paramObj.put("page_size", page_size);
			paramObj.put("page_number", page_number);
			paramObj.put("board_id", plate.getId());
			paramObj.put("account", account);
			// Any exception, including a failure while building the JSON, is only printed and
			// leaves result null.
			result=httpUtil.post("/loadcard", paramObj);
			
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		@Override
		public void onFinish() {
			dialog.dismiss();
			// The dialog and pull indicator are closed before the result check, so they end even
			// when the request failed.
			mPullRefreshScrollView.onRefreshComplete();
			if(ResultUtil.getInstance().checkResult(result,ctx)){
			List<PostsVO> data_ = SynchronizationUtil.json2PostList(result);
			 data.addAll(data_);
			 // A page of exactly page_size posts may be followed by more, so page_number advances;
			 // any other count, including 0, ends paging. Example: 25 posts takes page_number from
			 // 1 to 2, while 12 posts sets is_stop and the next pull-up only shows the toast.
			 if (data_.size() != page_size) {
			 is_stop = true;
			 } else {
			page_number++;
			}
			
			// The adapter is created once over the data list; later pages only need a change
			// notification.
			if (adapter != null&& data != null) {
				adapter.notifyDataSetChanged();
			} else {
					adapter = new PostsAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
			}
   }   
     }
   };
   /**
    * 版块签到回调
    */
   private AsyncDataLoader.Callback signCallback = new AsyncDataLoader.Callback() {
	   String result;
	     @Override
		public void onPrepare() {
		dialog.setMessage("正在签到...");
		dialog.show();
		}
	     
	     @Override
		public void onStart() {
		result=null;
		try {
		    JSONObject paramObj=new JSONObject();
		    paramObj.put("board_id", plate.getId());
		    result=httpUtil.post("/boardsign", paramObj,true);
		}catch (Exception e) {
	 		e.printStackTrace();
	 		}
		}
	     
		@Override
		public void onFinish() {
			dialog.dismiss();
			// Only the board id is sent for signing; on success the sign text is greyed and
			// disabled so it cannot be pressed again on this screen.
			if(ResultUtil.getInstance().checkResult(result	, ctx)){
			sign_text.setEnabled(false);
			sign_text.setTextColor(getResources().getColor(R.color.gary));
			sign_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sign_g, 0, 0, 0);
		}
		
		}
	};
	
	/**
	 * 关注版块
	 */
	   
	private AsyncDataLoader.Callback addAttentionCallback = new AsyncDataLoader.Callback() {
		   
		   String result;
		     @Override
			public void onPrepare() {
			dialog.setMessage("关注中...");
			dialog.show();
			}
		@Override
		public void onStart() {
			result=null;
			
			try {
			    JSONObject paramObj=new JSONObject();
			   paramObj.put("board_id", plate.getId());
			   result=httpUtil.post("/boardattention", paramObj, true);
			}catch (Exception e) {
		 		e.printStackTrace();
			}
		}

			@Override
			public void onFinish() {
				dialog.dismiss();
				if(ResultUtil.getInstance().checkResult(result	, ctx)){
					// The same /boardattention request is sent whichever state the board is in;
					// after success the local flag is flipped from its current value and the
					// button text follows it, so plate stays in step with what is shown.
					if(plate.isAttention()){
						plate.setAttention(false);
						add_attention_text.setText("+  关注");
						add_attention_text.setTextColor(getResources().getColor(R.color.sign_color));
					}else{
						plate.setAttention(true);
						add_attention_text.setText("取消关注");
						add_attention_text.setTextColor(getResources().getColor(R.color.gary));
					}
				}
			}
		};
	/**
	 * 版块页的按钮监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks from all five header views registered in setLinsters come here and are told
			// apart by view id.
			int id = v.getId();
			

			if (id == R.id.titleLeft) {
				finish();
			} else if (id == R.id.titleRight) {
				//发帖子
				WindowsUtil.getInstance().goPostsPubActivity(ctx, plate);
			} else if(id==R.id.sign_text){
				//签到回调
				if(user!=null){
				// Runs only for a logged-in user; guests get the toast below and no request is
				// sent.
				AsyncDataLoader adl = new AsyncDataLoader(signCallback);
				adl.execute();
				}else{
					ToastUtil.show(ctx, "登陆后才能签到");
				}
			}
			else if(id==R.id.add_attention_text){
				//关注回调
				if(user!=null){
				// Same login rule as signing: without a user no follow request is made.
				AsyncDataLoader adl = new AsyncDataLoader(addAttentionCallback);
				adl.execute();
				}else{
					ToastUtil.show(ctx, "登陆后才能加关注");
				}
			}
			
			else if(id == R.id.bordapply_text){
				//版块申请
				WindowsUtil.getInstance().goBordApplyActivity(ctx,plate);
			}

		}
	};
}
