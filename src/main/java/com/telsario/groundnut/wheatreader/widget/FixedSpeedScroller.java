/*
 * A Scroller that makes every scroll take mDuration milliseconds whatever duration the caller asks
 * for; setmDuration changes the length for scrolls started afterwards.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的滚动器，通过反射替换ViewPager的mScroller来控制翻页速度
 * 
 */
public class FixedSpeedScroller extends Scroller {

	// 滚动时长（毫秒），默认与Scroller相同
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The four-argument form is routed to the same fixed duration, so both entry points behave
		// alike.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * ViewPager传入的时长被忽略，统一使用mDuration
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}
}
