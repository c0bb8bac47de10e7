/*
 * Shows a post's comments as rows with the commenter's avatar, name, level, sex icon, a badge when
 * the commenter wrote the post, floor number, time and text. A row can also show an optional
 * image, an optional voice clip, and a preview of up to two nested replies. Tapping the avatar
 * opens the commenter's main page and tapping the image opens the photo viewer. The row, the reply
 * link and the bottom of the preview all open the comment detail screen for this post and comment.
 * Voice clips play through one VoiceFileUtil built on the MediaPlayer passed in, so every row
 * shares that player.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.VoiceFileUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.CommentVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

/**
 * 帖子评论列表
 */
public class PostsCommentAdapter extends BaseAdapter {
	
	/**
	 * The post whose comments are listed; its author id picks out the poster's own comments, and
	 * it is handed on to the comment detail screen.
	 */
	private PostsVO post;
	private Context ctx;
	private List<CommentVO> data;
	private LayoutInflater listContainer;
	private BitmapManager bmpManager;
	private VoiceFileUtil voiceUtil;
	
	class ViewHolder {
		public TextView name_text, lv_text, floor_time_text, floor_num_text, floor_top_time_text, floor_mid_time_text, 
			voice_time_text, commentcontent_text, floor_top_text, floor_mid_text, reply_text;
		public ImageView top_img, comment_img, lz_img, voice_play_img;
		public LinearLayout floor_layout, floor_top_layout, floor_mid_layout, floor_bot_layout, voice_layout;
		public ProgressBar load_voice_bar;
	}
	
