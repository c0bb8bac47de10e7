/*
 * Screen that collects an activity's title, type, content, start time and registration deadline,
 * checks them and posts them to the server. Both time fields share one picker dialog: tapping a
 * field sets flag, and the dialog's confirm button writes the wheel's time into the chosen field.
 * pubActivity starts the AsyncDataLoader only after every check passes; its callback shows
 * progress, posts to /writeactivity and, on an accepted result, returns RESULT_OK and closes.
 */
package com.dorlerex.xjykdx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.views.timewheel.JudgeDate;
import com.dorlerex.wmh.views.timewheel.ScreenInfo;
import com.dorlerex.wmh.views.timewheel.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class ActivityPubActivity extends BaseActivity {
	private ImageButton titleLeft, titleRight;
	private EditText title_edit, content_edit;
	private TextView stime_text, etime_text, tweet_pub_numberwords;
	private HttpUtil httpUtil;
	private MyProgressDialog progressDialog;
	private Context ctx;

	WheelMain wheelMain;

	AlertDialog alertDialog;
	View timepickerview;

	/**
	 * Minute-precision pattern used both to seed the picker and to parse the two fields when
	 * comparing them; text in any other form makes parse throw.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private EditText type_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pub_view);
		// ctx must be assigned first, because HttpUtil, the inflater in initTimePciker and the
		// AlertDialog builder all take it and would otherwise receive null.
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();

	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleRight = (ImageButton) findViewById(R.id.titleRight);
		title_edit = (EditText) findViewById(R.id.title_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		type_edit = (EditText) findViewById(R.id.type_text);
		stime_text = (TextView) findViewById(R.id.stime_text);
		etime_text = (TextView) findViewById(R.id.etime_text);
		tweet_pub_numberwords = (TextView) findViewById(R.id.tweet_pub_numberwords);
		// Must run before the dialog is built, because setView takes timepickerview, which is only
		// inflated there.
		initTimePciker();
		alertDialog = new AlertDialog.Builder(ctx).setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (flag == 0) {
							stime_text.setText(wheelMain.getTime());
						} else {
							etime_text.setText(wheelMain.getTime());
						}

					}

				}).setNegativeButton("取消", null).create();
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
	}

	private void initTimePciker() {
		timepickerview = LayoutInflater.from(ctx).inflate(R.layout.timepicker,
				null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// The calendar already holds the current time; it is overwritten only when the string from
		// TimeUtil matches the pattern, and a parse failure just leaves the current time in place.
		String time = TimeUtil.getNowtime();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed unchanged to
		// initDateTimePicker.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, min);
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		stime_text.setOnClickListener(clickListener);
		etime_text.setOnClickListener(clickListener);
		tweet_pub_numberwords.setOnClickListener(clickListener);
	}

	private int flag = 0;

	/* 0是开始时间 1 是报名截至时间 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.titleLeft) {
				finish();
			} else if (id == R.id.titleRight) {
				pubActivity();
			} else if (id == R.id.stime_text) {
				flag = 0;
				alertDialog.show();
			} else if (id == R.id.etime_text) {
				flag = 1;
				alertDialog.show();
			} else if (id == R.id.tweet_pub_numberwords) {
				content_edit.setText("");
			}
		}
	};

	/* 发布活动 */
	private void pubActivity() {
		try {
			// Checks run in order and only the first failing one shows a toast, so the user sees
			// one message per tap.
			if (TextUtils.isEmpty(stime_text.getText().toString())) {
				ToastUtil.show(ctx, "请选择活动开始时间");
			} else if (TextUtils.isEmpty(etime_text.getText().toString())) {
				ToastUtil.show(ctx, "请选择报名截止时间");
			} else if (TextUtils.isEmpty(title_edit.getText().toString())) {
				ToastUtil.show(ctx, "请填写活动标题");
			} else if (TextUtils.isEmpty(type_edit.getText().toString())) {
				ToastUtil.show(ctx, "请填写活动类型");
			} else if (TextUtils.isEmpty(content_edit.getText().toString())) {
				ToastUtil.show(ctx, "请填写活动内容");
			} else if (dateFormat.parse(stime_text.getText().toString())
					.getTime()
					- dateFormat.parse(etime_text.getText().toString())
							.getTime() < 0) {
				ToastUtil.show(ctx, "开始时间必须大于截止时间");
			} else {
				new AsyncDataLoader(pubCallback).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AsyncDataLoader.Callback pubCallback = new AsyncDataLoader.Callback() {

		// One callback instance serves every publish, so result starts as an empty string and
		// keeps the last response unless post replaces it.
		String result = "";

		@Override
		public void onPrepare() {
			progressDialog.setMessage("发布中...");
			progressDialog.show();
		}

		@Override
		public void onStart() {
			JSONObject paramObj;
			try {
				paramObj = new JSONObject();
				// Title, content and type are Base64-encoded before posting, while the two times
				// go as plain text with ":00" appended to add seconds, so a value ending in 14:30
				// is sent ending in 14:30:00.
				paramObj.put("title",
						Base64Util.getInstance().encode(
								title_edit.getText().toString()));
				paramObj.put("content",
						Base64Util.getInstance().encode(
								content_edit.getText().toString()));
				paramObj.put("activity_type",
						Base64Util.getInstance().encode(
								type_edit.getText().toString()));
				paramObj.put("start_datetime", stime_text.getText().toString()
						+ ":00");
				paramObj.put("end_datetime", etime_text.getText().toString()
						+ ":00");
				result = httpUtil
						.post("/writeactivity", paramObj, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// Only when ResultUtil accepts the response does the screen return RESULT_OK with an
			// empty Intent and close; otherwise it stays open with the form intact.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				Intent resultIntent = new Intent();
				ActivityPubActivity.this.setResult(Activity.RESULT_OK,
						resultIntent);
				ActivityPubActivity.this.finish();
			}

		}

	};
}
