package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.RemindInfo;
import com.telsario.groundnut.wheatreader.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows reminders sent to the user, likes and replies, each with an unread marker.
 */
public class DongtaiListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<RemindInfo> reminds = new ArrayList<RemindInfo>();

	public DongtaiListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	/**
	 * 数据增加
	 */
	public void addData(List<RemindInfo> datas) {
		if (reminds == null) {
			reminds = new ArrayList<RemindInfo>();
		}
		// Appends to the current rows; datas must not be null, since addAll throws on null.
		this.reminds.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reminds.size();
	}

	@Override
	public RemindInfo getItem(int position) {
		return reminds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dongtai_list_item, null);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.iv_headicon);
			viewHolder.addtime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.iv_unread = (ImageView) convertView
					.findViewById(R.id.iv_unread);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RemindInfo remindInfo = getItem(position);
		if (remindInfo != null) {
			ImageTools.setHeadImage(viewHolder.icon, remindInfo.getIcon());
			viewHolder.addtime.setText(remindInfo.getAddtime());
			viewHolder.nickname.setText(remindInfo.getNickname());
			// func_type must not be null. Only "good" and "reply" set the message text.
			if (remindInfo.getFunc_type().equals("good")) {
				viewHolder.message.setText("给你点赞啦！");
			} else if (remindInfo.getFunc_type().equals("reply")) {
				viewHolder.message.setText("回复了你：" + remindInfo.getMessage());
			}
			// Only the string "no" counts as unread. Any other value, null included, greys the
			// texts and hides the marker.
			if ("no".equals(remindInfo.isIsread())) {
				viewHolder.iv_unread.setVisibility(View.VISIBLE);
			} else {
				viewHolder.nickname.setTextColor(Color.parseColor("#383737"));
				viewHolder.message.setTextColor(Color.parseColor("#838383"));
				viewHolder.addtime.setTextColor(Color.parseColor("#acacac"));
				viewHolder.iv_unread.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView nickname;
		TextView message;
		TextView addtime;
		ImageView iv_unread;
		ImageView icon;
	}

	/**
	 * 数据更新
	 * 
	 */
	public void update(List<RemindInfo> datas) {
		if (datas != null) {
			reminds.clear();
			// From here the adapter uses the caller's list itself, so later addData calls append
			// into that same list.
			reminds = datas;
			DongtaiListAdapter.this.notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
