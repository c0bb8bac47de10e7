/*
 * Binds a list of BusinessVO entries to rows of a list view, one inflated row layout per entry.
 * getView reuses recycled rows through a ViewHolder stored as the row's tag, then fills in title,
 * distance and address. Each row's call label opens the dialer when the entry has a phone number.
 * Tapping anywhere on the row opens a web page built from the entry's HTML path.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.BusinessVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class RoundBusinessAdapter extends BaseAdapter {
	
	private LayoutInflater listContainer;
	private List<BusinessVO> data;
	private Context ctx;
	
	/**
	 * Keeps the caller's list itself, so getCount and getView reflect later changes to it.
	 */
	public RoundBusinessAdapter(Context context, List<BusinessVO> data, int resource) {
		this.data = data;
		this.ctx = context;
		listContainer = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BusinessVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for new rows; recycled rows fetch their holder from
		// the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.round_business_list_item, null);
			holder = new ViewHolder();
			holder.title_text = (TextView)convertView.findViewById(R.id.title_text);
			holder.address_text = (TextView)convertView.findViewById(R.id.address_text);
			holder.type_text = (TextView)convertView.findViewById(R.id.type_text);
			holder.distance_text = (TextView)convertView.findViewById(R.id.distance_text);
			holder.call_text = (TextView)convertView.findViewById(R.id.call_text);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		final BusinessVO vo = data.get(position);
		// Numbers rows from 1, e.g. position 0 with title "Cafe" shows "1.Cafe".
		holder.title_text.setText((position + 1) + "." + vo.getTitle());
		holder.distance_text.setText(vo.getDistance());
		holder.address_text.setText(vo.getAddress());
		if (TextUtils.isEmpty(vo.getLinkphone())) {
			holder.call_text.setTextColor(ctx.getResources().getColor(R.color.gary));
			// drop a listener left over from a recycled row
			holder.call_text.setOnClickListener(null);
		}
		else{
			holder.call_text.setTextColor(ctx.getResources().getColor(R.color.busniess_text_color));
			holder.call_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:" + vo.getLinkphone());
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent  it = new Intent(Intent.ACTION_DIAL, uri);  
					ctx.startActivity(it);
				}
			});
		}
		// Replaced on every bind so a recycled row opens the entry it currently shows, not its
		// earlier one.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goCommentWebActivity(ctx, 
						WebviewUtil.getInstance().getBusiness(ctx, vo.getHtmlPath()), "");
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView title_text, address_text, type_text, distance_text, call_text;
	}

}
