/*
 * Runs a one-to-one chat screen: it loads stored history for one partner, sends text, a gallery or
 * camera photo, or a hold-to-record voice clip, and appends incoming messages that arrive by a
 * local broadcast. Every send follows the same path. First `type` and any payload fields are set.
 * Then `sendMsg` builds the local message, updates the contact-list entry and shows it at once.
 * Next a new `SendMsgCallback` posts it to "/writemsg" in the background, and finally `setData`
 * marks it sent or failed and stores it. The send path passes state through shared fields (`type`,
 * `message`, `imageBit`, `voideName`, `timelength`), so their order of assignment matters.
 */
package com.dorlerex.xjykdx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.ChatAdapter;
import com.dorlerex.wmh.service.MessageGroupService;
import com.dorlerex.wmh.service.MessageService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.AsyncDataLoader.Callback;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapUtil;
import com.dorlerex.wmh.tools.FileUtil;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.LocalMemoryUtil;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.views.MyListView;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.MessageGroupVO;
import com.dorlerex.wmh.vo.UserVO;

import com.dorlerex.xjykdx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity{
	private Context ctx;
	private HttpUtil httpUtil;
	private ChatAdapter adapter;
	private UserVO user;
	private MessageService messageService;
	private MessageGroupService groupService;
	/**
	 * Holds the partner id as a string while the screen is open. It is set in `initView` only when
	 * the intent has extras and is reset to "" in `onDestroy`. History is queried by it and every
	 * built message carries it; being static, it is readable from outside this activity.
	 */
	public static String usersKey = "";
	/* UI控件 */
	private ImageButton titleLeft;
	private TextView titleText;
	private ImageButton titleRight;
	private MyListView chatListView;
	private EditText et_content;
	private Button speak_message_btn;
	private Button face_btn;
	private Button change_btn;
	private Button img_btn;
	private Button btn_send;
	private GridView pub_faces;
	
	private PopupWindow recordMCWindow;//语音图片弹出
	private ImageView ampImg;//音量的图片
	private AlertDialog alertDialog;
	
	
	/* 数据 */
	private String title = "";//标题
	/**
	 * Partner id read from the intent or from a notification payload; stays 0 without extras. It
	 * is sent as "user_id" and used as the contact-list entry's server id.
	 */
	private Long userId = 0l;//发送消息的个人对象Id
	private String topImg = "";
	/**
	 * Single backing list for every ChatAdapter created here. History is prepended and sent or
	 * received messages are appended, so the newest message is always last and `setSelection(size
	 * - 1)` scrolls to it.
	 */
	private List<ChatMessageVO> data = new ArrayList<ChatMessageVO>();
	private InputMethodManager imm;
	
	
	//数据集	
	private String type;//类型
	private Bitmap imageBit;//图片
	/**
	 * Whole seconds of the last recording, computed in `sendVoiceMessage` and read again at upload
	 * time by `SendMsgCallback` and `putParam`.
	 */
	private int timelength = 0;//时长
	private long startdate;//开始时间
	private long enddate;//结束时间
	/**
	 * Path returned by `startRecording`, or null when recording failed. It becomes the voice
	 * message's content and is the file read for upload.
	 */
	private String voideName = "";
	/**
	 * Last message built by `sendMsg`; each `SendMsgCallback` captures it when constructed, so the
	 * callback must be created after `sendMsg`.
	 */
	private ChatMessageVO message = new ChatMessageVO();
	private MediaRecorder recorder;//录音工具
	private byte[] contentPicByte;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_view);
		ctx = this;
		user = Setting.getUser();
		httpUtil = new HttpUtil(ctx);
		// Services are created before `initView` because `initView` may start the history load,
		// which reads through `messageService`.
		messageService = new MessageService(ctx);
		groupService = new MessageGroupService(ctx);
		initView();
		setListeners();
	}
	
	/**
	 * 初始化UI控件；
	 */
	private void initView(){
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens; it appears only through `changeBtn` or
		// `showOrHideIMM`.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		titleLeft = (ImageButton)findViewById(R.id.titleLeft);
		titleText = (TextView)findViewById(R.id.titleText);
		titleRight = (ImageButton)findViewById(R.id.titleRight);
		chatListView = (MyListView)findViewById(R.id.listview);
		et_content = (EditText)findViewById(R.id.et_content);
		speak_message_btn = (Button)findViewById(R.id.speak_message_btn);
		face_btn = (Button)findViewById(R.id.face_btn);
		img_btn = (Button)findViewById(R.id.img_btn);
		change_btn = (Button)findViewById(R.id.change_btn);
		btn_send = (Button)findViewById(R.id.btn_send);
		pub_faces = (GridView)findViewById(R.id.pub_faces);
		
		//语音Dialog
		voice_rcd_hint_window = getLayoutInflater().inflate(R.layout.voice_rcd_hint_window, null, false);
		// The recording hint popup takes half the window's width and height and is shown centred
		// over the list while the button is held.
		recordMCWindow = new PopupWindow(voice_rcd_hint_window, Global.getWindowWidth(ctx)/2, Global.getWindowHeight(ctx)/2, true);
		recordMCWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_chat_talk_sound));
		ampImg = (ImageView)voice_rcd_hint_window.findViewById(R.id.volume);//音量的动画图
		
		//选择图片Dialog
		alertDialog = new AlertDialog.Builder(ctx).setTitle("选择图片来源")
				.setItems(R.array.img_array, imgListener)
				.create();
		
		//设置Data数据
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the title stays empty, `userId` stays 0, `usersKey` keeps its previous
		// value and no history is loaded.
		if(bundle != null){
			userId = bundle.getLong("userId");
			title = bundle.getString("username");
			topImg = bundle.getString("topImg");
			// An empty username means the screen was opened from a notification: partner details
			// come from the message in the notification payload, and that notification is
			// cancelled by its id.
			if(TextUtils.isEmpty(title)){//通过Notifiction发送接受消息
				NotificationVO nofity = (NotificationVO)bundle.getSerializable("objParam");
				ChatMessageVO messagevo = (ChatMessageVO)nofity.getParamObj();
				userId = messagevo.getCreateuserId();
				title = messagevo.getCreateuser();
				topImg = messagevo.getTopImg();
				int notice_id = bundle.getInt("notice_id");
				NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(notice_id);
			}
			titleText.setText(title);
			usersKey = userId.toString();
			// History loads in the background while the adapter below is installed at once, so the
			// list works before loading ends; `loadMsgCallback` later installs a fresh adapter
			// over the same list.
			new AsyncDataLoader(loadMsgCallback).execute();
		}
		adapter = new ChatAdapter(ctx,data);
		chatListView.setAdapter(adapter);
	}
	
	private void setListeners(){
		titleLeft.setOnClickListener(clickListener);
		change_btn.setOnClickListener(clickListener);
		face_btn.setOnClickListener(clickListener);
		img_btn.setOnClickListener(clickListener);
		btn_send.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				 // Send is enabled for any non-empty text, including whitespace only; the click
				 // handler then trims and ignores such text.
				 if(TextUtils.isEmpty(et_content.getText().toString())){
					btn_send.setEnabled(false);
					btn_send.setTextColor(getResources().getColor(R.color.gary));
				 }else{
					btn_send.setEnabled(true);
					btn_send.setTextColor(getResources().getColor(R.color.white));
				 }
			}
		});
		//按住语音
		speak_message_btn.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The storage check runs on every touch event, so with no external storage both
				// press and release show the toast and nothing is recorded.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// On press, the popup and amplitude polling start before recording. If
					// `startRecording` fails, `recorder` is null and the first polling run ends
					// the loop.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						try {
							recordMCWindow.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
							speak_message_btn.setText("正在录音...");
							updateBarHandler.post(updateThread);// 刷新音量
							voideName = startRecording();// 开始录音
							if(voideName == null){
								ToastUtil.show(ctx, "录音时发生异常");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// On release, recording stops and the clip is sent; the finally block restores
					// the popup and label even when stopping or sending throws.
					if(event.getAction()==MotionEvent.ACTION_UP){
						try {
							stopRecording();//停止录音
							sendVoiceMessage();
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							recordMCWindow.dismiss();
							speak_message_btn.setText("按住录音");
						}
					}
				}else{
					ToastUtil.show(ctx, "SD卡未装载,请插入SD卡后重新尝试!");
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
			
		});
	}
	
	/**
	 * Loads stored history for `usersKey` in `onStart`; `onFinish` merges it into the shared list
	 * and scrolls to the end.
	 */
	private Callback loadMsgCallback = new Callback(){
		List<ChatMessageVO> list;//读出的历史消息
		@Override
		public void onPrepare() {
		}
		@Override
		public void onStart() {
			list = messageService.getMessageList(usersKey);
		}
		@Override
		public void onFinish() {
			// Inserting at index 0 keeps anything sent during loading after the history: with one
			// sent message and two stored ones, the list becomes [h1, h2, sent].
			data.addAll(0, list);
			adapter = new ChatAdapter(ctx,data);
			chatListView.setAdapter(adapter);
			chatListView.setSelection(data.size() - 1);
		}
	};
	/**
	 * One instance per send. Its field initializer captures the current `message`, so a later send
	 * cannot swap the message this upload reports on.
	 */
	private class SendMsgCallback implements Callback{//每次发送各用一个，带着本次的消息
		ChatMessageVO msg = message;
		String result;
		
		@Override
		public void onPrepare() {
		}
		@Override
		public void onStart() {
			try {
				// VOICE uploads the file at `voideName` with `timelength`, IMAGE uploads
				// `imageBit` as bytes, and anything else posts the text content with no files. If
				// `post` throws, `result` stays null and `setData` receives null.
				if(msg.getType().equals("VOICE")){
					result = httpUtil.post("/writemsg",putParam(msg.getType(),timelength,""),
							new FormFileVO[]{
							new FormFileVO("voiceFile.mp4", FileUtil.getFileByte(new File(voideName)), "voiceFile.mp4", "application/x-jpg")
								});
				}else if(msg.getType().equals("IMAGE")){
					result = httpUtil.post("/writemsg",putParam(msg.getType(),0,""),
							new FormFileVO[]{
							new FormFileVO("imageFile.jpg", BitmapUtil.BitmapToBytes(imageBit), "imageFile.jpg", "application/x-jpg")
								});
				}else{
					result = httpUtil.post("/writemsg",putParam("TEXT",0,msg.getContent()),new FormFileVO[]{});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			setData(msg, result);
		}
	}
	
	/**
	 * Item 0 opens a content picker with request code 4. Item 1 starts the camera with request
	 * code 3 and an output file "photo.png" under the temp folder, which `onActivityResult` reads
	 * back by these codes.
	 */
	public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {// 相册
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				ChatActivity.this.startActivityForResult(intent, 4);
			} else if (which == 1) {// 拍照
				String sdroot = LocalMemoryUtil.getInstance().getSdcardrootpath();
				// The camera app writes to this folder, so it has to exist before the intent is
				// sent.
				File tempDir = new File(sdroot + "/Wmh/temp/");
				if (!tempDir.exists()) {
					tempDir.mkdirs();
				}
				Global.log("圈子", "--------写入的地址是:"+sdroot+"/Wmh/temp/photo.png");
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(sdroot + "/Wmh/temp/", "photo.png")));
				ChatActivity.this.startActivityForResult(i, 3);
			}
		}
	};
	
	/**
	 * 录音时，音量图片跟着变化；
	 */
	private View voice_rcd_hint_window;
	/**
	 * Together with `updateBarHandler`, forms a polling loop. Each run reads the peak amplitude
	 * since the previous read and sends it to the handler, which reposts this runnable. When
	 * `recorder` is null, no message is sent, so the loop stops.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			if (recorder != null) {
				int max = recorder.getMaxAmplitude();
				Message msg = updateBarHandler.obtainMessage();
				msg.arg1 = max;
				updateBarHandler.sendMessage(msg);
			} else {
				updateBarHandler.removeCallbacks(updateThread);
			}
		}
	};
	Handler updateBarHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Maps the amplitude to an image level; for example, 6000 shows level two and 11000
			// shows level four. A value of 0 leaves the image unchanged, and values of exactly
			// 1000, 5000, 8000 or 10000 fall through to level five.
			int val = msg.arg1;
			if(val > 0){
				if(val < 1000){
					ampImg.setBackgroundResource(R.color.transparent);
				}else if(val < 5000 && val > 1000){
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_one);
				}else if(val < 8000 && val > 5000){
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_two);
				}else if(val < 10000 && val > 8000){
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_three);
				}else if(val < 12000 && val > 10000){
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_four);
				}else{
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_five);
				}
			}
			// Reposting after every message keeps polling as fast as the main loop allows until
			// `updateThread` finds no recorder.
			updateBarHandler.post(updateThread);
		}
	};
	
	/**
	 * Builds the form fields for "/writemsg", with the content Base64-encoded. For VOICE the
	 * content is replaced by the `timelength` field rather than the `length` argument; for a
	 * 3-second clip both "length" and "content" are 3.
	 */
	private JSONObject putParam(String type,int length,String content) throws Exception{
		JSONObject paramObj = new JSONObject();
		paramObj.put("length", length);
		paramObj.put("type", type);
		paramObj.put("user_id",userId);
		paramObj.put("content",Base64Util.getInstance().encode(content));
		if(type.equals("VOICE")){
			paramObj.put("content",timelength);
		}
		return paramObj;
	}
	
	/**
	 * Receives the same instance that is already in `data`. Setting its status to "Y" or "N" and
	 * notifying the adapter updates the shown row, and the message is saved whether the send
	 * succeeded or failed.
	 */
	private void setData(ChatMessageVO message, String result){
		try {
			et_content.setText("");
			if(ResultUtil.getInstance().checkResult(result, ctx)){
				message.setSendStatus("Y");//发送成功
				et_content.setText("");
			}else{
				message.setSendStatus("N");
			}
			messageService.saveMessage(message);//保存到消息记录表
			adapter.notifyDataSetChanged();
			chatListView.setSelection(data.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks and captures are ignored.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			// Gallery result: the stream is copied in 1 KB chunks into a byte array, decoded to a
			// bitmap and saved locally. The saved path becomes the message content, while the
			// bitmap itself is what gets uploaded.
			case 4:
				uri = data.getData();
				try (InputStream is = getContentResolver()
							.openInputStream(uri)) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
							1024);
					byte[] buffer = new byte[1024];
					int lenth = -1;
					while ((lenth = is.read(buffer)) >= 0) {
						outputStream.write(buffer, 0, lenth);
					}
					contentPicByte = outputStream.toByteArray();
					outputStream.flush();
					outputStream.close();
					imageBit = BitmapUtil.BytesToBimap(contentPicByte);
					type = "IMAGE";
					String filename = LocalMemoryUtil.getInstance().saveBitmap(imageBit);//生成SD卡中的聊天图片
					sendMsg(filename,0);
					new AsyncDataLoader(new SendMsgCallback()).execute();
				} catch (Exception e) { 	
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					// With external storage the full photo is read from the file the camera wrote.
					// Otherwise only the "data" extra is available.
					if (LocalMemoryUtil.getInstance().isHasSdcard()) {
						String sdroot = LocalMemoryUtil.getInstance().getSdcardrootpath();
						imageBit = LocalMemoryUtil.getInstance().getImageBitmap(sdroot + "/Wmh/temp/"+"photo.png");
					} else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							imageBit = (Bitmap) extras.get("data");
						} else {
							ToastUtil.show(ctx,"拍照异常,未获取到照片信息!");
						}
					}
					type = "IMAGE";
					String filename = LocalMemoryUtil.getInstance().saveBitmap(imageBit);//生成SD卡中的聊天图片
					sendMsg(filename,0);
					new AsyncDataLoader(new SendMsgCallback()).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break; 
			}
		}
	}
	
	/**
	 * Toggles between the emoticon grid and the keyboard: showing the grid hides the keyboard, and
	 * hiding it brings the keyboard back.
	 */
	private void showOrHideIMM() {
		if(pub_faces.getVisibility() == View.GONE){//表情隐藏了
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
			pub_faces.setVisibility(View.VISIBLE);
		}else{
			imm.showSoftInput(et_content, 0);
			pub_faces.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Switches between voice mode (record button shown, text field and send hidden, keyboard
	 * closed) and text mode (the reverse, keyboard opened).
	 */
	private void changeBtn(){
		if(speak_message_btn.getVisibility() == View.GONE){//按住录音隐藏了
			speak_message_btn.setVisibility(View.VISIBLE);
			change_btn.setBackgroundResource(R.drawable.chat_keyboard_btn);
			et_content.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(speak_message_btn.getWindowToken(), 0);
		}else{
			speak_message_btn.setVisibility(View.GONE);
			et_content.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.VISIBLE);
			change_btn.setBackgroundResource(R.drawable.chat_voice_btn);
			imm.showSoftInput(et_content, 0);
		}
	}
	
	/**
	 * Builds the local message with send status "O" and server id 0, with the current user as
	 * sender and the current `type`. It also stores a contact-list entry of type "M" for the
	 * partner, with a fixed preview text for voice and image messages. It then publishes the
	 * message through `message` and `data`.
	 */
	private void sendMsg(String content,int length) {
		ChatMessageVO vo = new ChatMessageVO();//消息记录
		vo.setContent(content);
		vo.setCreatetime(TimeUtil.getNowtime());
		vo.setCreateuser(user.getName());
		vo.setCreateuserId(user.getId());
		vo.setLength(length);
		vo.setUsersKey(usersKey);
		vo.setReadStatus("Y");
		vo.setSendStatus("O");
		vo.setServerId(0L);
		vo.setTopImg(user.getTop_img());
		vo.setType(type);
		
		MessageGroupVO group = new MessageGroupVO();//联系人列表
		group.setType("M");
		group.setServerId(userId);
		group.setTitle(title);
		group.setContent(vo.getContent());
		if(vo.getType().equals("VOICE"))
			group.setContent("[语音]");
		else if(vo.getType().equals("IMAGE"))
			group.setContent("[图片]");
		group.setCtime(vo.getCreatetime());
		group.setTopImg(topImg);
		// The entry is written with no unread count because the message is the user's own.
		group.setNoread(0);
		groupService.saveToMessageGroup(group);
		
		message = vo;
		data.add(vo);
		adapter.notifyDataSetChanged();
		chatListView.setSelection(data.size() - 1);
	}
	
	
	// 开始录音，返回录音文件路径，失败时返回null
	private String startRecording() {
		String sdcard = "";
		String filepath = "";
		String voiceDir = "";
		try {
			startdate = new Date().getTime();
			// 随机生成文件名
			UUID uuid = UUID.randomUUID();
			String filename = uuid.toString() + ".amr";

			// 文件存放路径
			sdcard = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			filepath = sdcard + "/Wmh/chat/voice" + "/" + filename;
			voiceDir = sdcard + "/" + "/Wmh/chat/voice";

			if (!new File(sdcard+"/Wmh/chat").exists()) {
				new File(sdcard+"/Wmh/chat").mkdirs();
			}
			if (!new File(voiceDir).exists()) {
				new File(voiceDir).mkdirs();
			}

			if (!new File(filepath).exists()) {
				new File(filepath).createNewFile();
			}
			recorder.setOutputFile(filepath);
			recorder.prepare();
			recorder.start();
			

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the caller gets null and the recorder is released and cleared, which
			// also ends amplitude polling.
			filepath = null;
			recorder.release();
			recorder = null;
		}
		return filepath;
	}
	
	/**
	 * 关闭录音
	 */
	 private void stopRecording() { 
		 // `enddate` is taken before stopping; the finally block releases and clears the recorder
		 // even if `stop` throws.
		 enddate = new Date().getTime();
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}
	
	
	private void sendVoiceMessage() {
		// Integer division truncates: 1999 ms gives 1 second and is sent, while 999 ms gives 0,
		// shows the too-short toast and sends nothing.
		String timems = (enddate - startdate) / 1000 + "";
		timelength = Integer.valueOf(timems);
		if(timelength < 1){
			ToastUtil.show(ctx, "录音时间过短");
		}else{
			type = "VOICE";
			sendMsg(voideName,timelength);
			new AsyncDataLoader(new SendMsgCallback()).execute();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered here and unregistered in `onStop`, so live messages arrive
		// only while the screen is started. On API 33 and later it is registered as not exported.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.intent.IMESSAGE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(iMessageReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(iMessageReceiver, myIntentFilter);
		}
		// The global flag is true only between `onStart` and `onStop` or `onDestroy`.
		Global.WINDOW_STATUS = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static key stops other code from treating this partner's chat as open.
		usersKey = "";
		Global.WINDOW_STATUS = false;
		// Releases a recorder still active, for example when the screen closes mid-recording.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(iMessageReceiver);
		Global.WINDOW_STATUS = false;
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
	
	/**
	 * Dispatches all title and input-bar clicks by view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft://标题左边
				ChatActivity.this.finish();
				break;
			case R.id.change_btn://文字或语音切换按钮
				changeBtn();
				break;
			case R.id.face_btn://表情按钮
				showOrHideIMM();
				break;
			case R.id.btn_send://发送按钮
				// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
				if(!TextUtils.isEmpty(et_content.getText().toString().trim())){
					type = "TEXT";
					sendMsg(et_content.getText().toString(),0);//类型：TEXT，长度：0，内容：消息内容
					new AsyncDataLoader(new SendMsgCallback()).execute();//发送消息
				}
				break;
			case R.id.img_btn://发送图片
				alertDialog.show();
				break;
			}
		}
	};
	
	/** 用于实现及时接收消息并更新ListView UI的广播接收器 */
	private BroadcastReceiver iMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("android.intent.IMESSAGE")) {// 过滤特定广播
				int key = intent.getIntExtra("name", -1);
				switch (key) {
				case 1:// 表示接收到新的回复

					ChatMessageVO messagevo = (ChatMessageVO) intent
							.getSerializableExtra("messagevo");
					data.add(messagevo);
					adapter.notifyDataSetChanged();
					chatListView.setAdapter(adapter);
					chatListView.setSelection(data.size() - 1);
					break;
				}

			}
		}
	};
}
