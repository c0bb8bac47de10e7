/*
 * Shows a plate's posts as rows with a title, a content preview, a reply count, the author with a
 * relative time, and badges taken from the post's type codes. Tapping a row opens the post's
 * detail screen. The delete icon, shown to the post's author or the plate's moderator, runs an
 * AsyncDataLoader whose callback shows a toast, posts the deletion in onStart and, on a passing
 * result, removes the post from the list and refreshes. The signed-in user is read once in the
 * constructor and used both for the icon's visibility and in the delete request.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.AsyncDataLoader.Callback;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 板块下的帖子列表
 */
public class PostsAdapter extends BaseAdapter {
	private List<PostsVO> data;
	private LayoutInflater listContainer;
	private Context ctx;
	private HttpUtil httpUtil;
	private UserVO user;

	public PostsAdapter(Context context, List<PostsVO> data, int resource) {
		this.data = data;
		this.ctx = context;
		Setting.setSettings(ctx);
		// The user is captured once for the adapter's lifetime; when it is null, getView skips the
		// step that sets the delete icon's visibility.
		user = Setting.getUser();
		httpUtil = new HttpUtil(ctx);
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PostsVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.posts_list_item, null);
			holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
			holder.answer_count_text = (TextView) convertView.findViewById(R.id.answer_count_text);
			holder.cuser_ctime_text = (TextView) convertView.findViewById(R.id.cuser_ctime_text);
			holder.is_jing_img = (ImageView) convertView.findViewById(R.id.is_jing_img);
			holder.is_hot_img = (ImageView) convertView.findViewById(R.id.is_hot_img);
			holder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PostsVO vo = data.get(position);
		holder.title_text.setText(vo.getCardTitle());
		if (TextUtils.isEmpty(vo.getContent())) {
			holder.content_text.setText("");
		}
		else{
			// Non-empty content gets a trailing ellipsis to mark it as a preview; empty content
			// clears text left over from a recycled row.
			holder.content_text.setText(vo.getContent() + "...");
		}
		// Concatenating with an empty string makes this a CharSequence, so setText never takes the
		// count as a resource id.
		holder.answer_count_text.setText(vo.getAnswerCount() + "");
		holder.cuser_ctime_text.setText(vo.getAuthorName() + " " + TimeUtil.ago(vo.getCreatedate()));
		// The card type is a comma-separated list of codes: "J" shows the jing badge and "R" the
		// hot badge, so "J,R" shows both. Any other code is ignored, and both badges are reset to
		// GONE first.
		String[] type = vo.getCardType().split(",");
		// recycled rows may still show the previous post's badges
		holder.is_jing_img.setVisibility(View.GONE);
		holder.is_hot_img.setVisibility(View.GONE);
		for (int i = 0; i < type.length; i++) {
			if (type[i].equals("J")) {
				holder.is_jing_img.setVisibility(View.VISIBLE);
			}
			else if (type[i].equals("R")) {
				holder.is_hot_img.setVisibility(View.VISIBLE);
			}
		}
		
		if (user != null) {
			// Ids are compared as long values because comparing the boxed objects would compare
			// references. Either the plate's moderator or the post's author sees the delete icon.
			if (vo.getModeratorId().longValue() == user.getId().longValue() || vo.getAuthorId().longValue() == user.getId().longValue()) {
				holder.delete_img.setVisibility(View.VISIBLE);
			}
			else{
				holder.delete_img.setVisibility(View.GONE);
			}
		}
		
		// A new listener is set on every bind so that a recycled row deletes the post it currently
		// shows, not the one it showed before.
		holder.delete_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts its own loader; the callback captures this row's post, so the
				// right item is removed even if the row is rebound meanwhile.
				new AsyncDataLoader(asyncCallback(vo)).execute();
			}
		});
		
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goPostsDetailActivity(ctx, vo);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public TextView title_text, content_text, answer_count_text, cuser_ctime_text;
		public ImageView is_jing_img, is_hot_img, delete_img;
	}
	
	private Callback asyncCallback(final PostsVO item) {
		return new Callback() {
			
			String result = null;
			
			@Override
			public void onPrepare() {
				ToastUtil.show(ctx, "正在删除该帖...");
			}
			
			@Override
			public void onStart() {
				try {
					JSONObject paramObj = new JSONObject();
					paramObj.put("card_id", item.getId());
					paramObj.put("user_id", user.getId());
					// The title is sent Base64-encoded under card_name, alongside the card id and
					// the signed-in user's id.
					paramObj.put("card_name", Base64Util.getInstance().encode(item.getCardTitle()));
					result = httpUtil.post("/moderatordeletecard",paramObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				if (ResultUtil.getInstance().checkResult(result, ctx)) {
					// data is the same list object the constructor received, so the caller's list
					// also loses the post before the view refreshes.
					data.remove(item);
					notifyDataSetChanged();
				}
			}
		};
	}
}
