/*
 * Lays out each item of a ListAdapter side by side in one row, as tall as the view and as wide as
 * it measures, and scrolls the row with sideways drags. Data changes only flag the children stale.
 * onLayout then rebuilds them all from the adapter, places them left to right, records the total
 * width and re-clamps the scroll offset.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：各项从左到右排开，手指左右拖动滚动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * Sum of the children's measured widths from the last layout. The upper scroll bound is this
     * minus the view's width.
     */
    private int mContentWidth;
    private float mLastX;
    private boolean mDragging;
    private final int mTouchSlop;

    /**
     * Both callbacks only flag the children stale and request a layout, so several changes cost
     * one rebuild in onLayout.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching from the old adapter stops its later changes from rebuilding this view's
        // children.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 滚动使第position项靠左显示
     */
    @Override
    public void setSelection(int position) {
        // The index is a child index, and children exist only after a layout, so before then this
        // does nothing.
        if (position >= 0 && position < getChildCount()) {
            scrollToX(getChildAt(position).getLeft());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDataChanged) {
            mDataChanged = false;
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // No view is offered for reuse, so each rebuild gets fresh views from the adapter.
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is left unconstrained so each item takes its natural width, while height is
            // forced to the view's own height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        mContentWidth = x;
        // Re-clamps the current scroll against the new content width. For example, a view 400 wide
        // scrolled to 500 whose content shrinks to 700 ends up at 300.
        scrollToX(getScrollX());
    }

    private void scrollToX(int x) {
        int max = Math.max(0, mContentWidth - getWidth());
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Keeps enclosing scrollers from taking the gesture while this view scrolls.
            getParent().requestDisallowInterceptTouchEvent(true);
            // A finger moving left lowers X and scrolls right: moving from 200 to 150 adds 50 to
            // the scroll offset.
            scrollToX(getScrollX() + (int) (mLastX - ev.getX()));
            mLastX = ev.getX();
            return true;
        default:
            mDragging = false;
            return true;
        }
    }
}
