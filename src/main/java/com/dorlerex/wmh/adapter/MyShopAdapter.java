/*
 * Lists ShopVO items with an image, name, points cost and a colored shipping status, recycling
 * rows through a ViewHolder kept as each view's tag. Images load through BitmapManager2 at the
 * image view's layout size when a path exists, and fall back to the bundled pic_bg drawable
 * otherwise. Tapping a row passes the whole ShopVO to WindowsUtil to open its detail screen.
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

import com.dorlerex.wmh.tools.BitmapManager2;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.ShopVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class MyShopAdapter extends BaseAdapter {

	private List<ShopVO> data;
	private LayoutInflater listContainer;
	private Context ctx;
	private BitmapManager2 bmpManager;

	public MyShopAdapter(Context ctx, List<ShopVO> data, int resource) {
		this.data = data;
		this.ctx = ctx;
		// The pic_bg bitmap is decoded once per adapter and shared with the loader.
		bmpManager = new BitmapManager2(
				BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.pic_bg));
		listContainer = LayoutInflater.from(ctx);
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
		// Ids equal positions and are not tied to a particular item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.my_shop_list_item,
					null);
			holder = new ViewHolder();
			holder.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.score_text = (TextView) convertView
					.findViewById(R.id.score_text);
			holder.status_text = (TextView) convertView
					.findViewById(R.id.status_text);
			holder.top_img = (ImageView) convertView
					.findViewById(R.id.top_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ShopVO vo = data.get(position);
		// Setting pic_bg explicitly for an empty path keeps a recycled row from showing the
		// previous item's image.
		if (!TextUtils.isEmpty(vo.getImgPath())) {
			bmpManager.loadPicture(
					WebviewUtil.getInstance().getImage(ctx, vo.getImgPath()),
					holder.top_img, holder.top_img.getLayoutParams().width,
					holder.top_img.getLayoutParams().height);
		} else {
			holder.top_img.setImageResource(R.drawable.pic_bg);
		}
		holder.name_text.setText(vo.getName());
		// Shows the points label followed by the cost, so a cost of 300 shows "积分 300".
		holder.score_text.setText("积分 "+vo.getNeedScore());
		// Only a status of exactly "D" counts as pending and is shown in red; every other value,
		// including any unknown code, gets the shipped label in green. Each branch sets both text
		// and color, so a recycled row never mixes one row's label with another's color.
		if(vo.getStatu().equals("D")){
			holder.status_text.setText("待发货");
			holder.status_text.setTextColor(ctx.getResources().getColor(R.color.red));
		}else{
			holder.status_text.setText("已发货");
			holder.status_text.setTextColor(ctx.getResources().getColor(R.color.green));
		}
		

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole ShopVO is handed over rather than an id, and the listener is rebound
				// each time, so it always carries the item now displayed.
				WindowsUtil
						.getInstance()
						.goMyShopDetailActivity(
								ctx, vo);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView name_text;
		public TextView score_text;
		public TextView status_text;
		public ImageView top_img;
	}

}
