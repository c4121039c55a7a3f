/*
 * Binds a list of CheyouBean.User entries to list rows that show an avatar, a nickname and a
 * signature, and marks users whose admin value is 2 with a text prefix and a visible badge image.
 * The list is held by reference: setResult swaps it and add appends to it, and neither calls
 * notifyDataSetChanged, so the caller must do that. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag.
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
import com.zenmeza.qcst.bean.CheyouBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

/**
 * 车友会的车友群部分的adapter
 */
public class CyhCyAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * Held by reference rather than copied, so changes the caller makes to this list show up on
	 * the next refresh.
	 */
	private List<CheyouBean.User> list;
	
	// 图片缓存技术 缩略图配置
	DisplayImageOptions options;
	/**
	 * Shared singleton loader; it loads and caches avatar images asynchronously into the target
	 * view.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CyhCyAdapter(Context context, List<CheyouBean.User> list)
	{
		this.context = context;
		this.list = list;
		options = Options.getListOptions();
	}

	/**
	 * Replaces the backing list without notifying the view; call notifyDataSetChanged afterwards
	 * for the rows to change.
	 */
	public void setResult(List<CheyouBean.User> result)
	{
		this.list = result;
	}

	/**
	 * Appends to the current list in place, so that list must be mutable.
	 */
	public void add(List<CheyouBean.User> infos)
	{
		list.addAll(infos);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public CheyouBean.User getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the row index, so ids are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Inflate and look up child views only when there is no recycled row; otherwise the holder
		// cached in the tag skips the findViewById calls.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_cyh_cy, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
			holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
			holder.iv_jrcyh = (ImageView) convertView.findViewById(R.id.iv_jrcyh);
			holder.iv_huangguan = (ImageView) convertView.findViewById(R.id.iv_huangguan);

			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind, so this icon never shows in this list even on reused rows.
		holder.iv_jrcyh.setVisibility(View.GONE);
		
		String url = getItem(position).getAvatarFile();
		imageLoader.displayImage(url, holder.riv_icon, options);
		
		holder.tv_name.setText(getItem(position).getNickname());
		// Both branches set the badge visibility, so a recycled row that showed the badge for an
		// admin-2 user does not keep it for a regular user.
		if(getItem(position).getAdmin()==2){  //会长标识
			holder.tv_introduce.setText("会长   "+getItem(position).getSignture());  //个性签名
			holder.iv_huangguan.setVisibility(View.VISIBLE);  //皇冠标识图片显示
		}
		else
		{
			holder.tv_introduce.setText(getItem(position).getSignture());
			holder.iv_huangguan.setVisibility(View.GONE);  //皇冠标识图片隐藏
		}
		
		
		

		return convertView;
	}

	class ViewHolder
	{
		TextView tv_name;
		TextView tv_introduce;
		RoundImageView riv_icon;
		ImageView iv_jrcyh;  //加入车友会图标
		ImageView iv_huangguan;  //皇冠标识图片
	}

}
