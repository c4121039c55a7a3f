/*
 * Bottom action sheet built in code. The constructor makes a vertical root with an item container
 * above a separate cancel row, then anchors the window at the bottom at full width. addSheetItem
 * appends numbered rows and show displays the dialog, so add items before showing. Each builder
 * method returns this for chaining, and tapping any row dismisses the sheet.
 */
package com.zenmeza.qcst.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.qcst.view.pullrefresh.Util;

/**
 * 底部选项菜单。条目按添加顺序从 1 编号，最后是“取消”。
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mItems;
    /**
     * The number of items added so far; after the pre-increment it becomes the index handed to the
     * new item's listener.
     */
    private int mCount;

    public ActionSheetDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        root.addView(mItems);
        // Cancel only dismisses and has no listener, so callers are not told of it.
        TextView cancel = row("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2Px(context, 48));
        lp.topMargin = Util.dip2Px(context, 8);
        root.addView(cancel, lp);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        // The grey window background shows through the 1px gaps between white rows and the 8dp gap
        // above cancel, so the gaps act as dividers.
        window.setBackgroundDrawable(new ColorDrawable(0xFFEEEEEE));
        window.setGravity(Gravity.BOTTOM);
        // setLayout after setContentView makes the sheet span the full window width instead of the
        // default dialog width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView row(String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(17);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    public ActionSheetDialog addSheetItem(String text, final OnSheetItemClickListener listener) {
        // Pre-increment makes the first item 1, the second 2 and so on; which is captured per
        // item, so each listener gets its own number.
        final int which = ++mCount;
        TextView item = row(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // listener must be non-null; a null listener throws when the row is tapped, after
                // dismiss has already run.
                listener.onClick(which);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2Px(mContext, 48));
        // Only items after the first get a 1px top margin, so item 3 sits 1px below item 2 and
        // item 1 touches the top edge.
        lp.topMargin = which > 1 ? 1 : 0;
        mItems.addView(item, lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
