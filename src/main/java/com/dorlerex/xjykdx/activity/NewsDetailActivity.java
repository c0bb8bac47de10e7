/*
 * Shows one news article in a pull-to-refresh WebView, with a back button and a share button. The
 * article comes from the "news" extra or, when that is absent, from a notification payload; in the
 * second case the notification is cancelled. After loading the page, the activity passes the news
 * server id to NewsService.updateNewsStatus and sends a broadcast with that id. Pulling down
 * reloads the same page URL.
 */
package com.dorlerex.xjykdx.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.dorlerex.wmh.service.NewsService;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.tools.ShareUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.vo.NewsVO;

@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends BaseActivity
{
	private Context ctx;
	
	private ImageButton titleLeft;
	private TextView titleText;
	private ImageButton titleRight;
	
	private PullToRefreshWebView pulltorefreshwebview;
	private WebView webView;
	private NewsService service;
	
	private NewsVO news;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_news_detail_view);
		ctx = this;
		
		service = new NewsService(ctx);
		initView();
		setLinsters();
	}

	private void initView()
	{
		titleRight = (ImageButton)findViewById(R.id.titleRight);
		titleText = (TextView)findViewById(R.id.titleText);
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		pulltorefreshwebview = (PullToRefreshWebView)findViewById(R.id.pulltorefreshwebview);
		pulltorefreshwebview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		webView = pulltorefreshwebview.getRefreshableView();
		titleText.setText("正文");
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			news = (NewsVO)bundle.getSerializable("news");
			// Without a "news" extra the article is taken from the NotificationVO under
			// "objParam", which must then be present or this block throws.
			if(news == null)
			{
				NotificationVO notify = (NotificationVO)bundle.getSerializable("objParam");
				news = (NewsVO)notify.getParamObj();
				int notice_id = bundle.getInt("notice_id");
				NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the notification with the id from the extras once its article has been
				// opened.
				nm.cancel(notice_id);
			}
			
			webView.loadUrl(WebviewUtil.getInstance().getNews(ctx,news.getHtmlPath()));
			WebViewClient wvc = new WebViewClient();
			wvc.shouldOverrideUrlLoading(webView, WebviewUtil.getInstance().getNews(ctx,news.getHtmlPath()));
			WebviewUtil.setWeb(webView.getSettings(),webView,ctx);
			// Runs after the page load has begun, using the article's server id.
			service.updateNewsStatus(news.getServerId());
			
			Intent intent = new Intent();
			// The broadcast carries the type "SERVICE_BROADCAST_NEWSADD" and the news id in its
			// extras, for a receiver registered for this action.
			intent.setAction("com.intent.action.SystemReceiver");
			Bundle b = new Bundle();
			b.putString("type", "SERVICE_BROADCAST_NEWSADD");
			b.putLong("news_id", news.getServerId());
			intent.putExtras(b);
			ctx.sendBroadcast(intent);
		}
	}

	private void setLinsters()
	{
		titleLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		titleRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The share dialog gets the article title, content, its full page URL and its
				// preview image address, all resolved through WebviewUtil.
				String url = WebviewUtil.getInstance().getNews(NewsDetailActivity.this,news.getHtmlPath());
				String imgUri = WebviewUtil.getInstance().getImage(NewsDetailActivity.this,news.getViewImg());
				ShareUtil.getInstance().showShareDialog(NewsDetailActivity.this,news.getTitle(),url,news.getContent(),imgUri);
			}
		});
		
		pulltorefreshwebview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) 
			{
				webView.loadUrl(WebviewUtil.getInstance().getNews(ctx,news.getHtmlPath()));
				// Marked complete right after loadUrl is called, so the refresh indicator does not
				// wait for the page to finish loading.
				pulltorefreshwebview.onRefreshComplete();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) 
			{
				// Mode is PULL_FROM_START, so this is not expected to fire; it only resets the
				// refresh state.
				pulltorefreshwebview.onRefreshComplete();
			}
		});
	}
}
