/*
 * Feeds a CarBean to an ExpandableListView. Each entry of getInfo is a group that shows its title,
 * and its serieslist supplies the children, which show series names. Every lookup goes through
 * getGroup, so counts and views read the bean live, and neither the bean nor its lists may be
 * null.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenmeza.qcst.R;

/**
 * 车系列表:组为厂商标题,子项为车系名称
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private CarBean bean;

    public MyExpandableListViewAdapter(Context context, CarBean bean) {
        this.context = context;
        this.bean = bean;
    }

    @Override
    public int getGroupCount() {
        return bean.getInfo().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getSerieslist().size();
    }

    @Override
    public CarBean.Info getGroup(int groupPosition) {
        return bean.getInfo().get(groupPosition);
    }

    @Override
    public CarBean.Series getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSerieslist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids carry no meaning across data
        // changes. Child ids also repeat between groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to reuse. The title is set on every call, so
        // a reused view shows the right group.
        if (convertView == null)
            convertView = View.inflate(context, R.layout.item_series_group, null);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // As for groups, the series name is rebound on every call, whether or not the view was
        // reused.
        if (convertView == null)
            convertView = View.inflate(context, R.layout.item_series_child, null);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getChild(groupPosition, childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so the list's child click listeners receive taps.
        return true;
    }
}
