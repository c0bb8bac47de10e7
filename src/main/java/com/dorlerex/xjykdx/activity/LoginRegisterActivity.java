/*
 * Combines login and registration on one screen, where two tabs switch a ViewFlipper between the
 * login page (child 0) and the register page (child 1). Each form is validated locally and then
 * sent to /login or /register through an AsyncDataLoader. Its callback shows a progress dialog,
 * posts the request in onStart and checks the reply in onFinish. A successful registration copies
 * the new account and password into the login fields and starts the login loader, so both paths
 * end in the same login callback. That callback broadcasts a login event through a Handler, saves
 * the user and version code in Setting and returns RESULT_OK. Only when the screen was opened
 * without extras does it also open the main screen.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.ConfigUtil;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginRegisterActivity extends BaseActivity {

	private TextView login_text;
	private TextView register_text;
	private ImageView login_img;
	private ImageView register_img;
	private ViewFlipper view_switch;
	private EditText log_account_edit;
	private LinearLayout log_account_layout;
	private EditText log_pwd_edit;
	private LinearLayout log_pwd_layout;
	private Button login_btn;
	private TextView find_pwd_btn;
	
	private EditText reg_account_edit;
	private LinearLayout reg_account_layout;
	private EditText reg_pwd_edit;
	private LinearLayout reg_pwd_layout;
	private EditText reg_nick_edit;
	private LinearLayout reg_nick_layout;
	private EditText reg_phone_edit;
	private LinearLayout reg_phone_layout;
	private EditText reg_email_edit;
	private LinearLayout reg_email_layout;
	private LinearLayout reg_sex_layout;
	private Button register_btn;
	
	private TextView titleText;
	private ImageButton titleLeft;
	private RadioGroup sex_radio;

	private MyProgressDialog progressDialog;
	private Context ctx;
	private HttpUtil httpUtil;
	private PackageInfo info;
	
	/**
	 * Set in initView when the starting intent carries no extras; it decides whether a successful
	 * login also opens the main screen.
	 */
	private boolean flag=false;
	
	/**
	 * Sex sent at registration; it keeps this default until the radio group reports another
	 * checked button.
	 */
	private String sex="男";
	
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab clicks toggle the indicator images and the title and show page 0 for login or
			// page 1 for registration; the other ids start the matching action.
			int id=v.getId();
			if(id==R.id.login_text){
				login_img.setVisibility(View.VISIBLE);
				register_img.setVisibility(View.INVISIBLE);
				titleText.setText("登陆");
				view_switch.setDisplayedChild(0);
			}else if(id==R.id.register_text){
				login_img.setVisibility(View.INVISIBLE);
				register_img.setVisibility(View.VISIBLE);
				titleText.setText("注册");
				view_switch.setDisplayedChild(1);
			}else if(id==R.id.titleLeft){
				finish();
			}else if(id==R.id.login_btn){
				login();
			}else if(id==R.id.register_btn){
				register();
			}else if(id==R.id.find_pwd_btn){
				WindowsUtil.getInstance().goFindPwdActivity(ctx);
			}
		}
	};
	
	private AsyncDataLoader.Callback registerCallback=new AsyncDataLoader.Callback() {
		
		// Holds the /register reply from onStart for onFinish; it is kept by this callback object,
		// so a request that throws leaves the previous value in place.
		String result=null;
		
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在注册...");
			progressDialog.show();
		}
		
		@Override
		public void onStart() {
			try {
				JSONObject paramObj=new JSONObject();
				// Registration values are Base64-encoded through Base64Util, while the login
				// request sends account and password unencoded.
				paramObj.put("account", Base64Util.getInstance().encode(reg_account_edit.getText().toString()));
				paramObj.put("password", Base64Util.getInstance().encode(reg_pwd_edit.getText().toString()));
				paramObj.put("name", Base64Util.getInstance().encode(reg_nick_edit.getText().toString()));
				paramObj.put("sex", Base64Util.getInstance().encode(sex));
				// Optional email and phone go as empty strings when blank instead of encoding an
				// empty value.
				if(!TextUtils.isEmpty(reg_email_edit.getText().toString())){
					paramObj.put("email", Base64Util.getInstance().encode(reg_email_edit.getText().toString()));
				}else{
					paramObj.put("email", "");
				}
				if(!TextUtils.isEmpty(reg_phone_edit.getText().toString())){
					paramObj.put("telphone", Base64Util.getInstance().encode(reg_phone_edit.getText().toString()));
				}else{
					paramObj.put("telphone", "");
				}
				// company_key comes from the configuration loaded by ConfigUtil and is also sent
				// with each login.
				paramObj.put("company_key", ConfigUtil.getInstance().loadConfig(ctx).getCompanyKey());
				
				// The version code travels as a string argument to postControl alongside the JSON
				// body.
				result=httpUtil.postControl("/register",paramObj, info.versionCode + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// The registration reply goes through the same checkLoginResult check as a login
			// reply.
			if(ResultUtil.getInstance().checkLoginResult(result,ctx)){
				
				// The copy is needed because loginCallback reads only log_account_edit and
				// log_pwd_edit; without it the automatic login would send whatever the login page
				// held.
				log_account_edit.setText(reg_account_edit.getText().toString());
				log_pwd_edit.setText(reg_pwd_edit.getText().toString());
				
				new AsyncDataLoader(loginCallback).execute();
				
			}
		}
	};
	
	/**
	 * Shared by the login button and the automatic login that follows a successful registration.
	 */
	private AsyncDataLoader.Callback loginCallback=new AsyncDataLoader.Callback() {
		
		String result=null;
		
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在登陆...");
			progressDialog.show();
		}
		
		@Override
		public void onStart() {
			try {
				JSONObject paramObj=new JSONObject();
				paramObj.put("account", log_account_edit.getText().toString());
				paramObj.put("password", log_pwd_edit.getText().toString());
				paramObj.put("company_key", ConfigUtil.getInstance().loadConfig(ctx).getCompanyKey());
				
				result=httpUtil.postControl("/login",paramObj, info.versionCode + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			if(ResultUtil.getInstance().checkLoginResult(result,ctx)){
				try {
					// The broadcast goes through sendLoginHandler's message queue instead of being
					// sent inline, so it runs on the handler's thread in a later pass of its loop.
					Message msg=sendLoginHandler.obtainMessage();
					sendLoginHandler.sendMessage(msg);
					
					JSONObject dataObj=JsonUtils.getJSONObject("data", result);
					UserVO user=SynchronizationUtil.getUserVO(dataObj.toString());
					user.setAccount(log_account_edit.getText().toString());
					user.setPassword(log_pwd_edit.getText().toString());
					Setting.setVersionCode(info.versionCode + "");
					Setting.putUser(user);
					
					// RESULT_OK with an empty intent tells a caller that started this screen for a
					// result that login succeeded.
					Intent resultIntent=new Intent();
					setResult(RESULT_OK,resultIntent);
					
					// With flag false the screen just finishes and returns to whichever screen
					// opened it.
					if(flag){
						WindowsUtil.getInstance().goMainActivity(ctx);
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity; handleMessage ignores the message contents and only sends the login broadcast.
	 */
	Handler sendLoginHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Intent intent = new Intent();
				intent.setAction("com.intent.action.SystemReceiver");
				Bundle bundle = new Bundle();
				bundle.putString("type", "SERVICE_BROADCAST_LOGIN");
				intent.putExtras(bundle);
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_view);
		this.ctx=this;
		httpUtil=new HttpUtil(ctx);
		
		Setting.setSettings(ctx);
		
		initView();
		setLinsters();
	}
	
	private void initView(){
		titleLeft=(ImageButton) findViewById(R.id.titleLeft);
		titleText=(TextView) findViewById(R.id.titleText);
		login_text=(TextView) findViewById(R.id.login_text);
		register_text=(TextView) findViewById(R.id.register_text);
		login_img=(ImageView) findViewById(R.id.login_img);
		register_img=(ImageView) findViewById(R.id.register_img);
		view_switch=(ViewFlipper) findViewById(R.id.view_switch);
		
		log_account_edit=(EditText) findViewById(R.id.log_account_edit);
		log_pwd_edit=(EditText) findViewById(R.id.log_pwd_edit);
		log_account_layout=(LinearLayout) findViewById(R.id.log_account_layout);
		log_pwd_layout=(LinearLayout) findViewById(R.id.log_pwd_layout);
		login_btn=(Button) findViewById(R.id.login_btn);
		find_pwd_btn=(TextView) findViewById(R.id.find_pwd_btn);
		// Parsed with Html.fromHtml so the underline tag renders as underlined text.
		find_pwd_btn.setText(Html.fromHtml("<u>忘记密码？</u>"));
		
		reg_account_edit=(EditText) findViewById(R.id.reg_account_edit);
		reg_pwd_edit=(EditText) findViewById(R.id.reg_pwd_edit);
		reg_nick_edit=(EditText) findViewById(R.id.reg_nick_edit);
		reg_phone_edit=(EditText) findViewById(R.id.reg_phone_edit);
		reg_email_edit=(EditText) findViewById(R.id.reg_email_edit);
		sex_radio=(RadioGroup) findViewById(R.id.sex_radio);
		register_btn=(Button) findViewById(R.id.register_btn);
		
		reg_account_layout=(LinearLayout) findViewById(R.id.reg_account_layout);
		reg_pwd_layout=(LinearLayout) findViewById(R.id.reg_pwd_layout);
		reg_nick_layout=(LinearLayout) findViewById(R.id.reg_nick_layout);
		reg_email_layout=(LinearLayout) findViewById(R.id.reg_email_layout);
		reg_sex_layout=(LinearLayout) findViewById(R.id.reg_sex_layout);
		reg_phone_layout=(LinearLayout) findViewById(R.id.reg_phone_layout);
		
		progressDialog=MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The screen starts on the login page.
		view_switch.setDisplayedChild(0);
		
		// Opened without extras: go to the main screen after a successful login
		Bundle bundle=getIntent().getExtras();
		if(bundle==null){
			flag=true;
		}
		
	}

	private void setLinsters(){
		login_btn.setOnClickListener(clickListener);
		titleLeft.setOnClickListener(clickListener);
		login_text.setOnClickListener(clickListener);
		register_text.setOnClickListener(clickListener);
		register_btn.setOnClickListener(clickListener);
		reg_sex_layout.setOnClickListener(clickListener);
		find_pwd_btn.setOnClickListener(clickListener);
		
		// Only btn_boy and btn_girl change sex; any other checked id leaves the previous value.
		sex_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.btn_boy){
					sex="男";
				}else if(checkedId==R.id.btn_girl){
					sex="女";
				}
			}
		});
	}
	
	private void register(){
		if(TextUtils.isEmpty(reg_account_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "账号不能为空", reg_account_layout);
			return;
		}
		
		// The length must be 6 to 20 characters inclusive: a 5-character account such as abcde is
		// rejected and a 20-character one passes.
		if(reg_account_edit.getText().toString().length()<6 || reg_account_edit.getText().toString().length()>20){
			ToastUtil.shakeTip(ctx, "账号长度大于5小于20", reg_account_layout);
			return;
		}
		
		if(TextUtils.isEmpty(reg_pwd_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "密码不能为空", reg_pwd_layout);
			return;
		}
		
		if(TextUtils.isEmpty(reg_nick_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "昵称不能为空", reg_nick_layout);
			return;
		}
		
		// Email and phone are optional and are validated only when non-empty.
		if(!TextUtils.isEmpty(reg_email_edit.getText().toString()))if(!isEmail(reg_email_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "邮箱格式不正确", reg_email_layout);
			return;
		}
		
		if(!TextUtils.isEmpty(reg_phone_edit.getText().toString())){
			if(!isPhoneNum(reg_phone_edit.getText().toString())){
				ToastUtil.shakeTip(ctx, "手机号格式不正确", reg_phone_layout);
				return;
			}
		}
		
		new AsyncDataLoader(registerCallback).execute();
	}
	
	private void login(){
		if(TextUtils.isEmpty(log_account_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "账号不能为空", log_account_layout);
			return;
		}
		
		if(TextUtils.isEmpty(log_pwd_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "密码不能为空", log_pwd_layout);
			return;
		}
		
		new AsyncDataLoader(loginCallback).execute();
	}
	
	public static boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Accepts exactly 11 digits, a 1 followed by 3, 5 or 8, since matches() must cover the whole
	 * string: 13812345678 passes, while 12812345678 and the 10-digit 1381234567 fail.
	 */
	public static boolean isPhoneNum(String tel) {
		String regex ="[1][358]\\d{9}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(tel);
		// An empty number returns false without using the match result.
		if (TextUtils.isEmpty(tel))
			return false;
		else
			return matcher.matches();
	}
	
}
