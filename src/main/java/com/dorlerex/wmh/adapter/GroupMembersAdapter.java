/*
 * Lists one group's members (FriendVO) with avatar, name, gender icon and last-active time, plus a
 * delete icon per row when the constructor's flag is true. Pressing delete stores that member in
 * the shared item field and shows a confirm dialog. Its positive button runs deleteCallback
 * through AsyncDataLoader, which posts the group id, user id and Base64-encoded group name to
 * /managedeleteuser. When ResultUtil accepts the response, the member is removed from the backing
 * list and the list redraws. Tapping a row opens that member's main page.
 */
package com.dorlerex.wmh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

import org.json.JSONObject;

public class GroupMembersAdapter extends BaseAdapter{   
	private List<FriendVO> data;
    private LayoutInflater listContainer;          // 视图容器
    private Context ctx;
    private BitmapManager bmpManager;
    private HttpUtil httpUtil;
    private MyProgressDialog dialog;//弹出对话框
    private AlertDialog alertDialog;//菜单选项弹出对话框
    private FriendVO item;
    private String name;
    private boolean flag = false;
    
    public GroupMembersAdapter(Context context, List<FriendVO> data,int resource,boolean flag,String name) {
    	this.data = data;
		ctx = context;
		this.flag = flag;
		this.name = name;
		// The HTTP helper and progress dialog are prepared here because deleteCallback uses them
		// later.
		httpUtil = new HttpUtil(ctx);
		//网络配置初始化
  		Setting.setSettings(ctx);
  		dialog = MyProgressDialog.createDialog(ctx);
		
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        // alertListener is a field initializer, so it is already set when the constructor body
        // runs. One dialog is reused for every row, and its message is replaced before each show.
        alertDialog = new AlertDialog.Builder(ctx)  
		.setPositiveButton("确定", alertListener)
		.setNegativeButton("取消", null).create();
		
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default));
    }

	public int getCount() {
		return data.size();
	}

	public FriendVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView == null){
    		holder = new ViewHolder();
    		convertView = listContainer.inflate(R.layout.group_members_list_item, null);
    		
    		holder.top_img = (ImageView) convertView.findViewById(R.id.top_img);
    		holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
    		holder.del_img = (ImageView) convertView.findViewById(R.id.del_img);
    		holder.last_activity_time_text = (TextView) convertView.findViewById(R.id.last_activity_time_text);
    		
    		convertView.setTag(holder);
    	}else {
			holder = (ViewHolder)convertView.getTag();
		}
    	final FriendVO vo = data.get(position);
    	// An empty avatar path resets the recycled ImageView to the default avatar. Otherwise the
    	// portrait loads through bmpManager, which was built with that same default.
    	if(TextUtils.isEmpty(vo.getTopImg()))
    		holder.top_img.setImageResource(R.drawable.avatar_default);
		else
    		bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx, vo.getTopImg()), holder.top_img);
		
        holder.name_text.setText(vo.getUserName());
        // Only an exact match of the male string picks the boy icon; any other value gets the girl
        // icon.
        if(vo.getSex().equals("男"))
			holder.name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_boy_n, 0);
		else
			holder.name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_girl_n, 0);
        
        // TimeUtil.ago turns the stored last-active time into a relative label shown after the
        // fixed prefix.
        holder.last_activity_time_text.setText("最后活跃：" + TimeUtil.ago(vo.getLastActivetime()));
        
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goMainPageActivity(ctx, vo.getTopImg(), vo.getUserName(), vo.getSex(), vo.getUserId());
			}
		});
        
        // Visibility is set in both branches because a recycled row may carry the previous row's
        // state.
        if(flag){
        	holder.del_img.setVisibility(View.VISIBLE);
        	holder.del_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped member goes into the adapter-wide item field, which is the only
					// way the dialog listener and deleteCallback know which row was confirmed. A
					// later tap overwrites it.
					item = vo;
					alertDialog.setMessage("确定将" + vo.getUserName() + "移除圈子？");
					alertDialog.show();
				}
			});
        }else{
        	holder.del_img.setVisibility(View.GONE);
        }
        
		return convertView;
	}
	
    /**
     * A fresh AsyncDataLoader is created on each confirm rather than reusing one instance.
     */
    DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			new AsyncDataLoader(deleteCallback).execute();
		}
	};
	
	/**
	 * result is shared between onStart and onFinish for one removal of the current item.
	 */
	private AsyncDataLoader.Callback deleteCallback = new AsyncDataLoader.Callback() {  
	    String result;
		public void onPrepare() {
			dialog.setMessage("移除中...");
			dialog.show();
		}

		public void onStart() {
			// result is cleared first so that, if the request throws, onFinish checks null instead
			// of a previous call's response.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("group_id", item.getGroupId());
				paramObj.put("user_id", item.getUserId());
				// Only the group name is Base64-encoded; both ids are sent as they are.
				paramObj.put("group_name", Base64Util.getInstance().encode(name));
				
				result = httpUtil.post("/managedeleteuser",paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFinish() {
			dialog.dismiss();
			// The row is dropped locally only after ResultUtil accepts the server response.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				data.remove(item);
				GroupMembersAdapter.this.notifyDataSetChanged();
    	    }
		}
	};
	
    /**
     * Holds one row's child views; it is created once per inflated row and reused through the view
     * tag.
     */
    class ViewHolder {
    	private TextView name_text;
    	private TextView last_activity_time_text;
    	private ImageView top_img;
    	private ImageView del_img;
    }
}
