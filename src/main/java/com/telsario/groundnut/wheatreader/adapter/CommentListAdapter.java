/*
 * Binds community comments to list rows. Each row shows a name, either a reward line or plain
 * comment text, like and reply counts, a role or level badge and an avatar. Rows are recycled
 * through a ViewHolder kept as the view's tag, so every bind resets the visibility and images an
 * earlier comment may have changed. update supplies the list and setAuthorId the id that marks the
 * book author's comments. Tapping the like area goes through praise, which needs login and changes
 * the count and icon in place after a successful request; tapping the comment area opens the
 * detail screen.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommentDetailActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.http.request.PraiseRequest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.HorizontalListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 社区评论适配器
 */
public class CommentListAdapter extends BaseAdapter {
	private Context cxt;
	private LayoutInflater inflater;
	private List<Comment> mList = new ArrayList<Comment>();
	/**
	 * Compared with each comment's user id to choose the author badge. It starts empty and
	 * setAuthorId never stores null, so the equals call in getView always has a receiver.
	 */
	private String bookAuthorId="";

	public CommentListAdapter(Context cxt) {
		this.cxt = cxt;
		inflater = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}


	@Override
	public Comment getItem(int position) {
		// Returns null only for an empty list; ListView asks getView only for positions below
		// getCount, so binding always gets a comment.
		if(mList!=null&&mList.size()>0){
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView ivHead, ivLevel,ivGood,ivSupter;
		TextView tvName, tvComment, tvPraiseNum, tvCommentNum,tvPraise,tvPraiseMsg,
				tvCommentTime,tvRecentRead;
		LinearLayout llPraise,llComment;
		HorizontalListView hlvCommentImg;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its child views are looked up once; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_comment_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
			holder.ivGood=(ImageView) convertView.findViewById(R.id.ivGood);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPraise= (TextView) convertView.findViewById(R.id.tvPromise);
			holder.tvPraiseMsg= (TextView) convertView.findViewById(R.id.tvPromiseMsg);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			holder.tvPraiseNum = (TextView) convertView.findViewById(R.id.tvPraiseNum);
			holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
			holder.tvRecentRead=(TextView) convertView.findViewById(R.id.tvRecentRead);
			holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
			holder.llPraise= (LinearLayout) convertView.findViewById(R.id.llPraise);
			holder.llComment=(LinearLayout) convertView.findViewById(R.id.llComment);
			holder.hlvCommentImg= (HorizontalListView) convertView.findViewById(R.id.hlvCommentImg);
			holder.ivSupter=(ImageView) convertView.findViewById(R.id.ivSuper);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Comment data=getItem(position);
		holder.tvName.setText(StringUtil.isNotBlank(data.getNickname())?data.getNickname():"游客");
		//打赏
		if(data.getProps_count()>0){
			// A positive props count switches the row to reward mode: the reward line and its
			// message show and the plain comment text hides. The else branch does the reverse, so
			// a recycled row never shows both.
			holder.tvPraise.setVisibility(View.VISIBLE);
			holder.tvPraiseMsg.setVisibility(View.VISIBLE);
			holder.tvComment.setVisibility(View.GONE);
			//打赏:“大佬”1个“月票”
			String szToast = String.format(cxt.getResources().getString(R.string.promise_toast),
					data.getAuthor(), data.getProps_count(), data.getProps_name());
			// The format string receives the author, the count and the prop name in that order,
			// and Html.fromHtml renders any markup the resource contains.
			holder.tvPraise.setText(Html.fromHtml(szToast));
			holder.tvPraiseMsg.setText(data.getMessage());
		}else{
			holder.tvComment.setVisibility(View.VISIBLE);
			//评论
			holder.tvComment.setText(data.getMessage());
			holder.tvPraise.setVisibility(View.GONE);
			holder.tvPraiseMsg.setVisibility(View.GONE);
		}
		holder.tvPraiseNum.setText(String.valueOf(data.getGoodCount()));
		holder.tvCommentNum.setText(String.valueOf(data.getReplyCount()));
		holder.tvRecentRead.setText(data.getRecentRead());
		holder.tvCommentTime.setText(data.getAddtime());
		//判断点赞状态
		if(StringUtil.isNotBlank(data.getGood_status())){
			// Only the exact value "yes" lights the like icon; a blank, null or any other status
			// shows the plain icon.
			if("yes".equals(data.getGood_status())){
				holder.ivGood.setImageResource(R.drawable.goodact);
			}else{
				holder.ivGood.setImageResource(R.drawable.good);
			}
		}else{
			holder.ivGood.setImageResource(R.drawable.good);
		}
		//判断是否是作者的评论
		holder.ivSupter.setVisibility(View.GONE);
		// Both badges are reset first because a recycled row may still carry the author star or a
		// hidden level icon from an earlier comment.
		holder.ivLevel.setVisibility(View.VISIBLE);
		// The checks run in order: official, then book author, then level. An official account
		// never gets the author star, even when its id matches bookAuthorId.
		if("owner".equals(data.getUsertype())){//官方
			holder.ivLevel.setImageResource(R.drawable.icon_official);//官方
		}else{
			if(bookAuthorId.equals(data.getUserid())){//作者
				holder.ivLevel.setImageResource(R.drawable.icon_author);//作者
				holder.ivSupter.setVisibility(View.VISIBLE);
			}else{
				if(data.getLevelinfo()!=null){
					holder.ivLevel.setImageResource(R.drawable.user_img_level);
					// Sets the image level to the user's level, which a level-aware drawable uses
					// to choose what it shows.
					holder.ivLevel.setImageLevel(data.getLevelinfo().getLevel());
				}else{
					//没有等级信息，隐藏
                    holder.ivLevel.setVisibility(View.GONE);
				}
			}
		}
		// New listeners are attached on every bind, so a recycled row acts on the comment it
		// currently shows.
		holder.llPraise.setOnClickListener(new PraiseOnClickListener(holder.tvPraiseNum,holder.ivGood,data));
		holder.llComment.setOnClickListener(new CommentOnClickListener(data));
		ImageTools.setHeadImage(holder.ivHead,data.getIcon());
		return convertView;
	}

	/**
	 * When logged out it shows a toast and opens login, casting the context to Activity, so that
	 * path needs an adapter built with an Activity. When logged in it posts the user name and
	 * comment id. On success the local count rises by one (4 becomes 5), the status becomes yes,
	 * and the two passed views are updated directly rather than through notifyDataSetChanged. On
	 * failure the server message is toasted.
	 */
	private void praise(final TextView tvPraise, final ImageView ivGood, final Comment data){
		if (!ChatReaderApplication.isLogin) {
			ToolUtil.Toast(cxt, "请先登录");
			LoginActivity.LauncherActivity((Activity) cxt, 1);
		} else {
			RequestParams params = new RequestParams();
			params.put("UN", ChatReaderApplication.userInfo.username);
			params.put("CommentId", data.getId());
			PraiseRequest request = new PraiseRequest();
			request.post("http://api.reader.example/Product/Comment/Good/ModifyStatus.aspx", params, new PraiseRequest.PraiseListener() {
				@Override
				public void success(int result, String msg) {
					data.setGoodCount(data.getGoodCount()+1);
					data.setGood_status("yes");
					tvPraise.setText(String.valueOf(data.getGoodCount()));
					ivGood.setImageResource(R.drawable.goodact);
				}

				@Override
				public void fail(int code, String msg) {
					ToolUtil.Toast(cxt, msg);
				}
			});
		}
	}

	private class PraiseOnClickListener implements View.OnClickListener{
		private TextView mparise;
		private ImageView mgood;
		private Comment mdata;

		public PraiseOnClickListener(TextView parise, ImageView good, Comment data){
			mparise=parise;
			mgood=good;
			mdata=data;
		}
		@Override
		public void onClick(View v) {
			praise(mparise, mgood, mdata);
		}
	}

	private  class CommentOnClickListener implements View.OnClickListener{
		private Comment mdata;
		public CommentOnClickListener(Comment data){
			mdata=data;
		}

		@Override
		public void onClick(View v) {
			CommentDetailActivity.launchActivity(cxt,mdata);
		}
	}

	/**
	 * Null is ignored. A different list first empties the one held before, then replaces it;
	 * passing the same list again keeps its contents and only refreshes the rows.
	 */
	public void update(List<Comment> list){
		if(list!=null){
			 if(this.mList!=list){
				 this.mList.clear();
			 }
			 this.mList=list;

			 notifyDataSetChanged();
		}
	}

	/**
	 * A null id keeps the previous value.
	 */
	public void setAuthorId(String authorId){
		if (authorId != null)
			bookAuthorId=authorId;
	}
}
