/*
 * Backs a list of top-up records. Each row shows a title built from the amount, the time it was
 * added and the payment type name. addData appends to the current list, while update swaps in a
 * whole new list. Both call notifyDataSetChanged so the list redraws. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, so each row looks up its views once.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.AddMoneyInfo;

import java.util.ArrayList;
import java.util.List;

public class AddMoneyListAdapter extends BaseAdapter {
	/**
	 * Starts empty rather than null, so getCount returns 0 before any data arrives.
	 */
	private List<AddMoneyInfo> addMoneyInfos = new ArrayList<AddMoneyInfo>();
	private Context ctx;
	private LayoutInflater inflater;

	public AddMoneyListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Appends the given records after the existing ones and redraws. A null argument makes addAll
	 * throw.
	 */
	public void addData(List<AddMoneyInfo> addMoneyInfo) {
		if (this.addMoneyInfos == null) {
			this.addMoneyInfos = new ArrayList<AddMoneyInfo>();
		}

		this.addMoneyInfos.addAll(addMoneyInfo);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return addMoneyInfos.size();
	}

	@Override
	public AddMoneyInfo getItem(int position) {
		return addMoneyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, and only a new row builds a holder. Recycled
			// rows reuse the holder found in their tag.
			convertView = LayoutInflater.from(this.ctx).inflate(
					R.layout.addmoney_list_item, null);
			holder.addmoney_title = (TextView) convertView
					.findViewById(R.id.addmoney_title);
			holder.addmoney_time = (TextView) convertView
					.findViewById(R.id.addmoney_time);
			holder.addmoney_type = (TextView) convertView
					.findViewById(R.id.addmoney_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AddMoneyInfo addMoneyInfo = getItem(position);
		if (addMoneyInfo != null) {
			// For example, a money value of 100 gives the title "充值100米粒".
			holder.addmoney_title.setText("充值" + addMoneyInfo.getMoney()
					+ "米粒");
			holder.addmoney_time.setText(addMoneyInfo.getAddtime());
			holder.addmoney_type.setText(addMoneyInfo.getPaytypename());
		}
		return convertView;
	}

	/**
	 * A null list is ignored. Otherwise the old list is emptied, and the caller's own list object
	 * becomes the backing list, so a later addData appends into that caller's list.
	 */
	public void update(List<AddMoneyInfo> list) {
		if (list != null) {
			addMoneyInfos.clear();
			this.addMoneyInfos = list;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView addmoney_title;
		TextView addmoney_time;
		TextView addmoney_type;

	}

}
