/*
 * Lists a book's chapters. addData appends chapters and update replaces them, while
 * checkCurrentChapter and updateTxtColor set state that getView reads. getView marks the current
 * chapter, shows an optional charge mark and tints the names. The two setters do not call
 * notifyDataSetChanged, so their effect appears when rows are next bound or the caller notifies.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录适配器
 */

public class ReadChapterListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TChapterListData> mList = new ArrayList<TChapterListData>();
	/**
	 * Compared with equals to each row's chapter_code; while null, no row is marked.
	 */
	private String currChapterCode;
	private Context mCxt;
	private Activity mActivity;
	/**
	 * Color resource id for chapter names; 0 leaves the text color untouched.
	 */
	private int color = 0;
	/**
	 * When false, the charge mark is hidden on every row whatever isfree says.
	 */
	private boolean isShow = false;

	public void addData(List<TChapterListData> list) {
		// A null or empty list changes nothing and triggers no redraw.
		if (null != list && list.size() > 0) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void checkCurrentChapter(String chapterCode) {
		this.currChapterCode = chapterCode;
	}

	public ReadChapterListAdapter(Activity aty, Context mCxt, boolean isShow) {
		this.mActivity = aty;
		this.mCxt = mCxt;
		this.inflater = LayoutInflater.from(this.mCxt);
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TChapterListData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public List<TChapterListData> getList(){
		return mList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_chapter_item, null);
			holder.tvChapter = (TextView) convertView
					.findViewById(R.id.tvChapterName);
			holder.ivTag = (ImageView) convertView.findViewById(R.id.ivTag);
			holder.ivCharge = (ImageView) convertView.findViewById(R.id.ivCharge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TChapterListData chapterListData= getItem(position);
		// A color applies only once one is set; while it is 0, a recycled row keeps whatever text
		// color its view already had.
		if(0!=color){
			holder.tvChapter.setTextColor(mActivity.getResources().getColor(color));
		}
		holder.tvChapter.setText(chapterListData.chapter_name);
		// chapter_code must be non-null. INVISIBLE, unlike GONE, keeps the tag's space in the
		// layout.
		if(chapterListData.chapter_code.equals(this.currChapterCode)){
			holder.ivTag.setVisibility(View.VISIBLE);
		}else{
			holder.ivTag.setVisibility(View.INVISIBLE);
		}
		// The mark shows only when isfree equals "yes"; a null isfree counts as not "yes".
		if ("yes".equals(chapterListData.isfree)) {
			holder.ivCharge.setVisibility(View.VISIBLE);
		} else {
			holder.ivCharge.setVisibility(View.GONE);
		}
		// 右上角付费标示是否显示，默认不显示
		if (!isShow) {
			holder.ivCharge.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvChapter;
		ImageView ivTag;
		ImageView ivCharge;
	}

	public void update(List<TChapterListData> dataList) {
		// A null or empty list leaves the current chapters in place; otherwise the caller's list
		// is adopted as is.
		if (dataList == null || dataList.size() <= 0)
			return;
		mList = dataList;
		notifyDataSetChanged();
	}
	
	public void updateTxtColor(int color){
		this.color=color;
	}

}
