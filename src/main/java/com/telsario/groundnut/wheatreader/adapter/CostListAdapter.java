/*
 * Supplies rows for an Android list of CostInfo records, each shown as a reward entry with the
 * novel name, amount, time and a tip text picked by prop name. Callers append pages with addData
 * or replace the whole list with update; both call notifyDataSetChanged so the list redraws, and
 * getView reads the shared costInfos list by position.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.CostInfo;

import java.util.ArrayList;
import java.util.List;

public class CostListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Backing list read by getCount, getItem and getView; update swaps it for the caller's own
	 * list, so later addData calls append into that list.
	 */
	private List<CostInfo> costInfos = new ArrayList<CostInfo>();

	public CostListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	/**
	 * 数据增加
	 */
	public void addData(List<CostInfo> datas) {
		if (costInfos == null) {
			costInfos = new ArrayList<CostInfo>();
		}
		// Appends after the existing rows, so successive pages keep their order; a null datas
		// makes addAll throw.
		this.costInfos.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return costInfos.size();
	}

	@Override
	public CostInfo getItem(int position) {
		return costInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row to reuse: inflate one and cache its
		// five TextViews in a ViewHolder tag so later reuse skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.cost_list_item, null);
			viewHolder.cost_title = (TextView) convertView
					.findViewById(R.id.cost_title);
			viewHolder.cost_money = (TextView) convertView
					.findViewById(R.id.cost_money);
			viewHolder.cost_time = (TextView) convertView
					.findViewById(R.id.cost_time);
			viewHolder.cost_type = (TextView) convertView
					.findViewById(R.id.cost_type);
			viewHolder.cost_tips = (TextView) convertView
					.findViewById(R.id.cost_tips);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CostInfo costInfo = getItem(position);
		if (costInfo != null) {
			viewHolder.cost_title.setText("打赏：《" + costInfo.getNovel_name()
					+ "》");
			// Joins count and name as text, so a count of 10 with the name 饭团 shows "10饭团".
			viewHolder.cost_money.setText(costInfo.getProps_count()
					+ costInfo.getProps_name());
			viewHolder.cost_time.setText(costInfo.getAddtime());
			viewHolder.cost_type.setText("打赏");
			// Five prop names map to their own tip strings; any other name falls through to the
			// jiangshan_milis text.
			if (costInfo.getProps_name().equals("饭团")) {
				viewHolder.cost_tips.setText(R.string.fantuan_milis);
			} else if (costInfo.getProps_name().equals("汤圆")) {
				viewHolder.cost_tips.setText(R.string.tangyuan_milis);
			} else if (costInfo.getProps_name().equals("麻团")) {
				viewHolder.cost_tips.setText(R.string.matuan_milis);
			} else if (costInfo.getProps_name().equals("粽子")) {
				viewHolder.cost_tips.setText(R.string.zongzi_milis);
			} else if (costInfo.getProps_name().equals("米线")) {
				viewHolder.cost_tips.setText(R.string.mixian_milis);
			} else {
				viewHolder.cost_tips.setText(R.string.jiangshan_milis);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView cost_title;
		TextView cost_money;
		TextView cost_time;
		TextView cost_type;
		TextView cost_tips;

	}

	/**
	 * 数据更新
	 * 
	 */
	public void update(List<CostInfo> datas) {
		if (datas != null) {
			// Empties the old list before adopting datas; a null datas leaves the current rows as
			// they are.
			costInfos.clear();
			costInfos = datas;
			CostListAdapter.this.notifyDataSetChanged();
		}
	}
}
