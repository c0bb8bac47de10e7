/*
 * Binds a list of FriendVO entries to rows that show an avatar, a name, a profile line, a sex icon
 * and a follow-state label, and makes the row and the label tappable. getView reuses rows through
 * a ViewHolder kept in each view's tag. Tapping the label starts an AsyncDataLoader. Its callback
 * posts the entry's id to "/userattention" in onStart. In onFinish, if the result passes the
 * check, it flips the entry's state and redraws the list. The adapter keeps the caller's list
 * itself, not a copy, so the rows read the entries directly.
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

import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

import org.json.JSONObject;

public class AttentionFansAdapter extends BaseAdapter {
	private LayoutInflater listContainer = null;
	private List<FriendVO> data;
	private BitmapManager bmpManager;
	private Context ctx;
	private HttpUtil httpUtil;
	public AttentionFansAdapter(Context context, List<FriendVO> list, int res) {
		data = list;
		ctx = context;
		httpUtil=new HttpUtil(ctx);
		listContainer = LayoutInflater.from(context);
		// One BitmapManager, built around the decoded default avatar, is shared by every row's
		// portrait load.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default));
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public FriendVO getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever entries are inserted or reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row. The row is inflated and its four
		// child views are cached in a holder tag, so later reuses skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.attention_list_item,null);
			holder.top_img = (ImageView)convertView.findViewById(R.id.top_img);
			holder.name_text = (TextView)convertView.findViewById(R.id.name_text);
			holder.profile_text = (TextView)convertView.findViewById(R.id.profile_text);
			holder.attention_text = (TextView)convertView.findViewById(R.id.attention_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendVO vo=data.get(position);
		//加载@图像
		if(vo.getIsAttention().equals("T")){
			holder.attention_text.setTextColor(ctx.getResources().getColor(R.color.add_attentend_text_));
			holder.attention_text.setText("加关注");
			holder.attention_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_attention_btn, 0, 0, 0);
		}else if(vo.getIsAttention().equals("S")){
			holder.attention_text.setTextColor(ctx.getResources().getColor(R.color.add_attentend_text));
			holder.attention_text.setText("已关注");
			holder.attention_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gz_icon, 0, 0, 0);
		}else if(vo.getIsAttention().equals("F")){
			holder.attention_text.setTextColor(ctx.getResources().getColor(R.color.add_attentend_text));
			holder.attention_text.setText("已关注");
			holder.attention_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ok_icon_800, 0, 0, 0);
		}
		// A null or empty top image falls back to the bundled default. Otherwise the path is
		// resolved through WebviewUtil and loaded into the view.
		if(TextUtils.isEmpty(vo.getTopImg())){
			holder.top_img.setImageResource(R.drawable.avatar_default);
		}else{
			bmpManager.loadPortrait(WebviewUtil.getInstance().getImage(ctx, vo.getTopImg()), holder.top_img);
		}
		//加载@文字
		holder.name_text.setText(vo.getUserName());
		holder.profile_text.setText(vo.getProfile());
		//加载@样式
		if(vo.getSex().equals("男")){
			holder.name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_boy_n, 0);
		}else{
			holder.name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cent_icon_girl_n, 0);
		}
		
		// Both listeners are reattached on every bind, so a recycled row always acts on the final
		// vo captured for its current position.
		holder.attention_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncDataLoader(changeCallback(vo)).execute();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goMainPageActivity(ctx, vo.getTopImg(), vo.getUserName(), vo.getSex(), vo.getUserId());
			}
		});
		return convertView;
	}
	class ViewHolder {
		private ImageView top_img;
		private TextView name_text;
		private TextView profile_text;
		private TextView attention_text;
	}
	/**
	 * Builds the callback for one follow request. result starts empty, so if the post throws,
	 * onFinish hands an empty string to checkResult.
	 */
	private AsyncDataLoader.Callback changeCallback(final FriendVO item) {
		return new AsyncDataLoader.Callback() {
			String result="";
			@Override
			public void onPrepare() {
			}
			@Override
			public void onStart() {
				try{
					JSONObject paramObj=new JSONObject();
					paramObj.put("user_id", item.getId());				
					result=httpUtil.post("/userattention", paramObj);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				// The local state is toggled only when the check passes. "T" becomes "S", and any
				// other value, including "F", becomes "T". notifyDataSetChanged then reruns
				// getView so the label matches.
				if(ResultUtil.getInstance().checkResult(result, ctx)){
					if(item.getIsAttention().equals("T")){
						item.setIsAttention("S");
					}else{
						item.setIsAttention("T");
					}
					notifyDataSetChanged();
				}
			}
		};
	}
}
