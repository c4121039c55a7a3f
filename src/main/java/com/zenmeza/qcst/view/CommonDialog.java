/*
 * Confirm dialog built in code: the message on top, a 1px divider, then cancel on the left and OK
 * on the right. Each button gets half the width through zero width and weight 1. Both buttons use
 * the same click handling, which dismisses the dialog and passes it to that button's listener.
 */
package com.zenmeza.qcst.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.qcst.view.pullrefresh.Util;

/**
 * 确认对话框：提示语加取消/确定两个按钮，点任一按钮后关闭。
 */
public class CommonDialog extends Dialog {

    public interface DialogClickListener {
        void onClick(CommonDialog dialog);
    }

    public CommonDialog(Context context, String message, String okText, DialogClickListener ok,
                        String cancelText, DialogClickListener cancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 24dp padding around the message, and a 280dp minimum width so that a short message still
        // produces a usable dialog.
        int pad = Util.dip2Px(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(Util.dip2Px(context, 280));
        TextView msg = new TextView(context);
        msg.setText(message);
        msg.setTextSize(16);
        msg.setTextColor(0xFF333333);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(pad, pad, pad, pad);
        root.addView(msg);
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        // Cancel is added first, so it sits on the left; swapping these two lines swaps the
        // buttons.
        buttons.addView(button(cancelText, 0xFF999999, cancel), new LinearLayout.LayoutParams(0, Util.dip2Px(context, 48), 1));
        buttons.addView(button(okText, 0xFF333333, ok), new LinearLayout.LayoutParams(0, Util.dip2Px(context, 48), 1));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView button(String text, int color, final DialogClickListener listener) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the listener receives a dialog that is
                // already closing. Both listeners must be non-null, or a tap throws.
                dismiss();
                listener.onClick(CommonDialog.this);
            }
        });
        return tv;
    }
}
