/*
 * Lets the user compose a post for a board and upload it. A post holds a title, optional text,
 * photos from the camera or gallery, one press-and-hold voice clip and an optional location.
 * onCreate finds the views, attaches one shared click listener plus a touch listener for
 * recording, and builds the Baidu location client. Recording, photo results and location replies
 * each store their output in activity fields: voideName and timelength for the clip, selectedImgs
 * for photos, and the visibility of address_text for the address. postsPub checks the title and
 * then runs asyncCallback, which reads all of that state and sends one request with the images and
 * clip as files.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.SelectedImgAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapUtil;
import com.dorlerex.wmh.tools.FileUtil;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.LocalMemoryUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.HorizontialListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.LocationVO;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.wmh.vo.SelectedImgVO;

import com.dorlerex.xjykdx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发贴子
 */

public class PostsPubActivity extends BaseActivity {

	private ImageButton titleLeft;
	private ImageButton titleRight;
	private ImageButton pz_btn;
	private ImageButton at_btn;
	private ImageButton voice_btn;
	private EditText title_edit;
	private EditText content_edit;
	private ViewFlipper view_switch;
	private TextView address_text;

	private TextView tweet_pub_numberwords;
	private Button mic_count_btn;
	private Button img_count_btn;
	private TextView pz_text;
	private TextView xc_text;

	private InputMethodManager imm;

	/**
	 * Board the post goes to, read from the "plate" extra in initView; publishing reads its id and
	 * name, so it must be set before the send button is used.
	 */
	private PlateVO plate;
	private Context ctx;

	private HttpUtil httpUtil;

	// 拍照选择的图片
	private Bitmap imageBit;

	private MyProgressDialog dialog;

	// 引入那个小的grallery
	private HorizontialListView listView;

	// 这个grallery要绑定的adapter
	private SelectedImgAdapter imgsAdapter;

	// 存着你选完图片之后 显示的grallery中的图片
	private List<SelectedImgVO> selectedImgs = new ArrayList<SelectedImgVO>();

	/**
	 * Raw bytes of the last gallery pick, copied from the content stream and then decoded into
	 * imageBit.
	 */
	private byte[] contentPicByte;
	private LinearLayout start_layout;
	private ImageView voice_left_img;
	private ImageView start_img;
	private ImageView voice_right_img;
	private LinearLayout over_layout;
	private ImageView play_btn;
	private ImageView stop_btn;
	private Button agin_btn;
	private TextView time_length_text;
	/**
	 * Both drawables are assigned in startAnim; stopAnim uses them directly, so it relies on
	 * startAnim having run first.
	 */
	private AnimationDrawable lanimationDrawable;
	private AnimationDrawable ranimationDrawable;
	/**
	 * Non-null only while a recording is under way; stopRecording and the lifecycle methods
	 * release it and set it back to null.
	 */
	private MediaRecorder recorder;// 录音

	/**
	 * Both timestamps are epoch milliseconds; sendVoiceMessage turns their difference into whole
	 * seconds in timelength.
	 */
	private long startdate;// 开始时间戳
	private long enddate;// 结束时间戳
	private int timelength = 0;// 录音时间

	/**
	 * Path of the current clip, or null after a too-short clip, a re-record or a failed start;
	 * publishing sends a clip only when this is non-empty.
	 */
	private String voideName = "";

	private MediaPlayer mPlayer;// 播放

