/*
 * A list built on the pzlibrary XListView that sets the same selector drawable in each
 * constructor. It measures its height from all its rows, so it can sit inside a scrolling parent.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.pzlibrary.widget.XListView;

/**
 * 使用统一选择器背景的XListView
 * 
 */
public class SXListview extends XListView {

	public SXListview(Context context) {
		super(context);
		setSelector(R.drawable.lview_bg);
	}

	public SXListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelector(R.drawable.lview_bg);
	}

	public SXListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSelector(R.drawable.lview_bg);
	}

	/**
	 * 按全部内容的高度测量，便于嵌套在可滚动的容器中
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is a large size that
		// still fits; with AT_MOST the list grows to its full content height instead of scrolling
		// itself.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
