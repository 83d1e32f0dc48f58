/*
 * Lists the chapters of the book passed in the "bInfo" intent extra and opens the tapped chapter
 * in NovelReadOnlineActivity. initData requests page pageIndex with a page size equal to the
 * book's chapter total, so one page can hold every chapter; the adapter is replaced on page 1 and
 * appended to on later pages. Pull-to-load and pull-to-refresh are switched off in onCreate. A
 * button jumps to either end of the list, and a scroll listener keeps its label, icon and tag in
 * step with the scroll position and direction.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ChapterListAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;
import com.telsario.groundnut.wheatreader.http.request.ChapterListRequest;
import com.telsario.groundnut.wheatreader.widget.read.ReadChapterPopup;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ChapterListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xList;
    private ChapterListAdapter mAdapter;
    private Activity mActivity;
    private Context mCxt;
    private BookInfo bInfo;
    private ImageView ivBack;
    private TextView tvBookName, tvGo;
    private int pageIndex = 1;
    private Drawable topDrawable, bottomDrawable;

    /**
     * First visible index from the previous scroll callback; starting at -1 makes the first
     * callback count as forward movement.
     */
    private int mListViewFirstItem = -1;

    private int mScreenY = 0;

    /**
     * Tag read from the jump button on its last tap.
     */
    private String jump = ReadChapterPopup.TOP;

    public static void lancherActivity(Context context, BookInfo bInfo) {
        Intent intent = new Intent(context, ChapterListActivity.class);
        intent.putExtra("bInfo", bInfo);
        context.startActivity(intent);
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("NovelId", bInfo.getId());
        params.put("PageSize", bInfo.chapter_total);
        params.put("PageIndex", pageIndex);
        String url = "http://api.readerservice.example/Product/Chapter/List.aspx";
        ChapterListRequest request = new ChapterListRequest();
        request.get(url, params, new ChapterListRequest.ChapterListListener() {

            @Override public void fail(int errorCode, String errorMessage) {
                ToolUtil.Toast(mCxt, errorMessage);
            }

            // Only a non-empty list fills the adapter and stops the loading indicators; an empty
            // or null list leaves the adapter as it was, and a failure only shows the error
            // message.
            @Override public void success(int pageCount, List<TChapterListData> list, int totalChapters) {
                if (list != null && list.size() > 0) {
                    if (pageIndex == 1) {
                        mAdapter.update(list);
                    } else {
                        mAdapter.addData(list);
                    }
                    xList.stopLoadMore();
                    xList.stopRefresh();
                }
            }
        });
    }

    private void initView() {
        xList = (XListView) findViewById(R.id.lvChapters);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvBookName = (TextView) findViewById(R.id.tvBookName);
        tvGo = (TextView) findViewById(R.id.tvGo);
        xList.setXListViewListener(this);
        ivBack.setOnClickListener(this);
        tvGo.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvGo:
                // The tag names the end to go to; after the jump it is flipped so the next tap
                // goes the other way, until the scroll listener sets it again through jump.
                jump = tvGo.getTag().toString();
                if (jump.equals(ReadChapterPopup.TOP)) {
                    xList.setSelection(0);
                    tvGo.setTag(ReadChapterPopup.BOTTOM);
                } else {
                    xList.setSelection(mAdapter.getCount() - 1);
                    tvGo.setTag(ReadChapterPopup.TOP);
                }
                break;
        }
    }

    /**
     * true shows "到顶部" with the top icon and TOP tag, false shows "到底部" with the bottom icon and
     * BOTTOM tag. setCompoundDrawables uses the drawables' existing bounds, which is why onCreate
     * sets them.
     */
    private void jump(boolean isTop) {
        if (isTop) {
            tvGo.setText("到顶部");
            tvGo.setCompoundDrawables(topDrawable, null, null, null);
            tvGo.setTag(ReadChapterPopup.TOP);
        } else {
            tvGo.setText("到底部");
            tvGo.setCompoundDrawables(bottomDrawable, null, null, null);
            tvGo.setTag(ReadChapterPopup.BOTTOM);
        }
    }

    @Override protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_chapter_list);
        mActivity = this;
        mCxt = this;
        bInfo = (BookInfo) this.getIntent().getSerializableExtra("bInfo");
        try {
            Integer.parseInt(bInfo.chapterCode);
        } catch (Exception e) {
        }
        initView();
        initData();
        // Every fee type other than "free" marks the book as paid for the adapter.
        boolean isNovel = bInfo.feetype.equals("free") ? false : true;
        mAdapter = new ChapterListAdapter(mActivity, mCxt, isNovel);
        xList.setAdapter(mAdapter);
        xList.setOnItemClickListener(this);
        tvBookName.setText(bInfo.getTitle());

        topDrawable = mActivity.getResources().getDrawable(R.drawable.icon_top);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        bottomDrawable = mActivity.getResources().getDrawable(R.drawable.icon_bottom);
        bottomDrawable.setBounds(0, 0, bottomDrawable.getIntrinsicWidth(), bottomDrawable.getIntrinsicHeight());

        xList.setPullLoadEnable(false);
        xList.setPullRefreshEnable(false);

        xList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getFirstVisiblePosition() == 0) {
                    jump(false);
                } else if (view.getFirstVisiblePosition() == view.getCount() - view.getChildCount()) {
                    jump(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Ignores callbacks that arrive before the adapter has laid out any rows.
                if (xList.getAdapter() != null && xList.getChildCount() != 0) {
                    if (view.getFirstVisiblePosition() == 0) {
                        jump(false);
                    } else if (firstVisibleItem == totalItemCount - visibleItemCount) {
                        jump(true);
                    } else {
                        // Between the two ends the label follows the direction: a larger first
                        // index than last time (say 5 to 8) means moving toward the end, so "到底部"
                        // is shown, and a smaller one shows "到顶部".
                        if (firstVisibleItem != mListViewFirstItem) {
                            // 滑动方向向上滑动
                            if (firstVisibleItem > mListViewFirstItem) {
                                jump(false);
                            }
                            // 滑动方向向下滑动
                            else {
                                jump(true);
                            }
                        }
                    }

                    mListViewFirstItem = firstVisibleItem;
                }
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is treated as one above the adapter index, so position 1 opens item 0;
        // a blank chapter code opens chapter 0.
        if (position <= mAdapter.getCount()) {
            TChapterListData data = mAdapter.getItem(position - 1);
            int chapterCode = StringUtil.isNotBlank(data.chapter_code) ? Integer.parseInt(data.chapter_code) : 0;
            NovelReadOnlineActivity.LauncherActivity(mActivity, bInfo.getId(), chapterCode, bInfo, "chapter");
        }
    }

    /**
     * Advances the page and appends the result; onRefresh resets to page 1 so the response
     * replaces the list.
     */
    @Override public void onLoadMore() {
        pageIndex++;
        initData();
    }

    @Override public void onRefresh() {
        pageIndex = 1;
        initData();
    }
}
