/*
 * Feeds a list of Comment records by one author, showing that author's avatar and nickname on
 * every row beside the commented novel's cover, name, writer, message and time. Rows come from the
 * comments list, filled by addData or replaced by update, and each of these calls
 * notifyDataSetChanged. getView binds each row and attaches two click handlers: the cover opens
 * the novel's detail screen by novel id, and the row body opens the comment's detail screen by
 * comment id.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.CommentDetailActivity;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class DongTaiAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;

	/**
	 * Author shown on every row; when it is null the avatar gets an empty icon string and the name
	 * is left blank.
	 */
	private AuthorInfo authorInfo;

	public DongTaiAdapter(Context ctx, AuthorInfo authorInfo) {
		this.ctx = ctx;
		this.authorInfo = authorInfo;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	/**
	 * Backing list; update replaces it with the caller's list rather than copying it, and addData
	 * then appends into that list.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	public void addData(List<Comment> datas) {
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
		this.comments.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Configures the shared ImageLoader singleton with default settings for this context
		// before the cover image is displayed below.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		// Fetched before the recycle check so the click listeners below can capture it as a final
		// local.
		final Comment comment = getItem(position);
		ViewHolder viewHolder;
		// Views are inflated and cached in a ViewHolder tag only when no recycled row is passed
		// in.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mydongtai_layout_item, null);
			viewHolder.im_headimg = (ImageView) convertView.findViewById(R.id.im_headimg);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			viewHolder.ivCoverbg = (ImageView) convertView.findViewById(R.id.ivCoverbg);
			viewHolder.tv_writer = (TextView) convertView.findViewById(R.id.tv_writer);
			viewHolder.tv_commentwho = (TextView) convertView.findViewById(R.id.tv_commentwho);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			viewHolder.tv_bookwriter = (TextView) convertView.findViewById(R.id.tv_bookwriter);
			viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (comment != null) {
			ImageTools.setHeadImage(viewHolder.im_headimg , authorInfo != null ? authorInfo.icon : "");
			imageLoader.displayImage(comment.getLarge_cover(),viewHolder.ivCover);
			viewHolder.tv_writer.setText(authorInfo != null ? authorInfo.nickname : "");
			viewHolder.tv_commentwho.setText("评论了《"+comment.getNovelname()+"》");
			viewHolder.tv_content.setText(comment.getMessage());
			viewHolder.tv_bookname.setText(comment.getNovelname());
			viewHolder.tv_bookwriter.setText(comment.getAuthor());
			viewHolder.tv_time.setText(comment.getAddtime());
			// Listeners are set on every bind, replacing those left on a recycled row, so each
			// click acts on the comment now at this position.
			viewHolder.ivCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BookDetailActivity.LauncherActivity(ctx, comment.getNovelid());
				}
			});
			viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommentDetailActivity.launchActivity(ctx, comment.getId());
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView im_headimg;
		ImageView ivCover;
		ImageView ivCoverbg;
		TextView tv_writer;
		TextView tv_commentwho;
		TextView tv_time;
		TextView tv_content;
		TextView tv_bookname;
		TextView tv_bookwriter;
		LinearLayout ll_item;

	}

	/**
	 * 数据更新
	 * 
	 */
	public void update(List<Comment> datas) {
		if (datas != null) {
			// Empties the old list before adopting datas; a null datas keeps the current rows.
			comments.clear();
			comments = datas;
			DongTaiAdapter.this.notifyDataSetChanged();
		}
	}
}
