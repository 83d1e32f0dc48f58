/*
 * Lists a user's received red packets, one row each showing the receive time and the opened amount
 * with a fixed suffix. addData appends rows, and update swaps in a new list by reference.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.RedPacketUser;

import java.util.ArrayList;
import java.util.List;

public class MyRedPacketListAdapter extends BaseAdapter {

	private List<RedPacketUser> redPackets = new ArrayList<RedPacketUser>();

	private LayoutInflater inflater;

	public MyRedPacketListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * After update, the current list is the caller's own list, so appending here also adds the
	 * items to that caller's list.
	 */
	public void addData(List<RedPacketUser> list) {
		if (redPackets == null)
			redPackets = new ArrayList<RedPacketUser>();
		redPackets.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return redPackets.size();
	}

	@Override
	public RedPacketUser getItem(int position) {
		return redPackets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RedPacketUser item = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_myredpacket_item, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tFee = (TextView) convertView.findViewById(R.id.tvFee);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			holder.tvTime.setText(item.receivetime);
			// The amount is joined to a fixed suffix string, for example openfee 50 gives "50"
			// followed by the suffix.
			holder.tFee.setText(item.openfee + "米粒红包");
		}

		return convertView;
	}

	/**
	 * A null list is ignored. Otherwise the old list, unless it is the given one, is emptied and
	 * the given list is kept by reference.
	 */
	public void update(List<RedPacketUser> list) {
		if (list != null) {
			// Clearing the old list also empties it for the caller that passed it in earlier.
			if (redPackets != list)
				redPackets.clear();
			redPackets = list;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView tvTime;
		TextView tFee;
	}
}
