/*
 * Binds MovieVO records to rows showing title, phone, price and a picture, reusing rows through a
 * ViewHolder held in each view's tag. Pictures are requested from BitmapManager2 at the image
 * view's layout width and height, and that manager is built once with the bundled pic_bg bitmap.
 * Tapping a row opens a web page for the movie through WindowsUtil, using the address WebviewUtil
 * builds from the record's HTML path and the movie title as the page title.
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
import com.dorlerex.wmh.vo.MovieVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class MovieAdapter extends BaseAdapter {

	private List<MovieVO> data;
	private LayoutInflater listContainer;
	private Context ctx;
	private BitmapManager2 bmpManager;

	public MovieAdapter(Context ctx, List<MovieVO> data, int resource) {
		this.data = data;
		this.ctx = ctx;
		// Decoded once here and shared by every row's load request.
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
	public MovieVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so they shift with the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.movie_list_item, null);
			holder = new ViewHolder();
			holder.title_text = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.tel_text = (TextView) convertView
					.findViewById(R.id.tel_text);
			
			holder.price_text = (TextView) convertView
					.findViewById(R.id.price_text);
			holder.view_img = (ImageView) convertView
					.findViewById(R.id.view_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MovieVO vo = data.get(position);
		holder.title_text.setText(vo.getTitle());
		holder.tel_text.setText(vo.getLinkphone());
		holder.tel_text.setText(vo.getLinkphone());
		
		// The price gets a currency sign and a space in front, so a price of 25 shows as "￥ 25".
		holder.price_text.setText( "￥ " + vo.getPrice());
		// A non-empty image path is first turned into a full address by WebviewUtil; the other
		// branch passes the path as it stands. In both branches the requested size is read from
		// the view's layout params on each bind.
		if (!TextUtils.isEmpty(vo.getImgPath())) {
			bmpManager.loadPicture(
					WebviewUtil.getInstance().getImage(ctx, vo.getImgPath()),
					holder.view_img, holder.view_img.getLayoutParams().width,
					holder.view_img.getLayoutParams().height);
		} else {
			bmpManager.loadPicture(vo.getImgPath(), holder.view_img, holder.view_img.getLayoutParams().width,
					holder.view_img.getLayoutParams().height);
		}

		// Rebound on every call, so a recycled row opens the movie it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil
						.getInstance()
						.goCommentWebActivity(
								ctx,
								WebviewUtil.getInstance().getMovie(ctx,
										vo.getHtmlPath()), vo.getTitle());
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView title_text;
		public TextView tel_text;
		public TextView price_text;
		public ImageView view_img;
	}

}
