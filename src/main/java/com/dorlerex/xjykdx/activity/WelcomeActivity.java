/*
 * Shows a full-screen splash, then hands off to the main screen. onCreate loads settings and
 * starts an AsyncDataLoader. Its onPrepare stores the device id and onStart waits two seconds.
 * onFinish starts SystemService if checkService does not find it running, records the app's
 * version code, opens the main activity and finishes the splash.
 */
package com.dorlerex.xjykdx.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.dorlerex.wmh.service.SystemService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.fendavel.PlayDataAgent;

import java.util.ArrayList;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends BaseActivity{
	private Context ctx;
	private ActivityManager myManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
        ctx = this;
        myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Setting.setSettings(ctx);
        PlayDataAgent.onError(ctx);
		new AsyncDataLoader(asyncCallback).execute();
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
	
		@Override
		public void onPrepare() {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
			Setting.setImei(tm.getDeviceId());
		}
		
		@Override
		public void onStart() {
			// This two-second sleep is what keeps the splash on screen.
			SystemClock.sleep(2000);
		}
		
		@Override
		public void onFinish() {
			if(!checkService()){
				startAapplicationService();
			}
			// If reading the package info fails, the main screen is not opened, but the splash
			// still finishes.
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				Setting.setVersionCode(info.versionCode+"");
				WindowsUtil.getInstance().goMainActivity(ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
			
	};
	
	/**
	 * 开启service
	 */
	public void startAapplicationService() {
		startService(new Intent(WelcomeActivity.this, SystemService.class));
	}
	
	/**
	 * 判断服务是否开启
	 */
	public boolean checkService() {
		// Looks at up to 300 running services and compares each class name with SystemService's
		// full name written as a literal string, so renaming or moving that class means changing
		// this string too. An empty list returns false.
		ArrayList<ActivityManager.RunningServiceInfo> runningServiceList = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(300);
		boolean istart = false;
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceList) {
        	if (runningServiceInfo.service.getClassName().equals("com.dorlerex.wmh.service.SystemService")) {
            	istart = true;
                break;
            } else {
            	istart = false;
            }
        }
        return istart;
	}

}
