/*
 * Shows a paged list of hot community entries in an XListView with pull-to-refresh and load-more.
 * Refresh asks for page 1, and load-more asks for the page after currentPage. The response's
 * pageindex becomes currentPage: page 1 replaces the rows, and later pages append. Load-more stays
 * enabled only while currentPage is below the reported page count. Tapping a row opens the
 * community center for that entry's author and novel ids.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.CommunityListAdapter;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RecommentRquest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

public class HotCommunityActivity extends BaseActivity {

    private XListView xlist;
    private CommunityListAdapter rcAdapter;
    /**
     * Updated only from the server's pageindex, not when a request is sent, so a failed load-more
     * leaves it unchanged and the next attempt asks for the same page again.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout, true);
        setActivityTitle("热门社区");
        xlist = (XListView) findViewById(R.id.xlist);
        // The adapter starts with no data; rows appear after the first response.
        rcAdapter = new CommunityListAdapter(HotCommunityActivity.this, null);
        xlist.setAdapter(rcAdapter);
        // Load-more stays off until a response shows that more pages exist.
        xlist.setPullLoadEnable(false);
        xlist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getHotCommunicate(currentPage);
            }

            @Override
            public void onLoadMore() {
                getHotCommunicate(currentPage + 1);
            }
        });
        xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position is shifted down by one before reading the adapter, for
                // example a tap on position 1 reads item 0.
                Recomment recomment = rcAdapter.getItem(position - 1);
                CommunityCenterActivity.luanchActivity(HotCommunityActivity.this,recomment.authorid,recomment.novelid);
            }
        });
        getHotCommunicate(currentPage);
        // The loading indicator is dismissed by either callback, success or failure.
        showLoading("正在加载中...");
    }

    private void getHotCommunicate(int pageIndex) {
        RecommentRquest recomment = new RecommentRquest(new DataLoadedListener() {
            @Override
            public void onSuccess(String content, String msg, Object object) {
                dismissLoading();
                if(object!=null) {
                    RecommentDatas datas = (RecommentDatas) object;
                    // Example with pagecount 3: a page-2 response appends rows and keeps load-more
                    // on because 2 < 3; the page-3 response appends and turns it off.
                    currentPage = datas.pageindex;
                    if (currentPage > 1) {
                        rcAdapter.addData(datas.items);
                    } else {
                        rcAdapter.setData(datas.items);
                    }

                    if(currentPage<datas.pagecount){
                        xlist.setPullLoadEnable(true);
                    }else {
                        xlist.setPullLoadEnable(false);
                    }

                    xlist.stopLoadMore();
                    xlist.stopRefresh();
                    xlist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                }
            }

            @Override
            public void onSuccess(String content, String msg, int pageindex, Object object) {

            }

            @Override
            public void onFailure(String msg1, String msg2) {
                dismissLoading();
                // Shows the second failure message, then stops both the refresh and load-more
                // animations so the list can be pulled again.
                ToolUtil.Toast(HotCommunityActivity.this,msg2);
                xlist.stopLoadMore();
                xlist.stopRefresh();
            }
        });
        // Sends the request for pageIndex; the result arrives on the listener above.
        recomment.getRecomments("6",pageIndex,20);
    }
}
