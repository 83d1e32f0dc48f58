/*
 * Lists who opened a red packet. update replaces the RedPacketOpen entries and addData appends
 * them. getView binds avatar, nickname, receive time and amount into recycled rows, and marks the
 * first row with the level icon.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.RedPacketOpen;
import com.telsario.groundnut.wheatreader.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 红包列表适配器
 */

public class RedPacketListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Never null in practice: it starts empty and update ignores null.
	 */
	private List<RedPacketOpen> redPackets = new ArrayList<RedPacketOpen>();

	public RedPacketListAdapter(Context ctx) {
		this.inflater = LayoutInflater.from(ctx);
	}
	//列表为空时先创建，再追加数据
	public void addData(List<RedPacketOpen> redPacketOpens){
		if(redPackets==null){
			redPackets=new ArrayList<RedPacketOpen>();
		}
		// redPacketOpens must not be null. Entries go into whichever list update last adopted,
		// which is the caller's own list object.
		redPackets.addAll(redPacketOpens);
		notifyDataSetChanged();
		
	}
	@Override
	public int getCount() {
		return redPackets.size();
	}

	@Override
	public RedPacketOpen getItem(int position) {
		// An out-of-range position throws from the list.
		return redPackets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RedPacketOpen redPacket = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_redpacket_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tFee = (TextView) convertView.findViewById(R.id.tFee);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(redPacket!=null){
			ImageTools.setHeadImage(holder.ivHead, redPacket.icon);
			holder.tvNickname.setText(redPacket.nickname);
			holder.tvTime.setText(redPacket.receivetime);
			// fee is joined as is, so a fee of 50 shows "50米粒".
			holder.tFee.setText(redPacket.fee+"米粒");
			// The icon marks list position 0. Setting GONE on other rows clears it from recycled
			// rows.
			if(position==0){
				holder.ivLevel.setVisibility(View.VISIBLE);
			}else{
				holder.ivLevel.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Null is ignored. A different previous list is emptied before the caller's list is adopted.
	 */
	public void update(List<RedPacketOpen> rpListData) {
		// A null list is ignored, so redPackets stays non-null.
		if (rpListData != null) {
			if (redPackets != rpListData) {
				redPackets.clear();
			}
			redPackets = rpListData;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView ivHead;
		ImageView ivLevel;
		TextView tvNickname;
		TextView tvTime;
		TextView tFee;
	}

}
