/*
 * Shows the replies under a comment in item_comment_reply rows: avatar, nickname, a creation time
 * formatted by TimeUtil.timestamp2Str, and the reply text. setResult replaces the list and add
 * appends to it; neither notifies the view. Row views are cached in a ViewHolder kept on the row's
 * tag.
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
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.bean.CommentChildBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

/**
 * 一条评论下的回复列表
 */
public class CommentDetailAdapter extends BaseAdapter {
    private Context context;
    private List<CommentChildBean.Child> list;

    public CommentDetailAdapter(Context context, List<CommentChildBean.Child> list) {
        this.context = context;
        this.list = list;
    }

    public void setResult(List<CommentChildBean.Child> result) {
        this.list = result;
    }

    public void add(List<CommentChildBean.Child> infos) {
        // Appends in place, so the list given to the constructor or to setResult must accept
        // addAll. Anyone else holding that list sees the change.
        this.list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommentChildBean.Child getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its holder. Every bound field is set again below, so text or an
        // avatar from another reply does not remain.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_comment_reply, null);
            holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentChildBean.Child bean = getItem(position);
        ImageLoader.getInstance().displayImage(bean.getReplierAvatar(), holder.riv_icon, Options.getListOptions());
        holder.tv_name.setText(bean.getReplierNickname());
        // The raw creation time goes straight to TimeUtil.timestamp2Str, which decides the display
        // format.
        holder.tv_time.setText(TimeUtil.timestamp2Str(bean.getCreateTime()));
        holder.tv_content.setText(bean.getReplyContent());
        return convertView;
    }

    class ViewHolder {
        RoundImageView riv_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
    }
}
