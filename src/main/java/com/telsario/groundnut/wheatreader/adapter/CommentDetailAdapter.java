/*
 * Lists the replies to one comment, each with nested sub-replies that are fetched lazily when the
 * row is first bound. Each reply is wrapped in a CommentDetailData holding its fetch flags, the
 * fetched children, their total count and a show-all toggle. getView starts the request, and the
 * success callback stores the result and calls notifyDataSetChanged, so the next bind draws the
 * children through showChildView. Reply and child clicks go to the OnChildItemClickListener, and
 * head clicks open WriterDetailActivity.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;
import com.telsario.groundnut.wheatreader.bean.ReplyComment;
import com.telsario.groundnut.wheatreader.http.request.CommentReplyListRequest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {

    private Context mContext;
    private OnChildItemClickListener childItemClickListener;

    public interface OnReplyCommentClickListener {
        public void click(int position, ReplyComment comment);
    }

    public interface OnChildItemClickListener {
        public void onItemClick(int position, String parentCommentId, ReplyComment reply);
    }

    /**
     * Per-row state that outlives recycled views. updateChildData asks for a fetch on the next
     * bind, and isLoadingChild stops a second request while one is pending. childCount stays -1
     * until a fetch succeeds, which keeps the child area hidden.
     */
    class CommentDetailData {
        boolean updateChildData = true;
        boolean isLoadingChild;
        boolean showAll;
        ReplyComment comment;

        List<ReplyComment> childComments;
        int ChildPageCount;
        int childPageIndex;
        int childCount = -1;
    }

    /**
     * Id of the comment whose replies are listed; it is sent with each child request and passed to
     * the listener when a row's reply button is tapped.
     */
    private String parentCommentId;

    public CommentDetailAdapter(Context context, String id) {
        mContext = context;
        parentCommentId = id;
    }

    private List<CommentDetailData> datalist;

    /**
     * Appends wrapped replies; a null list still creates an empty datalist and notifies, unlike
     * setData, which sets it to null.
     */
    public void addData(List<ReplyComment> list) {
        if (datalist == null) {
            datalist = new ArrayList<CommentDetailAdapter.CommentDetailData>();
        }
        if (list != null) {
            for (ReplyComment info : list)
            {
                CommentDetailData data = new CommentDetailData();
                data.comment = info;
                datalist.add(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the child rows from scratch on each call; without showAll only the first two are
     * inflated, so five fetched children show two until the toggle is set.
     */
    private void showChildView(boolean showAll, final int position, LinearLayout llChilds, final List<ReplyComment> childs) {

        llChilds.removeAllViews();
        if (childs != null && childs.size() > 0) {
            int count = childs.size();
            //只显示两条
            if (count > 2 && !showAll) {
                count = 2;
            }

            LayoutInflater mInflater = LayoutInflater.from(mContext);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            for (int i = 0; i < count; i++) {

                View view = mInflater.inflate(R.layout.comment_detail_item2,
                        null);

                TextView tvUserName = (TextView) view
                        .findViewById(R.id.tvUserName);

                tvUserName.setText(childs.get(i).nickname);
                // When userid is empty this fallback is kept; otherwise the nickname is preferred,
                // and "游客" plus userid is used only when the nickname is empty.
                String fromUser = "游客" + childs.get(i).userid + "：";
                if (!StringUtil.isEmpty(childs.get(i).userid)) {

                    String userName = "游客" + childs.get(i).userid;
                    if (!StringUtil.isEmpty(childs.get(i).nickname)) {
                        userName = childs.get(i).nickname;
                    }
                    fromUser = userName + "：";
                }

                //toUserStr格式  回复@XXX或者回复空
                String toUserStr = "";
                if (!StringUtil.isEmpty(childs.get(i).touserid)) {
                    toUserStr = "回复@";
                    String toName = "游客" + childs.get(i).touserid;

                    if (!StringUtil.isEmpty(childs.get(i).tonickname)) {
                        toName = childs.get(i).tonickname;
                    }
                    toUserStr = toUserStr + toName;
                }
                // The colon is added even when there is no target user, so message always starts
                // with "：" or "回复@name：".
                toUserStr = toUserStr + "：";
                String message = toUserStr + childs.get(i).message;
                String time = " " + childs.get(i).addtime;
                // Span bounds come from the piece lengths. For example, fromUser "Ann：" (4 chars)
                // and message "回复@Bob：hi" (9 chars) style the name over 0–4, the comment over 4–13
                // and the time from 13 to the end.
                SpannableString msp = new SpannableString(fromUser + message + time);
                //名字
                msp.setSpan(
                        new TextAppearanceSpan(mContext, R.style.styleName), 0,
                        fromUser.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //评论
                msp.setSpan(
                        new TextAppearanceSpan(mContext, R.style.styleComment), fromUser.length(),
                        fromUser.length() + message.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //时间
                msp.setSpan(
                        new TextAppearanceSpan(mContext, R.style.styleTime), fromUser.length() + message.length(),
                        fromUser.length() + message.length() + time.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvContent = (TextView) view
                        .findViewById(R.id.tvConent);

                tvContent.setText(msp, TextView.BufferType.SPANNABLE);

                view.setTag(i);
                // The loop variable cannot be captured, so a final copy is taken; the click
                // reports this child together with its row position.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the row reply's own id as the parent id, whereas the row's reply
                        // button passes parentCommentId.
                        if (childItemClickListener != null) {
                            childItemClickListener.onItemClick(position,
                                    datalist.get(position).comment.id, childs.get(index));
                        }
                    }
                });
                llChilds.addView(view);
            }
        }
    }

    @Override
    public int getCount() {

        return datalist != null ? datalist.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return datalist != null ? datalist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.comment_detail_item1, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.ivType = (ImageView) convertView.findViewById(R.id.ivType);
            holder.tvComment = (TextView) convertView
                    .findViewById(R.id.tvComment);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvReading = (TextView) convertView
                    .findViewById(R.id.tvReading);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
            holder.tvShowAll = (TextView) convertView
                    .findViewById(R.id.tvShowAll);

            holder.llChilds = (LinearLayout) convertView
                    .findViewById(R.id.llChilds);
            holder.llShowChild = (LinearLayout) convertView.findViewById(R.id.llChild);

            // The listener is attached once per inflated view, so the row it acts on is read from
            // the tag, which getView resets to the current position on every bind.
            holder.tvShowAll.setTag(0);
            holder.tvShowAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Flips the stored showAll flag and redraws; the child rows are rebuilt on the
                    // next bind.
                    int x = (Integer) v.getTag();
                    datalist.get(x).showAll = !datalist.get(x).showAll;
                    notifyDataSetChanged();
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvShowAll.setTag(position);

        final CommentDetailData cdd = datalist.get(position);

        ImageTools.setHeadImage(holder.ivHead, cdd.comment.icon);
        // Every branch sets the badge because views are recycled. setImageLevel picks the drawable
        // level from the user's level, and null clears a badge left by a previous row.
        if ("author".equals(cdd.comment.usertype)) {
            holder.ivType.setImageResource(R.drawable.icon_author);
        } else if ("owner".equals(cdd.comment.usertype)) {
            holder.ivType.setImageResource(R.drawable.icon_official);
        } else {
            if (cdd.comment.levelinfo != null) {
                holder.ivType.setImageResource(R.drawable.user_img_level);
                holder.ivType.setImageLevel(cdd.comment.levelinfo.getLevel());
            } else {
                holder.ivType.setImageDrawable(null);
            }
        }
        holder.tvComment.setText(cdd.comment.message);
        holder.tvTime.setText(cdd.comment.addtime);

        if (StringUtil.isEmpty(cdd.comment.nickname)) {
            holder.tvName.setText("游客" + cdd.comment.userid);
        } else {
            holder.tvName.setText(cdd.comment.nickname);
        }
        holder.tvReading.setText("");

        // Children are cleared and the area hidden first, so a recycled row never shows another
        // reply's children while this one is still loading.
        holder.llChilds.removeAllViews();
        holder.llShowChild.setVisibility(View.GONE);

        // Fires at most one request per row at a time. On failure only isLoadingChild is reset, so
        // updateChildData stays true and the next bind retries.
        if (cdd.updateChildData && !cdd.isLoadingChild) {
            cdd.isLoadingChild = true;
            CommentReplyListRequest request = new CommentReplyListRequest();
            request.getReplyComments(parentCommentId, cdd.comment.id, 1, 10,
                    new CommentReplyListRequest.ReplyCommentsListener() {

                        @Override
                        public void onSuccess(int code, String msg,
                                              int totalRows, int pageIndex,
                                              List<ReplyComment> data) {
                            // Stores the fetched children and totalRows, clears both flags, then
                            // notifies so the row rebinds through the else branch below.
                            cdd.childComments = data;
                            cdd.updateChildData = false;
                            cdd.isLoadingChild = false;
                            cdd.childCount = totalRows;
                            cdd.childPageIndex = pageIndex;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            cdd.isLoadingChild = false;
                        }
                    });
        } else {

            // childCount is the total reported with the response, not the fetched list size. Below
            // 3 every child fits in the two-row preview, so the toggle is hidden, and once showAll
            // is set the toggle hides itself.
            if (cdd.childCount > 0) {

                holder.llShowChild.setVisibility(View.VISIBLE);
                if (cdd.childCount < 3) {
                    holder.tvShowAll.setVisibility(View.GONE);
                } else {
                    if (cdd.showAll) {
                        holder.tvShowAll.setVisibility(View.GONE);
                    } else {
                        holder.tvShowAll.setVisibility(View.VISIBLE);
                    }
                }
                showChildView(cdd.showAll, position, holder.llChilds, cdd.childComments);
            } else {
                holder.llShowChild.setVisibility(View.GONE);
            }
        }

        // Listeners are reattached on each bind so they use this row's position and data rather
        // than those of the row the view last showed.
        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childItemClickListener != null) {
                    childItemClickListener.onItemClick(position, parentCommentId, datalist.get(position).comment);
                }
            }
        });
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriterDetailActivity.LauncherActivity(mContext, cdd.comment.userid);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView ivHead;
        ImageView ivType;
        TextView tvName;
        TextView tvTime;
        TextView tvComment;
        TextView tvReading;
        TextView tvReply;
        TextView tvShowAll;
        LinearLayout llChilds;
        LinearLayout llShowChild;
    }

    class ChildViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvComment;
    }

    /**
     * Replaces all rows with fresh wrappers, resetting every fetch flag so children are requested
     * again; null empties the list.
     */
    public void setData(List<ReplyComment> list) {
        if (list != null) {
            datalist = new ArrayList<CommentDetailAdapter.CommentDetailData>();
            for (ReplyComment info : list) {
                CommentDetailData data = new CommentDetailData();
                data.comment = info;
                datalist.add(data);
            }
        } else {
            datalist = null;
        }

        notifyDataSetChanged();
    }

    /**
     * Changes the id used by later child requests and reply callbacks; rows already loaded keep
     * their fetched children.
     */
    public void setCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        this.childItemClickListener = listener;
    }

    /**
     * Marks one row for a fresh child fetch on its next bind; position must be within the current
     * list.
     */
    public void updataChildComment(int position) {
        datalist.get(position).updateChildData = true;
        notifyDataSetChanged();
    }
}
