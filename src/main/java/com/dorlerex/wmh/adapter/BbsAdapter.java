/*
 * Feeds a list view with forum board rows built from a list of PlateVO objects. getView inflates
 * or reuses a bbs_list_item row and fills in the board name, post count and today's active count.
 * It asks the shared BitmapManager to load the board image into the row, and a tap opens the posts
 * screen through WindowsUtil. The list is held by reference from the constructor, so after
 * changing it the caller must call notifyDataSetChanged for the view to update.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class BbsAdapter extends BaseAdapter {
	private LayoutInflater listContainer = null;
	private List<PlateVO> data;
	private Context ctx;
	private BitmapManager bmpManager;
	public BbsAdapter(Context context, List<PlateVO> list, int res) {
		data = list;
		ctx = context;
		listContainer = LayoutInflater.from(context);
		// One BitmapManager is shared by every row and gets the pic_bg bitmap, which is decoded
		// here once per adapter rather than once per row.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_bg));
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public PlateVO getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted, removed or
		// reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views. Recycled rows get them back from
		// the holder stored as the tag and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.bbs_list_item,null);
			holder.title_text = (TextView)convertView.findViewById(R.id.title_text);
			holder.posts_num_text = (TextView)convertView.findViewById(R.id.posts_num_text);
			holder.total_person_num_text = (TextView)convertView.findViewById(R.id.total_person_num_text);
			holder.bbs_img = (ImageView)convertView.findViewById(R.id.bbs_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PlateVO vo=data.get(position);
		holder.title_text.setText(vo.getPlateName());
		// Counts are joined to fixed Chinese text, so a count of 12 shows as 12个帖子.
		holder.posts_num_text.setText(vo.getBoardCardCount()+"个帖子");
		holder.total_person_num_text.setText("今日活跃"+vo.getActiveCardCount()+"帖");
		// WebviewUtil resolves the image path first, and the target size is the ImageView's width
		// and height as declared in the item layout.
		bmpManager.loadPicture(
				WebviewUtil.getInstance().getImage(ctx, vo.getViewImg()), 
				holder.bbs_img, 
				holder.bbs_img.getLayoutParams().width, 
				holder.bbs_img.getLayoutParams().height);
		// The listener is replaced on every bind because a recycled row would otherwise still open
		// the board of its earlier position. vo is final so the anonymous listener can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goPostsActivity(ctx, vo);
			}
		});
		return convertView;
	}
	class ViewHolder {
		public TextView title_text;
		public TextView posts_num_text;
		public TextView total_person_num_text;
		public ImageView bbs_img;
	}
}
