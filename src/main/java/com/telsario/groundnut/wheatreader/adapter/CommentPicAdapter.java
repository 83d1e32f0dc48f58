/*
 * Binds comments that may carry images to rows with an avatar, name, reward or comment text, like
 * and reply counts, a role or level badge and an image grid. Row taps and like taps share
 * ItemClick, which dispatches on the clicked view's id, either to open the detail screen or to
 * call good. Tapping the avatar opens the commenter's profile, and tapping the grid opens the
 * image pager at the tapped index. The list can be replaced through update or setData, grown
 * through addData and read through getData. good needs login and refreshes all rows after a
 * successful like.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommentDetailActivity;
import com.telsario.groundnut.wheatreader.activity.ImagePagerActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.http.request.PraiseRequest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 带图片的社区评论适配器
 */
public class CommentPicAdapter extends BaseAdapter {
	private Activity cxt;
	private LayoutInflater inflater;
	private List<Comment> mList = new ArrayList<Comment>();
	private DisplayImageOptions option;
	private String bookAuthorId = "";

	public CommentPicAdapter(Activity cxt) {
		this.cxt = cxt;
		inflater = LayoutInflater.from(cxt);
	}

	/**
	 * Appends to the current list, first creating one if setData left it null; the argument must
	 * not be null, because addAll would throw.
	 */
	public void addData(List<Comment> data) {
		if (mList == null)
			mList = new ArrayList<Comment>();
		mList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so the caller's changes appear on the
	 * next refresh.
	 */
	public List<Comment> getData() {
		return mList;
	}

	@Override
	public Comment getItem(int position) {
		// Returns null when the list is null or empty.
		if (mList != null && mList.size() > 0) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView tvName, tvComment, tvPraiseNum, tvCommentNum, tvCommentTime,tvRewards,tvRewardsTag;
		ImageView ivHead, ivLevel,ivSupter;
		MyGridView gdPic;
		LinearLayout llRewards;
		RelativeLayout rlItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_comment_item2, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tvComment);
			holder.tvPraiseNum = (TextView) convertView
					.findViewById(R.id.tvPraiseNum);
			holder.tvCommentNum = (TextView) convertView
					.findViewById(R.id.tvCommentNum);
			holder.tvCommentTime = (TextView) convertView
					.findViewById(R.id.tvCommentTime);
			holder.tvRewards=(TextView) convertView
					.findViewById(R.id.tvRewards);
			holder.tvRewardsTag=(TextView) convertView
					.findViewById(R.id.tvRewardsTag);
			holder.llRewards=(LinearLayout) convertView
					.findViewById(R.id.llRewards);
			holder.ivSupter=(ImageView) convertView
					.findViewById(R.id.ivSuper);
			holder.gdPic = (MyGridView) convertView.findViewById(R.id.gdPic);
			holder.rlItem = (RelativeLayout) convertView
					.findViewById(R.id.llItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Comment data = getItem(position);

		// The row and the like count both get an ItemClick for this comment and position; which
		// action runs depends on the id of the view that was clicked.
		holder.rlItem.setOnClickListener(new ItemClick(data, position));
		ImageTools.setHeadImage(holder.ivHead, data.getIcon());
		// Opens the commenter's profile, keyed by the comment's user id.
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriterDetailActivity.LauncherActivity(cxt, data.getUserid());
			}
		});
		holder.tvName.setText(data.getNickname());
		// A positive props count shows the reward block, built from the author, the count and the
		// prop name, with the message beneath it. Otherwise only the comment text shows, and both
		// branches set visibility so recycled rows stay consistent.
		if(data.getProps_count()>0){
			//打赏
			holder.llRewards.setVisibility(View.VISIBLE);
			holder.tvComment.setVisibility(View.GONE);
			holder.tvRewards.setText("打赏:   “"+data.getAuthor()+ "”   "+data.getProps_count()+"个   “"+data.getProps_name()+"”");
			holder.tvRewardsTag.setText(data.getMessage());
		}else{
			holder.llRewards.setVisibility(View.GONE);
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvComment.setText(data.getMessage());
		}

		// Only "yes" gives the active icon, drawn to the left of the count text.
		if ("yes".equals(data.getGood_status())) {
			holder.tvPraiseNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goodact, 0, 0, 0);
		} else {
			holder.tvPraiseNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good, 0, 0, 0);
		}
		
		holder.tvPraiseNum.setText(String.valueOf(data.getGoodCount()));
		holder.tvPraiseNum.setOnClickListener(new ItemClick(data, position));
		holder.tvCommentNum.setText(String.valueOf(data.getReplyCount()));
		holder.tvCommentTime.setText(data.getAddtime());

		//判断是否是作者的评论
		holder.ivSupter.setVisibility(View.GONE);
		// The star is reset on each bind because rows are recycled. The checks run official, then
		// book author, then level; with no level info the icon is cleared while the view stays
		// visible.
		if("owner".equals(data.getUsertype())){//官方
			holder.ivLevel.setImageResource(R.drawable.icon_official);//官方
		}else{
			if(bookAuthorId.equals(data.getUserid())){//作者
				holder.ivLevel.setImageResource(R.drawable.icon_author);//作者
				holder.ivSupter.setVisibility(View.VISIBLE);
			}else{
				if(data.getLevelinfo()!=null){
					holder.ivLevel.setImageResource(R.drawable.user_img_level);
					holder.ivLevel.setImageLevel(data.getLevelinfo().getLevel());
				}else{
					holder.ivLevel.setImageDrawable(null);
				}
			}
		}
		// The grid shows only when the comment has at least one file. A new PicAdapter is set on
		// every bind, and a tap opens the pager on the full file list starting at the tapped
		// index.
		if (data.getFileinfo() != null && data.getFileinfo().size() > 0) {
			holder.gdPic.setVisibility(View.VISIBLE);
			holder.gdPic.setAdapter(new PicAdapter(cxt, data.getFileinfo()));
			holder.gdPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
										int postion, long id) {
					ImagePagerActivity.LuanchActivity(cxt, data.getFileinfo(),
							postion);
				}
			});
		} else {
			holder.gdPic.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keeps the comment together with its list position, which is passed on when the detail screen
	 * opens.
	 */
	private class ItemClick implements View.OnClickListener {
		private Comment comment;
		private int position;

		public ItemClick(Comment data, int position) {
			this.comment = data;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A null comment ignores the click; ids other than the two handled fall through with
			// no action.
			if (comment != null) {
				switch (v.getId()) {
				case R.id.tvPraiseNum:
					good(comment);
					break;
				case R.id.llItem:
					CommentDetailActivity.launchActivity(cxt,comment,position);
					break;
				}
			}
		}
	}

	/**
	 * Requires login. The response is applied only when isGood is 1, to the comment the request
	 * was made for.
	 */
	private void good(final Comment comment) {
		// When logged out it shows a toast and opens login with request code 1, and sends no
		// request.
		if (!ChatReaderApplication.isLogin) {
			ToolUtil.Toast(cxt, "请先登录");
			LoginActivity.LauncherActivity(cxt, 1);
		} else {
			PraiseRequest request = new PraiseRequest();
			RequestParams params = new RequestParams();
			params.put("CommentId", comment.getId());
			params.put("UN", ChatReaderApplication.userInfo.username);
			request.post("http://api.reader.example/Product/Comment/Good/ModifyStatus.aspx", params,
					new PraiseRequest.PraiseListener() {

						@Override
						public void success(int isGood, String msg) {
							// The stored count rises by one, for example 7 to 8, and the status
							// becomes yes. notifyDataSetChanged then rebinds the visible rows, so
							// the like icon follows.
							if (isGood == 1) {
								int goodcount = comment.getGood_count() + 1;
								comment.setGood_count(goodcount);
								comment.setGood_status("yes");
								notifyDataSetChanged();
							}
						}

						@Override
						public void fail(int code, String msg) {
							ToolUtil.Toast(cxt, msg);
						}
					});
		}
	}

	/**
	 * Null is ignored; otherwise the currently held list is emptied, then replaced by the
	 * argument.
	 */
	public void update(List<Comment> list) {
		if (list != null) {
			if (this.mList != null)
				this.mList.clear();
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike update, this accepts null and leaves the old list untouched; a null list makes
	 * getCount return 0.
	 */
	public void setData(List<Comment> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * A null id keeps the previous value.
	 */
	public void setAuthorId(String bookid) {
		if (bookid != null) {
			this.bookAuthorId = bookid;
		}
	}
}
