/*
 * Adds nothing to MyPagerAdapter; it pages through the same list of prebuilt views unchanged.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.view.View;

import java.util.List;

/**
 * 粉丝/关注、消费记录等标签页的ViewPager适配器，与MyPagerAdapter相同
 * 
 */
public class FriendsPagerAdapter extends MyPagerAdapter {

	public FriendsPagerAdapter(List<View> pages) {
		super(pages);
	}
}
