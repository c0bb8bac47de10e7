/*
 * Shows one activity record taken from the intent extras, either directly or inside a notification
 * payload, lets a logged-in user sign up for it, and lists its comments page by page in a
 * pull-to-refresh scroll view. A comment is text plus an optional voice clip, recorded while a
 * button is held, and an optional picture from the camera or gallery. The draft lives in
 * voideName, timelength and selectedImgs, which sendCallback reads and clears after a successful
 * post. Network work goes through AsyncDataLoader callbacks: onPrepare and onFinish touch the UI,
 * and onStart posts and keeps the raw result in the callback's own field for onFinish to check.
 * Paging state (data, page_number, is_stop) is shared by the refresh listeners, sendCallback and
 * loadCallback, and is reset as a group before any reload from the first page.
 */
package com.dorlerex.xjykdx.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.R;
import com.dorlerex.wmh.adapter.ActivityCommentAdapter;
import com.dorlerex.wmh.adapter.SelectedImgAdapter;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.BitmapUtil;
import com.dorlerex.wmh.tools.FileUtil;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.LocalMemoryUtil;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.CircularImage;
import com.dorlerex.wmh.views.HorizontialListView;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.wmh.vo.CommentVO;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.SelectedImgVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseActivity {

	private ImageButton titleLeft;
	private ImageButton titleRight;
	private TextView title_text;
	private TextView ctime_text;	//时间
	private TextView num_text;		//报名数和浏览数
	private TextView comment_count_text;	//评论数
	private TextView register_text;		//活动报名

	private CircularImage top_img;		//头像
	private TextView name_text;		//用户名
	private TextView lv_text;		//等级
	private TextView floor_time_text;	//楼层时间
	private TextView status_text;	//活动状态
	private TextView stime_text;	//活动开始时间
	private TextView etime_text;	//报名截止时间
	private TextView content_text;	//内容
	private LinearLayout over_layout;
	private LinearLayout start_layout;
	private HorizontialListView listView;

	private EditText comment_edit;
	private Button send_btn;
	private ImageButton pz_btn;
	private ImageButton voice_btn;

	private Button mic_count_btn;		//语音数
	private Button img_count_btn;		//图片数
	private ImageView voice_left_img;		//第一排动画
	private ImageView start_img;			//开始录音
	private ImageView voice_right_img;		//第二排动画
	private ImageView play_btn;				//开始播放
	private ImageView stop_btn;				//停止播放
	private TextView time_length_text;		//录音时长
	private Button agin_btn;				//重新录音

	private TextView pz_text;		//拍照
	private TextView xc_text;		//相册

	private ViewFlipper view_switch;
	private InputMethodManager imm;

	private AnimationDrawable lanimationDrawable;
	private AnimationDrawable ranimationDrawable;

	private PullToRefreshScrollView pull_refresh_scrollview;
	private MListView mlistview;
	private ActivityCommentAdapter adapter;
	/**
	 * Backs the comment adapter. loadCallback appends each page to it, so every reload from page 1
	 * clears it first; otherwise the first page would appear twice.
	 */
	private List<CommentVO> data = new ArrayList<CommentVO>();
	/**
	 * Sent unchanged with every load request; nothing here changes it.
	 */
	private String order_type = "desc";

	/**
	 * Non-null only between startRecording and the release in stopRecording, onPause or onStop;
	 * those null checks depend on the field being nulled after each release.
	 */
	private MediaRecorder recorder;
	private Context ctx;
	private HttpUtil httpUtil;
	private MyProgressDialog dialog;
	private BitmapManager bmpManager;

	/**
	 * Null or empty means there is no clip to upload; sendCallback tests it with
	 * TextUtils.isEmpty. It is also nulled when a recording is too short or the user records
	 * again.
	 */
	private String voideName = "";			//语音文件路径
	private int timelength = 0;			//录音时长(单位:秒)
	/**
	 * Given to imgsAdapter at construction; setImgCount and sendCallback read its size to show the
	 * badge and size the upload array.
	 */
	private List<SelectedImgVO> selectedImgs = new ArrayList<SelectedImgVO>();	//已选择的图片
	private SelectedImgAdapter imgsAdapter;

	private Bitmap imageBit;				//评论图片
	private ActivityVO vo;					//活动
	/**
	 * Filled only by the gallery branch of onActivityResult, with the whole picked file read into
	 * memory.
	 */
	private byte[] contentPicByte;			//相册中的图片文件byte

	private MediaPlayer mPlayer;			//语音播放器
	/**
	 * True from startPlaying until stopPlaying; the play and stop buttons both use it to decide
	 * whether to start or stop.
	 */
	private boolean playing;				//播放/暂停

	/**
	 * Parses vo.getEtime(); a value that does not match this pattern throws inside initView's try,
	 * and the rest of the header setup is skipped.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	//时间格式化
	
	/**
	 * Epoch milliseconds set by startRecording and stopRecording; sendVoiceMessage turns their
	 * difference into whole seconds.
	 */
	private long startdate, enddate;		//录音开始时间和结束时间

	/**
	 * A page that returns fewer rows than this is taken as the last one.
	 */
	private int page_size = 26;
	/**
	 * One-based; advanced only after a full page arrives.
	 */
	private int page_number = 1;
	private boolean is_stop = false;						//是否还有更多


	/**
	 * Setting.setSettings runs before initView because initView reads Setting.getUser() to decide
	 * whether sign-up is enabled. httpUtil is created first because initView starts the first
	 * comment load, whose onStart posts through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_view);
		ctx = ActivityDetailActivity.this;

		httpUtil = new HttpUtil(ctx);
		Setting.setSettings(ctx);

		initView();
		setLinsters();
	}


	/**
	 * A recorder still held at this point is stopped and released, and the field is nulled so
	 * later checks see no recorder.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * The recorder is released without stop. Playback is ended through stopPlaying, which also
	 * resets playing and nulls mPlayer.
	 */
	@Override
	protected void onPause() {
		super
		.onPause();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}

		if (mPlayer != null) {
			stopPlaying();
		}

	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleRight = (ImageButton) findViewById(R.id.titleRight);
		title_text = (TextView) findViewById(R.id.title_text);
		ctime_text = (TextView) findViewById(R.id.ctime_text);
		num_text = (TextView) findViewById(R.id.num_text);
		comment_count_text = (TextView) findViewById(R.id.comment_count_text);
		register_text = (TextView) findViewById(R.id.register_text);

		top_img = (CircularImage) findViewById(R.id.top_img);
		name_text = (TextView) findViewById(R.id.name_text);
		lv_text = (TextView) findViewById(R.id.lv_text);
		floor_time_text = (TextView) findViewById(R.id.floor_time_text);
		status_text = (TextView) findViewById(R.id.status_text);
		stime_text = (TextView) findViewById(R.id.stime_text);
		etime_text = (TextView) findViewById(R.id.etime_text);
		content_text = (TextView) findViewById(R.id.content_text);

		comment_edit = (EditText) findViewById(R.id.comment_edit);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed and the field unfocused when the screen opens.
		imm.hideSoftInputFromWindow(comment_edit.getWindowToken(), 0);
		comment_edit.clearFocus();
		send_btn = (Button) findViewById(R.id.send_btn);
		pz_btn = (ImageButton) findViewById(R.id.pz_btn);
		voice_btn = (ImageButton) findViewById(R.id.voice_btn);
		mlistview = (MListView) findViewById(R.id.listview);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		view_switch = (ViewFlipper) findViewById(R.id.view_switch);

		mic_count_btn = (Button) findViewById(R.id.mic_count_btn);
		img_count_btn = (Button) findViewById(R.id.img_count_btn);

		pz_text = (TextView) findViewById(R.id.pz_text);
		xc_text = (TextView) findViewById(R.id.xc_text);
		listView = (HorizontialListView) findViewById(R.id.img_list);

		start_layout = (LinearLayout) findViewById(R.id.start_layout);
		voice_left_img = (ImageView) findViewById(R.id.voice_left_img);
		start_img = (ImageView) findViewById(R.id.start_img);
		voice_right_img = (ImageView) findViewById(R.id.voice_right_img);

		over_layout = (LinearLayout) findViewById(R.id.over_layout);
		play_btn = (ImageView) findViewById(R.id.play_btn);
		stop_btn = (ImageView) findViewById(R.id.stop_btn);
		agin_btn = (Button) findViewById(R.id.agin_btn);
		time_length_text = (TextView) findViewById(R.id.time_length_text);

		imgsAdapter = new SelectedImgAdapter(ctx, selectedImgs, 0, "ActivityDetailActivity");
		listView.setAdapter(imgsAdapter);

		dialog = MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);

		// Used below to load the author's portrait into top_img.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default));

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			try {
				vo = (ActivityVO) bundle.getSerializable("activity");
				if (vo == null) {
					//通知
					NotificationVO notify = (NotificationVO) bundle.getSerializable("objParam");
					// If "objParam" is also missing, notify is null and the outer catch ends
					// header setup here.
					vo = (ActivityVO) notify.getParamObj();

					// Cancels the notification that opened this screen; getInt yields 0 when the
					// key is absent.
					int notice_id = bundle.getInt("notice_id");
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(notice_id);
				}

				title_text.setText(vo.getTitle());
				ctime_text.setText(TimeUtil.ago(vo.getCtime()));

				//加载头像
				bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx, vo.getCuserTopImg()), top_img);

				if (vo.getIsGF() == 0) {
					//普通用户
					lv_text.setVisibility(View.VISIBLE);
					lv_text.setText(vo.getClevel() + "");
				} else {
					lv_text.setVisibility(View.GONE);
				}

				//判断是男还是女
				if (vo.getCsex().equals("男")) {
					name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_pop_boy, 0);
				} else {
					name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_pop_girl, 0);
				}

				floor_time_text.setText(ctime_text.getText().toString());
				// Ended when now is past the sign-up deadline: a deadline one second behind the
				// current time gives a positive difference and shows "已结束"; a difference of
				// exactly zero still counts as open.
				if (new Date().getTime() - dateFormat.parse(vo.getEtime()).getTime() > 0) {
					status_text.setText("已结束");
					status_text.setBackgroundResource(R.drawable.icon_daily_sentence_bar_gray);
				} else {
					status_text.setText("召集中");
					status_text.setBackgroundResource(R.drawable.icon_daily_sentence_bar_red_s_1);
				}

				stime_text.setText("活动开始时间：" + vo.getStime());
				etime_text.setText("报名截止时间：" + vo.getEtime());
				content_text.setText(vo.getContent());
				num_text.setText(vo.getJoinCount() + "人报名 " + vo.getClickNum() + "人浏览");
				name_text.setText(vo.getCuser());
				comment_count_text.setText(vo.getReplyNum());

				//已登录且未报名时才能报名
				if (Setting.getUser() != null && !vo.isJoin()) {
					register_text.setEnabled(true);
					register_text.setBackgroundColor(getResources().getColor(R.color.white));
					register_text.setBackgroundResource(R.drawable.chat_send_btn_n);
				} else {
					register_text.setEnabled(false);
					register_text.setBackgroundColor(getResources().getColor(R.color.gary));
					register_text.setBackgroundResource(R.drawable.chat_send_btn_s);
				}

				//发送活动广播
				Intent intent = new Intent();
				intent.setAction("com.intent.action.SystemReceiver");
				Bundle b = new Bundle();
				b.putString("type", "SERVICE_BROADCAST_ACTIVITYADD");
				b.putLong("activity_id", vo.getId());
				intent.putExtras(b);
				ctx.sendBroadcast(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// mPlayer is still null here, since nothing has played yet.
		adapter = new ActivityCommentAdapter(ctx, data, 0, vo, mPlayer);
		mlistview.setAdapter(adapter);
		new AsyncDataLoader(loadCallback).execute();
	}

	/**
	 * 事件设置
	 */
	private void setLinsters() {
		top_img.setOnClickListener(clickListener);
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		register_text.setOnClickListener(clickListener);
		send_btn.setOnClickListener(clickListener);
		pz_btn.setOnClickListener(clickListener);
		voice_btn.setOnClickListener(clickListener);
		pz_btn.setOnClickListener(clickListener);
		pz_text.setOnClickListener(clickListener);
		xc_text.setOnClickListener(clickListener);
		voice_btn.setOnClickListener(clickListener);
		agin_btn.setOnClickListener(clickListener);
		play_btn.setOnClickListener(clickListener);
		stop_btn.setOnClickListener(clickListener);
		// Because send_btn is enabled only while the text is non-empty, a voice clip or picture
		// cannot be sent without some text.
		comment_edit.addTextChangedListener(new TextWatcher() {//监听edittext内容改变

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {//此处判断edittext是否有内容
				if (TextUtils.isEmpty(comment_edit.getText().toString())) {//如果为空则不能发送
					send_btn.setEnabled(false);
					send_btn.setTextColor(getResources().getColor(R.color.gary));
				} else {//有内容则可以发送
					send_btn.setEnabled(true);
					send_btn.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		// Press starts the animation and the recorder; release stops it. sendVoiceMessage runs in
		// finally, so the layout and the animation are reset even when stopping throws.
		start_img.setOnTouchListener(new View.OnTouchListener() {//按住开始录音，弹起则停止录音
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							startAnim();
							voideName = startRecording();
							// startRecording returns null on any failure, so this toast covers
							// every setup error.
							if (voideName == null) {
								ToastUtil.show(ctx, "录音时发生异常");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						try {
							stopRecording();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							sendVoiceMessage();
						}
					}
				} else {
					// 做SD卡不存在后的处理
					ToastUtil.show(ctx, "SD卡未装载,请插入SD卡后重新尝试!");
				}
				return false;
			}
		});

		// Pull-down resets paging and reloads from page 1; pull-up asks for the next page unless
		// the last page was already seen.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				data.clear();				//置空数据
				is_stop = false;			//重置
				page_number = 1;			//页码重新
				new AsyncDataLoader(loadCallback).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!is_stop) {
					//新增
					new AsyncDataLoader(loadCallback).execute();
				} else {
					ToastUtil.show(ctx, "没有更多");
					// No load runs on this path, so the refresh indicator must be closed here or
					// it stays visible.
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * 停止录音
	 */
	private void stopRecording() {
		enddate = new Date().getTime();
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}
	
	/**
	 * 开始录音
	 * @return 录音文件路径，失败时为null
	 */
	private String startRecording() {
		String s = null;
		try {
			startdate = new Date().getTime();
			UUID uuid = UUID.randomUUID();
			String filename = uuid.toString()+".amr";
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder, then
			// output file, then prepare, then start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			s = sdcard+"/Wmh/wav/"+filename;
			String dir = sdcard + "/" + "/Wmh/wav/";

			File file = new File(sdcard+"/Wmh/wav/");
			File file_ = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!file_.exists()) {
				file_.mkdirs();
			}
			if (!new File(s).exists()) {
				new File(s).createNewFile();
			}
			recorder.setOutputFile(s);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * 开始播放语音
	 * @param path
	 */
	private void startPlaying(String path) {
		playing = true;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Global.log("startPlaying", "error");
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				stopPlaying();
			}
		});

	}

	/**
	 * 停止播放语音
	 */
	private void stopPlaying() {
		playing = false;
		mPlayer.release();
		mPlayer = null;
	}

	/**
	 * 开始动画
	 */
	private void startAnim() {
		voice_left_img.setBackgroundResource(R.anim.voice_left_img_anim);
		voice_right_img.setBackgroundResource(R.anim.voice_right_img_anim);
		lanimationDrawable = (AnimationDrawable) voice_left_img.getBackground();
		ranimationDrawable = (AnimationDrawable) voice_right_img.getBackground();
		lanimationDrawable.start();
		ranimationDrawable.start();
	}

	/**
	 * 停止动画
	 */
	private void stopAnim() {
		// Stops both animations and restores the static record images.
		lanimationDrawable.stop();
		ranimationDrawable.stop();
		voice_left_img.setBackgroundResource(R.drawable.but_posts_record_left_zero_n);
		voice_right_img.setBackgroundResource(R.drawable.but_posts_record_right_zero_n);
	}

	/**
	 * 设置布局显示
	 * @param flag
	 */
	private void setLayoutView(boolean flag) {
		// true shows the playback row for a finished clip; false shows the record row again.
		if (flag) {//生成录制的音频
			start_layout.setVisibility(View.GONE);
			over_layout.setVisibility(View.VISIBLE);
		} else {//录制音频
			start_layout.setVisibility(View.VISIBLE);
			over_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 录音结束后更新界面
	 */
	private void sendVoiceMessage(){
		// Whole seconds, truncated: 1999 ms gives 1 and is kept, 800 ms gives 0 and is rejected as
		// too short.
		String timems = ((enddate-startdate)/1000)+"";
		timelength = Integer.valueOf(timems);
		if (timelength < 1) {//录音不足一秒
			// Only the path is cleared; the short file stays on disk.
			voideName = null;//过短的录音不发送
			setLayoutView(false);
			time_length_text.setText("0''");
			ToastUtil.show(ctx,"录音时间过短");
		} else {
			mic_count_btn.setVisibility(View.VISIBLE);
			time_length_text.setText(timelength+"''");
			setLayoutView(true);
		}
		stopAnim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data_) {
		super.onActivityResult(requestCode, resultCode, data_);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3://拍照
				try {
					// With a card, the camera wrote the full image to the fixed photo.png path
					// given as EXTRA_OUTPUT. Without one, only the small bitmap in the "data"
					// extra is available.
					if (LocalMemoryUtil.getInstance().isHasSdcard()) {
						String sdroot = LocalMemoryUtil.getInstance().getSdcardrootpath();
						imageBit = LocalMemoryUtil.getInstance().getImageBitmap(sdroot+"/Wmh/temp/"+"photo.png");
						imageCreate();
					} else {
						Bundle extras = data_.getExtras();
						if (extras != null) {
							imageBit = (Bitmap) extras.get("data");
							imageCreate();
						} else {
							ToastUtil.show(ctx, "拍照异常,未获取到照片信息!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4://相册
				Uri uri = data_.getData();
				//由Uri获取到对应文件的输入流
				try (InputStream is = getContentResolver().openInputStream(uri)) {
					//字节数组输出流
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
					byte[] buffer = new byte[1024];
					int lenth = -1;
					// Copies the stream in 1 KB chunks until read returns -1; the whole image is
					// held in memory before decoding.
					while ((lenth = is.read(buffer)) >= 0) {
						outputStream.write(buffer, 0, lenth);
					}
					contentPicByte = outputStream.toByteArray();
					outputStream.flush();
					outputStream.close();

					imageBit = BitmapUtil.BytesToBimap(contentPicByte);
					imageCreate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建图片
	 */
	private void imageCreate() {
		// Saves the bitmap to local storage for its path. The adapter is cleared before the insert
		// at position 0, so the strip holds one picture at a time, and a new pick replaces the old
		// one.
		try {

			SelectedImgVO selectedImg = new SelectedImgVO();
			selectedImg.setBitmap(imageBit);
			selectedImg.setImgPath(LocalMemoryUtil.getInstance().saveBitmap(imageBit));
			imgsAdapter.clear();
			imgsAdapter.insert(selectedImg, 0);

			setImgCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置图片张数
	 */
	public void setImgCount() {
		// The badge is hidden at zero and shows the count otherwise.
		if (selectedImgs.size() == 0) {
			img_count_btn.setVisibility(View.GONE);
		} else {
			img_count_btn.setVisibility(View.VISIBLE);
			img_count_btn.setText(selectedImgs.size() + "");
		}
	}

	/**
	 * 显示键盘
	 */
	private void showIMM() {
		// A non-null tag makes showOrHideIMM open the keyboard and hide the panel.
		pz_btn.setTag(1);
		showOrHideIMM();
	}

	/**
	 * 显示表情
	 */
	private void showFace() {
		pz_btn.setTag(1);
		view_switch.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏表情
	 */
	private void hideFace() {
		pz_btn.setTag(null);
		view_switch.setVisibility(View.GONE);
	}

	/**
	 * 显示或隐藏键盘
	 */
	private void showOrHideIMM() {
		// pz_btn's tag acts as a toggle: null means the panel is hidden. With a null tag, the
		// keyboard closes and showFace sets tag 1 and shows view_switch. With a non-null tag, the
		// keyboard opens and hideFace nulls the tag and hides the panel, so two presses return to
		// the start.
		if (pz_btn.getTag() == null) {
			//隐藏软键盘
			imm.hideSoftInputFromWindow(comment_edit.getWindowToken(), 0);
			showFace();
		} else {
			//弹开软键盘
			imm.showSoftInput(comment_edit, 0);
			hideFace();
		}	
	}

	/**
	 * 事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on view id; titleRight is excluded up front, so its clicks do nothing.
			int id = v.getId();
			if (id == R.id.titleLeft) {// 返回
				finish();
			} else if (id != R.id.titleRight) {
				if (id == R.id.send_btn) {	//发送
					new AsyncDataLoader(sendCallback).execute();
				} else if (id == R.id.register_text) {	//活动报名
					new AsyncDataLoader(joinCallback).execute();
				} else if (id == R.id.titleLeft) {// 返回
					finish();
				} else if (id == R.id.voice_btn) {	//录制音频
					// Shows the recording page of the flipper and then toggles the panel. pz_btn
					// does the same toggle and then selects page 0.
					view_switch.setDisplayedChild(1);
					showOrHideIMM();
				} else if (id == R.id.play_btn) {//语音播放
					// The play and stop buttons act the same way: each stops playback if it is
					// running and starts the recorded clip if not.
					if (voideName != null) {
						if (playing) {
							stopPlaying();
						} else {
							startPlaying(voideName);
						}
					}
				} else if (id == R.id.stop_btn) {//语音停止
					if (voideName != null) {
						if (playing) {
							stopPlaying();
						} else {
							startPlaying(voideName);
						}
					}
				} else if (id == R.id.agin_btn) {//重新录制
					// Drops the recorded clip from the draft and shows the record row again; the
					// file itself is left in place.
					voideName = null;
					timelength = 0;
					mic_count_btn.setVisibility(View.GONE);
					setLayoutView(false);
				} else if (id == R.id.pz_btn) {//表情
					showOrHideIMM();
					view_switch.setDisplayedChild(0);
				} else if (id == R.id.content_edit) {//弹开键盘
					showIMM();
				} else if (id == R.id.xc_text) {//相册
					// Opens a system image picker; the result arrives in onActivityResult with
					// code 4.
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction("android.intent.action.GET_CONTENT");
					startActivityForResult(intent, 4);
				} else if (id == R.id.pz_text) {//拍照

					// The camera writes to the same photo.png on every shot, overwriting the
					// previous one. Case 3 in onActivityResult reads that path back.
					String sdroot = LocalMemoryUtil.getInstance().getSdcardrootpath();
					File tempDir = new File(sdroot+"/Wmh/temp/");
					if (!tempDir.exists()) {
						tempDir.mkdirs();
					}

					Global.log("发帖", "--------写入的地址是:"+sdroot+"/Wmh/temp/photo.png");

					Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sdroot+"/Wmh/temp/","photo.png")));
					startActivityForResult(cameraintent, 3);

				} else if (id == R.id.top_img) {
					//到个人资料页面
					if (vo.getIsGF() == 0) {
						WindowsUtil.getInstance().goMainPageActivity(ctx, vo.getCuserTopImg(), vo.getCuser(), vo.getCsex(), vo.getCuserId());
					} else {
						ToastUtil.show(ctx, "官方活动");
					}
				}
			}

		}

	};

	/**
	 * 活动报名
	 */
	private AsyncDataLoader.Callback joinCallback = new AsyncDataLoader.Callback() {
		// Kept across runs of this shared instance. If onStart throws before the post returns,
		// onFinish sees the previous value.
		String result = null;
		@Override
		public void onPrepare() {
			register_text.setEnabled(false);
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("activity_id", vo.getId());
				result = httpUtil.post("/joinactivity", paramObj, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// Re-enabled first, so a failed sign-up can be retried; a successful one leaves the
			// button disabled and grey.
			register_text.setEnabled(true);
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				register_text.setEnabled(false);
				register_text.setBackgroundColor(getResources().getColor(R.color.gary));
				register_text.setBackgroundResource(R.drawable.chat_send_btn_s);
			}
		}
	};

	/**
	 * 评论
	 */
	private AsyncDataLoader.Callback sendCallback = new AsyncDataLoader.Callback() {
		// The multipart file array puts pictures at indices 0 to n-1 and the voice clip at n. For
		// example, one picture plus a clip gives length 2: the picture at 0 and the voice at 1.
		// The text is Base64-encoded before sending.
		String result;

		@Override
		public void onPrepare() {
			dialog.setMessage("发送中...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("type", "ACTIVITY");
				paramObj.put("content", Base64Util.getInstance().encode(comment_edit.getText().toString()));		//评论内容Base64编码
				paramObj.put("id", vo.getId());		//植入活动ID
				paramObj.put("activity_id", vo.getId());		//活动id
				paramObj.put("answer_id", vo.getCuserId());		//该评论针对的楼主

				FormFileVO[] files = null;
				if (!TextUtils.isEmpty(voideName)) {//录音
					files = new FormFileVO[selectedImgs.size() + 1];
					paramObj.put("voice_length", timelength);
					files[selectedImgs.size()] = 
						new FormFileVO("voiceFile.mp4", FileUtil.getFileByte(new File(voideName)), "voiceFile.mp4", "application/x-mp4");
				} else {//没有录音
					files = new FormFileVO[selectedImgs.size()];
				}
				for (int i = 0; i < selectedImgs.size(); i++) {
					files[i] = 
						new FormFileVO("postImg.jpg", BitmapUtil.BitmapToBytes(selectedImgs.get(i).getBitmap()), "postImg.jpg", "application/x-jpg");
				}

				result = httpUtil.post("/writeactivitycomment", paramObj, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			// On success the draft text, clip and pictures are cleared, then the comments reload
			// from page 1 so the new comment appears.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				comment_edit.setText("");
				//清除已发送的语音和图片
				voideName = null;
				timelength = 0;
				mic_count_btn.setVisibility(View.GONE);
				selectedImgs.clear();
				imageBit = null;
				imgsAdapter.clear();
				imgsAdapter.notifyDataSetChanged();
				setImgCount();
				//需要重新加载最新评论
				data.clear();
				is_stop = false;
				page_number = 1;
				new AsyncDataLoader(loadCallback).execute();
			}
		}
	};
	
	/**
	 * 加载评论
	 */
	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
		// Posts the current page_number and page_size. onFinish appends the rows and either marks
		// the end or moves to the next page.
		String result;

		@Override
		public void onPrepare() {
			dialog.setMessage("加载中...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("page_number", page_number);
				paramObj.put("row_index", 0);
				paramObj.put("activity_id", vo.getId());
				paramObj.put("order_type", order_type);
				paramObj.put("page_size", page_size);
			

				result = httpUtil.post("/loadactivitycomment", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			// Runs before the result check, so the pull indicator closes even when the request
			// fails.
			pull_refresh_scrollview.onRefreshComplete();
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				List<CommentVO> list = SynchronizationUtil.json2CommentList(result);
				data.addAll(list);

				// A short page marks the end; a full page advances the page number. With 26 rows,
				// page 1 leads to page 2; with 10 rows, loading stops. If the total is an exact
				// multiple, for example 52 rows, one more request returns 0 rows before is_stop is
				// set.
				if (list.size() != page_size) {
					is_stop = true;
				} else {
					//页码累加
					page_number++;
				}

				// data is never null and the adapter is created in initView, so this normally just
				// refreshes the existing list.
				if (adapter != null && data != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new ActivityCommentAdapter(ctx, data, 0, vo, mPlayer);
					mlistview.setAdapter(adapter);
				}
			}
		}
	};
}