	/**
	 * Lets the play and stop buttons act as one toggle, since both click cases branch on this
	 * flag.
	 */
	private boolean playing = false;// 判断是否正在播放

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: httpUtil and imm are created before the views, initView must run before
		// setLinsters attaches listeners to those views, and initBDMap creates the mLocClient that
		// at_btn and onDestroy use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts_pub_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		setLinsters();
		initBDMap();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A non-null recorder here means the finger was still down when the screen left view;
		// stopping and releasing it frees the microphone.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause runs before onStop, so the recorder it releases and nulls here is already gone
		// when onStop checks it.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (mPlayer != null) {
			stopPlaying();
		}
	}

	/**
	 * 播放录音
	 * 
	 * */
	private void startPlaying() {
		// A new MediaPlayer is built on every play. If loading throws IOException, the error is
		// only logged and the flag and buttons stay in the playing state until the next toggle.
		playing = true;
		mPlayer = new MediaPlayer();
		try {
			play_btn.setVisibility(View.GONE);
			stop_btn.setVisibility(View.VISIBLE);
			mPlayer.setDataSource(voideName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Global.log("startPlaying", "error");
		}
		// The completion listener sends a natural end of playback through stopPlaying, so the
		// buttons return to play and the player is released.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlaying();
			}
		});
	}

	/**
	 * 停止播放录音
	 * 
	 * */
	private void stopPlaying() {
		play_btn.setVisibility(View.VISIBLE);
		stop_btn.setVisibility(View.GONE);
		playing = false;
		// Nulling after release lets onPause's null check skip a player that has already been
		// freed.
		mPlayer.release();
		mPlayer = null;
	}

	LocationClient mLocClient;
	
	public void initBDMap() {
		// The client is only configured here and is not started; at_btn starts it when the user
		// asks for a location.
		mLocClient = new LocationClient(ctx);
		mLocClient.setProdName("wmh");
		mLocClient.openGPS(); // 打开gps
		mLocClient.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setAddrType("detail");
		mLocClient.setServiceMode(LocServiceMode.Background);
		mLocClient
				.addLocationChangedlistener(new BiaduLocationChangedListener());
		mLocClient.addRecerveListener(new ThreadLocationReceiveListenner());
	}

	/**
	 * Last location parsed from a receive callback; only its address is shown.
	 */
	LocationVO locData = null;

	public class BiaduLocationChangedListener implements
			LocationChangedListener {
		@Override
		public void onLocationChanged() {
			// The status returned here is only logged. The address itself arrives through
			// ThreadLocationReceiveListenner.onReceive.
			int status = mLocClient.getLocation();
			Global.log("BiaduLocationChangedListener", "----------获取位置的状态是:"
					+ status);
		}
	}

	// 终止录音
	private void stopRecording() {
		// enddate is taken before stop so the duration covers the time the finger was held. The
		// finally block releases the recorder even when stop throws.
		enddate = new Date().getTime();
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	// 开始录音
	private String startRecording() {
		// Returns the absolute path of a new file named by a random UUID under Wmh/wav on external
		// storage, or null if any step throws. The setup order (source, format, encoder, output
		// file, prepare, start) follows the state order MediaRecorder requires.
		String path = null;
		try {
			startdate = new Date().getTime();
			UUID uuid = UUID.randomUUID();
			String filename = uuid.toString() + ".amr";
			String path_root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			path = path_root + "/Wmh/wav/" + filename;
			// Same folder as the one above; mkdirs runs only when it is missing, and createNewFile
			// leaves an empty file at the target path before recording writes to it.
			String file_path = path_root + "/" + "/Wmh/wav/";// 音频存储的路径
			if (!new File(path_root + "/Wmh/wav/").exists()) {
				new File(path_root + "/Wmh/wav/").mkdirs();
			}
			if (!new File(file_path).exists()) {
				new File(file_path).mkdirs();
			}
			if (!new File(path).exists()) {
				new File(path).createNewFile();
			}
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	@Override
	protected void onDestroy() {
		content_edit = null;
		// Stops location updates before the client reference is dropped.
		mLocClient.stop();
		mLocClient = null;
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleRight = (ImageButton) findViewById(R.id.titleRight);
		pz_btn = (ImageButton) findViewById(R.id.pz_btn);
		at_btn = (ImageButton) findViewById(R.id.at_btn);
		voice_btn = (ImageButton) findViewById(R.id.voice_btn);
		title_edit = (EditText) findViewById(R.id.title_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		view_switch = (ViewFlipper) findViewById(R.id.view_switch);
		address_text = (TextView) findViewById(R.id.address_text);

		tweet_pub_numberwords = (TextView) findViewById(R.id.tweet_pub_numberwords);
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

		// selectedImgs is handed to the adapter. imageCreate only calls imgsAdapter.insert, while
		// setImgCount and the upload read selectedImgs, so the code relies on the adapter adding
		// to this same list.
		imgsAdapter = new SelectedImgAdapter(ctx, selectedImgs, 0,
				"PostsPubActivity");
		listView.setAdapter(imgsAdapter);
		dialog = MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);
		// No extras leaves plate null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			plate = (PlateVO) bundle.getSerializable("plate");
		}
	}

	private void startAnim() {
		// Each background is set to an animation resource and then read back and cast, so these
		// resources must resolve to AnimationDrawable.
		voice_left_img.setBackgroundResource(R.anim.voice_left_img_anim);
		voice_right_img.setBackgroundResource(R.anim.voice_right_img_anim);
		lanimationDrawable = (AnimationDrawable) voice_left_img.getBackground();
		ranimationDrawable = (AnimationDrawable) voice_right_img
				.getBackground();
		lanimationDrawable.start();
		ranimationDrawable.start();
	}

	private void stopAnim() {
		lanimationDrawable.stop();
		ranimationDrawable.stop();
		// Restores the static idle images in place of the animations.
		voice_left_img
				.setBackgroundResource(R.drawable.but_posts_record_left_zero_n);
		voice_right_img
				.setBackgroundResource(R.drawable.but_posts_record_right_zero_n);
	}

	// 设置显示那一栏
	private void setLayoutView(boolean flag) {
		// true shows the playback panel for a finished clip; false shows the record panel again.
		if (flag) {
			start_layout.setVisibility(View.GONE);
			over_layout.setVisibility(View.VISIBLE);
		} else {
			start_layout.setVisibility(View.VISIBLE);
			over_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 录音结束后显示录音时长 *
	 */
	private void sendVoiceMessage() {
		// 算出录音时间
		String timems = "" + ((enddate - startdate) / 1000);
		// Integer division gives whole seconds. For example, startdate 10000 and enddate 12700
		// give 2700 / 1000 = 2, shown as "2''". A 900 ms hold gives 0, so the clip is dropped and
		// the record panel returns.
		timelength = Integer.valueOf(timems);
		if (timelength < 1) {
			voideName = null;// 过短的录音不发送
			setLayoutView(false);
			time_length_text.setText("0''");
			ToastUtil.show(ctx, "录音时间过短");
		} else {
			mic_count_btn.setVisibility(View.VISIBLE);
			time_length_text.setText(timelength + "''");
			setLayoutView(true);
		}
		// Runs in both branches, so the animation always stops once the finger is lifted.
		stopAnim();
	}

	private void setLinsters() {
		titleRight.setOnClickListener(clickListener);
		titleLeft.setOnClickListener(clickListener);
		pz_btn.setOnClickListener(clickListener);
		at_btn.setOnClickListener(clickListener);
		pz_text.setOnClickListener(clickListener);
		xc_text.setOnClickListener(clickListener);
		content_edit.setOnClickListener(clickListener);
		tweet_pub_numberwords.setOnClickListener(clickListener);
		voice_btn.setOnClickListener(clickListener);
		agin_btn.setOnClickListener(clickListener);
		play_btn.setOnClickListener(clickListener);
		stop_btn.setOnClickListener(clickListener);
		// Recording needs mounted external storage. ACTION_DOWN starts the animation and the
		// recording, and ACTION_UP stops it; the finally block makes sure the duration check and
		// panel update still run if stopping throws. Returning false leaves the event unconsumed.
		start_img.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 判断SD卡是否存在 *
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 点击按下时开始录音 *
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							startAnim();
							// 开始录音 *
							voideName = startRecording();
							if (voideName == null) {
								ToastUtil.show(ctx, "录音时发生异常");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 松开停止录音 *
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
					ToastUtil.show(ctx, "SD卡未装载,请插入SD卡后重新尝试!");
				}
				return false;
			}
		});
	}

	/**
	 * 发帖异步操作
	 * */
	private void postsPub() {
		// Only the title is required; empty content is sent as an empty string.
		if (TextUtils.isEmpty(title_edit.getText().toString())) {
			ToastUtil.show(ctx, "标题必须填写哦~");
		} else {
			new AsyncDataLoader(asyncCallback).execute();
		}
	}

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		// Holds the server reply from onStart for onFinish to check; it stays null if building or
		// sending the request throws.
		String result = null;

		@Override
		public void onPrepare() {
			dialog.setMessage("发布中...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				// Title, content, address and board name are Base64-encoded before they go into
				// the JSON.
				paramObj.put(
						"title",
						Base64Util.getInstance().encode(
								title_edit.getText().toString()));
				if (!TextUtils.isEmpty(content_edit.getText().toString())) {
					paramObj.put("content", Base64Util.getInstance().encode(
							content_edit.getText().toString()));
				} else {
					paramObj.put("content", "");
				}
				// The address is sent only while address_text is visible; the receive listener
				// hides it when a lookup fails.
				if (address_text.getVisibility() == View.VISIBLE) {
					paramObj.put("address", Base64Util.getInstance().encode(
							address_text.getText().toString()));
				} else {
					paramObj.put("address", "");
				}
				paramObj.put("board_id", plate.getId());
				paramObj.put("board_name", Base64Util.getInstance().encode(plate.getPlateName()));
				FormFileVO[] files = null;
				// Images fill indices 0 to n-1 and the clip takes the last slot. With 2 images and
				// a clip the array has length 3 with the clip at 2; with no clip it has length 2.
				if (!TextUtils.isEmpty(voideName)) {
					files = new FormFileVO[selectedImgs.size() + 1];
					paramObj.put("voice_length", timelength);
					files[selectedImgs.size()] = new FormFileVO("voiceFile.mp4",
							FileUtil.getFileByte(new File(voideName)),
							"voiceFile.mp4", "application/x-mp4");
				} else {
					files = new FormFileVO[selectedImgs.size()];
				}
				for (int i = 0; i < selectedImgs.size(); i++) {
					files[i] = new FormFileVO("postImg.jpg", BitmapUtil
							.BitmapToBytes(selectedImgs.get(i).getBitmap()),
							"postImg.jpg", "application/x-jpg");
				}
				result = httpUtil.post("/writecard", paramObj, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			// On an accepted reply, PostsActivity.is_refresh is set and this screen closes;
			// otherwise the form stays open for another try.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				PostsActivity.is_refresh = true;
				PostsPubActivity.this.finish();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view, switching on the view id.
			switch (v.getId()) {
			case R.id.voice_btn:
				// Flipper child 1 holds the recording panel and child 0 holds the photo options
				// chosen by pz_btn; both cases toggle the keyboard against the panel.
				view_switch.setDisplayedChild(1);
				showOrHideIMM();
				break;
			// play_btn and stop_btn run the same toggle, so either one starts or stops playback
			// based on playing.
			case R.id.play_btn:
				if (voideName != null) {
					if (playing) {
						stopPlaying();
					} else {
						startPlaying();
					}
				}
				break;
			case R.id.stop_btn:
				if (voideName != null) {
					if (playing) {
						stopPlaying();
					} else {
						startPlaying();
					}
				}
				break;
			case R.id.agin_btn:
				// Drops the clip reference so it will not be uploaded; the file is not deleted.
				voideName = null;
				timelength = 0;
				mic_count_btn.setVisibility(View.GONE);
				setLayoutView(false);
				break;
			case R.id.titleRight:
				postsPub();
				break;
			// Tapping the word-count view clears the content text.
			case R.id.tweet_pub_numberwords:
				content_edit.setText("");
				break;
			case R.id.titleLeft:
				PostsPubActivity.this.finish();
				break;
			case R.id.pz_btn:
				showOrHideIMM();
				view_switch.setDisplayedChild(0);
				break;
			case R.id.at_btn:
				// Listeners are removed and re-added so repeated taps do not stack duplicates.
				// Then the client is started and a placeholder is shown while the address is
				// fetched.
				mLocClient.removeReceiveListeners();
				mLocClient.removeLocationChangedLiteners();
				mLocClient
						.addLocationChangedlistener(new BiaduLocationChangedListener());
				mLocClient
						.addRecerveListener(new ThreadLocationReceiveListenner());
				mLocClient.start();
				address_text.setText("正在获取位置...");
				address_text.setVisibility(View.VISIBLE);
				break;
			case R.id.content_edit:
				showIMM();
				break;
			case R.id.xc_text:
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 4 is matched to the gallery branch in onActivityResult.
				startActivityForResult(intent, 4);
				break;
			case R.id.pz_text:
				String sdroot = LocalMemoryUtil.getInstance()
						.getSdcardrootpath();
				File dir = new File(sdroot + "/Wmh/temp/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Global.log("发帖","--------写入的地址是:"+sdroot + "/Wmh/temp/"+"photo.png");
				// The camera writes a full-size image to the fixed file Wmh/temp/photo.png, which
				// each new shot overwrites; request code 3 is matched to the camera branch.
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(sdroot + "/Wmh/temp/",
								"photo.png")));
				startActivityForResult(i, 3);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示或隐藏输入法
	 */
	private void showIMM() {
		// Setting the tag makes showOrHideIMM take its show-keyboard branch.
		pz_btn.setTag(1);
		showOrHideIMM();
	}

	private void showFace() {
		pz_btn.setTag(1);
		view_switch.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏黑色区域(其他)
	 */
	private void hideFace() {
		pz_btn.setTag(null);
		view_switch.setVisibility(View.GONE);
	}

	/**
	 * 显示或隐藏输入法
	 */
	private void showOrHideIMM() {
		// The pz_btn tag is a toggle. A null tag hides the keyboard, shows the panel and sets the
		// tag to 1; any other value shows the keyboard, hides the panel and clears the tag.
		if (pz_btn.getTag() == null) {
			imm.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
			showFace();
		} else {
			imm.showSoftInput(content_edit, 0);
			hideFace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				// 拍照
				try {
					// With an SD card the full-size file the camera wrote is decoded; without one,
					// the thumbnail bitmap in the "data" extra is used.
					if (LocalMemoryUtil.getInstance().isHasSdcard()) {
						String sdroot = LocalMemoryUtil.getInstance()
								.getSdcardrootpath();
						imageBit = LocalMemoryUtil.getInstance()
								.getImageBitmap(
										sdroot + "/Wmh/temp/" + "photo.png");
						imageCreate();
					} else {
						Bundle extras = data.getExtras();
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
			case 4:
				// 相册
				Uri uri = data.getData();
				// try-with-resources closes the input stream. The loop copies 1024-byte chunks
				// until read returns -1, and the collected bytes are decoded into imageBit.
				try (InputStream is = getContentResolver().openInputStream(uri)) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
							1024);
					byte[] buffer = new byte[1024];
					int lenth = 0;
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
			default:
				break;
			}
		}
	}

	private void imageCreate() {
		// Each photo is also saved to local storage by date, and that path is kept with the
		// bitmap. Inserting at index 0 puts the newest photo first in the strip.
		try {
			// 往grllery中添加图片
			SelectedImgVO vo = new SelectedImgVO();
			vo.setBitmap(imageBit);
			String imgPath = LocalMemoryUtil.getInstance().saveBitmapByDate(
					imageBit);
			vo.setImgPath(imgPath);
			imgsAdapter.insert(vo, 0);
			setImgCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新图片数量
	 * */
	public void setImgCount() {
		// The badge is hidden when there are no photos and otherwise shows the count.
		if (selectedImgs.size() == 0) {
			img_count_btn.setVisibility(View.GONE);
		} else {
			img_count_btn.setVisibility(View.VISIBLE);
			img_count_btn.setText(selectedImgs.size() + "");
		}
	}

	/**
	 * Handles the location reply. The client is stopped on the first reply so each tap gives one
	 * lookup. Empty data, an unparsable reply or an exception hides address_text, so no address is
	 * sent with the post.
	 */
	private class ThreadLocationReceiveListenner implements ReceiveListener {
		@Override
		public void onReceive(String strData) {
			Global.log("ThreadLocationReceiveListenner",
					"-------------------------获取到的数据是:" + strData);
			try {
				mLocClient.stop();
				if (!TextUtils.isEmpty(strData)) {
					locData = SynchronizationUtil.json2LocationVO(strData);
					if (locData == null) {
						address_text.setText("正在获取位置...");
						address_text.setVisibility(View.GONE);
					} else {
						address_text.setText(locData.getAddress());
						address_text.setVisibility(View.VISIBLE);
					}
				} else {
					address_text.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				address_text.setVisibility(View.GONE);
				ToastUtil
						.show(ctx, "获取位置信息时发生异常，请检查网络连接是否正常！");
			}
		}
	}

}
