/*
 * Shows a web page in a pull-to-refresh web view, with the page address and header title taken
 * from the intent extras "htmlPath" and "title". onCreate sets the layout, then initView finds the
 * views and loads the page, then setLinsters attaches the listeners. The listeners use the views
 * that initView finds, so initView must run first.
 */
package com.dorlerex.xjykdx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.xjykdx.R;

/**
 * 网页页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommentWebActivity extends BaseActivity {
	private Context ctx;
	private ImageButton titleLeft;
	private TextView titleText;
	private PullToRefreshWebView pulltorefreshwebview;
	private WebView webView;
	private String title, htmlPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_news_detail_view);
		// Kept so it can be passed as the context to WebviewUtil.setWeb.
		this.ctx = this;
		initView();
		setLinsters();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);

		pulltorefreshwebview = (PullToRefreshWebView) findViewById(R.id.pulltorefreshwebview);
		pulltorefreshwebview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 不显示底部
		webView = pulltorefreshwebview.getRefreshableView();

		// 标题
		Bundle bundle = getIntent().getExtras();
		// Without extras, the title keeps whatever the layout shows and no page is loaded.
		if (bundle != null) {
			title = bundle.getString("title");
			htmlPath = bundle.getString("htmlPath");
			titleText.setText(title);
			// 加载处理
			webView.loadUrl(htmlPath);
			WebViewClient wvc = new WebViewClient();
			wvc.shouldOverrideUrlLoading(webView, htmlPath);
			WebviewUtil.setWeb(webView.getSettings(), webView, ctx);
		}
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		pulltorefreshwebview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				webView.loadUrl(htmlPath);
				// The pull indicator is reset as soon as the reload starts, not when the page
				// finishes loading.
				pulltorefreshwebview.onRefreshComplete();// 下拉条恢复
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Pulling up only resets the indicator and loads nothing.
				pulltorefreshwebview.onRefreshComplete();// 下拉条恢复
			}
		});
	}
}
