/*
 * Shows a list of honour entries in four row layouts, chosen by each bean's type: types 0, 1 and 2
 * get their own layouts and any other value gets the fourth. update copies the given beans into
 * the adapter's own list and redraws. getView inflates the layout for the row's view type once and
 * caches its text views in a ViewHolder. For the first and fourth layouts it sets the background
 * level from the bean, picks a text colour from that level and fills a count label.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.HonorBean;

import java.util.ArrayList;
import java.util.List;

public class HonorAdapter extends BaseAdapter {

	private static final int VIEW_1 = 0;
	private static final int VIEW_2 = 1;
	private static final int VIEW_3 = 2;
	private static final int VIEW_4 = 3;
	
	private List<HonorBean>honorBeans = new ArrayList<>();
	
	private Context context;
	private LayoutInflater mInflater;
	
	public HonorAdapter(Context context){
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return honorBeans.size();
	}

	@Override
	public HonorBean getItem(int position) {
		return honorBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Must return values in 0..3, matching getViewTypeCount, so the list recycles a row only into
	 * a row of the same layout. For example, bean type 7 maps to VIEW_4.
	 */
	@Override
	public int getItemViewType(int position) {
		HonorBean bean = getItem(position);
		int viewType = 0;
		switch (bean.getType()) {
			case 0:
				viewType = VIEW_1;
				break;
			case 1:
				viewType = VIEW_2;
				break;
			case 2:
				viewType = VIEW_3;
				break;

			default:
				viewType = VIEW_4;
				break;
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int viewType = getItemViewType(position);
		// A recycled convertView always comes from the same view type, so its holder's textView1
		// is present exactly when the layout has one.
		if (convertView == null) {
			holder = new ViewHolder();
			
			switch (viewType) {
				case VIEW_1:
					convertView = mInflater.inflate(R.layout.honor_item_first, null);
					holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
					break;
				case VIEW_2:
					convertView = mInflater.inflate(R.layout.honor_item_second, null);
					break;
				case VIEW_3:
					convertView = mInflater.inflate(R.layout.honor_item_third, null);
					break;
				case VIEW_4:
					convertView = mInflater.inflate(R.layout.honor_item_fouth, null);
					holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
					break;

				default:
					break;
			}
			// Every layout has a view with id textview, so textView is set for all four types.
			holder.textView = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		HonorBean bean = getItem(position);
		
		holder.textView.setText(bean.getText());
		
		if(viewType == VIEW_1 || viewType == VIEW_4)
		{
			// Assumes the textview background in the first and fourth layouts is a
			// LevelListDrawable. The colour is chosen from the level the drawable reports after
			// setLevel. For example, level 2 gives black, 5 gives white and 12 gives yellow.
			LevelListDrawable levelListDrawable = (LevelListDrawable) holder.textView.getBackground();
			levelListDrawable.setLevel(bean.getLevel());
			
			int level = ((LevelListDrawable) holder.textView.getBackground()).getLevel();
			if(level >= 0 && level <= 3)
				holder.textView.setTextColor(context.getResources().getColor(R.color.honor_black));
			else if(level > 3 && level <= 9)
				holder.textView.setTextColor(context.getResources().getColor(R.color.honor_white));
			else 
				holder.textView.setTextColor(context.getResources().getColor(R.color.honor_yellow));
		}
		
		if(holder.textView1 != null)
		{
			// The count is written with x before it in the first layout (e.g. "x3") and after it
			// in the fourth (e.g. "3x").
			if(viewType == VIEW_1)
				holder.textView1.setText("x" + bean.getCount());
			else if(viewType == VIEW_4)
				holder.textView1.setText(bean.getCount() + "x");
		}
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	/**
	 * The beans are copied into this adapter's own list, so later changes to the caller's list do
	 * not reach the adapter until update is called again.
	 */
	public void update(List<HonorBean> honorBeans)
	{
		this.honorBeans.clear();
		this.honorBeans.addAll(honorBeans);
		this.notifyDataSetChanged();
	}

	class ViewHolder{
		TextView textView;
		TextView textView1;
	}
}
