/*
 * Shows a reward ranking. The list given to the constructor or setData is shown as is, and addData
 * appends to it. getView binds avatar, name, introduction, amount and level badge. The first three
 * rows also get rank medals and an avatar background. setIsShowNo picks which level drawable is
 * used but does not redraw by itself.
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
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 打赏榜适配器
 */

public class RewardAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * May be null; getCount, getItem and isEmpty treat null as no rows.
	 */
	private List<RewardData> datalist;
	/**
	 * Chooses the level drawable in getView: true picks user_vip_level, false picks
	 * user_img_level.
	 */
	private boolean isShowNo = true;

	public RewardAdapter(Context mContext,List<RewardData> dataList){
		this.mContext = mContext;
		this.datalist = dataList;
	}
	
	public void addData(List<RewardData> rewardData){
		if(datalist==null){
			// Creates a list when none was given; rewardData must not be null.
			datalist=new ArrayList<RewardData>();
		}
		datalist.addAll(rewardData);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return datalist!=null ? datalist.size() : 0;
	}

	public List<RewardData> getData() {
		return datalist;
	}
	
	@Override
	public RewardData getItem(int position) {
		return datalist!=null ? datalist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.reward_item_layout, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivHeadBg = (ImageView) convertView.findViewById(R.id.ivHeadBg);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLever);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvReward = (TextView) convertView.findViewById(R.id.tvReward);
			holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
			holder.tvNo = (ImageView) convertView.findViewById(R.id.tvNo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RewardData data = datalist.get(position);
		ImageTools.setHeadImage(holder.ivHead, data.getIcon());
		// Rank comes from list order, so positions 0, 1 and 2 get medals 1 to 3; position 1, for
		// example, shows icon_rongyu_rank_2. Later rows hide the medal and background so a
		// recycled row does not keep them.
		if(position<3){
			holder.tvNo.setVisibility(View.VISIBLE);
			holder.ivHeadBg.setVisibility(View.VISIBLE);
			switch (position) {
			case 0:
				holder.tvNo.setImageResource(R.drawable.icon_rongyu_rank_1);
				break;
			case 1:
				holder.tvNo.setImageResource(R.drawable.icon_rongyu_rank_2);
				break;
			case 2:
				holder.tvNo.setImageResource(R.drawable.icon_rongyu_rank_3);
				break;

			default:
				break;
			}
		}else{
			holder.tvNo.setVisibility(View.GONE);
			holder.ivHeadBg.setVisibility(View.GONE);
		}
		holder.tvName.setText(data.getUsername());
		holder.tvTag.setText(data.getIntroduce());
		// A non-blank consumefee wins over fee. For example, consumefee "" with fee "30" shows
		// "30米粒".
		holder.tvReward.setText(((!StringUtil.isBlank(data.getConsumefee()))? data.getConsumefee():data.getFee())+"米粒");
		// Cleared first so a recycled row whose item has no level info shows no badge.
		holder.ivLogo.setImageDrawable(null);
		if(data.getLevelInfo()!=null){
			if(isShowNo){
				holder.ivLogo.setImageResource(R.drawable.user_vip_level);
			}else{
				holder.ivLogo.setImageResource(R.drawable.user_img_level);
			}
			// setImageLevel hands the level number to the drawable, which picks what to draw from
			// it.
			holder.ivLogo.setImageLevel(data.getLevelInfo().getLevel());	
		}		
		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		ImageView ivHeadBg;
		ImageView ivLogo;
		TextView tvName;
		TextView tvTag;
		TextView tvReward;
		ImageView tvNo;
	}

	@Override
	public boolean isEmpty() {
		// Overrides BaseAdapter so a null list also counts as empty.
		return datalist == null || datalist.size() <= 0;
	}

	public void setData(List<RewardData> dataList) {
		// Adopts the caller's list as is, null included, and redraws.
		this.datalist = dataList;
		notifyDataSetChanged();
	}
	/**
	 * 设置等级图标：true 用 user_vip_level，false 用 user_img_level，默认 true
	 */
	public void setIsShowNo(boolean showNo){
		isShowNo = showNo;
	}
}
