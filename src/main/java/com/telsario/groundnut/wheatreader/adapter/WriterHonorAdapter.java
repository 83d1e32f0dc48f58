/*
 * Grid adapter that keeps its own copy of WriterHonorBean items and shows each one as an icon,
 * chosen by level, over an "x"-prefixed count. update replaces the copy and refreshes the grid.
 * getView reuses rows through a ViewHolder kept as the view's tag.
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
import com.telsario.groundnut.wheatreader.bean.WriterHonorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者荣誉格子：按等级显示荣誉图标，下面是获得次数
 * 
 */
public class WriterHonorAdapter extends BaseAdapter {

	private List<WriterHonorBean> honorBeans = new ArrayList<>();
	private LayoutInflater mInflater;

	public WriterHonorAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return honorBeans.size();
	}

	@Override
	public WriterHonorBean getItem(int position) {
		return honorBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.writer_honor_grid_item, parent, false);
			holder = new ViewHolder();
			holder.ivHonor = (ImageView) convertView.findViewById(R.id.image);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			// 等级图标是level-list，按荣誉等级选图
			holder.ivHonor.setImageResource(R.drawable.honor_icon_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WriterHonorBean bean = getItem(position);
		// setImageLevel picks the level-list item whose level range contains the bean's level.
		holder.ivHonor.setImageLevel(bean.getLevel());
		// A count of 3 shows "x3".
		holder.tvCount.setText("x" + bean.getCount());
		return convertView;
	}

	/**
	 * 复制一份数据并刷新
	 */
	public void update(List<WriterHonorBean> honorBeans) {
		// Because the list is copied in, later changes to the caller's list do not reach the grid
		// until update is called again.
		this.honorBeans.clear();
		this.honorBeans.addAll(honorBeans);
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView ivHonor;
		TextView tvCount;
	}
}
