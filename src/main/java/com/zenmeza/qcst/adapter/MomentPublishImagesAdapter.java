/*
 * Shows the chosen image paths as square grid tiles followed by one extra "add photo" tile, which
 * is why getCount is the path count plus one. Each image tile has a remove icon that deletes its
 * path from the shared list and refreshes the grid. When nine paths are held, the add tile at
 * position 9 is hidden, capping visible additions at nine. updateData swaps in a new list and
 * refreshes.
 */
package com.zenmeza.qcst.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;

import java.util.ArrayList;

public class MomentPublishImagesAdapter extends BaseAdapter
{
	private Context context;

	private ArrayList<String> paths;
	/**
	 * Tile side in pixels: screen width minus 50dp, split four ways; e.g. a 1080 px screen at
	 * density 3 gives (1080 - 150) / 4 = 232 px.
	 */
	private int imageW;

	public MomentPublishImagesAdapter(Activity context, ArrayList<String> paths)
	{
		this.context = context;
		this.paths = paths;
		int padding = ScreenSizeUtil.Dp2Px(context, 50.0F);
		this.imageW = (ScreenSizeUtil.getScreenWidth(context) - padding) / 4;
	}

	@Override
	public int getCount()
	{
		// The extra slot is the add tile, so an empty list still shows one tile; paths must not be
		// null here.
		return paths.size() + 1;

	}

	@Override
	public Object getItem(int position)
	{
		// The add tile's position (equal to the path count) has no path, so it yields null instead
		// of reading past the end.
		if (paths == null || paths.size() == 0 || position == paths.size())
		{
			return null;
		}
		return paths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh tile is built on every call and convertView is ignored, so no state carries over
		// between positions.
		RelativeLayout itemLayout = new RelativeLayout(context);

		AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(imageW, imageW);
		itemLayout.setLayoutParams(itemParams);

		ImageView imgView = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageW, imageW);
		imgView.setLayoutParams(imageParams);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView removeImg = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The padding enlarges the remove icon's bounds and so its touch area without moving the
		// image.
		removeImg.setPadding(20, 10, 10, 20);

		removeImg.setLayoutParams(params);
		removeImg.setImageResource(R.drawable.clear_red);

		itemLayout.addView(imgView);
		// The listener is only reachable on image tiles, because removeImg is added to the layout
		// only in the else branch.
		removeImg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Removing shifts later paths down one index, and notifyDataSetChanged rebuilds
				// every tile so each captured position matches again.
				paths.remove(position);
				notifyDataSetChanged();

			}
		});
		// 最后一项为添加图片按钮
		if (position == paths.size())
		{
			imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgView.setImageResource(R.drawable.add_photo);
			imgView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.rect_gray));
			// Reached only when exactly nine paths are held, so the add tile disappears at that
			// count.
			if (position == 9)
			{
				imgView.setVisibility(View.GONE);
			}

		}
		else
		{
			itemLayout.addView(removeImg);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(paths.get(position), imgView);
		}

		return itemLayout;
	}

	/**
	 * Replaces the list reference and refreshes; later removals act on this new list.
	 */
	public void updateData(ArrayList<String> paths)
	{
		this.paths = paths;
		notifyDataSetChanged();
	}

}
