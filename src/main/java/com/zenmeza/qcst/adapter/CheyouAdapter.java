/*
 * Binds a list of user entries to rows that show an avatar, a nickname, a signature and a gender
 * icon, reusing row views through a ViewHolder stored in each row's tag. The list is held by
 * reference: setResult swaps it and add appends into it, so the caller's own list object grows
 * too. Neither method redraws, so the caller must call notifyDataSetChanged afterwards.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.bean.CheyouBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

public class CheyouAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<CheyouBean.User> list;
    DisplayImageOptions options;
    protected AsyncHttpClient httpClient;

    public CheyouAdapter(Context context, List<CheyouBean.User> list) {
        this.context = context;
        this.list = list;
        // Options are fetched once here and reused for every avatar load in getView.
        this.options = Options.getListOptions();
    }

    public void setResult(List<CheyouBean.User> result) {
        this.list = result;
    }

    public void add(List<CheyouBean.User> infos) {
        // If the adapter was built or reset with a null list, this throws a NullPointerException.
        this.list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CheyouBean.User getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so an entry's id changes when entries before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise its holder comes back
        // from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_friend, null);
            //实例化各个控件
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
            holder.iv_jrcyh = (ImageView) convertView.findViewById(R.id.iv_jrcyh);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CheyouBean.User bean = getItem(position);


        String url = getItem(position).getAvatarFile();
        // The recycled ImageView is passed in on each bind, so the avatar of the entry it showed
        // before is replaced by this entry's avatar.
        imageLoader.displayImage(url, holder.riv_icon, options);
        holder.tv_name.setText(getItem(position).getNickname());
        holder.tv_introduce.setText(getItem(position).getSignture());
        // Only "F" (男) gives the male icon; null or any other value shows the female icon. Every
        // branch sets an icon, so recycled rows never keep the old one.
        if (bean.getGender() == null) {
            holder.iv_sex.setImageResource(R.drawable.icon_female);
        } else {
            if (bean.getGender().equals("F")) {
                holder.iv_sex.setImageResource(R.drawable.icon_male);
            } else {
                holder.iv_sex.setImageResource(R.drawable.icon_female);
            }
        }
        return convertView;

    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_introduce;
        RoundImageView riv_icon;
        ImageView iv_jrcyh;
        ImageView iv_sex;
    }
}
