/*
 * Detail screen for a points-shop item. It reads the ShopVO passed under "shop" and shows the
 * item's HTML page in a WebView, together with the points it needs and its remaining stock. The
 * exchange button compares the user's points with the price before opening the exchange form. The
 * user comes from Setting once in onCreate, so a later change there is not seen until the screen
 * is created again.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ShopVO;
import com.dorlerex.wmh.vo.UserVO;

/**
 * 积分商品详情
 */
public class ShopDetailActivity extends BaseActivity {

	private Context ctx;
	private WebView shop_web;
	private ImageButton titleLeft;
	private TextView score_text,exchange_text,stock_text;
	private MyProgressDialog dialog;
	private ShopVO vo;
	private UserVO user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_detail_view);
		
		ctx=this;
		
		Setting.setSettings(ctx);
		user=Setting.getUser();
		
		initView();
		
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton) this.findViewById(R.id.titleLeft);
		shop_web = (WebView) this.findViewById(R.id.shop_web);
		score_text = (TextView) this.findViewById(R.id.score_text);
		exchange_text = (TextView) this.findViewById(R.id.exchange_text);
		stock_text=(TextView) this.findViewById(R.id.stock_text);
		
		dialog = MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);
		
		Bundle bundle=this.getIntent().getExtras();
		
		// Without extras nothing is loaded and vo stays null.
		if(bundle!=null){
			vo = (ShopVO) bundle.getSerializable("shop");
			shop_web.loadUrl(WebviewUtil.getInstance().getShop(ctx,
					vo.getHtmlPath()));
			WebViewClient webViewClient = new WebViewClient();
			webViewClient.shouldOverrideUrlLoading(shop_web,
					WebviewUtil.getInstance().getShop(ctx, vo.getHtmlPath()));
			shop_web.setWebViewClient(webViewClient);
			WebSettings webSettings = shop_web.getSettings();
			WebviewUtil.setWeb(webSettings, shop_web, ctx);

			score_text.setText("积分 "+vo.getNeedScore());
			// Remaining stock is stock minus sales, so 50 stocked and 12 sold shows 38.
			stock_text.setText("库存："+(vo.getStock()-vo.getSales())+"件");
		}
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		exchange_text.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				finish();
				break;
			case R.id.exchange_text:
				if(user!=null){
					// The user's points minus the price. For example, 100 points against a
					// 120-point item gives -20 and the shortage toast, while an exact match gives
					// 0 and goes on to the exchange form.
					int score=user.getIntegral()-vo.getNeedScore();
					if(score<0){
						ToastUtil.show(ctx, "积分不足，不能兑换");
					}else{
						WindowsUtil.getInstance().goShopExchangeActivity(ctx, vo);
					}
				}else{
					// When Setting gave no user, the login/register screen opens instead of the
					// exchange.
					WindowsUtil.getInstance().goLoginRegisterActivity(ctx);
				}
				
				break;
			default:
				break;
			}
		}
	};
}
