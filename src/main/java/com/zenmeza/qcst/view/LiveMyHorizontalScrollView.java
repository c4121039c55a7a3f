/*
 * Horizontal strip whose content is rebuilt from an adapter on demand. HorizontalScrollView allows
 * only one direct child, so a single LinearLayout holds all the items.
 */
package com.zenmeza.qcst.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmeza.qcst.adapter.LiveHorizontalScrollViewAdapter;

/**
 * 横向滚动的头像列表，子项由 adapter.getView 生成。
 */
public class LiveMyHorizontalScrollView extends HorizontalScrollView {

    public LiveMyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initDatas(LiveHorizontalScrollViewAdapter adapter, int count) {
        // The container is created only on the first call; later calls reuse it, which keeps the
        // one-child rule.
        if (getChildCount() == 0) {
            addView(new LinearLayout(getContext()));
        }
        LinearLayout container = (LinearLayout) getChildAt(0);
        container.removeAllViews();
        for (int i = 0; i < count; i++) {
            // convertView is null every time, so each refresh builds count new views. A count of 0
            // leaves the strip empty, and count is not checked against the adapter's data.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
