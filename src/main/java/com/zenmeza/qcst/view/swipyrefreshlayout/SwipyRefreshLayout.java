/*
 * A pull-to-refresh frame around one child list. onInterceptTouchEvent watches for a downward drag
 * past the touch slop while the child cannot scroll up. onTouchEvent then moves the child down at
 * half the finger's speed. Releasing beyond the trigger distance shows the spinner and calls the
 * listener with TOP. The caller ends the refresh with setRefreshing(false), and while refreshing,
 * touches go straight to the child.
 */
package com.zenmeza.qcst.view.swipyrefreshlayout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 包住一个列表：列表到顶后继续下拉触发 TOP 刷新（各页面只处理 TOP，加载更多由列表自己做）。
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final ProgressBar mProgress;
    private final int mTouchSlop, mTrigger;
    private OnRefreshListener mListener;
    private boolean mDragging;
    private boolean mRefreshing;
    private float mDownY;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger is 64dp in pixels: at density 3 that is 192px, and the spinner is a square
        // half that size.
        mTrigger = (int) (64 * getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = mTrigger / 2;
        // Added after inflation so the inflated list stays child 0, which the touch code treats as
        // its target; the spinner is added later and draws on top.
        addView(mProgress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first colour resource tints the spinner; calling this with no arguments throws.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(colorResIds[0]), PorterDuff.Mode.SRC_IN);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // 列表滚动时要求不拦截：只转给上层，自己仍要在列表到顶时接管下拉
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getChildAt(0);
        // No drag starts while refreshing or without a child; target equals mProgress only when
        // the spinner is the sole child.
        if (mRefreshing || target == null || target == mProgress) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // canScrollVertically(-1) is false only when the list is at its top, so a downward
                // drag in the middle of the list scrolls the list instead.
                if (dy > mTouchSlop && !target.canScrollVertically(-1)) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Once dragging starts, mDownY is reset, so the pull distance counts from the
                    // point where interception began, not from the first touch.
                    mDownY = ev.getY();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // Reuses the intercept test for moves that arrive here without interception,
                    // for example when the child did not consume the down event.
                    onInterceptTouchEvent(ev);
                }
                if (mDragging) {
                    // The list moves half the finger's distance, so a 300px pull moves it 150px.
                    // Negative values clamp to 0, so pulling back up never lifts the list above
                    // its normal place.
                    float dy = (ev.getY() - mDownY) / 2;
                    target.setTranslationY(Math.max(dy, 0));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Only a lift, not a cancel, past the trigger fires: at density 2 the trigger
                    // is 128px, so the finger must travel more than 256px from where the drag
                    // began.
                    boolean fire = ev.getActionMasked() == MotionEvent.ACTION_UP && target.getTranslationY() > mTrigger;
                    // The list animates back over 200ms whether or not the refresh fires.
                    target.animate().translationY(0).setDuration(200).start();
                    if (fire) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
                        }
                    }
                    mDragging = false;
                }
                break;
        }
        // Always returns true, so the layout keeps receiving the rest of a gesture once it has
        // received one event of it.
        return true;
    }
}
