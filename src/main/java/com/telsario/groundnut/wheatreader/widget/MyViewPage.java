/*
 * A ViewPager with no added behavior, created from layout XML through the attribute constructor.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 分类/标签页使用的ViewPager，在布局中声明
 * 
 */
public class MyViewPage extends ViewPager {

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
