/*
 * Draws a vertical wheel of text items with the current item centred between two grey lines, and
 * changes that item by drag, fling or tap. Movement is kept in offset pixels, and scrollBy turns
 * each half item of offset into one step of currentItem, which notifies the listeners. After
 * release, a Scroller animates the tap, fling or snap, and computeScroll feeds its steps to the
 * same scrollBy; when a run ends off rest, a short snap follows. One reused item view is refilled
 * by the adapter to measure and to draw every row.
 */
package com.zenmeza.qcst.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zenmeza.qcst.wheel.widget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示 5 项，中间一项为当前项，可拖动、快速滑动或点击某项切换。
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final int touchSlop, minFling;
    private WheelViewAdapter adapter;
    private View itemView;
    private boolean cyclic;
    /**
     * itemHeight starts at 1, so dividing by it is defined before the first measure. currentItem
     * is the centred item, and offset is the rows' pixel shift from rest, which scrollBy keeps
     * within half an item either way.
     */
    private int currentItem, itemHeight = 1, scrollerLastY;
    /**
     * lastTouchY is the previous move's y, used for drag deltas; downY is where the touch began,
     * used to tell a tap from a drag.
     */
    private float offset, lastTouchY, downY;
    /**
     * Obtained on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker velocity;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        // Stops a running fling so it does not keep scrolling through the new items.
        scroller.forceFinished(true);
        offset = 0;
        // Keeps the old index if it still fits, or clamps it to the last item: index 7 with 3
        // items gives 2, and with no items gives 0. Listeners are not told of this change.
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int n = count();
        if (n == 0) {
            return;
        }
        // Cyclic wraps around: with n=5, -1 becomes 4 and 6 becomes 1. Otherwise the index is
        // clamped to 0..n-1.
        index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
        // Listeners run only on a real change, with currentItem already holding the new value.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (count() > 0) {
            // Width is the wider of the first and last items, each measured without limits; the
            // row height is taken from the last one measured.
            for (int i : new int[]{0, count() - 1}) {
                itemView = adapter.getItem(i, itemView, null);
                itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, itemView.getMeasuredWidth());
            }
            itemHeight = itemView.getMeasuredHeight();
        }
        // Asks for five rows, e.g. 40 px items request 200 px, which resolveSize may cut to the
        // parent's limit.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        // top is the y of the centre row. half is the number of rows that fit on each side plus
        // one, so part-visible edge rows are drawn too; e.g. height 200 and item 40 give top 80,
        // half 3 and rows -3..3.
        int w = getWidth(), top = (getHeight() - itemHeight) / 2;
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % n + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            // The same view is refilled, sized to one row and drawn at its shifted place for every
            // row.
            itemView = adapter.getItem(index, itemView, null);
            itemView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            itemView.layout(0, 0, w, itemHeight);
            canvas.save();
            canvas.translate(0, top + i * itemHeight + offset);
            itemView.draw(canvas);
            canvas.restore();
        }
        // The two lines frame the centre row, which is the current item.
        canvas.drawLine(0, top, w, top, linePaint);
        canvas.drawLine(0, top + itemHeight, w, top + itemHeight, linePaint);
    }

    /**
     * 内容下移 dy 像素；越过半项时切换当前项，不循环时到两端为止。
     */
    private void scrollBy(float dy) {
        offset += dy;
        int n = count();
        // Each step past half an item moves the wheel one item and takes that item's height out of
        // offset; e.g. with item 40, offset 50 becomes 10 and the previous item becomes current.
        // When not cyclic, the loops stop at the ends.
        while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
            offset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2f && (cyclic || currentItem < n - 1)) {
            offset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        // At a non-cyclic end, any movement past the end is dropped and a running fling stops
        // there.
        if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == n - 1 && offset < 0))) {
            offset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    private void startScroll(int dy) {
        // The Scroller counts from 0, so scrollerLastY is reset and computeScroll passes on only
        // the change since the last frame; each run lasts 300 ms.
        scrollerLastY = 0;
        scroller.startScroll(0, 0, 0, dy, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Feeds each frame's delta to scrollBy. When a run ends with an offset of a pixel or more,
        // a new run of -offset snaps the row into place; a smaller offset is simply cleared.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - scrollerLastY);
            scrollerLastY = y;
            if (scroller.isFinished()) {
                if (Math.abs(offset) >= 1) {
                    startScroll(-Math.round(offset));
                } else {
                    offset = 0;
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no items leaves the touch to other views.
        if (count() == 0) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastTouchY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocity.computeCurrentVelocity(1000);
                int vy = (int) velocity.getYVelocity();
                velocity.recycle();
                velocity = null;
                // A tap is a touch that moved less than the touch slop, and the tapped row is
                // counted from the centre. E.g. height 200, item 40, tap at y 180: round(80/40) =
                // 2, so scrolling by -80 minus the offset brings the item two below into the
                // centre.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    int items = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    startScroll(-Math.round(offset) - items * itemHeight);
                } else if (Math.abs(vy) > minFling) {
                    scrollerLastY = 0;
                    // The fling range is capped at 100 items either way, and computeScroll snaps
                    // its end.
                    scroller.fling(0, 0, 0, vy, 0, 0, -100 * itemHeight, 100 * itemHeight);
                    invalidate();
                } else {
                    // A slow release only snaps back to the nearest row.
                    startScroll(-Math.round(offset));
                }
                break;
        }
        // Consumes the whole gesture once there are items.
        return true;
    }
}
