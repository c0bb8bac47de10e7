/*
 * Lets the user change their password. The right title button validates the three fields and then
 * runs an AsyncDataLoader that posts the old and new passwords, each Base64-encoded, to
 * "/upassword". The callback's onPrepare shows a progress dialog, and onStart builds the request
 * and keeps the raw response in a field. onFinish hides the dialog and, if ResultUtil accepts the
 * response, writes the new password into the saved user and closes the screen. Setting.setSettings
 * runs in onCreate before anything reads or writes the user.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.UserVO;

import org.json.JSONObject;

/**
 * 更改密码
 * 
 */
public class UpdatePwdActivity extends BaseActivity{
	private Context ctx;
	private ImageButton titleLeft,titleRight;
	private EditText old_pwd_edit,new_pwd_edit,sure_pwd_edit;
	private HttpUtil httpUtil;
	private MyProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		Setting.setSettings(ctx);
		initView();
		setLinsters();
	}
	
	private void initView()
	{		
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		titleRight = (ImageButton)findViewById(R.id.titleRight);
		old_pwd_edit = (EditText)findViewById(R.id.old_pwd_edit);
		new_pwd_edit = (EditText)findViewById(R.id.new_pwd_edit);
		sure_pwd_edit  =(EditText)findViewById(R.id.sure_pwd_edit);
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
	}
	
	private void setLinsters(){
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleLeft:
					finish();
					break;
				case R.id.titleRight:
					save();
					break;
			}
		}
	};
	
	/**
	 * The checks run in order and stop at the first failure, shaking that field with a tip. The
	 * confirmation only has to equal the new password exactly, so two identical non-empty values
	 * pass. The old password is not compared on the device.
	 */
	private void save(){
		if(TextUtils.isEmpty(old_pwd_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "旧密码不能为空", old_pwd_edit);
		}else if(TextUtils.isEmpty(new_pwd_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "新密码不能为空", new_pwd_edit);
		}else if(!sure_pwd_edit.getText().toString().equals(new_pwd_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "请确认密码", sure_pwd_edit);
		}else{
			new AsyncDataLoader(updatePwdCallback).execute();
		}
	}
	
	private AsyncDataLoader.Callback updatePwdCallback = new AsyncDataLoader.Callback() {
		
		// Carries the response from onStart to onFinish. It is assigned only when post returns, so
		// checkResult receives whatever value it held before.
		String result = null;
		
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在修改密码...");
			progressDialog.show();
		}
		
		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("old_password", Base64Util.getInstance().encode(old_pwd_edit.getText().toString()));
				paramObj.put("new_password", Base64Util.getInstance().encode(new_pwd_edit.getText().toString()));
				result = httpUtil.post("/upassword", paramObj,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			if(ResultUtil.getInstance().checkResult(result, ctx))
			{
				UserVO user = Setting.getUser();
				// The plain new password, not the encoded one, is written back, so later calls to
				// Setting.getUser see the updated value.
				user.setPassword(new_pwd_edit.getText().toString());
				Setting.putUser(user);
				finish();
			}
		}
	};
}
