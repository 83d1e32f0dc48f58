/*
 * Shows an opened red packet: a header built from the RedPacketInfo in the intent, the current
 * user's own amount, and a paged list of everyone who opened it. onCreate chains two requests. The
 * user's own entry is fetched first, and either outcome then loads page 1 of the full list.
 * Refresh and load-more from the list widget change page and call initRedPacketList again. The
 * page and pageCount fields are shared by these handlers and the list callback. The use row
 * broadcasts REWARD_ACTION and closes the screen.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.RedPacketListAdapter;
import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.groundnut.wheatreader.bean.RedPacketOpen;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.http.request.RedPacketOpenListRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.widget.SXListview;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.List;

/**
 * 打开红包后，抢红包详情列表
 */
public class RedPacketListActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private Context cxt;
    private RedPacketInfo info;
    private LinearLayout llMine;
    private TextView tvFee;
    private LinearLayout llUse;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvDesc;
    private TextView tvRedpacket;
    private UserInfo user;
    /**
     * When true, the row with the user's own amount (llMine) is shown.
     */
    private boolean isGrabed = false;
    /**
     * When true, the use row (llUse) is shown; tapping it broadcasts REWARD_ACTION.
     */
    private boolean isShow = false;
    private SXListview lvRedPacket;
    private RedPacketListAdapter mAdapter;
    /**
     * The page most recently requested, starting at 1; both requests send it.
     */
    private int page = 1;
    /**
     * Total page count kept from the last page-1 summary; later pages reuse it as their limit.
     */
    private int pageCount = 1;
    private ImageView ivBackDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_detail);
        cxt = this;
        info = (RedPacketInfo) getIntent().getSerializableExtra("info");
        isGrabed = getIntent().getBooleanExtra("isGrabed", false);
        isShow = getIntent().getBooleanExtra("isShow", false);
        user = ChatReaderApplication.userInfo;

        initView();
        initData();
        if (isShow) {
            llUse.setVisibility(View.VISIBLE);
        } else {
            llUse.setVisibility(View.GONE);
        }
        if (isGrabed) {
            llMine.setVisibility(View.VISIBLE);
        } else {
            llMine.setVisibility(View.GONE);
        }
        mAdapter = new RedPacketListAdapter(cxt);
        lvRedPacket.setAdapter(mAdapter);
        lvRedPacket.setXListViewListener(this);

        // Runs after the adapter is set, because its callbacks go on to fill that adapter.
        initMineRedPacket(user.username);

    }

    private void initData() {
        ImageTools.setHeadImage(ivHead,info!=null?info.icon:"");
        String des=getResources().getString(R.string.redpacket_name);
        tvName.setText(String.format(des, info!=null?info.author:""));
        tvDesc.setText(info!=null?info.description:"");
    }

    // 获取我的抢到的红包信息
    private void initMineRedPacket(String username) {
        RedPacketOpenListRequest request = new RedPacketOpenListRequest();
        // Sends the current page (1 at this point) with a size of 10, filtered to this user; only
        // the first entry is used.
        request.get(page, 10,info.id, username, new MRedPacketOpenListener());
    }

    private class MRedPacketOpenListener implements
            RedPacketOpenListRequest.RedPacketOpenListListener {

        @Override
        public void success(List<RedPacketOpen> data, Object... objects) {
            if (data != null && !data.isEmpty()) {
                RedPacketOpen redPacket = data.get(0);
                // The fee of the first entry is shown as the user's amount; an empty result leaves
                // tvFee unchanged.
                tvFee.setText(redPacket.fee);
            }
            // The full list is loaded only after this lookup returns, on success and on failure
            // alike.
            initRedPacketList();
        }

        @Override
        public void fail(String error_id, String error_msg) {
            // On failure the user's row is hidden even when isGrabed asked for it.
            llMine.setVisibility(View.GONE);
            ToolUtil.Toast(cxt, error_msg);
            initRedPacketList();
        }

    }

    private void initRedPacketList() {
        RedPacketOpenListRequest request = new RedPacketOpenListRequest();
        // An empty username asks for all openers. Page 1 replaces the adapter data and reads the
        // summary from objects: [0] page count, [1] openers, [2] packets in total, [3] total
        // fee. Later pages append.
        request.get(page, 10,info.id, "", new RedPacketOpenListRequest.RedPacketOpenListListener() {

            @Override
            public void success(List<RedPacketOpen> data, Object... objects) {
                // On page 1 the limit defaults to 1 unless the summary gives a count; later pages
                // keep the last pageCount. For example, page 1 reporting "3" sets the limit to 3
                // and enables load-more. After two load-mores page is 3, 3 >= 3, so load-more is
                // turned off.
                int total = page == 1 ? 1 : pageCount;
                if (data != null) {

                    if (page == 1) {
                        mAdapter.update(data);

                        if (objects != null) {
                            String params_pagecount= objects[0] != null ? objects[0].toString() : "0";
                            String params_receiver_total_fee = objects[3] != null ? objects[3]
                                    .toString() : "0";
                            String params_receiver_total_num = objects[2] != null ? objects[2]
                                            .toString() : "0";
                            String params_opener_total_num = objects[1] != null ? objects[1]
                                    .toString() : "0";
                            String des=getResources().getString(R.string.redpacket_list_des);
                            tvRedpacket.setText(String.format(des, params_receiver_total_fee,params_receiver_total_num,params_opener_total_num));
                            // A blank count leaves the limit at 1, so load-more stays off.
                            if (StringUtil.isNotBlank(params_pagecount)) {
                                total = Integer.parseInt(params_pagecount);
                            }
                        }
                        
                      
                    } else {
                        mAdapter.addData(data);
                    }

                    pageCount = total;
                    if (page >= total) {
                        lvRedPacket.setPullLoadEnable(false);
                    } else {
                        lvRedPacket.setPullLoadEnable(true);
                    }
                   
                } else {

                    
                    // A null list turns off load-more but keeps the current items.
                    lvRedPacket.setPullLoadEnable(false);
                }

                // Both indicators are stopped whichever gesture started the request.
                lvRedPacket.stopLoadMore();
                lvRedPacket.stopRefresh();

            }

            @Override
            public void fail(String error_id, String error_msg) {
            	lvRedPacket.stopLoadMore();
                lvRedPacket.stopRefresh();
                ToolUtil.Toast(cxt, error_msg);
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again; page 1 is never lowered.
                if(page>1){
                    page--;
                }
            }
        });
    }

    private void initView() {
        ivBackDetail = (ImageView) findViewById(R.id.ivBackDetail);
        llMine = (LinearLayout) findViewById(R.id.llMine);
        tvFee = (TextView) findViewById(R.id.tvFee);
        llUse = (LinearLayout) findViewById(R.id.llUse);
        ivHead = (ImageView) findViewById(R.id.ivAuthorHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvRedpacket = (TextView) findViewById(R.id.tvRedpacket);
        lvRedPacket = (SXListview) findViewById(R.id.lvRedPacket);
        ivBackDetail.setOnClickListener(this);
        llUse.setOnClickListener(this);
    }

    /**
     * The extra keys must match the ones onCreate reads back.
     */
    public static void lancherActivity(Context context, RedPacketInfo info,
            boolean isGrabed, boolean isShow) {
        Intent intent = new Intent(context, RedPacketListActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("isGrabed", isGrabed);
        intent.putExtra("isShow", isShow);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBackDetail:
            finish();
            break;
        case R.id.llUse:
            // The broadcast is sent before finish, while this context is still alive.
            BroadcastComm.sendBroadCast(this, NovelReadOnlineActivity.REWARD_ACTION);
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the callback replace the adapter data and re-read the summary.
        page = 1;
        initRedPacketList();
    }

    @Override
    public void onLoadMore() {
        // Increments before the request; a failed request lowers it again in the fail callback.
        page++;
        initRedPacketList();
    }
}
