/*
 * Lists replies written by the author in authorInfo. Each row shows the author's avatar and name,
 * the person replied to, the reply text, and a quoted block filled asynchronously with either the
 * reply being answered or the original comment. The holder's tv_replycontent tag records which
 * ReplyComment the row shows. The network callbacks compare that tag with the one captured when
 * the request was sent, so a late answer for a row now showing another item is dropped. Tapping a
 * row opens the comment's detail screen.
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
import com.telsario.groundnut.wheatreader.activity.CommentDetailActivity;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.bean.ReplyComment;
import com.telsario.groundnut.wheatreader.http.request.CommentDetailRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentReplyListRequest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<ReplyComment> replyComments = new ArrayList<ReplyComment>();
	/**
	 * Supplies the avatar and name on every row, whatever the reply.
	 */
	private AuthorInfo authorInfo;
	
	public ReplyAdapter(Context ctx, AuthorInfo authorInfo) {
		this.ctx = ctx;
		this.authorInfo = authorInfo;
		this.inflater = LayoutInflater.from(ctx);
	}

	
	/**
	 * Loads page 1, up to 100 replies, of the given reply and shows only the first. The result
	 * arrives later and is written only if the holder is still bound to the same item.
	 */
	private void initReplyListData(String cId,final ViewHolder holder){
		// Captured before the request so the callback can tell whether the row was rebound
		// meanwhile.
		final Object tag = holder.tv_replycontent.getTag();
		CommentReplyListRequest request = new CommentReplyListRequest();
		request.getReplyCommentsByToreplyId(cId, 1, 100, new CommentReplyListRequest.ReplyCommentsListener() {
			
			@Override
			public void onSuccess(int arg0, String arg1, int arg2, int arg3, List<ReplyComment> replyComments) {
				// An empty page gives a toast and no text; otherwise only the first reply of the
				// page fills the quote.
				if (replyComments == null || replyComments.isEmpty()) {
					ToolUtil.Toast(ctx, "获取回复失败！");
				} else if (holder.tv_replycontent.getTag() == tag) {
					holder.tv_replycontent.setText(replyComments.get(0).message);
					holder.tv_replywho_time.setText(replyComments.get(0).addtime);
				}
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				// The failure message arg1 is shown as toast text.
				ToolUtil.Toast(ctx, arg1);
			}
		});
	}
	
	public void addData(List<ReplyComment> rComments) {
		if (replyComments == null) {
			replyComments = new ArrayList<ReplyComment>();
		}
		// rComments must not be null.
		replyComments.addAll(rComments);
		notifyDataSetChanged();

	}
	
	public void getCommentDetail(String cId,final ViewHolder holder){
		// Fetches the comment itself instead of a reply, guarded by the same captured tag.
		final Object tag = holder.tv_replycontent.getTag();
		CommentDetailRequest request = new CommentDetailRequest();
		request.getCommentDetail(cId, new CommentDetailRequest.ChangeMessageListener() {

			@Override
			public void success(int arg0, Comment comment) {
				// A null comment gives a toast and leaves the quote as it was.
				if (comment == null) {
					ToolUtil.Toast(ctx, "获取评论详情失败！");
				} else if (holder.tv_replycontent.getTag() == tag) {
					holder.tv_replycontent.setText(comment.getMessage());
					holder.tv_replywho_time.setText(comment.getAddtime());
				}
			}
			
			@Override
			public void fail(int arg0, String arg1) {
				ToolUtil.Toast(ctx, arg1);
			}
		});
	}
	
	
	class ViewHolder {
		ImageView im_headimg;
		TextView tv_writer;
		TextView tv_commentwho;
		TextView tv_time;
		TextView tv_content;
		TextView tv_replywho_name;
		TextView tv_replycontent;
		TextView tv_replywho_time;
		LinearLayout ll_item;
	}

	@Override
	public int getCount() {
		return replyComments.size();
	}

	@Override
	public ReplyComment getItem(int position) {
		return replyComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.reply_list_item, null);
			holder.im_headimg = (ImageView) convertView.findViewById(R.id.im_headimg);
			holder.tv_writer = (TextView) convertView.findViewById(R.id.tv_writer);
			holder.tv_commentwho = (TextView) convertView.findViewById(R.id.tv_commentwho);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_replywho_name = (TextView) convertView.findViewById(R.id.tv_replywho_name);
			holder.tv_replycontent = (TextView) convertView.findViewById(R.id.tv_replycontent);
			holder.tv_replywho_time = (TextView) convertView.findViewById(R.id.tv_replywho_time);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReplyComment item = getItem(position);
		if(item != null){
			ImageTools.setHeadImage(holder.im_headimg, authorInfo.icon);
			// An empty nickname falls back to the username.
			holder.tv_writer.setText("".equals(authorInfo.nickname)?authorInfo.username:authorInfo.nickname);
			holder.tv_commentwho.setText("回复了：" + item.tonickname);
			holder.tv_time.setText(item.addtime);
			holder.tv_content.setText(item.message);
			holder.tv_replywho_name.setText(item.tonickname + ": ");
			// commentid and toreplyid must parse as integers, or this throws. A positive toreplyid
			// quotes that reply, and a zero toreplyid quotes the comment. Any other combination
			// makes no request, and a row bound to another item starts with the quoted fields
			// empty. Every bind, including
			// rebinds while scrolling, sends a new request.
			if (holder.tv_replycontent.getTag() != item) {
				// The tag is set before either request, so the tag captured inside the request
				// equals this item.
				holder.tv_replycontent.setTag(item);
				holder.tv_replycontent.setText("");
				holder.tv_replywho_time.setText("");
			}
			// For example, commentid "12" with toreplyid "7" fetches reply 7, and "12" with "0"
			// fetches comment 12.
			if(Integer.parseInt(item.commentid) > 0 && Integer.parseInt(item.toreplyid) > 0){
				initReplyListData(item.toreplyid, holder);
			}else if(Integer.parseInt(item.commentid) > 0 && Integer.parseInt(item.toreplyid) == 0){
				getCommentDetail(item.commentid, holder);		
			}
			// A new listener replaces the old one on each bind, so a recycled row opens the item
			// it now shows.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					CommentDetailActivity.launchActivity(ctx, item.commentid);
				}
			});
					
		}
		
		return convertView;
	}

	public void update(List<ReplyComment> replyComments) {
		if (replyComments != null) {
			// A null list is ignored. A different old list is emptied before the caller's list is
			// adopted and shown.
			if (this.replyComments != replyComments) {
				this.replyComments.clear();
			}
			this.replyComments = replyComments;
			notifyDataSetChanged();
		}
	}

}
