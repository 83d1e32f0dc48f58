/*
 * Shows the signed-in user's bookshelf as a pull-to-refresh grid that merges books stored locally
 * through BookShelfDao with pages of bookmarks fetched from the server. The first load in
 * onCreate, a pull down and the BOOKSHELF_CHANGE broadcast all set page to 1 and call initData,
 * while a pull up increments page first. initData writes the merged books back to the local store
 * and pushes them to MyGridViewAdapter, which also holds the edit-mode selection and the top,
 * delete and share actions. The title's right button and the exit button toggle edit mode through
 * changeText, and the share panel with its cover layer opens only when exactly one book is
 * selected.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.MyGridViewAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.BookMarkListRequest;
import com.telsario.groundnut.wheatreader.widget.pullgridview.ILoadingLayout;
import com.telsario.groundnut.wheatreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.groundnut.wheatreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架
 *
 */
public class BookShellActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout bookshell_edit_layout;
    private PullToRefreshGridView mPullRefreshListView;
    private MyGridViewAdapter mAdapter;
    /**
     * True while the edit bar is visible; it is passed to the adapter so grid items can be
     * selected.
     */
    private boolean isEdit = false;
    /**
     * Tracks whether the share panel and its cover are showing; the share button flips it and
     * tapping the cover clears it.
     */
    private boolean isShare = false;
    private Context mContext;
    private LinearLayout llShare, llCover;
    private TextView tvShareQQ;
    private TextView tvShareWebo;

    private Activity mActivity;
    private TextView tv_totop, tv_delete, tv_share, tv_exit;
    /**
     * The page of books from the last successful response whose shelf name was "1".
     */
    private List<BookInfo> list;
    /**
     * Working list for initData: it starts as the user's local books and grows with server books
     * not already present.
     */
    private List<BookInfo> bookInfos;
    private UserInfo userInfo;
    /**
     * Current page; it is advanced before a pull-up load and decremented again when that load
     * fails, so the same page is requested next time.
     */
    private int page = 1;
    /**
     * Book ids already merged during the current refresh cycle; they are cleared only when page is
     * 1, so later pages skip books seen on earlier ones.
     */
    private List<String> ids=new ArrayList<>();;
    private BookShelfChangeRecevicer receiver;



    public static void LauncherActivity(Context context) {
        Intent intent = new Intent(context, BookShellActivity.class);
        context.startActivity(intent);
    }


    /**
     * Chooses the mode from the button's current label: "编辑" enters edit mode and shows the edit
     * bar, any other label leaves it, hides the bar and clears every selection in the adapter
     * before the adapter is told the new mode.
     */
    private void changeText() {
        if (tvRight.getText().equals("编辑")) {
            bookshell_edit_layout.setVisibility(View.VISIBLE);
            tvRight.setText("完成");
            isEdit = true;
        } else {
            bookshell_edit_layout.setVisibility(View.GONE);
            tvRight.setText("编辑");
            mAdapter.setAllUnCheck();
            isEdit = false;
        }
        mAdapter.setIsEdit(isEdit);
    }

    @Override protected void onRight() {
        changeText();
    }


    /**
     * Reads the user's local books synchronously, then requests one page of 10 bookmarks for the
     * user name; the grid is only updated in the callbacks. The id reset tests the page field,
     * which every caller sets to the value passed as PageIndex.
     */
    private void initData(int PageIndex) {
        showLoading("正在加载...");
        if (page==1){
            ids.clear();
        }
        bookInfos=BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0);
        BookMarkListRequest request = new BookMarkListRequest();
        RequestParams params = new RequestParams();
        params.put("PageSize", 10);
        params.put("PageIndex", PageIndex);
        params.add("UN", userInfo.username);
        request.getBookMarkList(params, new BookMarkListRequest.BookMarkListener() {

            // On failure a pull-up page is rolled back and the grid falls back to the local books,
            // capped at the first six; for example 9 stored books show books 0 to 5.
            @Override public void fail(String msg, String errcode) {
                dismissLoading();
                if (PageIndex > 1) {
                    page--;
                }
                bookInfos=BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0);
                if (bookInfos.size()>6){
                    mAdapter.update(bookInfos.subList(0,6));
                }else {
                    mAdapter.update(bookInfos);
                }
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void success(String shelfname, int pagecount, int totalCount, List<BookInfo> l) {
                dismissLoading();
                // A null book list shows every local book, with no cap.
                if (l==null){
                    mAdapter.update(BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0));
                    mPullRefreshListView.onRefreshComplete();
                }else {
                    // Only a shelf name of "1" is merged; any other name rolls a pull-up page
                    // back, as a failure does.
                    if (shelfname.equals("1")) {
                        list=l;
                        // Seeds ids with the local books first, so server books already stored
                        // locally are not added twice.
                        for (int i = 0; i < bookInfos.size(); i++) {
                            if (!ids.contains(bookInfos.get(i).getId())){
                                ids.add(bookInfos.get(i).getId());
                            }
                        }

                        // Remembers where the local part ends so that part can be cut off for
                        // later pages.
                        int localCount = bookInfos.size();
                        for (int i = 0; i < list.size(); i++) {
                            if (!ids.contains(list.get(i).getId())){
                                ids.add(list.get(i).getId());
                                bookInfos.add(list.get(i));
                            }
                        }

                        // For pages after the first only the newly found server books are kept,
                        // because the grid already holds the rest; e.g. local A,B,C,D plus new E
                        // gives [A,B,C,D,E], and clearing indexes 0 to 3 leaves [E], which addData
                        // appends.
                        if (page!=1){
                            bookInfos.subList(0, localCount).clear();
                        }


                        // Saves every merged book locally so the next load and the failure
                        // fallback see them.
                        for (int i = 0; i <bookInfos.size() ; i++) {
                            BookShelfDao.getInstance(mActivity).insertOrUpdateBook(bookInfos.get(i));
                        }



                        if (PageIndex > 1) {
                            mAdapter.addData(bookInfos);
                        } else {
                            mAdapter.update(bookInfos);
                        }
                            // Once the last page is loaded, pull-up is turned off and only
                            // pull-down remains; otherwise both directions stay enabled.
                            if (PageIndex==pagecount){
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                    } else {
                        if (PageIndex > 1) {
                            page--;
                        }
                    }
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    private void initIndicator() {
        // 设置下拉刷新文本
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在加载...");
        startLabels.setReleaseLabel("松开刷新数据");
        // 设置上拉刷新文本
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载.");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载数据");
    }

    private void initListeners() {
        tv_totop.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShareWebo.setOnClickListener(this);
        llCover.setOnClickListener(this);
        // A pull down restamps the last-updated label with the current time and restarts from page
        // 1; a pull up requests the next page, which initData rolls back if it fails.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = ToolUtil.getCurrentTimeTransToYMDHM();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                initData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                page++;
                initData(page);
            }
        });
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        tvTitle.setText("我的书架");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("编辑");
        tvRight.setTextColor(getResources().getColor(R.color.red));
        mAdapter = new MyGridViewAdapter(mActivity, "mine");
        mPullRefreshListView.setAdapter(mAdapter);

        bookshell_edit_layout = (LinearLayout) findViewById(R.id.bookshell_edit_layout);

        tv_totop = (TextView) findViewById(R.id.tv_totop);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        llCover = (LinearLayout) findViewById(R.id.llCover);
        tvShareQQ = (TextView) findViewById(R.id.tvShareQQ);
        tvShareWebo = (TextView) findViewById(R.id.tvShareWeibo);

    }

    /**
     * These delegate to the adapter with the user id string; onClick passes an empty string when
     * no user is signed in.
     */
    public void bookToTop(String userid) {
        mAdapter.bookToTop(userid);
    }

    public void delete(String userId) {
        mAdapter.delete(userId);
    }

    public void insertToBookShelf(BookInfo bInfo) {
        mAdapter.insertBookToShelf(bInfo);
    }

    /**
     * Views must be found before listeners are attached, and the adapter created in initView must
     * exist before initData's callbacks update it. The receiver registered here is unregistered in
     * onDestroy.
     */
    @Override protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_bookshell_layout, true);
        userInfo = ChatReaderApplication.userInfo;
        mActivity = this;
        mContext = this;
        initView();
        initListeners();
        initData(page);
        initIndicator();
        receiver = new BookShelfChangeRecevicer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MineFragment.BOOKSHELF_CHANGE);
        mActivity.registerReceiver(receiver, filter);
    }

    @Override protected void onDestroy() {
        mActivity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_totop:
                String id = "";
                if (userInfo != null) {
                    id = String.valueOf(userInfo.id);
                }
                bookToTop(id);
                break;
            case R.id.tv_delete:
                String idd = "";
                if (userInfo != null) {
                    idd = String.valueOf(userInfo.id);
                }
                delete(idd);
                break;
            case R.id.tv_share:
                // Sharing needs exactly one selected book: more than one shows a toast, exactly
                // one toggles the share panel and its cover, and none shows either an empty-shelf
                // message or a pick-a-book message, depending on whether the grid has any items.
                if (mAdapter.getIds().size() > 1) {
                    ToolUtil.Toast(mActivity, "一次只能分享一本书，请重新选择！");
                } else if (mAdapter.getIds().size() == 1) {
                    if (!isShare) {
                        llShare.setVisibility(View.VISIBLE);
                        llCover.setVisibility(View.VISIBLE);
                    } else {
                        llShare.setVisibility(View.GONE);
                        llCover.setVisibility(View.GONE);
                    }
                    isShare = isShare ? false : true;
                } else {
                    if (mAdapter.getCount() == 0) {
                        ToolUtil.Toast(mContext, "书架为空，赶紧去收藏吧！");
                    } else if (mAdapter.getIds().size() == 0) {
                        ToolUtil.Toast(mContext, "请选择一本书分享！");
                    }
                }
                break;
            case R.id.tv_exit:
                changeText();
                break;
            case R.id.tvShareQQ:
                // Share actions are ignored while the grid is empty.
                if (mAdapter.getCount() > 0) {
                    mAdapter.shareByQQ();
                }
                break;
            case R.id.tvShareWeibo:
                if (mAdapter.getCount() > 0) {
                    mAdapter.shareByWeiBo();
                }
                break;
            // Tapping the cover closes the share panel and resets isShare, so the next share tap
            // opens it again.
            case R.id.llCover:
                llShare.setVisibility(View.GONE);
                llCover.setVisibility(View.GONE);
                isShare = false;
                break;
        }
    }

    /**
     * Any BOOKSHELF_CHANGE broadcast reloads the shelf from page 1, replacing the grid contents.
     */
    public class BookShelfChangeRecevicer extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            page = 1;
            initData(page);
        }
    }
}
