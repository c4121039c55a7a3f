/*
 * Turns item strings into centred, single-line TextViews for the wheel, so subclasses supply only
 * the count and the text. A TextView passed back by WheelView is reused, and every style is set
 * again on each call, so a reused view never keeps an older item's look.
 */
package com.zenmeza.qcst.wheel.widget.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字条目的滚轮适配器，子类只需给出每一项的文字。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected final Context context;
    /**
     * Defaults until the setters run, with size in sp; a change applies to each view made or
     * refilled afterwards.
     */
    private int textColor = 0xFF585858;
    private int textSize = 18;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getMaximumLength() {
        // Length in characters of the longest item text; 0 when there are no items.
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            max = Math.max(max, getItem(i).length());
        }
        return max;
    }

    /**
     * 传颜色资源 id（如 R.color.black）。
     */
    public void setTextColor(int color) {
        // Takes a resource id, not a colour value, and resolves it right away.
        textColor = context.getResources().getColor(color);
    }

    public void setTextSize(int sp) {
        textSize = sp;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        tv.setGravity(Gravity.CENTER);
        // 8 dp of padding above and below, in pixels, e.g. 24 px at density 3; it adds to the row
        // height that WheelView measures.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setSingleLine();
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setText(getItem(index));
        return tv;
    }
}
