/*
 * Binds a list of group entries to rows showing a picture, a name, a description and a join icon,
 * reusing row views through a ViewHolder kept in each row's tag. setResult replaces the held list
 * and add appends into the same list object the caller supplied. Neither method redraws, so
 * callers follow them with notifyDataSetChanged.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.bean.CheyouHuibean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

public class CheyouHuiAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<CheyouHuibean.CheyouHui> list;
    DisplayImageOptions options;

    public CheyouHuiAdapter(Context context, List<CheyouHuibean.CheyouHui> list) {
        this.context = context;
        this.list = list;
        this.options = Options.getListOptions();
    }

    public void setResult(List<CheyouHuibean.CheyouHui> result) {
        this.list = result;
    }

    public void add(List<CheyouHuibean.CheyouHui> infos) {
        // Throws a NullPointerException if the adapter was built or reset with a null list.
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
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given; otherwise the holder stored in
        // its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_car, null);
            //实例化各个控件
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
            holder.iv_jrcyh = (ImageView) convertView.findViewById(R.id.iv_jrcyh);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = getItem(position).getPicture();
        // Passing the recycled ImageView on each bind replaces the picture of whatever entry the
        // row showed before.
        imageLoader.displayImage(url, holder.riv_icon, options);
        //为各个控件赋值
        holder.tv_name.setText(getItem(position).getName());
        holder.tv_introduce.setText(getItem(position).getContent());
        // A new listener is set on every bind, replacing the one from the row's earlier use; a tap
        // only shows a short toast.
        holder.iv_jrcyh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "jiaru", Toast.LENGTH_SHORT).show();

            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_introduce;
        RoundImageView riv_icon;
        ImageView iv_jrcyh;
    }
}
