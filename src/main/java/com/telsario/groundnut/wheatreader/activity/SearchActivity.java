/*
 * Runs one keyword search for novels and lists the results; tapping a row opens that book's detail
 * screen. The launcher refuses an empty keyword with a toast instead of starting the screen. The
 * request is sent from the LoadingErrorUtils callbacks, which are set up again whenever the
 * network-change listener reports the network closed. A null result reveals the no-result panel;
 * otherwise the list replaces the adapter's contents.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.WriterProductAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.NovelListRequest;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView searchList;
    private WriterProductAdapter mAdapter;
    private String keyword;// 搜索关键字
    private ArrayList<BookInfo> bookInfos;

    /**
     * An empty keyword is caught here, so the screen starts only with some text to search for.
     */
    public static void LauncherActivity(Context context, String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            ToolUtil.Toast(context, "搜索关键字不能为空～");
        } else {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("keyword", keyword);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search, true);
        initView();
        initListenners();
        setmListener(new MNetworkChangeListener());
        loadingError();
    }

    private void loadingError() {
        new LoadingErrorUtils().loadingError(SearchActivity.this,
                (LinearLayout) findViewById(R.id.loadingError),
                (Button) findViewById(R.id.btnLoading),
                new LoadingErrorUtils.LoadingErrorListener() {

                    @Override
                    public void loadingSuccess() {
                        intData();
                    }

                    @Override
                    public void loading() {
                        intData();
                    }
                });
    }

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

    private void initListenners() {
        searchList.setOnItemClickListener(this);
    }

    private void initView() {
        keyword = getIntent().getStringExtra("keyword");
        // tvTitle is inherited from BaseActivity, which sets up the title bar when the second
        // setContentView argument is true.
        tvTitle.setText("搜索结果");
        searchList = (ListView) findViewById(R.id.searchList);
        mAdapter = new WriterProductAdapter(this);
        searchList.setAdapter(mAdapter);
    }

    private void intData() {
        // A keyword made only of spaces trims to empty, so no request is sent and no loading
        // dialog appears.
        if (!(keyword.trim() == null || "".equals(keyword.trim()))) {
            showLoading("正在加载...");
            // 获取搜索小说
            NovelListRequest request = new NovelListRequest();
            RequestParams params = new RequestParams();
            // One request for page 1 with up to 200 results; this screen has no further paging.
            params.put("PageSize", 200);// 每页条数
            params.put("PageIndex", 1);// 加载索引
            params.put("Keyword", keyword);// 搜索关键字
            request.getNovels(params, new DataLoadedListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(String url, String msg, int code,
                        Object data) {
                    dismissLoading();
                    // Null data shows the no-result panel; a list is kept in bookInfos and handed
                    // to the adapter.
                    if (data == null) {
                        findViewById(R.id.llSearchno)
                                .setVisibility(View.VISIBLE);
                    } else {
                        bookInfos = (ArrayList<BookInfo>) data;
                        mAdapter.update(bookInfos);
                    }
                }

                @Override
                public void onSuccess(String url, String zipPath, Object data) {

                }

                @Override
                public void onFailure(String url, String msg) {
                    // A failure only closes the dialog, with no message and no no-result panel.
                    dismissLoading();
                }
            });
        }
    }

    /**
     * 清除内存
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties and drops the result list when the screen is destroyed.
        if (bookInfos != null) {
            bookInfos.clear();
            bookInfos = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A plain ListView has no header row here, so the position indexes the adapter directly.
        BookDetailActivity.LauncherActivity(SearchActivity.this,
                mAdapter.getItem(position).getId());
    }

}
