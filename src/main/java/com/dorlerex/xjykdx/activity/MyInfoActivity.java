/*
 * Shows the signed-in user's profile page (avatar, name, points, app version and an optional
 * badge) and routes taps on its rows to other screens. onCreate loads settings, builds the HTTP
 * helper, looks up the views, fills them from the stored user through setUserInfo, then attaches
 * one shared click listener. Editing the profile is started through the parent activity, and the
 * result comes back through onTabActivityResult, which calls setUserInfo again. The version row
 * runs an AsyncDataLoader whose callback posts to "/checkversion" and opens the update screen from
 * the response.
 */
package com.dorlerex.xjykdx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.wmh.vo.VersionVO;

import org.json.JSONObject;

/**
 * Implements the tab-result listener so the hosting tab activity can forward results of activities
 * that were started through getParent().
 */
public class MyInfoActivity extends BaseActivity implements HomeActivity.OnTabActivityResultListener
{
	private Context ctx;
	
	private LinearLayout version_layout;
	
	private ImageView top_img;
	private TextView name_text;
	private TextView at_me_text;
	private Button edit_info_btn;
	private LinearLayout integral_layout;			//积分兑换
	private LinearLayout electronic_coupons_layout;	//电子优惠券
	private LinearLayout at_me_layout;				//@我
	private LinearLayout message_layout;			//我的消息
	private LinearLayout activity_layout;			//我参与的活动
	private LinearLayout posts_layout;				//我发贴的帖子
	private LinearLayout group_layout;				//我管理的群组
	private LinearLayout msg_remind_layout;
	private LinearLayout attention_fans_layout;
	
	private TextView integral_text;
	private TextView now_version_text;
	private ImageView vip_img;
	
