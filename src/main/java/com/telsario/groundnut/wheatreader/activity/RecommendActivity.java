/*
 * Shows a book's author card, a row of the book's top reward givers, and a three-book sample from
 * a recommendation list, on a screen started with a book id, author id and title. onCreate starts
 * three independent requests whose callbacks fill the widgets that initView looked up, so their
 * results can arrive in any order. The author buttons stay disabled until author info arrives.
 * Follow and unfollow post to a follower endpoint and adjust the shown fan count locally.
 * RewardTools reports a successful reward through RewardNovelListenerImpl, which reloads the
 * reward row.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.AttentionOrCancelRequest;
import com.telsario.groundnut.wheatreader.http.request.AuthorInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RecommentRquest;
import com.telsario.groundnut.wheatreader.http.request.RewardListRequest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.utils.RewardTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/****
 * 推荐界面
 *
 */
@SuppressLint("NewApi")
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private Context cxt;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvFans;
    private Button btnComment;
    private Button btnCancel;
    private Button btnSee;
    private MyGridView gvRecommend;
    private ImageView rewardIV;
    private LinearLayout ll;
    private ImageView ivChange;
    private String bid;
    private String aid;
    private String title;

    /**
     * Category id sent to getRecomments; it is fixed, so the recommendation pool does not depend
     * on the book shown.
     */
    private String cid = "59";// 分类id
    private MyAdapter mAdapter;
    private AuthorInfo author;
    /**
     * Full pool from the last recommendation response; each response replaces it, and
     * initRecommendBook samples from it each time the change icon is tapped.
     */
    private List<Recomment> list = new ArrayList<Recomment>();
    /**
     * Set in onCreate but not read by the methods shown; the request code reads
     * ChatReaderApplication.userInfo directly.
     */
    private UserInfo uinfo;
    private int[] imgresList;
    private ComposerLayout clayout;
    private RewardTools rewardTools;
    /**
     * The extra keys must match the ones onCreate reads back.
     */
    public static void lancherActivity(Context context, String bid, String aid,
                                       String title) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("aid", aid);
        intent.putExtra("title", title);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.activity_recommend, null);
        setContentView(contentView, true);
        cxt = this;
        Intent intent = getIntent();
        bid = intent.getStringExtra("bid");
        aid = intent.getStringExtra("aid");
        title = intent.getStringExtra("title");
        setActivityTitle(title);
        uinfo = ChatReaderApplication.userInfo;
        // Must run before the adapter is set and before the requests start, because the callbacks
        // write to the views found here, and it also disables the author buttons.
        initView();
        mAdapter = new MyAdapter();
        gvRecommend.setAdapter(mAdapter);

        // These three requests are not chained; each callback touches only its own widgets, so no
        // order between them is required.
        getNovelRankList();
        getAuthorInfo();
        getRecommentList();

        rewardTools = new RewardTools();
        // RewardTools gets the root view, the book id and a listener; its rewardSuccess callback
        // refreshes the reward row.
        rewardTools.initView(this, bid, new RewardNovelListenerImpl(), contentView);
        rewardTools.show();
    }

    private void getAuthorInfo() {

        AuthorInfoRequest request = new AuthorInfoRequest();
        request.getAuthorInfo(aid, new DataLoadedListener() {

            @Override
            public void onSuccess(String url, String hash,
                                  Object obj) {
                // The cast assumes this request delivers an AuthorInfo; on failure nothing runs,
                // so the author buttons stay disabled.
                author = (AuthorInfo) obj;
                initAuthor();
            }

            @Override
            public void onSuccess(String url, String hash,
                                  int who, Object obj) {

            }

            @Override
            public void onFailure(String url, String hash) {

            }

        });
    }

    private void getNovelRankList() {

        RewardListRequest reward = new RewardListRequest();
        RequestParams params = new RequestParams();
        params.put("NovelId", bid);// 书籍id
        params.put("UN", ChatReaderApplication.userInfo.username);
        params.put("pageIndex", 1);
        // Page 1 with a page size of 3 asks for only the first three entries, matching the three
        // medal images below.
        params.put("pagesize", 3);
        reward.get("http://api.reader.example/Rank/Novel/List.aspx", params,
                new RewardListRequest.RewardListListener() {

                    @Override
                    public void success(int total, List<RewardData> data, int f) {
                        // Clearing first stops a reload after a reward from appending a second
                        // copy of the row.
                        ll.removeAllViews();
                        for (int i = 0; i < data.size(); i++) {
                            View view = LayoutInflater.from(cxt).inflate(R.layout.layout_reward, null);

                            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                            ImageView ivLevel = (ImageView) view.findViewById(R.id.ivLevel);
                            ImageTools.setHeadImage(ivIcon, data.get(i).getIcon());
                            // The index picks the medal: 0 gets rank 1, 1 gets rank 2, 2 gets rank
                            // 3.
                            if (i == 0) {
                                ivLevel.setImageResource(R.drawable.icon_rongyu_rank_1);
                            } else if (i == 1) {
                                ivLevel.setImageResource(R.drawable.icon_rongyu_rank_2);
                            } else if (i == 2) {
                                ivLevel.setImageResource(R.drawable.icon_rongyu_rank_3);
                            }
                            ll.addView(view);
                            // Every entry opens the full reward list for this book, not the
                            // giver's own page.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RewardListActivity.LaunchActivityByNovel(cxt, bid);
                                }
                            });
                        }
                    }


                    @Override
                    public void fail(int code, String message) {

                    }

                });
    }

    private void getRecommentList() {
        RecommentRquest request = new RecommentRquest(new DataLoadedListener() {

            @Override
            public void onSuccess(String url, String hash,
                                  Object result) {
                // A null result leaves the previous pool and grid unchanged.
                if (result != null) {
                    RecommentDatas data = (RecommentDatas) result;
                    list = data.items;
                    initRecommendBook();

                }
            }

            @Override
            public void onSuccess(String url, String hash,
                                  int who, Object obj) {

            }

            @Override
            public void onFailure(String url, String hash) {

            }
        });
        // Page 1 with a size of 20, so the pool holds at most 20 books.
        request.getRecomments(cid, 1, 20);
    }


    private void initAuthor() {
        if (author != null) {
            ImageTools.setHeadImage(ivHead, author.icon);
            tvName.setText(author.nickname);
            // The fan count is formatted into the recommend_fans string resource.
            String desc = String.format(getResources().getString(
                    R.string.recommend_fans), author.fans_count);
            tvFans.setText(desc);
            // The value "none" shows the follow button (btnSee), and any other value shows the
            // cancel button; exactly one of the two is visible.
            if ("none".equals(author.follower_status)) {
                btnSee.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
            } else {
                btnSee.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
            // Enabled only here, once author is set, so attention() can rely on author being
            // non-null when it changes fans_count.
            setBtnEnabled(true);
        }
    }

    /**
     * With more than three books, picks three distinct ones at random and shows the change icon
     * for another draw. With one to three books, shows them all and hides the icon. For example,
     * with a pool of 20 it draws random indices until three different items, as judged by
     * contains, have been collected; a repeated draw is skipped without counting.
     */
    private void initRecommendBook() {
        List<Recomment> list1 = new ArrayList<Recomment>();

        if (list != null && !list.isEmpty()) {
            if (list.size() > 3) {
                ivChange.setVisibility(View.VISIBLE);
                int i = 0;
                do {
                    if (i >= 3) {
                        break;
                    }
                    // The index is in [0, size), so any item of the pool can be drawn.
                    int j = new Random().nextInt(list.size());
                    Recomment recomment = list.get(j);
                    if (!list1.contains(recomment)) {
                        list1.add(recomment);
                        i++;
                    }
                    if (i == 3) {
                        break;
                    }
                } while (true);
            } else {
                ivChange.setVisibility(View.GONE);
                // The adapter receives the pool list itself, not a copy.
                list1 = list;
            }
            // A null or empty pool skips this call, so the grid keeps whatever it showed before.
            mAdapter.update(list1);
        }
    }

    private void initView() {
        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvFans = (TextView) findViewById(R.id.tvFans);
        btnComment = (Button) findViewById(R.id.btnComment);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSee = (Button) findViewById(R.id.btnSee);
        rewardIV = (ImageView) findViewById(R.id.rewardIV);
        gvRecommend = (MyGridView) findViewById(R.id.gvRecommend);
        ivChange = (ImageView) findViewById(R.id.ivChange);
        ll = (LinearLayout) findViewById(R.id.ll);

        clayout = (ComposerLayout) findViewById(R.id.clRewaed);

        ivChange.setOnClickListener(this);
        btnSee.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        rewardIV.setOnClickListener(this);
        btnComment.setOnClickListener(this);

        gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Recomment recomment = mAdapter.getItem(position);
                // A tap opens the reader for the novel, with 0 and "book_detail" passed to the
                // reader.
                NovelReadOnlineActivity.LauncherActivity(cxt, recomment.novelid, 0, null, "book_detail");
            }
        });
        gvRecommend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Recomment recomment = mAdapter.getItem(position);
                BookDetailActivity.LauncherActivity(cxt, recomment.novelid);
                // Returning true consumes the long press, so the tap handler does not also open
                // the reader.
                return true;
            }
        });

        // The author buttons wait for initAuthor; the reward icon is disabled here, and no branch
        // of onClick handles it.
        setBtnEnabled(false);

        setRewardBtnEnabled(false);

    }

    private void setRewardBtnEnabled(boolean b) {
        rewardIV.setEnabled(b);
    }

    private void setBtnEnabled(boolean b) {
        btnComment.setEnabled(b);
        btnCancel.setEnabled(b);
        btnSee.setEnabled(b);
    }

    @Override
    public void onClick(View v) {
        // btnCancel sends type 0 (unfollow), btnSee sends type 1 (follow), and ivChange draws a
        // new sample from the current pool.
        switch (v.getId()) {
            case R.id.btnComment:
                CommunityCenterActivity.luanchActivity(cxt, aid, bid);
                break;
            case R.id.btnCancel:
                attention(0);
                break;
            case R.id.btnSee:
                attention(1);
                break;
            case R.id.ivChange:
                initRecommendBook();
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter over the list passed to update; it stores that reference, not a copy, and every
     * item id is 0.
     */
    private class MyAdapter extends BaseAdapter {
        private List<Recomment> mList = new ArrayList<Recomment>();

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Recomment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Recomment rec = getItem(position);
            // Inflates once per recycled view and keeps the looked-up children in the tag, so
            // reused views skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(cxt).inflate(
                        R.layout.bookshell_item, null);
                holder.ivCover = (ImageView) convertView
                        .findViewById(R.id.ivCover);
                holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
                holder.ivCheck = (ImageView) convertView
                        .findViewById(R.id.ivCheck);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.progress = (TextView) convertView
                        .findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This reuses the bookshelf item layout, so the check mark and the progress text are
            // always hidden here.
            holder.ivCheck.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(rec.large_cover, holder.ivCover,
                    ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));
            holder.tvName.setText(rec.title);

            // The status tag is chosen by substring in a fixed order: serializing (连载), then
            // finished (完结), then updated (更新). Any other text gets a transparent image.
            if (rec.updatestatus.contains("连载")) {
                holder.ivNew.setImageResource(R.drawable.lianzai_tag);
            } else if (rec.updatestatus.contains("完结")) {
                holder.ivNew.setImageResource(R.drawable.cmplete_tag);
            } else if (rec.updatestatus.contains("更新")) {
                holder.ivNew.setImageResource(R.drawable.update_tag);
            } else {
                holder.ivNew.setImageResource(R.color.trans);

            }
            holder.progress.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            ImageView ivCover;
            ImageView ivNew;
            ImageView ivCheck;
            TextView tvName;
            TextView progress;
        }

        /**
         * A null list is ignored, so the grid keeps its previous items.
         */
        public void update(List<Recomment> recommendBook) {
            if (recommendBook != null) {
                mList = recommendBook;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 0 标注取消 1 标注关注
     */
    private void attention(final int type) {
        // The type picks the endpoint: 0 posts to Cancel, any other value posts to Add.
        String url;
        AttentionOrCancelRequest request = new AttentionOrCancelRequest();
        RequestParams params = new RequestParams();
        params.put("followerid", aid);
        params.put("UN", ChatReaderApplication.userInfo.username);
        if (type == 0) {
            url = "http://api.reader.example/User/Follower/Cancel.aspx";
        } else {
            url = "http://api.reader.example/User/Follower/Add.aspx";
        }
        request.post(url, params,
                new AttentionOrCancelRequest.AttentionOrCancelListener() {

                    @Override
                    public void success(int result, String message) {
                        if (type == 0) {

                            // A result of 1 means success; the buttons swap and the fan count
                            // changes by one locally instead of being fetched again.
                            if (result == 1) {
                                btnSee.setVisibility(View.VISIBLE);
                                btnCancel.setVisibility(View.GONE);
                                // author is non-null here, because the buttons that call attention
                                // are enabled only after initAuthor has run with an author.
                                author.fans_count--;
                                String des1 = String.format(getResources()
                                        .getString(R.string.recommend_fans), author.fans_count);
                                tvFans.setText(des1);
                            } else {
                                ToolUtil.Toast(cxt, "取消关注失败");
                            }
                        } else {

                            if (result == 1) {
                                btnSee.setVisibility(View.GONE);
                                btnCancel.setVisibility(View.VISIBLE);
                                author.fans_count++;
                                String des = String.format(getResources()
                                        .getString(R.string.recommend_fans), author.fans_count);
                                tvFans.setText(des);

                            } else {
                                ToolUtil.Toast(cxt, "关注失败");
                            }
                        }
                        // Sent after any success callback, even when the result is not 1; a
                        // failure callback sends nothing.
                        MineFragment.sendMineInfoChangeReciver(cxt);

                    }

                    @Override
                    public void fail(int result, String message) {

                    }
                });
    }

    /**
     * Gets the reward panel's success callback and reloads only the reward rank row; the argument
     * is ignored.
     */
    public class RewardNovelListenerImpl implements RewardTools.RewardNovelListener {
        @Override
        public void rewardSuccess(int i) {

            getNovelRankList();
        }
    }
}
