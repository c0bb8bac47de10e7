/*
 * Shows the group passed in the launching intent (name, manager name, image) and sends a moderator
 * application with a remark. onCreate creates the HTTP helper and the bitmap manager before
 * initView, which reads the "group" extra and loads the image through that manager. The right
 * title button checks the remark, then starts an AsyncDataLoader whose callback shows the progress
 * dialog, posts to "/groupapply" and, if the result check passes, closes the screen. The left
 * button only closes it.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.xjykdx.R;

import org.json.JSONObject;

public class GroupManagerApplyActivity extends BaseActivity{
	private Context ctx;
	private HttpUtil httpUtil;
	private ImageButton titleLeft;
	private ImageButton titleRight;
	private ImageView group_img;
	private TextView group_name_text;
	private TextView moderator_name_text;
	private EditText remark_text;
	private GroupVO group;

	private MyProgressDialog dialog;
	private BitmapManager bmpManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouo_apply_view);
		ctx = this;
		Setting.setSettings(ctx);
		httpUtil=new HttpUtil(ctx);
		// bmpManager has to exist before initView runs, because initView loads the group image
		// through it.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default));
		initView();
		setLinsters();

	}

	private void initView(){
		titleLeft=(ImageButton)findViewById(R.id.titleLeft);
		titleRight=(ImageButton)findViewById(R.id.titleRight);
		group_img=(ImageView)findViewById(R.id.group_img);
		group_name_text=(TextView)findViewById(R.id.group_name_text);
		moderator_name_text=(TextView)findViewById(R.id.moderator_name_text);

		remark_text=(EditText)findViewById(R.id.remark_text);
		dialog = MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The fields are filled only when extras exist. Otherwise group stays null.
			group = (GroupVO) bundle.getSerializable("group");
			group_name_text.setText(group.getName());
			moderator_name_text.setText(group.getManagerName());
			// The image is requested at the ImageView's layout-param width and height.
			bmpManager.loadPicture(WebviewUtil.getInstance().getImage(ctx,group.getImg_path()), group_img, group_img.getLayoutParams().width, group_img.getLayoutParams().height);
		}
	}

	private void setLinsters(){
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				//点击返回
				GroupManagerApplyActivity.this.finish();
				break;
			case R.id.titleRight:
				//保存
				save();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 保存
	 */
	private void save(){
		// Only an empty remark is rejected. A remark of spaces, such as "  ", passes this check.
		if(TextUtils.isEmpty(remark_text.getText().toString())){
			ToastUtil.show(ctx, "备注不能为空");
		}else{
			new AsyncDataLoader(saveCallback).execute();//多线程异步调用
		}

	}
	//保存
	private AsyncDataLoader.Callback saveCallback = new AsyncDataLoader.Callback() {
		// result carries the server reply from onStart to onFinish. It stays null when the post
		// throws, and checkResult then receives null.
		String result = null;
		@Override
		public void onStart() {
			try {
				JSONObject paramObj=new JSONObject();
				paramObj.put("group_id", group.getId());
				// The remark is Base64-encoded before it is sent. The group id is sent unchanged.
				paramObj.put("remark", Base64Util.getInstance().encode(remark_text.getText().toString()));
				result = httpUtil.post("/groupapply", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare() {
			dialog.setMessage("正在申请版主...");
			dialog.show();
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			// The activity closes only when checkResult accepts the reply. Otherwise the screen
			// stays open so the user can save again.
			if(ResultUtil.getInstance().checkResult(result,ctx)){
				finish();
			}
		}
	};
}
