/*
 * Starts with an empty page list and lets a caller swap in another list later.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页的ViewPager适配器，页面由setmPages传入
 * 
 */
public class ViewPagerAdapter extends MyPagerAdapter {

	public ViewPagerAdapter() {
		super(new ArrayList<View>());
	}

	public void setmPages(List<View> pages) {
		// Only the reference changes; the pager learns of it only when it is notified.
		this.mPages = pages;
	}
}