	public PostsCommentAdapter(Context context, List<CommentVO> data, int resource, PostsVO post, MediaPlayer mPlayer) {
		this.post = post;
		this.data = data;
		this.ctx = context;
		this.listContainer = LayoutInflater.from(context);
		// Both avatars and comment images go through this one manager, which is built with the
		// default avatar drawable.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default));
		// The MediaPlayer comes from the caller and is wrapped once here, so all voice taps in the
		// list go through the same player.
		voiceUtil = new VoiceFileUtil(ctx, mPlayer);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CommentVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.posts_comment_list_item, null);
			holder.top_img = (ImageView) convertView.findViewById(R.id.top_img);
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			holder.lv_text = (TextView) convertView.findViewById(R.id.lv_text);
			holder.lz_img = (ImageView) convertView.findViewById(R.id.lz_img);
			holder.floor_num_text = (TextView) convertView.findViewById(R.id.floor_num_text);
			holder.floor_time_text = (TextView) convertView.findViewById(R.id.floor_time_text);
			holder.voice_time_text = (TextView) convertView.findViewById(R.id.voice_time_text);
			holder.reply_text = (TextView) convertView.findViewById(R.id.reply_text);
			holder.voice_layout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
			holder.commentcontent_text = (TextView) convertView.findViewById(R.id.commentcontent_text);
			holder.floor_top_layout = (LinearLayout) convertView.findViewById(R.id.floor_top_layout);
			holder.floor_top_text = (TextView) convertView.findViewById(R.id.floor_top_text);
			holder.floor_top_time_text = (TextView) convertView.findViewById(R.id.floor_top_time_text);
			holder.floor_mid_layout = (LinearLayout) convertView.findViewById(R.id.floor_mid_layout);
			holder.floor_mid_text = (TextView) convertView.findViewById(R.id.floor_mid_text);
			holder.floor_mid_time_text = (TextView) convertView.findViewById(R.id.floor_mid_time_text);
			holder.floor_bot_layout = (LinearLayout) convertView.findViewById(R.id.floor_bot_layout);
			holder.floor_layout = (LinearLayout) convertView.findViewById(R.id.floor_layout);
			holder.comment_img = (ImageView) convertView.findViewById(R.id.comment_img);
			holder.load_voice_bar = (ProgressBar) convertView.findViewById(R.id.load_voice_bar);
			holder.voice_play_img = (ImageView) convertView.findViewById(R.id.voice_play_img);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CommentVO vo = getItem(position);
		bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx, vo.getCommenterTopimg()), holder.top_img);
		holder.top_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goMainPageActivity(ctx, vo.getCommenterTopimg(), vo.getCommenterName(), vo.getCommenterSex(), vo.getCommenterId());
			}
		});
		// The image's visibility is set in both branches because convertView may be a recycled row
		// that showed another comment's image.
		if (!TextUtils.isEmpty(vo.getImagePath())) {
			holder.comment_img.setVisibility(View.VISIBLE);
			bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx, vo.getImagePath()), holder.comment_img);
			holder.comment_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Appending a comma before splitting makes a single path a one-element array.
					// For example, "a.jpg" becomes "a.jpg," and splits to ["a.jpg"] because split
					// drops trailing empty strings; a path that already contains commas yields
					// several entries.
					WindowsUtil.getInstance().goShowPhotoActivity(ctx, (vo.getImagePath() + ",").split(","), "URL");
				}
			});
		} else {
			holder.comment_img.setVisibility(View.GONE);
		}
		holder.name_text.setText(vo.getCommenterName());
		holder.lv_text.setText(vo.getCommenterLevel());
		// Only the exact male string gets the boy icon; every other sex value, including
		// unexpected ones, gets the girl icon.
		if (vo.getCommenterSex().equals("男")) {
			holder.name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_pop_boy, 0);
		}
		else{
			holder.name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_pop_girl, 0);
		}
		// The badge marks comments whose commenter id equals the post's author id; both are
		// compared as long values rather than as boxed objects.
		if (vo.getCommenterId().longValue() == post.getAuthorId().longValue()) {
			holder.lz_img.setVisibility(View.VISIBLE);
		}
		else{
			holder.lz_img.setVisibility(View.GONE);
		}
		holder.commentcontent_text.setText(vo.getContent());
		holder.floor_num_text.setText(vo.getFloor() + "楼");
		holder.floor_time_text.setText(TimeUtil.ago(vo.getCommentDate()));
		if (TextUtils.isEmpty(vo.getVoicePath())) {
			holder.voice_layout.setVisibility(View.GONE);
		}
		else{
			holder.voice_layout.setVisibility(View.VISIBLE);
			// The clip length is shown followed by two apostrophes as the seconds mark.
			holder.voice_time_text.setText(vo.getVoiceLength() + "''");
			// Copied into final locals so the anonymous listener can capture this row's play icon
			// and progress bar, since holder itself is not final.
			final ImageView image = holder.voice_play_img;
			final ProgressBar bar = holder.load_voice_bar;
			holder.voice_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					voiceUtil.loadVoiceFile(WebviewUtil.getInstance().getVoice(ctx, vo.getVoicePath()), bar, image);
				}
			});
		}
		holder.reply_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goCommentDetailActivity(ctx, post, vo);
			}
		});
		// This listener is set on every bind; when a comment has exactly two replies, it is set
		// again below with the same action.
		holder.floor_bot_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goCommentDetailActivity(ctx, post, vo);
			}
		});
		// A hashChild of 1 means the comment has nested replies, and the first child always fills
		// the top preview line. Only when childs holds exactly two entries do the middle line and
		// the bottom link appear; any other size leaves them hidden. For example, one child shows
		// just the top line, while two show top, middle and bottom.
		if (vo.getHashChild() == 1) {
			List<CommentVO> childs = vo.getChilds();
			holder.floor_layout.setVisibility(View.VISIBLE);
			holder.floor_top_layout.setVisibility(View.VISIBLE);
			holder.floor_mid_layout.setVisibility(View.GONE);
			holder.floor_bot_layout.setVisibility(View.GONE);
			holder.floor_top_time_text.setText(TimeUtil.ago(childs.get(0).getCommentDate()));
			// The child's name is wrapped in a coloured font tag and followed by a full-width
			// colon, then its content; Html.fromHtml turns this into styled text.
			holder.floor_top_text.setText(Html.fromHtml("<font size='20' color='#4180b2'>" + childs.get(0).getCommenterName() + "：</font>" + childs.get(0).getContent()));
			if (childs.size() == 2) {
				holder.floor_mid_time_text.setText(TimeUtil.ago(childs.get(1).getCommentDate()));
				holder.floor_mid_text.setText(Html.fromHtml("<font size='20' color='#4180b2'>" + childs.get(1).getCommenterName() + "：</font>" + childs.get(1).getContent()));
				holder.floor_mid_layout.setVisibility(View.VISIBLE);
				holder.floor_bot_layout.setVisibility(View.VISIBLE);
				holder.floor_bot_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WindowsUtil.getInstance().goCommentDetailActivity(ctx, post, vo);
					}
				});
			}
		}
		else{
			// A comment without nested replies hides the whole preview block, so a recycled row
			// shows none of the previous comment's replies.
			holder.floor_layout.setVisibility(View.GONE);
			holder.floor_mid_layout.setVisibility(View.GONE);
			holder.floor_bot_layout.setVisibility(View.GONE);
		}
		// The listener is reattached on every bind so a tap anywhere else on a recycled row opens
		// the comment it now shows.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goCommentDetailActivity(ctx, post, vo);
			}
		});
		return convertView;
	}

}
