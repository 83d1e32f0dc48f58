/*
 * Backs a grid of reward options with single selection, kept in a parallel Vector<Boolean> that
 * the caller supplies through update. A tap calls changeState, which clears the previous pick and
 * toggles the tapped cell. It then sends the chosen item's count, or 0, to the owning RewardDialog
 * and redraws. getView paints each cell pressed or normal from that vector, so the vector must
 * hold at least as many flags as the list has items, because both methods index it by position.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.RewardPropsData;
import com.telsario.groundnut.wheatreader.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RewardGridViewAdapter extends BaseAdapter {
	private List<RewardPropsData> mList = new ArrayList<>();
	private Context mContext;
	private RewardDialog mDialog;
	private LayoutInflater inflater;
	private Vector<Boolean> m_checks = new Vector<Boolean>();
	/**
	 * Index of the last toggled cell. Only this one is cleared on a new pick, so at most one flag
	 * stays true if the caller starts with all flags false.
	 */
	private int lastPosition = 0;

	public RewardGridViewAdapter(RewardDialog dialog, Context ctx) {
		mDialog = dialog;
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);

	}

	/**
	 * Example: flags [F,F,F] and lastPosition 0. A tap on 2 clears 0, sets 2 true and sends item
	 * 2's count. A second tap on 2 flips it to false and sends 0.
	 */
	public void changeState(int position) {
		if (m_checks == null || m_checks.size() <= 0)
			return;
		if (position == lastPosition)
			m_checks.setElementAt(!m_checks.elementAt(position), position);
		else {
			m_checks.setElementAt(false, lastPosition);
			// 本select：position
			m_checks.setElementAt(!m_checks.elementAt(position), position);
		}
		if (m_checks.elementAt(position)) {
			mDialog.setGvCheckMoney(getItem(position).getCount());
		} else {
			mDialog.setGvCheckMoney(0);
		}
		lastPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public RewardPropsData getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_dashang_item, null);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.money);
			holder.tvYuebing = (TextView) convertView.findViewById(R.id.yuebing);
			holder.llDsItem = (LinearLayout) convertView.findViewById(R.id.llDsItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int resId = R.drawable.dashang_item_normal;
		if (m_checks.elementAt(position)) {
			resId = R.drawable.dashang_item_press;
		}

		holder.llDsItem.setBackgroundDrawable(mContext.getResources().getDrawable(resId));
		RewardPropsData item = getItem(position);

		// A count of 5 and a name N give the text "5个N".
		holder.tvMoney.setText(new StringBuilder(String.valueOf(item.getCount())).append("个").append(item.getName()).toString());
		holder.tvYuebing.setText(item.getBrief());

		return convertView;
	}

	class ViewHolder {
		TextView tvMoney;
		TextView tvYuebing;
		LinearLayout llDsItem;
	}

	/**
	 * Clears only the last toggled flag, which is enough because changeState keeps at most one
	 * flag set.
	 */
	public void unCheck() {
		if (m_checks == null || m_checks.size() <= 0)
			return;
		m_checks.setElementAt(false, lastPosition);
		notifyDataSetChanged();
	}

	public void update(List<RewardPropsData> list, Vector<Boolean> checks) {
		if (list == null || list.size() <= 0)
			return;
		mList = list;
		m_checks = checks;
		lastPosition = 0;
		notifyDataSetChanged();
	}

}
