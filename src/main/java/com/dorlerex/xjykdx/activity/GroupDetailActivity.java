/*
 * Shows one group's details from the launching intent, then lets the user join or leave it and
 * view its members. initView reads a GroupVO from the "group" extra or, failing that, from the
 * NotificationVO under "objParam", fills the header views, picks which of the join and exit
 * buttons to show, and starts asyncCallback to fetch the member list. Each of the three
 * AsyncDataLoader callbacks posts one request, keeps the response in its own result field and acts
 * on it in onFinish; clickListener starts the join and exit ones. The fetched members replace the
 * shared data list, which GrouperAdapter draws as avatars and the member screen receives.
 */
package com.dorlerex.xjykdx.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.HorizontialListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity {
	private Context ctx;
	private HttpUtil httpUtil;
	private ImageButton titleLeft;
	private TextView group_name_text;
	private TextView manager_name_text;
	private ImageView group_img;
	private TextView profile_text;
	private TextView count_text;
	private HorizontialListView list;
	private Button join_btn;
	private Button excit_btn;
	private UserVO user;
	private GroupVO vo;
	private LinearLayout member_layout;
	private TextView groupapply_text;
	/**
	 * Starts empty and is replaced, not added to, when the member request succeeds, so the member
	 * screen opened before then receives an empty list.
	 */
	private List<FriendVO> data = new ArrayList<FriendVO>();
	private GrouperAdapter adapter;
	/**
	 * Set in initView when the logged-in user's id equals the group's manager id, and passed on to
	 * the member screen.
	 */
	private boolean is_groupManager = false;
	private BitmapManager bmpManager;

	private MyProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_detail_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		// user and bmpManager must be ready before initView, which compares user against the
		// manager id and loads the group picture through bmpManager; setLinsters runs after
		// initView because it attaches listeners to the views initView looks up.
		user = Setting.getUser();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pic_bg));
		initView();
		setLinsters();

	}

	private void initView(){
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		group_name_text = (TextView) findViewById(R.id.group_name_text);
		manager_name_text = (TextView) findViewById(R.id.manager_name_text);
		group_img = (ImageView) findViewById(R.id.group_img);
		profile_text = (TextView) findViewById(R.id.profile_text);
		count_text = (TextView) findViewById(R.id.count_text);
		list = (HorizontialListView) findViewById(R.id.list);
		join_btn = (Button) findViewById(R.id.join_btn);
		excit_btn = (Button) findViewById(R.id.excit_btn);
		member_layout = (LinearLayout) findViewById(R.id.member_layout);
		groupapply_text = (TextView) findViewById(R.id.groupapply_text);
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		Bundle bundle = getIntent().getExtras();
		// With no extras vo stays null, so no header text is filled and no member request is sent.
		if(bundle != null){
			vo = (GroupVO) bundle.getSerializable("group");
			// A notification tap carries the group inside the NotificationVO rather than under
			// "group"; the notification with notice_id is then cancelled so it leaves the tray
			// once opened.
			if(vo == null){
				NotificationVO notify=(NotificationVO) bundle.getSerializable("objParam");
				vo= (GroupVO)notify.getParamObj();
				int notice_id = bundle.getInt("notice_id");
				//删除该通知
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
	            nm.cancel(notice_id);
			}

			// Both ids are compared as long values, so two Long objects holding the same number
			// match; with no logged-in user the flag stays false.
			if(user != null && user.getId().longValue() == vo.getManagerId().longValue()){
				is_groupManager  = true;

			}
			group_name_text.setText(vo.getName());
			if(!TextUtils.isEmpty(vo.getManagerName())){
				manager_name_text.setText(vo.getManagerName());
			}else{
				manager_name_text.setText("暂无管理员");
			}
			bmpManager.loadPicture(WebviewUtil.getInstance().getImage(ctx,vo.getImg_path()), group_img, group_img.getLayoutParams().width, group_img.getLayoutParams().height);
			profile_text.setText(vo.getProfile());
			// For example, count 12 and an upper limit of 50 give "成员（12/50）".
			count_text.setText("成员（"+vo.getCount()+"/"+vo.getCountUpper()+"）");
			// Exactly one of the two buttons is shown: exit when getIsJoin is 1, join for any
			// other value; the join and exit callbacks flip them the same way after a successful
			// request.
			if(vo.getIsJoin() == 1){
				excit_btn.setVisibility(View.VISIBLE);
				join_btn.setVisibility(View.GONE);
			}else{
				excit_btn.setVisibility(View.GONE);
				join_btn.setVisibility(View.VISIBLE);
			}
			// Started only after vo is set, because the callback's onStart reads vo.getId().
			new AsyncDataLoader(asyncCallback).execute();//多线程异步调用

		}
	}

	private void setLinsters(){
		titleLeft.setOnClickListener(clickListener);
		join_btn.setOnClickListener(clickListener);
		excit_btn.setOnClickListener(clickListener);
		member_layout.setOnClickListener(clickListener);
		groupapply_text.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				//点击返回
				GroupDetailActivity.this.finish();
				break;
			case R.id.join_btn:
				//加入圈子
				new AsyncDataLoader(joinCallback).execute();//多线程异步调用
				break;
			case R.id.excit_btn:
				//退出圈子
				new AsyncDataLoader(excitCallback).execute();//多线程异步调用
				break;
			case R.id.member_layout:
				//圈子成员
				WindowsUtil.getInstance().goGroupMemberActivity(ctx,data,is_groupManager,vo.getName());
				break;
			case R.id.groupapply_text:
				//申请版主
				WindowsUtil.getInstance().goGroupManagerApplyActivity(ctx,vo);
				break;

			default:
				break;
			}

		}
	};

	//退出圈子
	private AsyncDataLoader.Callback excitCallback = new AsyncDataLoader.Callback(){
		String result = null;
		@Override
		public void onStart() {
			// Cleared on each start so that a failed post leaves null for checkResult rather than
			// the previous click's response.
			result = null;
			try {
				JSONObject paramObj=new JSONObject();
				// Leaving sends both the user and group ids, while joining sends only group_id.
				paramObj.put("user_id",user.getId());
				paramObj.put("group_id", vo.getId());
				result = httpUtil.post("/quitgroup", paramObj,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			// Only a response accepted by checkResult swaps the buttons back to join; otherwise
			// they stay as they were.
			if(ResultUtil.getInstance().checkResult(result,ctx)){
				excit_btn.setVisibility(View.GONE);
				join_btn.setVisibility(View.VISIBLE);
			}
		}
	};
	//加入圈子

	private AsyncDataLoader.Callback joinCallback = new AsyncDataLoader.Callback(){
		String result = null;
		@Override
		public void onStart() {
			result = null;
			try {
				JSONObject paramObj=new JSONObject();
				paramObj.put("group_id", vo.getId());
				result = httpUtil.post("/joingroup", paramObj,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			if(ResultUtil.getInstance().checkResult(result,ctx)){
				excit_btn.setVisibility(View.VISIBLE);
				join_btn.setVisibility(View.GONE);
				//跳转
				if(user != null){
					WindowsUtil.getInstance().goGroupChatActivity(ctx, vo);
				}
			}
		}
	};

	//圈子用户
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback(){
		String result = null;
		@Override
		public void onStart() {
			try {
				JSONObject paramObj=new JSONObject();
				paramObj.put("group_id", vo.getId());
				result = httpUtil.post("/groupusers", paramObj);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onPrepare(){
			// The dialog shown here is dismissed first thing in onFinish, before the result check,
			// so it closes on failure too.
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			if(ResultUtil.getInstance().checkResult(result,ctx)){
				// On success the parsed list replaces data and a fresh adapter is built on it each
				// time; on failure data keeps its previous contents.
				data = SynchronizationUtil.json2FriendList(result);
				adapter = new GrouperAdapter(ctx, data, 0);
				list.setAdapter(adapter);
			}
		}
	};

	/**
	 * Adapter over the member list that shows each member's avatar; its own BitmapManager uses
	 * avatar_default as the placeholder image.
	 */
	class GrouperAdapter extends BaseAdapter{
		private LayoutInflater listContainer;
		private Context ctx;
		private List<FriendVO> data; private BitmapManager bmpManager;
		public GrouperAdapter(Context ctx,List<FriendVO> data,int resource){
			this.data = data;
			this.ctx = ctx;
			listContainer = LayoutInflater.from(ctx);
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default));

		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public FriendVO getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids shift whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder stored as the row's tag saves the findViewById lookup when a row view
			// is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.group_deatil_list_item, null);
				holder.top_img = (ImageView)convertView.findViewById(R.id.top_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			final FriendVO vo = data.get(position);
			// Every bind sets the image, either loading the remote avatar or falling back to
			// avatar_default, so a reused row never keeps the previous member's picture; the local
			// vo here is the member, not the activity's group field.
			if(!TextUtils.isEmpty(vo.getTopImg())){
				bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx,vo.getTopImg()),holder.top_img);
			}else{
				holder.top_img.setImageResource(R.drawable.avatar_default);
			}
			return convertView;
		}
		class ViewHolder{
			public ImageView top_img;
		}
	}


}
