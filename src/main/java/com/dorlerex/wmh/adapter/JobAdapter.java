/*
 * Binds a list of JobVO records to job_list_item rows, one row per record. getView inflates a row
 * only when no recycled view is offered, keeps its six text views in a ViewHolder stored as the
 * row's tag, then fills them from the record at that position. Tapping a row opens a web page
 * whose address WebviewUtil builds from the record's HTML path, shown through WindowsUtil.
 */
package com.dorlerex.wmh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerex.wmh.tools.TimeUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.vo.JobVO;
import com.dorlerex.xjykdx.activity.R;

import java.util.List;

public class JobAdapter extends BaseAdapter {

	/**
	 * Backing list, kept by reference; getCount and getItem read it directly, so it must not be
	 * null.
	 */
	private List<JobVO> data;
	private LayoutInflater listContainer;
	private Context ctx;

	public JobAdapter(Context ctx, List<JobVO> data, int resource) {
		this.data = data;
		this.ctx = ctx;
		listContainer = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public JobVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id names a slot rather than a job and shifts if the list
		// is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up once per inflated row; a recycled convertView already carries its
		// holder in its tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.job_list_item,
					null);
			holder = new ViewHolder();
			holder.title_text = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
			holder.type_text = (TextView) convertView
					.findViewById(R.id.type_text);
			holder.time_text = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.linkman_text = (TextView) convertView
					.findViewById(R.id.linkman_text);
			holder.tel_text = (TextView) convertView
					.findViewById(R.id.tel_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JobVO vo = data.get(position);
		// Recycled rows keep whatever state the previous item left, so visibility is set again on
		// every bind.
		holder.type_text.setVisibility(View.VISIBLE);
		holder.title_text.setText(vo.getTitle());
		holder.content_text.setText(vo.getTipContent());
		holder.linkman_text.setText(vo.getLinkman());
		holder.tel_text.setText(vo.getLinkphone());
		holder.type_text.setText(vo.getType());
		// The creation date is shown through TimeUtil.ago rather than as raw text.
		holder.time_text.setText(TimeUtil.ago(vo.getCreateDate()));

		// A fresh listener is attached on each bind, so a recycled row opens the job it now shows
		// and not the one it first displayed; the page title is a fixed string.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowsUtil
						.getInstance()
						.goCommentWebActivity(
								ctx,
								WebviewUtil.getInstance().getFindJob(ctx,
										vo.getHtmlPath()), "招聘求职");
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView title_text;
		public TextView content_text;
		public TextView type_text;
		public TextView time_text;
		public TextView linkman_text;
		public TextView tel_text;
	}

}
