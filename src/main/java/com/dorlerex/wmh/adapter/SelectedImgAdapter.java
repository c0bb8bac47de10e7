/*
 * Lists the images chosen on one of three screens as rows, each with a thumbnail and a delete
 * button. getView binds each row to a SelectedImgVO in the shared list. Deleting a row removes it
 * from the list, deletes its file and asks the host activity to recount its images; that activity
 * was cast from the context according to type. Tapping a thumbnail opens the photo viewer.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.SelectedImgVO;
import com.dorlerex.xjykdx.activity.ActivityDetailActivity;
import com.dorlerex.xjykdx.activity.PostsDetailActivity;
import com.dorlerex.xjykdx.activity.PostsPubActivity;
import com.dorlerex.xjykdx.activity.R;

import java.io.File;
import java.util.List;

public class SelectedImgAdapter extends ArrayAdapter<SelectedImgVO>{
	private List<SelectedImgVO> data;
	private LayoutInflater listContainer;
	private Context ctx;
	private ViewGroup.LayoutParams params;
	private PostsPubActivity pubActivity;
	private PostsDetailActivity detActivity;
	private ActivityDetailActivity activity;
	private String type;
	
	/**
	 * type must name one of the three activities, and context must be that activity or the cast
	 * throws ClassCastException; any other name leaves every host field null and skips the recount
	 * on delete.
	 */
	public SelectedImgAdapter(Context context, List<SelectedImgVO> data, int textViewResourceId, String type) {
		super(context, textViewResourceId, data);
		this.data = data;
		this.ctx = context;
		this.type = type;
		if(type.equals("PostsPubActivity")){
			pubActivity = (PostsPubActivity)context;
		}else if(type.equals("PostsDetailActivity")){
			detActivity = (PostsDetailActivity)context;
		}else if(type.equals("ActivityDetailActivity")){
			activity = (ActivityDetailActivity)context;
		}
		listContainer = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public SelectedImgVO getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图 
		ViewHolder listItemView = null; 
		// A new row is inflated once and both views are cached in a ViewHolder tag; a recycled row
		// reads the tag back instead of calling findViewById.
		if (convertView == null) {
			listItemView = new ViewHolder();
			convertView = listContainer.inflate(R.layout.select_img_list_item, null);   

			listItemView.selected_img = (ImageView) convertView.findViewById(R.id.selected_img);
			listItemView.del_img = (ImageView) convertView.findViewById(R.id.del_img);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every call because a recycled row may now show a different
		// item.
		final SelectedImgVO vo = data.get(position); 
		//删除图片
		listItemView.del_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCount and getItem read data directly, so removing the item and then notifying
				// is enough to drop the row.
				data.remove(vo);
				notifyDataSetChanged();
				File file = new File(vo.getImgPath());
				if(file.exists()){
					file.delete();
				}
				if(type.equals("PostsPubActivity")){
					pubActivity.setImgCount();
				}else if(type.equals("PostsDetailActivity")){
					detActivity.setImgCount();
				}else if(type.equals("ActivityDetailActivity")){
					activity.setImgCount();
				}
			}
		});
		//点击图片
		listItemView.selected_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a path without commas this gives a one-element array: "a.jpg" becomes
				// "a.jpg," and split drops the trailing empty part, leaving ["a.jpg"].
				WindowsUtil.getInstance().goShowPhotoActivity(ctx, (vo.getImgPath()+",").split(","), "LOC");
			}
		});
		// The bitmap is scaled and cropped to the width and height the row layout gives the
		// ImageView.
		params = listItemView.selected_img.getLayoutParams();
		listItemView.selected_img.setImageBitmap(ThumbnailUtils.extractThumbnail(vo.getBitmap(), params.width, params.height));
		return convertView;
	}
	
	class ViewHolder { 
		public ImageView del_img;
		public ImageView selected_img;
	}
}
