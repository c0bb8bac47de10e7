/*
 * Shows FriendVO entries as rows with a portrait, name, profile line and a read-only star rating,
 * recycling rows through a ViewHolder kept in each view's tag. A portrait is either the bundled
 * default avatar or, when the entry has an image path, loaded by BitmapManager from the address
 * WebviewUtil builds from that path. Tapping a row opens a chat through WindowsUtil with the
 * entry's id, name and image path.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class KfAdapter extends BaseAdapter {

	private List<FriendVO> data;
	private LayoutInflater listContainer;
	private Context ctx;
	private BitmapManager bmpManager;

	public KfAdapter(Context ctx, List<FriendVO> data, int resource) {
		this.data = data;
		this.ctx = ctx;
		listContainer = LayoutInflater.from(ctx);
		// The default avatar is decoded once per adapter and handed to the shared BitmapManager,
		// not once per row.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				ctx.getResources(), R.drawable.avatar_default));
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public FriendVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so they are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.kf_list_item, null);
			holder.top_img = (ImageView) convertView
					.findViewById(R.id.top_img);
			holder.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.profile_text = (TextView) convertView
					.findViewById(R.id.profile_text);
			holder.ratingbar = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FriendVO vo = data.get(position);
		// An empty or null image path sets the default avatar explicitly; without it a recycled
		// row would keep the previous friend's portrait.
		if (TextUtils.isEmpty(vo.getTopImg())) {
			holder.top_img.setImageResource(R.drawable.avatar_default);
		} else{
			bmpManager.loadPortrait(
					WebviewUtil.getInstance().getImage(ctx, vo.getTopImg()),
					holder.top_img);
		}
		holder.name_text.setText(vo.getUserName());
		// A missing profile falls back to fixed placeholder text, so the line never keeps an older
		// row's value.
		if (!TextUtils.isEmpty(vo.getProfile())) {
			holder.profile_text.setText(vo.getProfile());
		} else{
			holder.profile_text.setText("暂无简介");
		}
		holder.ratingbar.setRating(vo.getScore());
		// Disabled so the bar only displays the score and can't be changed by touch.
		holder.ratingbar.setEnabled(false);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is replaced on each bind, so it always captures the entry currently
				// shown.
				WindowsUtil.getInstance().goChatActivity(ctx, vo.getId(),
						vo.getUserName(), vo.getTopImg());
			}
		});

		return convertView;
	}

	class ViewHolder {
		private ImageView top_img;
		private TextView name_text;
		private TextView profile_text;
		private RatingBar ratingbar;

	}

}
