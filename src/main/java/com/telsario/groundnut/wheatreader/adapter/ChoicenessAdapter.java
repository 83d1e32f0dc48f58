/*
 * Lists recommendation blocks and picks one of two row layouts per item from its recclassid.
 * Creation and binding are delegated to the vertical and horizontal row classes, whose Holder is
 * stored as the view tag. updateData replaces the list only for non-empty input.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telsario.groundnut.wheatreader.adapter.row.HorizontalRowView;
import com.telsario.groundnut.wheatreader.adapter.row.VeriticalRowView;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessAdapter extends BaseAdapter {

	public static final int TYPE_VERITICAL = 0;
	public static final int TYPE_HORIZONTAL = 1;

	private List<RecommentDatas> bmList = new ArrayList<RecommentDatas>();
	private Activity act;

	public ChoicenessAdapter(Activity act) {
		this.act = act;
	}

	/**
	 * The Holder cast relies on convertView having been built by createView for the same view
	 * type, which the ListView ensures by recycling views per type.
	 */
	private void bindView(Activity act, View convertView, int position) {
		if (getItemViewType(position) == TYPE_HORIZONTAL) {
			HorizontalRowView.bindView((HorizontalRowView.Holder) convertView.getTag(), getItem(position), act);
		} else {
			VeriticalRowView.bindView((VeriticalRowView.Holder) convertView.getTag(), getItem(position), act);
		}
	}

	private View createView(Activity act, int position) {
		if (getItemViewType(position) == TYPE_HORIZONTAL) {
			return (HorizontalRowView.createView(act));
		}
		return (VeriticalRowView.createView(act));
	}

	@Override
	public int getCount() {
		return bmList.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public RecommentDatas getItem(int position) {
		return bmList.get(position);
	}

	/**
	 * Must match the number of distinct values getItemViewType can return, so recycled views are
	 * only handed back to rows with the same layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null recclassid throws NullPointerException from the string switch; "52" and "54" pick
		// the horizontal row, and every other value picks the vertical one.
		String classid = bmList.get(position).recclassid;
		switch (classid) {
		case "51":
			return TYPE_VERITICAL;
		case "52":
			return TYPE_HORIZONTAL;
		case "53":
			return TYPE_VERITICAL;
		case "54":
			return TYPE_HORIZONTAL;
		default:
			return TYPE_VERITICAL;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(act, position);
		}
		bindView(act, convertView, position);
		return convertView;
	}

	public void updateData(List<RecommentDatas> datas) {
		if (datas != null && !datas.isEmpty()) {
			this.bmList = datas;
			notifyDataSetChanged();
		}
	}

}
