/*
 * An overlay layout with a centred spinner over a clickable frame, toggled with show and hide.
 */
package com.zenmeza.qcst.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载遮罩：居中的 ProgressBar，可见时挡住下面的点击。
 */
public class ProgressBarLayout extends FrameLayout {

    public ProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so touches are consumed here while it is visible; hide uses GONE, which also
        // removes it from layout so it stops catching touches.
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
