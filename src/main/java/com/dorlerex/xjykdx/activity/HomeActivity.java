/*
 * Hosts the app's main screen as five tabs, each holding an embedded activity, switched by a row
 * of radio buttons plus a centre home button. On creation it loads settings, picks the service and
 * "me" activities by app type and login state, builds the tabs and selects home. If a user is
 * already stored, it posts that account to /login through AsyncDataLoader and stores the returned
 * user. It also requires two back presses within two seconds to exit, and hands activity results
 * to the current tab's activity when that activity implements OnTabActivityResultListener.
 */
package com.dorlerex.xjykdx.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.ConfigUtil;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.vo.UserVO;

import org.json.JSONObject;

public class HomeActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private RadioButton radio_about;
	private RadioButton radio_jujiao;
	private RadioButton radio_home;
	private RadioButton radio_service;
	private RadioButton radio_me;
	private ImageButton home_btn;

	private TabHost tabHost;
	private Context ctx;
	private Intent jujiaoIntent;
	private Intent aboutIntent;
	private Intent homeIntent;
	private Intent serviceIntent;
	private Intent meIntent;
	private UserVO user;
	private HttpUtil httpUtil;
	private PackageInfo info;

	/**
	 * Implemented by tab activities that need the results of activities they start; HomeActivity
	 * receives those results and passes them on in onActivityResult.
	 */
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Global.log("HomeActivity", "onCreate");
		ctx = this;
		// Settings are loaded before initView, because initView reads Setting.getUser() to choose
		// the "me" tab and to decide whether to log in again.
		Setting.setSettings(ctx);
		httpUtil = new HttpUtil(ctx);
		initView(savedInstanceState);

	}

	private void initView(Bundle savedInstanceState) {
		aboutIntent = new Intent(this, CAboutActivity.class);
		jujiaoIntent = new Intent(this, JujiaoActivity.class);
		homeIntent = new Intent(this, IndexNewActivity.class);
		// The app_type string resource selects the service tab: "wxy" uses ServiceActivity, and
		// any other value uses SqServiceActivity.
		if (ctx.getResources().getString(R.string.app_type).equals("wxy")) {
			serviceIntent = new Intent(this, ServiceActivity.class);
		} else {
			serviceIntent = new Intent(this, SqServiceActivity.class);
		}
		// Decided once here: a stored user gets MyInfoActivity, otherwise LoginRegisterActivity,
		// and the choice stays the same while this activity lives.
		if (Setting.getUser() != null) {
			meIntent = new Intent(this, MyInfoActivity.class);
		} else {
			meIntent = new Intent(this, LoginRegisterActivity.class);
		}
		radio_about = (RadioButton) findViewById(R.id.radio_about);
		radio_jujiao = (RadioButton) findViewById(R.id.radio_jujiao);
		radio_home = (RadioButton) findViewById(R.id.radio_home);
		radio_service = (RadioButton) findViewById(R.id.radio_service);
		radio_me = (RadioButton) findViewById(R.id.radio_me);
		home_btn = (ImageButton) findViewById(R.id.home_btn);

		radio_about.setOnCheckedChangeListener(this);
		radio_jujiao.setOnCheckedChangeListener(this);
		radio_home.setOnCheckedChangeListener(this);
		radio_service.setOnCheckedChangeListener(this);
		radio_me.setOnCheckedChangeListener(this);
		tabHost = getTabHost();
		// These tags must match the ones used in onCheckedChanged; the tab order is about, jujiao,
		// home, service, me.
		tabHost.addTab(buildTabSpec("about_tab", "关于", aboutIntent));
		tabHost.addTab(buildTabSpec("jujiao_tab", "聚焦", jujiaoIntent));
		tabHost.addTab(buildTabSpec("home_tab", "首页", homeIntent));
		tabHost.addTab(buildTabSpec("servicce_tab", "服务", serviceIntent));
		tabHost.addTab(buildTabSpec("me_tab", "我", meIntent));
		// Checking radio_home also fires onCheckedChanged, which selects home_tab and sets the
		// highlighted home icon; the next two lines set the same state directly.
		radio_home.setChecked(true);
		tabHost.setCurrentTabByTag("home_tab");
		home_btn.setBackgroundResource(R.drawable.home_h);
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when home is not already selected, since checking a checked button
				// raises no change event.
				if (!radio_home.isChecked()) {
					radio_home.setChecked(true);
				}

			}
		});
		try {
			// info stays null if the lookup fails; the login callback later reads its versionCode.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The manager is restored from the saved state and attached to the TabHost;
		// onActivityResult later asks it for the current tab's activity.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(mLocalActivityManager);

		// The login runs only with a stored user, and its credentials come from that stored
		// UserVO.
		user = Setting.getUser();
		if (user != null) {
			new AsyncDataLoader(loginCallback).execute();
		}
	}

	private AsyncDataLoader.Callback loginCallback = new AsyncDataLoader.Callback() {
		// Shared between onStart, which fills it from the /login post, and onFinish, which parses
		// it; it stays null if building or posting the request throws.
		String result = null;

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("account", user.getAccount());
				paramObj.put("password", user.getPassword());
				paramObj.put("company_key", ConfigUtil.getInstance().loadConfig(ctx).getCompanyKey());
				result = httpUtil.postControl("/login", paramObj,
						info.versionCode + "");
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			// On a passing check, the "data" object becomes a UserVO, gets the stored account and
			// password copied back in, and replaces the stored user along with the app's version
			// code.
			if (ResultUtil.getInstance().checkResultOnStart(result, ctx)) {
				try {
					JSONObject dataObj = JsonUtils.getJSONObject("data", result);
					UserVO vo = SynchronizationUtil.getUserVO(dataObj
							.toString());
					vo.setAccount(user.getAccount());
					vo.setPassword(user.getPassword());
					Setting.setVersionCode(info.versionCode + "");
					Setting.putUser(vo);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * True for two seconds after a first back press; mHandler clears it when the delayed message
	 * arrives.
	 */
	private static Boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = true;
		// Back key events are always consumed (res stays true), including key-up and repeats, and
		// only the first key-down acts. Example: a press at 0 ms shows the toast and sets isExit,
		// and a second press at 1500 ms finishes; if the second press comes at 2500 ms, the flag
		// has been cleared and the toast shows again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (!isExit) {
					isExit = true;
					ToastUtil.show(this, "再按一次退出");
					// 利用handler延迟发送更改状态信息
					mHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					finish();
				}

			}
		} else {
			res = super.dispatchKeyEvent(event);
		}

		return res;
	}

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,
			final Intent content) {
		return this.tabHost.newTabSpec(tag).setIndicator(resLabel)
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is acted on, and the unchecked one's event is ignored.
		// home_btn shows home_h only for the home tab and home for every other tab.
		if (isChecked == true) {
			int rb_id = buttonView.getId();
			if (rb_id == R.id.radio_about) {
				tabHost.setCurrentTabByTag("about_tab");
				home_btn.setBackgroundResource(R.drawable.home);
			} else if (rb_id == R.id.radio_jujiao) {
				tabHost.setCurrentTabByTag("jujiao_tab");
				home_btn.setBackgroundResource(R.drawable.home);
			} else if (rb_id == R.id.radio_home) {
				tabHost.setCurrentTabByTag("home_tab");
				home_btn.setBackgroundResource(R.drawable.home_h);
			} else if (rb_id == R.id.radio_service) {
				tabHost.setCurrentTabByTag("servicce_tab");
				home_btn.setBackgroundResource(R.drawable.home);
			} else if (rb_id == R.id.radio_me) {
				tabHost.setCurrentTabByTag("me_tab");
				home_btn.setBackgroundResource(R.drawable.home);
			}

		}
	}

	protected LocalActivityManager mLocalActivityManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Global.log("main----", "onActivityResult");
		// Results go to the selected tab's activity only if it implements the listener, and always
		// reach the base class as well.
		Activity subActivity = mLocalActivityManager.getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
