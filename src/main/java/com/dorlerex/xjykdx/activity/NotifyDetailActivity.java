/*
 * Shows one stored notice in a pull-to-refresh WebView. onCreate sets the layout and creates a
 * NotifyService, then initView works out which notice to show from the launch extras, looks it up
 * through the service and loads its HTML path, and setLinsters attaches the back button and
 * refresh handlers. An unread notice also triggers a broadcast carrying its id. The notify field
 * loaded in initView is shared with the pull-down handler, which reloads the same page from it.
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
import com.dorlerex.wmh.service.NotifyService;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.vo.NotifyVO;

/**
 * 通知详情的Activity类
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class NotifyDetailActivity extends BaseActivity {
	
	private Context ctx;
	private NotifyService service;
	
	private PullToRefreshWebView pulltorefreshwebview;
	/** 通知内容WebView */
	private WebView webView;
	/** 头部左边按钮 */
	private ImageButton titleLeft;
	/** 头部右边按钮 */
	private ImageButton titleRight;
	/** 头部布局标题View */
	private TextView titleText;
	
	private NotifyVO notify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.index_news_detail_view);
		
		ctx = this;
		service = new NotifyService(ctx);
		
		initView();
		setLinsters();
	}

	private void initView(){
		titleRight=(ImageButton)findViewById(R.id.titleRight);
		titleText=(TextView)findViewById(R.id.titleText);
		titleLeft=(ImageButton)findViewById(R.id.titleLeft);
		pulltorefreshwebview=(PullToRefreshWebView)findViewById(R.id.pulltorefreshwebview);
		// Only pulling from the top is enabled, so the pull-down handler is the one that normally
		// fires.
		pulltorefreshwebview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		titleRight.setVisibility(View.GONE);
		
		webView=pulltorefreshwebview.getRefreshableView();
		
		titleText.setText("通知正文");
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Bundle.getLong returns 0 when the key is absent, so an open without a serverId falls
			// into the branch below, which reads the id from the serialized notification and
			// dismisses that system notification by its notice_id.
			Long serverId = bundle.getLong("serverId");
			if(serverId==null||serverId==0){
			NotificationVO notification= (NotificationVO)bundle.getSerializable("objParam");
			NotifyVO notice= (NotifyVO)notification.getParamObj();
			serverId = notice.getId();
			int notice_id = bundle.getInt("notice_id");
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notice_id);
			}
			// The lookup comes after the branch so both entry paths reach it with a resolved id.
			notify = service.getNotifyById(serverId);
			webView.loadUrl(WebviewUtil.getInstance().getNotice(ctx, notify.getHtmlPath()));
			WebViewClient client = new WebViewClient();
			client.shouldOverrideUrlLoading(webView, WebviewUtil.getInstance().getNotice(ctx, notify.getHtmlPath()));
			WebviewUtil.setWeb( webView.getSettings(), webView, ctx);
			
			// An isRead of 0 sends the SystemReceiver action with type SERVICE_BROADCAST_NOTICEADD
			// and the notice id; nothing in this class changes isRead itself.
			if(notify.getIsRead() == 0){
				Intent intent=new Intent();
				intent.setAction("com.intent.action.SystemReceiver");
				Bundle b=new Bundle();
				b.putString("type", "SERVICE_BROADCAST_NOTICEADD");
				b.putLong("notify_id", serverId);
				intent.putExtras(b);
				ctx.sendBroadcast(intent);
			}
		}
	}
	
	
	private void setLinsters(){
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pulltorefreshwebview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {    
            @Override    
            public void onPullDownToRefresh(    
                PullToRefreshBase<WebView> refreshView) {
            	// Refresh reloads the same HTML path from notify and ends the refresh indicator
            	// straight away rather than waiting for the page to finish loading.
            	webView.loadUrl(WebviewUtil.getInstance().getNotice(ctx, notify.getHtmlPath()));
            	pulltorefreshwebview.onRefreshComplete();
            	    
            }    
    
            @Override    
            public void onPullUpToRefresh(    
                PullToRefreshBase<WebView> refreshView) {
            	pulltorefreshwebview.onRefreshComplete();
            } 
		});
	}
	
	
}
