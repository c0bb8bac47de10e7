/*
 * Walks a user through password recovery on three ViewFlipper pages that are switched only by
 * checking radio buttons. Page one sets type to "TEL" or "EMAIL" and checks the second radio. The
 * radio listener then flips the view and shows the phone or email layout according to type. On the
 * phone path, oneCallback asks "/findpassword" for a code, twoCallback checks it at
 * "/checkpassword" and opens page three, and threeCallback posts the new password to
 * "/resetpassword" and closes the screen. On the email path, a successful "/findpassword" reply
 * jumps straight to page three's email layout. Contact fields and the new password are passed
 * through Base64Util before sending, but the typed code is sent as entered.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPwdActivity extends BaseActivity {
	
	private ImageButton titleLeft;//头部左边按钮
	private RadioGroup find_pwd_radio;//找回密码切换按钮
	private RadioButton two_page_btn,three_page_btn;//第二、第三页切换按钮
	private ViewFlipper view_switch;//页面隐现切换
	private Button phone_btn,email_btn;//第一页选择手机号码或邮箱按钮
	//第二页页面item
	private LinearLayout page1_phonenum_layout;//第二界面手机
	private EditText phonenum_edit;//手机号码
	private Button get_yzm_btn;//获取验证码按钮
	private EditText yzm_edit;//验证码文本框
	private Button phonenum_sure_btn;//确认按钮
	private LinearLayout page1_email_layout;//第二界面邮箱
	private EditText email_edit;//邮箱文本框
	private Button email_sure_btn;//邮箱确认按钮
	//第三页面item
	private LinearLayout page2_phonenum_layout;//第三界面输入密码界面
	private EditText newpwd_edit;//新密码
	private EditText surepwd_edit;//确定密码
	private Button pwd_sure_btn;//确认按钮
	private LinearLayout page2_email_layout;//第三界面提示邮箱已发送界面
	
	private Context ctx;
	
	private HttpUtil httpUtil;
	
	/**
	 * Stays "" until page one is used. The page listener only toggles layouts for "TEL" or
	 * "EMAIL", so with "" both layouts keep whatever visibility the layout file gives them.
	 */
	private String type = "";//邮箱和手机
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		Setting.setSettings(ctx);
		initView();
		setLinsters();
		
	}
	
	private void initView() {
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		find_pwd_radio = (RadioGroup)findViewById(R.id.find_pwd_radio);
		two_page_btn = (RadioButton)findViewById(R.id.two_page_btn);
		three_page_btn = (RadioButton)findViewById(R.id.three_page_btn);
		view_switch = (ViewFlipper)findViewById(R.id.view_switch);
		phone_btn = (Button)findViewById(R.id.phone_btn);
		email_btn = (Button)findViewById(R.id.email_btn);
		//第二页面
		page1_phonenum_layout = (LinearLayout)findViewById(R.id.page1_phonenum_layout);
		phonenum_edit = (EditText)findViewById(R.id.phonenum_edit);
		get_yzm_btn = (Button)findViewById(R.id.get_yzm_btn);
		yzm_edit = (EditText)findViewById(R.id.yzm_edit);
		phonenum_sure_btn = (Button)findViewById(R.id.phonenum_sure_btn);
		page1_email_layout = (LinearLayout)findViewById(R.id.page1_email_layout);
		email_edit = (EditText)findViewById(R.id.email_edit);
		email_sure_btn = (Button)findViewById(R.id.email_sure_btn);
		//第三页面
		page2_phonenum_layout=(LinearLayout)findViewById(R.id.page2_phonenum_layout);
		newpwd_edit = (EditText)findViewById(R.id.newpwd_edit);
		surepwd_edit = (EditText)findViewById(R.id.surepwd_edit);
		pwd_sure_btn = (Button)findViewById(R.id.pwd_sure_btn);
		page2_email_layout = (LinearLayout)findViewById(R.id.page2_email_layout);
		
	}
	
	//第二界面手机号码确认验证逻辑
	private void two() {
		// The phone number is checked first, so the empty-code message appears only once the
		// number is valid, and the request is sent only when both checks pass.
		if(!isPhoneNum(phonenum_edit.getText().toString())) {
			ToastUtil.show(ctx, "请输入正确的手机号码");
		}else if(TextUtils.isEmpty(yzm_edit.getText().toString())) {
			ToastUtil.show(ctx, "请输入收到的验证码");
		}else {
			new AsyncDataLoader(twoCallback).execute();
		}
	}
	
	//第三界面两次密码确认逻辑
	private void three() {
		if(TextUtils.isEmpty(newpwd_edit.getText().toString())) {
			ToastUtil.show(ctx, "新密码不能为空");
		}else if(!newpwd_edit.getText().toString().equals(surepwd_edit.getText().toString())) {
			ToastUtil.show(ctx, "两次密码输入不一致");
			surepwd_edit.setText("");
		}else {
			new AsyncDataLoader(threeCallback).execute();
		}
	}
	
	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		phone_btn.setOnClickListener(clickListener);
		email_btn.setOnClickListener(clickListener);
		get_yzm_btn.setOnClickListener(clickListener);
		email_sure_btn.setOnClickListener(clickListener);
		phonenum_sure_btn.setOnClickListener(clickListener);
		pwd_sure_btn.setOnClickListener(clickListener);
		find_pwd_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This listener is the only place the flipper changes page. The buttons and the
				// callbacks move between pages by checking a radio button, which lands here.
				switch (checkedId) {
				case R.id.one_page_btn:
					view_switch.setDisplayedChild(0);
					break;
				case R.id.two_page_btn:
					view_switch.setDisplayedChild(1);
					// Page two shows exactly one of the phone or email blocks, chosen by the type
					// picked on page one.
					if(type.equals("TEL")){
						page1_phonenum_layout.setVisibility(View.VISIBLE);
						page1_email_layout.setVisibility(View.GONE);
					}else if (type.equals("EMAIL")) {
						page1_phonenum_layout.setVisibility(View.GONE);
						page1_email_layout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.three_page_btn:
					view_switch.setDisplayedChild(2);
					if(type.equals("TEL")) {
						page2_phonenum_layout.setVisibility(View.VISIBLE);
						page2_email_layout.setVisibility(View.GONE);
					}else if(type.equals("EMAIL")){
						page2_phonenum_layout.setVisibility(View.GONE);
						page2_email_layout.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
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
			case R.id.phone_btn://选择手机
				type = "TEL";
				two_page_btn.setChecked(true);
				
				break;
			case R.id.email_btn://选择邮箱
				type = "EMAIL";
				two_page_btn.setChecked(true);
				
				break;
			case R.id.get_yzm_btn://获取验证码
				// Requesting a code needs only a valid phone number; the code field is checked
				// later in two().
				if(!isPhoneNum(phonenum_edit.getText().toString())) {
					ToastUtil.show(ctx, "请填写正确的手机号码");
				}else {
					new AsyncDataLoader(oneCallback).execute();
				}
				break;
			case R.id.phonenum_sure_btn://手机号码确认
				two();
				break;
			case R.id.email_sure_btn://邮箱确认
				// The email path reuses oneCallback, whose onFinish sees type "EMAIL" and goes to
				// page three instead of showing a toast.
				if(!isEmail(email_edit.getText().toString())) {
					ToastUtil.show(ctx, "请填写正确的邮箱");
				}else {
					new AsyncDataLoader(oneCallback).execute();
				}
				break;
			case R.id.pwd_sure_btn://第三页面确认按钮
				three();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 获取验证码。发送验证码或发送重置密码邮件。
	 */
	private AsyncDataLoader.Callback oneCallback = new AsyncDataLoader.Callback() {
		
		// Both the phone and the email fields are sent whatever the choice was; only the type
		// value tells them apart.
		String result = null;
		@Override
		public void onStart() {
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("type", type);
				paramObj.put("telphone", Base64Util.getInstance().encode(phonenum_edit.getText().toString()));
				paramObj.put("email", Base64Util.getInstance().encode(email_edit.getText().toString()));
				result = httpUtil.post("/findpassword", paramObj);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPrepare() {
			
		}
		
		@Override
		public void onFinish() {
			if(ResultUtil.getInstance().checkResult(result, ctx)) {
				// For email, success moves to page three, which then shows the email layout. For
				// phone, the user stays on page two to type the code.
				if(type.equals("EMAIL")) {
					three_page_btn.setChecked(true);
				}else {
					ToastUtil.show(ctx, "已发送验证码至您的手机,请注意查看短信");
				}
			}
		}
		
	};
	
	/**
	 * 验证验证码
	 */
	private AsyncDataLoader.Callback twoCallback = new AsyncDataLoader.Callback() {
		
		String result;
		@Override
		public void onStart() {
			// Cleared before each post so that a request which throws leaves null for onFinish to
			// check, rather than an earlier reply.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("telphone", Base64Util.getInstance().encode(phonenum_edit.getText().toString()));
				paramObj.put("yanz", yzm_edit.getText().toString());
				result = httpUtil.post("/checkpassword", paramObj);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPrepare() {
			
		}
		
		@Override
		public void onFinish() {
			if(ResultUtil.getInstance().checkResult(result, ctx)) {
				// A verified code opens page three, which shows the new-password layout because
				// type is "TEL" on this path.
				three_page_btn.setChecked(true);
			}
		}
		
	};
	
	/**
	 * 重置新密码
	 */
	private AsyncDataLoader.Callback threeCallback = new AsyncDataLoader.Callback() {
		
		String result;
		@Override
		public void onStart() {
			// three() has already ensured the new password is non-empty and matches its
			// confirmation before this request is built.
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("type", type);
				paramObj.put("new_password", Base64Util.getInstance().encode(newpwd_edit.getText().toString()));
				paramObj.put("telphone", Base64Util.getInstance().encode(phonenum_edit.getText().toString()));
				paramObj.put("email", Base64Util.getInstance().encode(email_edit.getText().toString()));
				result = httpUtil.post("/resetpassword", paramObj);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPrepare() {
			
		}
		
		@Override
		public void onFinish() {
			// On success the activity closes itself, so the user returns to the previous screen.
			if(ResultUtil.getInstance().checkResult(result, ctx)) {
				ToastUtil.show(ctx, "修改密码成功");
				finish();
			}
		}
		
	};
	
	
	/**
	 * 邮箱验证
	 */
	public static boolean isEmail(String email)   
	{   
	  String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	  Pattern pattern = Pattern.compile(regex);
	  Matcher matcher = pattern.matcher(email);
	  return matcher.matches();
	}
	/**
	 * 手机号码验证
	 */
	public static boolean isPhoneNum(String tel) {
		// Requires exactly 11 digits starting with 1 and then 3, 5 or 8. For example "13812345678"
		// matches, and "14812345678" fails on its second digit.
		String regex = "[1][358]\\d{9}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(tel);
		// An empty string is rejected without consulting the matcher.
		return TextUtils.isEmpty(tel) ? false : matcher.matches();
	}

}
