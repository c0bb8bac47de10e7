/*
 * Drives a group chat screen that loads the group's stored history on a background loader, lists
 * messages and lets the user send text, a picked or photographed image, or a hold-to-record voice
 * clip. Each send first calls sendMsg, which appends a ChatMessageVO with send status "O" and also
 * stores it in the message field. A new SendMsgCallback then captures that field, posts it to
 * "/sendgroupmsg", and setData marks it "Y" or "N" and saves it locally. Incoming messages arrive
 * through a broadcast receiver that is registered in onStart and removed in onStop.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlerex.xjykdx.R;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.ChatAdapter;
import com.dorlerex.wmh.service.MessageService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapUtil;
import com.dorlerex.wmh.tools.FileUtil;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.LocalMemoryUtil;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyListView;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.UserVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class GroupChatActivity extends BaseActivity {
	/**
	 * Static; set to the open group's id in initView and reset to empty in onDestroy, so every
	 * outgoing message and the history lookup use it.
	 */
	public static String usersKey="";
	
	private Context ctx;
	private TextView titleText;
	private ImageButton titleLeft;
	private ImageButton titleRight;
	
	private Button face_btn;
	private Button change_btn;
	private Button btn_send;
	private Button img_btn;
	private EditText et_content;
	private Button speak_message_btn;
	private GridView pub_faces;
	private MyListView chatListView;
	
	private List<ChatMessageVO> data=new ArrayList<ChatMessageVO>();
	private ChatAdapter adapter;
	
	/**
	 * Holds the message most recently built by sendMsg; each SendMsgCallback copies it when
	 * constructed, so sendMsg must run before the callback is created.
	 */
	private ChatMessageVO message=new ChatMessageVO();
	private GroupVO group;
	/**
	 * Raw bytes of a gallery image, read in onActivityResult and then decoded into imageBit.
	 */
	private byte[] contentPicByte;
	/**
	 * Bitmap uploaded by the IMAGE branch of SendMsgCallback; set from either the camera or the
	 * gallery result.
	 */
	private Bitmap imageBit;
	
	private UserVO user;
	private HttpUtil httpUtil;
	private MessageService messageService;
	private InputMethodManager imm;
	
	/**
	 * Recording start and end in epoch milliseconds; sendVoiceMessage turns their difference into
	 * whole seconds.
	 */
	private long startdate,enddate;
	/**
	 * Message type ("TEXT", "IMAGE" or "VOICE") set just before sendMsg, which copies it into the
	 * new message.
	 */
	private String type;
	
	/**
	 * Seconds of the last recording; putParam sends it as the length and, for voice, also as the
	 * content.
	 */
	private int timelength=0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_view);
		ctx=this;
		user=Setting.getUser();
		httpUtil=new HttpUtil(ctx);
		messageService=new MessageService(ctx);
		
		// initView must run first because setListeners attaches listeners to the views it looks
		// up.
		initView();
		setListeners();
	}
	
	private void initView(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		
		titleLeft=(ImageButton)findViewById(R.id.titleLeft);
		titleText=(TextView)findViewById(R.id.titleText);
		titleRight=(ImageButton)findViewById(R.id.titleRight);
		
		chatListView=(MyListView)findViewById(R.id.listview);
		et_content=(EditText)findViewById(R.id.et_content);
		speak_message_btn=(Button)findViewById(R.id.speak_message_btn);
		face_btn=(Button)findViewById(R.id.face_btn);
		img_btn=(Button)findViewById(R.id.img_btn);
		change_btn=(Button)findViewById(R.id.change_btn);
		btn_send=(Button)findViewById(R.id.btn_send);
		pub_faces=(GridView)findViewById(R.id.pub_faces);
		
		voice_rcd_hint_window=this.getLayoutInflater().inflate(R.layout.voice_rcd_hint_window,null,false);
		// Recording hint popup sized to half the window's width and height; it is shown while the
		// speak button is held, and updateBarHandler swaps its volume image.
		recordMCWindow=new PopupWindow(voice_rcd_hint_window, Global.getWindowWidth(ctx)/2, Global.getWindowHeight(ctx)/2, true);
		recordMCWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_chat_talk_sound));
		ampImg=(ImageView)voice_rcd_hint_window.findViewById(R.id.volume);	
		
		titleRight.setVisibility(View.VISIBLE);
		// The dialog's item index decides the image source in imgListener: 0 is the gallery and 1
		// is the camera.
		alertDialog=new AlertDialog.Builder(ctx).setTitle("选择图片来源").setItems(R.array.img_array, imgListener).create();
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			group=(GroupVO)bundle.getSerializable("group");
			// Without a "group" extra the screen was opened from a notification, so the name and
			// id are rebuilt from the notification's ChatMessageVO, whose usersKey must parse as a
			// long, and that notification is cancelled by its "notice_id".
			if(group==null){
				group=new GroupVO();
				
				NotificationVO nofity=(NotificationVO)bundle.getSerializable("objParam");
				ChatMessageVO messagevo=(ChatMessageVO)nofity.getParamObj();
				
				this.group.setName(messagevo.getGroupname());
				this.group.setId(Long.valueOf(messagevo.getUsersKey()));
				//清空当前打开活动的通知
				int notice_id=bundle.getInt("notice_id");
				NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(notice_id);
			}
			titleText.setText(this.group.getName());
			// Must be set before the loader starts, because loadMsgCallback reads history by this
			// key.
			usersKey=group.getId().toString();
			
			new AsyncDataLoader(loadMsgCallback).execute();
		}
		// The adapter wraps the same data list that sendMsg and the receiver append to, so
		// notifyDataSetChanged is enough to show additions; loadMsgCallback later rebinds a fresh
		// adapter over this list.
		adapter=new ChatAdapter(ctx, data);
		chatListView.setAdapter(adapter);
	}
	
	private void setListeners(){
		titleLeft.setOnClickListener(clickListener);
		change_btn.setOnClickListener(clickListener);
		face_btn.setOnClickListener(clickListener);
		img_btn.setOnClickListener(clickListener);
		btn_send.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		et_content.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled whenever the field is non-empty; whitespace-only text
				// still enables it, but the send click trims it and does nothing.
				if(TextUtils.isEmpty(et_content.getText().toString())){
					btn_send.setEnabled(false);
					btn_send.setTextColor(getResources().getColor(R.color.gary));
				}else{
					btn_send.setEnabled(true);
					btn_send.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		speak_message_btn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//检测是否插入外部SD
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						try{
							recordMCWindow.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
							speak_message_btn.setText("正在录音...");
							// The post only queues updateThread, which runs after this touch
							// handler returns; by then startRecording has created the recorder, so
							// the polling loop runs instead of stopping at once.
							updateBarHandler.post(updateThread);
							//开始录音
							voideName=startRecording();
							// A null name means startRecording failed and has already released the
							// recorder.
							if(voideName==null){
								ToastUtil.show(ctx, "录音时发生异常");
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					// On release the recording is stopped and then sent; the finally block
					// dismisses the popup and restores the label even if stopping throws.
					if(event.getAction() == MotionEvent.ACTION_UP){
						try{
							//停止录音
							stopRecording();
							sendVoiceMessage();
						}catch(Exception ex){
							ex.printStackTrace();
						}finally{
							recordMCWindow.dismiss();
							speak_message_btn.setText("按住录音");
						}
					}
				}else{
					ToastUtil.show(ctx, "SD卡未装载,请插入SD卡后重新尝试!");
				}
				// Returning false leaves the event to the button's own default handling.
				return false;
			}
		});
	}
	
	/**
	 * Keeps the face grid and the soft keyboard opposite: if the grid is hidden the keyboard is
	 * hidden and the grid shown, otherwise the keyboard is shown and the grid hidden.
	 */
	private void showOrHideIMM(){
		if(pub_faces.getVisibility()==View.GONE){
			//隐藏软键盘
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
			pub_faces.setVisibility(View.VISIBLE);
		}else{
			//显示软键盘
			imm.showSoftInput(et_content, 0);
			pub_faces.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener(){
		public void onClick(View view){
			switch(view.getId()){
				case R.id.titleLeft:
					finish();
					break;
				case R.id.change_btn:
					changeBtn();
					break;
				case R.id.face_btn:
					showOrHideIMM();
					break;
				case R.id.btn_send:
					// Only the trimmed text is checked, but the untrimmed text is sent; sendMsg
					// must precede the callback's construction so the callback captures this
					// message.
					if(!TextUtils.isEmpty(et_content.getText().toString().trim())){
						type="TEXT";
						sendMsg(et_content.getText().toString(), 0);
						new AsyncDataLoader(new SendMsgCallback()).execute();
					}
					break;
				case R.id.img_btn:
					alertDialog.show();
					break;
				case R.id.titleRight:
					//跳转到群详情界面
					WindowsUtil.getInstance().goGroupDetailActivity(ctx, group);
					break;
			}
		}
	};

	
	/**
	 * Switches between voice mode (hold-to-record button shown, text field and send button hidden,
	 * keyboard down) and text mode; the change button's background is swapped to match the mode.
	 */
	private void changeBtn(){
		if(speak_message_btn.getVisibility()==View.GONE){
			speak_message_btn.setVisibility(View.VISIBLE);
			change_btn.setBackgroundResource(R.drawable.chat_keyboard_btn);
			et_content.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			
			//隐藏软键盘
			imm.hideSoftInputFromWindow(speak_message_btn.getWindowToken(), 0);   
		}else{
			speak_message_btn.setVisibility(View.GONE);
			et_content.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.VISIBLE);
			change_btn.setBackgroundResource(R.drawable.chat_voice_btn);
			//开启软键盘
			imm.showSoftInput(et_content, 0);
		}
	}
	
	
	/**
	 * Content is the typed text, the cached image path or the voice file path, depending on type.
	 * Read status is "Y", send status is "O" and server id is 0 until setData records the outcome.
	 * The new row is appended and the list scrolls to it.
	 */
	private void sendMsg(String content,int length){
		ChatMessageVO vo=new ChatMessageVO();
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
        //作为消息容器
        message=vo;
		
		data.add(vo);
		adapter.notifyDataSetChanged();
		chatListView.setSelection(data.size()-1);
	}
	/**
	 * onStart reads stored history for usersKey; onFinish inserts it at index 0 so any messages
	 * added meanwhile stay after the history.
	 */
	private AsyncDataLoader.Callback loadMsgCallback=new AsyncDataLoader.Callback() {
		List<ChatMessageVO> list;//读出的历史消息
		@Override
		public void onPrepare() {}
		@Override
		public void onStart() {
			list=messageService.getMessageList(usersKey);
		}
		@Override
		public void onFinish() {
			data.addAll(0, list);
			// A new adapter over the same data list is bound, replacing the one set in initView.
			adapter=new ChatAdapter(ctx, data);
			chatListView.setAdapter(adapter);
			chatListView.setSelection(data.size()-1);
		}
	};
	/**
	 * Each send gets its own instance whose msg is fixed at construction, so a later send does not
	 * change which message this upload reports on. The upload chosen by type is the voice file
	 * bytes read from voideName, the imageBit bytes, or text with no files. An exception leaves
	 * result null, and that null is passed to setData.
	 */
	private class SendMsgCallback implements AsyncDataLoader.Callback {//每次发送各用一个，带着本次的消息
		ChatMessageVO msg=message;
		String result;
		@Override
		public void onPrepare() {}
		@Override
		public void onStart() {
			try{
				if(msg.getType().equals("VOICE")){
					result=httpUtil.post("/sendgroupmsg", putParam(msg.getType(),timelength,""), 
							new FormFileVO[]{
								new FormFileVO("voiceFile.mp4",FileUtil.getFileByte(new File(voideName)), "voiceFile.mp4", "application/x-jpg")
				            });
				}else if(msg.getType().equals("IMAGE")){
					result=httpUtil.post("/sendgroupmsg", putParam(msg.getType(),0,""), 
							new FormFileVO[]{
								new FormFileVO("imageFile.jpg",BitmapUtil.BitmapToBytes(imageBit), "imageFile.jpg", "application/x-jpg")
				            });
				}else{
					result=httpUtil.post("/sendgroupmsg", putParam("TEXT",0,msg.getContent()), 
							new FormFileVO[]{});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			setData(msg, result);
		}
	}
	//发送消息对象
	private JSONObject putParam(String type,int length,String content) throws Exception{
		JSONObject paramObj=new JSONObject();
		paramObj.put("length", length);
		paramObj.put("type", type);
		paramObj.put("group_id", group.getId());
		paramObj.put("group_name", Base64Util.getInstance().encode(group.getName()));
		paramObj.put("content", Base64Util.getInstance().encode(content));
		if(type.equals("VOICE")){
			//发送录音秒数
			paramObj.put("content", this.timelength);
		}
		return paramObj;
	}
	/**
	 * The message is the same object held in data, so setting its status and calling
	 * notifyDataSetChanged redraws that row; the text field is cleared for every message type.
	 */
	private void setData(ChatMessageVO message, String result){
		try{
			et_content.setText("");
			if(ResultUtil.getInstance().checkResult(result,ctx)){
				message.setSendStatus("Y");
			}else{
				message.setSendStatus("N");
			}
			//本地保存
			messageService.saveMessage(message);
			adapter.notifyDataSetChanged();
			chatListView.setSelection(data.size()-1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	//---------------------选择拍照/图片代码如下------------------------//
	public DialogInterface.OnClickListener imgListener=new DialogInterface.OnClickListener(){
		// Index 0 opens a gallery picker with request code 4; index 1 creates the temp directory
		// if needed and asks the camera to write photo.png there, with request code 3.
		public void onClick(DialogInterface dialog, int which){
			if (which==0){
				Intent intent=new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent,4);
			}else if(which==1){
				String sdroot=LocalMemoryUtil.getInstance().getSdcardrootpath();
				File tempDir=new File(sdroot+"/Wmh/temp/");
				if(!(tempDir.exists())){tempDir.mkdirs();}
				
				Global.log("圈子", "--------写入的地址是:"+sdroot+"/Wmh/temp/photo.png");
				Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, 
						Uri.fromFile(new File(sdroot+"/Wmh/temp/","photo.png"))); 
				startActivityForResult(i,3);
			}
		}
	};
	/**
	 * Only RESULT_OK is handled; both cases set imageBit and type "IMAGE", cache the bitmap with
	 * saveBitmap, show its path through sendMsg and start the upload.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
				case 3:
					try{
						//从SD卡读取拍照保存的图片
				    	if (LocalMemoryUtil.getInstance().isHasSdcard()){
				    		String sdroot=LocalMemoryUtil.getInstance().getSdcardrootpath();
					    	this.imageBit=LocalMemoryUtil.getInstance().getImageBitmap(sdroot+"/Wmh/temp/photo.png");
				    	}else{
				    		Bundle extras=data.getExtras();
				    		//相机拍照
							if(extras!=null){
								this.imageBit=(Bitmap)extras.get("data");
							}else{
								ToastUtil.show(ctx, "拍照异常,未获取到照片信息!");
							}
				    	}
						//设置类型
						this.type="IMAGE";
						//缓存到本地
				    	String filename=LocalMemoryUtil.getInstance().saveBitmap(imageBit);
						//显示消息
						sendMsg(filename, 0);
						//异步发送消息
						new AsyncDataLoader(new SendMsgCallback()).execute();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 4:
					// The picked image stream is copied in 1024-byte chunks until read returns -1,
					// then decoded into a bitmap.
					Uri uri=data.getData();
		    		//获取文件数据流
		    		try(InputStream is=getContentResolver().openInputStream(uri)){
			    		ByteArrayOutputStream outputStream=new ByteArrayOutputStream(1024);
			    		byte[] buffer=new byte[1024];  
			    		int lenth=0;  
			    		while((lenth=is.read(buffer))>=0){
			    			outputStream.write(buffer,0,lenth);
			    		}
			    		this.contentPicByte=outputStream.toByteArray();
			    		outputStream.flush();
			    		outputStream.close();
			    		this.imageBit=BitmapUtil.BytesToBimap(contentPicByte);
			    		//设置类型
			    		this.type="IMAGE";
			    		//缓存到本地
			    		String filename=LocalMemoryUtil.getInstance().saveBitmap(imageBit);
						//显示消息
						sendMsg(filename, 0);
						//异步发送消息
						new AsyncDataLoader(new SendMsgCallback()).execute();
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    		break;
			}
		}
	}
	
	//---------------------录制音频代码如下------------------------//
	private MediaRecorder recorder;
	private AlertDialog alertDialog;
	private PopupWindow recordMCWindow;
	private View voice_rcd_hint_window;
	private ImageView ampImg;
	private String voideName="";
	
	/**
	 * Integer division truncates, so a press from 0 ms to 1800 ms gives 1 second and is sent,
	 * while 900 ms gives 0 and is rejected as too short.
	 */
	private void sendVoiceMessage(){
		String timems=(enddate-startdate)/1000+"";
		this.timelength=Integer.valueOf(timems);
		if(this.timelength<1){
			ToastUtil.show(ctx, "录音时间过短");
		}else{
			//设置类型
			this.type="VOICE";
			//显示消息
			sendMsg(voideName, this.timelength);
			//异步发送消息
			new AsyncDataLoader(new SendMsgCallback()).execute();
		}
	}
	/**
	 * Needs a recorder created by startRecording; release runs even if stop throws, and nulling
	 * the field ends the amplitude loop and makes onStop and onDestroy skip it.
	 */
	private void stopRecording(){
		enddate=new Date().getTime();
		try{
			recorder.stop();
		}finally{
			recorder.release();
			recorder=null;
		}
	}
	/**
	 * Builds a unique file name from a random UUID under Wmh/chat/voice, creates the directories
	 * and an empty file, then records from the microphone as MPEG-4 with AAC. Returns the full
	 * path, or null after releasing the recorder on any failure.
	 */
	private String startRecording(){
		String filename=null;
		try{
			startdate=new Date().getTime();
			UUID uuid=UUID.randomUUID();
			filename=uuid.toString()+".amr";
			
			String sdcard=Environment.getExternalStorageDirectory().getAbsolutePath();
			recorder=new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			filename=sdcard+"/Wmh/chat/voice"+"/"+filename;
			
			String voiceDirPath=sdcard+"/"+"/Wmh/chat/voice";
			File chatDir=new File(sdcard+"/Wmh/chat"); 
			if(!chatDir.exists()){
				new File(sdcard+"/Wmh/chat").mkdirs();
			}
			File voiceDir=new File(voiceDirPath); 
			if(!voiceDir.exists()){
				new File(voiceDirPath).mkdirs();
			}
			File voiceFile=new File(filename); 
			if(!voiceFile.exists()){
				new File(filename).createNewFile();
			}
			recorder.setOutputFile(filename);
			recorder.prepare();
			recorder.start();
		}catch(Exception ex){
			ex.printStackTrace();
			filename=null;
			recorder.release();
			recorder=null;
		}
		return filename;
	}
	/*
	 * 更新声音信息
	 */
	Runnable updateThread=new Runnable(){
	    // Each run reads the peak amplitude since the previous call and passes it to
	    // updateBarHandler, which reposts this runnable; once the recorder is null, pending posts
	    // are removed and the loop ends.
	    public void run(){
	    	if(recorder!=null){
		    	int amp=recorder.getMaxAmplitude();
		    	Message msg=updateBarHandler.obtainMessage();
		    	msg.arg1=amp;
		    	updateBarHandler.sendMessage(msg);  
	    	}else{
	    		updateBarHandler.removeCallbacks(updateThread);
	    	}
	    }
	};
	/**
	 * Maps the amplitude to a volume image, for example 3000 to level one, 9000 to level three and
	 * anything from 12000 up to level five. Values below 1000 show a transparent image and 0
	 * leaves the image unchanged. updateThread is always reposted.
	 */
	Handler updateBarHandler=new Handler(){
		public void handleMessage(Message msg){
			int vol=msg.arg1;  
			if(vol>0 ){
				if(vol<1000){
					ampImg.setBackgroundResource(R.color.transparent);
				}else if(vol<5000 &&vol>1000){ 
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_one);
				}else if(vol<8000 &&vol>5000){ 
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_two);
				}else if(vol<10000 &&vol>8000){ 
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_three);
				}else if(vol<12000 &&vol>10000){ 
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_four);
				}else{
					ampImg.setBackgroundResource(R.drawable.icon_chat_talk_sound_up_five);
				}
			}
			updateBarHandler.post(updateThread); 
		}
	};
	
	/**
	 * Registers the receiver and sets WINDOW_STATUS to true while the screen is visible; onStop
	 * undoes both.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		//注册广播
		IntentFilter myIntentFilter=new IntentFilter();
        myIntentFilter.addAction("android.intent.IMESSAGE");
        registerReceiver(iMessageReceiver, myIntentFilter);
        //打开窗口标识
        Global.WINDOW_STATUS=true;
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cleared so the static key no longer names this group after the screen is gone.
		usersKey="";
		Global.WINDOW_STATUS=false;
		//清理资源
		if(recorder!=null){
			recorder.stop();
			recorder.release();
			recorder=null;
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
		//取消广播接受
		unregisterReceiver(iMessageReceiver);
		Global.WINDOW_STATUS=false;
		//清理资源
		if(recorder!=null){
			recorder.stop();
			recorder.release();
			recorder=null;
		}
	}
	/**
	 * Only name 1 is handled; it appends the incoming message, refreshes, rebinds the list and
	 * scrolls to the end. Any other value, including the default -1, is ignored.
	 */
	private BroadcastReceiver iMessageReceiver=new BroadcastReceiver(){  
			public void onReceive(Context ctx, Intent intent){
				if(intent.getAction().equals("android.intent.IMESSAGE")){
					int name=intent.getIntExtra("name",-1);
					switch(name){
						//接受聊天消息
						case 1:
							ChatMessageVO messagevo=(ChatMessageVO)intent.getSerializableExtra("messagevo");
							
							data.add(messagevo);
							adapter.notifyDataSetChanged();

							chatListView.setAdapter(adapter);
							chatListView.setSelection(data.size()-1);
							break;
					}
				}
			}
	};
}
