/*
 * Lists subscribed books as rows of title, author and a cover loaded asynchronously through the
 * shared ImageLoader. Callers either append with addData or swap the whole list with update, and
 * both trigger a redraw. getView reuses recycled rows through the inner ViewHolder kept in the
 * view's tag.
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
import com.telsario.groundnut.wheatreader.bean.Subscriber;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubscriberAdapter extends BaseAdapter {

	private Context ctx;
	private List<Subscriber> subscribers = new ArrayList<Subscriber>();

	public SubscriberAdapter(Context context) {
		ctx = context;
	}

	/**
	 * Appends to whatever list is current. After update, that is the caller's own list object, so
	 * the caller sees the added items too.
	 */
	public void addData(List<Subscriber> data) {
		if (subscribers == null)
			subscribers = new ArrayList<Subscriber>();
		subscribers.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subscribers.size();
	}

	@Override
	public Subscriber getItem(int position) {
		return subscribers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.layout_subscriber_item, null);
			holder.tvBname = (TextView) convertView.findViewById(R.id.tvBname);
			holder.tvBauthor = (TextView) convertView
					.findViewById(R.id.tvBauthor);
			holder.ivCover = (ImageView) convertView
					.findViewById(R.id.ivBcover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Subscriber b = this.getItem(position);

		// A null item leaves a recycled row showing its previous book.
		if (b != null) {
			holder.tvBname.setText(b.title);
			holder.tvBauthor.setText(b.author);

			// book_default is passed for all three placeholder slots of the fade options.
			ImageLoader.getInstance().displayImage(
					b.cover,
					holder.ivCover,
					ImageTools.getFadeOptions(R.drawable.book_default,
							R.drawable.book_default, R.drawable.book_default));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvBname;
		TextView tvBauthor;
	}

	/**
	 * Takes the given list by reference. The previous list is emptied first unless it is the same
	 * object, so any other holder of that old list sees it cleared.
	 */
	public void update(List<Subscriber> list) {
		if (list != null) {
			if (subscribers != list)
				subscribers.clear();
			subscribers = list;
			notifyDataSetChanged();
		}
	}

}
