/*
 * Lists MailVO messages, each row showing title and content plus a reply section that appears only
 * when the message has feedback. Rows are inflated once and recycled, with their views cached in a
 * ViewHolder stored as the tag; rows have no click handling.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerex.wmh.vo.MailVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class MailAdapter extends BaseAdapter {

	private List<MailVO> data;
	private LayoutInflater listContainer;

	public MailAdapter(Context ctx, List<MailVO> data, int resource) {
		this.data = data;
		// Only the inflater is kept; no Context field is needed, since rows don't react to clicks.
		listContainer = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MailVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not message keys.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflating only when no recycled view is offered keeps findViewById calls to once per
		// row.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.mail_list_item,
					null);
			holder = new ViewHolder();
			holder.title_text = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
			holder.reply_text = (TextView) convertView
					.findViewById(R.id.reply_text);
			holder.reply_time_text = (TextView) convertView
					.findViewById(R.id.reply_time_text);
			holder.reply_layout = (LinearLayout) convertView
					.findViewById(R.id.reply_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MailVO vo = data.get(position);
		holder.title_text.setText(vo.getTitle());
		holder.content_text.setText(vo.getContent());
		// Both branches set visibility because rows are recycled: a row that showed a reply would
		// otherwise keep showing it for a message with none. In the hidden case the reply text and
		// time are left untouched.
		if (vo.isFeedback()) {
			holder.reply_layout.setVisibility(View.VISIBLE);
			holder.reply_text.setText(vo.getFeedback());
			holder.reply_time_text.setText(vo.getReplyTime());
		} else{
			holder.reply_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView title_text;
		public TextView content_text;
		public TextView reply_text;
		public TextView reply_time_text;
		public LinearLayout reply_layout;
	}

}
