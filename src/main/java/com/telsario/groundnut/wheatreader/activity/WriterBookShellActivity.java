/*
 * Shows another user's collected books in a pull-to-refresh grid. LauncherActivity passes an
 * AuthorInfo extra that initView reads, so the title and the "UN" request parameter refer to that
 * user; onCreate therefore runs initView before initData. Pages of ten come from
 * BookMarkListRequest: pulling down resets page to 1 and replaces the grid, pulling up increments
 * it and appends, and an unsuccessful later page steps the counter back. After each successful
 * page the grid mode allows pulling up only while pages remain.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.MyGridViewAdapter;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.http.request.BookMarkListRequest;
import com.telsario.groundnut.wheatreader.widget.pullgridview.ILoadingLayout;
import com.telsario.groundnut.wheatreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.groundnut.wheatreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * TA的收藏(ta的书架)
 */
public class WriterBookShellActivity extends BaseActivity {

    private PullToRefreshGridView mPullRefreshListView;
    private MyGridViewAdapter mAdapter;
    private List<BookInfo> collectInfos = new ArrayList<>();
    private AuthorInfo authorInfo;
    /**
     * Page last requested; the pull listeners change it before calling initData.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writerbookshell, true);
        initView();
        initListeners();
        initData(page);
        initIndicator();
    }

    public static void LauncherActivity(Context context, AuthorInfo authorInfo) {
        Intent intent = new Intent(context, WriterBookShellActivity.class);
        intent.putExtra("authorInfo", authorInfo);
        context.startActivity(intent);
    }

    /**
     * Shows a loading indicator until either callback runs; both callbacks dismiss it and end the
     * grid's refresh state.
     */
    private void initData(final int PageIndex) {
        showLoading("正在加载...");
        BookMarkListRequest bookMarkListRequest = new BookMarkListRequest();
        RequestParams requestParams = new RequestParams();
        if (authorInfo != null) {
            // An empty UN is sent when the username is null or empty, and without an AuthorInfo
            // the parameter is left out.
            requestParams.add("UN", authorInfo.username == null || "".equals(authorInfo.username) ? "" : authorInfo.username);
        }
        requestParams.put("PageSize", 10);
        requestParams.put("PageIndex", PageIndex);
        bookMarkListRequest.getBookMarkList(requestParams, new BookMarkListRequest.BookMarkListener() {
            @Override
            public void success(String status, int pageCount, int total, List<BookInfo> results) {
                dismissLoading();
                if (results != null) {
                    // Only status "1" with a non-null list counts as success; other statuses and a
                    // null list are treated like a failure for paging.
                    if (status.equals("1")) {
                        collectInfos = results;
                        if (PageIndex > 1) {
                            mAdapter.addData(collectInfos);
                        } else {
                            mAdapter.update(collectInfos);
                        }
                        // With pageCount 4, page 3 leaves both directions enabled, while page 4
                        // switches to pull-down only, so no further page can be requested.
                        if (PageIndex < pageCount) {
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        if (PageIndex > 1) {
                            page--;
                        }
                    }
                } else if (PageIndex > 1) {
                    page--;
                }
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void fail(String data, String message) {
                dismissLoading();
                if (PageIndex > 1) {
                    page--;
                }
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }


    private void initIndicator() {
        // The first proxy sets the pull-down labels and the second the pull-up labels.
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在加载...");// 刷新时
        startLabels.setReleaseLabel("松开刷新数据");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载.");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 刷新时
        endLabels.setReleaseLabel("松开加载数据");// 上拉达到一定距离时，显示的提示
    }


    /**
     * 注册事件监听(实现数据的加载更多与刷新)
     */
    private void initListeners() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Stamps the time of this refresh before the request starts.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(ToolUtil.getCurrentTimeTransToYMDHM());
                // 下拉刷新事件
                page = 1;
                initData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 上拉加载数据
                page++;
                initData(page);
            }
        });
    }

    private void initView() {
        authorInfo = (AuthorInfo) getIntent().getSerializableExtra("authorInfo");
        if (authorInfo != null) {
            String nickName = "TA";
            // The title falls back to "TA" when the nickname is empty.
            if(!authorInfo.nickname.equals("")) {
                nickName = authorInfo.nickname;
            }
            tvTitle.setText(nickName + "的收藏");
        }
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mAdapter = new MyGridViewAdapter(this, "other");
        mPullRefreshListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
