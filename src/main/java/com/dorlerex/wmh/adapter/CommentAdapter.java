/*
 * Binds a list of CommentVO objects to comment_list_item rows and reuses rows through a ViewHolder
 * kept in each view's tag. Each row gets a background chosen by its place in the list. The
 * commenter's name and content are rendered from an HTML string. The time text comes from
 * TimeUtil.ago applied to the comment date.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.vo.CommentVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater listContainer = null;
	private List<CommentVO> data;
	
	public CommentAdapter(Context context, List<CommentVO> list, int res) {
		data = list;
		listContainer = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.comment_list_item,null);
			holder.floor_layout = (LinearLayout)convertView.findViewById(R.id.floor_layout);
			holder.floor_text = (TextView)convertView.findViewById(R.id.floor_text);
			holder.floor_time_text = (TextView)convertView.findViewById(R.id.floor_time_text); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentVO vo=getItem(position);
		// The background depends on the list size and the position. A single comment gets
		// bg_floor_new. With three comments, position 0 gets the top variant and positions 1 and 2
		// get the middle variant. Every branch sets a background, so a recycled row never keeps
		// the one from its earlier position.
		if(data.size()==1){
			holder.floor_layout.setBackgroundResource(R.drawable.bg_floor_new);
		}else{
			if(position==0){
				holder.floor_layout.setBackgroundResource(R.drawable.bg_floor_new_top);
			}else{
				holder.floor_layout.setBackgroundResource(R.drawable.bg_floor_new_middle);
			}
		}
		// The name is wrapped in a colored font tag and followed by a full-width colon and the
		// content. The whole string goes through Html.fromHtml, so any markup inside the name or
		// the content is interpreted too.
		String str="<font size='32' color='#4180b2'>"+vo.getCommenterName()+"："+"</font>"+vo.getContent();
		holder.floor_text.setText(Html.fromHtml(str));
		holder.floor_time_text.setText(TimeUtil.ago(vo.getCommentDate()));
		return convertView;
	}
	/**
	 * The fields are private but getView can still reach them, because ViewHolder is an inner
	 * class of the adapter.
	 */
	class ViewHolder {
		private LinearLayout floor_layout;
		private TextView floor_text;
		private TextView floor_time_text;
	}
}
