/*
 * Form for exchanging points for a shop item. It shows the item name from the "shop" extra, checks
 * the contact, phone and address fields, and then posts the order to "/exchangeshop" through
 * AsyncDataLoader. In exchangeCallback, onPrepare shows a progress dialog, onStart builds and
 * sends the request, and onFinish hides the dialog and closes the screen when ResultUtil accepts
 * the response. The user read from Setting in onCreate supplies the user id.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.AsyncDataLoader.Callback;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ShopVO;
import com.dorlerex.wmh.vo.UserVO;

import org.json.JSONObject;

public class ShopExchangeActivity extends BaseActivity{
	
	private Context ctx;
	private ImageButton titleLeft;
	private TextView shop_name_text;	
	/**
	 * Only getText is called on these fields, so any TextView subtype in the layout works.
	 */
	private TextView linkman_edit,link_phone_edit,address_edit,remark_edit,exchange_text;
	private ShopVO shop;
	private HttpUtil httpUtil;
	private MyProgressDialog dialog;
	private UserVO user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exchange_view);
		
		ctx = ShopExchangeActivity.this;
		
		httpUtil = new HttpUtil(ctx);
		
		Setting.setSettings(ctx);
		user=Setting.getUser();
		
		initView();
		
		setLinsters();
	}
	
	private void initView(){
		titleLeft=(ImageButton) this.findViewById(R.id.titleLeft);
		shop_name_text=(TextView) this.findViewById(R.id.shop_name_text);
		
		linkman_edit=(TextView) this.findViewById(R.id.linkman_edit);
		link_phone_edit=(TextView) this.findViewById(R.id.link_phone_edit);
		address_edit=(TextView) this.findViewById(R.id.address_edit);
		remark_edit=(TextView) this.findViewById(R.id.remark_edit);
		exchange_text=(TextView) this.findViewById(R.id.exchange_text);
		
		dialog = MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);
		
		Bundle bundle=this.getIntent().getExtras();
		
		if(bundle!=null){
			shop=(ShopVO) bundle.getSerializable("shop");
			
			shop_name_text.setText(shop.getName());
		}
	}
	
	private void setLinsters(){
		titleLeft.setOnClickListener(clickListener);
		exchange_text.setOnClickListener(clickListener);
	}
	
	private OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				finish();
				break;
			case R.id.exchange_text:
				exchange();
				break;
			}
		}
	};
	
	private void exchange(){
		// The checks run in order and stop at the first empty field, which is shaken with a tip.
		// Remark is optional and never checked.
		if(TextUtils.isEmpty(linkman_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "联系人不能为空", linkman_edit);
		}else if(TextUtils.isEmpty(link_phone_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "联系电话不能为空", link_phone_edit);
		}else if(TextUtils.isEmpty(address_edit.getText().toString())){
			ToastUtil.shakeTip(ctx, "收货地址不能为空", address_edit);
		}else{
			// Each submission creates a new AsyncDataLoader, but all of them share the one
			// callback instance and its result field.
			new AsyncDataLoader(exchangeCallback).execute();
		}
	}
	
	private Callback exchangeCallback=new Callback() {
		// Carries the response from onStart to onFinish. If building or posting throws, it keeps
		// its previous value, which is null on the first attempt.
		String result;
		
		@Override
		public void onStart() {
			try {
				JSONObject paramObj=new JSONObject();
				
				paramObj.put("user_id", user.getId());
				paramObj.put("shop_id", shop.getId());
				// The free-text fields are Base64-encoded through Base64Util, while the two ids
				// are sent as they are.
				paramObj.put("linkman", Base64Util.getInstance().encode(linkman_edit.getText().toString()));
				paramObj.put("linkphone", Base64Util.getInstance().encode(link_phone_edit.getText().toString()));
				paramObj.put("address", Base64Util.getInstance().encode(address_edit.getText().toString()));
				paramObj.put("remark", Base64Util.getInstance().encode(remark_edit.getText().toString()));
				
				result=httpUtil.post("/exchangeshop", paramObj, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPrepare() {
			dialog.setMessage("兑换中...");
			dialog.show();
		}
		
		@Override
		public void onFinish() {
			dialog.dismiss();
			// The screen closes only when checkResult returns true. Otherwise the form stays
			// filled in for another try.
			if(ResultUtil.getInstance().checkResult(result, ctx)){
				ShopExchangeActivity.this.finish();
			}
		}
	};
}
