/*
 * Shows one forum post with its comments, and lets the user reply with text, one photo and a
 * recorded voice clip. The post comes from the launching intent, either directly or wrapped in a
 * notification, and initView fills the header views from it. loadCallback then fetches comments
 * page by page through AsyncDataLoader, sharing page_number and is_stop with the pull-to-refresh
 * listener. Holding start_img records audio to external storage, and sendVoiceMessage decides
 * whether the clip is kept. Camera and gallery results pass through imageCreate. sendCallback
 * uploads text, images and voice in one request and, on success, resets the draft and reloads from
 * page one.
 */
package com.dorlerex.xjykdx.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.PostsCommentAdapter;
import com.dorlerex.wmh.adapter.SelectedImgAdapter;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.AsyncDataLoader.Callback;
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
import com.dorlerex.wmh.tools.VoiceFileUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.CircularImage;
import com.dorlerex.wmh.views.HorizontialListView;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.CommentVO;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.wmh.vo.SelectedImgVO;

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
 * 帖子详细页面
 * 
 */
public class PostsDetailActivity extends BaseActivity {
	/**
	 * Comment rows shown in mlistView; the adapter is bound to this list, so loadCallback appends
	 * to it and the refresh and send paths clear it before reloading.
	 */
	private List<CommentVO> data = new ArrayList<CommentVO>();
	private Button send_btn;
	private ImageButton titleLeft;
	private ImageButton titleRight;
	private MListView mlistView;
	private PostsCommentAdapter adapter;
	private Context ctx;
	private HttpUtil httpUtil;
	/**
	 * Sort order sent with every /loadcomment request; nothing here changes it.
	 */
	private String order_type = "desc";
	private MyProgressDialog dialog;
	

