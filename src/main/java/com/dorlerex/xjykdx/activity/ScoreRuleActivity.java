/*
 * Shows the scoring-rule page in a WebView, and the left title button closes the screen. onCreate
 * sets the layout, then initView loads the page address from WebviewUtil, then setLinsters wires
 * up the back button.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dorlerex.wmh.tools.WebviewUtil;

public class ScoreRuleActivity extends BaseActivity{

	private Context ctx;
	private WebView webView;
	private ImageButton titleLeft;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.score_gz_view);

		ctx=this;
		
		initView();
		
		setLinsters();
	}
	
	private void initView(){
		titleLeft=(ImageButton) this.findViewById(R.id.titleLeft);
		webView=(WebView) this.findViewById(R.id.webview);
		webView.loadUrl(WebviewUtil.getInstance().getScoreRule(ctx));
		WebViewClient webViewClient = new WebViewClient();
		webViewClient.shouldOverrideUrlLoading(webView,
				WebviewUtil.getInstance().getScoreRule(ctx));
		// WebviewUtil.setWeb applies its settings after loadUrl has already started loading.
		WebSettings webSettings=webView.getSettings();
		WebviewUtil.setWeb(webSettings, webView, ctx);
	}
	
	private void setLinsters(){
		// Only the back button has a listener, and finish() returns to the previous screen.
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
