/*
 * Binds SquareBean.User entries to item_square_grid cells, each with an avatar loaded by
 * ImageLoader and a nickname. Cells are recycled through a ViewHolder stored on the cell's tag.
 * setResult swaps the list without notifying, so the owner must refresh the grid.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

/**
 * 广场页头部的推荐用户宫格:头像和昵称
 */
public class SquareGridAdapter extends BaseAdapter {
    private Context context;
    private List<SquareBean.User> list;

    public SquareGridAdapter(Context context, List<SquareBean.User> list) {
        this.context = context;
        this.list = list;
    }

    public void setResult(List<SquareBean.User> result) {
        // The new list must not be null, because getCount reads its size.
        this.list = result;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SquareBean.User getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_square_grid, null);
            holder.riv_avatar = (RoundImageView) convertView.findViewById(R.id.riv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are set on every call, so a recycled cell always shows the current user.
        ImageLoader.getInstance().displayImage(getItem(position).getAvatarFile(), holder.riv_avatar, Options.getListOptions());
        holder.tv_name.setText(getItem(position).getNickname());
        return convertView;
    }

    class ViewHolder {
        RoundImageView riv_avatar;
        TextView tv_name;
    }
}
