/*
 * Shows the city list with GroupAdapter's highlight logic, only swapping in the child row layout
 * and its name TextView.
 */
package com.telsario.groundnut.wheatreader.city;

import android.content.Context;

import com.telsario.groundnut.wheatreader.R;

import java.util.List;

/**
 * 城市列表，选中项高亮
 */
public class ChildAdapter extends GroupAdapter {

	public ChildAdapter(Context context, List<Cityinfo> list) {
		super(context, list, R.layout.child_item_layout, R.id.child_textView);
	}
}
