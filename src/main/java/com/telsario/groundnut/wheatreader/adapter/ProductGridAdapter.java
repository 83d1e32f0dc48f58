/*
 * Feeds a grid of books: update adopts a caller's BookInfo list and asks the grid to redraw, and
 * getView binds each book's cover, title and serial-status badge into a cell. A cell is inflated
 * once and keeps its child views in a ViewHolder stored as the view's tag, so a recycled cell
 * skips findViewById. getList hands out the live list object, so changes made through it show
 * after the next notifyDataSetChanged.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 书籍网格适配器
 */
public class ProductGridAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Starts empty so getCount returns 0 before the first update; update replaces this reference
	 * with the caller's list.
	 */
	private List<BookInfo> books = new ArrayList<BookInfo>();
	private Map<Integer, Boolean> map = new ArrayMap<Integer, Boolean>();

	public ProductGridAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public BookInfo getItem(int position) {
		// The position is not range-checked here, so an out-of-range position throws from the
		// list.
		return this.books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when the list changes.
		return position;
	}

	public List<BookInfo> getList() {
		return books;
	}

	class ViewHolder {
		ImageView ivCover;
		ImageView ivCoverbg;
		ImageView ivNew;
		ImageView ivCoverEdit;
		ImageView ivCheck;
		TextView tvName;
		TextView progress;
		RelativeLayout rlBookItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared loader gets a default configuration from the context before displayImage is
		// called below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		BookInfo bookInfo = getItem(position);
		// Only a new cell is inflated and searched; a recycled cell reuses the holder tagged onto
		// it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bookshell_item, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
			holder.ivCoverbg = (ImageView) convertView.findViewById(R.id.ivCoverbg);
			holder.ivCoverEdit = (ImageView) convertView.findViewById(R.id.ivCoverEdit);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.progress = (TextView) convertView.findViewById(R.id.progress);
			holder.rlBookItem = (RelativeLayout) convertView.findViewById(R.id.rlBookItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (bookInfo != null) {
			imageLoader.displayImage(bookInfo.large_cover, holder.ivCover);
			// Progress text and check mark are hidden on each bind, so a recycled cell shows
			// neither.
			holder.progress.setVisibility(View.GONE);
			holder.ivCheck.setVisibility(View.GONE);
			holder.tvName.setText(bookInfo.title);
			// The badge is chosen by substring, and "连载" wins if both words appear. Any other
			// status gets the transparent color, so a recycled cell loses its old badge.
			// updatestatus must be non-null or contains throws.
			if(bookInfo.updatestatus.contains("连载")){
				holder.ivNew.setImageResource(R.drawable.lianzai_tag);
			}else if(bookInfo.updatestatus.contains("完结")){
				holder.ivNew.setImageResource(R.drawable.cmplete_tag);
			}else{
				holder.ivNew.setImageResource(R.color.trans);	
			}
		}
		return convertView;
	}

	/**
	 * Null is ignored. Otherwise the old list object, unless it is the list passed in, is emptied,
	 * which also empties any list earlier returned by getList. The caller's list is then adopted as is.
	 */
	public void update(List<BookInfo> books) {
		if (books != null) {
			if (this.books != books) {
				this.books.clear();
			}
			this.books = books;
			notifyDataSetChanged();
		}
	}

}
