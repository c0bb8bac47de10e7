/*
 * Builds and fills chat message rows for a list adapter. getContentView inflates one of six row
 * layouts, chosen by whether the message's creator id equals the given user id and by its type
 * (TEXT, IMAGE or VOICE), and stores the found views in the adapter's ViewHolder. setMessageData
 * then fills those same holder fields, so it must run after getContentView for a message of the
 * same type and direction. A singleton keeps the first Context, one shared MediaPlayer and a width
 * of two thirds of the window.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.adapter.ChatAdapter;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.activity.R;

public class ChatUtil {
	private static ChatUtil chatUtil;
	private static Context ctx;
	private Bitmap bitmap;
	private static MediaPlayer player;
	/**
	 * Set once in getInstance, e.g. a 1080 px wide window gives 1080*2/3 = 720; it caps text
	 * bubbles and scales voice bubbles.
	 */
	private static int witdth;
	/**
	 * Only the first call creates the instance, so the Context, player and width come from that
	 * call; later contexts are ignored.
	 */
	public synchronized static ChatUtil getInstance(Context context){
		if(chatUtil == null){
			chatUtil = new ChatUtil();
			ctx = context;
			player = new MediaPlayer();
			witdth = Global.getWindowWidth(ctx)*2/3;
		}
		return chatUtil;
	}
	//设置语音的宽度
	public void setWidth(LinearLayout layout ,int length){
		// Maps voice length to bubble width with width 720: 3 gives 720/4 = 180, 10 gives
		// 720*10/20 = 360, 30 gives the full 720; a length of 0 or less leaves the width
		// unchanged.
		if(length > 0 && length < 6){
			layout.getLayoutParams().width = witdth/4;
		}
		if(length > 5 && length < 21){
			layout.getLayoutParams().width = witdth*length/20;
		}
		if(length > 20){
			layout.getLayoutParams().width = witdth;
		}
	}
	/**
	 * A new layout is inflated on every call instead of reusing the passed view. If the type is
	 * not one of the three, convertView stays as passed and the shared lookups below run on it.
	 */
	public View getContentView(LayoutInflater inflater,View convertView,ChatAdapter.ViewHolder holder,ChatMessageVO vo,Long userId){
		//发送的消息
		if(vo.getCreateuserId().longValue() == userId.longValue()){
    		//文本信息
    		if(vo.getType().equals("TEXT")){
    			convertView = inflater.inflate(R.layout.chat_text_to_item, null);
    			holder.content_text = ((TextView)convertView.findViewById(R.id.tv_content));
    			holder.content_text.setMaxWidth(witdth);
    		}
    		//图片
    		else if(vo.getType().equals("IMAGE")){
    			convertView = inflater.inflate(R.layout.chat_img_to_item, null);
    			holder.image_img = ((ImageView) convertView.findViewById(R.id.image_view));
    			holder.tv_content_layout = ((LinearLayout) convertView.findViewById(R.id.tv_content));
    		}
    		//语音
    		else if(vo.getType().equals("VOICE")){
    			convertView = inflater.inflate(R.layout.chat_voice_to_item,  null);
    			holder.voice_img = ((ImageView) convertView.findViewById(R.id.voice_play_img));
    			holder.voice_length_text = ((TextView) convertView.findViewById(R.id.voice_length_text));
    			holder.tv_content_layout = ((LinearLayout) convertView.findViewById(R.id.tv_content));
    		}
    		// The progress bar and failure icon are looked up only for the sender's own rows,
    		// matching the send status handling in setMessageData.
    		holder.sending_bar = ((ProgressBar) convertView.findViewById(R.id.pg));
    		holder.send_fail_img = ((ImageView) convertView.findViewById(R.id.msg_fail_send));
    	}
    	//接收的消息
    	else{
    		//文本信息
    		if(vo.getType().equals("TEXT")){
    			convertView = inflater.inflate(R.layout.chat_text_from_item, null);
    			holder.content_text = ((TextView)convertView.findViewById(R.id.tv_content));
    			holder.content_text.setMaxWidth(witdth);
    		}
    		//图片
    		else if(vo.getType().equals("IMAGE")){
    			convertView = inflater.inflate(R.layout.chat_img_from_item, null);
    			holder.image_img = ((ImageView) convertView.findViewById(R.id.image_view));
    			holder.tv_content_layout = ((LinearLayout) convertView.findViewById(R.id.tv_content));
    		}
    		//语音
    		else if(vo.getType().equals("VOICE")){
    			convertView = inflater.inflate(R.layout.chat_voice_from_item, null);
    			holder.voice_img = ((ImageView) convertView.findViewById(R.id.voice_play_img));
    			holder.voice_length_text = ((TextView) convertView.findViewById(R.id.voice_length_text));
    			holder.tv_content_layout = ((LinearLayout) convertView.findViewById(R.id.tv_content));
    		}
    	}
		// These views exist in every row layout, so they are looked up after either branch.
		holder.username_text = ((TextView) convertView.findViewById(R.id.username_text));
		holder.user_img = ((ImageView) convertView.findViewById(R.id.iv_user_image));
		holder.time_text = ((TextView) convertView.findViewById(R.id.tv_time));
		return convertView;
	}
	/**
	 * Uses the same sender test as getContentView, so the holder fields it writes were set there;
	 * any exception is caught and printed, leaving the row partly filled.
	 */
	@SuppressWarnings("deprecation")
	public void setMessageData(final ChatAdapter.ViewHolder holder,final ChatMessageVO vo,UserVO user,BitmapManager bmpManager){
		try {
			if(vo.getCreateuserId().longValue() == user.getId().longValue()){
				//填充内容
				if(vo.getType().equals("TEXT")){
					holder.content_text.setText(vo.getContent());
				}
				else if(vo.getType().equals("IMAGE")){
					// Sent images are read from LocalMemoryUtil by the message content, which
					// serves as the cache key.
					bitmap = LocalMemoryUtil.getInstance().getBitmap(vo.getContent());
					holder.image_img.setImageBitmap(bitmap);
					if(bitmap != null && bitmap.isRecycled()){
						 bitmap.recycle();
						 bitmap = null;
					}
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Content may hold several comma-separated paths; "a.jpg,b.jpg"
							// becomes "a.jpg,b.jpg," and splits to two entries. Sent rows pass
							// "LOC", received rows "URL".
							WindowsUtil.getInstance().goShowPhotoActivity(ctx, (vo.getContent()+",").split(","),"LOC");
						}
					});
					holder.image_img.setTag(vo);
				}
				else if(vo.getType().equals("VOICE")){
					// The length is shown with a trailing quote mark, e.g. 7 becomes 7”.
					holder.voice_length_text.setText(vo.getLength()+"”");
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								playSound(vo.getContent(), holder.voice_img);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				// "O" shows the progress bar, "Y" hides both views and "N" shows the failure icon;
				// any other value leaves them as they were.
				if(vo.getSendStatus().equals("O")){
					holder.sending_bar.setVisibility(View.VISIBLE);
					holder.send_fail_img.setVisibility(View.GONE);
				}else if(vo.getSendStatus().equals("Y")){
					holder.sending_bar.setVisibility(View.GONE);
					holder.send_fail_img.setVisibility(View.GONE);
				}else if(vo.getSendStatus().equals("N")){
					holder.sending_bar.setVisibility(View.GONE);
					holder.send_fail_img.setVisibility(View.VISIBLE);
				}
			}else{
				//填充内容
				if(vo.getType().equals("TEXT")){
					holder.content_text.setText(vo.getContent());
				}
				else if(vo.getType().equals("IMAGE")){
					if(TextUtils.isEmpty(vo.getContent())){
					}else{
					}
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowsUtil.getInstance().goShowPhotoActivity(ctx, (vo.getContent()+",").split(","),"URL");
						}
					});
					holder.image_img.setTag(vo);
				}
				else if(vo.getType().equals("VOICE")){
					holder.voice_length_text.setText(vo.getLength()+"”");
					// An unread received voice message gets an icon to the right of its length;
					// otherwise the icon is cleared, since the view may show an earlier message.
					if(vo.getReadStatus().equals("N")){
						holder.voice_length_text.setCompoundDrawablesWithIntrinsicBounds(0 , 0 , R.drawable.icon_unread , 0);
					}else{
						holder.voice_length_text.setCompoundDrawablesWithIntrinsicBounds(0 , 0 , 0 , 0);
					}
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								playSound(vo.getContent(), holder.voice_img);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * One static player serves every row, so starting a clip stops whatever is playing; errors are
	 * printed, not thrown.
	 */
	public void playSound(String name,final ImageView voicePlay){
		try {
			if(player.isPlaying()){
				player.stop();
			}
			// reset returns the player to its idle state, which setDataSource needs; prepare then
			// loads the source before start.
			player.reset();
			player.setDataSource(name);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
