/*
 * Lists the integers from min to max inclusive as wheel text.
 */
package com.zenmeza.qcst.wheel.widget.adapter;

import android.content.Context;

/**
 * 显示 min 到 max 的整数。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int min, max;

    public NumericWheelAdapter(Context context, int min, int max) {
        super(context);
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        // Counts both ends, e.g. 1..12 gives 12 items, and index 0 shows 1.
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(min + index);
    }
}
