/*
 * Shows update download progress as an ongoing notification by polling the shared
 * Global.loading_process value, and stops itself once that value passes 99. onCreate starts a
 * repeating cycle: handleMessage redraws the notification when progress has grown, then a new
 * thread posts another message to the same handler, which runs handleMessage again on the main
 * thread.
 */
package com.dorlerex.wmh.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dorlerex.wmh.Global;
import com.dorlerex.xjykdx.activity.R;

public class VersionService extends Service{
	
	private NotificationManager notificationMrg;    
	/**
	 * Last progress drawn; a redraw happens only when the global value exceeds it.
	 */
	private int old_process = 0; //上次显示的进度
	/**
	 * Stays true until the first reposting thread runs; while true, the notification plays sound
	 * and vibrates.
	 */
	private boolean isFirstStart = false; //是否是第一次加载显示

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		isFirstStart = true;
		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Called directly rather than sent, so the first pass runs synchronously inside onCreate.
		mHandler.handleMessage(new Message());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any value of 100 or more removes notification 0 and stops the service; no new
			// message is posted, so the cycle ends.
			if (Global.loading_process>99) {
				notificationMrg.cancel(0);//取消在通知栏上的显示
				stopSelf();
			}else{
				if (Global.loading_process > old_process) { //实时更新进度
					displayNotificationMessage(Global.loading_process);  
				}
				new Thread() {
					@Override
					public void run() {
						isFirstStart = false;
						Message msg = mHandler.obtainMessage();
						mHandler.sendMessage(msg);
					}
				}.start();
				old_process = Global.loading_process;			
			}
		}
	};
	
	private void displayNotificationMessage(int process) {
		Intent notificationIntent = new Intent(this, this.getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		int id = R.drawable.icon;
		String smsStr = "版本更新";
		String titleStr = "升级提示";
		String msgStr = "当前进度："+process+"% ";
		
		Notification notification = new Notification(id, smsStr, System.currentTimeMillis());
		// Sound and vibration play on the first display and again for any progress above 97, e.g.
		// at 98 and 99.
		if (isFirstStart||Global.loading_process>97) {
			notification.defaults |= Notification.DEFAULT_SOUND; 	//设置声音
			notification.defaults |= Notification.DEFAULT_VIBRATE;  //设置震动
		}
		// The ongoing flag keeps the user from clearing the notification while the update runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_version);
		contentView.setTextViewText(R.id.n_title, titleStr);
		contentView.setTextViewText(R.id.n_text, msgStr);
		contentView.setProgressBar(R.id.n_progress, 100, process, false);
		
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		
		// Reusing id 0 replaces the previous notification and matches the cancel call in the
		// handler.
		notificationMrg.notify(0, notification);//通知栏显示
	}

}
