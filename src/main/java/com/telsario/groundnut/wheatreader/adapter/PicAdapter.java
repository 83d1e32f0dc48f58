/*
 * Shows at most the first three pictures of a FileInfo list as fixed-size square ImageViews. Each
 * one is loaded from its fileurl by the shared ImageLoader using options built once in the
 * constructor. The list is kept by reference, so the caller's later changes show after the next
 * redraw.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.FileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PicAdapter extends BaseAdapter {

	private Context mContext;
	private List<FileInfo> datalist;
	private DisplayImageOptions option;

	public PicAdapter(Context context, List<FileInfo> list) {
		this.mContext = context;
		this.datalist = list;
		// Decoding with a power-of-two sample size keeps memory use down for thumbnails.
		option = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public int getCount() {
		// At most three pictures are shown
		int count=3;
		// For example, 5 files give 3, 2 files give 2 and a null list gives 0.
		if(this.datalist != null){
			if(datalist.size()<=3){
				count=datalist.size();
			}else {
				count=3;
			}
		}
		else{
			count=0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are given out; rows are built from datalist by position in
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cell is built in code as a square sized from img_size on both sides.
			// AbsListView.LayoutParams is used because the parent is a list or grid view.
			ImageView view = new ImageView(this.mContext);
			view.setBackgroundResource(R.drawable.round_white_bg);
			view.setLayoutParams(new AbsListView.LayoutParams((int) mContext.getResources().getDimension(R.dimen.img_size), (int) mContext.getResources().getDimension(R.dimen.img_size)));
			convertView = view;
		}
		// A recycled cell is reused as is, and each bind requests the image for this position's
		// URL again.
		ImageLoader.getInstance().displayImage(datalist.get(position).fileurl, (ImageView) convertView, option);
		return convertView;
	}

}
