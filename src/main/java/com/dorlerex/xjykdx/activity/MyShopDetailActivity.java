/*
 * Shows one exchanged-goods record that arrives as a serialized ShopVO under the "shop" extra. The
 * text labels are filled once in initView, the back button finishes the screen, and tapping the
 * product name opens the goods detail screen with the same record.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.ShopVO;

public class MyShopDetailActivity extends BaseActivity
{
	private Context ctx;
	
	private ImageButton titleLeft;
	
	private TextView shop_name_text;		//商品名称
	private TextView change_score_text;		//兑换积分
	private TextView statu_text;			//商品状态
	private TextView ydate_text;			//发货时间
	private TextView change_date_text;		//兑换时间
	private TextView linkman_text;			//联系人
	private TextView linkphone_text;		//联系电话
	private TextView address_text;			//收货地址
	private TextView remark_text;			//备注
	
	/**
	 * Stays null when the intent carries no extras, and in that case the labels keep their layout
	 * defaults.
	 */
	private ShopVO vo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_detail_view);
		ctx = this;
		initView();
		setLinsters();
	}

	private void initView()
	{
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		shop_name_text = (TextView)findViewById(R.id.shop_name_text);
		change_score_text = (TextView)findViewById(R.id.change_score_text);
		statu_text = (TextView)findViewById(R.id.statu_text);
		ydate_text = (TextView)findViewById(R.id.ydate_text);
		change_date_text = (TextView)findViewById(R.id.change_date_text);
		linkman_text = (TextView)findViewById(R.id.linkman_text);
		linkphone_text = (TextView)findViewById(R.id.linkphone_text);
		address_text = (TextView)findViewById(R.id.address_text);
		remark_text = (TextView)findViewById(R.id.remark_text);
		
		Bundle bundle = getIntent().getExtras();
		// The record is read only when extras are present; a bundle without "shop" makes vo null
		// and the next line throws.
		if(bundle != null)
		{
			vo = (ShopVO)bundle.getSerializable("shop");
			shop_name_text.setText(vo.getName());
			change_score_text.setText("兑换积分："+vo.getChangeScore());
			// Status "D" shows the waiting-to-ship text and hides the shipping date; any other
			// status shows the shipped text together with the date.
			if(vo.getStatu().equals("D"))
			{
				statu_text.setText("商品状态：待发货");
				ydate_text.setVisibility(View.GONE);
			}
			else
			{
				statu_text.setText("商品状态：已发货");
				ydate_text.setVisibility(View.VISIBLE);
				ydate_text.setText("发货时间："+vo.getyDate());
			}
			change_date_text.setText("兑换时间："+vo.getChangeDate());
			linkman_text.setText("联  系  人："+vo.getLinkman());
			linkphone_text.setText("联系电话："+vo.getLinkphone());
			address_text.setText("收货地址："+vo.getAddress());
			// An empty or null remark is replaced with a fixed placeholder, so the row is never
			// blank.
			if(!TextUtils.isEmpty(vo.getRemark()))
			{
				remark_text.setText("备        注："+vo.getRemark());
			}
			else
			{
				remark_text.setText("备        注：暂无");
			}
		}
	}

	private void setLinsters()
	{
		titleLeft.setOnClickListener(clickListener);
		shop_name_text.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.titleLeft)
			{
				finish();
			}
			else if (id == R.id.shop_name_text)
			{
				// Passes the same ShopVO on, so the detail screen gets this record as received.
				WindowsUtil.getInstance().goShopDetailActivity(ctx,vo);
			}
		}
	};
}
