/*
 * Extends WheelAdapter with a view for each item; a non-null convertView may be refilled.
 */
package com.zenmeza.qcst.wheel.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zenmeza.qcst.wheel.widget.WheelAdapter;

/**
 * WheelView 的数据源：条目数和每一项的视图。
 */
public interface WheelViewAdapter extends WheelAdapter {
    View getItem(int index, View convertView, ViewGroup parent);
}
