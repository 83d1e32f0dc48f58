/*
 * Before normal dispatch, each touch event first tells the parent whether it may intercept.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可放在列表（如列表头）中的ViewPager：横向滑动时不让父视图拦截触摸事件，
 * 纵向滑动仍交给父视图滚动
 */
public class MyViewPager extends ViewPager {

    private float downX;
    private float downY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            // A new touch starts out belonging to the pager alone.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // Direction is judged from the down point: 30 px across and 10 down counts as
            // horizontal, and so does a tie. A vertical move lets the parent take over.
            boolean horizontal = Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY);
            getParent().requestDisallowInterceptTouchEvent(horizontal);
            break;
        default:
            // Any other action hands interception back to the parent.
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
