/*
 * Shows one comment with its replies and likes, and lets a logged-in user reply to it or like it.
 * The comment comes whole through the intent, or as an id that getCommentDetail resolves first.
 * Either way, initComment fills the list header, initPraise loads the liker avatars and
 * getReplyComments pages replies into the adapter. The fields replyParentId, replyComment and
 * updataPosition hold the reply target picked by tapping a child item, and they are cleared after
 * each send attempt. When the screen was started with a list position, onDestroy broadcasts the
 * updated like and reply counts.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.CommentDetailAdapter;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.bean.ReplyComment;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.CommentDetailRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentReplyListRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.PraiseListRequest;
import com.telsario.groundnut.wheatreader.http.request.PraiseRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class CommentDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private XListView lvComment;
    private EditText editComment;
    private View header;
    private TextView tvComment, tvUsetCommentCount, tvCommentOrder, tvGood;
    private Comment comment;
    private CommentDetailAdapter cAdapter;
    private Activity mContext;
    private ImageView ivHead;
    private LinearLayout llGood;
    /**
     * Adapter position of the reply being answered, or -1 when the top comment is the target;
     * replyComment's success path uses it to choose between updating one child in place and
     * reloading page 1.
     */
    private int updataPosition = -1;
    /**
     * Taken from the intent extra, or overwritten with comment.getId() when a Comment was passed,
     * so both launch paths end with an id for the reply and praise requests.
     */
    private String commentID;
    private ReplyComment replyComment;
    /**
     * Non-empty only while a child reply is selected; onClick checks it to send either "0" or
     * replyComment.id as the parent.
     */
    private String replyParentId;
    /**
     * Last reply page requested: onLoadMore increments it before requesting, onRefresh resets it
     * to 1, and a failed later page rolls it back.
     */
    private int pageIndex = 1;

    /**
     * Starts the screen with only an id, so onCreate must fetch the comment through
     * getCommentDetail before anything is shown.
     */
    public static void launchActivity(Context context, String commentID) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("commentID", commentID);
        context.startActivity(intent);
    }

    /**
     * Passes the full Comment as a Serializable extra, so the detail request is skipped; no
     * position is set, so onDestroy sends no broadcast.
     */
    public static void launchActivity(Context context, Comment comment) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("Comment", comment);
        context.startActivity(intent);
    }

    /**
     * Adds the caller's list position, which is the only case in which onDestroy broadcasts the
     * changed counts (position 0 or more).
     */
    public static void launchActivity(Context context, Comment comment,
                                      int position) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("Comment", comment);
        intent.putExtra("CommentPosition", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_layout, true);
        setActivityTitle("评论详情");
        mContext = this;
        // Both extras are read; when a Comment is present it wins and its id replaces commentID.
        comment = (Comment) getIntent().getSerializableExtra("Comment");
        commentID = getIntent().getStringExtra("commentID");
        // initView must run first because both branches below use cAdapter, tvComment and the
        // header views it creates.
        initView();
        // With neither a Comment nor a non-blank id there is nothing to load, so the screen toasts
        // and closes.
        if (comment == null) {
            if (StringUtil.isNotBlank(commentID)) {
                cAdapter.setCommentId(commentID);
                getCommentDetail();
            } else {
                ToolUtil.Toast(getApplicationContext(), "评论数据加载失败");
                finish();
            }
        } else {
            commentID = comment.getId();
            initComment(comment);
            initPraise();
            cAdapter.setCommentId(commentID);
            getReplyComments(1);
            tvComment.setFocusable(true);
            tvComment.requestFocus();
        }
    }

    /**
     * Fetches the comment by id, then runs the same header, praise and first-page steps as
     * onCreate's Comment branch; pull-to-refresh also calls it.
     */
    private void getCommentDetail() {
        new CommentDetailRequest().getCommentDetail(commentID,
                new CommentDetailRequest.ChangeMessageListener() {

                    @Override
                    public void success(int code, Comment comment) {
                        // The parameter shadows the field; the else branch stores it so later
                        // handlers for send, like and onDestroy see the loaded comment.
                        if (comment == null) {
                            ToolUtil.Toast(getApplicationContext(), "评论数据加载失败");
                            finish();
                            return;
                        } else {
                            CommentDetailActivity.this.comment = comment;
                            initComment(comment);
                            initPraise();
                            getReplyComments(1);
                            dismissLoading();
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        dismissLoading();
                        // A refresh may have started this request, so the refresh indicator is
                        // stopped here as well as the loading dialog.
                        lvComment.stopRefresh();
                        ToolUtil.Toast(getApplicationContext(), "评论数据加载失败");
                    }
                });
    }

    /**
     * Appends one avatar per liking user to llGood; initPraise clears llGood just before calling
     * this.
     */
    private void getPraiseList() {
        new PraiseListRequest().getPraiseList(comment.getId(),
                new DataLoadedListener() {
                    @Override
                    public void onSuccess(String status, String msg, Object data) {
                        // The data is cast unchecked to a list of UserInfo; a null or empty list
                        // leaves the row unchanged.
                        List<UserInfo> list = (List<UserInfo>) data;
                        if (list == null || list.size() <= 0) {
                            return;
                        } else {
                            // Size and margin come from ToolUtil.pxTOdp applied to 30 and 10, and
                            // one LayoutParams instance is shared by every avatar added in this
                            // loop.
                            int width = ToolUtil.pxTOdp(CommentDetailActivity.this, 30);
                            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width, width);
                            mLayoutParams.leftMargin = ToolUtil.pxTOdp(CommentDetailActivity.this, 10);
                            for (UserInfo info : list) {
                                ImageView mImageView = new ImageView(CommentDetailActivity.this);
                                ImageTools.setHeadImage(mImageView, info.icon);
                                llGood.addView(mImageView, mLayoutParams);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String status, String msg, int lastPageNo, Object data) {
                    }

                    @Override
                    public void onFailure(String status, String msg) {
                    }
                });
    }

    /**
     * Requests 20 replies per page for commentID. Page 1 replaces the adapter data and later pages
     * append. Load-more stays enabled only while pageCount exceeds the page just loaded: with
     * pageCount 3, page 2 keeps it on and page 3 turns it off.
     */
    private void getReplyComments(final int pageIndex) {
        new CommentReplyListRequest().getReplyComments(commentID, pageIndex, 20,
                new CommentReplyListRequest.ReplyCommentsListener() {

                    @Override
                    public void onSuccess(int code, String msg, int count,
                                          int pageCount, List<ReplyComment> list) {
                        // Any other code leaves the data and the load-more state unchanged, but
                        // both indicators are still stopped below.
                        if (code == 1) {
                            if (pageIndex == 1) {
                                cAdapter.setData(list);
                            } else {
                                cAdapter.addData(list);
                            }
                            if (pageCount > pageIndex) {
                                lvComment.setPullLoadEnable(true);
                            } else {
                                lvComment.setPullLoadEnable(false);
                            }
                        }
                        lvComment.stopLoadMore();
                        lvComment.stopRefresh();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The rollback applies only past page 1, and only if no later request has
                        // moved the field meanwhile. So after page 3 fails the field returns to 2,
                        // and the next load-more asks for page 3 again.
                        if (pageIndex > 1 && CommentDetailActivity.this.pageIndex == pageIndex) {
                            CommentDetailActivity.this.pageIndex--;
                        }
                        lvComment.stopLoadMore();
                        lvComment.stopRefresh();
                    }
                });
    }

    /**
     * Inflates the header, wires the clicks and installs the adapter; every data callback writes
     * into the views set here.
     */
    private void initView() {
        header = LayoutInflater.from(this).inflate(
                R.layout.comment_detail_header, null);
        // tvRight comes from BaseActivity; this activity becomes its click listener.
        tvRight.setBackgroundResource(R.drawable.me_on);
        tvRight.setOnClickListener(this);
        header.findViewById(R.id.tvGood).setOnClickListener(this);
        findViewById(R.id.tvSendComment).setOnClickListener(this);
        header.findViewById(R.id.rlcomment).setOnClickListener(this);
        llGood = (LinearLayout) header.findViewById(R.id.llGoodUsers);
        tvGood = (TextView) header.findViewById(R.id.tvGood);
        lvComment = (XListView) findViewById(R.id.lvComment);
        tvComment = (TextView) header.findViewById(R.id.tvComment);
        tvComment.setFocusable(true);
        tvComment.requestFocus();
        tvUsetCommentCount = (TextView) header
                .findViewById(R.id.tvUserCommentCount);
        tvCommentOrder = (TextView) header.findViewById(R.id.tvOrder);
        tvCommentOrder.setOnClickListener(this);
        editComment = (EditText) findViewById(R.id.editComment);
        ivHead = (ImageView) header.findViewById(R.id.ivCover);
        // Starts with null data; getReplyComments fills it.
        cAdapter = new CommentDetailAdapter(this, null);
        // Tapping a reply inside the adapter makes it the reply target. The next send uses its id
        // as parent and, on success, updates that position in place. The hint shows the nickname,
        // or the user id when the nickname is blank.
        cAdapter.setOnChildItemClickListener(new CommentDetailAdapter.OnChildItemClickListener() {

            @Override
            public void onItemClick(int position, String parentId,
                                    ReplyComment replyComment) {
                CommentDetailActivity.this.replyComment = replyComment;
                CommentDetailActivity.this.replyParentId = parentId;
                CommentDetailActivity.this.updataPosition = position;
                editComment
                        .setHint("回复"
                                + (StringUtil.isNotBlank(replyComment.nickname) ? replyComment.nickname
                                : replyComment.userid) + ":");
            }
        });
        // The header holds the top comment's views, so they scroll together with the reply list.
        lvComment.addHeaderView(header);
        lvComment.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getCommentDetail();
                pageIndex = 1;
                getReplyComments(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request; getReplyComments' failure handler undoes it.
                pageIndex++;
                getReplyComments(pageIndex);
            }
        });
        lvComment.setAdapter(cAdapter);
        // Load-more stays off until a reply page reports that more pages exist.
        lvComment.setPullLoadEnable(false);
    }

    /**
     * Fills the header from the comment. The "owner" user type gets the official icon; otherwise,
     * when levelinfo is present, the level drawable is shown and the level is selected through the
     * image level. A "yes" good status shows the filled like icon.
     */
    private void initComment(Comment comment) {
        ImageTools.setHeadImage(ivHead, comment.getIcon());
        ((TextView) header.findViewById(R.id.tvName)).setText(comment
                .getNickname());
        ((TextView) header.findViewById(R.id.tvComment)).setText(comment
                .getMessage());
        ((TextView) header.findViewById(R.id.tvTime)).setText("楼主   "
                + comment.getAddtime());
        tvUsetCommentCount.setText("用户评论(" + comment.getReply_count() + ")");
        ImageView ivType = (ImageView) header.findViewById(R.id.ivType);
        if ("owner".equals(comment.getUsertype())) {
            ivType.setImageResource(R.drawable.icon_official);
        } else {
            if (comment.getLevelinfo() != null) {
                ivType.setImageResource(R.drawable.user_img_level);
                ivType.setImageLevel(comment.getLevelinfo().getLevel());
            }
        }
        if ("yes".equals(comment.getGood_status())) {
            tvGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goodact,
                    0, 0, 0);
        } else {
            tvGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good, 0,
                    0, 0);
        }
        // With props, the reward row replaces tvComment and the message moves into tvRewardsTag;
        // for example, a props_count of 3 yields a line with the author, 3 and the prop name.
        if (comment.getProps_count() > 0) {
            header.findViewById(R.id.llRewards).setVisibility(View.VISIBLE);
            tvComment.setVisibility(View.GONE);
            ((TextView) header.findViewById(R.id.tvRewards))
                    .setText("打赏:   “"
                            + comment.getAuthor()
                            + "”   "
                            + comment.getProps_count()
                            + "个   “"
                            + comment.getProps_name()
                            + "”");
            ((TextView) header.findViewById(R.id.tvRewardsTag)).setText(comment
                    .getMessage());
        } else {
            header.findViewById(R.id.llRewards).setVisibility(View.GONE);
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(comment.getMessage());
        }
    }

    /**
     * Runs only when the like count is above 0: it shows the like row, sets the count text, clears
     * old avatars and reloads them. At zero the row keeps its layout visibility.
     */
    private void initPraise() {
        if (comment.getGood_count() > 0) {
            header.findViewById(R.id.rlGood).setVisibility(View.VISIBLE);
            tvGood.setText(comment.getGood_count() + "个人赞");
            llGood.removeAllViews();
            getPraiseList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the top comment clears any selected reply, so the next send targets the
            // comment itself.
            case R.id.rlcomment:
                replyParentId = null;
                replyComment = null;
                updataPosition = -1;
                editComment.setHint("回复评论");
                break;
            case R.id.tvSendComment:
                // Send and like both require login; login() otherwise opens the login screen and
                // the action is skipped.
                if (login()) {
                    if (StringUtil.isEmpty(editComment.getText().toString())) {
                        ToolUtil.Toast(this, "请填写回复内容!");
                        return;
                    }
                    // An empty replyParentId means a top-level reply with parent "0". Otherwise
                    // the parent is the selected reply's id, and replyComment is set together with
                    // replyParentId by the item click.
                    if (StringUtil.isEmpty(replyParentId)) {
                        replyComment(comment.getId(), "0", editComment.getText()
                                .toString());
                    } else {
                        replyComment(comment.getId(), replyComment.id,
                                editComment.getText().toString());
                    }
                }
                break;
            case R.id.tvGood:
                if (login()) {
                    Good(comment.getId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the global ChatReaderApplication.isLogin flag; when it is false, it toasts, launches
     * LoginActivity with 1 and returns false so the caller does nothing.
     */
    private boolean login() {
        if (!ChatReaderApplication.isLogin) {
            ToolUtil.Toast(mContext, "请先登录");
            LoginActivity.LauncherActivity(mContext, 1);
            return false;
        }
        return true;
    }

    /**
     * Sends the reply. On status "1" it raises the local reply count and the header label, then
     * refreshes one adapter child when a reply was selected, or else reloads page 1. Success and
     * failure both clear the reply target and the input, so the next send defaults to top level.
     */
    private void replyComment(String commentId, String parentId, String content) {
        new CommentRequest(new DataLoadedListener() {

            @Override
            public void onSuccess(String status, String msg, Object data) {
                hideInPutKey();
                if (status.equals("1")) {
                    // The count is raised locally rather than refetched, for example from 4 to 5;
                    // onDestroy later broadcasts this value.
                    comment.setReply_count(comment.getReply_count() + 1);
                    tvUsetCommentCount.setText("用户评论(" + comment.getReply_count()
                            + ")");
                    if (updataPosition > -1) {
                        cAdapter.updataChildComment(updataPosition);
                    } else {
                        getReplyComments(1);
                    }
                }
                replyParentId = null;
                updataPosition = -1;
                replyComment = null;
                editComment.setText("");
                editComment.setHint("发表评论");
                // Only the success path notifies MineFragment's receivers through
                // INFOCHANGE_ACTION.
                BroadcastComm.sendBroadCast(mContext,
                        MineFragment.INFOCHANGE_ACTION);
            }

            @Override
            public void onSuccess(String status, String msg, int LastPageNo,
                                  Object data) {
            }

            @Override
            public void onFailure(String status, String msg) {
                hideInPutKey();
                ToolUtil.Toast(CommentDetailActivity.this, msg);
                replyParentId = null;
                updataPosition = -1;
                replyComment = null;
                editComment.setText("");
                editComment.setHint("发表评论");
            }
        }).replyComment(commentId, parentId, content);
    }

    /**
     * Posts the comment id and username to the like endpoint. On code 1 it raises the local like
     * count, marks the status "yes", switches the icon and calls initPraise to show the row and
     * reload the avatars.
     */
    private void Good(String commentId) {
        PraiseRequest request = new PraiseRequest();
        RequestParams params = new RequestParams();
        params.put("CommentId", commentId);
        // Reached only after login() returned true, so the application's userInfo is expected to
        // be set.
        params.put("UN", ChatReaderApplication.userInfo.username);
        request.post("http://if.reader.example/Product/Comment/Good/ModifyStatus.aspx", params,
                new PraiseRequest.PraiseListener() {
                    @Override
                    public void success(int code, String msg) {
                        if (code == 1) {
                            int fav_num = comment.getGood_count();
                            fav_num++;
                            comment.setGood_count(fav_num);
                            comment.setGood_status("yes");
                            tvGood.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.goodact, 0, 0, 0);
                            initPraise();
                            // Runs after initPraise, so this text replaces the one initPraise set.
                            tvGood.setText(fav_num + "个人点赞");
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        ToolUtil.Toast(mContext, msg);
                    }
                });
    }

    private void hideInPutKey() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of whichever view currently holds focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when launched with a position does this broadcast "comment_change", carrying the
        // like count, reply count, position and good status, so receivers can update that row.
        int position = getIntent().getIntExtra("CommentPosition", -1);
        if (position >= 0) {
            Intent intent = new Intent("comment_change");
            intent.putExtra("FavNum", comment.getGood_count());
            intent.putExtra("CommentNum", comment.getReply_count());
            intent.putExtra("CommentPosition", position);
            intent.putExtra("GoodStatus", comment.getGood_status());
            sendBroadcast(intent);
        }
    }
}
