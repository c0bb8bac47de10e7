/*
 * Shows a paged list of letters from the server, either the public set or the user's own, inside a
 * pull-to-refresh scroll view. Every load goes through loadCallback. It posts page_size and
 * page_number to one of two endpoints chosen by type, appends the parsed page to data, and then
 * either advances page_number or sets is_stop. The pull-down handler and both popup radio buttons
 * reset the same shared state (empty data, page 1, is_stop false) before loading. Pull-up
 * continues from the current page.
 */
package com.dorlerex.xjykdx.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.MailAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.MailVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailListActivity extends BaseActivity{

	private Context		ctx;
	private ImageButton	titleLeft;
	private ImageButton	titleRight;
	private TextView	titleText;
	private MListView	listview;
	/**
	 * Backing list for MailAdapter. It is cleared and refilled in place and never reassigned, so
	 * the instance handed to the adapter stays the one being updated.
	 */
	private List<MailVO>	data		= new ArrayList<MailVO>();
	private View		conentView;
	private PopupWindow	popwindow;
	private int			xoff;
	private RadioButton	all_mail_btn, my_mail_btn;
	private HttpUtil	httpUtil;
	private MailAdapter	adapter;
	/**
	 * Length of a full page. Any reply shorter than this is treated as the last page.
	 */
	private int			page_size	= 26;
	private int			page_number	= 1;
	/**
	 * Set once a short page arrives. Pull-up then shows a "no more" toast instead of sending
	 * another request.
	 */
	private boolean		is_stop		= false;
	/**
	 * "all" selects /loadopenletter; any other value selects /loadmyletter.
	 */
	private String		type		= "all";
	private MyProgressDialog progressDialog;
	private PullToRefreshScrollView pull_refresh_scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_list_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		initView();
		setLinsters();

	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleRight = (ImageButton) findViewById(R.id.titleRight);
		titleText = (TextView) findViewById(R.id.titleText);
		listview = (MListView) findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		conentView = LayoutInflater.from(ctx).inflate(
				R.layout.pop_mail_type_view, null, false);

		// The popup is two fifths of the window wide, e.g. 432 px on a 1080 px screen. The true
		// flag makes it focusable.
		popwindow = new PopupWindow(conentView, 2 * Global.getWindowWidth(ctx)
				/ 5, LayoutParams.WRAP_CONTENT, true);
		popwindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popover_background));
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(true);
		popwindow.update();
		all_mail_btn = (RadioButton) conentView.findViewById(R.id.all_mail_btn);
		my_mail_btn = (RadioButton) conentView.findViewById(R.id.my_mail_btn);
		
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);

		// With extras present, the notification whose id is notice_id is cancelled (getInt gives 0
		// if the key is absent), and the first load uses the user's own letters.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			int notice_id = bundle.getInt("notice_id");
			NotificationManager nm=(NotificationManager)  getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(notice_id);
			type = "my";
			titleText.setText("我的信件");
		}
		// First load, with page_number still 1 and the type set just above.
		new AsyncDataLoader(loadCallback).execute();
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		titleText.setOnClickListener(clickListener);
		all_mail_btn.setOnClickListener(clickListener);
		my_mail_btn.setOnClickListener(clickListener);
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Clearing and notifying first empties the visible list while the new page
						// 1 is being fetched, so old rows are not shown beside new ones.
						data.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						is_stop = false;
						page_number = 1;
						new AsyncDataLoader(loadCallback).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// is_stop was set by the last short page, so no request is sent and the
						// refresh indicator is closed by hand.
						if(!is_stop){
							new AsyncDataLoader(loadCallback).execute();
						}else{
							ToastUtil.show(ctx, "没有更多");
							pull_refresh_scrollview.onRefreshComplete();
						}
					}
				});
	}

	private View.OnClickListener	clickListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													switch (v.getId()) {
													case R.id.all_mail_btn:
														type = "all";
														titleText.setText("公开信件");
														data.clear();
														if (adapter != null) {
															adapter.notifyDataSetChanged();
														}
														is_stop = false;
														page_number = 1;
														popwindow.dismiss();
														new AsyncDataLoader(
																loadCallback)
																.execute();
														break;
													case R.id.my_mail_btn:
														type = "my";
														titleText.setText("我的信件");
														data.clear();
														if (adapter != null) {
															adapter.notifyDataSetChanged();
														}
														is_stop = false;
														page_number = 1;
														popwindow.dismiss();
														new AsyncDataLoader(
																loadCallback)
																.execute();
														break;
													case R.id.titleLeft:
														finish();
														break;
													case R.id.titleRight:
														WindowsUtil
																.getInstance()
																.goWriteMailActivity(
																		ctx);
														break;
													case R.id.titleText:
														// Centers the popup under the title. With a 432 px
														// popup and a 200 px title, xoff is 216 - 100 = 116,
														// and shifting left by 116 lines up both centers.
														xoff = popwindow.getWidth()
																/ 2
																- titleText
																		.getWidth()
																/ 2;
														popwindow.showAsDropDown(
																titleText,
																-xoff, 0);
														break;
													default:
														break;
													}
												}
											};
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {

		// Carries the response from onStart to onFinish. Every load shares this field, since all
		// of them use this one callback instance.
		String	result	= "";

		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}

		@Override
		public void onStart() {
			// Reset first, so a failed request cannot leave the previous response for onFinish to
			// append a second time.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				if(type.equals("all")){
					result = httpUtil.post("/loadopenletter", paramObj);
				}else{
					result = httpUtil.post("/loadmyletter", paramObj,true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// Ends the pull animation whether or not the response is usable.
			pull_refresh_scrollview.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<MailVO> list = SynchronizationUtil.json2MailList(result);
				data.addAll(list);
				// With page_size 26, a reply of 26 items moves on to the next page number. A reply
				// of 10 items, or an empty one, sets is_stop.
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					page_number++;
				}

				// The adapter is created on the first successful load and only notified
				// afterwards.
				if (adapter == null || data == null) {
					adapter = new MailAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

	};
}
