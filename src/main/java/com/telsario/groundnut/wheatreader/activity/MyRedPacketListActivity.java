/*
 * Shows the current user's red packets as a paged list of 10 per page, with pull-to-refresh and
 * load-more. The page field is shared by onRefresh, onLoadMore and the request callback: refresh
 * sets it to 1, load-more increments it, and a failure steps it back. Page 1 replaces the
 * adapter's rows and later pages append. Tapping a row fetches that packet's details and opens
 * RedPacketListActivity with them.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.MyRedPacketListAdapter;
import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.groundnut.wheatreader.bean.RedPacketUser;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.MyRedPacketListRequest;
import com.telsario.groundnut.wheatreader.http.request.RedPacketDetailRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.List;

/**
 * 我的红包
 */
public class MyRedPacketListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Context cxt;
    private XListView lvRedPacket;
    private MyRedPacketListAdapter mAdapter;
    private UserInfo user;


    public static void lancherActivity(Context mContext) {
        Intent i = new Intent(mContext, MyRedPacketListActivity.class);
        mContext.startActivity(i);
    }

    private void initView() {
        lvRedPacket = (XListView) findViewById(R.id.lvRedPacket);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredpacket_list, true);
        cxt = this;
        tvTitle.setText("我的红包");
        // The user is read once from the application object; its username is sent with both the
        // list and the detail request.
        user = ChatReaderApplication.userInfo;
        initView();
        
        mAdapter = new MyRedPacketListAdapter(cxt);
        lvRedPacket.setAdapter(mAdapter);
        lvRedPacket.setXListViewListener(this);
        lvRedPacket.setOnItemClickListener(this);
        initMyRedPacketList();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before indexing the adapter.
        getRedpacketDetail(mAdapter.getItem(position - 1).id);
    }

    /**
     * 获取红包详情
     */
    private void getRedpacketDetail(String redpacketId) {
        new RedPacketDetailRequest().get(redpacketId, user.username, new RedPacketDetailRequest.RedPacketDetailListener() {

            @Override
            public void success(String packetId, RedPacketInfo info) {
                // A null info result opens nothing, and the fail callback below also does nothing.
                if (info != null) {
                    RedPacketListActivity.lancherActivity(cxt, info, true, false);
                }
            }

            @Override
            public void fail(String packetId, String m) {

            }

        });
    }

    /**
     * Current page, starting at 1; the request callback reads it when it runs to decide between
     * replacing and appending.
     */
    private int page = 1;

    // 我的红包
    private void initMyRedPacketList() {
        new MyRedPacketListRequest().get(page, 10, user.username, new DataLoadedListener() {

            @Override
            public void onSuccess(String m, String cookie, int total, Object o) {

                if (o != null) {
                    if (page == 1) {
                        // Page 1, from first load or refresh, replaces the rows so stale items are
                        // dropped; later pages are added after the existing ones.
                        mAdapter.update((List<RedPacketUser>) o);
                    } else {
                        mAdapter.addData((List<RedPacketUser>) o);
                    }
                    // total is compared against page as a page count: with total 3, pages 1 and 2
                    // keep load-more on and page 3 turns it off.
                    if (page >= total) {
                        lvRedPacket.setPullLoadEnable(false);
                    } else {
                        lvRedPacket.setPullLoadEnable(true);
                    }
                } else {
                    // A null result also disables load-more, so no further pages are requested.
                    lvRedPacket.setPullLoadEnable(false);
                }

                // Both indicators are stopped because the same callback ends a refresh as well as
                // a load-more.
                lvRedPacket.stopLoadMore();
                lvRedPacket.stopRefresh();

            }

            @Override
            public void onSuccess(String m, String cookie, Object o) {

            }

            @Override
            public void onFailure(String cookie, String m) {
                lvRedPacket.stopLoadMore();
                lvRedPacket.stopRefresh();
                lvRedPacket.setPullLoadEnable(false);
                ToolUtil.Toast(cxt, m);
                // Stepping back means the next load-more asks for the failed page again, e.g.
                // failing on page 3 leaves page at 2 so the retry goes to 3; page 1 is never
                // lowered.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        page++;
        initMyRedPacketList();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initMyRedPacketList();
    }
}
