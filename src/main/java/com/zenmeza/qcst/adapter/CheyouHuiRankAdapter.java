/*
 * Shows the same group entries as a ranked list, with each row numbered by its position and the
 * first three highlighted. The rank comes only from list order, so entries appear in exactly the
 * order the caller supplies. Like the other list adapters, it holds the list by reference, and a
 * redraw after setResult or add needs notifyDataSetChanged.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.bean.CheyouHuibean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

public class CheyouHuiRankAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<CheyouHuibean.CheyouHui> list;
    DisplayImageOptions options;

    public CheyouHuiRankAdapter(Context context, List<CheyouHuibean.CheyouHui> list) {
        this.context = context;
        this.list = list;
        this.options = Options.getListOptions();
    }

    public void setResult(List<CheyouHuibean.CheyouHui> result) {
        this.list = result;
    }

    public void add(List<CheyouHuibean.CheyouHui> infos) {
        // Appends into the caller's list object; throws a NullPointerException if the held list is
        // null.
        this.list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CheyouHuibean.CheyouHui getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given; otherwise the holder from its tag
        // is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_car_rank, null);
            //实例化各个控件
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = getItem(position).getPicture();
        // The recycled ImageView is passed on every bind, so the picture of the row's previous
        // entry is replaced.
        imageLoader.displayImage(url, holder.riv_icon, options);
        //为各个控件赋值
        holder.tv_name.setText(getItem(position).getName());
        holder.tv_introduce.setText(getItem(position).getContent());
        // Positions 0 to 2 show as "1." to "3." in the main colour and later ones in light text,
        // e.g. position 4 shows "5." in light. Both branches set text and colour, so a recycled
        // row never keeps an old highlight.
        if (position < 3) {
            holder.tv_position.setText((position + 1) + ".");
            holder.tv_position.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            holder.tv_position.setText((position + 1) + ".");
            holder.tv_position.setTextColor(context.getResources().getColor(R.color.text_black_light));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_introduce;
        TextView tv_position;
        RoundImageView riv_icon;
    }
}
