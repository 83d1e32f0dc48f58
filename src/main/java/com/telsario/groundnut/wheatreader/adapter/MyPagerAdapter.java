/*
 * Serves a fixed list of prebuilt views to a ViewPager. Opening a position adds that list's view
 * to the container, and closing it removes the same view, so pages are reused and never rebuilt.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器，每页是列表中的一个View
 * 
 */
public class MyPagerAdapter extends PagerAdapter {

	protected List<View> mPages;

	public MyPagerAdapter(List<View> pages) {
		this.mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so an identity check matches a page
		// to its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPages.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
