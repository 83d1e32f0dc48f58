/*
 * Shows a paged reward ranking in an XListView. Which server list it loads depends on the extra it
 * was launched with: a novel ID, an author ID, or neither. pageIndex is shared by pull-to-refresh,
 * load-more and the request callbacks, and the callbacks step it back when a later page fails.
 * Loading starts through LoadingErrorUtils, whose callbacks both call load(). A network-change
 * listener hides the error panel when the network opens and rebuilds it when it closes.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.RewardAdapter;
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.groundnut.wheatreader.http.request.RewardListRequest;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 赏金大神列表
 */
@SuppressLint("HandlerLeak")
public class RewardListActivity extends BaseActivity {
    private XListView xlist;
    private String novelId = null;
    /**
     * One-based. Load-more increments it before the request, and callbacks decrement it when a
     * page above 1 fails, so it stays on the last page that loaded.
     */
    private int pageIndex = 1;
    private RewardAdapter rewardAdapter;
    private String authorId = null;

    /**
     * 赏金大神列表
     * 
     * @param mContext
     */
    public static void LaunchActivity(Context mContext) {
        Intent intent = new Intent(mContext, RewardListActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 本书列表
     * 
     * @param mContext
     *            上下文
     * @param bookid
     *            当前书籍ID
     */
    public static void LaunchActivityByNovel(Context mContext,
            String bookid) {
        Intent intent = new Intent(mContext, RewardListActivity.class);
        intent.putExtra("ID", bookid);
        mContext.startActivity(intent);
    }

    /**
     * 作者列表
     * 
     * @param mContext
     * @param writerId
     */
    public static void LaunchActivityByAuthor(Context mContext,
            String writerId) {
        Intent intent = new Intent(mContext, RewardListActivity.class);
        intent.putExtra("Author_ID", writerId);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout, true);
        setActivityTitle("赏金勇士");
        xlist = (XListView) findViewById(R.id.xlist);
        novelId = getIntent().getStringExtra("ID");
        authorId = getIntent().getStringExtra("Author_ID");
        // Starts with no data; the first page response fills it through setData.
        rewardAdapter = new RewardAdapter(this, null);
        xlist.setAdapter(rewardAdapter);
        // Load-more stays off until a response shows more pages are available.
        xlist.setPullLoadEnable(false);
        xlist.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes the callback replace the list rather than append to it.
                pageIndex = 1;
                getRewardData(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // 加载下一页
                pageIndex++;
                getRewardData(pageIndex);
            }
        });
        xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Subtracts one from the list position, so a tap at position 1 reads adapter item
                // 0.
                WriterDetailActivity.LauncherActivity(RewardListActivity.this,
                        rewardAdapter.getItem(position - 1).getUserid());
            }
        });
        setmListener(new MNetworkChangeListener());
        loadingError();
    }

    private void loadingError() {
        new LoadingErrorUtils().loadingError(RewardListActivity.this,
                (LinearLayout) findViewById(R.id.loadingError),
                (Button) findViewById(R.id.btnLoading),
                new LoadingErrorUtils.LoadingErrorListener() {

                    @Override
                    public void loadingSuccess() {
                        load();
                    }

                    @Override
                    public void loading() {
                        load();
                    }
                });
    }

    private void load() {
        // Uses the current pageIndex, so a retry requests the last page asked for.
        getRewardData(pageIndex);
        showLoading("正在加载数据");
    }

    private Handler mHandler = new Handler() {
        // Both indicators stop for any message; a message with what 0 also stamps the refresh
        // time.
        public void handleMessage(Message msg) {
            xlist.stopLoadMore();
            xlist.stopRefresh();
            switch (msg.what) {
            case 0:// 刷新完成
                xlist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                break;
            }
        };
    };

    public class MNetworkChangeListener implements NetworkChangeListener {

        @Override
        public void open() {
            findViewById(R.id.loadingError).setVisibility(View.GONE);
        }

        @Override
        public void close() {
            loadingError();
        }
    }

    /**
     * 赏金大神
     */
    private void getRewardData(final int page) {
        RewardListRequest listRequest = new RewardListRequest();
        RequestParams params = new RequestParams();
        String url = "http://if.reader.example/Rank/User/List.aspx";
        // A novel ID takes precedence over an author ID. Either one switches to its own list and
        // turns off the adapter's rank numbers; with neither, the default user list is used and
        // the adapter is left as is.
        if (!StringUtil.isEmpty(novelId)) {
            params.put("NovelId", novelId);
            url = "http://if.reader.example/Rank/Novel/List.aspx";
            rewardAdapter.setIsShowNo(false);
        } else if (!StringUtil.isEmpty(authorId)) {
            params.put("AuthorId", authorId);
            url = "http://if.reader.example/Rank/Author/List.aspx";
            rewardAdapter.setIsShowNo(false);
        }
        // Sends the current user's name from application state, with the page size fixed at 20.
        params.put("UN",
                ChatReaderApplication.userInfo.username);
        params.put("pageIndex", page);
        params.put("pagesize", 20);// 默认每页20条
        listRequest.get(url, params, new RewardListRequest.RewardListListener() {

            @Override
            public void success(int code, List<RewardData> datas, int tcount) {
                dismissLoading();
                if (code == 1) {
                    // Page 1 replaces the adapter data; later pages append to it.
                    if (page > 1) {
                        rewardAdapter.addData(datas);
                    } else {
                        rewardAdapter.setData(datas);
                    }
                    // Page 2 with tcount 5 keeps load-more on, while page 5 with tcount 5 turns it
                    // off.
                    if (page < tcount) {
                        xlist.setPullLoadEnable(true);
                    } else {
                        xlist.setPullLoadEnable(false);
                    }
                } else {
                    // A non-1 code on a later page rolls the index back, so the next load-more
                    // asks for the same page again. Page 1 is never decremented.
                    if (page > 1) {
                        pageIndex--;
                    }
                }
                xlist.stopLoadMore();
                xlist.stopRefresh();
            }

            @Override
            public void fail(int code, String msg) {
                dismissLoading();
                if (page > 1) {
                    pageIndex--;
                }
                // A toast is shown only when the server returned a message.
                if (msg != null) {
                    ToolUtil.Toast(RewardListActivity.this, msg);
                }
                xlist.stopLoadMore();
                xlist.stopRefresh();
            }
        });
    }
}
