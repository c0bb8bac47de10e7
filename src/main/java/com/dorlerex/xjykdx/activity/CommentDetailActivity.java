/*
 * Shows one floor of a post thread and lists the replies under it. The floor is a single comment
 * with its author's avatar, level, sex icon, optional voice clip and image, and the user can also
 * post a new reply from here. The comment and its post arrive as serialized extras: initView fills
 * the header from them and starts the first page load, and setLinsters wires clicks, text changes
 * and pull-to-refresh. loadCallback fetches a page of replies from "/loadchilds" into the shared
 * data list, while sendCommentCallback posts to "/writecomment" and then resets paging and reloads
 * from page one. The fields page_number, is_stop, data and item carry state between these steps.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.CommentAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.VoiceFileUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.CommentVO;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.xjykdx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 跟帖页面
 * 
 */
public class CommentDetailActivity extends BaseActivity {
	private Context ctx;
	private HttpUtil httpUtil;
	private MyProgressDialog dialog;
	private ImageButton titleLeft;
	private TextView titleText;
	private MListView listview;
	private Button send_btn;
	private ImageView top_img, lz_img, comment_img;// 头像，楼主标志，回复图片
	private TextView name_text, voice_time_text, floor_num_text, // 名字,语音时间，楼层
			lv_text, // 等级
			commentcontent_text, reply_text,
			floor_time_text;// 评论内容,回复,时间
	private InputMethodManager imm;
	/**
	 * page_size is both the number of replies requested and the test for whether more pages exist;
	 * page_number is the next page to request and starts at 1.
	 */
	private int page_size = 26, page_number = 1;
	/**
	 * Set once a page comes back shorter than page_size, after which pull-up only shows a toast; a
	 * pull-down or a successful send clears it again.
	 */
	private boolean is_stop = false;
	/**
	 * The one list handed to the adapter; loads append to it and resets clear it, but it is never
	 * reassigned, so the adapter keeps seeing current contents.
	 */
	private List<CommentVO> data = new ArrayList<CommentVO>();
	private CommentAdapter adapter;
	private BitmapManager bmpManager;// 缓存加载图片

	private PullToRefreshScrollView pull_refresh_scrollview;
	private EditText comment_edit;

