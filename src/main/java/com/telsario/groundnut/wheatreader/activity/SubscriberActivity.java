/*
 * "My subscriptions" screen with two tabs, subscribed chapters and whole-book subscriptions, each
 * a ViewPager page holding an XListView with its own adapter and page counter. Tapping a tab label
 * and swiping the pager both end in changeStates, which keeps the pager page, the selected label
 * and a sliding indicator in step. Each list pages through SubscriberRequest ten items at a time:
 * refresh resets its counter to 1 and replaces the adapter data, load-more increments it and
 * appends, and a failed later page rolls the counter back. onCreate runs initView first because
 * the listeners and data loads use the views it finds.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.FriendsPagerAdapter;
import com.telsario.groundnut.wheatreader.adapter.SubscriberAdapter;
import com.telsario.groundnut.wheatreader.bean.Subscriber;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.SubscriberRequest;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅
 */
public class SubscriberActivity extends BaseActivity implements View.OnClickListener {

    private SubscriberAdapter chapterAdapter;
    private SubscriberAdapter novelAdapter;
    private List<Subscriber> novelSubscribers;
    private List<Subscriber> chapterSubscribers;

    private ViewPager costView;
    private List<View> listView = null;
    private TextView tv_cost;
    private TextView tv_add;
    private ImageView ivMoving;
    private XListView chapterlist = null;
    private XListView novellist = null;
    /**
     * Current horizontal offset of the indicator in pixels, 0 under the chapter tab or ivMovingW
     * under the book tab; it is the start point of the next animation.
     */
    private float lastX = 0;
    /**
     * Indicator width and also the book-tab offset, half the screen width.
     */
    private int ivMovingW;
    /**
     * Page last requested for the chapter list, starting at 1; novelPage does the same for the
     * book list.
     */
    private int chapterPage = 1;
    private int novelPage = 1;
    /**
     * 0 for the chapter tab, 1 for the whole-book tab.
     */
    private int mFlag; // 当前选中的标签

    public static void LauncherActivity(Context context) {
        Intent intent = new Intent(context, SubscriberActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costrecord, true);
        initView();
        initListeners();
        initData();
    }

    private void initData() {
        initChapterListData();
        initNovelListData();
    }

    /**
     * 订阅的章节
     */
    private void initChapterListData() {
        // The page number is captured so the callback still knows which page it answers even after
        // chapterPage has moved on; page 1 replaces the list and any later page is appended.
        final int pageIndex = chapterPage;
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        params.put("pagesize", 10);
        params.put("type", "chapter");
        new SubscriberRequest().getSubscriberList(params, new DataLoadedListener() {
            // This form of the callback carries no list, so it only stops the refresh and
            // load-more indicators.
            @Override
            public void onSuccess(String backflag, String info, Object obj) {
                chapterlist.stopLoadMore();
                chapterlist.stopRefresh();
            }

            @Override
            public void onSuccess(String backflag, String info, int TotalCount, Object obj) {
                chapterSubscribers = (List<Subscriber>) obj;
                if (pageIndex > 1) {
                    chapterAdapter.addData(chapterSubscribers);
                } else {
                    chapterAdapter.update(chapterSubscribers);
                }
                // TotalCount is compared with the page index, so it is used as a page count: with
                // TotalCount 3, pages 1 and 2 keep load-more enabled and page 3 disables it.
                chapterlist.setPullLoadEnable(pageIndex < TotalCount);
                chapterlist.stopLoadMore();
                chapterlist.stopRefresh();
            }

            @Override
            public void onFailure(String status, String strMsg) {
                // Only a failed load-more is undone, so the next pull up asks for the same page
                // again; a failed refresh stays at page 1.
                if (pageIndex > 1) {
                    chapterPage--;
                }
                chapterlist.stopLoadMore();
                chapterlist.stopRefresh();
            }
        });
    }

    /**
     * 订阅的全书
     */
    private void initNovelListData() {
        // Same flow as the chapter list, with type "novel" and its own novelPage counter, adapter
        // and list.
        final int pageIndex = novelPage;
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        params.put("pagesize", 10);
        params.put("type", "novel");
        new SubscriberRequest().getSubscriberList(params, new DataLoadedListener() {
            @Override
            public void onSuccess(String backflag, String info, Object obj) {
                novellist.stopLoadMore();
                novellist.stopRefresh();
            }

            @Override
            public void onSuccess(String backflag, String info, int TotalCount, Object obj) {
                novelSubscribers = (List<Subscriber>) obj;
                if (pageIndex > 1) {
                    novelAdapter.addData(novelSubscribers);
                } else {
                    novelAdapter.update(novelSubscribers);
                }
                novellist.setPullLoadEnable(pageIndex < TotalCount);
                novellist.stopLoadMore();
                novellist.stopRefresh();
            }

            @Override
            public void onFailure(String status, String strMsg) {
                if (pageIndex > 1) {
                    novelPage--;
                }
                novellist.stopLoadMore();
                novellist.stopRefresh();
            }
        });
    }

