/*
 * Shows posts as repeating rows: getCount returns 1000 for any non-empty list, and getView wraps
 * positions with a modulo, so the list cycles through the same posts. Each row shows the title,
 * content with a trailing ellipsis, the answer count, and the author with a relative creation
 * time. Tapping a row opens the post detail screen.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class IndexPostAdapter extends BaseAdapter{   
	private List<PostsVO> data;
    private LayoutInflater listContainer;          // 视图容器
    private Context ctx;
    private int width;

    public IndexPostAdapter(Context context, List<PostsVO> data,int resource) {
    	this.data = data;
		ctx = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        // The window width is read once and applied to every title.
        width  = Global.getWindowWidth(ctx);
    }

	public int getCount() {
		// An empty list reports 0 so the modulo in getView never divides by zero.
		return data.isEmpty() ? 0 : 1000;
	}

	public PostsVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView == null){
    		holder = new ViewHolder();
    		convertView = listContainer.inflate(R.layout.index_post_list_item, null);
    		
    		holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
    		holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
    		holder.answer_count_text = (TextView) convertView.findViewById(R.id.answer_count_text);
    		holder.cuser_ctime_text = (TextView) convertView.findViewById(R.id.cuser_ctime_text);
    		
    		convertView.setTag(holder);
    	}else {
			holder = (ViewHolder)convertView.getTag();
		}
    	
    	// The title width is forced to the window width on every bind, including for recycled
    	// rows.
    	holder.title_text.getLayoutParams().width=width;
    	
    	// Maps the virtual position onto the list, e.g. position 999 with 4 posts shows item 3.
    	final PostsVO vo = data.get(position%data.size());
    	
    	holder.title_text.setText(vo.getCardTitle());
    	// Empty content clears the recycled text; otherwise the content is shown with "..."
    	// appended.
    	if(TextUtils.isEmpty(vo.getContent())){
    		holder.content_text.setText("");
    	}else{
    		holder.content_text.setText(vo.getContent()+"...");
    	}
    	// Appending "" makes a String, so setText treats the value as text and not as a resource
    	// id.
    	holder.answer_count_text.setText(vo.getAnswerCount()+"");
    	// The author name and the relative creation time share one text view, separated by a
    	// space.
    	holder.cuser_ctime_text.setText(vo.getAuthorName()+" "+TimeUtil.ago(vo.getCreatedate()));
    	
    	convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WindowsUtil.getInstance().goPostsDetailActivity(ctx, vo);
			}
		});
    	
		return convertView;
	}
	
    class ViewHolder {
    	public TextView title_text;
    	public TextView content_text;
    	public TextView answer_count_text;
    	public TextView cuser_ctime_text;
    	public LinearLayout layout;
    }
}
