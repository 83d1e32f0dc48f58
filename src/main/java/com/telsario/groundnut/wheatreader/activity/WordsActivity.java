/*
 * Message board screen showing an XListView backed by WordsListAdapter. Pull-to-refresh and
 * load-more send no request here; each only posts a delayed message to mHandler. One second later
 * the handler stops both indicators and, for a refresh, stamps the current time. onDestroy clears
 * any such pending messages.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.WordsListAdapter;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

/**
 * 留言板
 */
public class WordsActivity extends BaseActivity {


    private XListView wordsList;
    private WordsListAdapter mAdapter;

    public static void LauncherActivity(Context context, int type) {
        Intent intent = new Intent(context, WordsActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words, true);
        initView();
        initListeners();
        initData();
    }

    private void initListeners() {
    }

    private void initData() {
        wordsList.setDivider(getResources().getDrawable(R.drawable.line_gray));
        // Load-more is switched off, so pull-to-refresh is the normal way this listener fires.
        wordsList.setPullLoadEnable(false);
        wordsList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore() {
                mHandler.sendEmptyMessageDelayed(1, 1000);

            }
        });
    }

    /**
     * what 0 marks a refresh and 1 a load-more; both stop the indicators, but only a refresh
     * updates the shown refresh time.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            wordsList.stopLoadMore();
            wordsList.stopRefresh();
            if (msg.what == 0) {
                wordsList.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
            }
        }

    };

    private void initView() {
        ivBack.setImageResource(R.drawable.arrow_red_left);
        tvTitle.setText("留言板");
        wordsList = (XListView) findViewById(R.id.wordsList);
        mAdapter = new WordsListAdapter(this);
        wordsList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Reads the "type" extra set by LauncherActivity, or -1 when it is absent.
        int type = getIntent().getIntExtra("type", -1);
        switch (type) {
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed messages so none reaches wordsList after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
