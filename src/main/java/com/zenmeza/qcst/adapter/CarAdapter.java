/*
 * Binds a list of CarBean.CarClub items to item_car_club rows: a round icon loaded by ImageLoader,
 * the name, introduction, city and member count. getView inflates a row only once and keeps its
 * views in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. The list is
 * held by reference and replaced through setResult.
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
import com.zenmeza.qcst.bean.CarBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

/**
 * 车友会首页的推荐车友会列表
 */
public class CarAdapter extends BaseAdapter {
    private Context context;
    private List<CarBean.CarClub> list;

    public CarAdapter(Context context, List<CarBean.CarClub> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. notifyDataSetChanged must be called afterwards for the rows to
     * change.
     */
    public void setResult(List<CarBean.CarClub> result) {
        this.list = result;
    }

    @Override
    public int getCount() {
        // The list must not be null. An empty list gives no rows.
        return list.size();
    }

    @Override
    public CarBean.CarClub getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. Otherwise the holder is taken from
        // the tag, and every field is overwritten below, so no value from another club remains.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_car_club, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBean.CarClub bean = getItem(position);
        ImageLoader.getInstance().displayImage(bean.getPicture(), holder.riv_icon, Options.getListOptions());
        holder.tv_name.setText(bean.getName());
        holder.tv_introduce.setText(bean.getContent());
        holder.tv_location.setText(bean.getCity());
        // The count is embedded in the label text, so a count of 12 shows as "共12人".
        holder.tv_count.setText("共" + bean.getCount() + "人");
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_introduce;
        TextView tv_location;
        TextView tv_count;
        RoundImageView riv_icon;
    }
}