	private TextView titleText;
	private TextView comment_count_text;
	private EditText comment_edit;
	/**
	 * The post being viewed, set in initView from the intent extras and read by every request, the
	 * voice click and the avatar click.
	 */
	private PostsVO post;
	private TextView ctime_text;
	private TextView title_text;
	private CircularImage top_img;
	private BitmapManager bmpManager;
	private WebView content_view;
	private TextView name_text;
	private TextView lv_text;
	private TextView floor_time_text;
	private LinearLayout voice_layout;
	private TextView voice_time_text;
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Non-null only while a recording is in progress: startRecording creates it, while
	 * stopRecording, onPause and onStop release it and set it back to null.
	 */
	private MediaRecorder recorder;
	/**
	 * Player for the user's own recorded clip, created in startPlaying and released and nulled by
	 * stopPlaying, so null means nothing of the user's is playing.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Length in whole seconds of the kept recording, sent as voice_length; reset to 0 when the
	 * clip is discarded or sent.
	 */
	private int timelength=0;
	/**
	 * Toggled by startPlaying and stopPlaying; play_btn and stop_btn read it to decide whether a
	 * tap starts or stops playback.
	 */
	private boolean playing;
	private InputMethodManager imm;
	private ProgressBar load_voice_bar;
	private ImageView voice_play_img;
	private VoiceFileUtil voiceUtil;
	/**
	 * Millisecond timestamps taken at the start and end of a recording; sendVoiceMessage turns
	 * their difference into timelength.
	 */
	private long startdate;
	private long enddate;
	private ViewFlipper view_switch;
	private Button mic_count_btn;
	private Button img_count_btn;
	private ImageButton pz_btn;
	private ImageButton voice_btn;
	private TextView pz_text ;
	private TextView xc_text;
	private HorizontialListView listView;
	private LinearLayout start_layout;
	private ImageView voice_left_img;
	private ImageView voice_right_img;
	private ImageView start_img;
	private AnimationDrawable lanimationDrawable;
	private AnimationDrawable ranimationDrawable;
	private LinearLayout over_layout;
	private ImageView play_btn;
	private ImageView stop_btn;
	private Button agin_btn;
	private TextView time_length_text;
	/**
	 * Path of the recorded clip file; null or empty means no clip is attached, which the play
	 * buttons and sendCallback both check.
	 */
	private String voideName="";
	/**
	 * Most recent bitmap from the camera or gallery; imageCreate wraps and saves it.
	 */
	private Bitmap imageBit;
	private List<SelectedImgVO> selectedImgs=new ArrayList<SelectedImgVO>();
	private SelectedImgAdapter imgsAdapter;
	private byte[] contentPicByte;
	/**
	 * Comments requested per page; a reply with a different count is treated as the last page.
	 */
	private int page_size=26;
	/**
	 * Next page to request, starting at 1; loadCallback advances it only after receiving a full
	 * page.
	 */
	private int page_number=1;
	/**
	 * Set once a short page arrives, so pulling up shows a toast instead of requesting more.
	 */
	private boolean is_stop=false;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState); 
	        setContentView(R.layout.posts_detail_view);
	        ctx=this;
	        httpUtil=new HttpUtil(ctx);
	        voiceUtil=new VoiceFileUtil(ctx,mPlayer);
	        // initView must run before setLinsters, because the listeners are attached to views
	        // that initView looks up.
	        initView();
	        setLinsters();
	    }
	 
	 @Override
	 protected void onStop() {
		 super.onStop();
		 // Stops and releases a recorder still held when the activity stops, then nulls it so
		 // later checks see no recording.
		 if(recorder != null){
	            recorder.stop();
	            recorder.release();
	            recorder = null;
	        }
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 // Releases the recorder without stopping it and ends any playback of the user's clip.
		 // Because onPause runs before onStop, recorder is normally already null by the time
		 // onStop checks it.
		 if(recorder != null){
	            recorder.release();
	            recorder = null;
	        }
		 if(mPlayer != null){
			 stopPlaying();
		 }
	 }
	 
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 voiceUtil.release();//帖子语音的播放器
	 }
	
	 //初始化控件
	    private void initView() {
	    	pz_btn=(ImageButton) findViewById(R.id.pz_btn);
	    	imm=((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)); 
	    	// Keeps the soft keyboard closed when the page first opens.
	    	imm.hideSoftInputFromWindow(pz_btn.getWindowToken(), 0);
	    	titleRight = (ImageButton) findViewById(R.id.titleRight);
			voice_btn=(ImageButton) findViewById(R.id.voice_btn);
			titleLeft = (ImageButton) findViewById(R.id.titleLeft);
			titleText= (TextView) findViewById(R.id.titleText);
			title_text= (TextView) findViewById(R.id.title_text);
			ctime_text= (TextView) findViewById(R.id.ctime_text);
			comment_count_text= (TextView) findViewById(R.id.comment_count_text);
			top_img= (CircularImage) findViewById(R.id.top_img);
			name_text= (TextView) findViewById(R.id.name_text);
			lv_text= (TextView) findViewById(R.id.lv_text);
			floor_time_text= (TextView) findViewById(R.id.floor_time_text);
			voice_layout= (LinearLayout) findViewById(R.id.voice_layout);
			voice_time_text= (TextView) findViewById(R.id.voice_time_text);
			comment_edit=(EditText) findViewById(R.id.comment_edit);
			send_btn=(Button)findViewById(R.id.send_btn);
			content_view= (WebView) findViewById(R.id.content_view);
			mlistView =  (MListView) findViewById(R.id.listview);
			pull_refresh_scrollview =(PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
			mlistView.setCacheColorHint(0);
			load_voice_bar=(ProgressBar) findViewById(R.id.load_voice_bar);
			voice_play_img=(ImageView) findViewById(R.id.voice_play_img);
			view_switch=(ViewFlipper) findViewById(R.id.view_switch);
			mic_count_btn =(Button) findViewById(R.id.mic_count_btn);
			img_count_btn =(Button) findViewById(R.id.img_count_btn);
			pz_text  = (TextView)findViewById(R.id.pz_text);
			xc_text  = (TextView)findViewById(R.id.xc_text);
			listView = (HorizontialListView)findViewById(R.id.img_list);
			start_layout=(LinearLayout) findViewById(R.id.start_layout);
			voice_left_img=(ImageView) findViewById(R.id.voice_left_img);
			start_img=(ImageView) findViewById(R.id.start_img);
			voice_right_img=(ImageView) findViewById(R.id.voice_right_img);
			over_layout=(LinearLayout) findViewById(R.id.over_layout);
			play_btn=(ImageView) findViewById(R.id.play_btn);
			stop_btn=(ImageView) findViewById(R.id.stop_btn);
			agin_btn=(Button) findViewById(R.id.agin_btn);
			time_length_text=(TextView) findViewById(R.id.time_length_text);
			
			imgsAdapter=new SelectedImgAdapter(ctx,selectedImgs,0,"PostsDetailActivity");
			listView.setAdapter(imgsAdapter);
			
			dialog = MyProgressDialog.createDialog(ctx);
			dialog.setCancelable(true);
			bmpManager= new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default));
			Bundle bundle = getIntent().getExtras();
			// Without extras nothing below runs, so post stays null and no comment load starts.
			if(bundle!=null){
				post=(PostsVO) bundle.getSerializable("post");
				// When launched from a notification, the post is carried inside a NotificationVO
				// under "objParam". The notification with id notice_id is cancelled so it leaves
				// the status bar.
				if(post==null){
					NotificationVO notify=(NotificationVO) bundle.getSerializable("objParam");
					post=(PostsVO) notify.getParamObj();
					
					int notice_id=bundle.getInt("notice_id");
		    		NotificationManager nm =(NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		    		nm.cancel(notice_id);
				}
				// Title chosen from the card type: empty gives 主题帖, "J,R" or "R,J" gives 加精热帖, "J"
				// gives 精华帖, "R" gives 热帖, and any other value leaves the title empty.
				String title="";
		        if(TextUtils.isEmpty(post.getCardType())){
		        	title="主题帖";
		        }else{
		        	 String types=post.getCardType();
		        	 if(types.equals("J,R")||types.equals("R,J")){
		        		 title="加精热帖";
		        	 }else if(types.equals("J")){
		        		 title="精华帖";
		        	 }else if(types.equals("R")){
		        		 title="热帖";
		        	 }
		        }
		        titleText.setText(title); 
		        title_text.setText(post.getCardTitle());
		        ctime_text.setText(TimeUtil.ago(post.getCreatedate()));
		        comment_count_text.setText(post.getAnswerCount()+"");
		        
		        bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx,post.getTopImg()),top_img);
		        name_text.setText(post.getAuthorName());
		        floor_time_text.setText(TimeUtil.ago(post.getCreatedate()));
		        // "男" picks the boy icon and any other non-null sex the girl icon. The level text
		        // and the voice row are set only inside this check, so a null sex leaves
		        // voice_layout as the layout declares it.
		        if(post.getSex()!=null){
		        	 if(post.getSex().equals("男")){
					        name_text.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_pop_boy,0);
		        	 }else{
		        		 	name_text.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_pop_girl,0);
		        	 }
				        lv_text.setText(post.getLevel());
				        if(!TextUtils.isEmpty(post.getVoicePath())){
				        	voice_layout.setVisibility(View.VISIBLE);
				        	// Shows the post's voice length with a '' suffix, e.g. 5 becomes 5''.
				        	voice_time_text.setText(post.getTimeLength()+"''");
				        }else{
				        	voice_layout.setVisibility(View.GONE);
				        }
		        }
		        content_view.loadUrl(WebviewUtil.getInstance().getCard(ctx,post.getHtmlPath()));
				WebViewClient client = new WebViewClient();
				client.shouldOverrideUrlLoading(content_view, WebviewUtil.getInstance().getCard(ctx,post.getHtmlPath()));
				// Installing a WebViewClient keeps link navigation inside content_view instead of
				// handing it to an external browser.
				content_view.setWebViewClient(client);
		        WebviewUtil.setWeb(content_view.getSettings(),content_view,ctx);
		        // The adapter shares the data list, so later loads only need notifyDataSetChanged
		        // after appending.
		        adapter=new PostsCommentAdapter(ctx,data,0,post,mPlayer);
				mlistView.setAdapter(adapter);
		        // First page of comments, using page_number 1.
		        new AsyncDataLoader(loadCallback).execute();
			}
	    }
	    
	    /**
	     * 设置监听
	     */
	    private void setLinsters() {
	    	// Every button routes to clickListener, which dispatches on the view id.
	    	titleRight.setOnClickListener(clickListener);
			titleLeft.setOnClickListener(clickListener);
			voice_layout.setOnClickListener(clickListener);
			 top_img.setOnClickListener(clickListener);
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
			 
			 //文本改变的监听
			 comment_edit.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						
						@Override
						public void afterTextChanged(Editable s) {
							if(TextUtils.isEmpty(comment_edit.getText().toString())){
								send_btn.setEnabled(false);
								send_btn.setTextColor(getResources().getColor(R.color.gary));
							}else{
								send_btn.setEnabled(true);
								send_btn.setTextColor(getResources().getColor(R.color.white));
							}
						}
					});
			 // Press-and-hold recording: pressing starts the animation and recorder, and lifting
			 // stops them and evaluates the clip.
			 start_img.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The clip is written under external storage, so nothing is recorded unless
					// that storage is mounted.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								startAnim();
								voideName=startRecording();
								// A null path means recorder setup failed; the animation has
								// already started at this point.
								if(voideName==null){
									ToastUtil.show(ctx, "录音时发生异常");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
			            }
						if(event.getAction()==MotionEvent.ACTION_UP){
							try {
								stopRecording();
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								// sendVoiceMessage runs in finally so the length check, layout
								// switch and animation stop happen even when stopRecording throws.
								sendVoiceMessage();
							}
						}
					} else {  
		                ToastUtil.show(ctx, "SD卡未装载,请插入SD卡后重新尝试!");
		            }
					return false;
				}
			});
			 
			 pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down restarts paging: the list is emptied, page_number goes back
						// to 1 and is_stop is cleared before page 1 is requested.
						data.clear();
						is_stop=false;
						page_number=1;
						new AsyncDataLoader(loadCallback).execute();	
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Pulling up requests the next page only while more may exist. Otherwise
						// the refresh animation is ended here, because no load will reach onFinish
						// to end it.
						if(!is_stop){
							new AsyncDataLoader(loadCallback).execute();	
						}else{
							ToastUtil.show(ctx, "没有更多");
							pull_refresh_scrollview.onRefreshComplete();
						}
					}
				});
	    }
	    
	    //停止录音并释放对象
	    private void stopRecording() {
	    	// The end time is taken before stop so the measured length excludes stop and release
	    	// time.
	    	enddate=new Date().getTime();
	    	// release sits in finally so the recorder is freed and nulled even if stop throws,
	    	// which MediaRecorder does when almost no audio was captured. The exception then
	    	// reaches the catch in onTouch.
	    	try {
	    		recorder.stop();
	    	} finally {
	    		recorder.release();
	    		recorder = null;
	    	}
	    }
	    
	    //开始录音并创建录音对象
	    private String startRecording() {
	    	// Returns the output file path, or null if any step of the setup fails.
	    	String filePath = null;
			try {
				startdate=new Date().getTime();
			   // A random UUID name gives each recording its own file, so earlier clips are never
			   // overwritten.
			   UUID uuid = UUID.randomUUID();
		       String filename=uuid.toString()+ ".amr";
		        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		        recorder = new MediaRecorder();
		        // MediaRecorder requires this order: audio source, output format, encoder, output
		        // file, then prepare and start.
		        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		        filePath=sdcard + "/Wmh/wav/" + filename;
		        String dir = sdcard + "/" + "/Wmh/wav/";
		        // Creates the /Wmh/wav/ folder under external storage, and then the empty file,
		        // before the recorder writes to it.
		        File filedir=new File(sdcard + "/Wmh/wav/");
		        if (!filedir.exists()) {
		        	filedir.mkdirs();
		        }
		        File dirfile=new File(dir);
		        if (!dirfile.exists()) {
		        	dirfile.mkdirs();
		        }
		        File filedata=new File(filePath);
		        if (!filedata.exists()) {
		        	filedata.createNewFile();
		        }
		        recorder.setOutputFile(filePath);
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				filePath=null;
			}
	        return filePath;
	    }
	    
	    //开始播放
	    public void startPlaying(String path) {
	    	Log.e("startPlaying---",path);playing = true;
	    	// A fresh player is built for each playback. prepare blocks until the local file is
	    	// ready.
	    	mPlayer = new MediaPlayer();
	         try {
	            mPlayer.setDataSource(path);
	            mPlayer.prepare();
	            mPlayer.start();
	         } catch (IOException e) {
	        	 Global.log("startPlaying","error");
	         }
	         
	         // On completion the player is released through stopPlaying, so playing returns to
	         // false and the next tap starts playback again.
	         mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
	         });
	    }
	    
	    // 停止播放
	    public void stopPlaying() {
	    	// Callers must make sure mPlayer is non-null first, as onPause does and as the playing
	    	// flag does for the buttons.
	    	playing = false;
	        mPlayer.release();
	        mPlayer = null;
	    }
	    
	    private void startAnim(){
		// Both images get animation-list backgrounds that are started at once. stopAnim uses the
		// saved drawables, so it must follow a startAnim call.
		voice_left_img.setBackgroundResource(R.anim.voice_left_img_anim);
		voice_right_img.setBackgroundResource(R.anim.voice_right_img_anim);
		lanimationDrawable=(AnimationDrawable) voice_left_img.getBackground();
		ranimationDrawable=(AnimationDrawable) voice_right_img.getBackground();
		lanimationDrawable.start();
		ranimationDrawable.start();
	    }
	    
	    private void stopAnim(){
	        lanimationDrawable.stop();
	        ranimationDrawable.stop();
		// Restores the idle record images after the animation stops.
		voice_left_img.setBackgroundResource(R.drawable.but_posts_record_left_zero_n);
		voice_right_img.setBackgroundResource(R.drawable.but_posts_record_right_zero_n);
	    }
	    
	    /**
	     * true swaps start_layout for over_layout after a kept recording; false swaps back for a
	     * new recording.
	     */
	    private void setLayoutView(boolean flag){
	    	if(flag){
	    		start_layout.setVisibility(View.GONE);
	    		over_layout.setVisibility(View.VISIBLE);
	    	}else{
	    		start_layout.setVisibility(View.VISIBLE);
	    		over_layout.setVisibility(View.GONE);
	    	}
	    }
	    
	    private void sendVoiceMessage() {
	    	// Integer division truncates to whole seconds: 1800 ms gives 1 and the clip is kept,
	    	// while 900 ms gives 0 and the clip is dropped.
	    	String timems=(enddate-startdate)/1000+"";
			timelength=Integer.valueOf(timems);
			if(timelength<1){
				voideName=null;//过短的录音不发送
				setLayoutView(false);
				time_length_text.setText("0''");
				ToastUtil.show(ctx, "录音时间过短");
    		}else{
    			// A kept clip shows the mic badge and its length, e.g. 3''.
    			mic_count_btn.setVisibility(View.VISIBLE);
    			time_length_text.setText(timelength+"''");
    			setLayoutView(true);
    		}
			stopAnim();  
		}
	    
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only successful results are handled; request codes 3 and 4 match the camera and
			// gallery launches in clickListener.
			if (resultCode == RESULT_OK){
				switch (requestCode) { 
			
				case 3: // 相机拍照
					try {
				        // With an SD card, the full photo is read from the photo.png path the
				        // camera was told to write. Without one, the small bitmap in the result's
				        // "data" extra is used.
				        if(LocalMemoryUtil.getInstance().isHasSdcard()){
				        	String sdroot=LocalMemoryUtil.getInstance().getSdcardrootpath();
				    		imageBit=LocalMemoryUtil.getInstance().getImageBitmap(sdroot+"/Wmh/temp/"+"photo.png");
				    		imageCreate();
				        }else{
				        	Bundle extras = data.getExtras();
							if (extras != null) {
								imageBit=(Bitmap) extras.get("data");
								imageCreate();
							} else {
								ToastUtil.show(ctx,"拍照异常,未获取到照片信息!");
						  }
				        }
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case 4: // 相册选择 
					Uri uri = data.getData();
					// The gallery item is read through the content resolver in 1024-byte chunks
					// until read returns -1. try-with-resources closes the input stream.
					try (InputStream is =getContentResolver().openInputStream(uri)) {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
						byte[] buffer = new byte[1024]; // buffer存储将要被写出的数据块
						int lenth = 0;
						while ((lenth = is.read(buffer)) >= 0) {
							outputStream.write(buffer, 0, lenth);// 将读取的内容写出
						}
						contentPicByte = outputStream.toByteArray();// 图片的二进制数据
						outputStream.flush();
						outputStream.close();
						// The collected bytes are kept in contentPicByte and decoded into imageBit
						// before being added to the selection.
						imageBit=BitmapUtil.BytesToBimap(contentPicByte);
                        imageCreate();
					} catch(Exception e){
						e.printStackTrace();
					}	
					break;
				default:
					break;
				}
			}
		}
		
		
		/**
		 * Wraps imageBit with a saved local copy's path. The adapter is cleared before the insert,
		 * so a new photo replaces any earlier one and the selection holds one image.
		 */
		private void imageCreate(){
			try {
				SelectedImgVO vo=new SelectedImgVO();
				vo.setBitmap(imageBit);
				   String imgPath=LocalMemoryUtil.getInstance().saveBitmap(imageBit);
				vo.setImgPath(imgPath);
				imgsAdapter.clear();
				imgsAdapter.insert(vo, 0);
				setImgCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Badge hidden for an empty selection; otherwise it shows the count, e.g. "1".
		 */
		public void setImgCount(){
			if (selectedImgs.size() == 0) {
				img_count_btn.setVisibility(View.GONE);
			} else {
				img_count_btn.setVisibility(View.VISIBLE);
				img_count_btn.setText(selectedImgs.size() + "");
			}
		}
		
		//显示隐藏键盘
		private void showOrHideIMM(){
			// pz_btn's tag records panel state: null means the panel is hidden, so the keyboard is
			// closed and view_switch shown (tag 1). Non-null reverses both, so each call toggles.
			if(pz_btn.getTag()==null){
				imm.hideSoftInputFromWindow(comment_edit.getWindowToken(), 0); 
				showFace();
			}else{
				imm.showSoftInput(comment_edit, 0);
				hideFace();
			}
		}
		
		//弹出键盘
		private void showIMM(){
			// Setting the tag first makes showOrHideIMM take the keyboard branch, opening the
			// keyboard and hiding the panel.
			pz_btn.setTag(1);
			showOrHideIMM();
		}
		
		//展开表情
		private void showFace(){
			pz_btn.setTag(1);
			view_switch.setVisibility(View.VISIBLE);
		}
		
		//隐藏表情
		private void hideFace(){
			pz_btn.setTag(null);
			view_switch.setVisibility(View.GONE);
		}
	    

			/**
		     * 按钮点击事件接口
		     */
		    private OnClickListener clickListener = new OnClickListener() {
				@Override 
				public void onClick(View v) {
					int id=v.getId();
					if(id==R.id.titleRight){
						 // Requests the current page_number and appends the result to the existing
						 // list without clearing it.
						 new AsyncDataLoader(loadCallback).execute();
					}else if(id==R.id.send_btn){
						new AsyncDataLoader(sendCallback).execute();
					}else if(id==R.id.voice_layout){
						// Plays the post's own voice clip through voiceUtil, with load_voice_bar
						// and voice_play_img passed for its loading and playing states.
						voiceUtil.loadVoiceFile(WebviewUtil.getInstance().getVoice(ctx,post.getVoicePath()), load_voice_bar, voice_play_img);
					}else if(id==R.id.titleLeft){
						finish();
					}else if(id==R.id.voice_btn){
						// voice_btn selects child 1 of view_switch and pz_btn child 0, so both
						// share one toggled panel showing different content.
						view_switch.setDisplayedChild(1);
						showOrHideIMM();
					}else if(id==R.id.play_btn){
						// Taps do nothing without a kept clip; with one, they alternate between
						// starting and stopping playback.
						if (voideName != null) {  
		                    if (playing) {  
		                        stopPlaying();  
		                    } else {  
		                        startPlaying(voideName);  
		                    }
		                }
					}else if(id==R.id.stop_btn){
						if (voideName != null) {  
		                    if (playing) {  
		                        stopPlaying();  
		                    } else {  
		                        startPlaying(voideName);  
		                    }
		                }
					}else if(id==R.id.agin_btn){
						// Discards the recorded clip and its length, hides the mic badge and
						// returns to the record layout.
						voideName=null;
						timelength=0;
						mic_count_btn.setVisibility(View.GONE);
						setLayoutView(false);
					}else if(id==R.id.pz_btn){
						//显示隐藏键盘
						showOrHideIMM();
						view_switch.setDisplayedChild(0);
					}else if(id==R.id.content_edit){
						//弹出键盘
						showIMM();
					}else if(id==R.id.xc_text){
						//打开相册
						Intent intent = new Intent();
			            intent.setType("image/*");
			            intent.setAction(Intent.ACTION_GET_CONTENT);
			            // Gallery picker started with request code 4, which onActivityResult
			            // decodes into imageBit.
			            startActivityForResult(intent, 4);
					}else if(id==R.id.pz_text){
						//打开相机
						String sdroot=LocalMemoryUtil.getInstance().getSdcardrootpath();
						File f=new File(sdroot+"/Wmh/temp/");
						
						if(!f.exists()){
							f.mkdirs();
						}
					   Global.log("发帖","--------写入的地址是:"+sdroot+"/Wmh/temp/photo.png");
		               Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		               i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sdroot+"/Wmh/temp/","photo.png"))); 
		               startActivityForResult(i, 3); 
					} else if(id==R.id.top_img){
						// Opens the author's page, passing the avatar, name, sex and id from the
						// post.
						WindowsUtil.getInstance().goMainPageActivity(ctx,post.getTopImg(),post.getAuthorName(),post.getSex(),post.getAuthorId());
					}else if(id==R.id.top_img){
						WindowsUtil.getInstance().goMainPageActivity(ctx,post.getTopImg(),post.getAuthorName(),post.getSex(),post.getAuthorId());
					}
				}
			};
			
			/**
			 * 加载回调
			 * 
			 */
			private Callback loadCallback = new Callback() {
				// Written by onStart and read by onFinish within the same load.
				String result;
				@Override
				public void onPrepare() {
					dialog.setMessage("加载中...");
					dialog.show();
				}
				
				@Override
				public void onStart() {
					try {
						// Requests page page_number of the post's comments, page_size rows at a
						// time; row_index is fixed at 0.
						JSONObject paramObj = new JSONObject();
						paramObj.put("page_number", page_number);
						paramObj.put("row_index", 0);
						paramObj.put("card_id", post.getId());
						paramObj.put("order_type", order_type);
						paramObj.put("page_size", page_size);
						result = httpUtil.post("/loadcomment", paramObj);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				
				@SuppressWarnings({ "rawtypes", "unchecked" })
				@Override
				public void onFinish() {
					// The dialog and the pull-to-refresh animation are ended before the result is
					// checked, so a failed load does not leave them showing.
					dialog.dismiss();
					pull_refresh_scrollview.onRefreshComplete();
					if(ResultUtil.getInstance().checkResult(result, ctx)){
						List<CommentVO> list=SynchronizationUtil.json2CommentList(result);
						data.addAll(list);
						// A full page advances the page: 26 rows move page_number from 1 to 2. Any
						// other count, such as 10, sets is_stop and ends paging.
						if(list.size()!=page_size){
							is_stop=true;
						}else{
							page_number++;
						}
						// Recreates the adapter only if it is missing; otherwise the shared list
						// is already updated and only needs a refresh.
						if (adapter == null||data==null){
							adapter=new PostsCommentAdapter(ctx,data,0,post,mPlayer);
							mlistView.setAdapter(adapter);
			        	}else{
			        		adapter.notifyDataSetChanged();
			        	}
					}
				}
			};
			
			/**
			 * 发送回调
			 * 
			 */
			private Callback sendCallback = new Callback() {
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
						paramObj.put("type", "CARD");
						// The comment text is sent Base64-encoded; id and card_id both carry the
						// post id, and answer_id the post author's id.
						paramObj.put("content", Base64Util.getInstance().encode(comment_edit.getText().toString()));
						paramObj.put("id", post.getId());
						paramObj.put("card_id", post.getId());
						paramObj.put("answer_id", post.getAuthorId());
						
						FormFileVO[] files;
						// With a clip, the array gets one extra slot after the images. One image
						// plus a clip gives the image at files[0] and the voice file at files[1].
						if(!TextUtils.isEmpty(voideName)){
							files =new FormFileVO[selectedImgs.size()+1];
							paramObj.put("voice_length", timelength);
							files[selectedImgs.size()]=new FormFileVO("voiceFile.mp4",FileUtil.getFileByte(new File(voideName)),"voiceFile.mp4","application/x-mp4");
						}else{
							files =new FormFileVO[selectedImgs.size()];
						}
						for (int i = 0; i < selectedImgs.size(); i++) {
							// Each selected bitmap is converted to bytes and sent as its own
							// postImg.jpg part.
							files[i]=new FormFileVO("postImg.jpg",BitmapUtil.BitmapToBytes(selectedImgs.get(i).getBitmap()),"postImg.jpg","application/x-jpg");
						}
						result = httpUtil.post("/writecomment", paramObj,files);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				
				@Override
				public void onFinish() {
					dialog.dismiss();
					// Only on a successful send is the draft cleared: clip, length, images, text
					// and comment list. Comments then reload from page 1 so the new comment
					// appears, while a failed send leaves the draft as it was.
					if(ResultUtil.getInstance().checkResult(result, ctx)){
						voideName=null;
						timelength=0;
						mic_count_btn.setVisibility(View.GONE);
						selectedImgs.clear();
						imageBit=null;
						imgsAdapter.clear();
						imgsAdapter.notifyDataSetChanged();
						data.clear();
						is_stop=false;
						page_number=1;
						comment_edit.setText("");
						new AsyncDataLoader(loadCallback).execute();	
					}
				}
			};
}
