/*
 * Lists discussion plates as rows with a thumbnail, a name and a checkbox that mirrors each
 * plate's remind flag, and toggles that flag on the server when a row is tapped. getView binds a
 * possibly recycled row. The tap starts an AsyncDataLoader with the callback from changeCallback,
 * which posts the inverted flag in onStart. In onFinish it flips the PlateVO locally and calls
 * notifyDataSetChanged, so the checkbox is rebound from the updated item.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.AsyncDataLoader.Callback;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

import org.json.JSONObject;

public class PlateMsgAdapter extends BaseAdapter {
	
	private LayoutInflater listContainer;
	private List<PlateVO> data;
	private Context ctx;
	private BitmapManager bmpManager;
	private HttpUtil httpUtil;
	
	public PlateMsgAdapter(Context context, List<PlateVO> data, int resource) {
		this.data = data;
		this.ctx = context;
		httpUtil = new HttpUtil(ctx);
		listContainer = LayoutInflater.from(context);
		// The BitmapManager is built with the pic_bg drawable, the same image a row shows when its
		// plate has no image path.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_bg));
	}

	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PlateVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just list positions, so an id follows the position and not the plate.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.group_msg_remind_list_item, null);
			holder.title_text = (TextView)convertView.findViewById(R.id.title_text);
			holder.group_img = (ImageView)convertView.findViewById(R.id.group_img);
			holder.check_box = (CheckBox)convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final PlateVO vo = getItem(position);
		// Both branches set the checkbox because a recycled row still holds the previous plate's
		// check state.
		if (vo.isRemind()) {
			holder.check_box.setChecked(true);
		}
		else {
			holder.check_box.setChecked(false);
		}
		if(!TextUtils.isEmpty(vo.getViewImg())) {
			// The image is loaded scaled to the ImageView's layout-param width and height; the
			// else branch resets a recycled row to the placeholder.
			bmpManager.loadPicture(WebviewUtil.getInstance().getImage(ctx, vo.getViewImg()), holder.group_img, holder.group_img.getLayoutParams().width, holder.group_img.getLayoutParams().height);
		} else {
			holder.group_img.setImageResource(R.drawable.pic_bg);
		}
		
		holder.title_text.setText(vo.getPlateName());
		
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncDataLoader(changeCallback(vo)).execute();
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public TextView title_text;
		public ImageView group_img;
		public CheckBox check_box;
	}
	
	private Callback changeCallback(final PlateVO item) {
		return new Callback() {
			@Override
			public void onPrepare() {
				
			}
			
			// Carries the server response from onStart to onFinish; it keeps its initial value if
			// building or sending the request throws.
			String result = "";
			@Override
			public void onStart() {
				try {
					JSONObject paramObj = new JSONObject();
					paramObj.put("board_id", item.getId());
					// Sends the opposite of the current flag, but the item changes only in
					// onFinish after the result passes the check. For example, isRemind false
					// sends true, and the checkbox turns on only once that request succeeds.
					paramObj.put("upOrDown", !item.isRemind());
					result = httpUtil.post("/boardremind", paramObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
			
			@Override
			public void onFinish() {
				if (ResultUtil.getInstance().checkResultOnStart(result, ctx)) {
					if (item.isRemind()) {
						item.setRemind(false);
					}
					else {
						item.setRemind(true);
						// The toast names the plate and appears only when the flag turns on;
						// turning it off gives no message.
						ToastUtil.show(ctx, "已屏蔽“" + item.getPlateName() + "”的消息");
					}
					
					notifyDataSetChanged();
				}
			}
		};
	}
}
