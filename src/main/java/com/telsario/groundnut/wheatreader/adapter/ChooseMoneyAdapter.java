/*
 * Shows a list of top-up options with single selection kept in each MoneyData's isChecked flag.
 * setPosChecked marks one, clearPosChecked unmarks all, and getCheckData returns the first checked
 * item or null. getView restyles each option's border and price color from that flag.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.MoneyData;

import java.util.List;

public class ChooseMoneyAdapter extends BaseAdapter{

	List<MoneyData> datas;
	Activity mActivity;
	ViewHolder viewHolder ;
	private class ViewHolder{
		public TextView yueb;

		public TextView money;

		public TextView explan;

		public RelativeLayout rlchoosemoney;
	}

	public ChooseMoneyAdapter(Activity activity) {
		super();
		this.mActivity = activity;
	}

	public void clearPosChecked(){
		if(datas != null){
			for(MoneyData data : datas){
				data.isChecked = false;
			}
			notifyDataSetChanged();
		}
	}

	public MoneyData getCheckData(){
		if(datas != null){
			for(MoneyData data : datas){
				if(data.isChecked){
					return data;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return (datas == null) ? 0 : datas.size();
	}

	public List<MoneyData> getDatas() {
		return datas;
	}

	@Override
	public MoneyData getItem(int position) {
		return (datas != null) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_choosemoney, null);
			 viewHolder = new ViewHolder();
			 viewHolder.yueb = (TextView) convertView.findViewById(R.id.yueb);
			 viewHolder.money = (TextView) convertView.findViewById(R.id.money);
			 viewHolder.explan = (TextView) convertView.findViewById(R.id.explan);
			 viewHolder.rlchoosemoney = (RelativeLayout) convertView.findViewById(R.id.rlchoosemoney);
			 convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MoneyData data = datas.get(pos);
		// money is divided by 100 for the price label, and the undivided value is used for the 米粒
		// line. For example, money 600 with rfee 100 gives "6.0元", a bonus label "送\n100米粒" and
		// "600米粒+100米粒". With rfee 0 the bonus label is hidden and the text is just "600米粒".
		viewHolder.yueb.setText(data.money/100f+"元");
		//说明
		String explainText = data.money + "米粒";
		if(data.rfee > 0){
			viewHolder.money.setVisibility(View.VISIBLE);
			viewHolder.money.setText("送"+"\n"+data.rfee+"米粒");
			explainText+="+"+data.rfee+"米粒";
		}else{
			viewHolder.money.setVisibility(View.GONE);
		}
		viewHolder.explan.setText(explainText);
		
		// Both branches set every style because a recycled row may still carry the previous row's
		// checked look.
		if(data.isChecked){
			viewHolder.rlchoosemoney.setBackgroundResource(R.drawable.red_stroke_white);
			viewHolder.yueb.setTextColor(mActivity.getResources().getColor(R.color.red));
			viewHolder.money.setTextColor(mActivity.getResources().getColor(R.color.white));
		}else{
			viewHolder.rlchoosemoney.setBackgroundResource(R.drawable.gray_stroke_white);
			viewHolder.yueb.setTextColor(mActivity.getResources().getColor(R.color.black));
			viewHolder.money.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	/**
	 * Null or empty input is ignored, so the previous list and its checked flags stay in place.
	 */
	public void setDatas(List<MoneyData> datas) {
		if(datas != null && datas.size() >0){
			this.datas = datas;
			notifyDataSetChanged();
		}
	}

	/**
	 * Requires setDatas to have stored a list first and pos to be in range; clearing every flag
	 * before setting one keeps at most one option checked.
	 */
	public void setPosChecked(int pos){
		for(MoneyData data : datas){
			data.isChecked = false;
		}
		datas.get(pos).isChecked = true;
		notifyDataSetChanged();
	}
	
}
