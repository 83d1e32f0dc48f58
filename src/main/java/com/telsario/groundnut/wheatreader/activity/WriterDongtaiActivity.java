/*
 * Shows one author's topics and replies as two swipeable pages, each holding a pull-to-refresh
 * XListView that loads ten entries per request. The author arrives in the launching Intent;
 * onCreate reads it in initView, then wires the listeners and requests the first page of both
 * lists. The topic and reply tabs, page swipes and a sliding indicator are kept in step through
 * changeStates, which records the selected tab in mFlag. Both lists page through shared counters
 * that load-more advances, refresh resets and a failed request steps back.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.DongTaiAdapter;
import com.telsario.groundnut.wheatreader.adapter.FriendsPagerAdapter;
import com.telsario.groundnut.wheatreader.adapter.ReplyAdapter;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.bean.ReplyComment;
import com.telsario.groundnut.wheatreader.http.request.CommentListRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentReplyListRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class WriterDongtaiActivity extends BaseActivity implements  View.OnClickListener  {
    private ViewPager dongtaiView;
    private TextView tv_topic;
    private TextView tv_reply;
    /**
     * Index 0 is the topic page and index 1 the reply page, matching the ViewPager positions and
     * the values of mFlag.
     */
    private List<View> listView = null;
    private XListView mytopiclist = null;
    private XListView myreplylist = null;
    private ImageView ivMoving;
    /**
     * Half the display width, so the indicator covers one tab and slides between x offsets 0 and
     * ivMovingW.
     */
    private int ivMovingW;
    /**
     * The indicator's current x offset, always 0 or ivMovingW; changeStates compares against it so
     * it only animates when the tab actually changes.
     */
    private float lastX = 0;
    private DongTaiAdapter dongTaiAdapter;
    private ReplyAdapter replyAdapter;
    private AuthorInfo authorInfo;

    /**
     * 0 while the topic tab is selected, 1 for replies; mHandler uses it to choose which list to
     * stop.
     */
    private int mFlag;
    /**
     * Pages are 1-based; both counters are passed to the requests and decide between appending and
     * replacing the list.
     */
    private int topicPage = 1;
    private int replyPage = 1;
    private List<Comment> comments;
    private List<ReplyComment> replyComments;

    /**
     * The extra key must match the one initView reads, or the activity finishes at once.
     */
    public static void LauncherActivity(Context context,AuthorInfo authorInfo) {
        Intent intent = new Intent(context, WriterDongtaiActivity.class);
        intent.putExtra("authorInfo",authorInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writerdongtai,true);
        initView();
        // Without an author the views are never set up
        if (authorInfo == null) {
            finish();
            return;
        }
        initListeners();
        initData();
    }


    /**
     * Stops the loading indicators of the list on the selected tab, by mFlag rather than by which
     * list sent the message; what 0 also stamps that list's refresh time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mFlag == 0) {
                mytopiclist.stopLoadMore();
                mytopiclist.stopRefresh();
                if( msg.what == 0) {
                    mytopiclist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                }

            } else {
                myreplylist.stopLoadMore();
                myreplylist.stopRefresh();
                if( msg.what == 0) {
                    myreplylist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps handleMessage from touching the lists after the activity
        // is gone.
        if (null != mHandler) {
            // 清空handler里面的所有消息
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both tabs are loaded up front, so switching to replies finds data already requested.
     */
    private void initData() {
        initTopicListData(topicPage);

        initReplyListData(replyPage);
    }

    private void initListeners() {
        // 设置ViewPager的改变事件监听器
        dongtaiView.setOnPageChangeListener(new PageChangeListener());

        mytopiclist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The counter moves first because the request reads the field, not only the
                // argument.
                topicPage++;
                initTopicListData(topicPage);
            }

            @Override
            public void onRefresh() {
                topicPage = 1;
                initTopicListData(topicPage);
                // Posted right after starting the request, so the refresh header is stopped and
                // timestamped on the next looper pass.
                mHandler.sendEmptyMessage(0);
            }
        });

        myreplylist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                replyPage ++;
                initReplyListData(replyPage);
            }

            @Override
            public void onRefresh() {
                replyPage = 1;
                initReplyListData(replyPage);
                mHandler.sendEmptyMessage(0);
            }
        });

        tv_topic.setOnClickListener(this);
        tv_reply.setOnClickListener(this);
    }

    /**
     * Loads one page of the author's replies; a page above 1 is appended to replyAdapter, page 1
     * replaces its contents.
     */
    private void initReplyListData(final int PageIndex) {
        // 将数据绑定至适配器
        myreplylist.setAdapter(replyAdapter);
        CommentReplyListRequest listApiMy = new CommentReplyListRequest();
        String atrhorId = "";
        if(authorInfo != null) {
            atrhorId = authorInfo.id;
        }

        // Reads replyPage, which every caller passes as PageIndex, so both carry the same number.
        listApiMy.getReplyCommentsByAuthorID(atrhorId,replyPage,10,
                new CommentReplyListRequest.ReplyCommentsListener() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // Rolling back means the next load-more asks for the same page again, e.g.
                        // a failed page 3 leaves replyPage at 2.
                        if(PageIndex > 1) {
                            replyPage--;

                        }
                        myreplylist.stopLoadMore();
                        myreplylist.stopRefresh();
                        // After a network failure load-more stays off until a later successful
                        // response turns it back on.
                        myreplylist.setPullLoadEnable(false);
                    }

                    @Override
                    public void onSuccess(int code, String resultMsg, int currPage, int allPage, List<ReplyComment> replyReplyComments) {
                        // Only code 1 counts as success; a null list with code 1 leaves the
                        // adapter untouched but still stops the indicators.
                        if(code == 1) {
                            if(replyReplyComments != null) {
                                replyComments = replyReplyComments;

                                if(PageIndex > 1){
                                    replyAdapter.addData(replyComments);
                                } else {
                                    replyAdapter.update(replyComments);

                                }
                                // For example page 2 of 3 keeps load-more on, while page 3 of 3
                                // turns it off.
                                if(PageIndex < allPage) {
                                    myreplylist.setPullLoadEnable(true);
                                } else {
                                    myreplylist.setPullLoadEnable(false);
                                }
                            }

                        } else {
                            // A non-success code for a later page is rolled back the same way as a
                            // failure.
                            if(PageIndex > 1) {
                                replyPage--;
                            }

                        }
                        myreplylist.stopLoadMore();
                        myreplylist.stopRefresh();
                    }
                });

    }


    /**
     * Loads one page of the author's topics, following the same append, replace and rollback rules
     * as the reply list.
     */
    private void initTopicListData(final int PageIndex) {
        // Keep the existing adapter so that later pages are appended to it
        if (dongTaiAdapter == null) {
            dongTaiAdapter = new DongTaiAdapter(this,authorInfo);
        }
        // 将数据绑定至适配器
        mytopiclist.setAdapter(dongTaiAdapter);

        CommentListRequest listApiMy = new CommentListRequest();
        // The page number is read from topicPage, while PageIndex decides append or replace;
        // callers pass the field so they agree.
        listApiMy.getAllCommentData(topicPage,authorInfo != null ? authorInfo.id : "",10,new DataLoadedListener() {


            // Left empty; the topic list is only updated by the overload that carries a page
            // count.
            @Override
            public void onSuccess(String code, String resultMsg, Object object) {

            }

            @Override
            public void onSuccess(String code, String resultMsg, int pages, Object object) {
                // Unlike the reply request, the result code here is compared as the string "1".
                if("1".equals(code)) {
                    if(object != null) {
                        // Unchecked cast: the listener hands over a plain Object that is assumed
                        // to be a list of Comment.
                        comments = (List<Comment>)object;
                        if(PageIndex > 1){
                            dongTaiAdapter.addData(comments);
                        } else {
                            dongTaiAdapter.update(comments);
                        }
                        // Load-more stays on while pages remain, by the page count the topic
                        // request reports.
                        if(PageIndex < pages) {
                            mytopiclist.setPullLoadEnable(true);
                        }else{
                            mytopiclist.setPullLoadEnable(false);
                        }
                    }

                } else {
                    // Example: a failed page 2 puts topicPage back to 1 so the next load-more
                    // retries page 2.
                    if(PageIndex > 1) {
                        topicPage--;
                    }

                }
                mytopiclist.stopLoadMore();
                mytopiclist.stopRefresh();
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                if(PageIndex > 1) {
                    topicPage--;
                }
                // Both indicators are stopped here too, since a failed refresh or load-more would
                // otherwise keep spinning.
                mytopiclist.stopLoadMore();
                mytopiclist.stopRefresh();
                mytopiclist.setPullLoadEnable(false);
            }
        });

    }

    private void initView() {
        // Everything below depends on the author; when it is missing no views are set up and
        // onCreate finishes the activity.
        if(getIntent().getSerializableExtra("authorInfo")!= null) {
            authorInfo = (AuthorInfo)getIntent().getSerializableExtra("authorInfo");

            // The title falls back to the username when the nickname is empty.
            tvTitle.setText(!StringUtil.isEmpty(authorInfo.nickname) ? authorInfo.nickname : authorInfo.username);

            LayoutInflater li = LayoutInflater.from(this);
            listView = new ArrayList<View>();
            // The topic list lives in the fans_list layout and the reply list in attentions_list,
            // found below by their ids.
            listView.add(li.inflate(R.layout.fans_list, null));
            listView.add(li.inflate(R.layout.attentions_list, null));
            dongtaiView = (ViewPager) findViewById(R.id.dongtaiView);
            dongtaiView.setAdapter(new FriendsPagerAdapter(listView));
            replyAdapter = new ReplyAdapter(this, authorInfo);

            dongtaiView.setCurrentItem(0);
            tv_topic = (TextView) findViewById(R.id.tv_topic);
            tv_reply = (TextView) findViewById(R.id.tv_reply);

            // Runs before ivMoving is assigned; this works only because lastX is still 0, so no
            // animation is started.
            changeStates(0);

            mytopiclist = (XListView) listView.get(0).findViewById(R.id.fanslist);

            myreplylist = (XListView) listView.get(1).findViewById(R.id.attentionslist);

            ivMoving = (ImageView) findViewById(R.id.iv_moving);

            // For example a 1080 px wide display gives 540, so the indicator slides between 0 and
            // 540.
            ivMovingW = getWindowManager().getDefaultDisplay().getWidth()/2;

            ivMoving.getLayoutParams().width = ivMovingW;
        }else{
            ToolUtil.Toast(getApplicationContext(),"作者为空！");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks go through changeStates, which also moves the ViewPager; the resulting page
        // selection calls it again, and the lastX check keeps that second call from animating.
        switch(v.getId()){
            case R.id.tv_topic:
                changeStates(0);
                break;
            case R.id.tv_reply:
                changeStates(1);
                break;

        }
    }

    /**
     * Selects tab 0 or 1 everywhere at once: mFlag, the ViewPager page, the tab highlight and the
     * indicator position.
     */
    private void changeStates(int states){
        mFlag = states;
        if (states == 0){
            dongtaiView.setCurrentItem(0);
            tv_topic.setSelected(true);
            tv_reply.setSelected(false);
            tv_topic.setBackgroundColor(getResources().getColor(R.color.white));
            // Only animates when the indicator is elsewhere, then records the new offset.
            if(lastX != 0){
                itemMovingTo(lastX,0);
                lastX = 0;
            }

        }else {
            dongtaiView.setCurrentItem(1);
            tv_topic.setSelected(false);
            tv_reply.setSelected(true);
            tv_reply.setBackgroundColor(getResources().getColor(R.color.white));
            if(lastX != ivMovingW){
                itemMovingTo(lastX,ivMovingW);
                lastX = ivMovingW;
            }

        }
    }

    /**
     * Swiping pages calls changeStates, so the tabs and the indicator follow the pager just as
     * they do on a click.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position){
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        }

        @Override
        public void onPageSelected(int position){
            if(position == 0){
                changeStates(0);
            }else{
                changeStates(1);
            }

        }
    }


    /**
     * The 150 ms slide keeps its end position through fill-after, since the view's own layout
     * position never changes.
     */
    private void itemMovingTo(float fromXValue, float toXValue) {
        TranslateAnimation animation = new TranslateAnimation(fromXValue, toXValue, 0, 0);
        animation.setDuration(150L);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        ivMoving.startAnimation(animation);
    }
}
