/*
 * Lists news items with a title, a content preview and an image, and shows the title in grey once
 * an item is read. A row click marks the item read in memory and refreshes the list so the colour
 * changes. It then opens the detail screen through WindowsUtil with the same NewsVO.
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
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class IndexNewsAdapter extends BaseAdapter{   
	private List<NewsVO> data;
    private LayoutInflater listContainer;          // 视图容器
    private Context ctx;
    private BitmapManager2 bmpManager;

    public IndexNewsAdapter(Context context, List<NewsVO> data,int resource) {
    	this.data = data;
		ctx = context;
        // Decodes pic_bg once for the bitmap manager shared by every row.
        bmpManager = new BitmapManager2(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_bg));
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
    }

	public int getCount() {
		return data.size();
	}

	public NewsVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// Views are recycled: only a fresh row is inflated and has its child views cached in a
    	// ViewHolder tag.
    	if(convertView == null){
    		convertView = listContainer.inflate(R.layout.index_news_list_item, null);
    		holder = new ViewHolder();
    		
    		holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
    		holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
    		holder.news_img = (ImageView) convertView.findViewById(R.id.news_img);
    		
    		convertView.setTag(holder);
    	}else {
			holder = (ViewHolder)convertView.getTag();
		}
    	final NewsVO vo = data.get(position);

    	// An isRead of 0 means unread and gives black; any other value gives the gary colour.
    	if(vo.getIsRead()==0){
    		holder.title_text.setTextColor(ctx.getResources().getColor(R.color.black));
    	}else{
    		holder.title_text.setTextColor(ctx.getResources().getColor(R.color.gary));
    	}
    	
    	holder.title_text.setText(vo.getTitle());
    	// The content is shown with "..." appended to mark it as a preview.
    	holder.content_text.setText(vo.getContent()+"...");
    	
    	// A non-empty viewImg is resolved through WebviewUtil.getImage before loading. An empty or
    	// null one is passed to loadPicture as it is.
    	if(!TextUtils.isEmpty(vo.getViewImg())){
    		bmpManager.loadPicture(WebviewUtil.getInstance().getImage(ctx,vo.getViewImg()), holder.news_img, holder.news_img.getLayoutParams().width, holder.news_img.getLayoutParams().height);
        }else{
        	bmpManager.loadPicture(vo.getViewImg(), holder.news_img, holder.news_img.getLayoutParams().width, holder.news_img.getLayoutParams().height);
        }
    	
    	convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an unread item is set to 1 and redrawn; the detail screen opens on every
				// click.
				if(vo.getIsRead()==0){
					vo.setIsRead(1);
					IndexNewsAdapter.this.notifyDataSetChanged();
				}
				
				WindowsUtil.getInstance().goNewsDetailActivity(ctx, vo);
			}
		});
    	
		return convertView;
	}
	
    class ViewHolder {
    	public TextView title_text;
    	public TextView content_text;
    	public ImageView news_img;
    }
}
