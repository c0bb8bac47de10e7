/*
 * Screen for writing a mail: it checks that the required fields are filled, sends them in the
 * background and closes once the server result checks out. onCreate builds the HTTP helper and
 * looks up the views before wiring the two title buttons; one finishes the screen and the other
 * calls save. save starts the loader only after every required field passes. The loader callback
 * shows the progress dialog, posts the Base64-encoded fields to /writeletter, then hides the
 * dialog and hands the response to ResultUtil.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.xjykdx.R;

import org.json.JSONObject;

public class WriteMailActivity extends BaseActivity{

	private ImageButton titleLeft,titleRight;//头部
	private EditText title_edit;//标题
	private EditText content_edit;//内容
	private EditText linkman_edit;//联系人
	private EditText link_phone_edit;//联系电话
	private EditText address_edit;//地址
	private CheckBox isopen_check_box;//同意写入信箱中
	
	private MyProgressDialog progressDialog;
	private HttpUtil httpUtil;	
	private Context ctx;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_mail_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		initView();
		// Listeners are set after initView because they attach to the buttons it finds.
		setLinsters();
	}
	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleRight = (ImageButton)findViewById(R.id.titleRight);
		title_edit = (EditText) findViewById(R.id.title_edit);
		content_edit = (EditText)findViewById(R.id.content_edit);
		linkman_edit = (EditText)findViewById(R.id.linkman_edit);
		link_phone_edit=(EditText)findViewById(R.id.link_phone_edit);
		address_edit=(EditText)findViewById(R.id.address_edit);
		isopen_check_box =(CheckBox)findViewById(R.id.isopen_check_box);
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
	}
	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleLeft:
					finish();
					break;
				case R.id.titleRight:
					save();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Checks run in order and stop at the first empty field, so only one tip shows: with a title
	 * but empty content, the content tip shakes and nothing is sent. Address and the checkbox are
	 * optional.
	 */
	private void save(){
		if(TextUtils.isEmpty(title_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "标题不能为空", title_edit);
		}else if(TextUtils.isEmpty(content_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "内容不能为空", content_edit);
		}else if(TextUtils.isEmpty(linkman_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "联系人不能为空", linkman_edit);
		}else if(TextUtils.isEmpty(link_phone_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "联系电话不能为空", link_phone_edit);
		}else{
			// A new loader is made for each send, but all of them share the one callback instance.
			new AsyncDataLoader(loadCallback).execute();
		}
	}
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
		// Holds the response between onStart and onFinish; since the callback is shared, the value
		// stays on it from one send to the next.
		String result = "";
		public void onPrepare() {
			progressDialog.setMessage("正在发送...");
			progressDialog.show();
		}
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				// Each text field is Base64-encoded before it is put, while is_open goes out as a
				// plain boolean.
				paramObj.put("title",Base64Util.getInstance().encode(title_edit.getText().toString()));
				paramObj.put("content",Base64Util.getInstance().encode(content_edit.getText().toString()));
				paramObj.put("linkman", Base64Util.getInstance().encode(linkman_edit.getText().toString()));
				paramObj.put("linkphone", Base64Util.getInstance().encode(link_phone_edit.getText().toString()));
				paramObj.put("address", Base64Util.getInstance().encode(title_edit.getText().toString()));
				// JSONObject.put replaces any earlier value under the same key, so the address
				// field's text is what is sent as address.
				paramObj.put("address", Base64Util.getInstance().encode(address_edit.getText().toString()));
				paramObj.put("is_open",isopen_check_box.isChecked());
				result = httpUtil.post("/writeletter", paramObj, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onFinish() {
			progressDialog.dismiss();
			// The dialog is dismissed first; the screen closes only when checkResult accepts the
			// response, otherwise it stays open with the entered text.
			if(ResultUtil.getInstance().checkResult(result, ctx)){
				finish();
			}
		}
	};
	
}
