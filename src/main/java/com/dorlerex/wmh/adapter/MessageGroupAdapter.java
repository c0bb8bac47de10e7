/*
 * Binds a list of MessageGroupVO entries to rows that show a title, content, a relative time and
 * an image. Rows are reused through a ViewHolder kept in the row's tag. The entry's type string
 * picks both the image and the tap action. Type "N" shows a bell image and opens a notification
 * detail. Type "M" loads the entry's avatar and opens a chat. Tapping an entry of any other type
 * does nothing.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.MessageGroupVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class MessageGroupAdapter extends BaseAdapter {

	private List<MessageGroupVO> data;
	private LayoutInflater listContainer;
	private Context ctx;
	private BitmapManager bmpManager;

	public MessageGroupAdapter(Context ctx, List<MessageGroupVO> data,
			int resource) {
		this.data = data;
		this.ctx = ctx;
		// The avatar_default bitmap is decoded once and handed to the BitmapManager that loads
		// portraits.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				ctx.getResources(), R.drawable.avatar_default));
		listContainer = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MessageGroupVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the entry's server id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.message_group_list_item, null);
			holder = new ViewHolder();
			holder.title_text = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
			holder.time_text = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.top_img = (ImageView) convertView
					.findViewById(R.id.top_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MessageGroupVO vo = data.get(position);
		holder.title_text.setText(vo.getTitle());
		holder.content_text.setText(vo.getContent());
		// For "N", the image drawable is cleared so that an avatar left on a recycled row cannot
		// cover the bell set as background.
		if(vo.getType().equals("N")){
			holder.top_img.setImageDrawable(null);
			holder.top_img.setBackgroundResource(R.drawable.bell_800);
		}else{
			if (!TextUtils.isEmpty(vo.getTopImg())) {
				bmpManager.loadPortrait(WebviewUtil.getInstance()
						.getImage(ctx, vo.getTopImg()), holder.top_img);
			} else {
				holder.top_img.setImageResource(R.drawable.avatar_default);
			}
		}
		// TimeUtil.ago turns the creation time into relative text.
		holder.time_text.setText(TimeUtil.ago(vo.getCtime()));
		

		// Because rows are recycled, the listener is replaced on each bind so that it acts on this
		// row's entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(vo.getType().equals("N")){
					WindowsUtil.getInstance().goNotifyDetailActivity(ctx,
							vo.getServerId());
				}else if(vo.getType().equals("M")){
					// For a chat, the server id, title and raw top image path are passed on
					// unchanged.
					WindowsUtil.getInstance().goChatActivity(ctx,
							vo.getServerId(), vo.getTitle(), vo.getTopImg());
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView title_text;
		public TextView content_text;
		public TextView time_text;
		public ImageView top_img;
	}

}
