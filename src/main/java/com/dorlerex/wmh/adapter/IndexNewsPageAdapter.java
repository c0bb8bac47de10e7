/*
 * Feeds a looping banner of news images. getCount reports 1000 whenever the list is non-empty, and
 * getView maps each position onto the list with a modulo, so the pages repeat. Each page is sized
 * to the window width and half that height, loads its image through BitmapManager2 and opens the
 * news detail on tap. zoomImg is a standalone helper that scales a bitmap to a given size.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.tools.BitmapManager2;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class IndexNewsPageAdapter extends BaseAdapter {
	private Context ctx;
	private List<NewsVO> list;
	LayoutInflater inflater;
	private BitmapManager2 bmpManager;
	private int width;
	private int heigth;
	
	public IndexNewsPageAdapter(Context context, List<NewsVO> list) {
		this.list = list;
		this.ctx = context;
		inflater = LayoutInflater.from(context);
		bmpManager = new BitmapManager2(BitmapFactory.decodeResource(ctx.getResources(), R.color.transparent));
		width  = Global.getWindowWidth(ctx);
		// Width is read once from the window and height is half of it, e.g. 1080 gives 540.
		heigth = width/2;
	}

	public int getCount() {
		// An empty list reports 0 so getView never takes a modulo by zero. Otherwise 1000 virtual
		// positions let the user page through the items many times.
		return list.isEmpty() ? 0 : 1000;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    class ViewHolder {
    	ImageView news_img;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder cacheView;
		if (convertView == null) {// 没有缓存时候
			convertView = inflater.inflate(R.layout.news_item_page, null);
			cacheView = new ViewHolder();
			cacheView.news_img = (ImageView) convertView.findViewById(R.id.news_img);
			convertView.setTag(cacheView);
		} 
		else 
			cacheView = (ViewHolder) convertView.getTag();
		
		// Wraps the virtual position onto the real list, e.g. position 7 with 3 news items shows
		// item 1.
		final NewsVO vo = list.get(position%list.size());
		
    	// The size is set on every bind so that each recycled page keeps the 2:1 banner shape.
    	cacheView.news_img.getLayoutParams().width=width;
    	cacheView.news_img.getLayoutParams().height=heigth;
    	
    	//原图
    	bmpManager.loadPortrait(vo.getViewImg(), cacheView.news_img, 
        		BitmapFactory.decodeResource(ctx.getResources(), R.color.transparent), 
        		cacheView.news_img.getLayoutParams().width,
        		cacheView.news_img.getLayoutParams().height);
    
		// The listener captures this page's vo, so a recycled page opens the news it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goNewsDetailActivity(ctx, vo);
			}
		});
		
		return convertView;
	}

	/**
	 * Scales each axis on its own, so the aspect ratio changes when the two ratios differ. For
	 * example, 200x100 scaled to 100x100 gives factors 0.5 and 1.0.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
