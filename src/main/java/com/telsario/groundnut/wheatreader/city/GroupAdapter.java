/*
 * Lists provinces as rows and marks one chosen row: setSelectedPosition records the index and
 * getView paints that row red on gray_white, the rest black on white. The list is held as passed
 * in and must not be null.
 */
package com.telsario.groundnut.wheatreader.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;

import java.util.List;

/**
 * 省份列表，选中项高亮（城市列表见ChildAdapter）
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<Cityinfo> list;
	/** 选中的位置，-1 为未选 */
	private int selectedPosition = -1;
	/**
	 * The row layout and the TextView id in it; subclasses such as ChildAdapter pass their own.
	 */
	private final int layout, textId;

	public GroupAdapter(Context context, List<Cityinfo> list) {
		this(context, list, R.layout.city_item, R.id.textViewName);
	}

	/** 行布局及其中显示名称的TextView */
	protected GroupAdapter(Context context, List<Cityinfo> list, int layout, int textId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.textId = textId;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		// Only stores the index; rows already on screen change once the caller calls
		// notifyDataSetChanged.
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Cityinfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView textViewName = (TextView) convertView.findViewById(textId);
		textViewName.setText(getItem(position).getCity_name());
		boolean selected = position == selectedPosition;
		// Both colors are set on every call, so a recycled row that was highlighted is reset; with
		// selectedPosition -1 no row matches.
		textViewName.setTextColor(context.getResources().getColor(selected ? R.color.red : R.color.black));
		convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.gray_white : R.color.white));
		return convertView;
	}
}
