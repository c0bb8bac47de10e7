/*
 * Binds a list of ActivityVO items to rows of the activity_list_item layout, reusing row views
 * through a ViewHolder kept as the view's tag. Each row shows title, type, start time and join and
 * comment counts. It is labelled ended or recruiting by comparing its parsed end time with the
 * current time. Tapping a row hands the item to WindowsUtil to open its detail screen.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.xjykdx.activity.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @description 活动列表：标题、召集中/已结束（按报名截止时间）、类型、开始时间、报名和评论数；点一行进入活动详情
 */
public class ActivityAdapter extends BaseAdapter {
	private List<ActivityVO> data;
	private Context ctx;
	private LayoutInflater listContainer;
	/**
	 * Matches the server's time strings and is used only to parse each row's end time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	class ViewHolder {
		public TextView title_text, status_text, type_text, stime_text, num_text;
	}

	public ActivityAdapter(Context context, List<ActivityVO> data, int resource) {
		this.data = data;
		this.ctx = context;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ActivityVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused by the list; the ViewHolder stored as the tag
		// saves repeated findViewById calls on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.activity_list_item, null);
			holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
			holder.type_text = (TextView) convertView.findViewById(R.id.type_text);
			holder.stime_text = (TextView) convertView.findViewById(R.id.stime_text);
			holder.num_text = (TextView) convertView.findViewById(R.id.num_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActivityVO vo = getItem(position);
		holder.title_text.setText(vo.getTitle());
		holder.type_text.setText(vo.getType());
		holder.stime_text.setText("开始时间：" + vo.getStime());
		holder.num_text.setText(vo.getJoinCount() + "人报名  " + vo.getReplyNum() + "条评论");
		// Parsing with a ParsePosition returns null instead of throwing, so a malformed end time
		// counts as still recruiting and gets the red bar.
		Date end = dateFormat.parse(vo.getEtime(), new ParsePosition(0));
		if (end != null && end.before(new Date())) {
			holder.status_text.setText("已结束");
			holder.status_text.setBackgroundResource(R.drawable.icon_daily_sentence_bar_gray);
		} else {
			holder.status_text.setText("召集中");
			holder.status_text.setBackgroundResource(R.drawable.icon_daily_sentence_bar_red_s_1);
		}
		// The listener is replaced on every bind, so a recycled row opens the item it now shows
		// rather than the one it was built for.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil.getInstance().goActivityDetailActivity(ctx, vo);
			}
		});
		return convertView;
	}
}
