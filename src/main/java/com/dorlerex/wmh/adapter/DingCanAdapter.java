/*
 * Lists DingCanVO entries in dingcan_list_item rows showing the name, the phone number, a category
 * label mapped from the type code by getType, a read-only rating from the score, and an image
 * loaded through BitmapManager2. Tapping a row opens a comment web screen via WindowsUtil. That
 * screen gets the page address that WebviewUtil resolves from the entry's HTML path, plus the
 * entry name. Rows are recycled through a ViewHolder kept in the view's tag, and every bind
 * overwrites all shown fields and the click listener.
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

import com.dorlerex.wmh.tools.BitmapManager2;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.DingCanVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class DingCanAdapter extends BaseAdapter {
	private List<DingCanVO> data;
	private Context ctx;
	private BitmapManager2 bmpManager;
	private LayoutInflater listContainer = null;
	public DingCanAdapter(Context context, List<DingCanVO> list, int res) {
		data = list;
		ctx = context;
		// One BitmapManager2 is built per adapter around the decoded pic_bg bitmap and used for
		// every row.
		bmpManager = new BitmapManager2(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_bg));
		listContainer = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public DingCanVO getItem(int position) {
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
			convertView = listContainer.inflate(R.layout.dingcan_list_item,null);
			holder = new ViewHolder();
			holder.title_text = (TextView)convertView.findViewById(R.id.title_text);
			holder.ratingbar = (RatingBar)convertView.findViewById(R.id.ratingbar);
			holder.type_text = (TextView)convertView.findViewById(R.id.type_text);
			holder.tel_text = (TextView)convertView.findViewById(R.id.tel_text);
			holder.view_img = (ImageView)convertView.findViewById(R.id.view_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DingCanVO vo=data.get(position);
		holder.title_text.setText(vo.getName());
		holder.tel_text.setText(vo.getLinkphone());
		holder.type_text.setText(getType(vo.getType()));
		// The score is cast to float as RatingBar requires. Disabling the bar makes it
		// display-only, so taps cannot change the shown rating.
		holder.ratingbar.setRating((float)vo.getScore());
		holder.ratingbar.setEnabled(false);
		// Only a non-empty image path is resolved through WebviewUtil. A null or empty path is
		// passed to loadPicture unchanged, so BitmapManager2 is still called for this row's
		// ImageView and can act on a recycled image.
		if(!TextUtils.isEmpty(vo.getViewImg())){
			bmpManager.loadPicture(
					WebviewUtil.getInstance().getImage(ctx, vo.getViewImg()), 
					holder.view_img, 
					holder.view_img.getLayoutParams().width, 
					holder.view_img.getLayoutParams().height);
		}else{
			bmpManager.loadPicture(
					vo.getViewImg(), 
					holder.view_img, 
					holder.view_img.getLayoutParams().width, 
					holder.view_img.getLayoutParams().height);
		}
		// Resetting the listener on each bind ties a recycled row to its current entry, and vo is
		// final so the listener can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goCommentWebActivity(ctx, WebviewUtil.getInstance().getDingcan(ctx, vo.getHtmlPath()),vo.getName());
			}
		});
		return convertView;
	}
	/**
	 * Maps a category code to its Chinese label by exact, case-sensitive comparison. For example,
	 * "HG" returns 火锅, while any unmatched code, lowercase "hg" included, returns an empty string
	 * that leaves the type text blank. code must not be null, because equals is called on it.
	 */
	public String getType(String code){
		String type ="";
		if(code.equals("KCXX")){
			type="快餐休闲";
		}else if(code.equals("ZZC")){
			type="自助餐";
		}else if(code.equals("HG")){
			type="火锅";
		}else if(code.equals("XC")){
			type="西餐";
		}else if(code.equals("TDYP")){
			type="甜点饮品";
		}else if(code.equals("HX")){
			type="海鲜";
		}else if(code.equals("XXC")){
			type="湘菜";
		}else if(code.equals("CC")){
			type="川菜";
		}else if(code.equals("YC")){
			type="粤菜";
		}else if(code.equals("ZTCT")){
			type="主题餐厅";
		}else if(code.equals("DFCX")){
			type="地方菜系";
		}else if(code.equals("QT")){
			type="其他";
		}
		return type;
	}
	class ViewHolder {
		public TextView title_text;
		public RatingBar ratingbar;
		public TextView type_text;
		public TextView tel_text;
		public ImageView view_img;
	}
}
