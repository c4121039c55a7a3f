/*
 * Binds HuoDongBean.HuoDong entries to list rows showing the founder's avatar and nickname, a
 * picture, the topic, the begin time, the participant count, the destination description and the
 * creation time. Both timestamps go through TimeUtil.timestamp2Str before display, and both images
 * load through the shared ImageLoader with the same list display options. As in the other list
 * adapters, the list is kept by reference and setResult and add do not notify, so the caller must
 * call notifyDataSetChanged. getView recycles rows through a ViewHolder kept in the view's tag.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.bean.HuoDongBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

public class HuoDongAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * Held by reference; setResult replaces it and add mutates it.
	 */
	private List<HuoDongBean.HuoDong> list;
	// 图片缓存技术 缩略图配置
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public HuoDongAdapter(Context context, List<HuoDongBean.HuoDong> list)
	{
		this.context = context;
		this.list = list;
		options = Options.getListOptions();
	}

	public void setResult(List<HuoDongBean.HuoDong> result)
	{
		this.list = result;
	}

	public void add(List<HuoDongBean.HuoDong> infos)
	{
		// Mutates the current list in place; it must support addAll.
		list.addAll(infos);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public HuoDongBean.HuoDong getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row index doubles as id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Views are inflated and looked up once per new row; recycled rows reuse the cached
		// holder.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_huodong, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time_start = (TextView) convertView.findViewById(R.id.tv_time_start);
			holder.tv_bm_count = (TextView) convertView.findViewById(R.id.tv_bm_count);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);

			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Each image request is keyed by the target view, so a recycled row's new request
		// supersedes the one it started for its previous item.
		String url = getItem(position).getFounderAvatar();
		imageLoader.displayImage(url, holder.riv_icon, options);
		
		imageLoader.displayImage(getItem(position).getPicture(), holder.iv_pic, options);
		

		
		holder.tv_name.setText(getItem(position).getFounderNickname());
		holder.tv_title.setText(getItem(position).getTopic());
		// The begin time is converted from a timestamp to display text; the creation time below
		// goes through the same conversion.
		holder.tv_time_start.setText(TimeUtil.timestamp2Str(getItem(position).getBeginTime()));
		holder.tv_bm_count.setText(getItem(position).getCurrentParticipantsCount());
		
		holder.tv_location.setText(getItem(position).getDestDesc());
		
		
		
		holder.tv_time.setText(TimeUtil.timestamp2Str(getItem(position).getCreateTime()));

		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding does not repeat findViewById.
	 */
	class ViewHolder
	{
		TextView tv_name;
		TextView tv_title;
		TextView tv_location;
		TextView tv_bm_count;
		TextView tv_time_start;
		TextView tv_time;
		RoundImageView riv_icon;
		ImageView iv_pic;
	}

}
