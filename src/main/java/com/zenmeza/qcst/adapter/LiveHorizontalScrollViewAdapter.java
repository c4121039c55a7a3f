/*
 * Supplies avatar-and-nickname views for a list of CarBean.UserCar entries, but it is a plain
 * class rather than a BaseAdapter, so the hosting view must call getCount and getView itself.
 * getView reuses a passed-in view through its ViewHolder tag, loads the avatar, sets the nickname
 * and wires the avatar so a tap opens UserInfoActivity for that entry's id. The constructor also
 * opens the "loginmsg" preferences and creates a Handler.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.activity.UserInfoActivity;
import com.zenmeza.qcst.bean.CarBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

public class LiveHorizontalScrollViewAdapter
{
	private static final String TAG = "ZBKHorizontalScrollViewAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; the caller's later edits to this list change what getCount and getView
	 * return.
	 */
	private List<CarBean.UserCar> info;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 图片缓存技术 缩略图配置
	DisplayImageOptions options;

	SharedPreferences prefs;
	private Handler handler;

	public LiveHorizontalScrollViewAdapter(Context context, List<CarBean.UserCar> info)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.info = info;
		options = Options.getListOptions();
		prefs = context.getSharedPreferences("loginmsg", Context.MODE_PRIVATE);
		handler = new Handler();

	}

	public int getCount()
	{
		return info.size();
	}

	public CarBean.UserCar getItem(int position)
	{
		return info.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// Passing parent with false uses the parent for layout params without attaching the
			// view; the caller adds it.
			convertView = mInflater.inflate(R.layout.live_gallery_item, parent, false);

			viewHolder.mImg = (RoundImageView) convertView.findViewById(R.id.id_index_gallery_item_image);

			viewHolder.mText = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is caught and dropped, and the row is still returned with
		// whatever content it had.
		try
		{

			imageLoader.displayImage(info.get(position).getAvatarFile(), viewHolder.mImg, options);
			

			CarBean.UserCar bean = info.get(position);

			viewHolder.mText.setText(bean.getNickname());
			
			// Copied into a final local so the anonymous listener below can capture this entry's
			// id.
			final String userId = bean.getId();
			
			// A new listener is set on every bind, so a reused view opens the user it currently
			// shows, not an earlier one.
			viewHolder.mImg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					// The id is passed under the "userid" key for UserInfoActivity to read.
					intent.putExtra("userid", userId);
					intent.setClass(mContext, UserInfoActivity.class);
					mContext.startActivity(intent);
				}
			});
			
		}
		catch (Exception e)
		{
			
		}

		return convertView;
	}
	
	
	class ViewHolder
	{
		RoundImageView mImg;
		TextView mText;
	}

}
