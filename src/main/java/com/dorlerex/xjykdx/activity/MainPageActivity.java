/*
 * Shows another user's profile. Avatar, name and gender icon come from the launching intent's
 * extras; counts of posts, activities and groups and the follow state are then fetched from
 * /searchuser. loadCallback runs only when extras are present, and it fills the counters and
 * attentionStatus. changeCallback posts to /userattention and, on success, flips attentionStatus
 * and the follow label locally without reloading. The userId, username and topImg taken from the
 * extras are reused by the chat, detail-list and photo-viewer navigations in the click listener.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.R;

import org.json.JSONObject;

public class MainPageActivity extends BaseActivity{

	private Context				ctx;
	private ImageButton			titleLeft;
	private TextView			post_num_text, activity_num_text, group_num_text, attention_text;
	private LinearLayout		posts_layout, activity_layout, group_layout;
	private Button				send_msg_btn;
	private HttpUtil			httpUtil;
	private ImageView			top_img;
	private TextView			name_text;
	/**
	 * attentionStatus "T" is shown as not yet followed ("加关注"); any other value is shown as
	 * followed.
	 */
	private String				topImg		= "", attentionStatus = "T", username = "";
	/**
	 * Stays 0 unless extras supply the viewed user's id.
	 */
	private Long				userId		= 0l;
	/**
	 * Logged-in user read once in onCreate. When it is null, the profile request sends an empty
	 * account.
	 */
	private UserVO				user;
	private BitmapManager		bmpManager;
	private MyProgressDialog	myDialog;
	private String				sex			="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		// Setting.setSettings is called with this context before Setting.getUser, the same order
		// the send-message click uses.
		Setting.setSettings(ctx);
		user = Setting.getUser();
		initView();
		setLinsters();
	}

	private void initView() {

		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		top_img = (ImageView) findViewById(R.id.top_img);
		name_text = (TextView) findViewById(R.id.name_text);

		posts_layout = (LinearLayout) findViewById(R.id.posts_layout);
		activity_layout = (LinearLayout) findViewById(R.id.activity_layout);
		group_layout = (LinearLayout) findViewById(R.id.group_layout);

		send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
		post_num_text = (TextView) findViewById(R.id.post_num_text);
		activity_num_text = (TextView) findViewById(R.id.activity_num_text);
		group_num_text = (TextView) findViewById(R.id.group_num_text);

		attention_text = (TextView) findViewById(R.id.attention_text);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				ctx.getResources(), R.drawable.avatar_default));
		myDialog = MyProgressDialog.createDialog(ctx);
		myDialog.setCancelable(true);

		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is filled in or loaded. The header keeps its layout defaults and
		// /searchuser is never called.
		if (bundle != null) {
			topImg = bundle.getString("topImg");
			username = bundle.getString("username");
			userId = bundle.getLong("userId");
			sex = bundle.getString("sex");

			// An empty or null topImg falls back to the bundled default avatar instead of a remote
			// load.
			if (TextUtils.isEmpty(topImg)) {
				top_img.setImageResource(R.drawable.avatar_default);
			} else {
				bmpManager.loadPortrait(
						WebviewUtil.getInstance().getImage(ctx, topImg),
						top_img);
			}
			name_text.setText(username);
			// Only the exact string "男" (male) picks the boy icon. Any other value, including an
			// empty one, gets the girl icon.
			if(sex.equals("男")){
				name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_boy_n, 0);
			}else{
				name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_girl_n, 0);
			}
			new AsyncDataLoader(loadCallback).execute();
		}
	}
	private void setLinsters() {

		titleLeft.setOnClickListener(clickListener);
		send_msg_btn.setOnClickListener(clickListener);
		posts_layout.setOnClickListener(clickListener);
		activity_layout.setOnClickListener(clickListener);
		group_layout.setOnClickListener(clickListener);
		top_img.setOnClickListener(clickListener);
		attention_text.setOnClickListener(clickListener);
	}

	private View.OnClickListener	clickListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													switch (v.getId()) {
													case R.id.titleLeft:
														finish();
														break;
													case R.id.send_msg_btn:	
														// Login state is read again at click time rather
														// than taken from the user field set in onCreate.
														Setting.setSettings(ctx);
														UserVO user = Setting.getUser();
														if (user != null) {
															WindowsUtil
																.getInstance()
																.goChatActivity(
																		ctx,
																		userId,
																		username,
																		topImg);
														} else {
															ToastUtil.show(ctx,
																	"请先登录");
															WindowsUtil
																	.getInstance()
																	.goLoginActivity(ctx);
														}
														break;
													case R.id.posts_layout:
														// The three layouts differ only in the code passed:
														// "P" for posts_layout, "A" for activity_layout and
														// "G" for group_layout, each with the same userId.
														WindowsUtil
																.getInstance()
																.goMainPageDetailActivity(
																		ctx,
																		"P",
																		userId,
																		false);
														break;
													case R.id.activity_layout:
														WindowsUtil
																.getInstance()
																.goMainPageDetailActivity(
																		ctx,
																		"A",
																		userId,
																		false);
														break;
													case R.id.group_layout:
														WindowsUtil
																.getInstance()
																.goMainPageDetailActivity(
																		ctx,
																		"G",
																		userId,
																		false);
														break;
													case R.id.top_img:
														// Appending a comma before splitting turns topImg
														// into an array of image entries. "a.jpg" gives
														// {"a.jpg"} and "a.jpg,b.jpg" gives two entries,
														// because split drops the trailing empty string.
														WindowsUtil.getInstance().goShowPhotoActivity(ctx,(topImg+",").split(","),"URL");
														break;
													case R.id.attention_text:
														// Each tap sends one toggle request. The label
														// changes only after the response passes
														// checkResult.
														new AsyncDataLoader(changeCallback).execute();
														break;
													default:
														break;
													}
												}
											};
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {

		String	result	= "";

		@Override
		public void onPrepare() {
			myDialog.setMessage("正在加载" + username + "的资料...");
			myDialog.show();
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("user_id", userId);
				if (user != null) {
					paramObj.put("account", user.getAccount());
				} else {
					paramObj.put("account", "");
				}
				// The name is Base64-encoded before posting, while user_id goes as a plain number.
				paramObj.put("user_name", Base64Util.getInstance().encode(username));
				result = httpUtil.post("/searchuser", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			myDialog.dismiss();
			// A missing key or a non-integer count makes the JSONObject getters throw. That stops
			// the update at that point, and the exception is only printed here.
			try {
				if (ResultUtil.getInstance().checkResult(result, ctx)) {
					JSONObject obj = JsonUtils.getJSONObject("data", result);
					int groupNum = obj.getInt("groups");
					int postNum = obj.getInt("cards");
					int activityNum = obj.getInt("activitys");
					attentionStatus = obj.getString("attentionStatus");
					// The server's sex value replaces the one from the extras, so the gender icon
					// is redrawn from it.
					sex = obj.getString("sex");
					if(sex.equals("男")){
						name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_boy_n, 0);
					}else{
						name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_girl_n, 0);
					}
					group_num_text.setText(groupNum + "");
					post_num_text.setText(postNum + "");
					activity_num_text.setText(activityNum + "");
					if (attentionStatus.equals("T")) {
						// The two follow states use different text colors, labels and left icons.
						attention_text.setTextColor(ctx.getResources().getColor(R.color.add_attentend_text_));
						attention_text.setText("加关注");
						attention_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_attention_btn, 0, 0, 0);
					} else {
						attention_text.setTextColor(ctx.getResources().getColor(R.color.add_attentend_text));
						attention_text.setText("已关注");
						attention_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ok_icon_800, 0, 0, 0);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private AsyncDataLoader.Callback changeCallback = new AsyncDataLoader.Callback() {

		String	result	= "";

		@Override
		public void onPrepare() {
			
		}

		@Override
		public void onStart() {
			// Reset first, so a failed post cannot leave an earlier response for onFinish to
			// accept.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("user_id", userId);
				// Only user_id is sent, so the same request goes out whether the user is currently
				// followed or not.
				result = httpUtil.post("/userattention", paramObj, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// On success the local state flips: "T" becomes "S" and shows followed, and any other
			// value becomes "T" and shows the follow prompt again.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				if (attentionStatus.equals("T")) {
					attentionStatus = "S";
					attention_text.setTextColor(ctx.getResources().getColor(R.color.add_attentend_text));
					attention_text.setText("已关注");
					attention_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gz_icon, 0, 0, 0);
				} else {
					attentionStatus = "T";
					attention_text.setTextColor(ctx.getResources().getColor(R.color.add_attentend_text_));
					attention_text.setText("加关注");
					attention_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_attention_btn, 0, 0, 0);
				}
			}
		}

	};

}
