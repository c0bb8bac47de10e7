/*
 * Shows each group as a list row with its name, image and a check box that is ticked when the
 * group's messages are blocked for this user. Block state lives in the static
 * GroupMessageSetActivity.selected map, keyed by the user id followed by the group id as text, so
 * this adapter and that activity share it. A row click toggles the key, then notifyDataSetChanged
 * redraws the visible rows so each box follows the map.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.xjykdx.activity.GroupMessageSetActivity;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class GroupMsgRemindAdapter extends BaseAdapter{   
	private List<GroupVO> data;
    private LayoutInflater listContainer;          // 视图容器
    private Context ctx;
    private BitmapManager bmpManager;
    /**
     * Put in front of every key in selected, so blocks are recorded per user.
     */
    private Long userId;
    
    public GroupMsgRemindAdapter(Context context, List<GroupVO> data,int resource,Long userId) {
    	this.data = data;
		ctx = context;
		this.userId=userId;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        // The pic_bg drawable is decoded once here and given to the bitmap manager shared by all
        // rows.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_bg));
    }

	public int getCount() {
		return data.size();
	}

	public GroupVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// A view is inflated and its children looked up only when none is passed in. Otherwise the
    	// holder kept in the tag is reused, so findViewById does not run on each scroll.
    	if(convertView == null){
    		holder = new ViewHolder();
    		convertView = listContainer.inflate(R.layout.group_msg_remind_list_item, null);
    		
    		holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
    		holder.group_img = (ImageView) convertView.findViewById(R.id.group_img);
    		holder.check_box=(CheckBox) convertView.findViewById(R.id.check_box);
    		
    		convertView.setTag(holder);
    	}else {
			holder = (ViewHolder)convertView.getTag();
		}
    	final GroupVO vo = getItem(position);
    	
    	// The box is set on both branches because a recycled view still holds the state of the row
    	// it showed before.
    	if(GroupMessageSetActivity.selected.containsKey(userId+vo.getId().toString())){
			holder.check_box.setChecked(true);
		}else{
			holder.check_box.setChecked(false);
		}
    	
    	if(!TextUtils.isEmpty(vo.getImg_path())){
    		bmpManager.loadPicture(WebviewUtil.getInstance().getImage(ctx,vo.getImg_path()), holder.group_img, holder.group_img.getLayoutParams().width, holder.group_img.getLayoutParams().height);
        }else{
        	holder.group_img.setImageResource(R.drawable.pic_bg);
        }
    	
    	holder.title_text.setText(vo.getName());
    	
    	convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the key is present it is removed, which unblocks the group. If not, a toast
				// says the group is blocked and the key is stored, with the key itself as the
				// value.
				if(GroupMessageSetActivity.selected.containsKey(userId+vo.getId().toString())){
					GroupMessageSetActivity.selected.remove(userId+vo.getId().toString());
				}else{
					ToastUtil.show(ctx, "已屏蔽“" + vo.getName() + "”的消息");
					GroupMessageSetActivity.selected.put(userId+vo.getId().toString(), userId+vo.getId().toString());
				}
				GroupMsgRemindAdapter.this.notifyDataSetChanged();
			}
		});
    	
		return convertView;
	}
	
    class ViewHolder {
    	public TextView title_text;
    	public ImageView group_img;
    	public CheckBox check_box;
    }
}