	private HttpUtil httpUtil;
	/**
	 * Set from Setting.getUser() in setUserInfo and read by the click handlers for the user id and
	 * avatar URL.
	 */
	private UserVO user;
	private BitmapManager bmpManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_view);
		ctx = this;
		Setting.setSettings(ctx);
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();
	}

	private void initView()
	{
		top_img = (ImageView)findViewById(R.id.top_img);
		vip_img = (ImageView)findViewById(R.id.vip_img);
		name_text = (TextView)findViewById(R.id.name_text);
		at_me_text = (TextView)findViewById(R.id.at_me_text);
		edit_info_btn = (Button)findViewById(R.id.edit_info_btn);
		integral_layout = (LinearLayout)findViewById(R.id.integral_layout);
		electronic_coupons_layout = (LinearLayout)findViewById(R.id.electronic_coupons_layout);
		at_me_layout = (LinearLayout)findViewById(R.id.at_me_layout);
		message_layout = (LinearLayout)findViewById(R.id.message_layout);
		activity_layout = (LinearLayout)findViewById(R.id.activity_layout);
		posts_layout = (LinearLayout)findViewById(R.id.posts_layout);
		group_layout = (LinearLayout)findViewById(R.id.group_layout);
		integral_text = (TextView)findViewById(R.id.integral_text);
		version_layout = (LinearLayout)findViewById(R.id.version_layout);
		now_version_text = (TextView)findViewById(R.id.now_version_text);
		msg_remind_layout = (LinearLayout)findViewById(R.id.msg_remind_layout);
		attention_fans_layout = (LinearLayout)findViewById(R.id.attention_fans_layout);
		
		// The default avatar bitmap goes to BitmapManager here, before setUserInfo, because
		// setUserInfo uses bmpManager to load the portrait.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(),R.drawable.avatar_default));
		at_me_text.setText("@我");
		setUserInfo();
	}

	/**
	 * Any exception, for example from the package lookup or from a null user type, skips the
	 * remaining steps and is only printed, so the views not yet set keep their earlier content.
	 */
	private void setUserInfo()
	{
		try
		{
			user = Setting.getUser();
			if(!TextUtils.isEmpty(user.getTop_img()))
			{
				// The stored avatar value is resolved to a full image address by WebviewUtil
				// before it is loaded into top_img.
				bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx, user.getTop_img()),top_img);
			}
			else
			{
				top_img.setBackgroundResource(R.drawable.avatar_default);
			}
			name_text.setText(user.getName());
			// The points are wrapped in parentheses, for example 120 is shown as "(120)".
			integral_text.setText("("+user.getIntegral()+")");
			
			PackageInfo pinfo=getPackageManager().getPackageInfo(getPackageName(),0);
			now_version_text.setText("当前版本：v"+pinfo.versionName);
			
			// The badge is shown only when the user type is exactly "KF"; every other value hides
			// it.
			if(user.getUserType().equals("KF"))
			{
				vip_img.setVisibility(View.VISIBLE);
			}
			else
			{
				vip_img.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setLinsters()
	{
		top_img.setOnClickListener(clickListener);
		edit_info_btn.setOnClickListener(clickListener);
		integral_layout.setOnClickListener(clickListener);
		electronic_coupons_layout.setOnClickListener(clickListener);
		at_me_layout.setOnClickListener(clickListener);
		message_layout.setOnClickListener(clickListener);
		activity_layout.setOnClickListener(clickListener);
		posts_layout.setOnClickListener(clickListener);
		group_layout.setOnClickListener(clickListener);
		version_layout.setOnClickListener(clickListener);
		msg_remind_layout.setOnClickListener(clickListener);
		attention_fans_layout.setOnClickListener(clickListener);
	}
	
	/**
	 * A field initializer runs when the activity is constructed, before onCreate, so setLinsters
	 * never attaches a null listener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.edit_info_btn)
			{
				Intent intent = new Intent();
				intent.setClass(ctx, InfoDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Started through the parent activity so the result reaches the tab host, which
				// passes it to onTabActivityResult with request code 1.
				getParent().startActivityForResult(intent,1);
			}
			else if (id == R.id.integral_layout)
			{
				WindowsUtil.getInstance().goShopListActivity(ctx);
			}
			else if (id == R.id.electronic_coupons_layout)
			{
				WindowsUtil.getInstance().goMyShopListActivity(ctx);
			}
			else if (id == R.id.at_me_layout)
			{
				// no action
			}
			else if (id == R.id.message_layout)
			{
				WindowsUtil.getInstance().goMessageGroupActivity(ctx,"我的消息","");
			}
			else if (id == R.id.activity_layout)
			{
				WindowsUtil.getInstance().goMainPageDetailActivity(ctx,"A",user.getId(),true);
			}
			else if (id == R.id.posts_layout)
			{
				WindowsUtil.getInstance().goMainPageDetailActivity(ctx,"P",user.getId(),true);
			}
			else if (id == R.id.group_layout)
			{
				WindowsUtil.getInstance().goMainPageDetailActivity(ctx,"G",user.getId(),true);
			}
			else if (id == R.id.top_img)
			{
				if(!TextUtils.isEmpty(user.getTop_img()))
				{						
					// Appending a comma and splitting always yields an array, for example "a.jpg"
					// becomes "a.jpg," and then ["a.jpg"], because split drops trailing empty
					// strings.
					WindowsUtil.getInstance().goShowPhotoActivity(ctx,(user.getTop_img()+",").split(","),"URL");
				}
			}
			else if (id == R.id.version_layout)
			{
				// Each tap creates a new loader, but all of them share the single asyncCallback
				// instance and its result field.
				new AsyncDataLoader(asyncCallback).execute();
			}
			else if (id == R.id.msg_remind_layout)
			{
				WindowsUtil.getInstance().goMsgRemindMainActivity(ctx);
			}
			else if (id == R.id.attention_fans_layout)
			{
				WindowsUtil.getInstance().goAttentionFansActivity(ctx);
			}
		}
	};
	
	/**
	 * Only request code 1 with RESULT_OK refreshes the profile; other codes or a cancelled edit
	 * leave the screen unchanged.
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data)
	{
		Global.log("info----", "onTabActivityResult");
		switch (requestCode)
		{
		case 1:
			if(resultCode == Activity.RESULT_OK)
				setUserInfo();
			break;
		}
	}
	
	/**
	 * The loader calls onPrepare first, then onStart to fetch, then onFinish to handle the
	 * response held in result.
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback()
	{
		// Written by onStart and read by onFinish; if the post throws, the value left from an
		// earlier run stays here.
		String result;
		@Override
		public void onPrepare()
		{
			ToastUtil.show(ctx, "正在检测版本...");
			// The row stays disabled until onFinish, so repeated taps cannot start overlapping
			// checks.
			version_layout.setEnabled(false);
		}

		@Override
		public void onStart()
		{
			try
			{
				JSONObject paramObj=new JSONObject();
				paramObj.put("client_type", "AC");
				result = httpUtil.post("/checkversion", paramObj);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish()
		{
			try
			{				
				version_layout.setEnabled(true);
				// The data object is read only when ResultUtil accepts the response; otherwise
				// nothing else happens.
				if(ResultUtil.getInstance().checkResult(result, ctx))
				{
					JSONObject obj = JsonUtils.getJSONObject("data", result);
					String code = obj.getString("code");
					// apkPath is sent Base64-encoded and decoded here, while code and remarkPath
					// are used as received.
					String apkPath = Base64Util.getInstance().decode(obj.getString("apkPath"));
					String remarkPath = obj.getString("remarkPath");
					VersionVO vo = new VersionVO();
					vo.setCode(code);
					vo.setApkPath(apkPath);
					vo.setRemarkPath(remarkPath);
					WindowsUtil.getInstance().goUpdateVersionActivity(ctx,vo);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
}
