/*
 * Shows an account and password form, checks that both are filled in, and on the login button
 * posts them to the server's /login endpoint through an AsyncDataLoader. The loader callback shows
 * a progress dialog, sends the request in onStart and keeps the raw reply in its result field,
 * which onFinish then checks with ResultUtil. On success it broadcasts a login event and stores
 * the user built from the reply's data object, together with the typed credentials and the app
 * version code, in Setting. It then opens the main screen and closes itself.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.R;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private Button login_btn;
	private EditText account_edit;
	private EditText pwd_edit;
	private MyProgressDialog progressDialog;
	private Context ctx;
	private HttpUtil httpUtil;
	/**
	 * Package info of this app, filled in initView; its versionCode is sent as a string with the
	 * login request and saved after success.
	 */
	private PackageInfo info;
	private LinearLayout account_layout;
	private LinearLayout pwd_layout;
	
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.login_btn){
				login();
			}
		}
	};
	
	private AsyncDataLoader.Callback asyncCallback=new AsyncDataLoader.Callback() {
		
		// Set by onStart and read by onFinish, so onFinish depends on onStart having stored the
		// reply first; because the callback object is reused, a request that throws leaves the
		// previous value in place.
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
				paramObj.put("account", account_edit.getText().toString());
				paramObj.put("password", pwd_edit.getText().toString());
				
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
					Intent intent = new Intent();
					// Implicit broadcast on this action; the type extra tells listeners that a
					// login has happened.
					intent.setAction("com.intent.action.SystemReceiver");
					Bundle bundle = new Bundle();
					bundle.putString("type", "SERVICE_BROADCAST_LOGIN");
					intent.putExtras(bundle);
					sendBroadcast(intent);
					
					JSONObject dataObj=JsonUtils.getJSONObject("data", result);
					// The stored user combines the server's data object with the account and
					// password as currently typed in the fields.
					UserVO user=SynchronizationUtil.getUserVO(dataObj.toString());
					user.setAccount(account_edit.getText().toString());
					user.setPassword(pwd_edit.getText().toString());
					Setting.putUser(user);
					Setting.setVersionCode(info.versionCode + "");
					
					WindowsUtil.getInstance().goMainActivity(ctx);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		this.ctx=this;
		httpUtil=new HttpUtil(ctx);
		Setting.setSettings(ctx);
		
		initView();
		setLinsters();
	}
	
	private void initView(){
		account_edit=(EditText) findViewById(R.id.account_edit);
		pwd_edit=(EditText) findViewById(R.id.pwd_edit);
		login_btn=(Button) findViewById(R.id.login_btn);
		account_layout=(LinearLayout) findViewById(R.id.account_layout);
		pwd_layout=(LinearLayout) findViewById(R.id.pwd_layout);
		progressDialog=MyProgressDialog.createDialog(ctx);
		// The back key may dismiss the progress dialog.
		progressDialog.setCancelable(true);
		
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setLinsters(){
		login_btn.setOnClickListener(clickListener);
	}
	
	private void login(){
		// Each empty field stops the login with a shake hint on its row; the account is checked
		// first, so with both fields empty only the account hint shows.
		if(TextUtils.isEmpty(account_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "账号不能为空", account_layout);
			return;
		}
		
		if(TextUtils.isEmpty(pwd_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "密码不能为空", pwd_layout);
			return;
		}
		
		new AsyncDataLoader(asyncCallback).execute();
	}
	
}