    private void initListeners() {
        costView.setOnPageChangeListener(new PageChangeListener());
        tv_cost.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        // The listeners only set the counter; initChapterListData reads it back when building the
        // request.
        chapterlist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                chapterPage = 1;
                initChapterListData();
            }

            @Override
            public void onLoadMore() {
                chapterPage++;
                initChapterListData();
            }
        });

        novellist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                novelPage = 1;
                initNovelListData();
            }

            @Override
            public void onLoadMore() {
                novelPage++;
                initNovelListData();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvTitle.setText("我的订阅");
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        listView = new ArrayList<View>();
        // Page 0 holds the chapter list and page 1 the whole-book list; the list ids are looked up
        // inside these two inflated layouts.
        listView.add(layoutInflater.inflate(R.layout.fans_list, null));  // 章节
        listView.add(layoutInflater.inflate(R.layout.attentions_list, null)); // 全书
        costView = (ViewPager) findViewById(R.id.costView);
        costView.setAdapter(new FriendsPagerAdapter(listView));
        costView.setCurrentItem(0);

        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_cost.setText("章节");
        tv_add = (TextView) findViewById(R.id.tv_addmoney);
        tv_add.setText("全书");
        // Runs before the lists are found but touches only the pager and the two labels; lastX is
        // still 0, so no animation starts.
        changeStates(0);
        // 章节
        chapterlist = (XListView) listView.get(0).findViewById(R.id.fanslist);
        //  全书
        novellist = (XListView) listView.get(1).findViewById(R.id.attentionslist);

        chapterAdapter = new SubscriberAdapter(this);
        novelAdapter = new SubscriberAdapter(this);
        chapterlist.setAdapter(chapterAdapter);
        novellist.setAdapter(novelAdapter);

        ivMoving = (ImageView) findViewById(R.id.iv_moving);
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // The indicator spans half the screen, one tab's width, and moves by this many pixels
        // between tabs.
        ivMovingW = screenWidth / 2;

        // The width is written into the indicator's existing layout params object.
        ViewGroup.LayoutParams save = ivMoving.getLayoutParams();
        save.width = ivMovingW;
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Any page other than 0 is treated as the book tab.
         */
        public void onPageSelected(int arg0) {
            if (arg0 == 0) {
                changeStates(0);
            } else {
                changeStates(1);
            }
        }

        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * Also reached from onPageSelected, so setting the current item here may target the page
     * already shown; the animation runs only when lastX differs from the target. Example on a 1080
     * px wide screen: switching from chapters (lastX 0) to books animates 0 to 540 and then stores
     * lastX = 540.
     */
    private void changeStates(int flag) {
        mFlag = flag;
        if (mFlag == 0) {//章节
            costView.setCurrentItem(0);
            tv_cost.setSelected(true);
            tv_add.setSelected(false);
            if (lastX != 0) {
                itemMovingTo(lastX, 0);
                lastX = 0;
            }
        } else { // 全书
            costView.setCurrentItem(1);
            tv_cost.setSelected(false);
            tv_add.setSelected(true);
            if (lastX != ivMovingW) {
                itemMovingTo(lastX, ivMovingW);
                lastX = ivMovingW;
            }
        }
    }

    /**
     * 标志移动动画
     */
    private void itemMovingTo(float fromX, float toX) {
        // Offsets are relative to the indicator's laid-out position, and fill-after keeps it at
        // toX once the 500 ms end instead of snapping back, which is why lastX must follow the end
        // point.
        TranslateAnimation transAnim = new TranslateAnimation(fromX, toX, 0F, 0F);
        transAnim.setDuration(500L);
        transAnim.setFillEnabled(true);
        transAnim.setFillAfter(true);
        ivMoving.startAnimation(transAnim);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cost:
                changeStates(0);
                break;
            case R.id.tv_addmoney:
                changeStates(1);
                break;
            default:
                break;
        }
    }
}
