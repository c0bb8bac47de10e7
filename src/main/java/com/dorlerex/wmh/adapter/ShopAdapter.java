/*
 * Shows a list of ShopVO as shop item rows. getView inflates a row layout only when no recycled
 * view is given, caches its three child views in a ViewHolder stored as the view's tag, and then
 * fills in the name, score label and image on every call. Images load through a BitmapManager that
 * is built once with the pic_bg drawable, and tapping a row passes its ShopVO to WindowsUtil.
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
import com.dorlerex.wmh.vo.ShopVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class ShopAdapter extends BaseAdapter{
	private List<ShopVO> data;
	private BitmapManager bmpManager;
	private LayoutInflater listContainer;
	private Context ctx;

	public ShopAdapter(Context context, List<ShopVO> data, int textViewResourceId){
		this.ctx = context;
		this.data = data;
		this.listContainer = LayoutInflater.from(context);
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_bg));
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShopVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图 
		ViewHolder listItemView = null; 
		// Only a fresh view needs inflating and lookups; a recycled one already carries its
		// ViewHolder in the tag set below.
		if (convertView == null) {
			listItemView = new ViewHolder();
			convertView = listContainer.inflate(R.layout.shop_grid_list_item, null);   

			listItemView.name_text = (TextView) convertView.findViewById(R.id.name_text);
			listItemView.score_text = (TextView) convertView.findViewById(R.id.score_text);
			listItemView.view_img = (ImageView) convertView.findViewById(R.id.view_img);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		final ShopVO vo = data.get(position);
		listItemView.name_text.setText(vo.getName());
		// With a needScore of 200 the label reads "积分 200".
		listItemView.score_text.setText("积分 "+vo.getNeedScore());
		bmpManager.loadPicture(WebviewUtil.getInstance().getImage(ctx, vo.getImgPath()),
				listItemView.view_img, listItemView.view_img.getLayoutParams().width,
				listItemView.view_img.getLayoutParams().height);
		// The listener is set again on every bind because a recycled view would otherwise keep the
		// listener, and the captured vo, of the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goShopDetailActivity(ctx, vo);
			}
		});
		return convertView;
	}
	
	class ViewHolder { 
		public TextView name_text;
		public TextView score_text;
		public ImageView view_img;
	}

}