	private LinearLayout voice_layout;// 音频播放
	private ImageView voice_play_img;
	private VoiceFileUtil voiceUtil;
	private MediaPlayer mPlayer;
	private ProgressBar load_voice_bar;
	/**
	 * vo is the floor shown in the header, read from the extras; item is the reply tapped in the
	 * list as the target of the next reply, with null meaning the floor's author is the target.
	 */
	private CommentVO vo, item;
	private PostsVO post;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		voiceUtil = new VoiceFileUtil(ctx, mPlayer);
		initView();
		setLinsters();
	}

	/**
	 * 停止音频播放
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing and then nulling the player lets onPause, onStop and onDestroy all run this
		// same check without releasing it twice.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		voiceUtil.release();// 播放中的语音是voiceUtil的播放器
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);

		// 回复者头像跟等级
		top_img = (ImageView) findViewById(R.id.top_img);
		name_text = (TextView) findViewById(R.id.name_text);
		lv_text = (TextView) findViewById(R.id.lv_text);
		lz_img = (ImageView) findViewById(R.id.lz_img);
		floor_num_text = (TextView) findViewById(R.id.floor_num_text);
		floor_time_text = (TextView) findViewById(R.id.floor_time_text);
		voice_layout = (LinearLayout) findViewById(R.id.voice_layout);
		voice_time_text = (TextView) findViewById(R.id.voice_time_text);
		commentcontent_text = (TextView) findViewById(R.id.commentcontent_text);

		listview = (MListView) findViewById(R.id.listview);
		comment_edit = (EditText) findViewById(R.id.comment_edit);
		send_btn = (Button) findViewById(R.id.send_btn);
		reply_text = (TextView) findViewById(R.id.reply_text);
		comment_img = (ImageView) findViewById(R.id.comment_img);

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏键盘
		imm.hideSoftInputFromWindow(comment_edit.getWindowToken(), 0);
		comment_edit.clearFocus();
		load_voice_bar = (ProgressBar) findViewById(R.id.load_voice_bar);// 音频进度
		voice_play_img = (ImageView) findViewById(R.id.voice_play_img);
		// 设置属性
		listview.setCacheColorHint(0);
		dialog = MyProgressDialog.createDialog(ctx);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				ctx.getResources(), R.drawable.avatar_default));// 加载默认头像

		// 设置数据
		Bundle bundle = getIntent().getExtras();
		// Without extras vo and post stay null, so the header is left unfilled and no replies are
		// loaded.
		if (bundle != null) {
			vo = (CommentVO) bundle.getSerializable("comment");
			post = (PostsVO) bundle.getSerializable("post");
			titleText.setText(vo.getFloor() + "楼");
			floor_num_text.setText(vo.getFloor() + "楼");// 楼层
			floor_time_text.setText(TimeUtil.ago(vo.getCommentDate()));
			lv_text.setText(vo.getCommenterLevel()); // 等级
			name_text.setText(vo.getCommenterName());// 发帖人
			// 性别
			if (vo.getCommenterSex().equals("男")) {
				name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_pop_boy, 0);
			} else {
				name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_pop_girl, 0);
			}
			// 楼主标志
			if (vo.getCommenterId().longValue() == post.getAuthorId()
					.longValue()) {
				lz_img.setVisibility(View.VISIBLE);
			} else {
				lz_img.setVisibility(View.GONE);
			}
			// 头像
			bmpManager.loadPortrait(
					WebviewUtil.getInstance().getImage(ctx,
							vo.getCommenterTopimg()), top_img);// 缓存加载头像
			// 如果没有音频
			if (TextUtils.isEmpty(vo.getVoicePath())) {
				voice_layout.setVisibility(View.GONE);
			} else {// 有音频
				voice_layout.setVisibility(View.VISIBLE);
				// The length is shown followed by two apostrophes, e.g. 12 becomes 12''.
				voice_time_text.setText(vo.getVoiceLength() + "''");
			}
			if (!TextUtils.isEmpty(vo.getImagePath())) {// 如果有图片
				comment_img.setVisibility(View.VISIBLE);
				bmpManager.loadPortrait(
						WebviewUtil.getInstance().getImage(ctx,
								vo.getImagePath()), comment_img);
				comment_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Appending a comma before splitting turns a single path into a
						// one-element array, e.g. "a.jpg" becomes "a.jpg," and splits to ["a.jpg"]
						// because split drops trailing empty strings; a path already holding
						// commas yields several entries.
						WindowsUtil.getInstance().goShowPhotoActivity(ctx,
								(vo.getImagePath() + ",").split(","), "URL");
					}
				});
			} else {
				comment_img.setVisibility(View.GONE);
			}
			commentcontent_text.setText(vo.getContent());
			// 加载数据
			new AsyncDataLoader(loadCallback).execute();
		}
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);// 返回
		voice_layout.setOnClickListener(clickListener);// 播放音频
		send_btn.setOnClickListener(clickListener);// 发送回复
		reply_text.setOnClickListener(clickListener);// 回复楼主
		send_btn.setOnClickListener(clickListener);
		top_img.setOnClickListener(clickListener);// 个人主页

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Records the tapped reply as the answer target, pre-fills "回复<name>：" and moves
				// the cursor to the end so typing continues after the prefix.
				item = data.get(position);
				comment_edit.setText("回复" + item.getCommenterName() + "：");// 回复某人
				imm.showSoftInput(comment_edit, 0);
				comment_edit.setSelection(comment_edit.getText().toString()
						.length());
			}
		});

		comment_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only while the text is non-empty and greyed out otherwise, so
				// the button cannot send an empty reply.
				if (TextUtils.isEmpty(comment_edit.getText().toString())) {
					send_btn.setEnabled(false);
					send_btn.setTextColor(getResources()
							.getColor(R.color.gary));
				} else {
					send_btn.setEnabled(true);
					send_btn.setTextColor(getResources().getColor(
							R.color.white));
				}
			}
		});

		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down restarts from page 1, clearing data and is_stop first so the fresh
				// page replaces the old replies instead of being appended.
				data.clear();
				is_stop = false;// 重新加载
				page_number = 1;
				new AsyncDataLoader(loadCallback).execute();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up requests the page_number that the last full page advanced to; when
				// is_stop is set no load runs, so the indicator has to be completed here.
				if (!is_stop) {
					new AsyncDataLoader(loadCallback).execute();
				} else {
					ToastUtil.show(ctx, "没有更多");
					pull_refresh_scrollview.onRefreshComplete();// 下拉条恢复
				}
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.reply_text:
				// Clearing item makes the next send address the floor's author instead of a
				// previously tapped reply.
				item = null;// 回复楼主
				imm.showSoftInput(comment_edit, 0);
				break;
			case R.id.titleLeft:
				finish();
				break;
			case R.id.voice_layout:
				voiceUtil.loadVoiceFile(WebviewUtil.getInstance().getVoice(
						ctx, vo.getVoicePath()), load_voice_bar,
						voice_play_img);
				break;
			case R.id.send_btn:
				new AsyncDataLoader(sendCommentCallback).execute();
				break;
			case R.id.top_img:
				// Opens the profile of the floor's author, using the header comment vo rather than
				// any reply.
				WindowsUtil.getInstance().goMainPageActivity(ctx,
						vo.getCommenterTopimg(), vo.getCommenterName(),
						vo.getCommenterSex(), vo.getCommenterId());
				break;
			}
		}
	};

	/**
	 * 获得子评论数据
	 */
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
		// Written by onStart and read by onFinish; this one callback object serves every page
		// load.
		String result;

		@Override
		public void onPrepare() {
			dialog.setMessage("正在加载...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_size", page_size);
				paramObj.put("page_number", page_number);
				// id is the floor comment whose child replies are requested.
				paramObj.put("id", vo.getId());
				paramObj.put("row_index", 0);// 默认为0
				result = httpUtil.post("/loadchilds", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			// The indicator is completed before the result check, so it also closes when the load
			// fails.
			pull_refresh_scrollview.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<CommentVO> list = SynchronizationUtil
						.json2CommentChilds(result);
				data.addAll(list);
				// With page_size 26, a full page of 26 advances page_number to 2 for the next
				// pull-up, while a page of 25 or 0 sets is_stop; when the total is an exact
				// multiple of 26, one more request returns an empty page and then sets it.
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					page_number++;
				}
				// The first successful load creates the adapter over data; later loads only
				// notify, because the adapter already holds the same list.
				if (adapter != null && data != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new CommentAdapter(ctx, data, 0);
					listview.setAdapter(adapter);
				}
			}
		}
	};

	/**
	 * 发送回复
	 */
	private AsyncDataLoader.Callback sendCommentCallback = new AsyncDataLoader.Callback() {
		String result;

		@Override
		public void onPrepare() {
			dialog.setMessage("正在回复...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("type", "COMMENT");
				// The reply text is sent Base64-encoded; voice_length is 0 because only text is
				// posted, id is the floor comment and card_id is the post.
				paramObj.put("content", Base64Util.getInstance().encode(
						comment_edit.getText().toString()));
				paramObj.put("id", vo.getId());
				paramObj.put("voice_length", 0);// 语音长度
				paramObj.put("card_id", post.getId());
				paramObj.put("answer_id", (item != null ? item : vo).getCommenterId());// 点选的跟帖人，否则楼主
				// An empty FormFileVO array means no files are attached to the request.
				result = httpUtil.post("/writecomment", paramObj,
						new FormFileVO[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				// Only on success are paging and the answer target reset and page one reloaded so
				// the new reply shows; clearing the text also greys out send via the TextWatcher.
				// On failure the text and target are kept.
				data.clear();
				is_stop = false;// 重新加载
				page_number = 1;
				comment_edit.setText("");// 清除文本
				item = null;
				new AsyncDataLoader(loadCallback).execute();
			}
		}
	};
}
