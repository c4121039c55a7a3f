/*
 * A list with a header and an optional clickable footer. More items load either when the footer is
 * tapped or when a scroll reaches the last row. mLoading blocks repeat triggers until the caller
 * calls stopLoadMore, and the footer text shows the current state. Nothing here fires onRefresh;
 * setPullRefreshEnable only shows or hides the header's container.
 */
package com.zenmeza.qcst.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * XListView 风格的列表：滑到底部或点击底部文字加载更多。
 * 加载中不会重复触发 onLoadMore，直到 stopLoadMore。
 */
public class ExpertXListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String LOADING = "加载中...";
    private final ExpertXListViewHeader mHeader;
    private final TextView mFooter;
    private IXListViewListener mListener;
    /**
     * mPullLoad tracks whether the footer is attached; mLoading is set by loadMore and cleared
     * only by stopLoadMore.
     */
    private boolean mPullLoad, mLoading;
    private int mScrollState = SCROLL_STATE_IDLE;

    public ExpertXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new ExpertXListViewHeader(context);
        // The header is added as non-selectable in the constructor, before any adapter can be set,
        // because older ListView versions reject header views added after setAdapter.
        addHeaderView(mHeader, null, false);
        mFooter = new TextView(context);
        int pad = Util.dip2Px(context, 12);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setTextColor(0xFF999999);
        mFooter.setText("查看更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Registered through super so the list receives its own scroll events; a caller's later
        // setOnScrollListener replaces it and stops scroll-triggered loading.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        // Removing first keeps the footer from being added twice when this is enabled repeatedly;
        // removing a footer that is not present changes nothing.
        removeFooterView(mFooter);
        if (enable) {
            addFooterView(mFooter, null, false);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mHeader.getContainer().setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public View getHeaderView() {
        return mHeader;
    }

    public void hintFooterStr(String str) {
        mFooter.setText(str);
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            // The default text comes back only if the footer still shows the loading text, so a
            // hint set through hintFooterStr during loading is kept.
            if (LOADING.contentEquals(mFooter.getText())) {
                mFooter.setText("查看更多");
            }
        }
    }

    private void loadMore() {
        if (mPullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText(LOADING);
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only while the user is scrolling or flinging, not on plain layout, and only once
        // the last row is visible. With 11 rows counting header and footer, first row 6 plus 5
        // visible gives 11, so it fires. The mLoading check in loadMore stops repeat calls during
        // the same scroll.
        if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
