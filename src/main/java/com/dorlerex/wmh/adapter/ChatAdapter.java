/*
 * Renders a chat conversation in which each ChatMessageVO becomes a row. ChatUtil.getContentView
 * builds or reuses the row and fills the holder, given the current user's id. getView then
 * branches on whether that user created the message. Own messages show text, a compressed
 * thumbnail of a locally stored image, or a voice clip, plus a send-status indicator. Others'
 * messages show the sender name and then text, an image loaded from a message-file path, or a
 * voice clip with an unread marker. Taps open the photo viewer, play voice through ChatUtil, or
 * open the sender's main page.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.ChatUtil;
import com.dorlerex.wmh.tools.LocalMemoryUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<ChatMessageVO> data;
	private Context ctx;
	private UserVO user;
	private BitmapManager bmpManager;
	private Bitmap bitmap;

	public ChatAdapter(Context c, List<ChatMessageVO> data) {
		ctx = c;
		this.data = data;
		// The user is read once here, so every sender comparison uses the user who was current
		// when the adapter was built.
		user = Setting.getUser();
		inflater = LayoutInflater.from(ctx);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default));
	}

	public int getCount() {
		return data.size();
	}

	public ChatMessageVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder on each call is passed to getContentView, which returns the row to use.
		// The holder is final so the voice click handlers can reach voice_img.
		final ViewHolder holder = new ViewHolder();
		final ChatMessageVO vo = getItem(position);
		convertView = ChatUtil.getInstance(ctx).getContentView(inflater, convertView, holder, vo, user.getId());
		// Without a top image, the default avatar is set as the view's background rather than its
		// image.
		if (!TextUtils.isEmpty(vo.getTopImg())) {
			bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx, vo.getTopImg()), holder.user_img);
		} else {
			holder.user_img.setBackgroundResource(R.drawable.avatar_default);
		}
		holder.user_img.setTag(vo);
		holder.time_text.setText(TimeUtil.ago(vo.getCreatetime()));
		// The try covers all type-specific binding. An exception, such as a null type or status,
		// is printed, and the row keeps whatever was bound so far plus the avatar listener below.
		try {
			// Comparing longValue() compares ids by value; == on two Long objects would compare
			// references.
			if (vo.getCreateuserId().longValue() == user.getId().longValue()) {
				if (vo.getType().equals("TEXT")) {
					holder.content_text.setText(vo.getContent());
				} else if (vo.getType().equals("IMAGE")) {
					// getContent holds a local file path here. The full bitmap is decoded from it,
					// then comp produces the thumbnail that is displayed.
					bitmap = LocalMemoryUtil.getInstance().getBitmap(vo.getContent());
					Bitmap thumb = LocalMemoryUtil.getInstance().comp(bitmap);
					holder.image_img.setImageBitmap(thumb);
					if (bitmap != null && bitmap != thumb && !bitmap.isRecycled()) {// 缩略图是另一张图时才回收原图
						bitmap.recycle();
						bitmap = null;
					}
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Appending "," before splitting makes a single path like "a.jpg"
							// become "a.jpg,", which splits to the one-element array ["a.jpg"]
							// because trailing empty strings are dropped. The mode here is "LOC",
							// against "URL" for received images.
							WindowsUtil.getInstance().goShowPhotoActivity(ctx, (vo.getContent() + ",").split(","), "LOC");
						}
					});
					holder.image_img.setTag(vo);
				} else if (vo.getType().equals("VOICE")) {
					// The label shows the clip length followed by ”. setWidth sizes the bubble
					// from the same length.
					holder.voice_length_text.setText(vo.getLength() + "”");
					ChatUtil.getInstance(ctx).setWidth(holder.tv_content_layout, vo.getLength());
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								ChatUtil.getInstance(ctx).playSound(vo.getContent(), holder.voice_img);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				// "O" shows the progress bar, "Y" hides both indicators and "N" shows the failure
				// icon. Any other value leaves the visibility the layout already had.
				if (vo.getSendStatus().equals("O")) {
					holder.sending_bar.setVisibility(View.VISIBLE);
					holder.send_fail_img.setVisibility(View.GONE);
				} else if (vo.getSendStatus().equals("Y")) {
					holder.sending_bar.setVisibility(View.GONE);
					holder.send_fail_img.setVisibility(View.GONE);
				} else if (vo.getSendStatus().equals("N")) {
					holder.sending_bar.setVisibility(View.GONE);
					holder.send_fail_img.setVisibility(View.VISIBLE);
				}
			} else {
				holder.username_text.setText(vo.getCreateuser() + ":");
				if (vo.getType().equals("TEXT")) {
					holder.content_text.setText(vo.getContent());
				} else if (vo.getType().equals("IMAGE")) {
					if (!TextUtils.isEmpty(vo.getContent())) {
						bmpManager.loadPortrait(WebviewUtil.getInstance().getMsgFile(ctx, vo.getContent()), holder.image_img, BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default), 0, 0);
					}
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowsUtil.getInstance().goShowPhotoActivity(ctx, (vo.getContent() + ",").split(","), "URL");
						}
					});
					holder.image_img.setTag(vo);
				} else if (vo.getType().equals("VOICE")) {
					holder.voice_length_text.setText(vo.getLength() + "”");
					// The unread icon is cleared explicitly for any status other than "N", because
					// a reused row may still carry it.
					if (vo.getReadStatus().equals("N")) {
						holder.voice_length_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_unread, 0);
					} else {
						holder.voice_length_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					holder.tv_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								ChatUtil.getInstance(ctx).playSound(vo.getContent(), holder.voice_img);
								// The message is marked read and the list redrawn only after
								// playSound returns. If playSound throws, the message stays
								// unread.
								vo.setReadStatus("Y");
								notifyDataSetChanged();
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
		// 事件监听
		holder.user_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WindowsUtil.getInstance().goMainPageActivity(ctx, vo.getTopImg(), vo.getCreateuser(), "男", vo.getCreateuserId());
			}
		});

		return convertView;
	}

	/**
	 * The fields are public so that ChatUtil.getContentView, outside this class, can assign them.
	 */
	public class ViewHolder {
		public ImageView user_img;
		public TextView username_text;
		public TextView time_text;
		public TextView content_text;
		public LinearLayout tv_content_layout;
		public ImageView image_img;
		public ImageView voice_img;
		public TextView voice_length_text;
		public ImageView send_fail_img;
		public ProgressBar sending_bar;
	}
}
